package org.talend.transform.dsql.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.avsc.DSQLMapAvscGenerator;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.FlatRepConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.io.config.RepConfigUtils;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.csv.CsvConfiguration;
import org.talend.transform.io.csv.CsvHeaderFields;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

/**
 * Utils class for DSQL configurations
 */
public class DSQLConfigUtils {

	/**
	 * Creates the default configuration for representations
	 * 
	 * @return default {@link RepConfigBase} instance
	 */
	public static RepConfigBase<?> getDefaultRepConfig() {
		// Without element-specific settings, the representation config falls back to XML.
		XmlRepConfig repConfig = new XmlRepConfig();
		repConfig.setOmitXMLDeclaration(false);
		return repConfig;
	}

	/**
	 * Gets number of skip lines for Flat and Csv representations
	 *
	 * @param dsqlMapElem
	 *            map element to work with
	 * 
	 * @return number of skip lines
	 */
	public static int getSkiplines(DSQLMapElem dsqlMapElem) {
		DSQLMapElemRepresentation dsqlMapElemRep = dsqlMapElem.getRepresentation();
		// An element without its own representation has nothing to skip.
		if (dsqlMapElemRep == null) {
			return 0;
		}
		JSONObject jo;
		RepConfigBase<?> repConfigBase;
		// Only FLAT and CSV can give a non-zero count. Any other representation, or a config that
		// parses to another class, gives 0.
		switch (dsqlMapElemRep.getRep()) {
		case FLAT:
			jo = new JSONObject(dsqlMapElemRep.getRepConfig());
			repConfigBase = RepConfigUtils.createRepConfig(jo);
			if (repConfigBase instanceof FlatRepConfig) {
				return ((FlatRepConfig) repConfigBase).getNumRowsSkip();
			} else {
				break;
			}
		case CSV:
			jo = new JSONObject(dsqlMapElemRep.getRepConfig());
			repConfigBase = RepConfigUtils.createRepConfig(jo);
			if (repConfigBase instanceof CsvRepConfig) {
				// CSV skips at most the header line, so the result is always 0 or 1.
				return ((CsvRepConfig) repConfigBase).getSkipHeaderReading() ? 1 : 0;
			} else {
				break;
			}
		default:
			break;
		}

		return 0;
	}

	/**
	 * Returns null when the chosen root element is missing or its effective representation does
	 * not parse to a CSV config.
	 */
	public static String getCSVHeader(DSQLMap dsqlMap, boolean input) {
		DSQLMapElem dsqlMapElem = input ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
		if (dsqlMapElem == null){
			return null;
		}
		
		// This uses the effective representation, while getSkiplines reads only the element's own
		// one.
		DSQLMapElemRepresentation dsqlMapElemRep = dsqlMapElem.getEffectiveRepresentation();
		
		JSONObject jo = new JSONObject(dsqlMapElemRep.getRepConfig());
		RepConfigBase<?> repConfigBase = RepConfigUtils.createRepConfig(jo);
		if (repConfigBase instanceof CsvRepConfig) {
			DSQLMapAvscGenerator avscGenerator = new DSQLMapAvscGenerator(dsqlMap);
			Schema schema = avscGenerator.generate(dsqlMapElem);
			return CsvHeaderFields.getPrintedHeader(new CsvConfiguration((CsvRepConfig) repConfigBase), schema);
		}
		return null;

	}

	/**
	 * Generates AVSC schema as string
	 *
	 * @param dsqlMap
	 *            skeleton
	 * @return AVSC schema
	 */
	public static String getSchemaString(DSQLMap dsqlMap, DSQLMapElem dsqlMapElem) {
		DSQLMapAvscGenerator avscGenerator = new DSQLMapAvscGenerator(dsqlMap);
		Schema schema = avscGenerator.generate(dsqlMapElem);
		// An empty string, not null, stands for "no schema generated".
		return schema == null ? "" : schema.toString();
	}

	/**
	 * Generates avro schema for input or output elements 
	 * 
	 * @param dsqlMap map
	 * @param input is it input or output ?
	 * @return Avro schemas by path of element
	 */
	public static Map<String, String> getAvroMapElemPathsToSchemaString(DSQLMap dsqlMap, boolean input) {
		return getMapElemPathsToSchemaString(dsqlMap, input, SchemaExternalConstants.Representation.AVRO);
	}

