/*
 * Holds the settings of one file signature and reports changes to registered
 * PropertyChangeListeners. Most setters store the new value and fire an event named by the
 * matching ISignatureData constant, carrying the old and new values. setSeparator(boolean) and
 * reset() change fields without firing anything. The structure string is also the key for deriving
 * a StructNode and a workspace file through TDMUtils, and the class always reports a single
 * output.
 */
package org.talend.transform.components.spark.thconvertfile;

import com.valtano.transform.struct.StructNode;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.spark.utils.TDMUtils;

public class THConvertFileSignatureData implements ISignatureData, IStructureData {
    
    private String signature;

    private String testFilePath;
    
    private boolean isSeparator;

    private String separator;

    private String startsWith;

    private String minSize;

    private String maxSize;

    private String structure;
    
    private String inputRep;
     
    private String outputRep;

    /**
     * Created in the constructor with this object as the event source; listeners are added and
     * removed through the two public methods below.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public THConvertFileSignatureData(String structure, String inputRep, String outputRep, String signature,
            boolean isSeparator, String separator, String startsWith, String minSize, String maxSize,
            String testFilePath) {
        this.structure = structure;
        this.inputRep = inputRep;
        this.outputRep = outputRep;
        this.signature = signature;
        this.isSeparator = isSeparator;
        this.separator = separator;
        this.startsWith = startsWith;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.testFilePath = testFilePath;
        // The constructor assigns fields directly, so no change events are fired for the initial
        // values.
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public void reset() {
        // Clears only the signature, separator, start marker and size bounds, setting each to an
        // empty string, and fires no events. Listeners therefore keep showing the old values until
        // they read again. The structure, representations, separator flag and test file path stay
        // as they are.
        this.signature= ""; //$NON-NLS-N$
        this.separator = ""; //$NON-NLS-N$
        this.startsWith = ""; //$NON-NLS-N$
        this.minSize = ""; //$NON-NLS-N$
        this.maxSize = ""; //$NON-NLS-N$
    }

    @Override
    public String getSignature() {
        return this.signature;
    }

    @Override
    public void setSignature(String signature) {
        String oldValue = this.signature;
        this.signature = signature;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null, so setting the same signature twice notifies only once.
        this.propertyChangeSupport.firePropertyChange(ISignatureData.SIGNATURE, oldValue, signature);
    }
    
    @Override
    public void setTestSignatureFilePath(String testFilePath) {
        String oldValue = this.testFilePath;
        this.testFilePath = testFilePath;
        this.propertyChangeSupport.firePropertyChange(ISignatureData.TEST_FILE_PATH, oldValue, testFilePath);
    }
    
    @Override
    public boolean isSeparator() {
        return this.isSeparator;
    }

    @Override
    public void setSeparator(boolean isSeparator) {
        // Unlike the string setters, changing this flag fires no property change event.
        this.isSeparator = isSeparator;
    }

    @Override
    public String getSeparator() {
        return this.separator;
    }

    @Override
    public void setSeparator(String separator) {
        String oldValue = this.separator;
        this.separator = separator;
        this.propertyChangeSupport.firePropertyChange(ISignatureData.SEPARATOR, oldValue, separator);
    }

    @Override
    public String getStartsWith() {
        return this.startsWith;
    }

    @Override
    public void setStartsWith(String startsWith) {
        String oldValue = this.startsWith;
        this.startsWith = startsWith;
        this.propertyChangeSupport.firePropertyChange(ISignatureData.START_WITH, oldValue, startsWith);
    }

    @Override
    public String getStructure() {
        return this.structure;
    }

    @Override
    public StructNode getStructureNode() {
        // Derived through TDMUtils on each call. Nothing is cached here, so the result follows the
        // current structure string.
        return TDMUtils.getStructureNode(this.structure);
    }
    
    @Override
    public boolean isMainObjectDeleted(){
        // A null or empty structure counts as not deleted. Otherwise TDMUtils maps the structure
        // to a workspace-relative path, and the workspace file at that path is checked with
        // TDMUtils.isDeleted.
        if (getStructure() != null && getStructure().length() > 0) {
            IFile ifile = ResourcesPlugin.getWorkspace().getRoot()
                    .getFile(new Path(TDMUtils.getStructureProjectPath(getStructure())));
            return TDMUtils.isDeleted(ifile);
        }
        return false;
    }

    @Override
    public void setStructure(String structure) {
        String oldValue = this.structure;
        this.structure = structure;
        // Fires STRUCTURE; the StructNode lookup and the deleted check read the new value on their
        // next call.
        this.propertyChangeSupport.firePropertyChange(ISignatureData.STRUCTURE, oldValue, structure);
    }

    @Override
    public String getInputRep() {
        return this.inputRep;
    }

    @Override
    public void setInputRep(String inputRep) {
        String oldValue = this.inputRep;
        this.inputRep = inputRep;
        this.propertyChangeSupport.firePropertyChange(ISignatureData.INPUT_REP, oldValue, inputRep);
    }

    @Override
    public String getOutputRep() {
        return this.outputRep;
    }

    @Override
    public void setOutputRep(String outputRep) {
        String oldValue = this.outputRep;
        this.outputRep = outputRep;
        this.propertyChangeSupport.firePropertyChange(ISignatureData.OUTPUT_REP, oldValue, outputRep);
    }

    @Override
    public String getMinSize() {
        return this.minSize;
    }

    @Override
    public void setMinSize(String minSize) {
        String oldValue = this.minSize;
        this.minSize = minSize;
        this.propertyChangeSupport.firePropertyChange(ISignatureData.MIN_SIZE, oldValue, minSize);
    }

    @Override
    public String getMaxSize() {
        return this.maxSize;
    }

    @Override
    public void setMaxSize(String maxSize) {
        String oldValue = this.maxSize;
        this.maxSize = maxSize;
        this.propertyChangeSupport.firePropertyChange(ISignatureData.MAX_SIZE, oldValue, maxSize);
    }
    
    /**
     * A listener receives events for every property and tells them apart by the ISignatureData
     * name carried in each event.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public String getTestSignatureFilePath() {
        return this.testFilePath;
    }
    
    @Override
    public boolean isMultipleOutputs() {
        // Fixed to false: this data always describes one output.
        return false;
    }
}
