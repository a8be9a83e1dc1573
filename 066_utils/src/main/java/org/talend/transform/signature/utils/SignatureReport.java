/*
 * Scans a stream one byte at a time, feeding each byte to a Signature, and treats each completed
 * match as the start of a record. The bytes before the first record count as the header, and the
 * gaps between consecutive record starts give the minimum and maximum record lengths. The last
 * record is measured to the end of the stream. A summary table is printed to the given stream,
 * while progress goes to standard output.
 */
package org.talend.transform.signature.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.signature.Signature;

public class SignatureReport {
    private static final Logger LOG = LoggerFactory.getLogger(SignatureReport.class);

    /**
     * These counters start at zero only at construction, so a second report call on the same
     * instance continues from the previous totals.
     */
    private long _recordsNbr;
    private long _headerLen;
    private long _minRecordLen;
    private long _maxRecordLen;
    private long _offset;

    private final Signature _signature;

    /**
     * @param signature The signature to use while scanning the file
     */
    public SignatureReport(Signature signature) {
        this._signature = signature;
    }

    /**
     * @param stream The file input stream which must be reported about
     * @param out The stream receiving the reporting output
     * @throws IOException
     */
    public void report(InputStream stream, PrintStream out) throws IOException {
        _signature.init();

        long reportStart = System.currentTimeMillis();
        long lastRecOffset = -1;

        int b;
        while ((b = stream.read()) > -1) {
            if (_signature.add((byte) b)) {
                if (_signature.isComplete()) {
                    // _offset is the index of the byte just read, so a signature of length 4
                    // completed at offset 103 means the record starts at 100.
                    long recOffset = _offset - _signature.getLength() + 1;

                    // The first match sets the header length to the number of bytes before the
                    // first record.
                    if (lastRecOffset == -1) {
                        _headerLen = recOffset;
                    } else {
                        setMinMax(lastRecOffset, recOffset);
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Found record at offset " + recOffset + " (0x" + Long.toHexString(recOffset) + ")");
                    }
                    lastRecOffset = recOffset;

                    _recordsNbr++;

                    // The signature is reset so that the next match begins fresh after this one.
                    _signature.init();
                }
            }
            _offset++;
            // Progress is written every million bytes to System.out, not to out, and the carriage
            // return overwrites the previous progress line.
            if (_offset % 1_000_000 == 0) {
                System.out.print(new StringBuilder().append("\r").append("Analyzed ").append(_offset).append(" bytes")
                        .toString());
            }
        }
        // The last record runs to the end of the stream; with no match, the header, minimum and
        // maximum all stay 0.
        if (lastRecOffset != -1) {
            setMinMax(lastRecOffset, _offset);
        }
        System.out.println(new StringBuilder().append("\r").append("Analyzed ").append(_offset).append(" bytes").toString());

        out.println("|----------------------------------|-----------------|");
        print("Total number of records found", _recordsNbr, out);
        print("Header length", _headerLen, out);
        print("Minimum record length", _minRecordLen, out);
        print("Maximum record length", _maxRecordLen, out);
        print("Total file length", _offset, out);
        out.println("|----------------------------------|-----------------|");

        long duration = System.currentTimeMillis() - reportStart;
        LOG.info("Ended in "
                + String.format("%d:%02d:%02d.%03d", duration / 3600000, (duration % 3600000) / 60000,
                        (duration % 60000) / 1000, (duration % 1000)));
    }

    /**
     * Calculates the length of the last record found and compare to get the min and max.
     * 
     * @param lastRecOffset
     * @param recOffset
     */
    private void setMinMax(long lastRecOffset, long recOffset) {
        long recLength = recOffset - lastRecOffset;

        // Zero serves as "not yet set", so the first measured length seeds both the minimum and
        // the maximum.
        this._minRecordLen = this._minRecordLen == 0 ? recLength : Math.min(this._minRecordLen, recLength);
        this._maxRecordLen = this._maxRecordLen == 0 ? recLength : Math.max(this._maxRecordLen, recLength);
    }

    /**
     * Print one row on the output stream.
     * 
     * @param label
     * @param n
     * @param out
     */
    private void print(String label, long n, PrintStream out) {
        // The label is left-aligned in 32 columns and the number right-aligned in 15, which lines
        // up with the 34- and 17-dash separator cells.
        out.println("| " + String.format("%-32s", label) + " | " + String.format("%15d", n) + " |");
    }

}
