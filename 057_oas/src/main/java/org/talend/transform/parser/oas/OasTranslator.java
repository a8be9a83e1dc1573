/*
 * Contract for translating a model of type T into a parser result while reporting progress.
 */
package org.talend.transform.parser.oas;

import org.talend.transform.parser.ParserProgressMonitor;

public interface OasTranslator<T> {
    public void translate(T model, OasParserParameters parms, OasParserResult result,
            ParserProgressMonitor pm);
}
