/*
 * Fallback test-run document style with plain lexing and default styling. Its null representation
 * is the mark TestRunDocStyleManager uses to treat a style as the single default. Each getter
 * returns a new instance.
 */
package org.talend.transform.testrun.doc;

import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.testrun.view.DefaultTestRunStyleProvider;

public class DefaultTestRunDocStyle implements TestRunDocStyle {

    @Override
    public SchemaExternalConstants.Representation getRepresentation() {
        return null;
    }

    @Override
    public DocLexer getLexer() {
        return new DefaultDocLexer();
    }

    @Override
    public DocStyleProvider getStyleProvider() {
        return new DefaultTestRunStyleProvider();
    }

}
