/*
 * Builds indentation strings of spaces; a negative indent throws NegativeArraySizeException from
 * the array allocation.
 */
package org.talend.transform.parser.model.visitor;

import java.util.Arrays;

public class VisitorUtils {

    public static final int INDENT = 4;

    public static String pad(int indent) {
        char[] chars = new char[indent];
        Arrays.fill(chars, ' ');
        return new String(chars);
    }

}
