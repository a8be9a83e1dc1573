/*
 * Static helpers that chain the flattening steps. A repeatable element model is built from a
 * schema, edited (clear, set max occurs, choose pivot), then passed with the schema to build a
 * flattened schema model, from which a flattening map is built. The model is the shared state: the
 * edit helpers change it in place and buildFSM receives it. Every step runs with a
 * NullProgressMonitor.
 */
package org.talend.transform.avro.flattener;

import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.edit.REMCommand;
import org.talend.transform.avro.flattener.edit.REMCommandFactory;
import org.talend.transform.avro.flattener.map.FlatteningMap;
import org.talend.transform.avro.flattener.map.builder.FlatteningMapBuilder;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.NullProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;
import org.talend.transform.avro.flattener.schema.AvroFlattener;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;

public class FlattenerUtils {
    private static final String MAP = "_Map"; //$NON-NLS-1$

    /**
     * Runs the clear-all command directly instead of through a REMCommandExecutor, so the change
     * is not recorded in any undo history.
     */
    public static void clearREM(RepeatableElementModel rem) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        REMCommand cmd = factory.createClearAllCommand();
        cmd.run();

    }

    /**
     * The path is resolved with findNodeWithPath. When descendants is true, the limit goes to the
     * node and to every repeatable, non-pivot descendant whose limit differs. Otherwise only the
     * node itself is set.
     */
    public static void setMaxOccurs(RepeatableElementModel rem, String path, int maxOccurs, boolean descendants) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        REMNode node = rem.findNodeWithPath(path);
        REMCommand cmd = factory.createSetMaxOccursCommand(node, maxOccurs, descendants);
        cmd.run();
    }

    public static RepeatableElementModel buildREM(Schema schema) {
        REMBuilder remBuilder = new REMBuilder(schema);
        return remBuilder.build(new NullProgressMonitor());
    }

    public static REMNode selectDefaultPivot(RepeatableElementModel rem) {
        PivotSelector pivotSelector = new PivotSelector();
        return pivotSelector.selectPivot(rem, new NullProgressMonitor());
    }

    /**
     * Returns the node found at the path, not a selector result, after asking the selector to make
     * that node the pivot.
     */
    public static REMNode selectPivot(RepeatableElementModel rem, String path) {
        REMNode node = rem.findNodeWithPath(path);
        PivotSelector pivotSelector = new PivotSelector();
        pivotSelector.selectPivot(rem, node);
        return node;

    }

    public static FlattenedSchemaModel buildFSM(Schema schema, RepeatableElementModel rem) {
        AvroFlattener flattener = new AvroFlattener();
        return flattener.buildFSM(schema, new NullProgressMonitor(), rem);
    }

    /**
     * For the name Orders this gives the map name Orders_Map, the input path Structures/Orders.xml
     * and the output path Structures/Flattened_Orders.xml. The root and row names come from the
     * schema and the FSM.
     */
    public static FlatteningMap buildFlatteningMap(String name, Schema schema, FlattenedSchemaModel fsm) {
        FlatteningMapBuilder mapBuilder = new FlatteningMapBuilder();
        mapBuilder.setMapName(getMapName(name));
        mapBuilder.setInputRootName(schema.getName());
        mapBuilder.setInputStructurePath(getStructurePath(name));
        mapBuilder.setOutputRootName(fsm.getRootName());
        mapBuilder.setOutputRowName(fsm.getRowName());
        mapBuilder.setOutputStructurePath(getStructurePath(getFlattenedStructureName(name)));
        return mapBuilder.build(fsm, new NullProgressMonitor());
    }

    private static String getFlattenedStructureName(String name) {
        return new StringBuilder("Flattened_").append(name).toString(); //$NON-NLS-1$
    }

    private static String getStructurePath(String name) {
        return new StringBuilder("Structures/").append(name).append(".xml").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String getMapName(String name) {
        // String.valueOf turns a null name into the text "null", giving null_Map rather than
        // throwing.
        return new StringBuilder(String.valueOf(name)).append(MAP).toString();
    }
}
