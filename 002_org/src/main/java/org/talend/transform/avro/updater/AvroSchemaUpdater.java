package org.talend.transform.avro.updater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.ArrayBuilder;
import org.apache.avro.SchemaBuilder.BaseTypeBuilder;
import org.apache.avro.SchemaBuilder.BooleanBuilder;
import org.apache.avro.SchemaBuilder.BytesBuilder;
import org.apache.avro.SchemaBuilder.DoubleBuilder;
import org.apache.avro.SchemaBuilder.EnumBuilder;
import org.apache.avro.SchemaBuilder.FieldAssembler;
import org.apache.avro.SchemaBuilder.FieldBuilder;
import org.apache.avro.SchemaBuilder.FixedBuilder;
import org.apache.avro.SchemaBuilder.FloatBuilder;
import org.apache.avro.SchemaBuilder.GenericDefault;
import org.apache.avro.SchemaBuilder.IntBuilder;
import org.apache.avro.SchemaBuilder.LongBuilder;
import org.apache.avro.SchemaBuilder.MapBuilder;
import org.apache.avro.SchemaBuilder.NullBuilder;
import org.apache.avro.SchemaBuilder.RecordBuilder;
import org.apache.avro.SchemaBuilder.StringBldr;
import org.apache.avro.SchemaBuilder.TypeBuilder;
import org.apache.avro.SchemaBuilder.UnionAccumulator;
import org.talend.transform.avro.updater.CustomPropsUpdaters.PrimitivePropsUpdateStatus;

/**
 * Transforms one input schema to another, default implementation is just clone.
 */
public class AvroSchemaUpdater {

    /**
     * The records being rebuilt, by full name, so that a field referring back to one takes it.
     */
    private final Map<String, Schema> recordsInProgress = new HashMap<String, Schema>();

    /**
     * Clones the schema by replicating all components.
     *
     * @param schema schema to clone
     * @param propsUpdaters props updaters
     * @return schema clone
     */
    public Schema update(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // Delegates to the type dispatch, so overriding any update* method changes how that kind
        // of node is rebuilt at every depth.
        return updateSchema(schema, propsUpdaters);
    }

    /**
     * Update schema depending on its type.
     *
     * @param schema schema to update
     * @return updated schema
     */
    protected Schema updateSchema(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // Named and complex types get their own builder, and every other type falls through to
        // updatePrimitive. Nested schemas are rebuilt by recursing back into this method.
        switch (schema.getType()) {
            case RECORD:
                return updateRecord(schema, propsUpdaters);
            case ENUM:
                return updateEnum(schema, propsUpdaters);
            case ARRAY:
                return updateArray(schema, propsUpdaters);
            case MAP:
                return updateMap(schema, propsUpdaters);
            case UNION:
                return updateUnion(schema, propsUpdaters);
            case FIXED:
                return updateFixed(schema, propsUpdaters);
            default:
                return updatePrimitive(schema, propsUpdaters);
        }
    }

    /**
     * Updates record with all its fields.
     *
     * @param schema record schema
     * @return clone of record schema
     */
    protected Schema updateRecord(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // A recursive record refers back to its clone being rebuilt instead of rebuilding it again.
        Schema inProgress = recordsInProgress.get(schema.getFullName());
        if (inProgress != null) {
            return inProgress;
        }
        // Name, namespace and doc are carried over unchanged, so the clone keeps the source's full
        // name.
        final TypeBuilder<Schema> names = SchemaBuilder.builder();
        final RecordBuilder<Schema> rb =
                names.record(schema.getName()).namespace(schema.getNamespace()).doc(schema.getDoc());

        // Props must go onto the builder before fields() is called, because the assembler returned
        // by fields() no longer accepts record props.
        propsUpdaters.recordPropsUpdater.accept(schema, rb);
        FieldAssembler<Schema> fa = rb.fields();
        // fields() has made the clone (endRecord returns it) and named it in the builder's names.
        recordsInProgress.put(schema.getFullName(), names.type(schema.getFullName()));
        // Fields are added in source order, which keeps each field at the same position as in the
        // source record.
        for (Schema.Field field : schema.getFields()) {
            fa = updateField(fa, field, propsUpdaters);
        }
        recordsInProgress.remove(schema.getFullName());
        return fa.endRecord();
    }

