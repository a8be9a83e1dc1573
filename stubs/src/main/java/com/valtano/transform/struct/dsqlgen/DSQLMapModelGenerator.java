// Stand-in for the host's structure to DSQL map bridge: the DSQL map element tree of a structure (records, choices, arrays, maps, primitives) with its representations
package com.valtano.transform.struct.dsqlgen;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

import com.valtano.base.BaseNode;
import com.valtano.transform.Types;
import com.valtano.transform.exporting.ExporterAvroBase;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.ElemNode;

public class DSQLMapModelGenerator {

    public static DSQLMapElem generate(ElemNode root) {
        return generate(root, new DSQLMapElemFactory());
    }

    /**
     * A repeating element becomes an array of its item; a group a record (a choice for a choice
     * group); a map element a map of the value of its entry child; a primitive the DSQL type of
     * its data type.
     */
    public static DSQLMapElem generate(ElemNode elem, DSQLMapElemFactory factory) {
        DSQLMapElem item = item(elem, factory);
        if (!elem.isArray()) {
            return named(item, elem);
        }
        DSQLMapArray array = factory.mapArray();
        array.setItem(item);
        return named(array, elem);
    }

    private static DSQLMapElem item(ElemNode elem, DSQLMapElemFactory factory) {
        // an element inheriting from a structure has that structure's elements
        elem.uiExpand(null, 0);
        if (elem.isMap()) {
            DSQLMapMap map = factory.mapMap();
            BaseNode entry = elem.getChildAt(0);
            if (entry instanceof ElemNode) {
                map.setValue(named(item((ElemNode) entry, factory), (ElemNode) entry));
            }
            return map;
        }
        if (elem.isPrimitive() && elem.getChildCount() == 0) {
            return primitive(elem, factory);
        }
        if (elem.isChoice()) {
            DSQLMapChoice choice = factory.mapChoice();
            for (BaseNode child : elem.getChildren()) {
                if (child instanceof ElemNode) {
                    choice.addAlternative(generate((ElemNode) child, factory));
                }
            }
            return choice;
        }
        DSQLMapRecord record = factory.mapRecord();
        for (BaseNode child : elem.getChildren()) {
            if (child instanceof ElemNode) {
                record.addField(generate((ElemNode) child, factory));
            }
        }
        return record;
    }

    private static DSQLMapElem primitive(ElemNode elem, DSQLMapElemFactory factory) {
        switch (elem.getDataType()) {
        case Types.BOOLEAN:
            return factory.mapBoolean();
        case Types.BINARY:
            return factory.mapBinary();
        case Types.CHARACTER:
            return factory.mapChar();
        case Types.BYTE:
            return factory.mapByte();
        case Types.SHORT:
            return factory.mapShort();
        case Types.INT:
            return factory.mapInt();
        case Types.LONG:
        case Types.INTEGER:
            return factory.mapLong();
        case Types.UNSIGNED_BYTE:
            return factory.mapUByte();
        case Types.UNSIGNED_SHORT:
            return factory.mapUShort();
        case Types.FLOAT:
            return factory.mapFloat();
        case Types.DOUBLE:
            return factory.mapDouble();
        case Types.DECIMAL:
            return factory.mapDecimal().setScale(elem.getDecimalPositions());
        case Types.DURATION:
            return factory.mapDuration();
        case Types.DATE:
            return factory.mapDate();
        case Types.TIME:
            return factory.mapTime();
        case Types.DATETIME:
            return factory.mapDateTime();
        default:
            return factory.mapString();
        }
    }

    private static DSQLMapElem named(DSQLMapElem mapElem, ElemNode elem) {
        DSQLMapElemBase<?> base = (DSQLMapElemBase<?>) mapElem;
        base.setName(elem.getName());
        base.setMandatory(elem.getOccurMinTimes() > 0);
        if (elem.getExternalName() != null) {
            base.setExternalName(elem.getExternalName());
        }
        if (elem.getDescription() != null) {
            base.setDescription(elem.getDescription());
        }
        represented(base, elem);
        return mapElem;
    }

    /**
     * The representation of an element read or written by an input/output expression (ReadURL or WriteURL with its
     * repName), else, for the root, the default representation of its structure; its settings are the defaults.
     */
    private static void represented(DSQLMapElemBase<?> mapElem, ElemNode elem) {
        String io = elem.getExprText(5);
        RepRuntime rep = elem.getEffectiveIoRep(0, false);
        if (rep == null && elem.isRoot() && elem.getStructNode() != null && elem.getStructNode().getDefaultRep() != null) {
            rep = elem.getStructNode().getDefaultRep().getRepRuntime();
        }
        Representation representation = rep == null ? null : ExporterAvroBase.getRepresentation(rep);
        if (representation == null) {
            return;
        }
        mapElem.setRepresentation(new DSQLMapElemRepresentation(representation, "{}"));
        if (io != null) {
            mapElem.setRepProp(io.startsWith("Read") ? SchemaExpressionConstants.EXPRESSION_IO_READ_URL_REP
                    : SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_REP, representation.name());
        }
    }
}
