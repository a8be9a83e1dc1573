/*
 * Collects connection properties for each database named by a string-literal first argument of a
 * database function call, looking first in the map's parameterized expressions and then in the
 * fragments of the output element tree. Both walks send their EL nodes to setDatabaseProperties,
 * which fills one result map keyed by the flattened database name. exportDatabaseProperties
 * rebuilds that map, writes each entry as a .properties file and, when an exporter is set,
 * registers the file's URL with it.
 */
package org.talend.transform.dsql.config;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;
import org.talend.maplang.mql.parser.MqlNodeVisitorImpl;
import org.talend.transform.dsql.function.TransformFunctionProvider;
import org.talend.transform.dsql.map.dsqlgen.DefaultDsqlMapInfoProvider;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.ConfigFileUtils;

public class DSQLMapDatabasePropertiesGenerator {
	private final String projectName;
	private final DSQLMap dsqlMap;
	private final DefaultDsqlMapInfoProvider mapInfoProvider;
	private final DatabasePropertiesProvider databasePropertiesProvider;

	/**
	 * May be null; files are then still written but not registered.
	 */
	private final DSQLConfigResourceExporter resourceExporter;

	public DSQLMapDatabasePropertiesGenerator(String pProjectName, DSQLMap pDsqlMap,
			DatabasePropertiesProvider pDatabasePropertiesProvider) {
		this(pProjectName, pDsqlMap, pDatabasePropertiesProvider, null);
	}

	public DSQLMapDatabasePropertiesGenerator(String pProjectName, DSQLMap pDsqlMap,
			DatabasePropertiesProvider pDatabasePropertiesProvider, DSQLConfigResourceExporter pResourceExporter) {
		projectName = pProjectName;
		dsqlMap = pDsqlMap;
		databasePropertiesProvider = pDatabasePropertiesProvider;
		resourceExporter = pResourceExporter;
		// Supplies the parsed fragments and parameterized expressions that both walks read.
		mapInfoProvider = new DefaultDsqlMapInfoProvider(dsqlMap);
	}

	public Map<String, Properties> generateDatabaseProperties() {
		Map<String, Properties> databaseProperties = new HashMap<>();
		// Without a provider no lookup is possible, so nothing is visited and
		// addDatabaseProperties is only reached with a provider set.
		if (databasePropertiesProvider == null) {
			return databaseProperties;
		}

		visitParameterizedExpressions(databaseProperties);

		FragmentNodeVisitor fragmentNodeVisitor = new FragmentNodeVisitor(
				elNode -> setDatabaseProperties(databaseProperties, elNode));

		DSQLMapElem rootOutputMapElem = dsqlMap.getOutputMapElem();
		visitMapElem(rootOutputMapElem, fragmentNodeVisitor);

		return databaseProperties;
	}

	private void visitParameterizedExpressions(Map<String, Properties> databaseProperties) {
		List<String> paramExprNames = mapInfoProvider.getValidParameterizedExpressions();
		if (paramExprNames == null || paramExprNames.isEmpty()) {
			return;
		}

		// Routes each EL node reached inside an expression's content to the same handler used for
		// fragments.
		MqlNodeVisitor mqlVisitor = new MqlNodeVisitorImpl(true) {
			@Override
			public void visitElNode(ELNode node) {
				setDatabaseProperties(databaseProperties, node);
			}
		};

		for (String paramExprName : paramExprNames) {
			ParameterizedWithContentNode paramExprModel = mapInfoProvider.getParameterizedExpressionContent(paramExprName);
			mqlVisitor.visitMultiConditionAssignContentNode(paramExprModel.getMultiConditionAssignContentNode());
		}
	}

