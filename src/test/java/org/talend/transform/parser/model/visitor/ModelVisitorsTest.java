/*
 * Checks three model visitors, PrintingVisitor, SummaryPrintingVisitor and CountingVisitor, on a
 * model that refers to itself. recursiveModel builds folder root, then subfolder types, then
 * structure node. node is a sequence with an integer attribute id and a repeated element child
 * whose type is node itself. Each visitor starts from the root folder through accept and returns
 * its result from toString. The tests expect printing to stop at the cycle with "preventing
 * recursive call..." and counting to see each node only once.
 */
package org.talend.transform.parser.model.visitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelSequenceType;

class ModelVisitorsTest {

    /** A folder holding "node": a sequence with an id attribute and a repeated child of its own type. */
    private static ModelFolder recursiveModel() {
        ModelFactory factory = new ModelFactory();
        ModelFolder root = factory.aFolder("root");
        // Passing root makes types a subfolder of root, which the printer shows as "parentFolder:
        // root".
        ModelFolder types = factory.aFolder("types", root);
        ModelSequenceType node = factory.aSequenceType().setName(new QName("urn:t", "node"));
        node.getAttributes().put(new QName("id"), factory.anAttribute(new QName("id")).setType(factory.anIntegerType()));
        // Setting child's type to node closes the cycle that the visitors must detect.
        ModelElement child = factory.anElement(new QName("urn:t", "child")).setFormQualified(true).setType(node);
        // minOccurs 0 and maxOccurs -1 make child optional and unbounded, and they are printed as
        // these exact numbers.
        child.setMinOccurs(0).setMaxOccurs(-1);
        node.addElement(child);
        // Registers node as structure "node" in types, which the summary prints as path
        // /root/types/node.
        factory.aTypeStructure("node", node, types);
        return root;
    }

    @Test
    void printsTheModelAndStopsAtRecursion() {
        ModelFolder root = recursiveModel();
        PrintingVisitor printer = new PrintingVisitor();
        root.accept(printer);
        String printed = printer.toString();
        // Each nesting level adds four spaces of indentation, and list entries start with "- ".
        assertTrue(printed.startsWith("root:\n    subFolders:\n    - types:\n        parentFolder: root\n"), printed);
        assertTrue(printed.contains("            attributes:\n"
                + "            - id\n"
                + "                type:\n"
                + "                    primitiveType: integer\n"
                + "            elements:\n"
                + "            - {urn:t}child\n"
                + "                minOccurs: 0\n"
                + "                maxOccurs: -1\n"), printed);
        // the child's type is printed once more, down to the child again
        assertTrue(printed.endsWith("                    - {urn:t}child\n"
                + "                        preventing recursive call...\n"), printed);

        // The summary prints only the structure path, then the type and element names, and stops
        // at the same cycle.
        SummaryPrintingVisitor summary = new SummaryPrintingVisitor();
        root.accept(summary);
        assertEquals("/root/types/node\n"
                + "    Sequence:node\n"
                + "        Element:child\n"
                + "        preventing recursive call...\n", summary.toString());
    }

    @Test
    void countsEachNodeOnce() {
        CountingVisitor counter = new CountingVisitor();
        recursiveModel().accept(counter);
        String counts = counter.toString();
        // Counts are right-aligned in fixed columns. There are two folders (root and types) and
        // one structure.
        assertTrue(counts.startsWith("ModelFolder             :       2\n"
                + "ModelTypeStructure      :       1\n"), counts);
        // Even though child refers back to node, the sequence type is counted once.
        assertTrue(counts.contains("ModelSequenceType       :       1\n"), counts);
        // Types that do not occur are still listed with a count of 0.
        assertTrue(counts.contains("ModelIntegerType        :       1\n"
                + "ModelFloatType          :       0\n"
                + "ModelStringType         :       0\n"
                + "ModelAttribute          :       1\n"
                + "ModelElement            :       1\n"), counts);
        // The link from child to its type node is counted once; no element points to another
        // element.
        assertTrue(counts.endsWith("Element -> element      :       0\n"
                + "Element -> type         :       1\n"), counts);
    }
}
