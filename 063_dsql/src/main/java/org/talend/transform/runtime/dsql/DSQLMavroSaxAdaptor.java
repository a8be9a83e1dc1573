/*
 * Converts between SAX event streams and Mavro containers for the DSQL runner, reporting SAX
 * problems through the inherited status routing. On the input side, getMavroWriter fills an
 * ObjectResult, and toMavroDatum turns the collected collection into a root record holding a row
 * array when the schema is a row, or into a plain array otherwise. On the output side,
 * fromMavroDatum requires a MavroArray, flattens the row records for row schemas, and replays the
 * items through MavroSaxReader into the given ContentHandler.
 */
package org.talend.transform.runtime.dsql;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.mavro.MavroSaxReader;
import org.talend.transform.io.mavro.MavroSaxWriter;
import org.talend.transform.mavro.MavroArray;
import org.talend.transform.mavro.MavroContainer;
import org.talend.transform.mavro.MavroRecord;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DSQLMavroSaxAdaptor extends DSQLMapSaxAdaptorBase {

    public DSQLMavroSaxAdaptor(DSQLMapStatusHandler statusHandler) {
        super(statusHandler);
    }

    public MavroSaxWriter getMavroWriter(Schema schema, ObjectResult result) {
        MavroSaxWriter writer = new MavroSaxWriter(schema, result);
        writer.setErrorHandler(this);
        return writer;
    }

    public MavroContainer toMavroDatum(String inputAvroRootName, String inputDsqlRootName, Schema schema, ObjectResult result) {
        Object o = result.getObject();
        // The collected object must be a Collection, otherwise the exception message names its
        // class, or null.
        if(! (o instanceof Collection<?>)) {
            throw new DSQLMapSaxAdaptorException(Messages.getMessage("DSQLMavroSaxAdaptor.UnsupportedObject",
                    o == null ? null : o.getClass().getName()));
        }
        @SuppressWarnings("unchecked")
        Collection<MavroContainer> inputDatums = (Collection<MavroContainer>) o;
        // For a row schema, the datums become the row array of a root record whose schema comes
        // from DSQLSchemaUtils. Otherwise they are wrapped directly in an array of the given
        // schema.
        if(AvroSchemaUtils.isRow(schema)) {
            Schema rootSchema = DSQLSchemaUtils.toRootSchema(inputAvroRootName, inputDsqlRootName, schema);
            return toRootRecord(rootSchema, schema, inputDatums);
        } else {
            // multiple
            Schema arrayInputSchema = DSQLSchemaUtils.wrapSchemaAsArray(schema);
            return  new MavroArray(arrayInputSchema, inputDatums);
        }
    }

    public void fromMavroDatum(MavroContainer datum, ContentHandler writer, Schema outputRecordSchema) {
        try {
            // A non-array datum is rejected, and IO or SAX failures during replay are wrapped in
            // DSQLMapSaxAdaptorException.
            if(!(datum instanceof MavroArray)) {
                throw new DSQLMapSaxAdaptorException(Messages.getMessage("DSQLMavroSaxAdaptor.UnsupportedDatum", datum));
            }
            MavroSaxReader reader = new MavroSaxReader(outputRecordSchema);
            reader.setErrorHandler(this);
            reader.setContentHandler(writer);
            List<Object> list = toDatumList((MavroArray<?>)datum, outputRecordSchema);
            ObjectSource source = new ObjectSource(list);
            reader.parse(source);
        } catch (IOException | SAXException e) {
            throw new DSQLMapSaxAdaptorException(e);
        }
    }

    private List<Object> toDatumList(MavroArray<?> array, Schema outputRecordSchema) {
        List<Object> list = new ArrayList<>(array.size());
        // For row schemas, each element is a root record whose rows are concatenated: two records
        // holding 2 and 3 rows give a list of 5. Otherwise the elements are copied as they are.
        if(AvroSchemaUtils.isRow(outputRecordSchema)) {
            array.forEach(c -> list.addAll(toRowRecords(c)));
        } else {
            array.forEach(c -> list.add(c));
        }
        return list;
    }

    public List<Object> toRowRecords(Object c) {
        if(c instanceof MavroRecord) {
            MavroRecord record = (MavroRecord)c;
            // A record with no value at index 0 yields an empty list, and any value that is not a
            // MavroRecord is rejected.
            if(record.hasValue(0)) {
                MavroArray<?> rows = (MavroArray<?>)record.get(0);
                List<Object> list = new ArrayList<>(rows.size());
                rows.forEach(r -> list.add(r));
                return list;
            } else {
                return new ArrayList<>();
            }
        }
        throw new DSQLMapSaxAdaptorException(Messages.getMessage("DSQLMavroSaxAdaptor.UnsupportedRowContainer", c.getClass().getName()));
    }

    public MavroRecord toRootRecord(Schema rootSchema, Schema rowSchema, Collection<MavroContainer> rowDatums) {
        // Assumes the root schema's first field is the row array, and puts the rows at index 0,
        // which is where toRowRecords reads them back.
        Schema rowArraySchema = rootSchema.getFields().get(0).schema();
        MavroContainer rowArray = new MavroArray(rowArraySchema, rowDatums);

        MavroRecord rootRecord = new MavroRecord(rootSchema);
        rootRecord.put(0, rowArray);
        return rootRecord;
    }

}
