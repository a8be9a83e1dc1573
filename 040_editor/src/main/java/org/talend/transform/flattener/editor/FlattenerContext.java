/*
 * Holds the changeable state of one flattening: the input and selected structures, the Avro input
 * and output schemas, the multi-output model, generated column counts, an error message and
 * free-form extra properties. The structure checks compare the selected and input structures by
 * reference. The pivot and main-model accessors delegate to the owned MultiOutputModel. The
 * column-name limit settings start from the plugin preference store, and their setters write
 * changes back to it, so they outlive this instance. Sub-structure names combine the output
 * structure name, a 1-based index and the original name of that output node.
 */
package org.talend.transform.flattener.editor;

import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;
import org.talend.transform.flattener.model.multi.GeneratedColumns;
import org.talend.transform.flattener.model.multi.MultiOutputModel;
import org.talend.transform.flattener.schema.FlattenedModel;

/*
 * Holds the state of a flattening: structures, schemas, the multi-output model and column naming options.
 */
public class FlattenerContext {

    /**
     * Compared by identity with _inputStructure in structureHasChanged and hasValidStructure.
     */
    private StructNode _selectedStructure;

    private StructNode _inputStructure;

    private String _outputStructName;

    private String _flatteningMapName;

    private Schema _inputSchema;

    private Schema _outputSchema;

    /**
     * Starts empty. setMultiOutputSchemas replaces the reference, so later addMultiOutputSchema
     * calls append to the caller's list.
     */
    private List<Schema> _multiOutputSchemas = new ArrayList<Schema>();

    private boolean _multiOutputEnabled = false;

    private FlattenedModel _flattenedModel;

    /**
     * Created eagerly and never reassigned, so getModel always returns this same instance and
     * setMainModel mutates it.
     */
    private MultiOutputModel _currentModel = new MultiOutputModel();

    private GeneratedColumns _generatedColumns = new GeneratedColumns();

    /**
     * Null means no error. hasError tests only for null, so an empty message still counts as an
     * error.
     */
    private String _errorMessage;

    private static final String UNDERSCORE = "_"; //$NON-NLS-1$

    private Map<String, Object> _extraProperties = new HashMap<String, Object>();

    private boolean _reducedColumnNames = true;
    
    /**
     * This value and the max length are read from the preference store once, at construction.
     * Later changes made to the store elsewhere are not seen here.
     */
    private boolean _columnNameLimitEnabled = FlatteningPreferences.isColumnNameLimitEnabled();
    
    private int _columnNameMaxLength = FlatteningPreferences.getColumnNameMaxLength();
    
    private StructNode _outputStructure;

    public StructNode getSelectedStructure() {
        return _selectedStructure;
    }

    public void setSelectedStructure(final StructNode selectedStructure) {
        _selectedStructure = selectedStructure;
    }

    public StructNode getInputStructure() {
        return _inputStructure;
    }

    public void setInputStructure(final StructNode inputStructure) {
        _inputStructure = inputStructure;
    }

    public boolean structureHasChanged() {
        // Uses a reference comparison, not equals, so two equal but distinct nodes count as
        // changed. hasValidStructure returns the exact opposite.
        if (_selectedStructure != _inputStructure)
            return true;
        else
            return false;
    }

    public boolean hasValidStructure() {
        if (_selectedStructure == _inputStructure)
            return true;
        else
            return false;
    }

    public String getOutputStructureName() {
        return _outputStructName;
    }

    public void setOutputStructureName(final String name) {
        _outputStructName = name;
    }

    public String getFlatteningMapName() {
        return _flatteningMapName;
    }

    public void setFlatteningMapName(final String name) {
        _flatteningMapName = name;
    }

    public Schema getInputSchema() {
        return _inputSchema;
    }

    public void setInputSchema(final Schema inputSchema) {
        _inputSchema = inputSchema;
    }

    public Schema getOutputSchema() {
        return _outputSchema;
    }

    public void setOutputSchema(final Schema outputSchema) {
        _outputSchema = outputSchema;
    }

