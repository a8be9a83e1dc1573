package org.talend.transform.flattener.api;

import java.util.Set;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.FlattenerException;
import org.talend.transform.flattener.FlattenerUtils;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.edit.REMCommand;
import org.talend.transform.flattener.edit.REMCommandFactory;
import org.talend.transform.flattener.model.REMBuilder;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.schema.AvroFlattener;
import org.talend.transform.flattener.schema.multi.MultiAvroFlattener;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;

/**
 * Implementation of flattener interface, see {@link Flattener}
 * 
 *
 */
public class FlattenerImpl implements Flattener {

    /**
     * Null until set. flatten replaces null with a default SingleOutputConfiguration, and the
     * runtime type of this object decides single or multi output.
     */
    private FlattenerConfiguration flattenerConfig;

    private RepeatableElementModel mainModel;

    /**
     * Only built when the configuration is a MultiOutputConfiguration; otherwise it is not
     * touched.
     */
    private MultiOutputModel multiOutputModel;

    private Schema inputSchema;

    @Override
    public void setInputSchema(Schema schema) {
        // flatten checks the schema again, because this setter may never be called.
        if (schema == null) {
            throw new FlattenerException(Messages.getMessage("Flattener.api.missingSchema"));
        } else {
            this.inputSchema = schema;
        }
    }

    @Override
    public Schema getInputSchema() {
        return this.inputSchema;
    }

    @Override
    public void setConfiguration(FlattenerConfiguration config) {
        this.flattenerConfig = config;
    }

    @Override
    public FlattenerResult flatten(ProgressMonitor monitor) {
        // check if the input schema is not null
        if (inputSchema == null) {
            throw new FlattenerException(Messages.getMessage("Flattener.api.missingSchema"));
        }
        // Two work units: one for building the model, one for building the output schemas.
        monitor.beginTask(Messages.getMessage("Flattener.api.flatten"), 2);
        try {
            // build the repeatable element model, the root model in case of multi-output
            buildModel(monitor.newChild(1));
            // apply the configuration
            applyFlattenerConfiguration();
            // Checked after applyFlattenerConfiguration, which may have swapped a null
            // configuration for the single-output default.
            if (!isMultiOutput()) {
                return flattenSingleOutput(monitor.newChild(1));
            } else {
                return flattenMultiOutput(monitor.newChild(1));
            }
        } finally {
            // Runs even when building or flattening throws.
            monitor.done();
        }
    }

    /**
     * build the repeatable element or main model of the schema
     * 
     * @param monitor
     */
    private void buildModel(ProgressMonitor monitor) {
        // The model is rebuilt on every flatten call, so selections, pivots and limits from an
        // earlier run do not carry over.
        REMBuilder builder = new REMBuilder(inputSchema);
        mainModel = builder.build(monitor);
        if (mainModel == null) {
            throw new FlattenerException(Messages.getMessage("Flattener.api.missingModel"));
        }
        // A still-null configuration counts as single output here; the default is filled in only
        // afterwards.
        if (isMultiOutput()) {
            MultiOutputConfiguration multiConfig = (MultiOutputConfiguration) flattenerConfig;
            // mark the node as output
            multiConfig.getOutputsConfigurations().forEach((path, outputConfig) -> {
                // Every key is marked as an output, including paths whose configuration is null.
                // This runs before buildMultiOutputModel so that it sees the marks.
                FlattenerUtils.setOutput(mainModel, path, true);
            });

            // build the multi-output model
            multiOutputModel = FlattenerUtils.buildMultiOutputModel(mainModel);
        }
    }

    /**
     * apply the flattener configuration to the main model in case of single output or to all outputs in case of multi-output
     */
    private void applyFlattenerConfiguration() {

        if (flattenerConfig == null) {
            // No configuration means one output with the default pivot, a default max occurs of 5
            // and nothing unselected.
            flattenerConfig = new SingleOutputConfiguration();
        }

        if (!isMultiOutput()) {
            // Any configuration that is not multi-output must be a SingleOutputConfiguration, or
            // this cast throws ClassCastException.
            applySingleOutputConfig(mainModel, (SingleOutputConfiguration) flattenerConfig);

        } else {
            applyMultiOutputConfig(multiOutputModel, (MultiOutputConfiguration) flattenerConfig);
        }
    }

    private void applySingleOutputConfig(RepeatableElementModel rem, SingleOutputConfiguration singleOutputConfig) {
        // set the unselected nodes
        setUnselectedNodes(rem, singleOutputConfig);

        // select the default or custom pivot
        selectPivot(rem, singleOutputConfig);

        // apply max occurs
        setMaxOccurs(rem, singleOutputConfig);
    }

