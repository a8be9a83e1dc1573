/*
 * Exports generated map artifacts into an ExportFileResource, starting from a whole project's
 * "Maps" folder, a job node or a single map path. A project scan walks the folder recursively and
 * turns each XML file into a map path relative to "Maps" with the extension dropped. For each map
 * found, the XQuery runtime code, the input and output IO configs, the IOConfig Avro schema and,
 * when present, the next-map config and its schema are written as files into a per-map temp
 * directory. Each file is registered under "__tdm/<project>/Maps/<relative map path>/".
 */
package org.talend.transform.components;

import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.ioconfig.MapIOConfigProvider;
import com.valtano.transform.ioconfig.StreamingConfig;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.avro.generic.GenericRecord;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.talend.core.model.process.INode;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.repository.documentation.ExportFileResource;
import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.runtime.api.MapRuntime;
import org.talend.transform.views.utils.TransformResourceUtil;

public class IOConfigExporter {

	/**
	 * Used here only to look a project up by name.
	 */
	private TDMResourceUtils _tdmResourceUtils = new TDMResourceUtils();

	public void exportAllMapConfigurationFiles(ExportFileResource efr, String projectName) throws IOException {
		IProject project = _tdmResourceUtils.getProject(projectName, new String[1]);
		// The project location URI becomes a URL so the scan can start from the project root.
		exportAllMapConfigurationFiles(efr, project.getLocationURI().toURL(), projectName);
	}

	protected void exportAllMapConfigurationFiles(ExportFileResource efr, URL projectUrl,
			String projectName) throws IOException {
		File input = null;
		try {
			String uri = projectUrl.toString();
			input = new File(new URI(uri));
		} catch (Exception e) {
			Util.impossible("Problem with URL: " + projectUrl, e);
		}

		// Maps folder of the project; the scan starts here, and this folder also stays fixed as
		// the root for computing relative map paths.
		File mapsFolder = new File(input, "Maps");

		// The same folder is passed twice: once as the entry being visited and once as the root
		// that later relative paths are measured from.
		exportAllMapConfigurationFiles(efr, mapsFolder, mapsFolder, projectName);
	}

	protected void exportAllMapConfigurationFiles(ExportFileResource efr,  File fileOrFolder, File mapsFolder, String projectName)
			throws IOException {
		// An entry that cannot be read, including a root that does not exist, is skipped without
		// error.
		if (!fileOrFolder.canRead()) {
			return;
		}
		if (fileOrFolder.isDirectory()) {
			File[] files = fileOrFolder.listFiles();
			for (File file : files) {
				exportAllMapConfigurationFiles(efr, file, mapsFolder, projectName);
			}
		} else {
			if (isValidXmlFile(fileOrFolder)) {
				// For example, the root "/p/Maps" and the file "/p/Maps/a/b.xml" give the map path
				// "a/b".
				IPath relativePath = getRelativeMapPath(fileOrFolder, mapsFolder);
				exportMapConfigurationFiles(efr, relativePath.toPortableString(), projectName);
			}
		}

	}

