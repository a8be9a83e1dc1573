/*
 * Runs the report and splitter command-line mains of the sample signature on a generated EBCDIC
 * file made of a header and fixed records. stdout captures what a main prints. The tests check the
 * report's counts, the split files' sizes and contents, the usage text and the failures on bad
 * arguments.
 */
package org.talend.transform.signature.utils.sample;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FcustdatMainsTest {

    /**
     * JUnit gives each test a fresh folder, so output folders and split files never carry over.
     */
    @TempDir
    Path dir;

    /** A 4-byte header, then ten 24-byte EBCDIC records, each ending in digits. */
    private Path customerFile() throws Exception {
        StringBuilder sb = new StringBuilder("HDR1");
        for (int i = 1; i <= 10; i++) {
            // 6 + 8 + 2 + 2 + 4 + 2 = 24 characters, for example "000003CUSTOMER03  001203"; with
            // "HDR1" the file holds 4 + 240 bytes.
            sb.append(String.format("%06dCUSTOMER%02d  0012%02d", i, i, i));
        }
        return Files.write(dir.resolve("fcustdat.bin"), sb.toString().getBytes(Charset.forName("IBM037")));
    }

    private static String stdout(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes sure everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(captured, true));
        try {
            run.run();
        } finally {
            // Restored in finally, so a main that throws still leaves System.out as it found it
            // for later tests.
            System.setOut(out);
        }
        // Decoded with the platform's default charset, the one the wrapping PrintStream encoded
        // with.
        return captured.toString();
    }

    @Test
    void reportCountsTheRecords() throws Exception {
        String input = customerFile().toString();
        String report = stdout(() -> FcustdatSignatureReportMain.main(new String[] { "-i", input }));
        assertTrue(report.contains("| Total number of records found    |              10 |"), report);
        assertTrue(report.contains("| Header length                    |               4 |"), report);
        assertTrue(report.contains("| Maximum record length            |              24 |"), report);
    }

    @Test
    void reportOfAFileWithoutRecordsGivesNoRecordLength() throws Exception {
        // Eleven header-like bytes with no record in them.
        String input = Files.write(dir.resolve("header.bin"), "HEADER ONLY".getBytes(Charset.forName("IBM037"))).toString();
        String report = stdout(() -> FcustdatSignatureReportMain.main(new String[] { "-i", input }));
        assertTrue(report.contains("| Total number of records found    |               0 |"), report);
        // With no records, the minimum and maximum lengths are both reported as 0.
        assertTrue(report.contains("| Minimum record length            |               0 |"), report);
        assertTrue(report.contains("| Maximum record length            |               0 |"), report);
    }

    @Test
    void splitterCutsAtRecordStarts() throws Exception {
        Path input = customerFile();
        Path out = dir.resolve("out");
        FcustdatFileSplitterMain.main(
                new String[] { "-i", input.toString(), "-o", out.toString(), "-s", "50", "-bl", "30" });

        byte[] data = Files.readAllBytes(input);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Each size is a multiple of 24, so the files hold whole records, 2, 2, 3, 2 and 1 of
        // them, 240 bytes in all.
        int[] sizes = { 48, 48, 72, 48, 24 };
        for (int i = 0; i < sizes.length; i++) {
            byte[] split = Files.readAllBytes(out.resolve("fcustdat" + i + ".bin"));
            assertEquals(sizes[i], split.length);
            joined.writeBytes(split);
        }
        // No file beyond the five checked ones is written.
        assertEquals(sizes.length, out.toFile().list().length);
        // all but the header, in order
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 4, data.length), joined.toByteArray());
    }

    @Test
    void withoutInputEachGivesItsUsage() {
        assertTrue(stdout(() -> FcustdatFileSplitterMain.main(new String[0]))
                .startsWith("usage: java -jar tdm-sig-sample-splitter.jar followed by:"));
        assertTrue(stdout(() -> FcustdatSignatureReportMain.main(new String[0]))
                .startsWith("usage: java -jar tdm-sig-sample-report.jar followed by:"));

        String out = new File(dir.toFile(), "out").toString();
        // Without -i the splitter fails, and the argument error is carried as the cause of the
        // RuntimeException.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> FcustdatFileSplitterMain.main(new String[] { "-o", out, "-s", "50" }));
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
    }

    @Test
    void splitterFailsWhenItsOutputFolderCannotBeMade() throws Exception {
        String input = customerFile().toString();
        // The input is a regular file, so no folder can be created beneath it.
        String out = new File(input, "out").toString(); // a folder inside a file
        assertThrows(RuntimeException.class,
                () -> FcustdatFileSplitterMain.main(new String[] { "-i", input, "-o", out, "-s", "50" }));
    }
}
