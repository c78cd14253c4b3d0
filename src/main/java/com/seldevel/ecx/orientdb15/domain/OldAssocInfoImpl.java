/*
 * Opens an embedded OrientDB graph under a fixed directory, first moving a legacy directory to the
 * current name, and lists each edge as one delimited string. openDb must run before listAllEdges
 * or closeDb, because both use the graph it creates. closeDb shuts the graph down and clears the
 * database bound to the calling thread.
 */
package com.seldevel.ecx.orientdb15.domain;

import com.seldevel.ecx.orientdb15.OldAssocInfo;
import com.orientechnologies.orient.core.config.OGlobalConfiguration;
import com.orientechnologies.orient.core.db.ODatabaseRecordThreadLocal;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OldAssocInfoImpl implements OldAssocInfo {
	
	private final static Logger logger = LoggerFactory.getLogger(OldAssocInfoImpl.class);

	private OrientGraph graph;

	private static final String GRAPH_DB_NAME = "orientdb15";
	private static final String ORIENTDB_DB_FILENAME = "database.ocf";
	private static final String  GRAPH_DB_URL_SCHEME = "local:";
	private String graphDbPath = "/data/graphdb";
	
	public OldAssocInfoImpl() {
		
	}
	
	public void openDb() {
		logger.info("Opening old database...");
		boolean newDb = false;
		// With a "/" separator this gives "/data/graphdb/orientdb15".
		String ecxGraphDb = graphDbPath + File.separator + GRAPH_DB_NAME;
		
		/*
		 * See if the old graphDb directory exists.  If it does, rename it and use
		 * the new name.
		 */
		String GRAPH_DB_NAME_OLD = "dbECX";
		File dbECXdir = new File(graphDbPath+File.separator+GRAPH_DB_NAME_OLD);
		if(dbECXdir.exists() && dbECXdir.isDirectory()) {
			File ecxGraphDbDir = new File(ecxGraphDb);
			// The rename happens only when the new directory is absent, so existing data under the
			// current name is never replaced.
			if(!ecxGraphDbDir.exists()) {
				dbECXdir.renameTo(ecxGraphDbDir);
			}		
		}

		File graphDbFile = new File(ecxGraphDb + File.separator + ORIENTDB_DB_FILENAME);
		// A missing database file marks a database that has not been created yet, so the index is
		// built just once, after opening.
		if(!graphDbFile.exists()) {
			newDb=true;
		}
		// With a "/" separator the URL is "local:/data/graphdb/orientdb15".
		String graphdbUrl = GRAPH_DB_URL_SCHEME + ecxGraphDb;
		
		// These global settings are set before the graph is constructed so that the graph opens
		// with them.
		OGlobalConfiguration.CACHE_LEVEL1_ENABLED.setValue(false);
		OGlobalConfiguration.STORAGE_KEEP_OPEN.setValue(false);
		
		logger.info("old graphdbUrl: " + graphdbUrl);
		graph = new OrientGraph(graphdbUrl);
		if(newDb) {
			initDb();
		}
	}

	public void closeDb() {
		graph.shutdown();
		ODatabaseRecordThreadLocal.INSTANCE.remove();

	}
	
	private void initDb() {
		graph.createKeyIndex("resourceId", Vertex.class);
	}
	
	private String formatEdgeInfo(Vertex outVertex, Vertex inVertex, String label) {
		//SourceType<>SourceUuid<>SourceName<>TargetType<>TargetUUID<>TargetName<>Rel
		Object outNameObj = outVertex.getProperty("name");
		Object inNameObj = inVertex.getProperty("name");
		return String.format("%s<>%s<>%s<>%s<>%s<>%s<>%s", 
			outVertex.getProperty("type"),
			outVertex.getProperty("resourceId"),
			(outNameObj!=null)? outNameObj: "NOTSET",
			inVertex.getProperty("type"),
			inVertex.getProperty("resourceId"),
			(inNameObj!=null)? inNameObj: "NOTSET",
			label);
	}
	
	@Override
	public List<String> listAllEdges() {
		/*
		 * Collect the edges by walking every vertex and taking its outgoing edges.
		 */
		List<String> allEdges = new ArrayList<String>();
		for(Vertex outVertex:graph.getVertices()) {
			// Only outgoing edges are taken, so each edge is reported once, from its source
			// vertex.
			for(Edge e: outVertex.getEdges(Direction.OUT)) {
				Vertex inVertex = e.getVertex(Direction.IN);
				String label = e.getLabel();
				allEdges.add(formatEdgeInfo(outVertex,inVertex,label));
			}
		}
		
		return allEdges;
		
	}
}
