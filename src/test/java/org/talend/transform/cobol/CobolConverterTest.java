/*
 * Encodes values with each of CobolConverter's field codecs (binary, packed, zoned, display,
 * floating and text), decodes them back, and checks both directions against expected bytes. A
 * listener built inline collects the converter's warning and error messages into two lists. The
 * first test expects both lists to stay empty, and the second compares them with exact messages
 * for bad digits and lost data.
 */
package org.talend.transform.cobol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class CobolConverterTest {

    /**
     * The converter's listener fills these lists, and JUnit makes a new instance for each test, so
     * each test starts with both lists empty.
     */
    private final List<String> warnings = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    private final CobolConverter converter = new CobolConverter(new CobolConverterConfiguration(),
            new ConversionErrorListener() {
                @Override
                public void warning(String msg) {
                    warnings.add(msg);
                }

                @Override
                public void error(String msg) {
                    errors.add(msg);
                }
            });

    /**
     * Turns hex text into bytes, so expected encodings can be written as hex digits.
     */
    private static byte[] hex(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    @Test
    void convertsEachFieldKindBothWays() {
        BigDecimal value = new BigDecimal("-12.34");

        // Encodes -1234 in a 4-byte binary field, then reads the same 4 bytes back from offset 0.
        byte[] comp = converter.getBinaryInt().asBinary(-1234, 4);
        assertArrayEquals(hex("fffffb2e"), comp);
        assertEquals(-1234, converter.getBinaryInt().asInt(comp, 0, 4));
        // a wider field is sign-extended, a narrower one keeps the low-order bytes, in the configured order
        assertArrayEquals(hex("fffffffffffffb2e"), converter.getBinaryInt().asBinary(-1234, 8));
        assertArrayEquals(hex("fb2e"), converter.getBinaryInt().asBinary(-1234, 2));
        // This converter is configured as little-endian, so the same 2-byte value comes out with
        // its bytes in the opposite order; it is built with a null listener.
        assertArrayEquals(hex("2efb"), new CobolConverter(new CobolConverterConfiguration().setByteOrder(ByteOrder.LITTLE_ENDIAN),
                null).getBinaryInt().asBinary(-1234, 2));

        // Encodes with a field length of 3 and a scale of 2; decoding those 3 bytes at scale 2
        // gives back exactly -12.34.
        byte[] comp3 = converter.getPackedDec().asPacked(value, 3, 2, true);
        assertArrayEquals(hex("01234d"), comp3);
        assertEquals(value, converter.getPackedDec().asBigDecimal(comp3, 0, 3, 2));

        byte[] zoned = converter.getZonedDec().asZoned(value, 5, 2, true, false, false);
        assertArrayEquals(hex("f0f1f2f3d4"), zoned);
        assertEquals(value, converter.getZonedDec().asBigDecimal(zoned, 0, 5, 2));

        // EBCDIC " -1.50"
        byte[] display = converter.getDisplayDec().asDisplay(new BigDecimal("-1.5"), 6, 2, false);
        assertArrayEquals(hex("4060f14bf5f0"), display);
        assertEquals(new BigDecimal("-1.50"), converter.getDisplayDec().asBigDecimal(display, 0, 6, 2));

        byte[] comp1 = converter.getFloat().asComp1(-118.625f);
        assertArrayEquals(hex("c276a000"), comp1);
        assertEquals(-118.625f, converter.getFloat().asFloat(comp1, 0, 4));
        byte[] comp2 = converter.getFloat().asComp2(0.5);
        assertArrayEquals(hex("4080000000000000"), comp2);
        assertEquals(0.5, converter.getFloat().asDouble(comp2, 0, 8));
        // the 56-bit IBM fraction holds every bit of the double
        assertEquals(0.1, converter.getFloat().asDouble(converter.getFloat().asComp2(0.1), 0, 8));

        byte[] text = converter.getString().asPicX("AB", 4);
        assertArrayEquals(hex("c1c24040"), text);
        assertEquals("AB  ", converter.getString().asString(text, 0, 4));

        assertEquals(List.of(), warnings);
        assertEquals(List.of(), errors);
    }

    @Test
    void reportsBadBytesAndDataLossToTheListener() {
        // Bad digits decode to zero at the requested scale, so 0.00 for scale 2 and 0 for scale 0,
        // and each adds one error naming the byte.
        assertEquals(new BigDecimal("0.00"), converter.getPackedDec().asBigDecimal(hex("12a45c"), 0, 3, 2));
        assertEquals(BigDecimal.ZERO, converter.getZonedDec().asBigDecimal(hex("f1f2a3"), 0, 3, 0));
        assertEquals(List.of("Invalid packed decimal digit a (high nibble) at byte 1",
                "Invalid zoned decimal sign a at byte 2"), errors);

        // An overflow is reported as a warning, not an error, and encoding still returns bytes of
        // the requested length.
        assertArrayEquals(hex("1170"), converter.getBinaryInt().asBinary(70000, 2));
        assertEquals(List.of("Value 70000 does not fit in 2 bytes: data lost at byte 1"), warnings);
    }
}
