/*
 * Parses OpenAPI 3 documents into a tree of model folders under one target folder. parse first
 * reads every source with the swagger parser, then translates each document that was read.
 * Component schemas go under "schemas", and each path gets a folder nested under "paths", with
 * "parameters" and "responses" subfolders for its operations. One resolver spans all documents, so
 * a $ref can resolve to a schema in any of them. Cancellation is checked after source conversion,
 * after reading, and before each document; unreadable sources and unresolved references become
 * warnings in the result.
 */
package org.talend.transform.parser.oas.swagger;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.Operation;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.Paths;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.parser.OpenAPIV3Parser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.transform.Source;

import org.talend.transform.parser.ParserProgressMonitor;
import org.talend.transform.parser.ParserSourceUtils;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.oas.OasParser;
import org.talend.transform.parser.oas.OasParserParameters;
import org.talend.transform.parser.oas.OasParserResult;

public class SwParser implements OasParser {

    private static final String PATHS_FOLDER = "paths";

    private static final String PARAMETERS_FOLDER = "parameters";

    private static final String RESPONSES_FOLDER = "responses";

    private static final String SCHEMAS_FOLDER = "schemas";

    /**
     * A single factory shared by every translator this parser creates.
     */
    private final ModelFactory _dmFactory = new ModelFactory();

    @Override
    public OasParserResult parse(OasParserParameters parms, ParserProgressMonitor pm) {
        // 200 work units are assigned as follow:
        // - 10 for read
        // - 180 for translation
        OasParserResult result = new OasParserResult();
        pm.beginTask(Messages.getMessage("SwParser.StartMsg"), 200);
        List<OpenAPI> openAPIs = read(parms.getSources(), parms.getSourcesOrigin(), result, pm);
        // Returns early when cancelled or when nothing was read. Unreadable sources leave
        // warnings in result.
        if (pm.isCancelled() || openAPIs.size() == 0) {
            pm.done();
            return result;
        }
        translate(openAPIs, parms, result, pm);
        pm.done();
        return result;
    }

    private List<OpenAPI> read(List<Source> sources, String sourcesOrigin, OasParserResult result,
            ParserProgressMonitor pm) {
        List<OpenAPI> openAPIs = new ArrayList<>();
        // Reading counts as one item. The finally block calls doneItem even when the method
        // returns early on cancellation or conversion throws.
        pm.beginSubTask(Messages.getMessage("SwParser.ReadMsg"), 10, 1);
        pm.beginItem(Messages.getMessage("SwParser.ReadSchemaMsg", sourcesOrigin));
        try {
            List<Source> simpleSources = new ArrayList<>();
            // Converts the given sources to simple sources with the monitor. Cancellation is
            // checked just after, so nothing is read once the task is cancelled.
            simpleSources.addAll(ParserSourceUtils.toSimpleSources(sources, "", pm));
            if (pm.isCancelled()) {
                return openAPIs;
            }
            simpleSources.forEach(s -> read(s, openAPIs, result));
            return openAPIs;
        } finally {
            pm.doneItem();
        }
    }

    private void read(Source s, List<OpenAPI> openAPIs, OasParserResult result) {
        // The document is loaded by location, taken from the source's system id.
        OpenAPI openAPI = new OpenAPIV3Parser().read(s.getSystemId());
        // only if openAPI is null, the parsing was not successful
        if (openAPI == null) {
            result.getWarnings().add(Messages.getMessage("SwParser.NoDefinitionsMsg", s.getSystemId()));
            return;
        }
        openAPIs.add(openAPI);
    }

    private void translate(List<OpenAPI> openAPIs, OasParserParameters parms,
            OasParserResult result, ParserProgressMonitor pm) {
        // One item per document; each per-document translate ends with doneItem.
        pm.beginSubTask(Messages.getMessage("SwParser.DataModelFromSwaggerMsg"), 180, openAPIs.size());
        ModelFolder folder = _dmFactory.aFolder(parms.getTargetFolderName());
        // Fixed supplier over the single target folder; every subfolder supplier below is rooted
        // in it.
        Supplier<ModelFolder> folderFS = new Supplier<ModelFolder>() {

            @Override
            public ModelFolder get() {
                return folder;
            }
        };
        // Built over the whole list so references can cross documents. Its warnings go straight
        // into the result's warning list.
        SwResolver resolver = new SwResolverImpl(openAPIs, result.getWarnings());
        // Documents reached after cancellation are skipped, but the target folder is still set on
        // the result.
        openAPIs.stream().filter(v -> !pm.isCancelled())
                .forEach(openAPI -> translate(openAPI, folderFS, resolver, pm));
        result.setTargetFolder(folder);
    }

