package org.talend.transform.cobol;

/**
 * Converters keep going after calling either method. A read error makes the decimal converter
 * return zero.
 */
public interface ConversionErrorListener {

    /**
     * Report non-fatal warning
     * @param msg Warning message
     */
    public void warning(String msg);


    /**
     * Report error
     * @param msg Error message
     */
    public void error(String msg);

}
