/*
 * Checks the three ways SignatureFactory builds a Signature: by class name, from text with
 * backslash escapes, and from a JSON list of fields. Each test feeds bytes one at a time through
 * matchEnds and compares the offsets where matches end. Partial matches are placed in the data to
 * show that matching restarts correctly after a failed prefix.
 */
package org.talend.transform.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.transform.signature.cobol.PackedDec;

class SignatureFactoryTest {

    /**
     * Mainframe data is written in this code page so field text compares as EBCDIC bytes.
     */
    private static final Charset EBCDIC = Charset.forName("IBM037");

    /** The offsets where the signature completes, matching restarting after each hit. */
    private static List<Integer> matchEnds(Signature signature, byte[] data) {
        List<Integer> ends = new ArrayList<>();
        // The signature is reset before the first byte so no state is left from an earlier use.
        signature.init();
        for (int i = 0; i < data.length; i++) {
            // A hit needs both add to accept the byte and the signature to be complete; the
            // recorded offset is that of the match's last byte.
            if (signature.add(data[i]) && signature.isComplete()) {
                ends.add(i);
                // Resetting after each hit makes matches never overlap; the next one starts at the
                // following byte.
                signature.init();
            }
        }
        return ends;
    }

    @Test
    void createsSignatureByClassName() throws Exception {
        Signature signature = SignatureFactory
                .createByClassName("org.talend.transform.signature.utils.sample.FcustdatSignature");
        byte[] data = "12000001A  000002B".getBytes(EBCDIC);
        // Two hits ending at offsets 8 and 17 mean two 9-byte matches across the 18 bytes.
        assertEquals(List.of(8, 17), matchEnds(signature, data));

        // An unknown class name comes back as ClassNotFoundException rather than a null signature.
        assertThrows(ClassNotFoundException.class, () -> SignatureFactory.createByClassName("no.such.Signature"));
    }

    @Test
    void textSignatureTakesEscapesAndFindsMatchesAfterPartialOnes() {
        // The Java literal holds backslash-r and backslash-n as text; the factory turns them into
        // CR and LF bytes.
        Signature signature = SignatureFactory.createTextSignature("\\r\\nREC");
        byte[] data = "xx\r\r\nREC1\r\nRE\r\nREC2".getBytes(StandardCharsets.US_ASCII);
        // The CR at 2 starts a match that the CR at 3 must restart, ending at C at 7; "\r\nRE" at
        // 9-12 fails on the CR at 13, and a match restarts there, ending at 17.
        assertEquals(List.of(7, 17), matchEnds(signature, data));
    }

    @Test
    void fieldsSignatureFromItsJsonForm() throws Exception {
        // text with a trailing space, then a packed decimal with two implied decimals
        String dsl = "{\"encoding\":\"IBM037\", \"fields\":["
                + "{\"name\":\"kind\", \"position\":0, \"length\":3, \"type\":\"ALPHANUM\","
                + " \"operation\":\"EQUALS\", \"operand1\":\"AB \"},"
                + "{\"name\":\"amount\", \"position\":3, \"length\":3, \"type\":\"DECIMAL\","
                + " \"format\":\"PACKED_DEC_SIGNED\", \"operation\":\"INRANGE\", \"operand1\":\"0\","
                + " \"operand2\":\"100.00\", \"decimalPositions\":2}]}";
        Signature signature = SignatureFactory.createFieldsSignature(dsl);
        // Three text bytes plus three packed-decimal bytes give a 6-byte signature.
        assertEquals(6, signature.getLength());

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes("zzAB ".getBytes(EBCDIC));
        // "zz" is skipped, "AB " takes bytes 2-4 and 12.34 takes 5-7.
        data.writeBytes(PackedDec.encode(new BigDecimal("12.34"), 3, true)); // match ends at 7
        data.writeBytes("AB ".getBytes(EBCDIC));
        // After this 123.45, which is above 100.00, "AB" at 14-15 is only a partial match, and the
        // match that counts starts at 16.
        data.writeBytes(PackedDec.encode(new BigDecimal("123.45"), 3, true)); // out of range
        data.writeBytes("AB".getBytes(EBCDIC));
        data.writeBytes("AB ".getBytes(EBCDIC));
        data.writeBytes(PackedDec.encode(new BigDecimal("99.99"), 3, true)); // match ends at 21
        assertEquals(List.of(7, 21), matchEnds(signature, data.toByteArray()));
    }

    @Test
    void fieldsSignatureWithEscapedAndMultiByteOperandsAndTheEncodingLast() {
        // UTF-8 text of two 2-byte characters, CR LF then CR, and text ending in CR LF
        String dsl = "{\"fields\":["
                + "{\"name\":\"a\", \"position\":0, \"length\":4, \"type\":\"ALPHANUM\","
                + " \"operation\":\"EQUALS\", \"operand1\":\"\u00c4\u00d6\"},"
                + "{\"name\":\"b\", \"position\":4, \"length\":3, \"type\":\"ALPHANUM\","
                + " \"operation\":\"EQUALS\", \"operand1\":\"\\u0d0a\\r\"},"
                + "{\"name\":\"c\", \"position\":7, \"length\":4, \"type\":\"ALPHANUM\","
                + " \"operation\":\"EQUALS\", \"operand1\":\"AB\\u0d0a\"}], \"encoding\":\"UTF-8\"}";
        Signature signature = SignatureFactory.createFieldsSignature(dsl);
        // "x" is skipped, the two characters take bytes 1-4, CR LF CR takes 5-7 and "AB" CR LF
        // takes 8-11, so the single match ends at 11.
        byte[] data = "x\u00c4\u00d6\r\n\rAB\r\n".getBytes(StandardCharsets.UTF_8);
        assertEquals(List.of(11), matchEnds(signature, data));
    }
}
