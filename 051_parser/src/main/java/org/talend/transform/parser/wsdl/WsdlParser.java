/*
 * Pulls the XML Schemas embedded in WSDL documents and parses them like plain XSD. read turns each
 * source into a DOM, collects every schema inside wsdl:types, copies namespace declarations and
 * the target namespace from the WSDL root onto each schema so it stands alone, then reads each one
 * into one XmlSchemaCollection under its own system id. parse then hands the collection to
 * XsdParser.parseAndOptimize, which fills the XsdParserResult. The progress monitor is checked for
 * cancellation between steps, and the result stays empty when the user cancels or no schema is
 * found.
 */
package org.talend.transform.parser.wsdl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;

import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.talend.transform.parser.ParserProgressMonitor;
import org.talend.transform.parser.ParserSourceUtils;
import org.talend.transform.parser.xsd.XsdParser;
import org.talend.transform.parser.xsd.XsdParserResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Parser for WSDL resources.
 */
public class WsdlParser {

    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    private static final String XML_NS_PREFIX = "xmlns:";
    private static final String WSDL_SCHEMA_TAG = "schema";
    private static final String WSDL_TYPES_TAG = "types";
    private static final String WSDL_TARGET_NS_ATTR = "targetNamespace";

    private static final String WSDL_FILE_EXT = ".wsdl";

    public static final String SYSTEM_ID_PREFIX = "urn:tlnd:";

    private WsdlParser() {
    }

    /**
     * Parses the schemas embedded in the WSDL sources of the parameters.
     *
     * @param parms the parser parameters holding the sources
     * @param pm the progress monitor
     * @return the result of the parsing
     */
    public static XsdParserResult parse(final WsdlParserParameters parms, final ParserProgressMonitor pm) {
        final XsdParserResult result = new XsdParserResult();
        // Message keys come from the xsd package bundle, not the wsdl one.
        pm.beginTask(org.talend.transform.parser.xsd.Messages.getMessage("WsdlParser.StartMsg"), 200);

        final XmlSchemaCollection schemaCol = read(parms.getSources(), parms.getSourcesOrigin(), parms.getBaseUri(),
                pm);
        if (pm.isCancelled())
            return result;
        // With no embedded schema, XsdParser is never called and the empty result is returned.
        if (schemaCol.getXmlSchemas().length == 0) {
            pm.done();
            return result;
        }

        XsdParser.parseAndOptimize(schemaCol, parms, result, pm);
        pm.done();
        return result;
    }

    /*
     * Get all sources schemas as uninterpreted SchemaCollection
     */
    private static XmlSchemaCollection read(final List<Source> sources, final String sourcesOrigin, final String baseUri,
                                            final ParserProgressMonitor pm) {

        XmlSchemaCollection schemaCol = new XmlSchemaCollection();
        pm.beginSubTask(org.talend.transform.parser.xsd.Messages.getMessage("WsdlParser.ReadMsg"), 10, 1);
        pm.beginItem(org.talend.transform.parser.xsd.Messages.getMessage("WsdlParser.ReadSchemaMsg", sourcesOrigin));
        try {
            // Schemas get synthetic system ids, so the resolver swaps those for the collection
            // base URI set below; imports and includes then resolve against baseUri.
            schemaCol.setSchemaResolver(new WsdlURIResolver());
            schemaCol.setBaseUri(baseUri);

            final List<Source> simpleSources = ParserSourceUtils.toSimpleSources(sources, WSDL_FILE_EXT, pm);
            final List<Element> schemaSources = new ArrayList<>();
            // Once cancelled, every remaining source is skipped before its DOM is built; the
            // stream still walks the list.
            simpleSources.stream().filter((v) -> !pm.isCancelled())
                    .forEach((s) -> getSchemaElements(ParserSourceUtils.toDom(s), schemaSources));

            // possibly user cancelled
            if (pm.isCancelled() || schemaSources.size() == 0)
                return schemaCol;

            // read it, using the artificial systemId
            int pos = 0;
            // System ids are urn:tlnd:0, urn:tlnd:1 and so on, one per schema element, so each is
            // unique within the collection and carries the prefix WsdlURIResolver tests.
            for (final Element el : schemaSources) {
                if (pm.isCancelled())
                    return schemaCol;
                schemaCol.read(el, SYSTEM_ID_PREFIX + pos);
                pos++;
            }
        } finally {
            // In a finally block, so the item is closed on early return after cancellation and on
            // exceptions from read.
            pm.doneItem();
        }

        return schemaCol;
    }

    /**
     * Only the root element's declarations are copied; those on types or other ancestors are not.
     * Example: root with xmlns:tns="urn:a" targetNamespace="urn:a" and a schema with neither gets
     * both, so tns:Foo still resolves once the schema is read apart from the WSDL.
     */
    private static void getSchemaElements(final Document d, final List<Element> l) {
        final List<Attr> docNsAttrs = getNsAttributes(d.getDocumentElement());
        Attr docTns = getTargetNsAttribute(d.getDocumentElement());
        final NodeList types = d.getElementsByTagNameNS(WSDL_NS, WSDL_TYPES_TAG);
        for (int i = 0; i < types.getLength(); i++) {
            final Element type = (Element) types.item(i);
            // Matches xsd:schema descendants at any depth under this types element.
            final NodeList schemas = type.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", WSDL_SCHEMA_TAG);
            for (int j = 0; j < schemas.getLength(); j++) {
                final Element schemaEl = (Element) schemas.item(j);
                // Declarations already on the schema win, because inject skips names it already
                // has.
                inject(schemaEl, docNsAttrs);
                final Attr tnsAttr = getTargetNsAttribute(schemaEl);
                if (tnsAttr == null && docTns != null)
                    inject(schemaEl, docTns);
                l.add(schemaEl);
            }
        }
    }

    private static List<Attr> getNsAttributes(final Element el) {
        final List<Attr> l = new ArrayList<>();
        final NamedNodeMap m = el.getAttributes();
        for (int i = 0; i < m.getLength(); i++) {
            final Attr attr = (Attr) m.item(i);
            // Only prefixed declarations match; a default namespace written as plain xmlns lacks
            // the colon and is not copied.
            if (attr.getNodeName().startsWith(XML_NS_PREFIX))
                l.add(attr);
        }
        return l;
    }

    private static Attr getTargetNsAttribute(final Element el) {
        final NamedNodeMap m = el.getAttributes();
        for (int i = 0; i < m.getLength(); i++) {
            final Attr attr = (Attr) m.item(i);
            if (attr.getNodeName().equals(WSDL_TARGET_NS_ATTR))
                return attr;
        }
        // No targetNamespace attribute on the element gives null, which getSchemaElements treats
        // as nothing to inherit.
        return null;
    }

    private static void inject(final Element el, final List<Attr> attrs) {
        attrs.forEach((a) -> inject(el, a));
    }

    private static void inject(final Element el, final Attr attr) {
        if (attr != null && !el.hasAttribute(attr.getNodeName())) {
            // A DOM attribute node may belong to one element only, so a shallow clone is attached
            // instead of the root's own node.
            el.setAttributeNode((Attr) attr.cloneNode(false));
        }
    }
}