    public void setMultiOutputEnabled(final boolean enabled) {
        _multiOutputEnabled = enabled;
    }

    public boolean isMultiOutputEnabled() {
        return _multiOutputEnabled;
    }

    public FlattenedModel getFlattenedModel() {
        return _flattenedModel;
    }

    public void setFlattenedModel(final FlattenedModel flattenedModel) {
        _flattenedModel = flattenedModel;
    }

    public boolean hasMainPivot() {
        // Guards against a missing main model. getMainPivot below has no such guard and expects a
        // main model to be set.
        if (_currentModel.getMainModel() != null && _currentModel.getMainModel().hasPivot())
            return true;
        return false;
    }

    public REMNode getMainPivot() {
        return _currentModel.getMainModel().getPivot();
    }

    public MultiOutputModel getModel() {
        return _currentModel;
    }

    public RepeatableElementModel getMainModel() {
        return _currentModel.getMainModel();
    }

    public void setMainModel(final RepeatableElementModel mainModel) {
        _currentModel.setMainModel(mainModel);
    }

    public GeneratedColumns getGeneratedColumns() {
        return _generatedColumns;
    }

    public void setGeneratedColumns(final GeneratedColumns generatedColumns) {
        _generatedColumns = generatedColumns;
    }

    /**
     * Clears in place whichever GeneratedColumns object is currently set.
     */
    public void clearColumnCount() {
        _generatedColumns.clearGeneratedColumns();
    }

    public boolean hasError() {
        if (_errorMessage != null)
            return true;
        return false;
    }

    public void setErrorMessage(final String message) {
        _errorMessage = message;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public void clearError() {
        _errorMessage = null;
    }

    public void addExtraProperty(final String key, final Object value) {
        _extraProperties.put(key, value);
    }

    public Object getExtraProperty(final String key) {
        return _extraProperties.get(key);
    }

    public void addMultiOutputSchema(final Schema outputSchema) {
        _multiOutputSchemas.add(outputSchema);
    }

    public Schema getMultiOutputSchemaByIndex(final int index) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException from List.get.
        return _multiOutputSchemas.get(index);
    }

    public List<Schema> getMultiOutputSchemas() {
        return _multiOutputSchemas;
    }

    public void setMultiOutputSchemas(final List<Schema> multiOutputSchemas) {
        _multiOutputSchemas = multiOutputSchemas;
    }

    public int getMultiOutputSchemasSize() {
        return _multiOutputSchemas.size();
    }

    public String getSubStructureName(final int index) {
        // The index is 0-based into the output models of the multi-output model.
        String originalName = this.getModel().getOutputModel(index).getOutputNode().getOriginalName();
        // For example, output name "Out", index 0 and original name "ns:Item" give
        // "Out_1_ns_Item". Colons are replaced so the name stays a single token.
        return _outputStructName + UNDERSCORE + (index + 1) + UNDERSCORE + originalName.replace(":", "_"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean isReducedColumnNames() {
        return _reducedColumnNames;
    }

    public void setReducedColumnNames(boolean reducedColumnNames) {
        this._reducedColumnNames = reducedColumnNames;
    }

    public boolean isColumnNameLimitEnabled() {
        return _columnNameLimitEnabled;
    }

    public void setColumnNameLimitEnabled(boolean columnNameLimitEnabled) {
        this._columnNameLimitEnabled = columnNameLimitEnabled;
        // Also persists the flag to the preference store, so later contexts start with this value.
        FlatteningPreferences.setColumnNameLimitEnabled(columnNameLimitEnabled);
    }

    public int getColumnNameMaxLength() {
        return _columnNameMaxLength;
    }

    public void setColumnNameMaxLength(int columnNameMaxLength) {
        this._columnNameMaxLength = columnNameMaxLength;
        // Also persists the length to the preference store, which is read at the construction of
        // later contexts.
        FlatteningPreferences.setColumnNameMaxLength(columnNameMaxLength);
    }

    public void setOutputStructure(StructNode outputStructure) {
        this._outputStructure = outputStructure;
    }

    public StructNode getOutputStructure() {
        return _outputStructure;
    }

}
