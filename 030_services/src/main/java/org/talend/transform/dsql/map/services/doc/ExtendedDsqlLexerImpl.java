/*
 * Extends the DSQL lexer with an MqlParser tokenizer that reads either a whole script or only
 * assignments. The parser is rebuilt from the expression context of the DsqlMapServices each time
 * those services are set, and cleared when they are set to null. setDsqlMapServices with a
 * non-null value must therefore come before tokenize. Token types come from each token's own DSL
 * type rather than from the getType switch.
 */
package org.talend.transform.dsql.map.services.doc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.parser.MqlParser;
import org.talend.maplang.mql.parser.Token;
import org.talend.transform.doc.viewer.DocLexerException;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.ExtendedDocLexer;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public class ExtendedDsqlLexerImpl extends DsqlLexerImpl implements ExtendedDocLexer {

	private MqlParser parser;
	
	@Override
	public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
		super.setDsqlMapServices(dsqlMapServices);
		if (dsqlMapServices != null) {
			parser = initParser(dsqlMapServices);
		} else {
			parser = null;
		}
	}
	
    /**
     * Functions and custom operators both take the same expression context from the services.
     */
    private MqlParser initParser(DsqlMapServices dsqlMapServices) {
        MqlParser parser = new MqlParser();
        ExprLangContext dselCtx = dsqlMapServices.getExprLangContext();
        parser.setDslFunctions(new ExprLangFunctions(dselCtx));
        parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
        parser.setELNodeFactory(new MqlELNodeFactory());
        return parser;
    }
        
    public List<? extends DocToken> tokenize(String content, ILineTracker lineTracker, boolean root) throws DocLexerException {
        List<Token> tokens = null;
        // root true tokenizes the full script; false tokenizes the content as assignments only.
        if (root) {
            tokens = parser.tokenize(content);
        } else {
            tokens = parser.tokenizeAssignments(content); 
        }
        List<DocToken> dsqlTokens = new ArrayList<DocToken>();
        convertTokens(tokens, dsqlTokens, lineTracker);
        return dsqlTokens;
    }
    
	@Override
	protected void convertTokens(List<Token> tokens, List<DocToken> dsqlTokens, ILineTracker lineTracker) {
        int size = tokens.size();
        for (int index = 0; index < size; index++) {
            Token token = tokens.get(index);
            int tokenType = token.getDslTokenType();
            // Negative DSL types map to OTHER: a token typed -1 becomes 9, while 3 stays FUNCTION.
            // The index passed on is the token's position in the list.
            int type = tokenType >= 0 ? tokenType : DsqlTokenType.OTHER;
            DocToken dsqlToken = createDsqlToken(token, type, index, lineTracker);
            dsqlTokens.add(dsqlToken);
        }		
	}
	
}