	private void visitMapElem(DSQLMapElem mapElem, FragmentNodeVisitor fragmentNodeVisitor) {
		FragmentNode fragmentNode = mapInfoProvider.getFragmentNode(mapElem);
		if (fragmentNode != null) {
			fragmentNodeVisitor.visitFragmentNode(fragmentNode);
		}
		List<DSQLMapElem> children = DSQLMapModelUtils.getChildren(mapElem);
		for (DSQLMapElem child : children) {
			// REF children are not descended into, so fragments below a reference are not scanned
			// from here.
			if (DSQLMapElemType.REF.equals(child.getElemType())) {
				continue;
			}
			visitMapElem(child, fragmentNodeVisitor);
		}
	}

	private void setDatabaseProperties(Map<String, Properties> databaseProperties, ELNode elNode) {
		// Only calls recognised as database functions contribute; every other node is ignored.
		if (ELNodeType.FUNCTION_CALL == elNode.getType()
				&& TransformFunctionProvider.isDatabaseFunction(elNode.getImage())) {
			setDatabaseName(databaseProperties, elNode);
		}
	}

	private void setDatabaseName(Map<String, Properties> databaseProperties, ELNode elNode) {
		
		int nbrOfChildren = elNode.getNbrOfChildren();
		// The database name is the first argument; a call with no arguments adds nothing.
		if (nbrOfChildren > 0) {
			ELNode child = elNode.getChild(0);
			String databaseName = getDatabaseNameValue(child);
			if (databaseName != null){
				addDatabaseProperties(databaseProperties, databaseName);
			}
			
		}
	}

	private String getDatabaseNameValue(ELNode child) {
		// A computed argument such as a variable or concatenation yields null, and the call is
		// skipped; a literal has its quotes removed.
		if (ELNodeType.STRING_LITERAL.equals(child.getType()))
		{
			String databaseId = child.getImage();
			return ExprValueUtils.unQuote(databaseId);
		} 
		// only string literals are supported as database name
		return null;		
	}

	private void addDatabaseProperties(Map<String, Properties> databaseProperties, String databaseName) {
		if (databasePropertiesProvider == null) {
			throw new IOConfigException(Messages.getMessage("noDbPropertiesFound", databaseName));
		}
		Properties properties = null;
		// A leading slash carries the project: "/proj/db/main" looks up project "proj" and
		// database "db/main", while "/db" has a single name element and is rejected. Names without
		// a slash are looked up in this generator's project.
		if (databaseName.startsWith("/")) {
			Path dbPath = Paths.get(databaseName);
			if (dbPath.getNameCount() <= 1) {
				throw new IOConfigException(Messages.getMessage("wrongDbPath", databaseName));
			}
			properties = databasePropertiesProvider.getDatabaseProperties(
			        dbPath.subpath(0, 1).toString(),
			        dbPath.subpath(1, dbPath.getNameCount()).toString());
		} else {
			properties = databasePropertiesProvider.getDatabaseProperties(projectName, databaseName);
		}
		// An unknown database gives null properties and is skipped without error.
		if (properties != null) {
			// flatten the path into a single file name
			databaseName = databaseName.replace("/", "_");
			databaseProperties.put(databaseName, properties);
		}

	}

	public Set<String> exportDatabaseProperties(final String configFolderPath)
	        throws IOException{
		Set<String> databasePropertiesFiles = new HashSet<String>();
		// Properties are regenerated on every call, so repeated exports look databases up again.
		Map<String, Properties> props = generateDatabaseProperties();
		if (props.isEmpty())
			return databasePropertiesFiles;
		for (Map.Entry<String, Properties> kv : props.entrySet()) {
			StringWriter sw = new StringWriter();
			// A null comment means store writes only its timestamp line before the entries.
			kv.getValue().store(sw, null);
			URL propsURL = ConfigFileUtils.createFile(configFolderPath, sw.toString(), kv.getKey(),
			        "properties");
			if (resourceExporter != null) {
				resourceExporter.addResource(configFolderPath, propsURL);
			}
			StringBuilder sb = new StringBuilder();
			// Mirrors the file name given to createFile, so callers receive bare file names rather
			// than paths.
			sb.append(kv.getKey()).append(".").append("properties");
			databasePropertiesFiles.add(sb.toString());
		}
		return databasePropertiesFiles;
	}
}
