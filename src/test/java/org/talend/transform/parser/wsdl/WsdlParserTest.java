/*
 * Checks that WsdlParser takes the XML Schema embedded in a WSDL document's types section and
 * builds structures from it. The result is returned as an XsdParserResult, the same type the XSD
 * parser returns. The one test writes a WSDL whose schema uses the q prefix and target namespace
 * declared only on the definitions element. It then finds the global element under the Elements
 * folder, in subfolders made from the namespace.
 */
package org.talend.transform.parser.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.parser.ParserProgressMonitorImpl;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.xsd.XsdParserResult;

class WsdlParserTest {

    @TempDir
    Path dir;

    @Test
    void embeddedSchemaGivesStructures() throws IOException {
        // the schema takes its prefixes and target namespace from the definitions element
        Path wsdl = dir.resolve("quotes.wsdl");
        Files.writeString(wsdl, """
                <wsdl:definitions xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/"
                    xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:q="urn:example:quotes"
                    targetNamespace="urn:example:quotes">
                  <wsdl:types>
                    <xs:schema elementFormDefault="qualified">
                      <xs:element name="getQuote">
                        <xs:complexType>
                          <xs:sequence>
                            <xs:element name="symbol" type="xs:string" maxOccurs="unbounded"/>
                            <xs:element name="price" type="q:Price"/>
                          </xs:sequence>
                        </xs:complexType>
                      </xs:element>
                      <xs:simpleType name="Price">
                        <xs:restriction base="xs:decimal"/>
                      </xs:simpleType>
                    </xs:schema>
                  </wsdl:types>
                  <wsdl:message name="getQuoteRequest"><wsdl:part name="body" element="q:getQuote"/></wsdl:message>
                </wsdl:definitions>""");

        // The WSDL file's URI is the only source. Results go into a target folder named "quotes".
        WsdlParserParameters parms = new WsdlParserParameters()
                .setSources(List.of(new StreamSource(wsdl.toUri().toString())))
                .setTargetFolderName("quotes");
        // parse is called statically, with no parser instance.
        XsdParserResult result = WsdlParser.parse(parms, new ParserProgressMonitorImpl());

        assertTrue(result.getWarnings().isEmpty(), result.getWarnings().toString());
        // The namespace urn:example:quotes is split into folders: example, then quotes. The "urn"
        // scheme does not become a folder.
        ModelFolder elements = result.getTargetFolder().getSubFolders().get("Elements")
                .getSubFolders().get("example").getSubFolders().get("quotes");
        ModelElement getQuote = ((ModelElementStructure) elements.getStructures().get("getQuote")).getElement();
        // QName.toString gives {namespace}localName, and the namespace here comes from the
        // definitions element.
        assertEquals("{urn:example:quotes}getQuote", getQuote.getName().toString());
        ModelSequenceType type = (ModelSequenceType) getQuote.getType();
        // price is present, so the q:Price reference resolved through the prefix declared on
        // definitions.
        assertEquals("[symbol, price]", type.getElements().stream().map(ModelElement::getLocalName).toList().toString());
        // maxOccurs="unbounded" becomes Long.MAX_VALUE here, not the -1 used by the JSON-based
        // parsers.
        assertEquals(Long.MAX_VALUE, type.getElements().get(0).getMaxOccurs());
    }
}
