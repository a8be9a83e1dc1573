package org.talend.transform.parser.model;

/**
 * Implemented by classes that supports some length assertions.
 */
public interface HasLength<T extends HasLength<T>> {

    /**
     * @return Returns the minimum length allowed.
     */
    Integer getMinLength();

    /**
     * Both length setters return the implementing object, so calls can be chained.
     */
    T setMinLength(Integer minLength);

    /**
     * @return Returns the maximum length allowed.
     */
    Integer getMaxLength();

    T setMaxLength(Integer maxLength);
}
