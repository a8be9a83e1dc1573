package org.talend.transform.parser.model;

/**
 * Implemented by class with numeric that can contain restrictions to total digits.
 */
public interface HasTotalDigits<T extends HasTotalDigits<T>> {

    /**
     * @return Returns the maximum number of digits of this number.
     */
    Integer getTotalDigits();

    /**
     * Returns the implementing object itself, so setter calls can be chained.
     */
    T setTotalDigits(Integer totalDigits);
}
