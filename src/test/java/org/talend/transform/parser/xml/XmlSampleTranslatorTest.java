/*
 * Checks XmlSampleTranslator, which infers a model structure from a parsed XML sample document.
 * Each test parses an XML string with a namespace-aware DocumentBuilderFactory. It then translates
 * the DOM into a structure named "order" inside a folder from the same ModelFactory, and inspects
 * the sequence type. Repeated sibling elements are expected to merge into one unbounded element
 * holding the union of their children. Text values are typed as integer, decimal, boolean or
 * string, and the prefixes seen for each namespace are recorded.
 */
package org.talend.transform.parser.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.talend.transform.parser.model.ModelBooleanType;
import org.talend.transform.parser.model.ModelDecimalType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelTypeStructure;
import org.talend.transform.parser.model.visitor.CountingVisitor;
import org.xml.sax.InputSource;

class XmlSampleTranslatorTest {

    /**
     * Matches the namespace bound to prefix o in the first sample.
     */
    private static final String NS = "urn:orders";

    @Test
    void translatesASampleIntoAStructure() throws Exception {
        String xml = "<o:order xmlns:o='urn:orders' id='7'>"
                + "<o:item><o:qty>2</o:qty><o:price>1.5</o:price></o:item>"
                + "<o:item><o:qty>3</o:qty><o:price>2.25</o:price><o:note>gift</o:note></o:item>"
                + "<o:paid>true</o:paid></o:order>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the DOM nodes would carry no namespace URIs, so o:order
        // could not resolve to urn:orders.
        dbf.setNamespaceAware(true);
        ModelFactory factory = new ModelFactory();
        ModelFolder folder = factory.aFolder("samples");
        XmlSampleTranslator translator = new XmlSampleTranslator(factory, folder);

        // The structure is created in the folder given to the translator, under the name passed
        // here, which gives path /samples/order.
        ModelTypeStructure structure = translator.translate("order",
                dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))));

        assertEquals("/samples/order", structure.getPath());
        // Maps each namespace to the set of prefixes used for it. Only o was used for urn:orders.
        assertEquals(Map.of(NS, Set.of("o")), translator.getNs2Prefixes());
        ModelSequenceType order = (ModelSequenceType) structure.getType();
        assertEquals(new QName(NS, "order"), order.getName());
        // The unprefixed attribute id has no namespace, so its QName has only a local part.
        assertEquals(Set.of(new QName("id")), order.getAttributes().keySet());
        assertEquals(List.of("item", "paid"), localNames(order));

        // the two items are merged into one repeated element holding all their children
        ModelElement item = order.getElements().get(0);
        // The merged item element gets minimum occurrence 0 and -1 for an unbounded maximum.
        assertEquals(0, item.getMinOccurs());
        assertEquals(-1, item.getMaxOccurs());
        ModelSequenceType itemType = (ModelSequenceType) item.getType();
        // note appears only in the second item and is appended after the children shared by both
        // items.
        assertEquals(List.of("qty", "price", "note"), localNames(itemType));
        // qty values 2 and 3 are expected to give an integer type.
        assertInstanceOf(ModelIntegerType.class, itemType.getElements().get(0).getType());
        ModelDecimalType price = (ModelDecimalType) itemType.getElements().get(1).getType();
        // price values 1.5 and 2.25 have 1 and 2 fraction digits; the merged decimal keeps the
        // larger, 2.
        assertEquals(2, price.getFractionDigits());
        assertInstanceOf(ModelStringType.class, itemType.getElements().get(2).getType());
        // The text "true" of paid is expected to give a boolean type.
        assertInstanceOf(ModelBooleanType.class, order.getElements().get(1).getType());

        // the attribute has no type: the counting visitor takes it as it is
        CountingVisitor counter = new CountingVisitor();
        folder.accept(counter);
        // The 5 elements are item, paid, qty, price and note: the two item occurrences count as
        // one element.
        assertTrue(counter.toString().contains("ModelAttribute          :       1\n"
                + "ModelElement            :       5\n"), counter.toString());
    }

    @Test
    void childrenInAnotherOrderAreMergedAndDottedTextsStayStrings() throws Exception {
        // The second item lists price before qty, and version holds text with two dots.
        String xml = "<order><item><qty>2</qty><price>1</price></item><item><price>1.5</price><qty>3</qty></item>"
                + "<version>1.2.3</version></order>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        ModelFactory factory = new ModelFactory();
        ModelSequenceType order = (ModelSequenceType) new XmlSampleTranslator(factory, factory.aFolder("samples"))
                .translate("order", dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))).getType();

        // each child once, typed by both items
        ModelSequenceType itemType = (ModelSequenceType) order.getElements().get(0).getType();
        // The child order of the first item is kept, and the reordered children merge into the
        // existing elements instead of being added again.
        assertEquals(List.of("qty", "price"), localNames(itemType));
        // price values "1" and "1.5" merge into a decimal with 1 fraction digit.
        assertEquals(1, ((ModelDecimalType) itemType.getElements().get(1).getType()).getFractionDigits());
        // "1.2.3" cannot be read as a number, so version stays a string.
        assertInstanceOf(ModelStringType.class, order.getElements().get(1).getType());
    }

    private static List<String> localNames(ModelSequenceType type) {
        return type.getElements().stream().map(ModelElement::getLocalName).collect(Collectors.toList());
    }
}
