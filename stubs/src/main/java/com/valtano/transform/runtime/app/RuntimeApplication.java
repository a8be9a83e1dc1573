// Stand-in for the host's command-line runtime application (com.valtano.transform.runtime.clr): runs a map of a project on an input file into an output file through the runtime engine
package com.valtano.transform.runtime.app;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.api.RuntimeEngine;

import com.valtano.transform.runtime.RuntimeFactoryInternal;

/**
 * Arguments: -project (a folder or archive holding __tdm/project), -map (the map's path, for
 * example "/project/Maps/name"), -in (the input file), -out (the output file). Exits with 0 when
 * the map ran without error, 1 otherwise; the status is printed.
 */
public class RuntimeApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        return run(args == null ? new String[0] : args);
    }

    public static Integer run(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].startsWith("-")) {
                options.put(args[i].substring(1), args[++i]);
            }
        }
        for (String name : new String[] { "project", "map", "in", "out" }) {
            if (!options.containsKey(name)) {
                System.err.println("usage: -runtime -project <folder or archive> -map <map path> -in <input file> -out <output file>");
                return 2;
            }
        }
        RuntimeEngine engine = RuntimeFactoryInternal.createRuntime();
        try {
            engine.addProjectArchive(new File(options.get("project")));
            ExecutionStatus status = engine.getMapRuntime(options.get("map")).run(
                    new StreamSource(new File(options.get("in"))), new StreamResult(new File(options.get("out"))));
            System.out.println(status);
            return status.getHighestSeverityLevel().isOK() ? IApplication.EXIT_OK : 1;
        } finally {
            engine.close();
        }
    }

    @Override
    public void stop() {
    }
}
