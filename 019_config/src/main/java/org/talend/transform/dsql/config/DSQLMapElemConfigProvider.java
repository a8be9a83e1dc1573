/*
 * Builds an IOConfig for one side, input or output, of a DSQL map by walking the map element tree
 * depth-first from the given element. For each element whose representation config applies to that
 * direction, an ElementIOConfig is built from an Avro schema, a factory class name, a URL, an
 * append flag, and record and streaming paths. What happens to that config depends on the
 * element's rep props. A nested-read config is attached to the last top-level config kept in
 * _currentElementIOConfig. A map-input config is attached to the nearest ancestor's config. Any
 * other config is keyed by the element's direction-prefixed path, so parents must be handled
 * before their children.
 */
package org.talend.transform.dsql.config;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.avsc.DSQLMapAvscGenerator;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.io.config.RepConfigUtils;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.schema.SchemaExpressionConstants;

/**
 * Provides a string-based configuration (IOConfig) for input or output {@link DSQLMapElem}s.
 *
 */
public class DSQLMapElemConfigProvider {

    /** The DSQL map currently processed. */
    private final DSQLMap _dsqlMap;

    /**
     * Last config placed in a returned map. createNestedConfig attaches nested-read configs to it,
     * so a top-level element must be reached before any nested one. It is the only state kept from
     * one generateIOConfig call to the next.
     */
    private ElementIOConfig _currentElementIOConfig;

    /**
     * This map is used only for schema generation; generateIOConfig takes its own map argument for
     * the streaming element lookup.
     */
    public DSQLMapElemConfigProvider(DSQLMap dsqlMap) {

        _dsqlMap = dsqlMap;
    }

