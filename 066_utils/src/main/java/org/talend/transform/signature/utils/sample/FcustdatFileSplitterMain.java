/*
 * Command-line entry point for file splitting. main builds an instance and passes args to the
 * inherited execute. The overrides supply a FcustdatSignature and this tool's jar name.
 */
package org.talend.transform.signature.utils.sample;

import org.talend.transform.signature.Signature;
import org.talend.transform.signature.utils.AbstractFileSplitterMain;

/**
 * Sample usage of FileSplitter.
 * 
 */
public class FcustdatFileSplitterMain extends AbstractFileSplitterMain {

    public static void main(final String[] args) {
        final FcustdatFileSplitterMain main = new FcustdatFileSplitterMain();
        main.execute(args);
    }

    @Override
    public Signature getSignature() {
        // A new signature object is returned on each call, so no match state is shared between
        // callers.
        return new FcustdatSignature();
    }

    @Override
    public String getJarName() {
        return "tdm-sig-sample-splitter.jar";
    }

}