    /**
     * Updates specified record's field.
     *
     * @param fa        field assembler
     * @param field     source field to clone
     */
    protected FieldAssembler<Schema> updateField(FieldAssembler<Schema> fa,
                                                 Schema.Field field,
                                                 CustomPropsUpdaters propsUpdaters) {
        // Field props are applied before type(), because type() moves on to the default step, and
        // that builder has no prop().
        FieldBuilder<Schema> fb = fa.name(field.name()).doc(field.doc());
        propsUpdaters.fieldPropsUpdater.accept(field, fb);
        Schema updatedFieldSchema = updateSchema(field.schema(), propsUpdaters);
        final GenericDefault<Schema> gd = fb.type(updatedFieldSchema);
        return setDefault(gd, field);
    }

    /**
     * Sets default value to field if needed.
     *
     * @param gd    generic default
     * @param field source field of default
     */
    protected FieldAssembler<Schema> setDefault(GenericDefault<Schema> gd, Schema.Field field) {
        // Avro reports "no default" as Java null and an explicit JSON null default as the
        // JsonProperties.NULL_VALUE sentinel, so the two cases are handled separately.
        Object defaultVal = field.defaultVal();
        if (defaultVal != null) {
            // The sentinel is unwrapped so the builder receives a plain null rather than the
            // sentinel object.
            if (defaultVal == JsonProperties.NULL_VALUE) {
                return gd.withDefault(null);
            }

            return gd.withDefault(defaultVal);
        }

        // Fields without a default stay without one in the clone.
        return gd.noDefault();
    }

    /**
     * Updates array of specified schema.
     *
     * @param schema array schema
     * @return clone of array schema
     */
    protected Schema updateArray(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // Array props are set before items(), which builds and returns the finished schema.
        final ArrayBuilder<Schema> ab = SchemaBuilder.array();
        propsUpdaters.arrayPropsUpdater.accept(schema, ab);
        return ab.items(updateSchema(schema.getElementType(), propsUpdaters));
    }

    /**
     * Updates map of specified schema.
     *
     * @param schema map schema
     * @return clone of map schema
     */
    protected Schema updateMap(Schema schema, CustomPropsUpdaters propsUpdaters) {
        final MapBuilder<Schema> mb = SchemaBuilder.map();
        propsUpdaters.mapPropsUpdater.accept(schema, mb);
        return mb.values(updateSchema(schema.getValueType(), propsUpdaters));
    }

    /**
     * Updates union of specified schema.
     *
     * @param schema union schema
     * @return clone of union schema
     */
    protected Schema updateUnion(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // The first alternative goes through the initial builder, while later ones need and() on
        // the accumulator, so a null acc also means no alternative has been added yet.
        final BaseTypeBuilder<UnionAccumulator<Schema>> ub = SchemaBuilder.unionOf();
        UnionAccumulator<Schema> acc = null;
        for (Schema altSchema : schema.getTypes()) {
            Schema updatedAltSchema = updateSchema(altSchema, propsUpdaters);
            if (acc == null) {
                acc = ub.type(updatedAltSchema);
            } else {
                acc = acc.and().type(updatedAltSchema);
            }
        }
        // A union with no alternatives yields a plain null schema instead of ending an empty
        // accumulator.
        if (acc == null) {
            return Schema.create(Schema.Type.NULL);
        }
        return acc.endUnion();
    }

    /**
     * Updates fixed of specified schema.
     *
     * @param schema schema to clone
     * @return clone of fixed schema
     */
    protected Schema updateFixed(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // size() completes the fixed schema, so props have to be on the builder before it is
        // called.
        final FixedBuilder<Schema> fb = SchemaBuilder.fixed(schema.getName()).namespace(schema.getNamespace()).doc(schema.getDoc());
        propsUpdaters.fixedPropsUpdater.accept(schema, fb);
        return fb.size(schema.getFixedSize());
    }

