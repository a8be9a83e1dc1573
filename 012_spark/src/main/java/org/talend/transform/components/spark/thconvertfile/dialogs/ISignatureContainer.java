/*
 * Declares access to a signature, its test file path and a check that the signature is complete.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import org.talend.transform.signature.Signature;

public interface ISignatureContainer {
    boolean isSignatureComplete();

    void setTestFile(final String file);

    Signature getSignature();

    String getTestFile();
}
