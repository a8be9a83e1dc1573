/*
 * Declares the mutable context that SaxWriterState drives as SAX events arrive. It holds the
 * current record, field, union, map, entry, dimension and primitive, and it receives primitive
 * text and map keys. Each set call stores a schema together with the state to resume. The states
 * use the value that an unset call returns as their next state, so set and unset calls must nest
 * in the same order as the elements.
 */
package org.talend.transform.io;

import java.util.AbstractMap;
import java.util.List;

import org.apache.avro.Schema;
import org.xml.sax.ContentHandler;

public interface SaxWriterContext extends ContentHandler {

    /**
     * Names of SAX events, spelled like the event strings that the states pass to
     * SaxWriterException.
     */
    public static String BEGIN_DOCUMENT = "beginDocument";

    public static String START_DOCUMENT = "startDocument";

    public static String START_ELEMENT = "startElement";

    public static String CHARACTERS = "characters";

    public static String END_ELEMENT = "endElement";

    public static String END_DOCUMENT = "endDocument";

    public void writePrimitive(char[] ch, int start, int length);

    /**
     * Receives the text of a map entry's key element, chunk by chunk.
     */
    public void writeKey(char[] chars, int offset, int length);

    public Schema getRootSchema();

    public void setCurrentRecord(Schema schema, SaxWriterState parentState);


    public SaxWriterState unsetCurrentRecord();

    public Schema getCurrentRecordSchema();

    public void setCurrentField(Schema.Field field, Schema fieldSchema);

    /**
     * @return the field of the current record that a SAX element name stands for, with the schema
     *         it takes; null when there is none
     */
    public AbstractMap.SimpleEntry<Schema.Field, Schema> lookupFieldByName(String saxElementName);

    /**
     * Fields of the current record that RECORD matches a child element's name against, including
     * invisible fields whose alternatives or sub-fields it also searches.
     */
    public List<Schema.Field> getStartableFields();

    public void setCurrentPrimitive(Schema primitiveSchema, SaxWriterState parentState);

    public SaxWriterState unsetCurrentPrimitive();

    public void setCurrentUnion(Schema unionSchema, SaxWriterState parentState);

    public Schema getCurrentUnionSchema();

    public Schema lookupAlternativeByName(String alternativeName);

    public void setCurrentAlternative(Schema alternativeSchema);

    public SaxWriterState unsetCurrentUnion();

    public void setCurrentMap(Schema mapSchema, SaxWriterState parentState);

    public Schema getCurrentMapSchema();

    public SaxWriterState unsetCurrentMap();

    public void setCurrentEntry(Schema mapValueSchema, SaxWriterState parentState);

    public Schema getCurrentMapValueSchema();

    public SaxWriterState unsetCurrentEntry();

    public void setCurrentDimension(Schema dimensionSchema, SaxWriterState parentState);

    public SaxWriterState unsetCurrentDimension();

    public Schema getCurrentDimensionSchema();

}
