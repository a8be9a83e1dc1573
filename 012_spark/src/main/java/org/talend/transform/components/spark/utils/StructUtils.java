/*
 * Builds record structures from Avro schemas and wraps them into one side of a Spark map.
 * getRecordStructCreator returns a creator that, for each connection, asks the process's Avro
 * generator for a schema of the connection's columns. It then imports that schema through the
 * "avroSchema" importer into a structure at the requested path. createWrapperStruct hands this
 * creator to MultiConnectionStructCreator along with the Avro representation type.
 * createCollectionStruct is the same call for a single connection.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.transform.EditorApi;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.runtime.ExecutionStatusImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.StructNode;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.xml.sax.InputSource;

public class StructUtils {

	public static final String RECORD_STRUCT_NAME_SUFFIX = "Record"; //$NON-NLS-1$

	/** The type number of the Avro representation. */
	private static final int AVRO_REP_TYPE = 179;

	/**
	 * The generator is looked up once, when the creator is built, and every later call of the
	 * creator shares it.
	 */
	public static MultiConnectionStructCreator.IRecordStructCreator getRecordStructCreator(EditorApi api,INode originalNode) {
		final AvroRecordStructGenerator recordStructGenerator = StudioUtils.getRecordStructGenerator(originalNode);
		// The defaultRep argument is ignored, and name is used as the workspace-relative path of
		// the record structure.
		return (iConnection, name, project, defaultRep) -> {
			String xmlFromAvro = recordStructGenerator
					.getAvroSchema(iConnection.getName(), iConnection.getMetadataTable().getListColumns()).toString();
			return createRecordStruct(api,project, name, iConnection, xmlFromAvro);
		};
	}

	/**
	 * The structure of one side of a Spark map built from the node's connections: one record
	 * structure per connection, generated from its Avro schema, wrapped in a structure at mapPath
	 * whose default representation is Avro.
	 */
	public static StructNode createWrapperStruct(EditorApi api, IProject iProject, String mapPath, INode originalNode,
			List<? extends IConnection> connections, boolean isIn) {
		// A LinkedHashMap keeps the connections in their given order. Each starts with a null
		// structure, and a connection listed twice ends up as a single key.
		Map<IConnection, StructNode> payloadConnectionStructs = new LinkedHashMap<>();
		connections.forEach(connection -> payloadConnectionStructs.put(connection, null));
		try {
			return MultiConnectionStructCreator.createStructure(api, iProject, mapPath, connections, new HashMap<>(),
					payloadConnectionStructs, api.getRuntime().getNodeTypeManager().getType(AVRO_REP_TYPE),
					isIn ? ConnectionType.IN : ConnectionType.OUT, getRecordStructCreator(api, originalNode), false);
		} catch (Exception e) {
			// Checked failures from structure creation come back unchecked, keeping the original
			// message and cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The structure of one side built from a single connection: a collection of its records.
	 */
	public static StructNode createCollectionStruct(EditorApi api, IProject iProject, String mapPath, INode originalNode,
			IConnection connection, boolean isIn) {
		// Delegates with a one-element list, so the result is a wrapper holding exactly one record
		// structure.
		return createWrapperStruct(api, iProject, mapPath, originalNode, Collections.singletonList(connection), isIn);
	}

	 /**
	  * Reuses an existing structure at relativePath or creates one, then imports into it. Every
	  * importer setter must run before doImport. The structure the importer reports afterwards is
	  * the one returned.
	  */
	 static StructNode createRecordStruct(EditorApi api,IProject iProject,String relativePath,IConnection iConnection,String avroSchema) {
		StructNode struct = api.createOrReuseStruct(iProject, relativePath);
		RuntimeEngineInternal _runtime = api.getRuntimeInternal();
		ImporterType importerType = _runtime.getImporterTypeFactory().getImporterType("avroSchema");
		ExecutionStatusImpl results = new ExecutionStatusImpl(api.getRuntime());
		Importer importer = importerType.createImporter(api);
		importer.setImportReposNode(struct);
		importer.setDirNode(_runtime.getCurrentProject());
		importer.setExecutionStatus(results);
		importer.setInputSource(new InputSource(new StringReader(avroSchema)));
		importer.doImport();
		return importer.getImportReposNode();
	}
}
