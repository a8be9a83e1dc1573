package org.talend.transform.io.edi;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.edi.model.EdiLoop;

/**
 * Configuration of the EDI readers and writers: the delimiters, the model of the root loop built from
 * the Avro schema, and how the input is read.
 */
public interface EdiConfiguration extends EdiDelimiters, RepConfiguration {

    /**
     * @return the encoding of byte input and output
     */
    String getEncodingOrDefault();

    EdiLoop getLoop();

    void setLoop(EdiLoop loop);

    /**
     * @return whether the values read are trimmed
     */
    boolean isTrimInput();
}
