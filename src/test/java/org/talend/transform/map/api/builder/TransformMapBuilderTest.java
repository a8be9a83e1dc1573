/*
 * Checks that a MapBuilder assembles a TransformMap from its settings and from the output element
 * tree a subclass returns, and that a canceled progress monitor stops the build. The built map is
 * serialized to XML and parsed with DOM, so the asserts check element and attribute names of the
 * serialized form.
 */
package org.talend.transform.map.api.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.map.api.TransformMap;
import org.talend.transform.map.api.builder.internal.MapElem;
import org.talend.transform.map.api.builder.internal.Primitive;
import org.talend.transform.map.api.builder.internal.Sequence;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class TransformMapBuilderTest {

    /** A builder as the unflattening map builder is: the output tree is the subclass's. */
    static class RowsMapBuilder extends MapBuilder {
        /**
         * One unit of total work matches the single worked(1) call in buildOutputMapElem.
         */
        @Override
        protected int getTotalWork() {
            return 1;
        }

        @Override
        protected MapElem buildOutputMapElem(ProgressMonitor monitor) {
            monitor.worked(1);
            // The output tree is a rows sequence with one primitive child id, so the serialized
            // outputMapElem has child elements.
            return new Sequence.Builder().name("rows").addChild(new Primitive.Builder().name("id").build()).build();
        }
    }

    @Test
    void buildsTheMapDocument() throws Exception {
        MapBuilder builder = new RowsMapBuilder();
        builder.setMapName("rows_Map");
        builder.setInputRootName("orders");
        builder.setOutputStructurePath("Structures/rows.xml");
        builder.addInputNamespace("urn:orders", "o");

        TransformMap map = builder.build(new NullProgressMonitor());

        assertEquals("rows_Map", map.getName());
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(map.toXmlAsString())));
        Element root = doc.getDocumentElement();
        assertEquals("root", root.getTagName());
        assertEquals("rows_Map", root.getAttribute("name"));
        // No input structure path was set, so inStruct is written as an empty attribute; only the
        // output path appears, in outStruct.
        assertEquals("", root.getAttribute("inStruct"));
        assertEquals("Structures/rows.xml", root.getAttribute("outStruct"));
        Element in = (Element) root.getElementsByTagName("inputMapElem").item(0);
        assertEquals("orders", in.getAttribute("name"));
        assertEquals("true", in.getAttribute("input"));
        Element out = (Element) root.getElementsByTagName("outputMapElem").item(0);
        assertEquals("rows", out.getAttribute("name"));
        assertTrue(out.getElementsByTagName("*").getLength() > 0);
        // The namespace added with prefix o is listed under inputNsList by its URI.
        assertEquals("urn:orders", ((Element) root.getElementsByTagName("inputNsList").item(0)).getAttribute("namespaceUri"));
    }

    @Test
    void canceledBuildGivesNoMap() {
        NullProgressMonitor monitor = new NullProgressMonitor();
        // The monitor is canceled before build is called, so build returns null instead of a map.
        monitor.cancel();
        assertNull(new RowsMapBuilder().build(monitor));
    }
}
