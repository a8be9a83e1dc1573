package org.talend.transform.map.dselgen;

import com.valtano.transform.func.functions.ContainsNode;
import com.valtano.transform.func.functions.IndexOfNode;
import com.valtano.transform.func.functions.LowerCaseNode;
import com.valtano.transform.func.functions.MatchesNode;
import com.valtano.transform.func.functions.ReplaceNode;
import com.valtano.transform.func.functions.RightAlignNode;
import com.valtano.transform.func.functions.TranslateNode;
import com.valtano.transform.func.functions.TrimNode;
import com.valtano.transform.func.functions.UpperCaseNode;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

/**
 * Class capable to generate DSEL strings
 */
public class DSELStringGenerator extends DSELGeneratorBase
{
    /** the dsel equivalent for replace empty string */
    private static final String REPLACEMENT_STRING_EMPTY = "";
    /**
     * Ten seconds, passed to every generated find call as a long literal.
     */
    private static final long DEFAULT_TIMEOUT_MILLISECONDS = 10000;

    /**
     * contains
     * 
     * @param funcNode containsNode
     * @param stringOperand string param to be evaluated
     * @param valueOperand value dsel param to be searched
     * @return the associated contains dsel
     */
    public ELNode from(ContainsNode funcNode, ELNode stringOperand, ELNode valueOperand)
    {
        // Prepare value operand, in case the mpping has a string to be evaluated with no dsel value
    	ELNode finalValueOperand = valueOperand;
        // A DSEL operand takes priority. Only when it is null does the node's fixed text become a
        // quoted literal.
        if (valueOperand == null) {

            // Check if we got a string to be contained
            if (funcNode.getContained() == null || funcNode.getContained().isEmpty()) {
                // Null or empty text cannot be expressed, so generation fails with a keyed
                // message.
                throw new DSELGeneratorException("missingContainsParam");
            }

            // get the value operand
            finalValueOperand = fromStringLiteral(funcNode.getContained());
        }

        // Generate DSEL contains
        return from(elFunction("contains"), stringOperand, finalValueOperand);
    }

    /**
     * indexOf => need to increment 0-based index returned by Java by 1 since in DSEL, index is 1-based.
     * 
     * indexOf returns -1 if the substring is not found in the string, however +1 works with this behaviour
     * to returns 0, which is the expected Talend behaviour for missing substrings.
     * 
     * @param funcNode indexOfNode
     * @param stringOperand string param to be evaluated
     * @param fromDslOperand search elt param that must hold a litteral string or a DSEL parameter
     * @return the associated indexOf dsel
     */
    public ELNode from(IndexOfNode funcNode, ELNode stringOperand, ELNode fromDslOperand)
    {
        // Generate DSEL indexOf, incremented by 1
        //   IndexOf returns index of substring starting from 0, but the expected result for Talend is a 1-based result.
        ELNode indexOfFunc = from(elFunction("indexOf"), stringOperand, fromDslOperand);
        ELNode incrementBy1 = new ELNode(ELNodeType.INTEGER_LITERAL,"1");
        // Example: indexOf of "c" in "abc" gives 2, and 2 + 1 = 3. A missing substring gives -1 +
        // 1 = 0.
        return from(ELNodeType.PLUS, "+", indexOfFunc, incrementBy1);
    }

    /**
     * lower case => Generate directly as a DSEL function
     * 
     * @param funcNode lowerCase node which describes the lower case of a string operand
     * @param operand string parameter
     * @return the associated Dsel
     */
    public ELNode from(LowerCaseNode funcNode, ELNode operand)
    {
        // Build lower case function as a DSEL operand
        return from(elFunction("lowerCase"), operand);
    }

    /**
     * matches => Use 'find'
     * 
     * @param funcNode matchesNode
     * @param stringOperand string parameter
     * @param regExOperand regex parameter
     * @return the matching test string
     */
    public ELNode from(MatchesNode funcNode, ELNode stringOperand, ELNode regExOperand)
    {
        // Prepare value operand, in case the mpping has a string to be evaluated with no dsel value
    	ELNode finalRegExOperand = regExOperand;
        // Same fallback as contains: the node's regex is used only when no DSEL operand is given.
        if (regExOperand == null) {

            // Check if we got a regex
            if (funcNode.getRegex() == null || funcNode.getRegex().isEmpty()) {
                throw new DSELGeneratorException("missingRegexParamForMatches");
            }

            // get the value operand
            finalRegExOperand = fromStringLiteral(funcNode.getRegex());
        }
        
        // find reads its arguments by position, so the order below must not change. The first flag
        // is the negation of isCaseSensitive.
        ELNode isCaseInsensitive = new ELNode(ELNodeType.BOOLEAN_LITERAL,Boolean.toString(!funcNode.isCaseSensitive()));
        ELNode isSingleLineMode = new ELNode(ELNodeType.BOOLEAN_LITERAL,Boolean.toString(funcNode.isFirstOccurrence()));

        // The timeout is always the fixed default; nothing on the node changes it.
        ELNode timeout = new ELNode(ELNodeType.LONG_LITERAL, String.valueOf(DEFAULT_TIMEOUT_MILLISECONDS));

        ELNode isIgnoreWhitespace = new ELNode(ELNodeType.BOOLEAN_LITERAL,Boolean.toString(funcNode.isIgnoreWhiteSpace()));
        ELNode isMultiline = new ELNode(ELNodeType.BOOLEAN_LITERAL,Boolean.toString(!funcNode.isFirstOccurrence()));

        // Build DSEL for find (aka matches)
        return from(elFunction("find"), stringOperand, finalRegExOperand, isCaseInsensitive, isSingleLineMode, timeout, isIgnoreWhitespace, isMultiline);
    }

