package org.talend.transform.io.config;

/**
 * Base of the settings records of the representations written as text (XML, JSON, CSV, flat, HL7 v2, SAP IDoc):
 * they name the encoding of their characters.
 */
public abstract class CharRepConfigBase<T extends CharRepConfigBase<T>> extends RepConfigBase<T> {

    public abstract String getEncoding();
}
