/*
 * Hands out Avro type and field names for map elements and records which type name each element id
 * received. Type names become unique through one counter map kept for the life of the instance and
 * passed to AvroSchemaUtils.uniqueTypeName. Field names are made unique only against the list the
 * caller passes in. Wrapper type names use a separate counter.
 */
package org.talend.transform.dsql.map.model.avsc;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DSQLMapAvscNameProvider {
    private Map<String, Integer> _counters = new LinkedHashMap<String, Integer>();

    private Map<String, String> _assignedAvroTypeNames = new HashMap<String, String>();

    private int _recordWrapperSuffix;

    public DSQLMapAvscNameProvider() {
        // Empty
    }

    public String avroTypeName(DSQLMapElem elem) {
        String avroName = AvroUtils.toAvroTypeName(elem.getName(), DSQLMapAvroProps.getAvroNamespace(elem));
        return avroTypeName(elem, avroName);
    }

    public String avroTypeName(DSQLMapElem elem, String avroName) {
        String avroUniqueName = AvroSchemaUtils.uniqueTypeName(_counters, avroName);

        // A second naming of the same element id overwrites the earlier entry, so
        // assignedAvroTypeName returns the latest name, and it returns null for ids never named.
        _assignedAvroTypeNames.put(elem.getId(), avroUniqueName);

        return avroUniqueName;
    }

    public String avroFieldName(DSQLMapElem field, List<String> fieldNames) {
        String avroName = AvroUtils.toAvroName(field.getName());

        return AvroSchemaUtils.uniqueFieldName(fieldNames, avroName);
    }

    public String assignedAvroTypeName(DSQLMapElem elem) {
        return _assignedAvroTypeNames.get(elem.getId());
    }

    public String xmlAttributesTypeName() {
        // The suffix is pre-incremented from 0, so the first call yields
        // "__XmlAttributesWrapper_1", the next "__XmlAttributesWrapper_2".
        return new StringBuilder("__XmlAttributesWrapper_").append(nextRecordWrapperSuffix()).toString();
    }

    private int nextRecordWrapperSuffix() {
        return (++_recordWrapperSuffix);
    }
}
