package org.talend.transform.expression.language.interpreter.function;

import org.talend.transform.expression.language.interpreter.AbstractAvroExprFunction;
import org.talend.transform.expression.language.interpreter.AvroExprException;

public class Translate extends AbstractAvroExprFunction {
    public final static String NAME = "translate";

    public Translate() {
        super(NAME);
    }

    @Override
    public Object call(Object... parms) throws AvroExprException {
        checkNbrOfArguments(parms, 3);
        return translate(parms[0].toString(), parms[1].toString(), parms[2].toString());

    }

    /**
     * Returns the input string: replaces each character that matches a character in the from string with the corresponding character in
     * the to string, or by nothing if there are more characters in the from string than the to string.<br>
     * An empty from string returns the input as is.
     */
    protected String translate(String input, String from, String to) {
        if (from.isEmpty()) {
            return input;
        }
        char[] inputChars = input.toCharArray();
        int size = inputChars.length;
        char[] charactersToBeReplaced = from.toCharArray();
        char[] replacementCharacters = to.toCharArray();
        // Sized for the worst case of no deletions; outputIndex counts the characters actually
        // kept.
        char[] outputChars = new char[size];
        int inputIndex;
        int outputIndex = 0;
        for (inputIndex = 0; inputIndex < size; inputIndex++) {
            char inputChar = inputChars[inputIndex];
            Character outputChar = replaceChar(inputChar, charactersToBeReplaced, replacementCharacters);
            if (outputChar != null) {
                outputChars[outputIndex] = outputChar.charValue();
                outputIndex++;
            }
        }
        // Characters were deleted, so only the filled prefix is copied, e.g. translate("abc",
        // "ab", "x") gives "xc".
        if (outputIndex < inputIndex) {
            char[] result = new char[outputIndex];
            System.arraycopy(outputChars, 0, result, 0, outputIndex);
            return String.valueOf(result);
        }

        return String.valueOf(outputChars);
    }

    /**
     * Returns null when the character should be deleted, otherwise its replacement or the
     * character itself.
     */
    protected Character replaceChar(char inputChar, char[] fromChars, char[] toChars) {
        Character outputChar = inputChar;
        // The loop does not stop at the first match, so if a character appears twice in fromChars,
        // its last position decides.
        for (int i = 0; i < fromChars.length; i++) {
            if (inputChar == fromChars[i]) {
                // Positions in fromChars beyond the end of toChars have no counterpart, so
                // matching characters are removed.
                if (toChars.length <= i) {
                    outputChar = null; // deleted
                } else {
                    outputChar = toChars[i];
                }
            }
        }
        return outputChar;
    }
}