    private void translate(OpenAPI openAPI, Supplier<ModelFolder> folderFS, SwResolver resolver,
            ParserProgressMonitor pm) {
        SubFolderSupplier defsFS = new SubFolderSupplier(folderFS, SCHEMAS_FOLDER);
        // A new translator per document; all of them share the factory, the resolver and the same
        // schemas folder name.
        SwTranslator t = new SwTranslator(resolver, _dmFactory, defsFS);
        Map<String, Schema> swSchemas = openAPI.getComponents() == null ? null : openAPI
                .getComponents().getSchemas();
        if (swSchemas != null && swSchemas.size() > 0) {
            translateSchemas(swSchemas, t);
        }

        Paths swPaths = openAPI.getPaths();
        if (swPaths != null && swPaths.size() > 0) {
            translatePaths(swPaths, getBasePath(openAPI), folderFS, t);
        }
        pm.doneItem();
    }

    /**
     * Only the first server is used; a missing server list, an empty server list, or a null URL
     * give no base path.
     */
    private String getBasePath(OpenAPI openAPI) {
        List<Server> servers = openAPI.getServers();
        if (servers == null || servers.size() == 0) {
            return null;
        }
        // only the first server is considered
        String urlStr = servers.get(0).getUrl();
        if (urlStr == null) {
            return null;
        }
        try {
            URL uri = new URL(urlStr);
            String path = uri.getPath();
            int idx = path.lastIndexOf("/");
            return idx < (path.length() - 1) ? path : null;
        } catch (MalformedURLException e) {
            // A URL with no protocol, such as "/v1", fails to parse and is returned unchanged as
            // the base path.
            return urlStr;
        }
    }

    private void translateSchemas(Map<String, Schema> swSchemas, SwTranslator t) {
        swSchemas.forEach((k, v) -> t.translate(k, v));
    }

    private void translatePaths(Map<String, PathItem> swPaths, String basePath,
            Supplier<ModelFolder> folderFS, SwTranslator t) {
        SubFolderSupplier pathsFS = new SubFolderSupplier(folderFS, PATHS_FOLDER);
        swPaths.forEach((k, v) -> translatePath(k, v, basePath, pathsFS, t));
    }

    private void translatePath(String swPathName, PathItem swPath, String basePath,
            SubFolderSupplier pathsFS, SwTranslator t) {
        Map<PathItem.HttpMethod, Operation> operations = swPath.readOperationsMap();
        if (operations != null && operations.size() > 0) {
            // One supplier per path, so every operation of the path reuses the same cached folder.
            PathFolderSupplier pathFS = new PathFolderSupplier(pathsFS, basePath, swPathName);
            operations.forEach((n, o) -> translateOperation(n, o, pathFS, t));
        }
    }

    private void translateOperation(PathItem.HttpMethod swMethod, Operation swOperation,
            PathFolderSupplier pathFS, SwTranslator t) {
        String httpMethodName = swMethod.name();
        SubFolderSupplier parmsFS = null;

        if (swOperation.getParameters() != null && swOperation.getParameters().size() > 0) {
            parmsFS = new SubFolderSupplier(pathFS, PARAMETERS_FOLDER);
            SwParametersTranslator pt = new SwParametersTranslator(t, parmsFS);
            pt.translate(httpMethodName, swOperation.getDescription(), swOperation.getParameters());
        }
        if (swOperation.getRequestBody() != null
                && swOperation.getRequestBody().getContent() != null) {
            // Parameters and the request body share the parameters folder; the body element is
            // named after the method plus "_Body", for example "POST_Body".
            parmsFS = parmsFS == null ? new SubFolderSupplier(pathFS, PARAMETERS_FOLDER) : parmsFS;
            SwContentTranslator ct = new SwContentTranslator(t);
            ct.translate(httpMethodName + "_Body", swOperation.getDescription(), swOperation
                    .getRequestBody().getContent(), parmsFS);
        }

        if (swOperation.getResponses() != null && swOperation.getResponses().size() > 0) {
            SubFolderSupplier respsFS = new SubFolderSupplier(pathFS, RESPONSES_FOLDER);
            SwContentTranslator ct = new SwContentTranslator(t);
            // Each response gets its own element named method, underscore, response key, for
            // example "GET_200", in the responses folder. A response with no content adds nothing.
            swOperation.getResponses().forEach(
                    (n, r) -> ct.translate(httpMethodName + "_" + n, r.getDescription(), r.getContent(), respsFS));
        }
    }

}
