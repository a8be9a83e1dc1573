/*
 * Turns the node tree of an unflattening model into one Avro schema by walking it recursively from
 * the root. `build` resets the shared state (type builder, the list of used record names and the
 * root flag), then `buildSchema` picks a path by node type. Root and record nodes become records,
 * field nodes become their primitive schema, and group-by and array nodes become arrays of a
 * record (when they have children) or of the primitive schema. Every child field gets the type
 * union of null and its schema. Custom properties go onto the first record built only.
 */
package org.talend.transform.unflattener.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.BaseTypeBuilder;
import org.apache.avro.SchemaBuilder.PropBuilder;
import org.apache.avro.SchemaBuilder.TypeBuilder;
import org.apache.avro.SchemaBuilder.UnionAccumulator;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.unflattener.Messages;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

public class UnflatSchemaBuilder {

    /**
     * Replaced on each `build` call and shared by every helper during that build.
     */
    private TypeBuilder<Schema> typeBuilder;

    /**
     * Kept across builds and copied onto the outermost record of each schema.
     */
    private Map<String, String> customProps = new HashMap<>();

    /**
     * Stays true until the first record is built, so custom properties land only on the outermost
     * record.
     */
    private boolean root = true;

    public void updateCustomProp(String propname, String prop) {
        customProps.put(propname, prop);
    }

    public Map<String, String> getCustomProp() {
        return customProps;
    }

    /**
     * Names given to records so far in the current build, used to keep each record name distinct.
     */
    private List<String> registeredRecordName;

    public Schema build(UnflatteningModel unflatteningModel) {
        typeBuilder = SchemaBuilder.builder();
        Schema outputSchema = null;
        UnflatNode rootNode = unflatteningModel.getRoot();

        registeredRecordName = new ArrayList<String>();

        // build the schema recursively starting from the root node
        root = true;
        outputSchema = buildSchema(rootNode);
        // Resetting here leaves the flag ready for the next build.
        root = true;
        return outputSchema;
    }

    private Schema buildSchema(UnflatNode node) {
        switch (node.getType()) {
        case ROOT:
        case RECORD:
            return buildRecord(node);
        case FIELD:
            return buildField(node);
        case GROUP_BY:
        case ARRAY:
            return buildGroupbyArray(node);
        default:
            throw new UnflattenerException(Messages.getMessage("Unflattener.model.unsupportedType", node.getType()));
        }
    }

    private Schema buildGroupbyArray(UnflatNode node) {
        SchemaBuilder.ArrayBuilder<Schema> arrayBuilder = typeBuilder.array();

        // A node with children gives array items that form a record named after this node itself.
        if (node.getChildren().size() > 0) {
            Schema recordSchema = buildRecord(node);
            return arrayBuilder.items(recordSchema);
        }
        return arrayBuilder.items(node.getPrimitiveSchema());

    }

    private Schema buildRecord(UnflatNode node) {

        String avroName = AvroUtils.toAvroName(node.getName());

        String recordName = getUniqueRecordName(avroName, node.getParent());
        // The name is registered before the children are built, so a nested node with the same
        // name gets a suffixed record name.
        registeredRecordName.add(recordName);

        SchemaBuilder.RecordBuilder<Schema> rb = typeBuilder.record(recordName);
        // Runs on every record, not only the root, so renamed nested records also keep their
        // original name.
        setOriginalNamePropIfNeed(rb, node.getName(), avroName);
        if (root) {
            for (Entry<String, String> entry : customProps.entrySet()) {
                rb = AvroSchemaUtils.addProp(rb, entry.getKey(), entry.getValue());
            }
            root = false;
        }
        SchemaBuilder.FieldAssembler<Schema> fa = rb.fields();

        // we iterate child nodes and create for each one a new optional field
        for (UnflatNode child : node.getChildren()) {
            String childName = child.getName();
            String childAvroName = AvroUtils.toAvroName(childName);
            SchemaBuilder.FieldBuilder<Schema> fb = fa.name(childAvroName);
            setOriginalNamePropIfNeed(fb, childName, childAvroName);
            Schema fieldSchema = buildSchema(child);
            // The field type is the union [null, fieldSchema], and the field declares no default
            // value.
            SchemaBuilder.GenericDefault<Schema> genericDefault = fb.type(this.wrapAsOptional(fieldSchema, typeBuilder));
            genericDefault.noDefault();
        }
        return fa.endRecord();

    }

    /**
     * returns the given name if no record with this name is registered yet, otherwise a new name is created by
     * adding the suffix "_2" (or a higher number until the name is unique)
     * 
     * @param name
     * @param parent
     * @return String
     */
    private String getUniqueRecordName(String name, UnflatNode parent) {
        // For example, if "item" and "item_2" are both taken, the index overload is called with 3
        // and returns "item_3". A free name is returned unchanged.
        if (registeredRecordName.contains(name)) {
            int index = 2;
            String newRecordName = new StringBuilder().append(name).append("_").append(index).toString();
            if (registeredRecordName.contains(newRecordName)) {
                index = index + 1;
                newRecordName = getUniqueRecordName(name, index);
            }
            return newRecordName;
        }
        return name;
    }

    /**
     * tries the name with the suffix "_" + index; if this name already exists, the index is incremented in recursion
     * until a unique name is created
     * 
     * @param name
     * @param index
     * @return String
     */
    private String getUniqueRecordName(String name, int index) {

        String newRecordName = new StringBuilder().append(name).append("_").append(index).toString();
        // Each call tries the next index. The recursion ends because the registered list is
        // finite.
        if (registeredRecordName.contains(newRecordName)) {
            index = index + 1;
            return getUniqueRecordName(name, index);
        }

        return newRecordName;

    }

    private void setOriginalNamePropIfNeed(PropBuilder<?> pb, String originalName, String avroName) {
        // The property is added only when converting to an Avro name changed the text.
        if (!originalName.equals(avroName)) {
            AvroSchemaUtils.addProp(pb, "talend.original.name", originalName);
        }
    }

    private Schema buildField(UnflatNode node) {
        return node.getPrimitiveSchema();
    }

    private Schema wrapAsOptional(Schema schema, TypeBuilder<Schema> typeBuilder) {
        BaseTypeBuilder<UnionAccumulator<Schema>> ub = typeBuilder.unionOf();
        // The null branch comes first in the union, followed by the wrapped schema.
        UnionAccumulator<Schema> acc = ub.nullType();
        acc = acc.and().type(schema);
        return acc.endUnion();
    }

}