    /**
     * Returns the {@link IOConfig} associated to the given {@link DSQLMapElem}.
     *
     * @param mapElem
     *            a {@link DSQLMapElem}
     * @return an {@link IOConfig}; cannot be <code>null</code>
     * @throws IOException
     *             if <code>mapElem</code> is <code>null</code>
     */
    public IOConfig generateIOConfig(DSQLMap map, DSQLMapElem mapElem,
            Direction direction) throws IOException {

        // Every failure, including unchecked ones from JSON parsing or schema generation, leaves
        // this method as an IOException carrying the original message.
        try {
            if (mapElem == null) {
                throw new IOException(Messages.getMessage("missingMapElemErr", direction.toString()));
            }

            // Generate IO configs.
            Map<String, ElementIOConfig> elementIOConfigs = generateElementIOConfig(map, mapElem, direction, null);

            // Build the IO Config.
            return IOConfig.newBuilder()
                .setDirection(direction)
                .setElementIOConfigs(elementIOConfigs)
                .build();
        } catch (Exception e) {
            // The IOException thrown for a null element is also caught here, so callers receive it
            // wrapped in another IOException with the same message.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Collects this element's configs, then recurses into each non-deleted child in order. The
     * LinkedHashMap keeps depth-first pre-order, and putAll lets a later entry with the same path
     * replace an earlier one.
     */
    private Map<String, ElementIOConfig> generateElementIOConfig(DSQLMap map, DSQLMapElem mapElem,
            Direction direction, ElementIOConfig parentElementIoConfig) throws Exception {

        Map<String, ElementIOConfig> elementIOConfigs = new LinkedHashMap<>();
        RepConfigBase<?> repConfig = getOrCreateRepConfig(mapElem);
        // Starts from the ancestor's config, so children of an element with no config of its own
        // still see the nearest configured ancestor.
        ElementIOConfig mapElemElementIoConfig = parentElementIoConfig;

        // A non-root element without a representation yields a null repConfig and contributes only
        // its children's configs.
        if (repConfig != null && isCompatibleConfig(mapElem, repConfig, direction)) {
            Map<String, ElementIOConfig> mapElemConfig = createElementIOConfig(
                    map, mapElem, repConfig, direction, parentElementIoConfig);
            String pathToRoot = DSQLMapModelUtils.getTdmPathToParent(mapElem);
            // An element recorded as nested or map-input is not put in the returned map, so the
            // ancestor's config is kept for its children.
            mapElemElementIoConfig = mapElemConfig.getOrDefault(
                    IOConfigUtils.getPrefixedPath(pathToRoot, direction), mapElemElementIoConfig);
            elementIOConfigs.putAll(mapElemConfig);
        }

        for (DSQLMapElem child : DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem)) {
            if (child.isDeleted()) {
                continue;
            }

            DSQLMapElem childConfig = child;
            // The array element itself is replaced by its first child, so the array's own
            // representation is never checked and its other children are not visited.
            if (DSQLMapElemType.ARRAY.equals(child.getElemType())) {
                // The config is generated only for the first array child
                childConfig = DSQLMapModelUtils.getChildWithUnrolledSplits(child, 0);
            }
            Map<String, ElementIOConfig> elementIOConfig = generateElementIOConfig(
                    map, childConfig, direction, mapElemElementIoConfig);
            elementIOConfigs.putAll(elementIOConfig);
        }

        return elementIOConfigs;
    }

    /**
     * The root always passes because getOrCreateRepConfig always gives it a config. Other elements
     * need I/O rep props for the requested direction, so an element set up only for output is
     * skipped in the input walk.
     */
    private boolean isCompatibleConfig(DSQLMapElem mapElem, RepConfigBase<?> repConfig, Direction direction) {

        if (DSQLMapModelUtils.isRoot(mapElem)) {
            return true;
        }

        return Direction.INPUT.equals(direction) ? DSQLMapModelUtils.hasInputIoRepProps(mapElem) :
                DSQLMapModelUtils.hasOutputIoRepProps(mapElem);
    }

    /**
     * The nested-read check comes first, so an element with both nested-read and map-input props
     * is treated as nested. Only the top-level branch fills the returned map and updates
     * _currentElementIOConfig.
     */
    private Map<String, ElementIOConfig> createElementIOConfig(
            DSQLMap map, DSQLMapElem mapElem,
            RepConfigBase<?> repConfig, Direction direction,
            ElementIOConfig parentMapElementIoConfig) {

        Map<String, ElementIOConfig> elementIOConfigs = new LinkedHashMap<>();
        DSQLMapElem rowElem = DSQLMapModelUtils.getRowElem(mapElem);
        // Without a row element, recordElem is mapElem itself, and the record path is measured
        // from the element to itself.
        DSQLMapElem recordElem = rowElem != null ? rowElem : mapElem;
        Schema schema = generateSchema(mapElem, repConfig);
        String factoryClassName = RepSaxFactoryProviders.getFactoryClassName(
                repConfig.getName(), direction);
        String url = getUrl(mapElem, direction);
        boolean appendToOutputFile = isAppendToOutputFile(mapElem);
        String recordPath = DSQLMapModelUtils.getTdmPathToParent(recordElem, mapElem);
        // The streaming element is looked up for the current direction in the whole map; when
        // there is none, the config gets a null stream path.
        DSQLMapElem streamingElem = direction.equals(Direction.INPUT) ?
                DSQLMapModelUtils.getInputStreamingElem(map) :
                    DSQLMapModelUtils.getOutputStreamingElem(map);
        String streamElementPath = streamingElem == null ? null :
                DSQLMapModelUtils.getTdmPath(streamingElem);
        ElementIOConfig elementIOConfig = IOConfigUtils.buildElementIOConfig(
                schema.toString(), repConfig, factoryClassName, url, appendToOutputFile, recordPath, streamElementPath);
        String pathToRoot = DSQLMapModelUtils.getTdmPathToParent(mapElem);

        if (getReadNestedRep(mapElem) != null) {
            createNestedConfig(pathToRoot, elementIOConfig);
        } else if (getReadMapInputRep(mapElem) != null) {
            // Needs an ancestor that produced a top-level config, since parentMapElementIoConfig
            // is that nearest ancestor's config.
            parentMapElementIoConfig.setMapInputElementIOConfig(
                    IOConfigUtils.getPrefixedPath(pathToRoot, direction), elementIOConfig);
        } else {
            elementIOConfigs.put(IOConfigUtils.getPrefixedPath(pathToRoot, direction), elementIOConfig);
            _currentElementIOConfig = elementIOConfig;
        }

        return elementIOConfigs;
    }

    /**
     * For AVRO, CSV and MAP the schema is rooted at the row element when there is one, so it
     * describes a single record. Other representations use the element itself.
     */
    private Schema generateSchema(DSQLMapElem mapElem, RepConfigBase<?> repConfig) {

        DSQLMapAvscGenerator avscGenerator = new DSQLMapAvscGenerator(_dsqlMap);
        DSQLMapElem rootSchemaElem = mapElem;

        switch (repConfig.getRepresentation()) {
        case AVRO:
        case CSV:
        case MAP:
            DSQLMapElem rowElement = DSQLMapModelUtils.getRowElem(mapElem);
            rootSchemaElem = rowElement == null ? rootSchemaElem : rowElement;
            break;
        default:
            break;
        }

        return avscGenerator.generate(rootSchemaElem);
    }

    private void createNestedConfig(String pathToRoot,
            ElementIOConfig nestedElemIOConfig) {

        // Only the first "/" is removed wherever it occurs; for example "/a/b" becomes "a/b".
        String nestedPath = pathToRoot.replaceFirst("/", "");
        _currentElementIOConfig.addNestedElementIOConfig(nestedPath, nestedElemIOConfig);
    }

    private RepConfigBase<?> getOrCreateRepConfig(DSQLMapElem mapElem) {

        RepConfigBase<?> repConfig = getRepConfig(mapElem);
        if (DSQLMapModelUtils.isRoot(mapElem) && repConfig == null) {
            // Root falls back to the default representation configuration
            repConfig = DSQLConfigUtils.getDefaultRepConfig();
        }

        return repConfig;
    }

    private RepConfigBase<?> getRepConfig(DSQLMapElem mapElem) {

        DSQLMapElemRepresentation rep = mapElem.getRepresentation() != null ? mapElem.getRepresentation() : null;
        if (rep == null) {
            return null;
        }

        String repConfigAsString = rep.getRepConfig();
        // The stored rep config is a JSON string; a malformed one throws here and is wrapped by
        // generateIOConfig.
        JSONObject jo = new JSONObject(repConfigAsString);
        return RepConfigUtils.createRepConfig(jo);
    }

    private String getUrl(DSQLMapElem mapElem, Direction direction) {

        String repPropKey = Direction.INPUT.equals(direction) ? SchemaExpressionConstants.EXPRESSION_IO_READ_URL_VALUE_CST :
            SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_VALUE_CST;
        // Reads the URL from the read prop for input and the write prop for output; if the prop is
        // absent, the URL is null.
        return (String) mapElem.getRepProp(repPropKey);
    }

    private boolean isAppendToOutputFile(DSQLMapElem mapElem) {

        Object repProp = mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_APPEND);
        // Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes"
        // gives false.
        return repProp == null ? false : Boolean.valueOf(repProp.toString());
    }

    private String getReadNestedRep(DSQLMapElem mapElem) {

        Object repProp = mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_READ_NESTED);
        // Callers only test for null, so any value, even "false", marks the element as
        // nested-read.
        return repProp == null ? null : repProp.toString();
    }

    private String getReadMapInputRep(DSQLMapElem mapElem) {

        Object repProp = mapElem.getRepProp(SchemaExpressionConstants.EXPRESSION_IO_READ_MAP_INPUT_REP);
        // As with nested reads, any non-null value marks the element as map-input.
        return repProp == null ? null : repProp.toString();
    }
}
