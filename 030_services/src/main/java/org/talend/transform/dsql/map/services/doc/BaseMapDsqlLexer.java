package org.talend.transform.dsql.map.services.doc;

import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.lexer.BaseDsqlLexer;

/**
 * Base class for lexers producing tokens for a document using the Map DSQL grammar
 *
 * @param <T>
 *            the type of the tokens that are consumed after the parsing
 * 
 * @see org.talend.transform.dsql.viewer.lexer.BaseDsqlLexer
 */
public abstract class BaseMapDsqlLexer<T> extends BaseDsqlLexer<T> {

    private DsqlMapServices dsqlMapServices;

    /**
     * @see org.talend.transform.dsql.viewer.lexer.BaseDsqlLexer#BaseDsqlLexer()
     */
    protected BaseMapDsqlLexer() {
        // Leaves the services null until setDsqlMapServices is called. Until then nothing is
        // recognised as a function or parameterized expression.
        super();
    }

    protected BaseMapDsqlLexer(DsqlMapServices dsqlMapServices) {
        super();
        this.dsqlMapServices = dsqlMapServices;
    }

    public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }

    @Override
    protected boolean isFunction(String image) {
        // Without services every identifier is reported as not being a function.
        return dsqlMapServices != null ? dsqlMapServices.getDsqlFunctions().isFunction(image) : false;
    }

    @Override
    protected boolean isParamExpr(String image) {
        return dsqlMapServices != null ? dsqlMapServices.getDsqlParameterizedExpressions().isParameterizedExpression(image)
                : false;
    }

    protected abstract int getDslTokenType(T token);

    @Override
    protected void convertTokensFromParser(final List<T> tokens, final List<DocToken> dsqlTokens,
            final ILineTracker lineTracker) {
        int size = tokens.size();
        int index = 0;
        boolean compute = false;
        // On the first token without a known type, the remaining tokens are computed by the lexer
        for (; index < size; index++) {
            T token = tokens.get(index);
            int tokenType = getDslTokenType(token);
            int type = 0;
            if (tokenType < 0) {
                compute = true;
                break;
            }
            if (tokenType >= 0) {
                type = tokenType;
            }
            DocToken dsqlToken = createDsqlToken(token, type, index, lineTracker);
            dsqlTokens.add(dsqlToken);
        }
        if (compute) {
            convertTokensFromLexer(tokens, dsqlTokens, lineTracker, index);
        }
    }

}
