/*
 * Checks how JsonParser infers a model from JSON samples. Each sample string is read as one
 * structure named "order" in a folder named "samples", and the tests inspect the inferred types,
 * nillability, occurrences and array wrappers. parse and structureType share the same parsing
 * path: parse casts the result to a sequence for object samples, while structureType keeps the
 * general ModelType so that top-level scalars and arrays can be checked too. element finds a child
 * by its local name, so the tests never depend on element order.
 */
package org.talend.transform.parser.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.talend.transform.parser.model.ModelBooleanType;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.model.ModelTypeStructure;

class JsonSampleParserTest {

    /**
     * Throws ClassCastException if the sample's top level does not become a sequence type, as
     * happens with a scalar sample; those samples go through structureType instead.
     */
    private static ModelSequenceType parse(String sample) {
        ModelTypeStructure structure = (ModelTypeStructure) new JsonParser()
                .parse(new StringReader(sample), "order", "samples").getStructures().get("order");
        return (ModelSequenceType) structure.getType();
    }

    @Test
    void sampleGivesStructureWithInferredTypes() {
        ModelSequenceType order = parse("""
                {"id": 7, "total": 12.5, "customer": {"name": "Ann", "vip": null},
                 "lines": [{"sku": "A1", "qty": 2}, {"sku": "B2", "qty": 3000000000, "note": "gift"}],
                 "matrix": [[1, 2], [3]]}""");

        // The value 7 fits in an int, so id is expected to get a 4-byte integer type.
        assertEquals(4, ((ModelIntegerType) element(order, "id").getType()).getByteSize());
        assertTrue(element(order, "total").getType() instanceof ModelFloatType);
        // id has a non-null value, yet it is still expected to be nillable.
        assertTrue(element(order, "id").isNillable());
        // a null member says nothing of the type: a string
        assertTrue(element((ModelGroupType<?>) element(order, "customer").getType(), "vip").getType() instanceof ModelStringType);
        // the items of an array are joined: members of both, an int widened to a long
        ModelElement lines = element(order, "lines");
        // The array member becomes a repeated element, and -1 stands for no upper bound.
        assertEquals(-1, lines.getMaxOccurs());
        ModelSequenceType line = (ModelSequenceType) lines.getType();
        // Both items have sku and qty, and the second also has note, so the joined item type has
        // three members.
        assertEquals(3, line.getElements().size());
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so qty is widened from 4 to 8
        // bytes.
        assertEquals(8, ((ModelIntegerType) element(line, "qty").getType()).getByteSize());
        // an array of arrays gets a repeated wrapper element named after its member
        ModelElement inner = ((ModelSequenceType) element(order, "matrix").getType()).getElements().get(0);
        assertTrue(inner.isArrayWrapper());
        assertEquals("matrix", inner.getLocalName());
    }

    @Test
    void objectsOfJsonLinesAreJoined() {
        // Two JSON lines, one object per line: the first has only id, and the second adds ok, so
        // the joined structure has two members.
        ModelSequenceType order = parse("{\"id\": 1}\n{\"id\": \"A-2\", \"ok\": true}\n");
        assertEquals(2, order.getElements().size());
        // an integer and a string do not merge: a choice of both
        ModelChoiceType id = (ModelChoiceType) element(order, "id").getType();
        assertEquals(2, id.getElements().size());
    }

    @Test
    void topLevelScalarOrEmptyArrayGivesAStructure() {
        // A bare true at the top level gives a boolean structure type instead of a sequence, which
        // is why this goes through structureType.
        assertInstanceOf(ModelBooleanType.class, structureType("true"));
        // an empty array says nothing of its items: a string
        assertInstanceOf(ModelStringType.class, structureType("[]"));
    }

    @Test
    void topLevelArrayOfNestedArraysGetsAWrapperNamedAfterTheStructure() {
        // The outer array becomes a sequence, and its first element wraps the inner arrays. No
        // member name exists at the top level, so the wrapper takes the structure name "order".
        ModelElement wrapper = ((ModelSequenceType) structureType("[[[1, 2]], [[3]]]")).getElements().get(0);
        assertTrue(wrapper.isArrayWrapper());
        assertEquals("order", wrapper.getLocalName());
    }

    private static ModelType<?> structureType(String sample) {
        return ((ModelTypeStructure) new JsonParser().parse(new StringReader(sample), "order", "samples").getStructures().get("order"))
                .getType();
    }

    private static ModelElement element(ModelGroupType<?> type, String name) {
        // orElseThrow throws NoSuchElementException when no child has that local name, which fails
        // the test with no further assertion.
        return type.getElements().stream().filter(e -> e.getLocalName().equals(name)).findFirst().orElseThrow();
    }
}
