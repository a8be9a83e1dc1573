/*
 * Resolves every JsonSchemaRef in a schema model tree by walking the tree as a visitor and
 * pointing each reference at a model found through a URI registry. Models must be registered with
 * register() before a tree is visited, because resolution only reads the registry and never loads
 * anything. A reference URI is matched exactly first. If that fails, it is matched against a
 * registered ancestor URI, and the remaining path or fragment segments are then followed through
 * object properties. Remote content can be fetched through the pluggable content provider.
 */
package org.talend.transform.json.schema;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.talend.transform.json.schema.model.JsonSchemaArray;
import org.talend.transform.json.schema.model.JsonSchemaBoolean;
import org.talend.transform.json.schema.model.JsonSchemaCombined;
import org.talend.transform.json.schema.model.JsonSchemaConst;
import org.talend.transform.json.schema.model.JsonSchemaEnum;
import org.talend.transform.json.schema.model.JsonSchemaFalse;
import org.talend.transform.json.schema.model.JsonSchemaInteger;
import org.talend.transform.json.schema.model.JsonSchemaMap;
import org.talend.transform.json.schema.model.JsonSchemaModel;
import org.talend.transform.json.schema.model.JsonSchemaModelVisitor;
import org.talend.transform.json.schema.model.JsonSchemaNull;
import org.talend.transform.json.schema.model.JsonSchemaNumber;
import org.talend.transform.json.schema.model.JsonSchemaObject;
import org.talend.transform.json.schema.model.JsonSchemaRef;
import org.talend.transform.json.schema.model.JsonSchemaString;
import org.talend.transform.json.schema.model.JsonSchemaTrue;

public class JsonSchemaRefResolver extends JsonSchemaBase implements JsonSchemaModelVisitor {

    /**
     * Registry of resolvable models keyed by URI equality; it is filled by register() and read by
     * lookup(), and it is the only place reference targets come from.
     */
    private Map<URI, JsonSchemaModel> _registry = new HashMap<>();

    private final JsonSchemaContentProvider _contentProvider;

    public JsonSchemaRefResolver() {
        this(new SimpleContentProvider());
    }

    public JsonSchemaRefResolver(JsonSchemaContentProvider contentProvider) {
        // A null provider falls back to the default provider, so _contentProvider is never null.
        _contentProvider = contentProvider == null ? new SimpleContentProvider() : contentProvider;
    }

    public void register(URI modelURI, JsonSchemaModel model) {
        // Registering the same URI again replaces the earlier model.
        _registry.put(modelURI, model);
    }

    public boolean isRegistered(URI refURI) {
        return _registry.containsKey(refURI);
    }

    @Override
    public void visit(JsonSchemaObject model) {
        if (model.getProperties() != null) {
            model.getProperties().forEach((k, v) -> v.accept(this));
        }
        if (model.getAdditionalProperties() != null) {
            model.getAdditionalProperties().accept(this);
        }
        resolveDefinitions(model);
    }

    @Override
    public void visit(JsonSchemaArray model) {
        if (model.getItems() != null) {
            model.getItems().accept(this);
        }
        if (model.getPrefixItems() != null) {
            model.getPrefixItems().forEach(pi -> pi.accept(this));
        }
        resolveDefinitions(model);
    }

    @Override
    public void visit(JsonSchemaMap model) {
        if (model.getValue() != null) {
            model.getValue().accept(this);
        }
        resolveDefinitions(model);
    }

    @Override
    public void visit(JsonSchemaCombined model) {
        if (model.getCommonSchema() != null) {
            model.getCommonSchema().accept(this);
        }
        if (model.getSchemas() != null) {
            model.getSchemas().forEach(t -> t.accept(this));
        }
        resolveDefinitions(model);
    }

    @Override
    public void visit(JsonSchemaRef model) {
        // The target is attached but not traversed; only the reference's own definitions are
        // walked, so a chain of references does not recurse here.
        JsonSchemaModel refedModel = findLocal(model.getRefURI());
        if (refedModel == null) {
            throw unresolvedRefException(model.getRefURI());
        }
        model.setRefed(refedModel);
        resolveDefinitions(model);
    }

    @Override
    public void visit(JsonSchemaString model) {
        // Nothing to do.
    }

    @Override
    public void visit(JsonSchemaNumber model) {

    }

    @Override
    public void visit(JsonSchemaInteger model) {

    }

    @Override
    public void visit(JsonSchemaBoolean model) {

    }

    @Override
    public void visit(JsonSchemaEnum model) {
        // Enum and const wrap a schema, which is walked so references inside it get resolved.
        model.getSchema().accept(this);
    }

    @Override
    public void visit(JsonSchemaConst model) {
        model.getSchema().accept(this);
    }

    @Override
    public void visit(JsonSchemaNull model) {
    }

    @Override
    public void visit(JsonSchemaFalse model) {
        // Nothing to do
    }

    @Override
    public void visit(JsonSchemaTrue model) {
        // Nothing to do
    }

    /**
     * Shared by the container visits so that schemas nested under definitions have their
     * references resolved too.
     */
    private void resolveDefinitions(JsonSchemaModel model) {
        if (model.getDefinitions() != null) {
            model.getDefinitions().forEach((k, v) -> v.accept(this));
        }
    }

