/*
 * Viewer document holding one output result. setResult clears the text, records the result and
 * loads its content, picking the lexer that styles it.
 */
package org.talend.transform.testrun.result;

import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.testrun.TestRunLexer;
import org.talend.transform.testrun.TestRunUtils;
import org.talend.transform.testrun.doc.TestRunDocStyleManager;

/**
 * Content of the result source viewer. Distinguish the result from the source content.
 */
public class TestRunResultContent extends DocContent {

    private TestRunOutputResult testRunResult;

    public TestRunResultContent() {
        super();
        // getLexer casts to TestRunLexer, so this lexer must be set before any getLexer call.
        setLexer(new TestRunLexer());
        getLexer().setInternalLexer(TestRunDocStyleManager.getInstance().getDefaultLexer());
    }

    public void clear() {
        testRunResult = null;
        set(""); //$NON-NLS-1$
    }

    public boolean hasResult() {
        if (testRunResult != null) {
            return true;
        }
        return false;
    }

    public void setResult(TestRunOutputResult testRunResult) {
        // Clearing first means a null result leaves the document empty; the previous internal
        // lexer is kept.
        clear();
        this.testRunResult = testRunResult;
        if (testRunResult != null) {
            setResultContent(testRunResult);
        }
    }

    protected void setResultContent(TestRunOutputResult testRunResult) {
        String content = testRunResult.getContent();
        if (content != null) {
            // Large contents use the default lexer instead of the representation specific one
            if (content.length() > TestRunUtils.CONTENT_SIZE_LIMIT) {
                getLexer().setInternalLexer(TestRunDocStyleManager.getInstance().getDefaultLexer());
            } else {
                getLexer()
                        .setInternalLexer(
                                TestRunDocStyleManager.getInstance().getLexer(testRunResult.getRepresentation()));
            }
        } else {
            // Null content still replaces the text, with an empty string.
            content = ""; //$NON-NLS-1$
        }
        set(content);
    }

    @Override
    public TestRunLexer getLexer() {
        return (TestRunLexer) super.getLexer();
    }

}
