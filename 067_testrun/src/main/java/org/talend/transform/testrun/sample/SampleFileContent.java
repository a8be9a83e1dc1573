/*
 * Wraps one input sample file as viewer content: it picks a syntax lexer once from the file's size
 * and representation, and turns the file into display text on demand. The constructor and
 * setSampleFile both go through setup, which stores the file and installs a new lexer. Text is
 * produced only when loadContent is called. loadContent branches on the representation to a raw,
 * pretty-printed XML, pretty-printed EDI or binary-dump loader, and each loader hands its string
 * to the inherited set method.
 */
package org.talend.transform.testrun.sample;

import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.testrun.TestRunLexer;
import org.talend.transform.testrun.TestRunUtils;
import org.talend.transform.testrun.doc.TestRunDocStyleManager;
import org.talend.transform.testrun.print.BinaryPrintUtils;
import org.talend.transform.testrun.print.EDIPrintUtils;
import org.talend.transform.testrun.print.XMLPrintUtils;

/**
 * Representation of input sample file.
 */
public class SampleFileContent extends DocContent {

    /**
     * Current sample. Both the lexer choice and every loadContent call read it, so it is replaced
     * only through setup.
     */
    private InputSampleFile sampleFile;

    /**
     * Constructor.
     * 
     * @param sampleFile sample file
     */
    public SampleFileContent(InputSampleFile sampleFile) {
        super();
        // Storing the file and choosing the lexer happen together here, so a new instance never
        // lacks a lexer. Content stays unloaded until loadContent runs.
        setup(sampleFile);
    }

    /**
     * Getter for sampleFile.
     * 
     * @return the sampleFile
     */
    public InputSampleFile getSampleFile() {
        return sampleFile;
    }

    /**
     * Sets the sampleFile.
     * 
     * @param sampleFile the sampleFile to set
     */
    public void setSampleFile(InputSampleFile sampleFile) {
        // Replacing the file also replaces the lexer, because the lexer depends on this file's
        // size and representation. Previously loaded text is not refreshed until loadContent is
        // called again.
        setup(sampleFile);
    }

    private void setup(InputSampleFile sampleFile) {
        this.sampleFile = sampleFile;

        // A fresh wrapper lexer is built on every setup, so settings from the previous file's
        // internal lexer are not reused.
        TestRunLexer lexer = new TestRunLexer();
        initLexer(lexer, sampleFile);
    }

    /**
     * Chooses the internal lexer from the file size and then installs the wrapper with setLexer. A
     * sample without a backing file counts as size 0, so it gets the representation-specific
     * lexer.
     */
    private void initLexer(TestRunLexer lexer, InputSampleFile sampleFile) {
        // Use specific lexer if file size <=500Ko
        long size = sampleFile.hasFile() ? TestRunUtils.getSize(sampleFile.getFile()) : 0;
        // The bound is inclusive: a file exactly CONTENT_SIZE_LIMIT long still gets the specific
        // lexer, and one byte more falls to the default. A negative size also fails this test and
        // gets the default.
        if (size >= 0 && size <= TestRunUtils.CONTENT_SIZE_LIMIT) {
            lexer.setInternalLexer(TestRunDocStyleManager.getInstance().getLexer(sampleFile.getRepresentation()));
        } else {
            // Default lexer
            lexer.setInternalLexer(TestRunDocStyleManager.getInstance().getDefaultLexer());
        }

        // Installed only after the internal lexer is set, so the content never holds a wrapper
        // with no internal lexer.
        setLexer(lexer);
    }

    /**
     * Load sample file content as text.
     * 
     * @throws SampleDataException if loading content failed.
     */
    public void loadContent() throws SampleDataException {
        // The representation alone picks the loader, except for FLAT, where the file's binary flag
        // also decides. Representations not listed get plain text.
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
            // FLAT samples can be either kind. A binary flat file gets the same dump as AVRO or
            // COBOL rather than being decoded as text.
            if ((sampleFile).isBinary()) {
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
     * Binary formats are not shown as decoded text; the printable form comes from
     * BinaryPrintUtils.
     */
    private void loadBinaryContent(InputSampleFile sampleFile) {
        String content = BinaryPrintUtils.printBinary(sampleFile);
        set(content);
    }

    /**
     * The file's own encoding is passed to the XML pretty printer along with the text that was
     * already read.
     */
    private void loadXMLContent(InputSampleFile sampleFile) {
        String content = TestRunUtils.getFileContentAsString(sampleFile);
        String prettyXML = XMLPrintUtils.prettyPrintXML(content, sampleFile.getEncoding());
        set(prettyXML);
    }

    /**
     * Reads the whole file as a string, reformats it with the X12 printer, and sets the result.
     */
    private void loadX12Content(InputSampleFile sampleFile) {
        String content = TestRunUtils.getFileContentAsString(sampleFile);
        String prettyEdifact = EDIPrintUtils.prettyPrintX12(content);
        set(prettyEdifact);
    }

    /**
     * Same steps as the X12 loader, but uses the EDIFACT printer.
     */
    private void loadEdifactContent(InputSampleFile sampleFile) {
        String content = TestRunUtils.getFileContentAsString(sampleFile);
        String prettyEdifact = EDIPrintUtils.prettyPrintEdifact(content);
        set(prettyEdifact);
    }

    /**
     * Fallback loader: sets the file text unchanged, with no formatting.
     */
    private void loadStringContent(InputSampleFile sampleFile) {
        String content = TestRunUtils.getFileContentAsString(sampleFile);
        set(content);
    }

}
