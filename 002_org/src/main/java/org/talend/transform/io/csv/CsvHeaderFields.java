package org.talend.transform.io.csv;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.config.QuoteMode;

/**
 * The header line of a CSV document: the names of the columns of its rows.
 */
public class CsvHeaderFields {

    private CsvHeaderFields() {
    }

    /**
     * The header of the rows of the schema: the row record is the first record, depth first, whose
     * fields are all primitive (the document record with its array of rows gives the rows' record).
     * A column is named by its original name; names are quoted as the quote mode says (MINIMAL and
     * NON_NUMERIC: when they hold the delimiter, the quote or a line break).
     *
     * @return the header, without line break; null when the schema has no row record
     */
    public static String getPrintedHeader(CsvConfiguration config, Schema schema) {
        Schema row = findRowRecord(schema);
        if (row == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Field field : row.getFields()) {
            names.add(quote(config, AvroSchemaUtils.getOriginalName(field)));
        }
        return String.join(config.getDelimiter(), names);
    }

    static Schema findRowRecord(Schema schema) {
        Schema s = AvroSchemaUtils.isOptional(schema) ? AvroSchemaUtils.getOptionalSchema(schema) : schema;
        if (s.getType() == Type.ARRAY) {
            return findRowRecord(s.getElementType());
        }
        if (s.getType() != Type.RECORD) {
            return null;
        }
        for (Field field : s.getFields()) {
            Schema row = findRowRecord(field.schema());
            if (row != null) {
                return row;
            }
        }
        for (Field field : s.getFields()) {
            Schema f = AvroSchemaUtils.isOptional(field.schema()) ? AvroSchemaUtils.getOptionalSchema(field.schema())
                    : field.schema();
            if (f.getType() == Type.RECORD || f.getType() == Type.ARRAY || f.getType() == Type.MAP) {
                return null;
            }
        }
        return s;
    }

    static String quote(CsvConfiguration config, String name) {
        String quote = config.getQuoteCharacter();
        QuoteMode mode = config.getQuoteMode();
        boolean needed = name.contains(config.getDelimiter()) || name.contains(quote) || name.contains("\n")
                || name.contains("\r");
        if (mode == QuoteMode.ALL || (mode != QuoteMode.NEVER && needed)) {
            return quote + name.replace(quote, quote + quote) + quote;
        }
        return name;
    }
}
