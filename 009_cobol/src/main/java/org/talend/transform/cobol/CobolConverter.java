/*
 * Bundles one converter of each kind, all built from the same configuration and error listener, so
 * callers hold a single object and reach each field format through its getter. The instances are
 * created once in the constructor, and every getter returns that same instance. Warnings and
 * errors from any converter therefore go to the one listener.
 */
package org.talend.transform.cobol;

public class CobolConverter {

    private final BinaryIntConverter _binaryInt;
    private final PackedDecConverter _packedDec;
    private final StringConverter _string;
    private final ZonedDecConverter _zonedDec;
    private final DisplayDecConverter _displayDec;
    private final FloatConverter _floatDec;
    private final BytesConverter _bytesDec;

    /**
     * Each converter's base constructor fills the shared per-charset cache of special bytes, so
     * building this object also prepares that cache.
     */
    public CobolConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
        _binaryInt = new BinaryIntConverter(config, listener);
        _packedDec = new PackedDecConverter(config, listener);
        _string = new StringConverter(config, listener);
        _zonedDec = new ZonedDecConverter(config, listener);
        _displayDec = new DisplayDecConverter(config, listener);
        _floatDec = new FloatConverter(config, listener);
        _bytesDec = new BytesConverter(config, listener);
    }

    public BinaryIntConverter getBinaryInt() { return _binaryInt; }
    public PackedDecConverter getPackedDec() { return _packedDec; }
    public StringConverter getString() { return _string; }
    public ZonedDecConverter getZonedDec() { return _zonedDec; }
    public DisplayDecConverter getDisplayDec() { return _displayDec; }
    public FloatConverter getFloat() { return _floatDec; }
    public BytesConverter getBytes() { return _bytesDec; }

}