    /**
     * Updates enum of specified schema.
     *
     * @param schema schema to update
     * @return updated enum
     */
    protected Schema updateEnum(Schema schema, CustomPropsUpdaters propsUpdaters) {
        final EnumBuilder<Schema> eb = SchemaBuilder.enumeration(schema.getName()).namespace(schema.getNamespace()).doc(schema.getDoc());
        propsUpdaters.enumPropsUpdater.accept(schema, eb);
        // Symbols keep their source order, which also keeps each symbol's ordinal.
        List<String> symbols = schema.getEnumSymbols();
        return eb.symbols(symbols.toArray(new String[symbols.size()]));
    }

    /**
     * Updates primitive of specified schema.
     *
     * @param schema primitive schema
     * @param propsUpdaters props updaters
     * @return clone of primitive schema
     */
    protected Schema updatePrimitive(Schema schema, CustomPropsUpdaters propsUpdaters) {
        final Type type = schema.getType();
        switch (type) {
            case STRING:
                StringBldr<Schema> stringBuilder = SchemaBuilder.builder().stringBuilder();
                // Java evaluates arguments left to right, so primPropsUpdater writes the string
                // props into the builder before the end call builds the schema. Swapping the two
                // arguments would leave the props off the result. The same holds for every case
                // below.
                return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, stringBuilder),
                        stringBuilder.endString(), schema);
            case BYTES:
                BytesBuilder<Schema> bytesBuilder = SchemaBuilder.builder().bytesBuilder();
                return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, bytesBuilder),
                        bytesBuilder.endBytes(), schema);
            case INT:
                IntBuilder<Schema> intBuilder = SchemaBuilder.builder().intBuilder();
                return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, intBuilder),
                        intBuilder.endInt(), schema);
            case LONG:
                LongBuilder<Schema> longBuilder = SchemaBuilder.builder().longBuilder();
                return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, longBuilder),
                        longBuilder.endLong(), schema);
            case FLOAT:
                FloatBuilder<Schema> floatBuilder = SchemaBuilder.builder().floatBuilder();
                return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, floatBuilder),
                        floatBuilder.endFloat(), schema);
            case DOUBLE:
                DoubleBuilder<Schema> doubleBuilder = SchemaBuilder.builder().doubleBuilder();
                return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, doubleBuilder),
                        doubleBuilder.endDouble(), schema);
            case BOOLEAN:
                BooleanBuilder<Schema> booleanBuilder = SchemaBuilder.builder().booleanBuilder();
                return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, booleanBuilder),
                        booleanBuilder.endBoolean(), schema);
            case NULL:
                NullBuilder<Schema> nullBuilder = SchemaBuilder.builder().nullBuilder();
                propsUpdaters.primPropsUpdater.apply(schema, nullBuilder);
                return nullBuilder.endNull();
        }
        // Reached only for a type outside the cases above, in which case the caller receives null.
        return null;
    }

    /**
     * Props the builder could not take as strings are added to the already built schema, which
     * keeps their original object values.
     */
    protected Schema updatePropsIfNeeded(PrimitivePropsUpdateStatus updateStatus, Schema updatedSchema, Schema schema) {
        if (updateStatus.hasNotUpdatedProps()) {
            updateProps(schema, updatedSchema, updateStatus);
        }
        return updatedSchema;
    }

    protected void updateProps(Schema schema, Schema updatedSchema,
                               PrimitivePropsUpdateStatus updateStatus) {
        // A key is registered only when the source holds a non-string value for it, so
        // getObjectProp returns that value, for example a number or a nested map.
        for (String propKey : updateStatus.getNotUpdatedProps()) {
            updatedSchema.addProp(propKey, schema.getObjectProp(propKey));
        }
    }

}
