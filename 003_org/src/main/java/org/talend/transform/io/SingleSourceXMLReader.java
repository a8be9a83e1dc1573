/*
 * Adds no methods to SourceXMLReader; SingleSaxReader implements it.
 */
package org.talend.transform.io;

public interface SingleSourceXMLReader extends SourceXMLReader {

}