    /**
     * replace => Use directly 'replace'
     * 
     * @param funcNode replaceNode
     * @param stringOperand string parameter
     * @param regExOperand regex parameter
     * @param replacementOperand replacement expression parameter
     * @return the new string after replacement
     */
    public ELNode from(ReplaceNode funcNode, ELNode stringOperand, ELNode regExOperand, ELNode replacementOperand)
    {
        // Prepare regex operand, in case the mpping has a string to be evaluated with no dsel value
    	ELNode finalRegExOperand = regExOperand;
        // A null operand falls back to the node's pattern, and a null or empty pattern fails
        // generation.
        if (regExOperand == null) {

            // Check if we got a pattern
            if (funcNode.getPattern() == null || funcNode.getPattern().isEmpty()) {
                throw new DSELGeneratorException("missingRegexParamForReplace");
            }

            // get the value operand
            finalRegExOperand = fromStringLiteral(funcNode.getPattern());
        }
        
        ELNode finalReplacementOperand = replacementOperand;
        // A missing replacement falls back to the node's string and then to an empty literal. So
        // an empty replacement is accepted, unlike an empty pattern.
        if (replacementOperand == null) {
            // Check if we got a replacement string
            if (funcNode.getReplacementString() != null) {
                finalReplacementOperand = fromStringLiteral(funcNode.getReplacementString());
            }
            else {
                finalReplacementOperand = fromStringLiteral(REPLACEMENT_STRING_EMPTY);
            }
        }


        // Passed last, because replace reads its arguments by position.
        ELNode isFirstOccurrence = new ELNode(ELNodeType.BOOLEAN_LITERAL,Boolean.toString(funcNode.isFirstOccurrence()));
        // Build DSEL for replace
        return from(elFunction("replace"), stringOperand, finalRegExOperand, finalReplacementOperand, isFirstOccurrence);
    }

    /**
     * Right align => use rightAlign function with a boolean value set to false.
     * 
     * @param funcNode rightAlign node which describes the right alignment of a string operand
     * @param stringOperand the string to be right aligned
     * @param maxLengthOperand the max length number
     * @return the associated Dsel
     */
    public ELNode from(RightAlignNode funcNode, ELNode stringOperand, ELNode maxLengthOperand)
    {
        // Still need to check for the case where we got an immediate number for length
        ELNode finalMaxLengthOperand = maxLengthOperand;
        if (finalMaxLengthOperand == null) {
            // A null operand uses the node's fixed max length as an int literal.
            finalMaxLengthOperand = fromIntLiteral(funcNode.getMaxLength());
        }
        // need to insert the boolean used to tell whether we fill from right (false here)
        ELNode isTrim = new ELNode(ELNodeType.BOOLEAN_LITERAL,Boolean.toString(false));
        // Build rightAlign function as a DSEL operand
        return from(elFunction("rightAlign"), stringOperand, finalMaxLengthOperand, isTrim);
    }

    /**
     * translate => Use directly 'translate'
     * 
     * @param funcNode translateNode
     * @param stringOperand string parameter
     * @param charsToReplaceOperand characters to be replaced parameter
     * @param replacementOperand replacement characters parameter
     * @return the new string after translation
     */
    public ELNode from(TranslateNode funcNode, ELNode stringOperand, ELNode charsToReplaceOperand, ELNode replacementOperand)
    {
        // Prepare value operand, in case the mpping has a string to be evaluated with no dsel value
        ELNode finalCharsToReplaceOperand = charsToReplaceOperand;
        // A null operand falls back to the node's characters, and null or empty characters fail
        // generation.
        if (charsToReplaceOperand == null) {

            // Check if we got characters to be replaced
            if (funcNode.getCharactersToBeReplaced() == null || funcNode.getCharactersToBeReplaced().isEmpty()) {
                throw new DSELGeneratorException("missingCharParamForTranslate");
            }

            // get the value operand
            finalCharsToReplaceOperand = fromStringLiteral(funcNode.getCharactersToBeReplaced());
        }

        ELNode finalReplacementOperand = replacementOperand;
        // As in replace, missing replacement characters fall back to the node's value and then to
        // an empty literal.
        if (replacementOperand == null) {
            // Check if we got replacement characters
            if (funcNode.getReplacementCharacters() != null) {
                finalReplacementOperand = fromStringLiteral(funcNode.getReplacementCharacters());
            }
            else {
                finalReplacementOperand = fromStringLiteral(REPLACEMENT_STRING_EMPTY);
            }
        }

        // Build DSEL for translate
        return from(elFunction("translate"), stringOperand, finalCharsToReplaceOperand, finalReplacementOperand);
    }

    /**
     * trim => Generate directly as a DSEL function
     * 
     * @param funcNode trim node which describes the trimming of a string operand
     * @param operand string parameter
     * @return the associated Dsel
     */
    public ELNode from(TrimNode funcNode, ELNode operand)
    {
        // Build trim function as a DSEL operand
        return from(elFunction("trim"), operand);
    }

    /**
     * upper case => Generate directly as a DSEL function
     * 
     * @param funcNode upper case node which describes the upper case of a string operand
     * @param operand string parameter
     * @return the associated Dsel
     */
    public ELNode from(UpperCaseNode funcNode, ELNode operand) {

        // Build upper case function as a DSEL operand
        return from(elFunction("upperCase"), operand);
    }

}
