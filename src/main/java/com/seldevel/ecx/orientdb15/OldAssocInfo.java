/*
 * Contract for reading every edge of a graph as a list of strings.
 */
package com.seldevel.ecx.orientdb15;

import java.util.List;

public interface OldAssocInfo {

	public List<String> listAllEdges();
}
