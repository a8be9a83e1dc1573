/*
 * Splits a byte range of an input stream into fixed-length records, each emitted as a new
 * BytesRecord marked with its start offset. Full-length records drop their trailing footer bytes,
 * and a shorter final record is kept whole.
 */
package org.talend.transform.record.fixed;

import java.io.IOException;
import java.io.InputStream;

import org.talend.transform.record.AbstractRecordIterator;
import org.talend.transform.record.BytesRecord;

public class FixedRecordIterator extends AbstractRecordIterator<BytesRecord> {

    private int recordLen;

    private int footerLen;

    public FixedRecordIterator(int pRecordLen, int pFooterLen) {
        recordLen = pRecordLen;
        footerLen = pFooterLen;
        setCurrentRecord(new BytesRecord());
    }

    @Override
    public void initialize(InputStream input, long start, long len) throws IOException {
        super.initialize(input, start, len);
    }

    @Override
    public boolean nextRecord() throws IOException {
        long offset = getCurrentPosition();
        long fileLength = getEndPosition();

        // Asks for a full record, or only what remains before the end. For example, recordLen 10,
        // end 25 and offset 20 give 5 bytes. Once past the end, the value goes negative.
        int bytesReadLen = (int) (offset + recordLen < fileLength ? recordLen : fileLength - offset);
        if (bytesReadLen < 0) {
            return false;
        }

        byte[] bytesRead = new byte[bytesReadLen];
        int rc = read(bytesRead);

        if (rc > 0) {
            BytesRecord bytesRec = new BytesRecord();

            bytesRec.setStart(offset);
            // A read shorter than recordLen marks the last record and keeps every byte read.
            // Otherwise the footer is cut off, so recordLen 10 and footerLen 2 keep 8 of the 10
            // bytes.
            boolean lastRec = rc < recordLen;
            bytesRec.append(bytesRead, 0, lastRec ? rc : rc - footerLen);

            setCurrentRecord(bytesRec);
        }
        return (rc > 0);
    }

}
