/*
 * Exercises OldAssocInfoImpl against real local OrientDB folders. Each test starts from an empty
 * disk, builds its starting state with a small graph written directly through OrientGraph, then
 * calls openDb, listAllEdges and closeDb. The tests pin down what openDb does when only the old
 * folder exists, when both folders exist, and when neither exists. They also check that closeDb
 * leaves the thread free to open again.
 */
package com.seldevel.ecx.orientdb15.domain;

import static org.junit.Assert.*;

import com.orientechnologies.common.io.OFileUtils;
import com.orientechnologies.orient.core.config.OGlobalConfiguration;
import com.orientechnologies.orient.core.db.ODatabaseRecordThreadLocal;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientGraph;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class OldAssocInfoImplTest {

	private static final File OLD_DIR = new File("/data/graphdb/dbECX");
	private static final File DB_DIR = new File("/data/graphdb/orientdb15");
	/** What listAllEdges gives for write(): each edge once, with the NOTSET and null defaults. */
	private static final List<String> EDGES = Arrays.asList(
		"T<>1<>a<>T<>2<>NOTSET<>r",
		"T<>2<>NOTSET<>null<>null<>c<>s");

	private final OldAssocInfoImpl oldAssocInfo = new OldAssocInfoImpl();

	/**
	 * Deleting both folders before every test keeps graphs and moved folders from one test out of
	 * the next.
	 */
	@Before
	public void clear() {
		OFileUtils.deleteRecursively(OLD_DIR);
		OFileUtils.deleteRecursively(DB_DIR);
	}

	/** Writes a -r-> b -s-> c; b has no name, c no type or resourceId. */
	private static void write(File dir) {
		// Turning off keep-open makes shutdown close the storage, so openDb can afterwards open or
		// move this folder.
		OGlobalConfiguration.STORAGE_KEEP_OPEN.setValue(false);
		OrientGraph graph = new OrientGraph("local:" + dir);
		Vertex a = graph.addVertex(null);
		a.setProperty("type", "T");
		a.setProperty("resourceId", "1");
		a.setProperty("name", "a");
		Vertex b = graph.addVertex(null);
		b.setProperty("type", "T");
		b.setProperty("resourceId", "2");
		Vertex c = graph.addVertex(null);
		c.setProperty("name", "c");
		graph.addEdge(null, a, b, "r");
		graph.addEdge(null, b, c, "s");
		graph.shutdown();
	}

	private List<String> edges() {
		List<String> edges = oldAssocInfo.listAllEdges();
		// Sorting makes the check ignore traversal order; EDGES is already in sorted order, since
		// "T<>1" sorts before "T<>2".
		Collections.sort(edges);
		return edges;
	}

	@Test
	public void openRenamesOldFolder() {
		write(OLD_DIR);
		oldAssocInfo.openDb();
		assertFalse(OLD_DIR.exists());
		assertEquals(EDGES, edges());
		oldAssocInfo.closeDb();
	}

	@Test
	public void openKeepsExistingDatabaseAndOldFolder() {
		write(DB_DIR);
		// Leaves an empty old folder beside an existing database.
		OLD_DIR.mkdirs();
		oldAssocInfo.openDb();
		assertTrue(OLD_DIR.exists());
		assertEquals(EDGES, edges());
		oldAssocInfo.closeDb();
	}

	@Test
	public void openCreatesMissingDatabaseWithKeyIndex() {
		oldAssocInfo.openDb();
		oldAssocInfo.closeDb();
		OrientGraph graph = new OrientGraph("local:" + DB_DIR);
		// resourceId must be the only indexed vertex key.
		assertEquals(Collections.singleton("resourceId"), graph.getIndexedKeys(Vertex.class));
		graph.shutdown();
	}

	@Test
	public void closeLetsTheSameThreadOpenAgain() {
		write(DB_DIR);
		oldAssocInfo.openDb();
		oldAssocInfo.closeDb();
		// No database may remain bound to this thread after closeDb.
		assertFalse(ODatabaseRecordThreadLocal.INSTANCE.isDefined());
		oldAssocInfo.openDb();
		assertEquals(EDGES, edges());
		oldAssocInfo.closeDb();
	}
}
