/*
 * Describes the parent context of a value written against an Avro schema: a record field, a map
 * entry, or an array dimension that links back to its enclosing parent. Each ParentInfo subtype
 * answers getSchema from the part it holds and passes that schema to
 * AvroSchemaUtils.isChoiceOrArrayOfChoices for isChoice. Union state (alternative index,
 * explicit-union flag, union schema) is set through chained setters and read back by getAltSchema
 * and getAlternativesStack. So setUnionSchema and setAltIndex must be called before an alternative
 * schema is asked for.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

@SuppressWarnings( { "SimplifiableIfStatement", "WeakerAccess" } )
public interface SaxWriterEventInfo {

    // Base of the three parent kinds; the private constructor leaves subclassing to the nested
    // classes here, and each subclass fills only what it uses (field, or key and value schema, or
    // array schema), leaving the rest null.
    abstract class ParentInfo {

        public final Schema.Field _field;

        public final String _key;

        public final Schema _valueSchema;

        public final Schema _arraySchema;


        private int _altIndex = -1; // union alternative index, -1 mean not in an alternative type

        private boolean _explicitUnion; // true if an explicit union type is expected on record

        /**
         * Union that holds the alternative, read by getAltSchema and copied into AlternativeInfo;
         * null until setUnionSchema is called.
         */
        private Schema _unionSchema;


        private ParentInfo(Schema.Field field, String key, Schema valueSchema, Schema arraySchema) {
            _field = field;
            _key = key;
            _valueSchema = valueSchema;
            _arraySchema = arraySchema;
        }

        public abstract Schema getSchema();

        public Schema.Field getField() {
            return _field;
        }

        public Schema getArraySchema() {
            return _arraySchema;
        }

        public String getKey() {
            return _key;
        }

        public Schema getValueSchema() {
            return _valueSchema;
        }

        public abstract boolean isChoice();

        /**
         * Any index of 0 or above counts as an alternative; the default -1 means the value is not
         * inside a union alternative.
         */
        public boolean isAlternative() {
            if (_altIndex > -1) {
                return true;
            } else {
                return false;
            }
        }

        public int getAltIndex() {
            return _altIndex;
        }

        /**
         * Returns this so setAltIndex, setExplicitUnion and setUnionSchema can be chained on a
         * freshly built parent info.
         */
        public ParentInfo setAltIndex(int altIndex) {
            _altIndex = altIndex;
            return this;
        }

        public boolean isExplicitUnion() {
            return _explicitUnion;
        }

        public ParentInfo setExplicitUnion(boolean explicitUnion) {
            _explicitUnion = explicitUnion;
            return this;
        }

        public Schema getUnionSchema() {
            return _unionSchema;
        }

        public ParentInfo setUnionSchema(Schema unionSchema) {
            _unionSchema = unionSchema;
            return this;
        }

        /**
         * Picks the alternative by position in the union's type list, so index 1 of a union [null,
         * string] gives the string schema; throws if no union schema is set or the index is -1 or
         * out of range.
         */
        public Schema getAltSchema() {
            return _unionSchema.getTypes().get(_altIndex);
        }

        /**
         * The alternatives the value is in, the innermost on top: this one when the value is an
         * alternative, else none.
         */
        public java.util.Stack<AlternativeInfo> getAlternativesStack() {
            // A new stack is built on each call, so changing the result never alters this parent
            // info.
            java.util.Stack<AlternativeInfo> alternatives = new java.util.Stack<>();
            if (isAlternative()) {
                alternatives.push(new AlternativeInfo(_altIndex, _explicitUnion, _unionSchema));
            }
            return alternatives;
        }
    }

    /**
     * One union alternative: its index, whether the union is written explicitly, the union schema.
     */
    class AlternativeInfo {

        private final int _altIndex;

        private final boolean _explicitUnion;

        private final Schema _unionSchema;

        /**
         * Fields are final, so later setter calls on the ParentInfo this came from do not change
         * the captured index or flag.
         */
        public AlternativeInfo(int altIndex, boolean explicitUnion, Schema unionSchema) {
            _altIndex = altIndex;
            _explicitUnion = explicitUnion;
            _unionSchema = unionSchema;
        }

        public int getAltIndex() {
            return _altIndex;
        }

        public boolean isExplicitUnion() {
            return _explicitUnion;
        }

        public Schema getUnionSchema() {
            return _unionSchema;
        }
    }


    // Parent is a record field; the schema is the field's own schema, so a null field makes
    // getSchema throw.
    class ParentRecordInfo extends ParentInfo {

        public ParentRecordInfo(Schema.Field field) {
            super(field, null, null, null);
        }

        @Override
        public Schema getSchema() {
            return _field.schema();
        }

        @Override
        public boolean isChoice() {
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("field=");
            sb.append(_field);
            sb.append("]");
            return sb.toString();
        }
    }

    // Parent is a map entry; the schema is the map's value schema passed in, while the key is only
    // carried along.
    class ParentMapInfo extends ParentInfo {

        public ParentMapInfo(String key, Schema valueSchema) {
            super(null, key, valueSchema, null);
        }

        @Override
        public Schema getSchema() {
            return _valueSchema;
        }

        @Override
        public boolean isChoice() {
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("key=");
            sb.append(_key);
            sb.append("]");
            return sb.toString();
        }
    }

    // Parent is one level of an array; the enclosing parent can itself be a dimension, so a chain
    // of these leads back out through nested arrays.
    class ParentDimensionInfo extends ParentInfo {

        private final ParentInfo _grandParentInfo;

        public ParentDimensionInfo(ParentInfo grandParentInfo, Schema arraySchema) {
            super(null, null, null, arraySchema);
            _grandParentInfo = grandParentInfo;
        }

        @Override
        public Schema getSchema() {
            return _arraySchema;
        }

        @Override
        public boolean isChoice() {
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        public ParentInfo getGrandParentInfo() {
            return _grandParentInfo;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("arraySchema=");
            sb.append(_arraySchema);
            sb.append(" ");
            sb.append("grandParentInfo=");
            // Calls toString on the grandparent, so the text nests once per enclosing dimension
            // and a null grandparent throws here.
            sb.append(_grandParentInfo.toString());
            sb.append("]");
            return sb.toString();
        }

    }
}
