/*
 * Checks XsdParser on schema files in a temporary folder. parse uses the file URI as the single
 * source and "orders" as the target folder. The tests cover a schema that imports another by
 * relative location, how namespaces map to folders, two same-named types that land in one folder,
 * a warning for an unresolved type, and an exception for malformed XML. Results are split into
 * Elements and Types folders, each divided into folders made from the namespace's tokens, and the
 * folder helper walks these by name.
 */
package org.talend.transform.parser.xsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.XmlSchemaException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.parser.ParserProgressMonitorImpl;
import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;

class XsdParserTest {

    @TempDir
    Path dir;

    private XsdParserResult parse(Path xsd) {
        XsdParserParameters parms = new XsdParserParameters()
                .setSources(List.of(new StreamSource(xsd.toUri().toString())))
                .setTargetFolderName("orders");
        return XsdParser.parse(parms, new ParserProgressMonitorImpl());
    }

    @Test
    void schemaWithImportGivesStructuresAndTypes() throws IOException {
        // address.xsd is written first because orders.xsd imports it through the relative
        // schemaLocation, which resolves against the orders file's URI.
        Files.writeString(dir.resolve("address.xsd"), """
                <xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema" targetNamespace="urn:example:address"
                    elementFormDefault="qualified">
                  <xs:complexType name="Address">
                    <xs:sequence>
                      <xs:element name="street" type="xs:string"/>
                      <xs:element name="city" type="xs:string"/>
                    </xs:sequence>
                  </xs:complexType>
                </xs:schema>""");
        Path orders = dir.resolve("orders.xsd");
        Files.writeString(orders, """
                <xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:a="urn:example:address"
                    xmlns:o="urn:example:orders" targetNamespace="urn:example:orders" elementFormDefault="qualified">
                  <xs:import namespace="urn:example:address" schemaLocation="address.xsd"/>
                  <xs:element name="order" type="o:Order"/>
                  <xs:complexType name="Order">
                    <xs:sequence>
                      <xs:element name="shipTo" type="a:Address"/>
                      <xs:element name="line" type="xs:string" maxOccurs="unbounded"/>
                    </xs:sequence>
                    <xs:attribute name="id" type="xs:int" use="required"/>
                  </xs:complexType>
                </xs:schema>""");

        XsdParserResult result = parse(orders);

        assertTrue(result.getWarnings().isEmpty(), result.getWarnings().toString());
        ModelFolder target = result.getTargetFolder();
        // Checked through toString, so Elements is expected before Types.
        assertEquals("[Elements, Types]", target.getSubFolders().keySet().toString());
        // one folder per namespace token: urn:example:orders gives example/orders
        ModelFolder elements = folder(target, "Elements", "example", "orders");
        ModelElement order = ((ModelElementStructure) elements.getStructures().get("order")).getElement();
        ModelSequenceType orderType = (ModelSequenceType) order.getType();
        // The element's type is the named complex type Order, which is kept as its own structure
        // under Types rather than inside the element.
        assertEquals("/orders/Types/example/orders/Order", orderType.getStructure().getPath());
        // The attribute is unqualified, so it is looked up by a namespace-less QName. xs:int maps
        // to an integer type.
        ModelAttribute id = orderType.getAttributes().get(new QName("id"));
        assertTrue(id.getType() instanceof ModelIntegerType);
        ModelElement shipTo = orderType.getElements().get(0);
        // the type of the imported schema, in its own namespace folder
        assertEquals("/orders/Types/example/address/Address", shipTo.getType().getStructure().getPath());
        // Its two children are street and city.
        assertEquals(2, ((ModelSequenceType) shipTo.getType()).getElements().size());
        ModelElement line = orderType.getElements().get(1);
        // elementFormDefault="qualified" puts the local element line in the schema's target
        // namespace.
        assertEquals("{urn:example:orders}line", line.getName().toString());
        // maxOccurs="unbounded" becomes Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, line.getMaxOccurs());
        assertTrue(folder(target, "Types", "example", "address").getStructures().containsKey("Address"));
    }

    @Test
    void typesOfOneNameInOneFolderKeepEachTheirStructure() throws IOException {
        // urn:example:orders and http://example/orders both give the folder example/orders
        List<Source> sources = new ArrayList<>();
        // The two namespaces differ only in scheme and separators, and both reduce to the tokens
        // example and orders.
        for (String namespace : List.of("urn:example:orders", "http://example/orders")) {
            // The file names come from the list size before each add: 0.xsd, then 1.xsd.
            Path xsd = dir.resolve(sources.size() + ".xsd");
            Files.writeString(xsd, "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='" + namespace + "'>"
                    + "<xs:complexType name='Order'><xs:sequence><xs:element name='id' type='xs:string'/></xs:sequence>"
                    + "</xs:complexType></xs:schema>");
            sources.add(new StreamSource(xsd.toUri().toString()));
        }
        XsdParserResult result = XsdParser.parse(new XsdParserParameters().setSources(sources)
                .setTargetFolderName("orders"), new ParserProgressMonitorImpl());

        // The second Order gets the suffix "_1" instead of replacing the first. A Set is compared,
        // so the test does not fix which namespace keeps the plain name.
        assertEquals(Set.of("Order", "Order_1"), folder(result.getTargetFolder(), "Types", "example", "orders").getStructures().keySet());
    }

    private static ModelFolder folder(ModelFolder folder, String... path) {
        for (String name : path) {
            // A missing name gives null, and any further name in the path then throws
            // NullPointerException.
            folder = folder.getSubFolders().get(name);
        }
        return folder;
    }

    @Test
    void unresolvedTypeGivesWarning() throws IOException {
        Path xsd = dir.resolve("broken.xsd");
        Files.writeString(xsd, """
                <xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema">
                  <xs:element name="item">
                    <xs:complexType><xs:sequence><xs:element name="code" type="Missing"/></xs:sequence></xs:complexType>
                  </xs:element>
                </xs:schema>""");
        XsdParserResult result = parse(xsd);
        // An unresolved type does not stop parsing; it is reported as a warning that quotes the
        // type name as written.
        assertEquals(List.of("Unresolved type: Missing"), result.getWarnings());
        // the element is kept, typed as a string
        ModelElement item = ((ModelElementStructure) folder(result.getTargetFolder(), "Elements")
                .getStructures().get("item")).getElement();
        ModelElement code = ((ModelSequenceType) item.getType()).getElements().get(0);
        assertTrue(code.getType() instanceof ModelStringType);
    }

    @Test
    void malformedSchemaFails() throws IOException {
        Path xsd = dir.resolve("bad.xsd");
        // The document ends inside a start tag, so it is not well-formed XML.
        Files.writeString(xsd, "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element");
        // Malformed XML is expected to throw XmlSchemaException from parse, not to become a
        // warning.
        XmlSchemaException e = assertThrows(XmlSchemaException.class, () -> parse(xsd));
        // Only part of the message is checked: the text reported for a document that ends inside a
        // tag.
        assertTrue(e.getMessage().contains("must start and end within the same entity"), e.getMessage());
    }
}
