package org.talend.transform.parser.model;

/**
 * Implemented by elements that are supporting a number of maximum fraction digits.
 */
public interface HasFractionDigits<T extends HasFractionDigits<T>> {

    /**
     * @return Returns the maximum number of fractions.
     */
    Integer getFractionDigits();


    /**
     * Returns the implementing object itself, so setter calls can be chained.
     */
    T setFractionDigits(Integer fractionDigits);

}
