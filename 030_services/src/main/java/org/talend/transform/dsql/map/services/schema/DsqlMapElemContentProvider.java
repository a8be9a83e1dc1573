/*
 * Adapts the map element model to the interpreter's SchemaContentProvider so an element tree can
 * be walked through that interface. The is* methods classify an element by its element type, and
 * the matching accessor is meant to be called afterwards: record fields, array item, map value and
 * entry, choice alternatives, enum symbols, primitive type or decimal scale. Each accessor casts
 * to the concrete model class, so calling it on the wrong kind of element throws
 * ClassCastException. The injected factory builds the primitive elements returned for enum symbol
 * types and is also handed on when enum symbols are listed.
 */
package org.talend.transform.dsql.map.services.schema;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapDecimal;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapEnumBase;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;

public class DsqlMapElemContentProvider implements SchemaContentProvider<DSQLMapElem>
{
    private DSQLMapElemFactory factory;

    public DsqlMapElemContentProvider(DSQLMapElemFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public boolean hasName(DSQLMapElem mapElem)
    {
        // An element whose name is null counts as unnamed.
        if (mapElem.getName() != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public String getName(DSQLMapElem mapElem, boolean qualifiedName)
    {
        // The qualifiedName flag is ignored; the plain element name is returned either way.
        return mapElem.getName();
    }

    @Override
    public boolean isRecord(DSQLMapElem mapElem)
    {
        if (mapElem.getElemType() == DSQLMapElemType.RECORD)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isArray(DSQLMapElem mapElem)
    {
        if (mapElem.getElemType() == DSQLMapElemType.ARRAY)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isMap(DSQLMapElem mapElem)
    {
        if (mapElem.getElemType() == DSQLMapElemType.MAP)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isChoice(DSQLMapElem mapElem)
    {
        if (mapElem.getElemType() == DSQLMapElemType.CHOICE)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEnum(DSQLMapElem mapElem)
    {
        if (mapElem.getElemType() == DSQLMapElemType.ENUM)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPrimitive(DSQLMapElem mapElem)
    {
        // Delegates to the element type's own primitive flag instead of listing primitive types
        // here.
        return mapElem.getElemType().isPrimitive();
    }
    @Override
    public List<String> getFieldNames(DSQLMapElem mapElem)
    {
        // Names come back in the record's field order, so position i here matches getFieldIndex.
        return ((DSQLMapRecord) mapElem).getFields()
                                        .stream()
                                        .map(f -> f.getName())
                                        .collect(Collectors.toList());
    }

    @Override
    public DSQLMapElem getFieldSchema(DSQLMapElem mapElem, String name)
    {
        // Returns the first field with that name, so with duplicate names the later ones are never
        // reached; null if no field matches.
        return ((DSQLMapRecord) mapElem).getFields()
                                        .stream()
                                        .filter(f -> f.getName()
                                                      .equals(name))
                                        .findFirst()
                                        .orElse(null);
    }

    @Override
    public int getFieldIndex(DSQLMapElem mapElem, String name)
    {
        List<DSQLMapElem> fields = ((DSQLMapRecord) mapElem).getFields();
        // Scans positions in field order and returns the first match, or -1 when absent; for
        // fields [id, name], "name" gives 1.
        return IntStream.range(0, fields.size())
                        .filter(i -> fields.get(i)
                                           .getName()
                                           .equals(name))
                        .findFirst()
                        .orElse(-1);
    }

    @Override
    public String getDsqlFieldName(DSQLMapElem mapElem, String name)
    {
        // Both this and getOriginalFieldName look the field up through the record's own getField,
        // unlike the stream-based lookups above.
        return ((DSQLMapRecord) mapElem).getField(name)
                                        .getName();
    }

    @Override
    public String getOriginalFieldName(DSQLMapElem mapElem, String name)
    {
        return ((DSQLMapRecord) mapElem).getField(name)
                                        .getOriginalName();
    }

    @Override
    public boolean isOptionalField(DSQLMapElem mapElem, String name)
    {
        // The name must belong to an existing field, because an unknown name yields a null schema
        // here.
        return !getFieldSchema(mapElem, name).isMandatory();
    }

    @Override
    public DSQLMapElem clean(DSQLMapElem mapElem)
    {
        // Returns the same instance unchanged; no copy is made.
        return mapElem;
    }

    @Override
    public DSQLMapElem getElementType(DSQLMapElem mapElem)
    {
        return ((DSQLMapArray) mapElem).getItem();
    }

    @Override
    public DSQLMapElem getValueType(DSQLMapElem mapElem)
    {
        return ((DSQLMapMap) mapElem).getValue();
    }

    @Override
    public DSQLMapElem getMapEntrySchema(DSQLMapElem mapElem)
    {
        return ((DSQLMapMap) mapElem).getEntry();
    }

    @Override
    public int getNbrOfAlternatives(DSQLMapElem mapElem)
    {
        return ((DSQLMapChoice) mapElem).getAlternatives()
                                        .size();
    }

    @Override
    public DSQLMapElem getAlternativeSchema(DSQLMapElem mapElem, int alternativeIndex)
    {
        return ((DSQLMapChoice) mapElem).getAlternative(alternativeIndex);
    }

    @Override
    public DSQLMapElem getSymbolType(DSQLMapElem mapElem)
    {
        // Casts to the enum base type, then turns its symbol type into a primitive element so the
        // interpreter sees symbols through an ordinary primitive schema.
        return convertSymbolTypeToDSQLMapElem(((DSQLMapEnumBase) mapElem).getSymbolType());
    }

    private DSQLMapElem convertSymbolTypeToDSQLMapElem(DSQLMapSymbolType dsqlMapSymbolType)
    {
        // Each supported symbol type maps to one factory-built element.
        switch (dsqlMapSymbolType)
        {
            case STRING:
                return factory.mapString();
            case BYTE:
                return factory.mapByte();
            case UBYTE:
                return factory.mapUByte();
            case SHORT:
                return factory.mapShort();
            case USHORT:
                return factory.mapUShort();
            case INT:
                return factory.mapInt();
            case UINT:
                return factory.mapUInt();
            case LONG:
                return factory.mapLong();
            // DECIMAL and NUMBER share the decimal element, so both end up with the same primitive
            // type.
            case DECIMAL:
            case NUMBER:
                return factory.mapDecimal();
            default:
                // Symbol types without a case here are rejected instead of being given a fallback
                // element.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public List<String> getSymbols(DSQLMapElem mapElem)
    {
        // Unlike getSymbolType this casts to the concrete enum class, and the factory is passed so
        // the model utilities can build the symbol list.
        return DSQLMapModelUtils.getEnumSymbols(factory, (DSQLMapEnum) mapElem, true);
    }

    @Override
    public MqlSchema.SchemaType getPrimitiveType(DSQLMapElem mapElem)
    {
        // Several model types collapse onto one schema type; for example CHAR becomes STRING,
        // DURATION becomes INTEGER, and BYTE, UBYTE and BINARY all become BYTES.
        switch (mapElem.getElemType())
        {
            case STRING:
            case CHAR:
                return MqlSchema.SchemaType.STRING;
            case BOOLEAN:
                return MqlSchema.SchemaType.BOOLEAN;
            // UINT is grouped with LONG, while USHORT is grouped with INT as INTEGER.
            case LONG:
            case UINT:
                return MqlSchema.SchemaType.LONG;
            case INT:
            case SHORT:
            case USHORT:
            case DURATION:
                return MqlSchema.SchemaType.INTEGER;
            case BYTE:
            case UBYTE:
            case BINARY:
                return MqlSchema.SchemaType.BYTES;
            case FLOAT:
                return MqlSchema.SchemaType.FLOAT;
            case DOUBLE:
                return MqlSchema.SchemaType.DOUBLE;
            case DECIMAL:
                return MqlSchema.SchemaType.DECIMAL;
            case DATE_TIME:
                return MqlSchema.SchemaType.DATETIME;
            case DATE:
                return MqlSchema.SchemaType.DATE;
            case TIME:
                return MqlSchema.SchemaType.TIME;
            // Any element type without a case, such as record, array or map, throws here, so only
            // primitive elements should reach this method.
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int getDecimalScale(DSQLMapElem mapElem)
    {
        // Valid only for decimal elements; other kinds fail the cast.
        return ((DSQLMapDecimal) mapElem).getScale();
    }
}
