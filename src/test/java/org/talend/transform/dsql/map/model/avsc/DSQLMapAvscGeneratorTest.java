/*
 * Tests building Avro schemas from map elements. Names that are not valid in Avro get underscores,
 * and the original names are kept as properties. A decimal is backed by bytes with the decimal
 * logical type or by a string with properties. A nullable field becomes a union with a null
 * default, and enum symbols keep their originals. References inside choices are resolved to the
 * records they point to, even when the target holds a choice of its own.
 */
package org.talend.transform.dsql.map.model.avsc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;
import org.junit.jupiter.api.Test;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapDecimal.Backing;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapEnumString;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

class DSQLMapAvscGeneratorTest {

    @Test
    void recordSchemaWithDecimalsAndTalendProps() {
        DSQLMap map = new DSQLMap();
        DSQLMapElemFactory f = map.getFactory();
        DSQLMapEnumString status = f.mapEnumString();
        status.setName("status").setMandatory(true);
        status.setSymbols(Arrays.asList("open", "on hold"));
        // The space in "order line" is not allowed in an Avro name, so the record is named
        // order_line and the original is kept in the properties below.
        DSQLMapRecord line = f.mapRecord().setName("order line")
                .addField(f.mapDecimal().setName("price").setPrecision(10).setScale(2).setBacking(Backing.BYTES)
                        .setMandatory(true))
                .addField(f.mapDecimal().setName("rate").setPrecision(5).setScale(3).setMandatory(true))
                .addField(f.mapString().setName("sku-code").setNullable(true).setSequenceId("3"))
                .addField(f.mapShort().setName("qty").setMandatory(true))
                .addField(status);
        map.setOutputMapElem(line);

        // The map passed to the constructor supplies reference targets, and generate converts the
        // given element.
        Schema schema = new DSQLMapAvscGenerator(map).generate(line);

        assertEquals(Type.RECORD, schema.getType());
        assertEquals("order_line", schema.getName());
        assertEquals("order line", schema.getProp("talend.original.name"));
        assertEquals("order line", schema.getProp("talend.dsql.name"));

        Schema price = schema.getField("price").schema();
        // Bytes backing gives the Avro decimal logical type with precision 10 and scale 2.
        assertEquals(Type.BYTES, price.getType());
        assertEquals(LogicalTypes.decimal(10, 2), price.getLogicalType());

        Schema rate = schema.getField("rate").schema();
        // rate has no backing set, so it becomes a plain string that carries precision 5, scale 3
        // and the data type decimal as properties.
        assertEquals(Type.STRING, rate.getType());
        assertEquals(5, rate.getObjectProp("talend.decimal.precision"));
        assertEquals(3, rate.getObjectProp("talend.decimal.scale"));
        assertEquals("decimal", rate.getProp("talend.data.type"));

        // Looked up by its converted name, since the hyphen in sku-code becomes an underscore.
        Schema.Field sku = schema.getField("sku_code");
        assertEquals("sku-code", sku.getProp("talend.original.name"));
        assertEquals("true", sku.getProp("talend.field.nullable"));
        assertEquals("3", sku.getProp("talend.field.seqno"));
        // The union puts null first and the default is null; Avro requires a union's default to
        // match its first branch.
        assertEquals(Arrays.asList(Type.NULL, Type.STRING),
                Arrays.asList(sku.schema().getTypes().get(0).getType(), sku.schema().getTypes().get(1).getType()));
        assertEquals(Schema.Field.NULL_VALUE, sku.defaultVal());

        // A short field is marked only by the data type property on its schema.
        assertEquals("short", schema.getField("qty").schema().getProp("talend.data.type"));

        Schema statusSchema = schema.getField("status").schema();
        // The symbol "on hold" becomes on_hold, and the original symbols are kept joined by |. An
        // enum gets no data type property.
        assertEquals(Arrays.asList("open", "on_hold"), statusSchema.getEnumSymbols());
        assertEquals("open|on hold", statusSchema.getProp("talend.enum.symbols"));
        assertNull(statusSchema.getProp("talend.data.type"));
    }

    @Test
    void choiceOfReferenceWhoseTargetHoldsAChoiceOfAnotherReference() {
        DSQLMap map = new DSQLMap();
        DSQLMapElemFactory f = map.getFactory();
        DSQLMapRecord customer = f.mapRecord().setName("customer").addField(f.mapString().setName("name"));
        DSQLMapRecord order = f.mapRecord().setName("order")
                .addField(f.mapChoice().setName("party").addAlternative(f.mapRef().setRefId(customer.getId()).setName("customer")));
        DSQLMapRecord root = f.mapRecord().setName("root")
                .addField(f.mapChoice().setName("doc").addAlternative(f.mapRef().setRefId(order.getId()).setName("order")));
        map.setOutputMapElem(root);

        Schema schema = new DSQLMapAvscGenerator(map).generate(root);

        // Each choice is a nullable field whose union is wrapped in a record holding it as "type".
        Schema orderSchema = schema.getField("doc").schema().getTypes().get(1).getField("type").schema().getTypes().get(0);
        assertEquals("order", orderSchema.getName());
        Schema customerSchema = orderSchema.getField("party").schema().getTypes().get(1).getField("type").schema()
                .getTypes().get(0);
        assertEquals("customer", customerSchema.getName());
        // name is neither mandatory nor set nullable, yet it is still a union, with string at
        // index 1.
        assertEquals(Type.STRING, customerSchema.getField("name").schema().getTypes().get(1).getType());
    }
}
