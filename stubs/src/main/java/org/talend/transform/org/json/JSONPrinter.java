// Stands in for the pretty printer of the re-packaged org.json: reads with the org.json:json tokener.
package org.talend.transform.org.json;

/**
 * Prints JSON text with one member or element a line, indented by the given number of spaces a
 * level, keeping the members in the order of the text.
 */
public class JSONPrinter {

    private final int indent;

    public JSONPrinter(int indent) {
        this.indent = indent;
    }

    /** @throws JSONTokenerException if the text is not JSON */
    public String prettyPrint(String json) {
        JSONTokener x = new JSONTokener(json);
        StringBuilder sb = new StringBuilder();
        print(x, sb, 0);
        if (x.nextClean() != 0) {
            throw x.syntaxError("Unexpected text after the JSON value");
        }
        return sb.toString();
    }

    private void print(JSONTokener x, StringBuilder sb, int level) {
        char open = x.nextClean();
        if (open != '{' && open != '[') {
            if (open != 0) {
                x.back();
            }
            sb.append(JSONObject.valueToString(x.nextValue()));
            return;
        }
        char close = open == '{' ? '}' : ']';
        sb.append(open);
        if (x.nextClean() == close) {
            sb.append(close);
            return;
        }
        x.back();
        char c;
        do {
            newLine(sb, level + 1);
            if (open == '{') {
                sb.append(JSONObject.quote(x.nextValue().toString())).append(": ");
                if (x.nextClean() != ':') {
                    throw x.syntaxError("Expected a ':' after a key");
                }
            }
            print(x, sb, level + 1);
            c = x.nextClean();
            if (c == ',') {
                sb.append(',');
            }
        } while (c == ',');
        if (c != close) {
            throw x.syntaxError("Expected a ',' or '" + close + "'");
        }
        newLine(sb, level);
        sb.append(close);
    }

    private void newLine(StringBuilder sb, int level) {
        sb.append('\n');
        for (int i = 0; i < level * indent; i++) {
            sb.append(' ');
        }
    }
}
