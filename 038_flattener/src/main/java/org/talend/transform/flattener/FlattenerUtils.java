package org.talend.transform.flattener;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.flattener.edit.REMCommand;
import org.talend.transform.flattener.edit.REMCommandFactory;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMBuilder;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.pivot.PivotSelector;
import org.talend.transform.flattener.schema.AvroFlattener;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiAvroFlattener;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;

/**
 * Utility methods for the flattener.<br>
 * 
 */
public class FlattenerUtils {

    /**
     * Utility method for clearing the entire {@link RepeatableElementModel REM}.
     * 
     * @param rem
     *            it will be cleared.
     */
    public static void clearREM(RepeatableElementModel rem) {
        // Each helper builds a fresh factory bound to the given model and runs its command at
        // once; nothing is queued.
        REMCommandFactory factory = new REMCommandFactory(rem);
        REMCommand cmd = factory.createClearAllCommand();
        cmd.run();
    }

    /**
     * Utility method for clearing the {@link RepeatableElementModel REM}.
     * 
     * @param rem
     *            it will be cleared.
     * @param clearPivot
     *            <code>true</code> if pivots have to be cleared
     * @param clearMaxOccurs
     *            <code>true</code> if maxOccurs properties have to be reseted
     * @param clearOutputSettings
     *            <code>true</code> if nodes output settings have to be reseted
     * @param clearSelectedState
     *            <code>true</code> if nodes selected state have to be reseted
     */
    public static void clearREM(RepeatableElementModel rem, boolean clearPivot, boolean clearMaxOccurs,
            boolean clearOutputSettings, boolean clearSelectedState) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        REMCommand cmd = factory.createClearCommand(clearPivot, clearMaxOccurs, clearOutputSettings, clearSelectedState);
        cmd.run();
    }

    /**
     * Set the maxOccurs on node identified by its path for the {@link RepeatableElementModel rem}.
     * 
     * @param rem
     *            the rem that own the node.
     * @param path
     *            the path of the node.
     * @param maxOccurs
     *            the new maxOccurs.
     * @param descendants
     *            <code>true</code> to also apply it to the descendants of the node.
     */
    public static void setMaxOccurs(RepeatableElementModel rem, String path, int maxOccurs, boolean descendants) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        FlattenNode node = rem.findNodeWithPath(path);
        // An unknown path fails before any command is created or run, leaving the model unchanged.
        if (node == null)
            throw new FlattenerException(Messages.getMessage("Flattener.invalidNodePath", path));//$NON-NLS-1$
        REMCommand cmd = factory.createSetMaxOccursCommand((REMNode)node, maxOccurs, descendants);
        cmd.run();
    }


    /**
     * Build a {@link RepeatableElementModel REM} for a given {@link Schema schema}.
     * 
     * @see {@link RepeatableElementModel} for more details.
     * @param schema
     *            the source avro schema.
     * @return the builded {@link RepeatableElementModel} for <code>schema</code>.
     */
    public static RepeatableElementModel buildREM(Schema schema) {
        REMBuilder remBuilder = new REMBuilder(schema);
        // Built with a NullProgressMonitor, so no progress is reported.
        return remBuilder.build(new NullProgressMonitor());
    }

    public static MultiOutputModel buildMultiOutputModel(RepeatableElementModel mainModel) {
        // The model is wrapped first, then the build command fills it from its current settings.
        MultiOutputModel mom = new MultiOutputModel(mainModel);
        buildMultiOutputModelByCmd(mom);
        return mom;
    }

    /**
     * Use this method ONLY if you have defined the pivot, selected and output settings meanwhile<br>
     * If you have defined only the original REM and not the MultiOutputModel yet, please use
     * {@link #buildMultiOutputModel(RepeatableElementModel)}
     * 
     * @param mom
     *            the multi output model to build.
     */
    public static void buildMultiOutputModelByCmd(MultiOutputModel mom) {
        REMCommandFactory factory = new REMCommandFactory(mom);
        REMCommand cmd = factory.createBuildMultiOutputModelCommand();
        cmd.run();
    }

    public static MultiFlattenedSchemaModel buildMultiFSM(Schema schema, MultiOutputModel model) {
        MultiAvroFlattener multiAvroFlattener = new MultiAvroFlattener(schema, model);
        return multiAvroFlattener.buildMultiFSM(new NullProgressMonitor());
    }

    /**
     * Make a default auto selection of pivot.<br>
     *
     * @param rem
     *            the input rem used to make selection.
     * @return selected pivot
     * @see PivotSelector
     */
    public static REMNode selectDefaultPivot(RepeatableElementModel rem) {
        PivotSelector pivotSelector = new PivotSelector();
        return pivotSelector.selectPivot(rem, new NullProgressMonitor());
    }

    /**
     * Make a default auto selection of pivots for each rem in <code>multiOutputModel.getOutputModels()</code>.<br>
     * 
     * @param multiOutputModel
     *            the model owning the rems used to make selection.
     * @see PivotSelector
     */
    public static void selectDefaultPivots(MultiOutputModel multiOutputModel) {
        // The pivot each call returns is discarded; only the selection made in each output model
        // remains.
        for (RepeatableElementModel outputModel : multiOutputModel.getOutputModels()) {
            selectDefaultPivot(outputModel);
        }
    }

    /**
     * Selects the node identified by <code>path</code> as pivot.<br>
     *
     * @param rem
     *            the rem that own the node identified by its path.
     * @param path
     *            the path of the node to select as pivot.
     * @see PivotSelector
     */
    public static FlattenNode selectPivot(RepeatableElementModel rem, String path) {
        FlattenNode node = rem.findNodeWithPath(path);
        // A path that matches a node which is not an REMNode is rejected with the same message as
        // an unknown path.
        if (node == null || !(node instanceof REMNode)) {
            throw new FlattenerException(Messages.getMessage("Flattener.invalidNodePath", path));//$NON-NLS-1$
        }
        PivotSelector pivotSelector = new PivotSelector();
        // The pivot is applied to rem; the call's result is not used and the looked-up node is
        // returned instead.
        pivotSelector.selectPivot(rem, (REMNode)node);
        return node;
    }


    /**
     * Sets the output setting for the node identified by <code>path</code>.<br>
     * Only applied when the node is a repeatable element or the root.
     *
     * @param rem
     *            the rem that own the node identified by its path.
     * @param path
     *            the path of the node to set.
     * @param output
     *            the new output setting.
     */
    public static FlattenNode setOutput(RepeatableElementModel rem, String path, boolean output) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        FlattenNode node = rem.findNodeWithPath(path);
        if (node == null)
            throw new FlattenerException(Messages.getMessage("Flattener.invalidNodePath", path));//$NON-NLS-1$
        // Other nodes are left unchanged without error; the node is still returned, so callers
        // cannot tell from the result whether the setting applied.
        if (node.isRepeatableElement() || node.isRoot()) {
            REMCommand cmd = factory.createSetOutputCommand(output, false, (REMNode)node);
            cmd.run();
        }
        return node;
    }

    /**
     * Sets the output setting for nodes having a path equal to one of <code>paths</code>.<br>
     * 
     * @param rem
     *            the rem that own the nodes identified by their path.
     * @param output
     *            the new output settings.
     * @param paths
     *            the paths of nodes to set.
     */
    public static void setOutput(RepeatableElementModel rem, boolean output, String... paths) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        List<REMNode> nodes = new ArrayList<REMNode>();
        // Every path is resolved before the command is built, so an unknown path throws before any
        // output setting changes. Paths of nodes that are neither repeatable nor root are dropped
        // without error; if all are dropped the command still runs with an empty array.
        for (String path : paths) {
            FlattenNode node = rem.findNodeWithPath(path);
            if (node == null)
                throw new FlattenerException(Messages.getMessage("Flattener.invalidNodePath", path));//$NON-NLS-1$
            if (node.isRepeatableElement() || node.isRoot()) {
                nodes.add((REMNode)node);
            }
        }
        REMCommand cmd = factory.createSetOutputCommand(output, false, nodes.toArray(new REMNode[nodes.size()]));
        cmd.run();
    }

    /**
     * Defines the selected state for the node identified by <code>path</code>.<br>
     *
     * @param rem
     *            the node owning parent
     * @param path
     *            to designate the node to change the state of
     * @param selected
     *            the new state
     */
    public static void setSelected(RepeatableElementModel rem, String path, boolean selected) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        FlattenNode node = rem.findNodeWithPath(path);
        if (node == null)
            throw new FlattenerException(Messages.getMessage("Flattener.invalidNodePath", path));//$NON-NLS-1$
        REMCommand cmd = factory.createSetSelectedCommand(node, selected);
        cmd.run();
    }

    /**
     * Defines the selected state for the nodes identified by <code>paths</code>.<br>
     *
     * @param rem
     *            the node owning parent
     * @param selected
     *            the new state
     * @param paths
     *            to designate the nodes to change the state of
     */
    public static void setSelected(RepeatableElementModel rem, boolean selected, String... paths) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        List<FlattenNode> nodes = new ArrayList<FlattenNode>();
        // All paths are resolved first, so one unknown path throws before any selected state
        // changes. Unlike the output setter, no node kind is filtered out here.
        for (String path : paths) {
            FlattenNode node = rem.findNodeWithPath(path);
            if (node == null)
                throw new FlattenerException(Messages.getMessage("Flattener.invalidNodePath", path));//$NON-NLS-1$
            nodes.add(node);
        }
        REMCommand cmd = factory.createSetSelectedCommand(nodes, selected);
        cmd.run();
    }

    /**
     * Creates a {@link FlattenedSchemaModel FlattenedSchemaModel} (FSM) from a schema.<br>
     *
     * @param schema
     *            the Avro schema to flatten
     * @param rem
     *            the rem used to build the FSM.
     * @return a new FSM
     * @see FlattenedSchemaModel
     */
    public static FlattenedSchemaModel buildFSM(Schema schema, RepeatableElementModel rem) {
        AvroFlattener flattener = new AvroFlattener();
        return flattener.buildFSM(schema, new NullProgressMonitor(), rem);
    }

    /**
     * For example "orders" gives "Structures/orders.xml".
     */
    public static String getStructurePath(String name) {
        return new StringBuilder("Structures/").append(name).append(".xml").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String getFlattenedStructureName(String name) {
        // Prefixes the name, e.g. "orders" becomes "Flattened_orders"; a null name gives
        // "Flattened_null".
        return new StringBuilder("Flattened_").append(name).toString();//$NON-NLS-1$
    }


    /**
     * Utility method for retrieving the repeatable nodes from the root down to the pivot (pivot included if
     * repeatable).
     */
    public static List<REMNode> getPivotNodes(REMNode pivot) {
        List<REMNode> nodes = new ArrayList<REMNode>();
        // Walks from the pivot up to the root, inserting at index 0 so the list runs root first.
        // For root > a (repeatable) > b > c (repeatable pivot) the result is [a, c]; a
        // non-repeatable pivot is left out.
        FlattenNode node = pivot;
        while (node != null) {
            if (node.isRepeatableElement())
                nodes.add(0, (REMNode)node);
            node = node.getParent();
        }
        return nodes;
    }

    /**
     * True when the pivot or any ancestor is repeatable, the same test as a non-empty
     * getPivotNodes result, without building the list.
     */
    private static boolean hasRepeatableNodes(REMNode pivot) {
        FlattenNode node = pivot;
        while (node != null) {
            if (node.isRepeatableElement())
                return true;
            node = node.getParent();
        }
        return false;
    }

    public static boolean canLoopOnPivot(REMNode pivot) {
        // A null pivot cannot be looped on and yields false rather than an exception.
        if (pivot != null) {
            return hasRepeatableNodes(pivot);
        }
        return false;
    }
}
