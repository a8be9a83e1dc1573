/*
 * Collects the flattened outputs of a multi-output flattening, each pairing an FSM with its Avro
 * schema, and gives each output a distinct name. An output is first named after the last step of
 * its Avro location; buildOutputNames then lengthens colliding names with earlier location steps
 * and, only if collisions remain, adds numeric suffixes. Out-of-size checks are gathered from
 * every output's FSM into one status.
 */
package org.talend.transform.flattener.schema.multi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.Schema;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;

public class MultiFlattenedSchemaModel implements FlattenedModel {

    /**
     * Root name used by the one-argument constructor.
     */
    private static final String DEFAULT_ROOT_NAME = "root"; //$NON-NLS-1$

    private String name;

    private String rootName;

    private List<FlattenedOutput> _flattenedOutputs = new ArrayList<>();

    public MultiFlattenedSchemaModel(String name) {
        this(name, DEFAULT_ROOT_NAME);
    }

    public MultiFlattenedSchemaModel(String name, String rootName) {
        this.name = name;
        this.rootName = rootName;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    /**
     * Add a new flattened output
     * 
     * @param outputNode
     *            the rem node for the output
     * @param fsm
     *            the fsm for the output
     * @param schema
     *            the flattened schema for the output
     */
    public void addFlattenedOutput(REMNode outputNode, FlattenedSchemaModel fsm, Schema schema) {
        FlattenedOutput flattenedOutput = new FlattenedOutput(outputNode.getAvroLoc(), fsm, schema);
        _flattenedOutputs.add(flattenedOutput);
    }

    /**
     * Build output names checking possible collisions
     */
    public void buildOutputNames() {
        // Maps each current name to the outputs carrying it; a set with more than one output marks
        // a collision.
        Map<String, Set<FlattenedOutput>> outputMap = new HashMap<>();

        boolean namesInConflict = checkOutputNames(outputMap);
        boolean updated = true;
        // Each pass lengthens every colliding name by one step; the loop ends when no collision
        // remains or no name could grow. Example: /r/a/item and /r/b/item both start as item and
        // become a_item and b_item in one pass.
        while (namesInConflict && updated) {
            updated = false;
            for (Map.Entry<String, Set<FlattenedOutput>> entry : outputMap.entrySet()) {
                Set<FlattenedOutput> outputs = entry.getValue();
                if (outputs.size() > 1) {
                    for (FlattenedOutput output : outputs) {
                        updated |= output.updateName();
                    }
                }
            }
            outputMap.clear();
            namesInConflict = checkOutputNames(outputMap);
        }

        // Only outputs whose full locations still clash reach here, for instance two at /x/y,
        // which end as x_y_1 and x_y_2; which one gets which suffix follows HashSet iteration
        // order.
        if (namesInConflict) {
            // really remaining collisions
            for (Map.Entry<String, Set<FlattenedOutput>> entry : outputMap.entrySet()) {
                Set<FlattenedOutput> outputs = entry.getValue();
                if (outputs.size() > 1) {
                    int index = 1;
                    for (FlattenedOutput output : outputs) {
                        output.updateName(index);
                        index++;
                    }
                }
            }
        }
    }

    protected boolean checkOutputNames(Map<String, Set<FlattenedOutput>> outputMap) {
        boolean namesInConflict = false;
        // The |= keeps registering every output after a first collision, so the map is complete
        // for the renaming loop.
        for (FlattenedOutput output : _flattenedOutputs) {
            String name = output.getName();
            namesInConflict |= registerOutputName(outputMap, name, output);
        }
        return namesInConflict;
    }

    protected boolean registerOutputName(Map<String, Set<FlattenedOutput>> outputMap, String name,
            FlattenedOutput output) {
        Set<FlattenedOutput> outputs = outputMap.get(name);
        if (outputs == null) {
            outputs = new HashSet<>();
            outputMap.put(name, outputs);
        }

        outputs.add(output);
        // True once a second output shares the name; FlattenedOutput does not override equals, so
        // the set holds outputs by identity.
        return outputs.size() > 1;
    }

    public int getNumberOfOutputs() {
        return _flattenedOutputs.size();
    }

    public FlattenedOutput getFlattenedOutput(int index) {
        return _flattenedOutputs.get(index);
    }

    @Override
    public boolean hasOutOfSizeStatus() {
        return _flattenedOutputs.stream().anyMatch(o -> o.getFsm().hasOutOfSizeStatus());
    }

    @Override
    public IStatus getOutOfSizeStatus() {
        // Builds a MultiStatus created at WARNING severity with one child per output whose FSM is
        // out of size; child messages use current output names, so calling this after
        // buildOutputNames reports the deduplicated names.
        MultiStatus multiStatus = new MultiStatus("org.talend.transform.flattener", IStatus.WARNING, //$NON-NLS-1$
                Messages.getMessage("FlattenedSchemaModel.outOfSizeStatus")); //$NON-NLS-1$

        for (FlattenedOutput flatOut : _flattenedOutputs) {
            FlattenedSchemaModel fsm = flatOut.getFsm();
            if (fsm.hasOutOfSizeStatus()) {
                String msg = Messages.getMessage("FlattenedSchemaModel.outputOutOfSizeStatus", flatOut.getName()); //$NON-NLS-1$

                IStatus status = fsm.getOutOfSizeStatus(msg);
                multiStatus.add(status);
            }
        }

        return multiStatus;
    }

    /**
     * Utility class to store info about flattened outputs from multi fsm
     */
    public static class FlattenedOutput {

        private String[] avroSteps;

        /**
         * Index of the first Avro step used in the name; it starts at the last step and moves
         * toward the first as collisions are resolved.
         */
        private int avroStepIndex = -1;

        private String name;

        /**
         * Only stored and returned by the accessors in this class.
         */
        private String inheritsFrom;

        private FlattenedSchemaModel fsm;

        private Schema schema;

        public FlattenedOutput(String avroLoc, FlattenedSchemaModel fsm, Schema schema) {
            this.fsm = fsm;
            this.schema = schema;
            init(avroLoc);
        }

        private void init(String avroLoc) {
            // A leading slash is dropped before splitting so no empty first step appears; a/b/c
            // gives steps a, b, c and the name c.
            String avroPath = avroLoc.startsWith("/") ? avroLoc.substring(1) : avroLoc; //$NON-NLS-1$

            avroSteps = avroPath.split("/"); //$NON-NLS-1$

            avroStepIndex = avroSteps.length - 1;

            name = avroSteps[avroStepIndex];
        }

        public String getName() {
            return name;
        }

        /**
         * Remove the first avro step and build the new name Return true if the name has been updated
         * 
         * @return true if the name has been changed
         */
        public boolean updateName() {
            // Returns false once the name already spans the whole location, which lets
            // buildOutputNames stop when no colliding name can grow.
            if (avroStepIndex > 0) {
                avroStepIndex--;
                StringBuilder buf = new StringBuilder();
                boolean first = true;
                for (int i = avroStepIndex; i < avroSteps.length; i++) {
                    if (!first) {
                        buf.append("_"); //$NON-NLS-1$
                    }
                    buf.append(avroSteps[i]);

                    first = false;
                }

                name = buf.toString();
                return true;
            }
            return false;
        }

        /**
         * A brutal way to solve collisions by trying to add a unique numerical suffix
         * 
         * @param index
         *            the unique index for this output
         */
        public void updateName(int index) {
            // Appends to the current name, which may already hold several joined steps.
            name = new StringBuilder(name).append("_").append(index).toString(); //$NON-NLS-1$
        }

        public FlattenedSchemaModel getFsm() {
            return fsm;
        }

        public Schema getSchema() {
            return schema;
        }

        /**
         * @return the inheritsFrom
         */
        public String getInheritsFrom() {
            return inheritsFrom;
        }

        /**
         * @param inheritsFrom
         *            the inheritsFrom to set
         */
        public void setInheritsFrom(String inheritsFrom) {
            this.inheritsFrom = inheritsFrom;
        }
    }
}
