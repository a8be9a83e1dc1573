// Stand-in for the host's utilities: prints bytes as hexadecimal lines with their text beside
package com.valtano.util;

import java.nio.charset.Charset;

public class HexFormatter {

    private static final int LINE = 16;

    public String _encoding;

    public byte[] _inputBytes;

    public String _formattedString;

    public static String dump(byte[] bytes, boolean withText, String encoding) {
        HexFormatter formatter = new HexFormatter();
        formatter._inputBytes = bytes;
        formatter._encoding = encoding;
        formatter.format(withText);
        return formatter._formattedString;
    }

    /**
     * Each line: the offset, 16 bytes in hexadecimal and, when withText is set, the same bytes
     * read in the encoding (control characters as '.').
     */
    public void format(boolean withText) {
        Charset charset = _encoding == null || !Charset.isSupported(_encoding) ? Charset.defaultCharset()
                : Charset.forName(_encoding);
        StringBuilder sb = new StringBuilder();
        for (int start = 0; start < _inputBytes.length; start += LINE) {
            int end = Math.min(start + LINE, _inputBytes.length);
            sb.append(String.format("%08X ", start));
            for (int i = start; i < start + LINE; i++) {
                sb.append(i < end ? String.format(" %02X", _inputBytes[i]) : "   ");
            }
            if (withText) {
                String text = new String(_inputBytes, start, end - start, charset);
                sb.append("  ").append(text.replaceAll("\\p{Cntrl}", "."));
            }
            sb.append('\n');
        }
        _formattedString = sb.toString();
    }
}
