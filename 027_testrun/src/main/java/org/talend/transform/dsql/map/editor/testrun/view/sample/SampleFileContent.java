/*
 * Holds the document text of one sample file for a DocViewer. The constructor only picks a lexer
 * from the file's representation, while loadContent later reads the file and sets formatted text,
 * so a viewer can take this object before its text exists. loadContent declares
 * SampleDataException, which callers handle by reporting the failing file.
 */
package org.talend.transform.dsql.map.editor.testrun.view.sample;

import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunUtils;
import org.talend.transform.dsql.map.editor.testrun.binary.BinaryPrintUtils;
import org.talend.transform.dsql.map.editor.testrun.history.SampleFile;
import org.talend.transform.dsql.map.editor.testrun.json.JsonLexer;
import org.talend.transform.dsql.map.editor.testrun.utils.EDIPrintUtils;
import org.talend.transform.dsql.map.editor.testrun.utils.XMLPrintUtils;
import org.talend.transform.dsql.map.editor.testrun.view.DsqlTestRunLexer;

public class SampleFileContent extends DocContent {
    private SampleFile sampleFile;

    public SampleFileContent(SampleFile sampleFile) {

        this.sampleFile = sampleFile;

        // initialize viewer content and lexer
        DsqlTestRunLexer lexer = new DsqlTestRunLexer();
        initLexer(lexer, sampleFile);
    }

    public SampleFile getSampleFile() {
        return sampleFile;
    }

    private void initLexer(DsqlTestRunLexer lexer, SampleFile sampleFile) {
        // Only JSON gets a dedicated lexer, and only below the size limit; every other
        // representation uses the default one, wrapped in the DsqlTestRunLexer in both cases.
        switch(sampleFile.getRepresentation()) {
            case JSON:
                long size = DsqlTestRunUtils.getSize(sampleFile.getFile());
                if (size < 0 || size > 500000) {
                    // json lexer is not used for unknown sizes or files over 500 KBytes
                    lexer.setInternalLexer(new DefaultDocLexer());
                } else {
                    lexer.setInternalLexer(new JsonLexer());
                }
                break;
            default:
                lexer.setInternalLexer(new DefaultDocLexer());
                break;
        }
        setLexer(lexer);
    }

    /**
     * Chooses a loader by representation: XML is pretty-printed with the file's encoding, X12 and
     * EDIFACT go through their own printers, AVRO and COBOL are always printed as binary, FLAT is
     * printed as binary only when the file is flagged binary, and every other representation is
     * set as raw text.
     */
    public void loadContent() throws SampleDataException {
        switch (sampleFile.getRepresentation()) {
        case XML:
            loadXMLContent(sampleFile);
            break;
        case AVRO:
        case COBOL:
            loadBinaryContent(sampleFile);
            break;
        case X12:
            loadX12Content(sampleFile);
            break;
        case EDIFACT:
            loadEdifactContent(sampleFile);
            break;
        case FLAT:
            if (sampleFile.isBinary()) {
                loadBinaryContent(sampleFile);
            } else {
                loadStringContent(sampleFile);
            }
            break;
        default:
            loadStringContent(sampleFile);
            break;
        }
    }

    /**
     * The binary printer reads the file itself, whereas the text loaders first read the whole file
     * into a string through DsqlTestRunUtils.
     */
    private void loadBinaryContent(SampleFile sampleFile) {
        String content = BinaryPrintUtils.printBinary(sampleFile);
        set(content);
    }

    /**
     * The encoding is passed along with the text so the pretty-printer can work with the file's
     * declared character set.
     */
    private void loadXMLContent(SampleFile sampleFile) {
        String content = DsqlTestRunUtils.getFileContentAsString(sampleFile);
        String prettyXML = XMLPrintUtils.prettyPrintXML(content, sampleFile.getEncoding());
        set(prettyXML);
    }

    private void loadX12Content(SampleFile sampleFile) {
        String content = DsqlTestRunUtils.getFileContentAsString(sampleFile);
        String prettyEdifact = EDIPrintUtils.prettyPrintX12(content);
        set(prettyEdifact);
    }

    private void loadEdifactContent(SampleFile sampleFile) {
        String content = DsqlTestRunUtils.getFileContentAsString(sampleFile);
        String prettyEdifact = EDIPrintUtils.prettyPrintEdifact(content);
        set(prettyEdifact);
    }

    private void loadStringContent(SampleFile sampleFile) {
        String content = DsqlTestRunUtils.getFileContentAsString(sampleFile);
        set(content);
    }
}
