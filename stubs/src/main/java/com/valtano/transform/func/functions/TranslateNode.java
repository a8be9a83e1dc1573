// Stand-in for the host's map model: an expression function: replaces characters one by one
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class TranslateNode extends FuncNodeImpl {

    private String _charactersToBeReplaced;

    private String _replacementCharacters;

    public TranslateNode() {
        super("Translate");
    }

    public String getCharactersToBeReplaced() {
        return _charactersToBeReplaced;
    }

    public TranslateNode setCharactersToBeReplaced(String charactersToBeReplaced) {
        _charactersToBeReplaced = charactersToBeReplaced;
        return this;
    }

    public String getReplacementCharacters() {
        return _replacementCharacters;
    }

    public TranslateNode setReplacementCharacters(String replacementCharacters) {
        _replacementCharacters = replacementCharacters;
        return this;
    }
}