	protected boolean isValidXmlFile(File file) {
		// Any file name with ".xml" after its first character counts, not only one ending in it, so
		// "x.xml.bak" is also accepted.
		if(file.getName().indexOf(".xml") > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Example: file "/ws/proj/Maps/sub/m.xml" under "/ws/proj/Maps". The prefix matches, the
	 * substring starts one past the root length to skip the separator and gives "sub/m.xml", and
	 * the cut at the first ".xml" leaves "sub/m". The prefix test is on plain strings, not on path
	 * segments, and a file outside the root raises an IOException.
	 */
	protected IPath getRelativeMapPath(File mapFile, File mapFolder) throws IOException {
		String absFilePath = mapFile.getAbsolutePath();
		String absAncestorPath = mapFolder.getAbsolutePath();
		if (absFilePath.indexOf(absAncestorPath) == 0) {
			String relPath = absFilePath.substring(absAncestorPath.length() + 1);
			int extensionIndex = relPath.indexOf(".xml");
			return new Path(relPath.substring(0, extensionIndex));
		} else {
			throw new IOException(Messages.ExportDependencyProvider_mapPathError);
		}
	}

	/**
	 * A runtime INode supplies the HMAP_PATH value from its external node, while a stored NodeType
	 * has its parameters searched. Any other object, or a missing path, exports nothing.
	 */
	protected void exportMapConfigurationFiles(ExportFileResource efr, Object node, String projectName) throws IOException {
		String mapPath = null;
		if(node instanceof INode) {
			mapPath = (String)((INode) node).getExternalNode().getElementParameter("HMAP_PATH").getValue();
		} else if(node instanceof org.talend.designer.core.model.utils.emf.talendfile.NodeType) {
			mapPath = getMapPath((NodeType)node);
		}
		if(mapPath != null) {
			exportMapConfigurationFiles(efr, mapPath, projectName);
		}
	}

	/**
	 * Returns true only when the map resolves and configs can be generated for both input and
	 * output.
	 */
	public boolean canExportMapConfigurationFiles(String mapPath) throws IOException {
		MapNode mapNode = TransformResourceUtil.getMapNode(mapPath);
		if(mapNode != null) {
			return canExportInOutConfigs(mapNode);
		}
		return false;
	}

	protected boolean canExportInOutConfigs(MapNode mapNode) throws IOException {
		if(MapIOConfigProvider.canGenerateIOConfig(mapNode, Direction.INPUT)
				&& MapIOConfigProvider.canGenerateIOConfig(mapNode, Direction.OUTPUT)) {
			return true;
		}
		return false;
	}

	/**
	 * Steps run in this order: XQuery code, in/out configs, IOConfig schema, then the next map.
	 * Every file goes to the same archive folder derived from mapPath. A path that resolves to no
	 * map exports nothing.
	 */
	public void exportMapConfigurationFiles(ExportFileResource efr, String mapPath, String projectName) throws IOException {
		MapNode mapNode = TransformResourceUtil.getMapNode(mapPath);

		if(mapNode != null) {
			exportXQueryCode(mapPath, mapNode, efr, projectName);
			exportInOutConfigs(mapPath, mapNode, efr, projectName);
			exportIOConfigSchema(mapPath, efr, projectName);

			MapNode nextMap = mapNode.getNextMap();
			if(nextMap != null) {
				exportNextMapConfigs(mapPath, nextMap, efr, projectName);
			}
		}
	}

	protected void exportNextMapConfigs(String mapPath, MapNode nextMap, ExportFileResource efr, String projectName) throws IOException {
		// The next map's full path without extension is made relative to this project's Maps
		// folder. It is then stored together with the project name, so the chained map can be
		// located after export.
		String nextMapPath = nextMap.getFullIdentifyingPathSansExt();
		String relativeNextMapPath = getRelativePath(projectName, nextMapPath);

		NextMapConfig nextMapConfig = NextMapConfig.newBuilder()
				.setProjectName(projectName)
				.setRelativePath(relativeNextMapPath).build();

		if(nextMapConfig != null) {
			URL jsonURL = createFile(mapPath, nextMapConfig, "nextmapprops", "json");
			efr.addResource(getPath(projectName, mapPath), jsonURL);
			// Both the next-map config JSON and its Avro schema text go to the current map's
			// folder, not the next map's.
			String nextMapConfigSchema = NextMapConfig.SCHEMA$.toString();
			URL schemaURL = createFile(mapPath, nextMapConfigSchema, "nextmapconfig", "avsc");
			efr.addResource(getPath(projectName, mapPath), schemaURL);
		}
	}

	protected void exportIOConfigSchema(String mapPath, ExportFileResource efr, String projectName) throws IOException {
		String ioConfigSchema = IOConfig.SCHEMA$.toString();
		URL schemaURL = createFile(mapPath, ioConfigSchema, "ioconfig", "avsc");
		efr.addResource(getPath(projectName, mapPath), schemaURL);
	}

	protected void exportInOutConfigs(String mapPath, MapNode mapNode, ExportFileResource efr, String projectName) throws IOException {
		// One StreamingConfig instance is shared by the output and input requests. Output is built
		// first, and a direction with no config simply gets no file.
		StreamingConfig streamingConfig = new StreamingConfig();
		IOConfig outConfig = MapIOConfigProvider.getIOConfig(mapNode, Direction.OUTPUT, streamingConfig);
		if(outConfig != null) {
			URL jsonURL = createFile(mapPath, outConfig, "outprops", "json");
			efr.addResource(getPath(projectName, mapPath), jsonURL);
		}
		IOConfig inConfig = MapIOConfigProvider.getIOConfig(mapNode, Direction.INPUT, streamingConfig);
		if(inConfig != null) {
			URL jsonURL = createFile(mapPath, inConfig, "inprops", "json");
			efr.addResource(getPath(projectName, mapPath), jsonURL);
		}
	}

	protected void exportXQueryCode(String mapPath, MapNode mapNode, ExportFileResource efr, String projectName) throws IOException {
		String content = getXQueryCode(mapNode);
		if(content != null) {
			URL schemaURL = createFile(mapPath, content, "transform", "xquery");
			efr.addResource(getPath(projectName, mapPath), schemaURL);			
		}
	}

	/**
	 * Generates the map's runtime code through the editor's runtime engine and its map execution
	 * context. The status collected during generation decides whether a results dialog is shown.
	 * The code is returned even when problems were reported.
	 */
	protected String getXQueryCode(MapNode mapNode) {
		RuntimeEngineInternal runtime = EditorApi.getEditorApi().getRuntime();
		MapRuntime mapRuntime = mapNode.getMapRuntime(runtime);
		MapExecutionContextInternal ec = (MapExecutionContextInternal)runtime.getMapExecutionContext();
		String xQueryCode = mapRuntime.getRuntimeCodeString(ec);
		ExecutionStatusInternal executionStatus = ec.getExecutionStatusInternal();

		// show warnings and worse problems
		if (executionStatus.getOverallSeverity() > 1) {
			Editor editor = Editor.getOrCreateEditor();
			editor.showResultsDialog(Messages.IOConfigExporter_xQueryProblems, executionStatus);
		}

		return xQueryCode;
	}

	/**
	 * Returns the value of the first element parameter named HMAP_PATH, or null when there is
	 * none.
	 */
	protected String getMapPath(NodeType nodeType) {
		EList<ElementParameterType> elementParameters = nodeType.getElementParameter();
		for(int i = 0; i < elementParameters.size(); i++) {
			ElementParameterType elementParameterType = elementParameters.get(i);
			if(elementParameterType.getName().equals("HMAP_PATH")){
				return elementParameterType.getValue();
			}
		}
		return null;
	}

	/**
	 * For example, "proj" gives "/proj/Maps/".
	 */
	protected String getMapsFolderPath(String projectName) {
		return new StringBuilder("/").append(projectName).append("/").append("Maps").append("/").toString();
	}

	/**
	 * Example: project "proj" and mapPath "\"/proj/Maps/sub/m\"" lose their quotes and become
	 * relative "sub/m". After clearPath, this yields an archive folder such as
	 * "__tdm/proj/Maps/sub/m/".
	 */
	protected String getPath(String projectName, String mapPath) {
		mapPath = getRelativePath(projectName, mapPath);
		mapPath = TDMResourceUtils.clearPath(mapPath, "/");
		return new StringBuilder("__tdm").append(getMapsFolderPath(projectName)).append(mapPath).append("/").toString();
	}

	/**
	 * Quotes are stripped first because job parameters may hold quoted strings. A path not under
	 * "/<project>/Maps/", such as "sub/m" from the folder scan, comes back unchanged apart from
	 * that.
	 */
	protected String getRelativePath(String projectName, String mapPath) {
		mapPath = TalendQuoteUtils.removeQuotes(mapPath);
		String mapsFolderPath = getMapsFolderPath(projectName);
		if(mapPath.startsWith(mapsFolderPath)) {
			mapPath = new Path(mapPath).makeRelativeTo(new Path(mapsFolderPath)).toString();
		}
		return mapPath;
	}

	/**
	 * Serializes the Avro record with ConfigSerDe into "<name>.<extension>" inside the map's temp
	 * directory. It returns the file URL for registration.
	 */
	protected <D extends GenericRecord> URL createFile(String path, D config, String name, String extension) throws IOException {
		File tempDir = TDMResourceUtils.getTempDir(path);

		File configFile = new File(tempDir, new StringBuilder(String.valueOf(name)).append(".").append(extension).toString());
		ConfigSerDe.serialize(config, configFile);
		return configFile.toURI().toURL();
	}


	/**
	 * Writes the text as UTF-8 to "<name>.<extension>" in the map's temp directory, replacing any
	 * existing file. It returns the file URL.
	 */
	protected URL createFile(String path, String content, String name, String extension) throws IOException {
		File tempDir = TDMResourceUtils.getTempDir(path);

		File file = new File(tempDir, new StringBuilder(String.valueOf(name)).append(".").append(extension).toString());

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8.name());
			bw = new BufferedWriter(osw);
			bw.write(content);

		} catch(IOException e) {
			// Write failures are rethrown wrapped in a new IOException with the original as cause.
			throw new IOException(e);
		} finally {
			try {
				if(bw != null) {
					// Closing the BufferedWriter also flushes and closes the OutputStreamWriter
					// and FileOutputStream beneath it.
					bw.close();
				}
			} catch (IOException ex) {
				throw new IOException(ex);
			}
		}

		return file.toURI().toURL();
	}


}
