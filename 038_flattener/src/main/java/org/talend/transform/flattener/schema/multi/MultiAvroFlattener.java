/*
 * Flattens one Avro schema into several flat outputs, one per output model held by a
 * MultiOutputModel. The constructor creates one AvroFlattener per output in multi-output mode, and
 * the setters forward column-name and custom-property settings to every flattener, which exists
 * from construction on. buildMultiFSM then names, builds and collects each output's flattened
 * model and schema into one MultiFlattenedSchemaModel, where output names are deduplicated at the
 * end.
 */
package org.talend.transform.flattener.schema.multi;

import org.apache.avro.Schema;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.CustomPropertyFilter;
import org.talend.transform.flattener.Messages;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.schema.AvroFlattener;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;

public class MultiAvroFlattener {

    private String _multiFsmName;

    private String _flattenedOutputName;

    private Schema _schema;

    private MultiOutputModel _multiOutputModel;

    private AvroFlattener[] _flatteners;

    public MultiAvroFlattener(Schema schema, MultiOutputModel multiOutputModel) {
        _schema = schema;
        _multiOutputModel = multiOutputModel;
        initFlatteners();
    }

    public void setReduceColumnNames(boolean reduceColumnNames) {
        for (int i = 0; i < _flatteners.length; i++) {
            _flatteners[i].setReduceColumnNames(reduceColumnNames);
        }
    }

    public void setColumnNameMaxLength(int maxLength) {
        for (int i = 0; i < _flatteners.length; i++) {
            _flatteners[i].setColumnNameMaxLength(maxLength);
        }
    }

    public Schema getSchema() {
        return _schema;
    }

    public MultiOutputModel getMultiOutputModel() {
        return _multiOutputModel;
    }

    /**
     * The array is sized once from the output count, so flattener i serves output model i in
     * buildMultiFSM.
     */
    private void initFlatteners() {
        _flatteners = new AvroFlattener[_multiOutputModel.getNumberOfOutputs()];
        for (int i = 0; i < _multiOutputModel.getNumberOfOutputs(); i++) {
            _flatteners[i] = new AvroFlattener();
            _flatteners[i].setMultiOutputMode(true);
        }
    }

    /**
     * Read only when names are built, so it must be set before buildMultiFSM; when null the
     * schema's own name is used.
     */
    public void setMultiFSMName(String name) {
        _multiFsmName = name;
    }

    public void setFlattenedOutputName(String name) {
        _flattenedOutputName = name;
    }

    public void addCustomPropFilter(CustomPropertyFilter customerPropFilter) {
        for (AvroFlattener f : _flatteners) {
            f.addCustomPropFilter(customerPropFilter);
        }
    }

    /**
     * To update a custom property on all outputs
     *
     * @param propname
     *            the name of the custom property
     * @param prop
     *            the value of the custom property
     */
    public void updateCustomProp(String propname, String prop) {
        for (AvroFlattener f : _flatteners) {
            f.updateCustomProp(propname, prop);
        }
    }

    /**
     * To update a custom property for a single output
     * 
     * @param index
     *            the index of the output
     * 
     * @param propname
     *            the name of the custom property
     * 
     * @param prop
     *            the value of the custom property
     */
    public void updateCustomProp(int index, String propname, String prop) {
        // index is the output position in the MultiOutputModel; a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        _flatteners[index].updateCustomProp(propname, prop);
    }

    public MultiFlattenedSchemaModel buildMultiFSM(ProgressMonitor monitor) {
        // Two work units per output: one for building its FSM and one for deriving its flattened
        // schema.
        monitor.beginTask(Messages.getMessage("AvroFlattener.schema.MultiAvroFlattener.build"), //$NON-NLS-1$
                _multiOutputModel.getNumberOfOutputs() * 2);

        MultiFlattenedSchemaModel multiFSM = new MultiFlattenedSchemaModel(getMultiFSMName(_schema));

        for (int i = 0; i < _multiOutputModel.getNumberOfOutputs() && !monitor.isCanceled(); i++) {
            RepeatableElementModel rem = _multiOutputModel.getOutputModel(i);
            _flatteners[i].setFSMName(buildFSMName(rem, _schema));

            FlattenedSchemaModel fsm = _flatteners[i].buildFSM(_schema, monitor.newChild(1), rem);
            // Cancellation is checked before each output and after each FSM build; the loop then
            // stops, but output names are still built and the partly filled model is returned.
            if (monitor.isCanceled()) {
                break;
            }

            Schema flattenedSchema = _flatteners[i].buildSchema(fsm, monitor.newChild(1));

            // The output is registered by its reference REM node, whose Avro location later gives
            // the output's name.
            multiFSM.addFlattenedOutput(rem.getReferenceOutput(), fsm, flattenedSchema);
        }

        multiFSM.buildOutputNames();

        monitor.done();
        return multiFSM;
    }

    /**
     * With a set name of out, index 0 gives out_1; without one the name comes from the reference
     * output's path.
     */
    protected String getFlattenedOutputName(RepeatableElementModel rem, int index) {
        if (_flattenedOutputName == null) {
            return getDefaultFlattenedOutputName(rem);
        } else {
            return new StringBuilder(_flattenedOutputName).append("_").append(index + 1).toString(); //$NON-NLS-1$
        }
    }

    protected String getDefaultFlattenedOutputName(RepeatableElementModel rem) {
        // Slashes and colons become underscores, so /ns:a/b gives _ns_a_b and, once the leading
        // underscore is dropped, ns_a_b.
        String name = rem.getReferenceOutput().getOriginalPath().replace('/', '_').replace(':', '_');
        if (name.startsWith("_")) { //$NON-NLS-1$
            name = name.substring(1);
        }
        return name;
    }

    protected String getMultiFSMName(Schema schema) {
        return _multiFsmName != null ? _multiFsmName : schema.getName();
    }

    /**
     * The path keeps its leading separator, so schema name Doc and path /a/b give Doc_a_b.
     */
    protected String buildFSMName(RepeatableElementModel rem, Schema schema) {
        StringBuilder buf = new StringBuilder();
        buf.append(getMultiFSMName(schema));
        REMNode refOutput = rem.getReferenceOutput();
        String outputPath = refOutput.getOriginalPath().replace('/', '_').replace(':', '_');
        buf.append(outputPath);

        return buf.toString();
    }

}
