/*
 * Entry point for the signature report tool, built like the splitter entry point. main hands args
 * to the inherited execute, and the overrides supply a FcustdatSignature and the report jar name.
 */
package org.talend.transform.signature.utils.sample;

import org.talend.transform.signature.Signature;
import org.talend.transform.signature.utils.AbstractSignatureReportMain;

public class FcustdatSignatureReportMain extends AbstractSignatureReportMain {

    public static void main(final String[] args) {
        final FcustdatSignatureReportMain main = new FcustdatSignatureReportMain();
        main.execute(args);
    }

    @Override
    public Signature getSignature() {
        return new FcustdatSignature();
    }

    @Override
    public String getJarName() {
        return "tdm-sig-sample-report.jar";
    }

}
