// Stand-in for the data-quality library's FunctionType (org.talend.dataquality.datamasking): the masking functions.
package org.talend.dataquality.datamasking;

public enum FunctionType {
    GENERATE_ACCOUNT_NUMBER,
    GENERATE_CREDIT_CARD,
    GENERATE_PHONE_NUMBER_FRENCH,
    GENERATE_PHONE_NUMBER_US,
    GENERATE_SSN_FRENCH,
    GENERATE_SSN_US,
    MASK_ADDRESS,
    MASK_EMAIL,
    REMOVE_FIRST_CHARS,
    REPLACE_ALL
}
