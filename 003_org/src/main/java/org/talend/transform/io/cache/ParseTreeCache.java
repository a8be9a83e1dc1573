package org.talend.transform.io.cache;

import org.talend.transform.expression.language.interpreter.ExprParseTree;

/**
 * The expressions of a schema, parsed beforehand, that the caller of a reader hands in with its
 * context (ExprReaderContext, JsonReaderConfig).
 */
public interface ParseTreeCache {

    /**
     * @param avroLocation
     *            the element the expression belongs to
     * @param exprPropKey
     *            the schema property that holds the expression (SchemaExpressionConstants.ExpressionProperty)
     * @return the parse tree of that expression, or null if the cache has none
     */
    ExprParseTree getExprParseTree(String avroLocation, String exprPropKey);
}
