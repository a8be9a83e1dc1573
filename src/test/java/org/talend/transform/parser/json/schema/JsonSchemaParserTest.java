/*
 * Checks how JSON Schema documents become model structures. Each test writes schema files into a
 * JUnit temporary folder and parses one of them through the parse helper. parse passes the file's
 * URI as a StreamSource, so a relative "$ref" resolves against that file's location. The resulting
 * structure is found in the target folder under the file's base name ("customer", "invoice",
 * "pet"). Other tests cover local and cross-file references, allOf and oneOf, and decimal bounds
 * built directly by JsonSchemaModelBuilder. The last test expects an unresolved reference to throw
 * instead of producing a partial model.
 */
package org.talend.transform.parser.json.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.json.schema.JsonSchemaLoaderException;
import org.talend.transform.json.schema.JsonSchemaModelBuilder;
import org.talend.transform.json.schema.JsonSchemaRefResolver;
import org.talend.transform.json.schema.model.JsonSchemaNumber;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.parser.ParserProgressMonitorImpl;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelTypeStructure;

class JsonSchemaParserTest {

    /**
     * JUnit injects a new empty directory for each test. Files written side by side here can
     * reference each other by a bare file name.
     */
    @TempDir
    Path dir;

    private JsonSchemaParserResult parse(Path schema) {
        // The source is the file's URI string rather than a stream, which lets the parser locate
        // referenced files relative to it. Results go into a target folder named "schemas".
        JsonSchemaParserParameters parms = new JsonSchemaParserParameters()
                .setSources(List.of(new StreamSource(schema.toUri().toString()))).setTargetFolderName("schemas");
        // A new resolver and progress monitor are created on every call.
        return new JsonSchemaParser(new JsonSchemaRefResolver()).parse(parms, new ParserProgressMonitorImpl());
    }

    @Test
    void schemaWithLocalDefinitionGivesStructure() throws IOException {
        Path schema = dir.resolve("customer.json");
        Files.writeString(schema, """
                {
                  "$schema": "http://json-schema.org/draft-07/schema#",
                  "title": "Customer",
                  "type": "object",
                  "required": ["name"],
                  "properties": {
                    "name": {"type": "string", "maxLength": 40},
                    "age": {"type": "integer"},
                    "status": {"enum": ["new", "active"]},
                    "nickname": {"type": ["string", "null"]},
                    "address": {"$ref": "#/definitions/Address"},
                    "previous": {"type": "array", "items": {"$ref": "#/definitions/Address"}, "maxItems": 3}
                  },
                  "definitions": {
                    "Address": {
                      "type": "object",
                      "properties": {"street": {"type": "string"}, "zip": {"type": "string"}}
                    }
                  }
                }""");
        JsonSchemaParserResult result = parse(schema);

        ModelTypeStructure customer = (ModelTypeStructure) result.getTargetFolder().getStructures().get("customer");
        ModelSequenceType type = (ModelSequenceType) customer.getType();
        // The schema's title becomes the documentation of the structure's sequence type.
        assertEquals("Customer", type.getDoc());
        ModelElement name = element(type, "name");
        assertEquals(1, name.getMinOccurs());
        assertEquals(40, ((ModelStringType) name.getType()).getMaxLength());
        assertEquals(0, element(type, "age").getMinOccurs());
        assertTrue(element(type, "age").getType() instanceof ModelIntegerType);
        // Each enum value maps to itself. Comparing through toString also checks the order: new
        // before active, as in the schema.
        assertEquals("{new=new, active=active}", ((ModelStringType) element(type, "status").getType()).getEnumeration().toString());
        // The "null" entry in the type array makes the element nillable and leaves string as its
        // type.
        assertTrue(element(type, "nickname").isNillable());
        assertTrue(element(type, "nickname").getType() instanceof ModelStringType);
        // the definition named by the reference, the same type for each use
        ModelSequenceType address = (ModelSequenceType) element(type, "address").getType();
        // The type is named after the definition key "Address", not after the property.
        assertEquals("Address", address.getLocalName());
        assertTrue(element(address, "zip").getType() instanceof ModelStringType);
        ModelElement previous = element(type, "previous");
        // address and the items of previous both reference #/definitions/Address, and they are
        // expected to share one equal type.
        assertEquals(address, previous.getType());
        // maxItems 3 on the array becomes a maximum occurrence of 3 on the element.
        assertEquals(3, previous.getMaxOccurs());
    }

