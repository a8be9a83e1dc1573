/*
 * Enumerates five ways of splitting input, each constant carrying a human-readable code string,
 * set at construction and returned by getCode.
 */
package org.talend.transform.signature;

public enum SplitType {
    START_WITH("start with"), START_END("start/end"), SEPARATOR("separator"),FIXED_LENGTH("fixed length"),FIELDS_SIGNATURE("fields signature");

    private String code;
    
    SplitType(String typeCode){
        this.setCode(typeCode);
    }
    
    public String getCode() {
        return code;
    }

    /**
     * Private, so within this enum the code is assigned only by the constructor.
     */
    private void setCode(String typeCode) {
        this.code = typeCode;
    }

 
}
