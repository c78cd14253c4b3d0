package com.seldevel.ecx.orientdb15;

import com.seldevel.ecx.orientdb15.domain.OldAssocInfoImpl;

/**
 * Prints every edge of the old database under /data/graphdb.
 */
public class Example {

	public static void main(String[] args) {
		OldAssocInfoImpl oldAssocInfo = new OldAssocInfoImpl();
		oldAssocInfo.openDb();
		for(String edge: oldAssocInfo.listAllEdges()) {
			System.out.println(edge);
		}
		oldAssocInfo.closeDb();
	}
}
