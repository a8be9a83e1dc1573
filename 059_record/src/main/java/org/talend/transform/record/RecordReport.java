package org.talend.transform.record;

import java.io.IOException;

/**
 * Runs an initialized {@link IRecordIterator} to its end and sums up the records it finds: their
 * number and their shortest and longest length.
 */
public class RecordReport {

    private final IRecordIterator _recordIterator;

    public RecordReport(IRecordIterator recordIterator) {
        _recordIterator = recordIterator;
    }

    /**
     * Reads every remaining record of the iterator.
     */
    public RecordReportResults report() throws IOException {
        RecordReportResults results = new RecordReportResults();
        while (_recordIterator.nextRecord()) {
            results.add(_recordIterator.getCurrentRecord().getLen());
        }
        results._bytesRead = _recordIterator.getTotalBytesRead();
        return results;
    }

    /**
     * Reads every remaining record of the iterator and returns the results as a table.
     */
    public String prettyPrint() throws IOException {
        RecordReportResults results = report();
        StringBuilder builder = new StringBuilder();
        String line = "|----------------------------------|-----------------|\n";
        builder.append(line);
        row(builder, "Total number of records found", results.getRecordsNbr());
        row(builder, "Minimum record length", results.getMinRecordLen());
        row(builder, "Maximum record length", results.getMaxRecordLen());
        row(builder, "Bytes read", results.getBytesRead());
        return builder.append(line).toString();
    }

    private static void row(StringBuilder builder, String label, long n) {
        builder.append(String.format("| %-32s | %15d |%n", label, n));
    }

    /**
     * Number of records and their shortest and longest length (0 when there is no record).
     */
    public static class RecordReportResults {

        private long _recordsNbr;

        private long _minRecordLen;

        private long _maxRecordLen;

        private long _bytesRead;

        private void add(long recordLen) {
            _minRecordLen = _recordsNbr == 0 ? recordLen : Math.min(_minRecordLen, recordLen);
            _maxRecordLen = Math.max(_maxRecordLen, recordLen);
            _recordsNbr++;
        }

        public long getRecordsNbr() {
            return _recordsNbr;
        }

        public long getMinRecordLen() {
            return _minRecordLen;
        }

        public long getMaxRecordLen() {
            return _maxRecordLen;
        }

        public long getBytesRead() {
            return _bytesRead;
        }

        @Override
        public String toString() {
            return "records=" + _recordsNbr + ", minLength=" + _minRecordLen + ", maxLength=" + _maxRecordLen
                    + ", bytesRead=" + _bytesRead;
        }
    }
}
