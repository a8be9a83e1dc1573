/*
 * Turns raw PIC X field bytes into Base64 text and back, so binary content can travel as a string.
 */
package org.talend.transform.cobol;

import java.util.Base64;

/**
 * Converter for COBOL PIC X
 * Uses java.util Base64 Encoder/Decoders
 */
public class BytesConverter extends CobolConverterBase {
    
    public BytesConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
        super(config, listener);
    }
    
    public String asBase64(byte[] dat) {
        return new String(Base64.getEncoder().encode(dat));
    }
    
    public byte[] asBytes(int size, char[] chars, int start, int len) {
        return asBytes(size, new String(chars, start, len));
    }

    /**
     * The decoded bytes are cut or zero-padded to size; 3 decoded bytes at size 5 end with two
     * zero bytes.
     */
    public byte[] asBytes(int size, String str) {
        byte[] bytes = Base64.getDecoder().decode(str);
        byte[] res = new byte[size];
        System.arraycopy(bytes, 0, res, 0, Math.min(bytes.length, res.length));
        return res;
    }

}
