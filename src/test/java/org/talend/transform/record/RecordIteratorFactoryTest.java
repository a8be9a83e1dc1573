package org.talend.transform.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.talend.transform.record.startend.CharRecordIterator;
import org.talend.transform.record.startend.RegexStartOnlyRecordIterator;
import org.talend.transform.record.startend.TextMatcher;

class RecordIteratorFactoryTest {

    /** Runs the iterator over the whole input, as the test runs of the signature pages do. */
    private static List<String> split(IRecordIterator iterator, String input) throws IOException {
        return split(iterator, input.getBytes(StandardCharsets.US_ASCII));
    }

    private static List<String> split(IRecordIterator iterator, byte[] input) throws IOException {
        return split(iterator, new ByteArrayInputStream(input), input.length);
    }

    private static List<String> split(IRecordIterator iterator, InputStream input, long length) throws IOException {
        iterator.initialize(input, 0, length);
        List<String> records = new ArrayList<>();
        while (iterator.nextRecord()) {
            IBytesRecord record = iterator.getCurrentRecord();
            records.add(record.getStart() + ":" + new String(record.getValue(), StandardCharsets.ISO_8859_1));
        }
        return records;
    }

    /** A variable blocked block: its descriptor word, then each record behind its own. */
    private static byte[] block(String... records) {
        int length = 4;
        for (String record : records) {
            length += 4 + record.length();
        }
        ByteBuffer buffer = ByteBuffer.allocate(length).putShort((short) length).putShort((short) 0);
        for (String record : records) {
            buffer.putShort((short) (4 + record.length())).putShort((short) 0).put(record.getBytes(StandardCharsets.US_ASCII));
        }
        return buffer.array();
    }

    @Test
    void splitsWithEachKindOfIterator() throws IOException {
        // fixed length: the short last record is kept whole
        assertEquals(List.of("0:AAAA", "4:BBBB", "8:CC"), split(RecordIteratorFactory.createFixedRecordIterator(4, 0), "AAAABBBBCC"));
        // line ends (the typed \n), then a separator of two bytes
        assertEquals(List.of("0:a", "2:bb", "6:ccc"), split(RecordIteratorFactory.createSeparateRecordIterator("\\n", 0), "a\nbb\r\nccc"));
        assertEquals(List.of("0:a", "3:b|c"), split(RecordIteratorFactory.createSeparateRecordIterator("||", 0, 10, true), "a||b|c||"));
        // a record starts at each start text; bytes before the first one are left out
        assertEquals(List.of("2:RECaa", "7:RECbbb"), split(RecordIteratorFactory.createStartWithRecordIterator("REC", 0, 100, 0), "xxRECaaRECbbb"));
        String fields = "{\"encoding\":\"US-ASCII\", \"fields\":[{\"name\":\"kind\", \"position\":0, \"length\":3,"
                + " \"type\":\"ALPHANUM\", \"operation\":\"EQUALS\", \"operand1\":\"AB \"}]}";
        assertEquals(List.of("0:AB 123", "6:AB 45"), split(RecordIteratorFactory.createFieldsSignatureRecordIterator(fields, 0, 100, 0), "AB 123AB 45"));
        // start and end texts, then a start given as a regular expression
        assertEquals(List.of("1:<r>1</r>", "10:<r>22</r>"),
                split(RecordIteratorFactory.createStartEndRecordIterator("<r>", "</r>", false, false, 0), "x<r>1</r>y<r>22</r>z"));
        assertEquals(List.of("0:<r1>a", "5:<r22>b"),
                split(RecordIteratorFactory.createStartEndRecordIterator("<r\\d+>", null, true, false, 0), "<r1>a<r22>b"));
        assertEquals(List.of("0:<r1>a", "5:<r22>b"), split(new RegexStartOnlyRecordIterator("<r\\d+>", 5), "<r1>a<r22>b"));
        // variable blocked: each record is a whole block with its descriptor words
        byte[] first = block("abc", "de");
        byte[] second = block("fgh");
        ByteBuffer both = ByteBuffer.allocate(first.length + second.length).put(first).put(second);
        List<String> blocks = split(RecordIteratorFactory.createVariableBlockedSignatureRecordIterator(100, 1, 10), both.array());
        assertEquals(List.of("0:" + new String(first, StandardCharsets.ISO_8859_1), "17:" + new String(second, StandardCharsets.ISO_8859_1)), blocks);
    }

    @Test
    void recordAfterADroppedOverlongRecordKeepsItsOwnStart() throws IOException {
        assertEquals(List.of("0:ab", "14:cd"), split(RecordIteratorFactory.createSeparateRecordIterator("\\n", 0, 5, false), "ab\nabcdefghij\ncd\n"));
    }

    @Test
    void separatedRecordsKeepTheirBytesAndStarts() throws IOException {
        // the separator's first byte once more before it
        assertEquals(List.of("0:a:", "5:b"), split(RecordIteratorFactory.createSeparateRecordIterator("::;", 0), "a:::;b::;"));
        // the input ends with the separator's first byte: a record of its own
        assertEquals(List.of("0:ab", "4:|"), split(RecordIteratorFactory.createSeparateRecordIterator("||", 0), "ab|||"));
        // a stream handing out three bytes a read, so that reads cut the separators
        byte[] input = "ab||cd||ef".getBytes(StandardCharsets.US_ASCII);
        InputStream threeByThree = new FilterInputStream(new ByteArrayInputStream(input)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertEquals(List.of("0:ab", "4:cd", "8:ef"), split(RecordIteratorFactory.createSeparateRecordIterator("||", 0), threeByThree, input.length));
        // a line of the max length, its line end not counted
        assertEquals(List.of("0:abcde", "6:f"), split(RecordIteratorFactory.createSeparateRecordIterator("\\n", 0, 5, true), "abcde\nf\n"));
    }

    @Test
    void startEndRecordsAreFoundAcrossBufferRefills() throws IOException {
        CharRecordIterator.Builder builder = CharRecordIterator.newBuilder().setBufferSize(16)
                .setStartMatcher(new TextMatcher("<r>")).setEndMatcher(new TextMatcher("</r>"));
        // the next start text cut by the last refill, which reads less than a buffer
        assertEquals(List.of("0:<r>abcd</r>", "14:<r></r>"), split(builder.build(), "<r>abcd</r>xyz<r></r>"));
        // a megabyte inside a record, then one without a start text
        String record = "<r>" + "x".repeat(1 << 20) + "</r>";
        assertEquals(List.of("0:" + record), split(builder.build(), record + "x".repeat(1 << 20)));
    }

    @Test
    void truncatedLastBlockIsAnError() {
        byte[] first = block("abc", "de");
        byte[] input = ByteBuffer.allocate(first.length + 10).put(first).put(block("fghijk"), 0, 10).array();
        IOException e = assertThrows(IOException.class, () -> split(RecordIteratorFactory.createVariableBlockedSignatureRecordIterator(100, 1, 10), input));
        assertEquals("The block at position 17 is truncated: 14 bytes expected, 10 read", e.getMessage());
    }

    @Test
    void reportCountsRecordsOfASplit() throws IOException {
        IRecordIterator iterator = RecordIteratorFactory.createFixedRecordIterator(4, 0);
        byte[] input = "AAAABBBBCC".getBytes(StandardCharsets.US_ASCII);
        iterator.initialize(new ByteArrayInputStream(input), 0, input.length);
        RecordReport.RecordReportResults results = new RecordReport(iterator).report();
        assertEquals("records=3, minLength=2, maxLength=4, bytesRead=10", results.toString());
        assertEquals(1f, iterator.getProgress());
    }
}
