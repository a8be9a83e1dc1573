/*
 * Writer that discards everything: every SaxWriter method is empty, and the ContentHandler methods
 * inherited from DefaultHandler do nothing either. CompositeSaxWriter hands one out for a
 * configured path that has no Result, so events for that subtree are dropped instead of written.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A fresh instance is created on each such lookup and is never started or cached, which costs
 * nothing since it holds no state.
 */
public class DummyWriter extends DefaultHandler implements SaxWriter {

    @Override
    public void startWriter() {
    }

    @Override
    public void startRecord(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void endRecord(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void startMap(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void endMap(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void startPrimitive(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void endPrimitive(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void writePrimitive(Schema schema, char[] ch, int start, int length, ParentInfo parentRecord) {
    }

    @Override
    public void writeAttribute(Schema attrSchema, String value, Schema.Field field) {
    }

    @Override
    public void startDimension(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void endDimension(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void endWriter() {
    }

    @Override
    public void startUnion(Schema schema, ParentInfo parentRecord) {
    }

    @Override
    public void endUnion(Schema schema, ParentInfo parentRecord) {
    }
}
