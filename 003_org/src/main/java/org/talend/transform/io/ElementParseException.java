package org.talend.transform.io;

/**
 * A parse error of a reader that names the element of the structure where it was raised.
 */
public interface ElementParseException {

    /**
     * @return the path of the element in the structure
     */
    String getIdentifyingPath();

    /**
     * @return the number of the error
     */
    int getErrorNum();
}
