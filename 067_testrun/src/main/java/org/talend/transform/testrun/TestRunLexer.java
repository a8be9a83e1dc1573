package org.talend.transform.testrun;

import java.util.List;

import org.eclipse.jface.text.ILineTracker;
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocLexerException;
import org.talend.transform.doc.viewer.DocToken;

/**
 * Delegating lexer: styles text with the internal lexer when it can, and otherwise falls back to
 * plain text tokens.
 */
public class TestRunLexer implements DocLexer {
    
    // Default lexer : cannot tokenize input as styled content
    private DocLexer defaultLexer = new DefaultDocLexer();
    
    // Internal lexer use to tokenize input and provide styled content
    private DocLexer internalLexer;
    
    /**
     * Set internal lexer that will be used for future tokenization.
     * @param internalLexer
     */
    public void setInternalLexer(DocLexer internalLexer) {
        // May be replaced at any time; the next tokenize call uses the new lexer.
        this.internalLexer = internalLexer;
    }
    
    /**
     * Return true if an internal lexer has been set to this instance.
     * @return
     */
    public boolean hasInternalLexer(){
        if (internalLexer != null){
            return true;
        }
        else{
            return false;
        }
    }

    public DocLexer getInternalLexer(){
        return internalLexer;
    }
    
    /**
     * Tokenize the given text.
     *  
     * @param text the text to tokenize.
     * @return the list of tokens.
     */
    @Override
    public List<? extends DocToken> tokenize(String text, ILineTracker tracker) throws DocLexerException {
        // An internal lexer must be set before tokenizing. Only DocLexerException falls back to
        // the default lexer; other exceptions reach the caller.
        try{
            // 1) Try to use internal tokenizer
            return internalLexer.tokenize(text, tracker);
        }
        catch(DocLexerException e){
            // 2) Default case : no styled tokenization (all tokens are detected as normal text content)
            return defaultLexer.tokenize(text, tracker);
        }
        
    }

}
