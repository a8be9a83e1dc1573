package org.talend.transform.dsql.map.editor.fragments;

import org.talend.maplang.fragment.parser.Token;
import org.talend.transform.doc.viewer.AbstractDocToken;

/**
 * Document token of a Dsql fragment.
 * Contain also the <code>Token</code> created by parsing.
 */
public class FragmentTokenImpl extends AbstractDocToken {
    private Token token;

    /**
     * The parsed token is kept so that the document token can hand back its image.
     */
    public FragmentTokenImpl(Token token, int index, int type, int beginOffset, int endOffset, int lineIndex) {
        super(index, type, beginOffset, endOffset, lineIndex);
        this.token = token;
    }

    /**
     * Gets the Token
     *
     * @return the parsed token
     */
    public Token getToken() {
        return token;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getImage() {
        // The image comes from the parsed token, so a token passed in as null makes this throw
        // NullPointerException.
        return token.getImage();
    }

}
