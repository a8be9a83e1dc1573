/*
 * Turns a list of JSON schema sources into one data-model folder. parse first reads each source
 * into an insertion-ordered map from a name derived from its file name to a loaded schema model.
 * Each raw JSON object is normalized before the loader sees it. It then runs a fresh
 * JsonSchemaTranslator per schema, all writing into one shared folder that is finally stored on
 * the result. Progress is a 200-unit task: 10 units for reading and 180 for translation, with one
 * item per schema.
 */
package org.talend.transform.parser.json.schema;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.transform.Source;

import org.talend.transform.json.schema.JsonSchemaLoader;
import org.talend.transform.json.schema.JsonSchemaRefResolver;
import org.talend.transform.json.schema.model.JsonSchemaModel;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;
import org.talend.transform.parser.ParserProgressMonitor;
import org.talend.transform.parser.ParserSourceUtils;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;

public class JsonSchemaParser {

    private final ModelFactory _dmFactory = new ModelFactory();

    private final JsonSchemaRefResolver _resolver;

    public JsonSchemaParser(JsonSchemaRefResolver resolver) {
        _resolver = resolver;
    }

    public JsonSchemaParserResult parse(JsonSchemaParserParameters parms, ParserProgressMonitor pm) {
        JsonSchemaParserResult result = new JsonSchemaParserResult();

        pm.beginTask(Messages.getMessage("JsonSchemaParser.StartMsg"), 200);
        Map<String, JsonSchemaModel> SchemaModel = read(parms.getSources(), parms, result, pm);
        // Cancellation during reading returns at once without calling pm.done(), unlike the empty
        // case below.
        if (pm.isCancelled())
            return result;
        // With no schemas read, no target folder is created or set on the result.
        if (SchemaModel.size() == 0) {
            pm.done();
            return result;
        }
        translate(SchemaModel, parms, result, pm);

        pm.done();
        return result;
    }

    private Map<String, JsonSchemaModel> read(List<Source> sources, JsonSchemaParserParameters parms,
            JsonSchemaParserResult result, ParserProgressMonitor pm) {
        Map<String, JsonSchemaModel> schemas = new LinkedHashMap<>();
        pm.beginSubTask(Messages.getMessage("JsonSchemaParser.ReadMsg"), 10, 1);
        pm.beginItem(Messages.getMessage("JsonSchemaParser.ReadSchemaMsg", parms.getSourcesOrigin()));
        try {
            List<Source> simpleSources = new ArrayList<>();
            simpleSources.addAll(ParserSourceUtils.toSimpleSources(sources, "", pm));
            if (pm.isCancelled())
                return schemas;
            JsonSchemaLoader loader = new JsonSchemaLoader(_resolver);
            // A source that fails to read throws a RuntimeException and stops the remaining
            // sources; the finally still closes the progress item.
            simpleSources.forEach(s -> read(s, schemas, loader, parms, result));
        } finally {
            pm.doneItem();
        }
        return schemas;
    }

    private void read(Source s, Map<String, JsonSchemaModel> schemas, JsonSchemaLoader loader, JsonSchemaParserParameters parms,
            JsonSchemaParserResult result) {
        try {
            // The system id must be a URL string. A scheme starting with "http" (http or https) is
            // fetched through the resolver; anything else goes through Paths.get, which needs a
            // scheme with an installed file system provider, such as file.
            URI uri = new URL(s.getSystemId()).toURI();
            JsonSchemaModel schema =
                    uri.getScheme().startsWith("http") ? fromHttp(uri, loader) : fromPath(Paths.get(uri), loader);

            // Sources with the same derived name, e.g. a/order.json and b/order.json, both map to
            // "order", and the later model replaces the earlier one.
            schemas.put(getStructName(uri), schema);
        } catch (IOException | URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Helper method to use when JUST reading one schema. The main use is in the parse methods.
     */
    public static JsonSchemaModel fromPath(Path p, JsonSchemaLoader loader) {
        try {
            URI retrievalURI = p.toUri();
            // The file is decoded as UTF-8, and the nested try blocks close all three readers
            // after loading; I/O errors are rethrown unchecked.
            try (InputStream is = Files.newInputStream(p)) {
                try (InputStreamReader isr = new InputStreamReader(is, "UTF-8")) {
                    try (Reader br = new BufferedReader(isr)) {
                        return fromReader(br, retrievalURI, loader);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public JsonSchemaModel fromHttp(URI uri, JsonSchemaLoader loader) {
        // The resolver fetches the whole document as one string before parsing.
        String content = _resolver.getHttpContent(uri);
        return fromReader(new StringReader(content), uri, loader);
    }

    public static JsonSchemaModel fromReader(Reader br, URI retrievalURI, JsonSchemaLoader loader) {
        // The reader must hold a single JSON object; "any" types are expanded before loading, and
        // rawSchema itself is mutated.
        JSONObject rawSchema = new JSONObject(new JSONTokener(br));
        JSONObject normalizedRawSchema = JsonSchemaNormalizer.normalize(rawSchema);
        return loader.load(retrievalURI, normalizedRawSchema);
    }

    private void translate(Map<String, JsonSchemaModel> schemas, JsonSchemaParserParameters parms,
            JsonSchemaParserResult result, ParserProgressMonitor pm) {
        pm.beginSubTask(Messages.getMessage("JsonSchemaParser.DataModelFromSchemaMsg"), 180, schemas.size());

        final ModelFolder folder = _dmFactory.aFolder(parms.getTargetFolderName());
        // Every translator gets this supplier, which always returns the same folder, so all
        // schemas land in one folder.
        Supplier<ModelFolder> folderFS = new Supplier<ModelFolder>() {

            @Override
            public ModelFolder get() {
                return folder;
            }

        };

        // The cancel check runs per entry, so once cancelled the remaining schemas are skipped,
        // yet the partly filled folder is still set on the result.
        schemas.entrySet().stream().filter(v -> !pm.isCancelled()).forEach(e -> translate(e.getKey(), e.getValue(), folderFS, parms, pm));
        result.setTargetFolder(folder);
    }

    private void translate(String structName, JsonSchemaModel schema, Supplier<ModelFolder> folderFS, JsonSchemaParserParameters parms,
            ParserProgressMonitor pm) {

        JsonSchemaTranslator t = new JsonSchemaTranslator(_dmFactory, folderFS, parms.getBlacklistedRefs());
        t.translate(structName, schema);

        // One item per schema, matching the item count given to beginSubTask.
        pm.doneItem();
    }

    private String getStructName(URI uri) {
        // Example: path /level1/level2/Order-Item.v2.json becomes Order-Item.v2.json, then
        // Order-Item (cut at the first dot), then order_item.
        String s = uri.getPath();
        int pos = s.lastIndexOf("/");
        if (pos > 0) {
            s = s.substring(pos + 1); // /level1/level2/name.ext -> name.ext
        }
        pos = s.indexOf(".");
        if (pos > 0) {
            s = s.substring(0, pos); // name.ext -> name
        }
        return normalize(s);
    }

    private String normalize(String s) {
        // Each character outside ASCII letters and digits becomes an underscore before
        // lowercasing, e.g. "My Schema-1" gives "my_schema_1".
        s = s.replaceAll("[^a-zA-Z0-9]", "_");
        return s.toLowerCase();
    }

}