    @Test
    void referenceToAnotherFileIsRead() throws IOException {
        // common.json must exist before invoice.json is parsed, because the reference is read from
        // disk at parse time.
        Files.writeString(dir.resolve("common.json"), """
                {"definitions": {"Money": {"type": "object", "properties": {"amount": {"type": "number"}}}}}""");
        Path schema = dir.resolve("invoice.json");
        Files.writeString(schema, """
                {"type": "object", "properties": {"total": {"$ref": "common.json#/definitions/Money"}}}""");

        ModelTypeStructure invoice = (ModelTypeStructure) parse(schema).getTargetFolder().getStructures().get("invoice");
        ModelSequenceType money = (ModelSequenceType) element((ModelSequenceType) invoice.getType(), "total").getType();
        assertEquals("Money", money.getLocalName());
        // The JSON "number" type maps to a float type.
        assertTrue(element(money, "amount").getType() instanceof ModelFloatType);
    }

    @Test
    void allOfMergesTheSchemasAndOneOfGivesAChoice() throws IOException {
        Path schema = dir.resolve("pet.json");
        // Uses the "$defs" keyword instead of "definitions", and the "#/$defs/Named" reference is
        // expected to resolve the same way.
        Files.writeString(schema, """
                {"$defs": {"Named": {"properties": {"name": {"type": "string"}}, "required": ["name"]}},
                 "allOf": [{"$ref": "#/$defs/Named"}, {"properties": {"owner": {
                   "oneOf": [{"title": "person", "properties": {"first": {"type": "string"}}},
                             {"title": "shop", "properties": {"shop": {"type": "string"}}}]}}}]}""");

        ModelTypeStructure pet = (ModelTypeStructure) parse(schema).getTargetFolder().getStructures().get("pet");
        ModelSequenceType type = (ModelSequenceType) pet.getType();
        // allOf merges name from the referenced schema with owner from the inline schema, giving
        // exactly two elements.
        assertEquals(2, type.getElements().size());
        assertTrue(element(type, "name").getType() instanceof ModelStringType);
        ModelChoiceType owner = (ModelChoiceType) element(type, "owner").getType();
        // Each oneOf branch becomes an element of the choice, named by its title and kept in
        // schema order.
        assertEquals("[person, shop]", owner.getElements().stream().map(ModelElement::getLocalName).toList().toString());
    }

    @Test
    void decimalBoundsAreKept() {
        // Builds the model straight from an in-memory JSONObject. The URI only identifies the
        // document, since no reference has to be loaded.
        JsonSchemaNumber price = (JsonSchemaNumber) new JsonSchemaModelBuilder(new JsonSchemaRefResolver()).build(
                URI.create("file:/price.json"), new JSONObject("{\"type\": \"number\", \"minimum\": 0.5, \"multipleOf\": 0.25}"));
        // 0.5 and 0.25 are exact in binary, so comparing the values as doubles is exact.
        assertEquals(0.5, price.getMinimum().doubleValue());
        assertEquals(0.25, price.getMultipleOf().doubleValue());
    }

    @Test
    void unresolvedReferenceFails() throws IOException {
        Path schema = dir.resolve("broken.json");
        Files.writeString(schema, """
                {"type": "object", "properties": {"a": {"$ref": "#/definitions/Missing"}}}""");
        JsonSchemaLoaderException e = assertThrows(JsonSchemaLoaderException.class, () -> parse(schema));
        // The message holds the absolute reference: the schema file's URI followed by the
        // unresolved fragment.
        assertEquals("Unresolved JSON schema reference: " + schema.toUri() + "#/definitions/Missing", e.getMessage());
    }

    private static ModelElement element(ModelSequenceType type, String name) {
        return type.getElements().stream().filter(e -> e.getLocalName().equals(name)).findFirst().orElseThrow();
    }
}
