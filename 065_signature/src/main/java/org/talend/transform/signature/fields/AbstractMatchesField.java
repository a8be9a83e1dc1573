/*
 * Base for fields that turn the slot's bytes into text through the subclass's decode and test that
 * text against a regular expression compiled once in the constructor.
 */
package org.talend.transform.signature.fields;

import java.util.regex.Pattern;

import org.talend.transform.signature.json.JsonWriter;

public abstract class AbstractMatchesField extends AbstractOperationField {

    private final String _regex;

    private final Pattern _pattern;

    public AbstractMatchesField(String name, int position, int length, Type type, Format format,
            String regex) {
        super(name, position, length, type, format);
        _regex = regex;
        // Because the pattern is compiled here, a malformed regex throws PatternSyntaxException
        // when the field is built, not while matching.
        _pattern = Pattern.compile(regex);
    }

    @Override
    public boolean match(byte[] bytes, int start, int length) {
        String value = decode(bytes, start, length);
        // matches() needs the whole decoded text to fit the pattern, not just part of it.
        return _pattern.matcher(value).matches();
    }

    public abstract String decode(byte[] bytes, int start, int length);

    @Override
    public void toOperationString(StringBuilder sb) {
        JsonWriter.appendNameValue(sb, FIELD_OPERATION, getOperation().name());
        sb.append(",");
        JsonWriter.appendNameValue(sb, FIELD_OPERAND1, _regex);
    }

    @Override
    public Operation getOperation() {
        return Operation.MATCHES;
    }
    
    
    public String getRegex() {
    	return _regex;
    }

}
