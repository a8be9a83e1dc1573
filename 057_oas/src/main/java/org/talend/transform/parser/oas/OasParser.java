/*
 * Contract for turning OAS parser parameters into a parser result while reporting progress.
 */
package org.talend.transform.parser.oas;

import org.talend.transform.parser.ParserProgressMonitor;

public interface OasParser {
    public OasParserResult parse(OasParserParameters parms, ParserProgressMonitor pm);
}
