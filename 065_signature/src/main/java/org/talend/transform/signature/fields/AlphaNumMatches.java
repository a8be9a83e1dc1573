/*
 * Decodes the slot with the given charset and hands the resulting text to the base class's regex
 * test. An unknown charset name fails at construction.
 */
package org.talend.transform.signature.fields;

import java.nio.charset.Charset;

public class AlphaNumMatches extends AbstractMatchesField {

    private final Charset _encoding;

    public AlphaNumMatches(String name, int position, int length, String regex, String encoding) {
        super(name, position, length, Type.ALPHANUM, null, regex);
        _encoding = Charset.forName(encoding);
    }

    @Override
    public String decode(byte[] bytes, int start, int length) {
        return new String(bytes, start, length, _encoding);
    }

}
