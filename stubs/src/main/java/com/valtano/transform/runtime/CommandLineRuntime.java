// Stand-in for the host product's command-line runtime application (com.valtano.transform.runtime.clr, that RuntimeFactory -runtime starts): runs one map of a project on an input file through the runtime engine.
package com.valtano.transform.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.api.MapExecutionContext;
import org.talend.transform.runtime.api.RuntimeEngine;

/**
 * Arguments: the project (an exported folder or archive holding {@code __tdm/<project>/}), the map
 * ({@code /<project>/Maps/<map>}, or the map's name in that project), the input file and the output
 * file. Returns 0 when the map ran without errors, else 1.
 */
public class CommandLineRuntime implements IApplication {

    static final String USAGE = "Arguments: <project folder or archive> <map> <input file> <output file>";

    @Override
    public Object start(IApplicationContext context) throws Exception {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        if (args == null || args.length != 4) {
            System.err.println(USAGE);
            return Integer.valueOf(1);
        }
        RuntimeEngine engine = RuntimeFactoryInternal.createRuntime();
        try (InputStream in = new FileInputStream(args[2]); OutputStream out = new FileOutputStream(args[3])) {
            String project = engine.addProjectUri(new File(args[0]).getAbsoluteFile().toURI());
            engine.setCurrentProject(project);
            MapExecutionContext ctx = engine.getMapExecutionContext();
            ctx.setSource(new StreamSource(in));
            ctx.setResult(new StreamResult(out));
            ExecutionStatus status = engine.getMapRuntime(args[1]).run(ctx);
            System.out.println("Map " + args[1] + " of project " + project + " ran: " + (status.isOK() ? "OK" : status));
            return status.isOK() ? IApplication.EXIT_OK : Integer.valueOf(1);
        } finally {
            engine.close();
        }
    }

    @Override
    public void stop() {
        // the map runs to its end
    }
}