    private void applyMultiOutputConfig(MultiOutputModel multiOutputModel, MultiOutputConfiguration multiConfig) {

        for (RepeatableElementModel outputModel : multiOutputModel.getOutputModels()) {

            String outputNodePath = outputModel.getOutputNode().getOriginalPath();

            // Looked up by the output node's original path, so configuration keys must use that
            // same form. A missing key and a null value from setOutput both get the default.
            SingleOutputConfiguration outputConfig = multiConfig.getOutputsConfigurations().get(outputNodePath);

            if (outputConfig == null) {
                // use default config if there is no custom config for this output node path
                outputConfig = new SingleOutputConfiguration();
            }

            applySingleOutputConfig(outputModel, outputConfig);
        }
    }

    /**
     * @param rem
     * @param singleOutputconfig
     */
    private void selectPivot(RepeatableElementModel rem, SingleOutputConfiguration singleOutputconfig) {
        // apply the default pivot to the model
        if (singleOutputconfig.isUseDefaultPivot()) {
            FlattenerUtils.selectDefaultPivot(rem);
        } else {// apply the custom pivot
            // With the default pivot switched off and no path set, the model's pivot is left
            // unchanged.
            if (singleOutputconfig.getPivot() != null)
                FlattenerUtils.selectPivot(rem, singleOutputconfig.getPivot());
        }
    }

    /**
     * @param rem
     * @param singleOutputConfig
     */
    private void setMaxOccurs(RepeatableElementModel rem, SingleOutputConfiguration singleOutputConfig) {
        // The default limit is set on every node first, and the per-path limits then override it;
        // reversing the two would erase them.
        setMaxOccursForAll(rem, singleOutputConfig.getDefaultMaxOccurs());

        // HashMap order is unspecified, so overlapping descendant limits may be applied in any
        // order.
        singleOutputConfig.getMaxOccursAttributes().forEach((path, maxOccursAttribute) -> {
            FlattenerUtils.setMaxOccurs(rem, path, maxOccursAttribute.getLimit(
                    ),maxOccursAttribute.isDescendants());
        });
    }

    /**
     * Set the max occurs
     * 
     * @param rem
     * @param limit
     */
    private void setMaxOccursForAll(RepeatableElementModel rem, Integer limit) {
        REMCommandFactory factory = new REMCommandFactory(rem);
        REMCommand cmd = factory.createSetMaxOccursCommand(limit);
        cmd.run();
    }

    /**
     * @param rem
     * @param singleOutputConfig
     */
    private void setUnselectedNodes(RepeatableElementModel rem, SingleOutputConfiguration singleOutputConfig) {
        Set<String> paths = singleOutputConfig.getUnselectedElements();
        for (String path : paths) {
            FlattenerUtils.setSelected(rem, false, path);
        }
    }

    /**
     * Apply the configuration to the output model, and build the output schema.
     * 
     * @param monitor
     * @return
     */
    private FlattenerResult flattenSingleOutput(final ProgressMonitor monitor) {
        AvroFlattener flattener = new AvroFlattener();
        // The name settings come from the top-level configuration only.
        flattener.setReduceColumnNames(flattenerConfig.isReducedColumnNames());
        flattener.setColumnNameMaxLength(flattenerConfig.getColumnNameMaxLength());
        FlattenerResult result = new FlattenerResult();
        result.setOutputSchema(flattener.flatten(inputSchema, monitor, this.mainModel));
        return result;
    }

    /**
     * Apply the configuration to multi-output model, and build a list of schemas which corresponds to the output schemas
     * 
     * @param monitor
     * @return
     */
    private FlattenerResult flattenMultiOutput(final ProgressMonitor monitor) {
        MultiAvroFlattener multiAvroFlattener = new MultiAvroFlattener(inputSchema, multiOutputModel);
        // In multi-output mode the reduced-name and length settings of each output's own
        // configuration are ignored; only the top-level ones are used.
        multiAvroFlattener.setReduceColumnNames(flattenerConfig.isReducedColumnNames());
        multiAvroFlattener.setColumnNameMaxLength(flattenerConfig.getColumnNameMaxLength());
        MultiFlattenedSchemaModel mfsm = multiAvroFlattener.buildMultiFSM(monitor);

        FlattenerResult result = new FlattenerResult();
        // Schemas are added in the multi-flattened model's output index order.
        for (int index = 0; index < mfsm.getNumberOfOutputs(); index++) {
            result.addOutputSchemas(mfsm.getFlattenedOutput(index).getSchema());
        }
        return result;
    }

    private boolean isMultiOutput() {
        // A null configuration is not an instance, so it counts as single output.
        return flattenerConfig instanceof MultiOutputConfiguration;
    }
}
