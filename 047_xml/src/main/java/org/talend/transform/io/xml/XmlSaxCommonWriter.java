package org.talend.transform.io.xml;

import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterContextStatus;

/**
 * An XML writer that can describe where it stands, so that writers wrapping it can report it.
 */
public interface XmlSaxCommonWriter extends SaxWriter, SaxWriterContextStatus {

}
