/*
 * Fetches the registry's schemas listing through a ConfluentServer and turns each JSON array
 * element into a ConfluentSchema. It reports progress to the ProgressMonitor and checks it for
 * cancellation at each step.
 */
package org.talend.transform.confluent.schema.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

public class ConfluentSchemaRegistry {

    private static final String PATH_TO_SCHEMAS = "schemas";
    private final ConfluentServer _server;

    public ConfluentSchemaRegistry(ConfluentServer server) {
        _server = server;
    }

    public List<ConfluentSchema> getAllSchemas(ProgressMonitor monitor) {
        List<ConfluentSchema> schemas = new ArrayList<>();
        String body = _server.get(PATH_TO_SCHEMAS, monitor);
        // The server may hand back a null body when the download was canceled, so cancellation
        // must be checked before the body is parsed.
        if (monitor.isCanceled()) {
            return Collections.emptyList();
        }
        JSONArray json = new JSONArray(body);
        monitor.subTask(Messages.get("ConfluentSchemaRegistry.ConvertingSubTask", json.length()));
        Iterator<Object> iter = json.iterator();
        int n=0;
        // Canceling during conversion stops the loop and returns the schemas built so far rather
        // than an empty list; a non-object element fails the cast.
        while (iter.hasNext() && !monitor.isCanceled()) {
            monitor.subTask(Messages.get("ConfluentSchemaRegistry.ConvertingSingleSubTask", ++n));
            schemas.add(new ConfluentSchema((JSONObject)iter.next()));
        }
        return schemas;
    }
}
