/*
 * Describes the editable settings of one signature over a structure: the signature text,
 * separator, start marker, size bounds, input and output representations and a test file path. It
 * also declares a reset and a check on whether the structure file has been deleted.
 */
package org.talend.transform.components.spark.thconvertfile;

import com.valtano.transform.struct.StructNode;

public interface ISignatureData {

    /**
     * THConvertFileSignatureData passes these names as the property names of its change events.
     * Note that the sizes are kept as strings.
     */
    public String SIGNATURE = "SIGNATURE"; //$NON-NLS-N$

    public String SEPARATOR = "SEPARATOR"; //$NON-NLS-N$

    public String START_WITH = "START_WITH"; //$NON-NLS-N$

    public String STRUCTURE = "STRUCTURE"; //$NON-NLS-N$

    public String INPUT_REP = "INPUT_REP"; //$NON-NLS-N$

    public String OUTPUT_REP = "OUTPUT_REP"; //$NON-NLS-N$

    public String MIN_SIZE = "MIN_SIZE"; //$NON-NLS-N$

    public String MAX_SIZE = "MAX_SIZE"; //$NON-NLS-N$
    
    public String TEST_FILE_PATH = "TEST_FILE_PATH"; //$NON-NLS-N$

    void reset();

    boolean isMultipleOutputs();
    
    String getStructure();
    
    StructNode getStructureNode();

    String getSignature();

    void setSignature(String signature);
    
    boolean isSeparator();
    
    void setSeparator(boolean isSeparator);
    
    String getSeparator();

    void setSeparator(String separator);

    String getStartsWith();

    void setStartsWith(String startsWith);

    String getInputRep();

    void setInputRep(String inputRep);

    String getOutputRep();

    void setOutputRep(String outputRep);

    String getMinSize();

    void setMinSize(String minSize);

    String getMaxSize();

    void setMaxSize(String maxSize);
    
    String getTestSignatureFilePath();

    void setTestSignatureFilePath(String testFilePath);
    
    /**
     * True when the structure's workspace file counts as deleted; THConvertFileSignatureData
     * returns false for a null or empty structure.
     */
    boolean isMainObjectDeleted();

}
