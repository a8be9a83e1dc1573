/*
 * Wraps a MapLang parser token together with the index, type, offsets and line data kept by
 * AbstractDocToken, so viewer code can reach the raw token while getImage reads the text straight
 * from it.
 */
package org.talend.transform.dsql.map.services.doc;

import org.talend.maplang.mql.parser.Token;
import org.talend.transform.doc.viewer.AbstractDocToken;

/**
 * A DSQL token.
 */
public class DsqlToken extends AbstractDocToken {

	private Token token;

	public DsqlToken(Token token, int index, int type, int beginOffset, int endOffset, int lineIndex) {
		super(index, type, beginOffset, endOffset, lineIndex);
		this.token = token;
	}

	/**
	 * @return the token
	 */
	public Token getToken() {
		return token;
	}

	/**
	 * @see org.talend.transform.doc.viewer.AbstractDocToken#getImage()
	 */
	@Override
	public String getImage() {
		return token.getImage();
	}

}