	/**
	 * Generates avro schema for input or output elements having one of the
	 * required representations
	 * 
	 * @param dsqlMap
	 *            map
	 * @param input
	 *            is it input or output ?
	 * @return Avro schemas by path of element
	 */
	public static Map<String, String> getMapElemPathsToSchemaString(DSQLMap dsqlMap, boolean input,
			SchemaExternalConstants.Representation... requiredReps) {
		Map<String, String> mapElemPathToSchema = new HashMap<>();
		DSQLMapAvscGenerator avscGenerator = new DSQLMapAvscGenerator(dsqlMap);
		DSQLMapElem rootMapElem = input ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
		List<DSQLMapElem> childrenWithRep = getChildrenWithRep(rootMapElem, 0, input);
		// A null array gives an empty list, so nothing matches and the map comes back empty. In
		// getMapElemPaths an empty filter keeps every element instead.
		List<Representation> reqRepsList = (requiredReps == null)  ? new ArrayList<>() : Arrays.asList(requiredReps);
		for (DSQLMapElem child : childrenWithRep) {
			Representation childRep = child.getEffectiveRepresentation().getRep();
			if (reqRepsList.contains(childRep)) {
				String tdmPathToParent = DSQLMapModelUtils.getTdmPathToParent(child);
				Schema schema = avscGenerator.generate(child);
				// Two children with the same parent path keep only the last schema put.
				mapElemPathToSchema.put(tdmPathToParent, schema.toString());
			}
		}
		return mapElemPathToSchema;
	}

	/**
	 * Collects paths of elements with representation
	 * 
	 * @param dsqlMap
	 *            map
	 * @param input
	 *            is it input or output ?
	 * @return paths of the elements, filtered by the required representations
	 *         if any are given
	 */
	public static List<String> getMapElemPaths(DSQLMap dsqlMap, boolean input, String... requiredReps) {
		DSQLMapElem rootMapElem = input ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
		if (rootMapElem == null) {
			return Collections.emptyList();
		}
		List<DSQLMapElem> childrenWithRep = getChildrenWithRep(rootMapElem, 0, input);
		// Paths keep the traversal order of getChildrenWithRep.
		List<String> mapElemPaths = new LinkedList<>();
		List<String> reqRepsList = (requiredReps == null)  ? new ArrayList<>() : Arrays.asList(requiredReps);
		for (DSQLMapElem child : childrenWithRep) {
			String childRep = child.getEffectiveRepresentation().getRep().toString();
			// An empty filter keeps all elements. Otherwise a representation name must match
			// case-insensitively.
			if (!reqRepsList.isEmpty() &&  !reqRepsList.stream().anyMatch(in -> (in.equalsIgnoreCase(childRep)) )) {
				continue;
			}
			String tdmPathToParent = DSQLMapModelUtils.getTdmPathToParent(child);
			mapElemPaths.add(tdmPathToParent);
		}
		return mapElemPaths;
	}

	/**
	 * Gets all children which have representation.
	 * 
	 * @param dsqlMapElem
	 *            mapElem
	 * @param depth
	 *            depth of search, since we need only top/top-1 level of
	 *            children we do not need to search deeper
	 * @return list of children with unrolled splits with representation
	 */
	public static List<DSQLMapElem> getChildrenWithRep(DSQLMapElem dsqlMapElem, int depth, boolean input) {
		List<DSQLMapElem> childrenWithRep = new LinkedList<>();
		// Depths 0 and 1 are searched, so only children and grandchildren of the starting element
		// are returned.
		if (depth >= 2) {
			return childrenWithRep;
		}
		List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(dsqlMapElem);
		for (DSQLMapElem child : children) {
			// Deleted children are skipped together with everything beneath them.
			if (child.isDeleted()) {
				continue;
			}
			// In case of Array type, the representation is on the attribute
			// itself.
			// In case of Array attribute, the representation is in the element
			// of the array
			if (DSQLMapElemType.ARRAY.equals(child.getElemType())) {
				// Assumes the array has at least one child; on an empty one get(0) throws.
				DSQLMapElem childWithRep = DSQLMapModelUtils.getChildrenWithUnrolledSplits(child).get(0);
				child = childWithRep;
			}
			boolean isCompatible = input ? DSQLMapModelUtils.hasInputIoRepProps(child)
					: DSQLMapModelUtils.hasOutputIoRepProps(child);
			// An element with a representation that does not fit the direction is dropped and not
			// descended into. The search only goes deeper below elements with no representation.
			if (child.getRepresentation() != null && isCompatible) {
				childrenWithRep.add(child);
			} else if (child.getRepresentation() == null) {
				childrenWithRep.addAll(getChildrenWithRep(child, depth + 1, input));
			}
		}
		return childrenWithRep;

	}

	/**
	 * Gets the repConfigs of the element IO configs
	 * 
	 * @param ioConfig
	 *            IO configuration
	 * @return map where key is the key of the element IO config and value is its repConfig
	 */
	public static Map<String, RepConfigBase<?>> getRepConfigs(IOConfig ioConfig) {
		Map<String, RepConfigBase<?>> res = new HashMap<>();
		// A null repConfig is kept as a null value under its key.
		ioConfig.getElementIOConfigs().entrySet().forEach(e -> res.put(e.getKey(), e.getValue().getRepConfig()));
		return res;
	}


}
