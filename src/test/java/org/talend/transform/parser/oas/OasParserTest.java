/*
 * Checks the OpenAPI parser obtained from OasParserFactory. Each test writes a YAML document into
 * a temporary folder and parses it into a target folder named "petstore". The result is then
 * walked with the folder helper, which goes down subfolders by name. The tests cover how paths,
 * operations, parameters, bodies and responses are laid out in folders, how component schemas are
 * shared by reference, a map schema whose values are the map itself, and the warning given for an
 * empty document.
 */
package org.talend.transform.parser.oas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.parser.ParserProgressMonitorImpl;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelMapType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelTypeStructure;

class OasParserTest {

    @TempDir
    Path dir;

    private OasParserResult parse(Path doc) {
        OasParserParameters parms = new OasParserParameters()
                .setSources(List.of(new StreamSource(doc.toUri().toString())))
                .setTargetFolderName("petstore");
        // The factory provides the parser; parameters and a progress monitor are passed to each
        // call.
        return OasParserFactory.get().parse(parms, new ParserProgressMonitorImpl());
    }

    @Test
    void documentGivesPathParameterBodyAndResponseFolders() throws IOException {
        Path doc = dir.resolve("petstore.yaml");
        Files.writeString(doc, """
                openapi: 3.0.1
                info: {title: Pets, version: "1"}
                servers: [{url: "http://localhost/v1"}]
                paths:
                  /pets/{id}:
                    put:
                      parameters:
                        - {name: id, in: path, required: true, schema: {type: integer, format: int64}}
                      requestBody:
                        content:
                          application/json: {schema: {$ref: "#/components/schemas/Pet"}}
                      responses:
                        "200":
                          description: the stored pet
                          content:
                            application/json: {schema: {$ref: "#/components/schemas/Pet"}}
                components:
                  schemas:
                    Pet:
                      type: object
                      required: [name]
                      properties:
                        name: {type: string}
                        tags: {type: array, items: {type: string}}
                """);

        OasParserResult result = parse(doc);

        // The warnings are included in the failure message, so an unexpected warning shows up in
        // the test output.
        assertTrue(result.getWarnings().isEmpty(), result.getWarnings().toString());
        ModelFolder target = result.getTargetFolder();
        // Checked through toString, so the key order is part of the expectation: paths comes
        // before schemas.
        assertEquals("[paths, schemas]", target.getSubFolders().keySet().toString());
        assertTrue(target.getSubFolders().get("schemas").getStructures().containsKey("Pet"));
        // the server's base path and the path's levels, a template level made a valid name
        ModelFolder path = folder(target, "paths", "v1", "pets", "_id_");
        assertEquals("[parameters, responses]", path.getSubFolders().keySet().toString());

        // All parameters of the PUT operation are gathered into one sequence structure named "PUT"
        // inside the parameters folder.
        ModelSequenceType put = (ModelSequenceType) ((ModelTypeStructure) folder(path, "parameters")
                .getStructures().get("PUT")).getType();
        ModelElement id = put.getElements().get(0);
        assertEquals("id", id.getLocalName());
        // "required: true" on the path parameter gives a minimum occurrence of 1. The int64
        // integer schema gives an integer type.
        assertEquals(1, id.getMinOccurs());
        assertTrue(id.getType() instanceof ModelIntegerType);

        // body and response refer to the component schema's type
        ModelElement body = ((ModelElementStructure) folder(path, "parameters").getStructures().get("PUT_Body")).getElement();
        // The body's type points to the structure under /petstore/schemas/Pet, so the $ref reuses
        // the component type instead of copying it.
        assertEquals("/petstore/schemas/Pet", body.getType().getStructure().getPath());
        // Responses are stored under the method name and status code, "PUT_200", and the response
        // description becomes the element's documentation.
        ModelElement response = ((ModelElementStructure) folder(path, "responses").getStructures().get("PUT_200")).getElement();
        assertEquals("the stored pet", response.getDoc());
        // Index 1 is tags, since the elements follow the order of the properties: name, then tags.
        ModelElement tags = ((ModelSequenceType) response.getType()).getElements().get(1);
        // The array property becomes a repeated element, with -1 for no upper bound.
        assertEquals(-1, tags.getMaxOccurs());
    }

    @Test
    void mapOfItselfIsOneType() throws IOException {
        Path doc = dir.resolve("tree.yaml");
        Files.writeString(doc, """
                openapi: 3.0.1
                info: {title: Trees, version: "1"}
                paths: {}
                components:
                  schemas:
                    Tree: {type: object, additionalProperties: {$ref: "#/components/schemas/Tree"}}
                """);

        ModelFolder schemas = parse(doc).getTargetFolder().getSubFolders().get("schemas");
        ModelMapType tree = (ModelMapType) ((ModelTypeStructure) schemas.getStructures().get("Tree")).getType();
        // additionalProperties refers back to Tree, and assertSame expects the map's value type to
        // be the very same map type object.
        assertSame(tree, tree.getValueType());
    }

    @Test
    void unreadableDocumentGivesWarning() throws IOException {
        Path doc = dir.resolve("empty.yaml");
        Files.writeString(doc, "");
        OasParserResult result = parse(doc);
        // An empty file is reported as a warning naming its URI, instead of an exception.
        assertEquals(List.of("The document " + doc.toUri() + " has no definitions"), result.getWarnings());
    }

    private static ModelFolder folder(ModelFolder folder, String... path) {
        for (String name : path) {
            // A missing name gives null, and any further name in the path then throws
            // NullPointerException.
            folder = folder.getSubFolders().get(name);
        }
        return folder;
    }
}
