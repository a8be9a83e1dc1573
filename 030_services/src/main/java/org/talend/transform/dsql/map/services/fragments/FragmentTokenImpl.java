/*
 * Adapts a fragment parser Token to the document viewer's token type: the superclass keeps the
 * positions, and the image is read from the wrapped token.
 */
package org.talend.transform.dsql.map.services.fragments;

import org.talend.maplang.fragment.parser.Token;
import org.talend.transform.doc.viewer.AbstractDocToken;

public class FragmentTokenImpl extends AbstractDocToken {
	
	private Token token;
	
	public FragmentTokenImpl(Token token,int index, int type, int beginOffset, int endOffset, int lineIndex) {
		super (index, type, beginOffset, endOffset, lineIndex);
		this.token = token;
	}
	
	public Token getToken() {
		return token;
	}
	
	@Override
	public String getImage() {
		return token.getImage();
	}
}
