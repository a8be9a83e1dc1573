/*
 * Builds an EDIFACT directory archive in a temporary folder from test resources, parses it with
 * EdifactParser, and checks the resulting model folder. The checks cover message structures
 * wrapped in the interchange envelope, segment groups with their occurrences, and shared composite
 * and element structures. The second test leaves out the segment part and expects the parse to be
 * refused.
 */
package org.talend.transform.parser.edifact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.parser.ParserProgressMonitorImpl;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelTypeStructure;

class EdifactParserTest {

    /**
     * JUnit creates and removes this folder for each test, and directoryZip writes d96a.zip into
     * it.
     */
    @TempDir
    Path dir;

    /** A directory zip as published: one inner zip per directory part, each with its text file. */
    private Path directoryZip(String... parts) throws IOException {
        Path zip = dir.resolve("d96a.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String part : parts) {
                // The message part EDMD holds the ORDERS message file ORDERS_D.96A; every other
                // part's file is named after the part.
                String file = part.equals("EDMD") ? "ORDERS_D.96A" : part + ".96A";
                out.putNextEntry(new ZipEntry(part + ".ZIP"));
                out.write(innerZip(file));
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * Zips one resource from this test's package, read through getResourceAsStream, into a byte
     * array holding a single entry of the same name.
     */
    private byte[] innerZip(String file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes);
                InputStream in = getClass().getResourceAsStream(file)) {
            out.putNextEntry(new ZipEntry(file));
            in.transferTo(out);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    void directoryGivesMessagesCompositesAndElements() throws IOException {
        // All five parts are included: EDCD, EDED, EDMD, EDSD and UNCL.
        Path zip = directoryZip("EDCD", "EDED", "EDMD", "EDSD", "UNCL");

        ModelFolder folder = EdifactParser.parse(zip, "D96A", new ParserProgressMonitorImpl());

        // Exactly three sub-folders result; no folder for segments appears among them.
        assertEquals("[Composites, Elements, Messages]", folder.getSubFolders().keySet().toString());
        ModelTypeStructure orders = (ModelTypeStructure) folder.getSubFolders().get("Messages").getStructures().get("ORDERS");
        ModelSequenceType msg = (ModelSequenceType) orders.getType();
        // the message sits in the interchange envelope: UNB, group UNG..UNE with the message loop, UNZ
        ModelSequenceType unb = (ModelSequenceType) msg.getElements().get(0).getType();
        assertEquals("Loop-UNB", unb.getName().getLocalPart());
        assertEquals("[UNB, Loop-UNG, UNZ]", names(unb));
        ModelSequenceType ung = (ModelSequenceType) unb.getElements().get(1).getType();
        assertEquals("[UNG, Loop-UNH, UNE]", names(ung));
        ModelSequenceType unh = (ModelSequenceType) ung.getElements().get(1).getType();
        assertEquals("[UNH, BGM, DTM, Loop-RFF-DTM, UNT]", names(unh));
        // Loop-RFF-DTM is the fourth child of the message loop. It is optional, can occur up to
        // ten times, and holds RFF then DTM.
        ModelElement group = unh.getElements().get(3);
        assertEquals(0, group.getMinOccurs());
        assertEquals(10, group.getMaxOccurs());
        assertEquals("[RFF, DTM]", names((ModelSequenceType) group.getType()));

        // composites and coded elements become shared structures, service ones included; S009 of
        // UNH is restricted by the message's segment clarification, so it is the message's own
        assertEquals("[C002, C506, C507, S001, S002, S003, S004, S005, S006, S007, S008, S010]",
                folder.getSubFolders().get("Composites").getStructures().keySet().toString());
        assertEquals("[0001, 0002, 0029, 0031, 0035, 0051, 0073, 1001, 1153, 2005]",
                folder.getSubFolders().get("Elements").getStructures().keySet().toString());
        // S009 is reached inside the UNH segment as its second element, since it is not among the
        // shared composites.
        ModelSequenceType s009 = (ModelSequenceType) ((ModelSequenceType) unh.getElements().get(0).getType())
                .getElements().get(1).getType();
        // The fourth component of S009 allows a single code, UN, mapped to its description.
        ModelPrimitiveType<?> agency = (ModelPrimitiveType<?>) s009.getElements().get(3).getType();
        assertEquals("{UN=UN/CEFACT}", agency.getEnumeration().toString());
    }

    @Test
    void directoryWithoutSegmentsIsRefused() throws IOException {
        Path zip = directoryZip("EDCD", "EDED", "EDMD", "UNCL");
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> EdifactParser.parse(zip, "D96A", new ParserProgressMonitorImpl()));
        // The message is passed as the failure text, so a different error shows what was thrown.
        assertTrue(e.getMessage().contains("no segment directory"), e.getMessage());
    }

    /**
     * Lists the local names of a sequence's elements in order, as a string such as [RFF, DTM].
     */
    private static String names(ModelSequenceType type) {
        return type.getElements().stream().map(ModelElement::getLocalName).toList().toString();
    }
}
