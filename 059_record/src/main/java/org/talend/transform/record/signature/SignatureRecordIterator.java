/*
 * Cuts a byte stream split into records that each begin with a signature pattern. initialize scans
 * for the first complete signature and keeps the split only if that signature starts before the
 * split end. Each nextRecord then copies a fixed minimum of bytes without checking them, appends
 * bytes until the next signature completes, and trims that signature off because it heads the
 * following record. The shared _signature matcher carries match state from one record to the next,
 * and _hasNextRecord tells nextRecord whether another record is pending. At end of input, or when
 * a record fills up, a trailing footer length is taken off the last record.
 */
package org.talend.transform.record.signature;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.record.AbstractRecordIterator;
import org.talend.transform.signature.Signature;

public class SignatureRecordIterator extends AbstractRecordIterator<SignatureRecord> {
    private static final Logger LOG = LoggerFactory.getLogger(SignatureRecordIterator.class);

    private Signature _signature;
    private boolean _hasNextRecord;
    private final int _safeRead;
    private final int _footerLen;
    public static final String CONFIG_MAX_REC_LEN = "talend.transform.record.max.length";

    public SignatureRecordIterator(Signature signature, int minRecordLen, int maxRecordLen, int footerLen) {
        _signature = signature;
        // Bytes after the signature that are copied without searching, so that a record reaches
        // minRecordLen; a signature of 4 and a minimum of 10 give 6, and a minimum at or below the
        // signature length gives 0.
        _safeRead = minRecordLen > _signature.getLength() ? minRecordLen - _signature.getLength() : 0;
        _footerLen = footerLen;
        // The record's capacity runs from the minimum length to maxRecordLen plus the signature,
        // so maxRecordLen counts only the bytes after the signature.
        setCurrentRecord(new SignatureRecord(_signature.getLength() + _safeRead, maxRecordLen
                + _signature.getLength(), _signature));
    }

    @Override
    public void initialize(InputStream input, long start, long len) throws IOException {
        super.initialize(input, start, len);
        _hasNextRecord = seekFirstSignature();
    }

    private boolean seekFirstSignature() throws IOException {
        boolean isFirstSignatureInSegement = false;
        int nextByte;
        // search for the first signature
        // return false at end of input or if the first signature starts beyond the split end
        do {
            nextByte = read();
            if (-1 == nextByte) {
                return false;
            }
            if (_signature.add((byte) nextByte) && _signature.isComplete()) {
                break;
            }
            // no break if first signature not found
        } while (true);
        // The signature that just completed ends at the current position, so it starts its own
        // length earlier.
        long firstSignatureStartPosition = getCurrentPosition() - _signature.getLength();
        // A signature starting at or past the split end is left to the next split's own scan, and
        // this split then yields no record.
        isFirstSignatureInSegement = firstSignatureStartPosition < getEndPosition();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Split@" + getStartPosition() + "+" + getInputSplitLength()
                    + " - 1st Signature@" + firstSignatureStartPosition
                    + (isFirstSignatureInSegement ? " [I]" : " [O]"));
        }
        if (isFirstSignatureInSegement) {
            getCurrentRecord().initStart(firstSignatureStartPosition);
        }

        return isFirstSignatureInSegement;
    }

    @Override
    public boolean nextRecord() throws IOException {
        if (!_hasNextRecord) {
            return false;
        }

        getCurrentRecord().setSignature(_signature);

        // The first _safeRead bytes are taken without matching, so a signature pattern inside them
        // does not end the record.
        long safeReadLength = getCurrentRecord().safeRead(getInputStream(), _safeRead);
        incrementCurrentPosition(safeReadLength);
        _hasNextRecord = recordNextUntilNewSignature();

        return getCurrentRecord().isValid();
    }

    private boolean recordNextUntilNewSignature() throws IOException {
        // Matching restarts here so the signature that completed for the previous record is not
        // counted again.
        _signature.init();

        while (getCurrentRecord().hasFreeSpace()) {
            int nextByte = read();
            if (-1 == nextByte) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(getCurrentRecord() + " [END]");
                }
                long curDecreaseLength = _footerLen;
                // The footer may be removed only while the signature and the minimum bytes remain;
                // otherwise the record is marked invalid and nextRecord returns false.
                long maxDecreaseLength = getCurrentRecord().getLen() - _signature.getLength() - _safeRead;
                if (curDecreaseLength > maxDecreaseLength) {
                    LOG.warn("Fall short of the minimum length of " + (_signature.getLength() + _safeRead)
                            + " while searching at the position of " + getCurrentPosition() + " in " + this
                            + " for end of " + getCurrentRecord()
                            + ". Check your signature or decrease the minimum record length or the footer length "
                            + _footerLen + " parameter");
                    getCurrentRecord().setValid(false);
                } else {
                    getCurrentRecord().decreaseLength((int) curDecreaseLength);
                }
                return false;
            }
            getCurrentRecord().append((byte) nextByte);
            if (_signature.add((byte) nextByte) && _signature.isComplete()) {
                // following record's head, must back off as much as signature's length
                getCurrentRecord().decreaseLength(_signature.getLength());
                // the new signature must start within the current split
                long overtaken = getCurrentPosition() - getEndPosition();
                // The next signature starts at the current position minus its length: with end 100
                // and a signature of 4, position 103 gives overtaken 3 and a start at 99, inside
                // the split, while position 104 starts at 100 and is left to the next split.
                boolean hasNewSignature = overtaken < _signature.getLength();
                if (LOG.isDebugEnabled()) {
                    LOG.debug(getCurrentRecord() + (hasNewSignature ? " [IN]" : " [OUT]")
                            + " Split@" + getStartPosition() + "+" + getInputSplitLength());
                }
                return hasNewSignature;
            }
        }
        // The record filled to its maximum without meeting another signature.
        onRecordOverflow();
        return false;
    }

    private void onRecordOverflow() throws IOException {
        long tailLength = 0;
        // Drains the rest of the stream and counts the bytes that are not stored in the record.
        while (-1 != read()) {
            ++tailLength;
        }
        // remaining bytes are too many to be the footer
        if (tailLength + _signature.getLength() > _footerLen) {
            // The run is accepted as the end of input only if the tail, together with the
            // signature length, fits within the footer.
            throw new IOException("Reached record's maximum length while searching for end of "
                    + getCurrentRecord() + ". Check your signature or increase the maximum record length using "
                    + "the spark.hadoop." + CONFIG_MAX_REC_LEN + " parameter");
        }
        // Part of the footer already sits in the record: with a footer of 10 and a tail of 3, 7
        // bytes are taken off, capped so that the safe-read bytes stay.
        long curDecreaseLength = _footerLen - tailLength;
        long maxDecreaseLength = getCurrentRecord().getMaxLength() - _safeRead;
        if (curDecreaseLength > maxDecreaseLength) {
            LOG.warn("Fall short of record's minimum length while searching for end of " + getCurrentRecord()
                    + " at " + tailLength + " before the end in " + this
                    + ". Check your signature or decrease the minimum record length or the footer length "
                    + _footerLen + " parameter");
            getCurrentRecord().decreaseLength((int) maxDecreaseLength);
        } else {
            getCurrentRecord().decreaseLength((int) curDecreaseLength);
        }
        // The record is valid only if it still holds the signature and the minimum bytes.
        getCurrentRecord().setValid(getCurrentRecord().getLen() >= _signature.getLength() + _safeRead);
    }
}
