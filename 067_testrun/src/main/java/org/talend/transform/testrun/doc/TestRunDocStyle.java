package org.talend.transform.testrun.doc;

import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Representation of the style of the Test-run document.
 *
 */
public interface TestRunDocStyle {
    
    /**
     * Returns the {@link SchemaExternalConstants.Representation} this style applies to, or null for the default style.
     */
    public SchemaExternalConstants.Representation getRepresentation();
    
    /**
     * Returns the {@link DocLexer} associated to the {@link SchemaExternalConstants.Representation} of this test-run.
     * 
     * @return the {@link DocLexer} associated to the {@link SchemaExternalConstants.Representation} of this test-run
     */
    public DocLexer getLexer();

    /**
     * Returns the {@link DocStyleProvider} associated to the {@link SchemaExternalConstants.Representation} of this test-run.
     * 
     * @return the {@link DocStyleProvider} associated to the {@link SchemaExternalConstants.Representation} of this test-run
     */
    public DocStyleProvider getStyleProvider();
}
