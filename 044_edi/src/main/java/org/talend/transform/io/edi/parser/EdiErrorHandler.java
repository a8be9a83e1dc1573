/*
 * Callback that receives parser warnings and errors, each with a message, element path, numeric
 * code and location.
 */
package org.talend.transform.io.edi.parser;

public interface EdiErrorHandler
{
    void warning(String message, String path, int errorNum, EdiLocator location);

    void error(String message, String path, int errorNum, EdiLocator location);
}
