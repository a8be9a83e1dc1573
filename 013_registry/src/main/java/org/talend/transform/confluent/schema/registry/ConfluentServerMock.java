/*
 * Serves canned registry responses without a network: only the "schemas" path is answered, with a
 * JSON array whose entries depend on the chosen Usecase. Each entry pairs a subject, version and
 * id with the text of an .avsc resource read from the class path, under the same keys that
 * ConfluentSchema reads.
 */
package org.talend.transform.confluent.schema.registry;

import java.io.IOException;
import java.io.InputStream;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

public class ConfluentServerMock implements ConfluentServer {

    /**
     * Host prefix that ConfluentServerFactory checks to pick this mock instead of HTTP.
     */
    public static final String PROTOCOL="mock:";
    
    public enum Usecase {
        NO_SCHEMAS,
        ONE_SCHEMA,
        ONE_SCHEMA_2_VERSIONS,
        TWO_SCHEMAS,
        TWO_SCHEMAS_2_VERSIONS,
        ALL_SCHEMAS
    }

    private final Usecase _usecase;

    /**
     * The factory uses this constructor, so factory-made mocks always return the full seven-entry
     * listing.
     */
    public ConfluentServerMock() {
        this(Usecase.ALL_SCHEMAS);
    }

    public ConfluentServerMock(Usecase usecase) {
        _usecase = usecase;
    }

    @Override
    public String get(String path, ProgressMonitor monitor) {
        // Any other path returns null and the monitor is never used.
        switch(path) {
        case "schemas":
            return getAllSchemas();
        }
        return null;
    }

    private String getAllSchemas() {
        JSONArray schemas = new JSONArray();
        // In the multi-version cases subject s1 appears twice, with versions 1 and 2 and distinct
        // ids 2 and 3; NO_SCHEMAS yields the text of an empty array.
        switch(_usecase) {
        case NO_SCHEMAS:
            break;
        case ONE_SCHEMA:
            schemas.put(schemaAsJson("s1", 1, 2, "s1.avsc"));
            break;
        case ONE_SCHEMA_2_VERSIONS:            
            schemas.put(schemaAsJson("s1", 1, 2, "s1.avsc"));
            schemas.put(schemaAsJson("s1", 2, 3, "s1_v2.avsc"));
            break;
        case TWO_SCHEMAS:            
            schemas.put(schemaAsJson("s1", 1, 2, "s1.avsc"));
            schemas.put(schemaAsJson("s2", 1, 4, "s2.avsc"));
            break;
        case TWO_SCHEMAS_2_VERSIONS:            
            schemas.put(schemaAsJson("s1", 1, 2, "s1.avsc"));
            schemas.put(schemaAsJson("s1", 2, 3, "s1_v2.avsc"));
            schemas.put(schemaAsJson("s2", 1, 4, "s2.avsc"));
            break;
        case ALL_SCHEMAS:
            schemas.put(schemaAsJson("s1", 1, 2, "s1.avsc"));
            schemas.put(schemaAsJson("s1", 2, 3, "s1_v2.avsc"));
            schemas.put(schemaAsJson("s2", 1, 4, "s2.avsc"));
            schemas.put(schemaAsJson("doc", 1, 5, "doc.avsc"));
            schemas.put(schemaAsJson("namespaces", 1, 6, "namespaces.avsc"));
            schemas.put(schemaAsJson("recurse", 1, 7, "recurse.avsc"));
            schemas.put(schemaAsJson("typereuse", 1, 8, "typereuse.avsc"));
        }
        return schemas.toString();
    }

    /**
     * The avsc resource is loaded first, then subject, version and id are added to the same
     * object.
     */
    public JSONObject schemaAsJson(String subject, int version, int id, String avscFileName) {
        JSONObject json = newSchemaAsJson(avscFileName);
        json.put("subject", subject);
        json.put("version", version);
        json.put("id", id);
        return json;
    }

    /**
     * An IOException while reading or closing the resource is rethrown unchecked, so the whole
     * listing fails.
     */
    public JSONObject newSchemaAsJson(String avscFileName) {
        ClassLoader cl = getClass().getClassLoader();
        try (InputStream is = ClassPathUtils.getAsInputStream(cl, avscFileName)) {
            String avscStr = ClassPathUtils.getAsString(is, "UTF-8");
            JSONObject json = new JSONObject();
            json.put("schema", avscStr);
            return json;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns JSON object text holding only the schema key.
     */
    public String newSchemaAsString(String avscFileName) {
        return newSchemaAsJson(avscFileName).toString();
    }
}
