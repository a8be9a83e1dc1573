package org.talend.transform.doc.viewer;

public class DocTextUtils {

    /**
     * Replaces replaceLength chars at start: ("abcdef", 2, 2, "X") gives "abXef". A start equal to
     * the length appends; a start past the end leaves the text unchanged. Empty text yields
     * newText alone.
     */
    public static String replace(String text, int start, int replaceLength, String newText) {
        char[] chars = text.toCharArray();
        StringBuilder buf = new StringBuilder();

        if (chars.length == 0) {
            buf.append(newText);
        } else {
            boolean replaced = false;
            int index = 0;
            while (index < chars.length) {
                if (index == start && !replaced) {
                    buf.append(newText);
                    // Skips the replaced chars; if start + replaceLength passes the end, the loop
                    // simply stops.
                    index = start + replaceLength;
                    replaced = true;
                } else {
                    buf.append(chars[index]);
                    index++;
                }
            }

            if (!replaced && index == start) {
                buf.append(newText);
            }
        }

        return buf.toString();
    }

    /**
     * Wraps the last targetFunction at or before caretOffset, including its argument list when '('
     * follows. Example: ("a+f(x)", "g", 3, "f") gives "a+g(f(x))".
     */
    public static String wrapVariableWithFunction(String input, String wrapperFunction, int caretOffset, String targetFunction) {
        // Find the index of targetFunction before offset
        int funcStart = input.lastIndexOf(targetFunction, caretOffset);
        if (funcStart == -1) {
            return input; // targetFunction not found || offset does not point to the variable
        }
        int start = funcStart;
        int end = funcStart + targetFunction.length();
        // Check if it's a function call
        if (end < input.length() && input.charAt(end) == '(') {
            int level = 1;
            end++;

            // Find the matching closing parenthesis
            while (end < input.length() && level > 0) {
                char c = input.charAt(end);
                if (c == '(') {
                    level++;
                } else if (c == ')') {
                    level--;
                }
                end++;
            }
        }
        // Extract the complete variable
        String argument = input.substring(start, end);
        // Wrap the complete variable in the wrapperFunction
        String wrapped;
        // Every "()" in the wrapper receives the argument.
        if (wrapperFunction.contains("()")) {
            wrapped = wrapperFunction.replace("()", "(" + argument + ")");
        } else {
            wrapped = wrapperFunction + "(" + argument + ")";
        }
        // Reconstruct the final string with the wrapped variable
        return input.substring(0, start) + wrapped + input.substring(end);
    }
}
