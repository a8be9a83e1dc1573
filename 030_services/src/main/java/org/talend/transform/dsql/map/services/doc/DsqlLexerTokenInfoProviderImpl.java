/*
 * Tells a DSQL lexer whether a token's text names a function or a parameterized expression,
 * passing each check to lookups fetched from the given DsqlMapServices.
 */
package org.talend.transform.dsql.map.services.doc;

import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.lexer.DsqlLexerTokenInfoProvider;

public class DsqlLexerTokenInfoProviderImpl implements DsqlLexerTokenInfoProvider {

    private DsqlMapServices dsqlMapServices;

    /**
     * The services object is stored by reference, and both checks ask it for their lookup on every
     * call.
     */
    public DsqlLexerTokenInfoProviderImpl(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    @Override
    public boolean isFunction(String image) {
        return dsqlMapServices.getDsqlFunctions().isFunction(image);
    }

    @Override
    public boolean isParamExpr(String image) {
        return dsqlMapServices.getDsqlParameterizedExpressions().isParameterizedExpression(image);
    }

}
