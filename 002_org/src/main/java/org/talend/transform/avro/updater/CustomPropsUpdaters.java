/*
 * Supplies the callbacks that copy custom properties from a source Avro schema or field onto the
 * builder that produces its copy. Each public field holds the callback for one schema kind, and by
 * default every callback forwards to copyProps, which writes each property value into the builder
 * as a string. The primitive callback differs: it passes a fresh status object, so only String
 * values are written and the keys of the others are recorded for the caller to add afterwards with
 * their original object values. The fields are public and non-final, so any callback can be
 * replaced.
 */
package org.talend.transform.avro.updater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.SchemaBuilder.ArrayBuilder;
import org.apache.avro.SchemaBuilder.EnumBuilder;
import org.apache.avro.SchemaBuilder.FieldBuilder;
import org.apache.avro.SchemaBuilder.FixedBuilder;
import org.apache.avro.SchemaBuilder.MapBuilder;
import org.apache.avro.SchemaBuilder.PropBuilder;
import org.apache.avro.SchemaBuilder.RecordBuilder;

/**
 * !Default for all updaters do copy Schema Object property to updated schema PropBuilder.
 */
public class CustomPropsUpdaters {
    public BiConsumer<Schema, RecordBuilder<Schema>> recordPropsUpdater = new BaseRecordPropsUpdater();

    public BiConsumer<Field, FieldBuilder<Schema>> fieldPropsUpdater = new BaseFieldPropsUpdater();

    public BiConsumer<Schema, ArrayBuilder<Schema>> arrayPropsUpdater = new BaseArrayPropsUpdater();

    public BiConsumer<Schema, MapBuilder<Schema>> mapPropsUpdater = new BaseMapPropsUpdater();

    public BiConsumer<Schema, FixedBuilder<Schema>> fixedPropsUpdater = new BaseFixedPropsUpdater();

    public BiConsumer<Schema, EnumBuilder<Schema>> enumPropsUpdater = new BaseEnumPropsUpdater();

    /**
     * Unlike the other callbacks this one returns a status naming the properties it skipped; the
     * base implementation never returns null because it always passes a new status.
     */
    public BiFunction<Schema, PropBuilder<?>, PrimitivePropsUpdateStatus> primPropsUpdater = new BasePrimPropsUpdater();

    protected PrimitivePropsUpdateStatus copyProps(Schema schema, PropBuilder<?> propBuilder,
                                                   PrimitivePropsUpdateStatus updateStatus) {
        return copyProps(schema.getObjectProps(), propBuilder, updateStatus);
    }

    protected PrimitivePropsUpdateStatus copyProps(Schema schema, PropBuilder<?> propBuilder) {
        return copyProps(schema.getObjectProps(), propBuilder, null);
    }

    protected PrimitivePropsUpdateStatus copyProps(Field schema, PropBuilder<?> propBuilder) {
        return copyProps(schema.getObjectProps(), propBuilder, null);
    }

    /**
     * With a null status every value is copied through toString, so a property {size: 5} becomes
     * the string "5". With a status, only String values are copied and the rest are registered
     * instead. For example, {a: "x", b: 5} writes a and registers b.
     */
    protected PrimitivePropsUpdateStatus copyProps(Map<String, Object> objectProps, PropBuilder<?> propBuilder,
                                                   PrimitivePropsUpdateStatus updateStatus) {
        for (Map.Entry<String, Object> objProp : objectProps.entrySet()) {
            String objPropKey = objProp.getKey();
            Object objPropValue = objProp.getValue();
            if (updateStatus == null || isUpdatable(objPropValue)) {
                copyProp(propBuilder, objPropKey, objPropValue.toString());
            } else {
                updateStatus.registerNotUpdatedProp(objPropKey);
            }
        }
        // Returns the status passed in, which is null for the two-argument overloads.
        return updateStatus;
    }

    /**
     * Decides which values may go through the string-only PropBuilder.prop call when a status is
     * given; overriding it changes what primitives copy directly.
     */
    protected boolean isUpdatable(Object objPropValue) {
        return objPropValue instanceof String;
    }

    protected void copyProp(PropBuilder<?> propBuilder, String key, String value) {
        propBuilder.prop(key, value);
    }

    /**
     * The list is created only on the first registration, so getNotUpdatedProps returns null until
     * a key is registered; check hasNotUpdatedProps before iterating.
     */
    public static class PrimitivePropsUpdateStatus {
        private List<String> notUpdatedProps;

        public void registerNotUpdatedProp(String propKey) {
            if (notUpdatedProps == null) {
                notUpdatedProps = new ArrayList<String>();
            }
            notUpdatedProps.add(propKey);
        }

        public boolean hasNotUpdatedProps() {
            return notUpdatedProps != null && !notUpdatedProps.isEmpty();
        }

        public List<String> getNotUpdatedProps() {
            return notUpdatedProps;
        }
    }

    /**
     * These updaters are inner, non-static classes that call the enclosing instance's copyProps,
     * so a subclass overriding copyProps, isUpdatable or copyProp changes the behaviour of every
     * default updater at once.
     */
    public class BaseRecordPropsUpdater implements BiConsumer<Schema, RecordBuilder<Schema>> {
        @Override
        public void accept(Schema srcSchema, RecordBuilder<Schema> schemaRecordBuilder) {
            copyProps(srcSchema, schemaRecordBuilder);
        }
    }

    public class BaseFieldPropsUpdater implements BiConsumer<Field, FieldBuilder<Schema>> {
        @Override
        public void accept(Field sourceField, FieldBuilder<Schema> fieldBuilder) {
            copyProps(sourceField, fieldBuilder);
        }
    }

    public class BaseArrayPropsUpdater implements BiConsumer<Schema, ArrayBuilder<Schema>> {
        @Override
        public void accept(Schema sourceSchema, ArrayBuilder<Schema> arrayBuilder) {
            copyProps(sourceSchema, arrayBuilder);
        }
    }

    public class BaseMapPropsUpdater implements BiConsumer<Schema, MapBuilder<Schema>> {
        @Override
        public void accept(Schema sourceSchema, MapBuilder<Schema> mapBuilder) {
            copyProps(sourceSchema, mapBuilder);
        }
    }

    public class BaseFixedPropsUpdater implements BiConsumer<Schema, FixedBuilder<Schema>> {
        @Override
        public void accept(Schema sourceSchema, FixedBuilder<Schema> fixedBuilder) {
            copyProps(sourceSchema, fixedBuilder);
        }
    }

    public class BaseEnumPropsUpdater implements BiConsumer<Schema, EnumBuilder<Schema>> {

        @Override
        public void accept(Schema sourceSchema, EnumBuilder<Schema> enumBuilder) {
            copyProps(sourceSchema, enumBuilder);
        }
    }

    public class BasePrimPropsUpdater implements BiFunction<Schema, PropBuilder<?>, PrimitivePropsUpdateStatus> {

        @Override
        public PrimitivePropsUpdateStatus apply(Schema sourceSchema, PropBuilder<?> propBuilder) {
            return copyProps(sourceSchema, propBuilder, new PrimitivePropsUpdateStatus());
        }
    }
}
