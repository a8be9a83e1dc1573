package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.lib.xquery.XQueryCompileException;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;
import org.talend.transform.runtime.lib.xquery.XQueryExecutorImpl;

public class MapXQueryExecutorFactory {

    /**
     * Create an XQuery executor
     * @param config Configuration of the transform map
     * @param status Execution status, for errors
     * @return Main executor
     * @throws MapConfigurationException on configuration or compilation of xquery problems
     */
    public static XQueryExecutor get(MapExecutorConfig config, MapExecutionStatus status) throws MapConfigurationException {

        // The listener has already put compile errors into the status, so a compile failure is
        // rethrown with the status text. Any other failure is wrapped as it is.
        try {
            return new XQueryExecutorImpl(config, new CompilationErrorListener(status, config.getXquery()));
        }
        catch (XQueryCompileException e) {
            // Already in status
            throw new MapConfigurationException(status.toString());
        }
        catch (Exception e) {
            // Other exception
            throw new MapConfigurationException(e);
        }

    }

}
