// Stand-in for the host's Avro representation: the Avro schema of an element tree (records for groups, arrays for repeating elements, optional unions), and the element tree of a schema
package com.valtano.transform.rep.avro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.JsonProperties;
import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;

import com.valtano.transform.Types;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

public class AvroRepSchemaUtils {

    private AvroRepSchemaUtils() {
    }

    /**
     * The schemas below may not be made for an element tree the host cannot translate (IOException).
     */
    public static Schema getInputSchema(MapNode map) throws IOException {
        return map.getInputMapElem() == null ? null : toSchema(map.getInputMapElem());
    }

    public static Schema getOutputSchema(MapNode map) throws IOException {
        return map.getOutputMapElem() == null ? null : toSchema(map.getOutputMapElem());
    }

    public static Schema getSchema(StructNode struct, RepRuntime rep) {
        return struct.getRootElem() == null ? null : toSchema(struct.getRootElem());
    }

    /**
     * The schemas (JSON text) of the elements written with an Avro representation of their own,
     * by the elements' paths.
     */
    public static Map<String, String> getSubSchemas(MapElemNode elem) throws IOException {
        Map<String, String> res = new HashMap<>();
        for (Map.Entry<RuntimeElemNode, RepRuntime> e : RepRuntimeUtils.getSubRepRuntimes(elem).entrySet()) {
            if (e.getValue().getRepType().getTypeNumber() == 179) {
                res.put(e.getKey().getPathToRoot(), toSchema(e.getKey()).toString());
            }
        }
        return res;
    }

    /**
     * A record of the element's children, or the element's primitive type; not wrapped as an
     * array or union itself.
     */
    public static Schema toSchema(RuntimeElemNode elem) {
        // an element inheriting from a structure has that structure's elements
        elem.uiExpand(null, 0);
        if (elem.isPrimitive() && elem.getReadOnlyChildren().isEmpty()) {
            return primitive(elem);
        }
        List<Field> fields = new ArrayList<>();
        for (RuntimeElemNode child : elem.getVisibleChildren()) {
            Schema schema = toSchema(child);
            if (child.canIter()) {
                schema = Schema.createArray(schema);
            }
            boolean optional = child instanceof RuntimeElemNodeImpl
                    && ((RuntimeElemNodeImpl) child).getOccurMinTimes() == 0;
            if (optional && !child.canIter()) {
                List<Schema> union = new ArrayList<>();
                union.add(Schema.create(Schema.Type.NULL));
                union.add(schema);
                fields.add(new Field(avroName(child.getName()), Schema.createUnion(union), null, JsonProperties.NULL_VALUE));
            } else {
                fields.add(new Field(avroName(child.getName()), schema, null, (Object) null));
            }
        }
        return Schema.createRecord(avroName(elem.getName()), null, null, false, fields);
    }

    private static Schema primitive(RuntimeElemNode elem) {
        int type = elem.getDataType();
        switch (type) {
        case Types.BOOLEAN:
            return Schema.create(Schema.Type.BOOLEAN);
        case Types.BINARY:
            return Schema.create(Schema.Type.BYTES);
        case Types.LONG:
        case Types.INTEGER:
            return Schema.create(Schema.Type.LONG);
        case Types.FLOAT:
            return Schema.create(Schema.Type.FLOAT);
        case Types.DOUBLE:
            return Schema.create(Schema.Type.DOUBLE);
        case Types.DECIMAL:
            return LogicalTypes.decimal(38, Math.max(elem.getDecimalPositions(), 0))
                    .addToSchema(Schema.create(Schema.Type.BYTES));
        case Types.DATE:
            return LogicalTypes.date().addToSchema(Schema.create(Schema.Type.INT));
        case Types.TIME:
            return LogicalTypes.timeMillis().addToSchema(Schema.create(Schema.Type.INT));
        case Types.DATETIME:
            return LogicalTypes.timestampMillis().addToSchema(Schema.create(Schema.Type.LONG));
        default:
            return Types.isCategory(Types.CATEGORY_INTEGER, type) ? Schema.create(Schema.Type.INT)
                    : Schema.create(Schema.Type.STRING);
        }
    }

    private static String avroName(String name) {
        String s = name == null || name.isEmpty() ? "_" : name.replaceAll("[^A-Za-z0-9_]", "_");
        return Character.isDigit(s.charAt(0)) ? "_" + s : s;
    }

    /**
     * The element tree of a schema: records give groups, arrays repeating elements, unions with
     * null optional ones.
     */
    public static ElemNode toElem(String name, Schema schema) {
        ElemNode elem = new ElemNode(name);
        fill(elem, schema);
        return elem;
    }

    private static void fill(ElemNode elem, Schema schema) {
        switch (schema.getType()) {
        case UNION:
            Schema other = null;
            for (Schema s : schema.getTypes()) {
                if (s.getType() == Schema.Type.NULL) {
                    elem.setOccurMinTimes(0);
                } else if (other == null) {
                    other = s;
                }
            }
            if (other != null) {
                fill(elem, other);
            }
            break;
        case ARRAY:
            elem.setOccurMinTimes(0);
            elem.setOccurMaxTimes(-1);
            fill(elem, schema.getElementType());
            break;
        case RECORD:
            elem.setDataType(0);
            for (Field field : schema.getFields()) {
                elem.addChild(toElem(field.name(), field.schema()));
            }
            break;
        case MAP:
            elem.setElemType(ElemNode.TYPE_MAP);
            ElemNode entry = elem.addChild(toElem("value", schema.getValueType()));
            entry.setElemType(ElemNode.TYPE_MAP_ENTRY);
            entry.setOccurMinTimes(0);
            entry.setOccurMaxTimes(-1);
            break;
        default:
            elem.setDataType(Types.fromAvro(schema));
        }
    }
}
