/*
 * Matches an alphanumeric slot against a literal that is turned into bytes once, at construction,
 * in the given charset. Backslash-r and backslash-n give the bytes 0x0D and 0x0A, and backslash-u
 * with four hex digits gives two raw bytes. All other text is encoded in the charset.
 */
package org.talend.transform.signature.fields;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class AlphaNumEquals extends AbstractEqualsField {

    private final byte[] _bytesValue;

    /**
     * Escape parser state: plain text, a backslash just seen, or collecting the hex digits of a
     * backslash-u sequence.
     */
    private enum EscState {
        REGULAR, ESC_CHAR_FOUND, ESC_IDENTIFIED;
    }

    public AlphaNumEquals(String name, int position, int length, String strValue, String encoding) {
        super(name, position, length, Type.ALPHANUM, null, strValue);
        _bytesValue = encode(strValue, encoding);
    }

    @Override
    public byte[] getBytesValue() {
        return _bytesValue;
    }

    private byte[] encode(String strValue, String encoding) {
        Charset charset = Charset.forName(encoding);
        // Sized for every character taking the charset's widest encoding; no escape yields more
        // bytes than its characters would.
        ByteBuffer bb = ByteBuffer.allocate(strValue.length()
                * (int) Math.ceil(charset.newEncoder().maxBytesPerChar()));
        StringBuilder sb = new StringBuilder();
        EscState state = EscState.REGULAR;
        for (int i = 0; i < strValue.length(); i++) {
            switch (state) {
            case ESC_CHAR_FOUND:
                if (strValue.charAt(i) == 'r') {
                    bb.put((byte) 0x0d);
                    state = EscState.REGULAR;
                } else if (strValue.charAt(i) == 'n') {
                    bb.put((byte) 0x0a);
                    state = EscState.REGULAR;
                } else if (strValue.charAt(i) == 'u') {
                    state = EscState.ESC_IDENTIFIED;
                } else {
                    state = EscState.REGULAR;
                    sb = new StringBuilder();
                    sb.append('\\');
                    sb.append(strValue.charAt(i));
                }
                break;
            case ESC_IDENTIFIED:
                // The four hex digits are gathered first. The short is written once the next
                // character arrives, and that character is then read again as regular input.
                if (sb.length() < 4) {
                    sb.append(strValue.charAt(i));
                } else {
                    // For backslash-u1234 this writes 0x12 then 0x34, as ByteBuffer is big-endian
                    // by default. Digits above 7FFF make Short.parseShort throw.
                    short value = Short.parseShort(sb.toString(), 16);
                    bb.putShort(value);
                    state = EscState.REGULAR;
                    sb = new StringBuilder();
                    i--;
                }
                break;
            case REGULAR:
            default:
                if (strValue.charAt(i) == '\\') {
                    state = EscState.ESC_CHAR_FOUND;
                    if (sb.length() > 0) {
                        // Text gathered before the backslash is flushed first to keep the bytes in
                        // input order.
                        bb.put(sb.toString().getBytes(charset));
                    }
                    sb = new StringBuilder();
                } else {
                    sb.append(strValue.charAt(i));
                }
            }
        }
        // A backslash-u sequence that ends the literal has no next character to trigger its write,
        // so it is written here. If it has fewer than four digits, they fall through and are
        // encoded as text.
        if (state == EscState.ESC_IDENTIFIED && sb.length() == 4) {
            bb.putShort(Short.parseShort(sb.toString(), 16));
        } else if (sb.length() > 0) {
            bb.put(sb.toString().getBytes(charset));
        }
        byte[] res = new byte[bb.position()];
        bb.position(0);
        bb.get(res, 0, res.length);
        return res;
    }

}