    /**
     * Tries an exact registry match first. If there is none, a URI without a fragment is searched
     * by its path, and a URI with a fragment is searched by that fragment. Returns null when
     * nothing matches.
     */
    public JsonSchemaModel findLocal(URI refURI) {
        JsonSchemaModel refedModel = lookup(refURI);
        if (refedModel == null) {
            if (refURI.getFragment() == null) {
                // A URI without fragment: search a registered parent along the path.
                return findByPath(refURI);
            }
            return findByFragment(refURI);
        }
        return refedModel;
    }

    private JsonSchemaModel findByPath(URI refURI) {
        String refSsp = refURI.getSchemeSpecificPart();
        int pos = refSsp.lastIndexOf("/", refSsp.length());
        while (pos > 0) {
            URI parentURI = newURI(refURI.getScheme(), refSsp.substring(0, pos));
            JsonSchemaModel parentModel = lookup(parentURI);
            if (parentModel != null) {
                return findByPath(parentModel, refSsp.substring(pos));
            }
            pos = refSsp.lastIndexOf("/", pos - 1);
        }
        return null;
    }

    /**
     * Example: for x#/p/q/r it looks up x#/p/q and then x#/p, stopping when the last slash is at
     * index 0. Failing those, it uses x with the full fragment, and then follows the unmatched
     * fragment tail from the parent found.
     */
    private JsonSchemaModel findByFragment(URI refURI) {
        JsonSchemaModel parentModel = null;
        String fragment = refURI.getFragment();
        int pos = 0;
        while ((pos = fragment.lastIndexOf("/")) > 0 && parentModel == null) {
            fragment = fragment.substring(0, pos);
            URI parentURI = newURI(refURI.getScheme(), refURI.getSchemeSpecificPart(),
                    fragment);
            parentModel = lookup(parentURI);
        }
        if (parentModel == null) {
            URI parentURI = newURI(refURI.getScheme(), refURI.getSchemeSpecificPart());
            parentModel = lookup(parentURI);
            // An empty prefix makes the whole original fragment the path to navigate from the
            // document root.
            fragment = "";
        }
        if (parentModel == null) {
            return null;
        }
        // The part of the fragment after the matched prefix is what remains to navigate; for a
        // parent at #/p, the rest of #/p/q/r is /q/r.
        return findByPath(parentModel, refURI.getFragment().substring(fragment.length()));
    }

    private JsonSchemaModel findByPath(JsonSchemaModel model, String path) {
        // Empty segments from leading or doubled slashes are dropped by the tokenizer, and an
        // empty path returns the model itself. A null result stops the walk.
        StringTokenizer st = new StringTokenizer(path, "/");
        while (model != null && st.hasMoreTokens()) {
            model = findProperty(model, st.nextToken());
        }
        return model;
    }

    /**
     * Only object models can be navigated. A segment is matched against the property names first,
     * and a segment spelled "properties" that is not itself a property leaves the model unchanged.
     * Anything else returns null.
     */
    private JsonSchemaModel findProperty(JsonSchemaModel model, String property) {
        if (model instanceof JsonSchemaObject) {
            JsonSchemaObject objectModel = (JsonSchemaObject) model;
            if (objectModel.getProperties() != null && objectModel.getProperties().containsKey(property)) {
                return objectModel.getProperties().get(property);
            } else if ("properties".equals(property)) {
                // The property name is "properties" and is skipped.
                return model;
            }
        }
        return null;
    }

    public JsonSchemaModel lookup(URI modelURI) {
        JsonSchemaModel res = _registry.get(modelURI);
        if (res == null) {
            String ssp = modelURI.getRawSchemeSpecificPart();
            if (ssp.length() > 1 && ssp.endsWith("/")) {
                // Try without the last '/'. This suppose URI resource ending by '/' is not important.
                ssp = ssp.substring(0, ssp.length() - 1);
                return lookup(newURI(modelURI.getScheme(), ssp, modelURI.getFragment()));
            }
            return null;
        }
        return res;
    }

    public String getHttpContent(URI refURI) {
        try {
            // Only IOException is turned into null, so a null return means the fetch failed; other
            // exceptions from the provider propagate.
            return _contentProvider.getHttpContent(refURI);
        } catch(IOException e) {
            return null;
        }
    }

    public String getFileContent(URI refURI) {
        try {
            return _contentProvider.getFileContent(refURI);
        } catch(IOException e) {
            return null;
        }
    }

    /**
     * Default provider that reads the whole content as UTF-8, fetching it from a URL for HTTP and
     * reading a path on the default file system for files.
     */
    public static class SimpleContentProvider implements JsonSchemaContentProvider {

        @Override
        public String getHttpContent(URI refURI) throws IOException {
            try (InputStream stream = refURI.toURL().openStream();
                    Scanner scanner = new Scanner(stream, "UTF-8")) {
                // The \A (start of input) delimiter makes the first token the entire stream, and
                // an empty stream yields "".
                scanner.useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        }

        @Override
        public String getFileContent(URI refURI) throws IOException {
            return new String(Files.readAllBytes(Paths.get(refURI)), "UTF-8");
        }

    }
}
