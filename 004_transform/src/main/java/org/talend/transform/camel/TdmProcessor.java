package org.talend.transform.camel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.api.JavaObjectResult;
import org.talend.transform.runtime.api.JavaObjectSource;
import org.talend.transform.runtime.api.MapExecutionContext;
import org.talend.transform.runtime.api.MapRuntime;
import org.talend.transform.runtime.api.RuntimeEngine;
import org.talend.transform.runtime.api.RuntimeFactory;

/**
 *<p>The TdmProcessor takes messages and runs them through a transform. It sets the
 * {@value #EXECUTION_STATUS} on the exchange. This property is of type
 * {@link org.talend.transform.runtime.api.ExecutionStatus ExecutionStatus}.
 * </p>
 */
public class TdmProcessor implements Processor, Service {

    // **********************************************************************
    // *** Parameters ****
    // **********************************************************************
    
    // Logging
    private static Logger logger = LoggerFactory.getLogger(TdmProcessor.class);

    /** Name used to set a {@code org.talend.transform.runtime.api.ExecutionStatus} property on the exchange */
    public static final String EXECUTION_STATUS = "com.valtano.transform.executionStatus";

    /** Possible values for the exceptionThreshold */
    public static final String THRESHOLD_WARNING = "WARNING";
    /**
     * These names map to severities 2, 4 and 64 in _exceptionThreshold.
     */
    public static final String THRESHOLD_ERROR = "ERROR";
    public static final String THRESHOLD_FATAL = "FATAL";
    
    public static final String OUTPUT_DEFAULT = "default";
    public static final String OUTPUT_STRING = "string";
    public static final String OUTPUT_BYTE_ARRAY = "byteArray";
    public static final String OUTPUT_INPUT_STREAM = "inputStream";
    
    /**
     * Internal codes for the output names above. _outputType starts at 0, which is "default".
     */
    protected static final int OUTPUT_INT_DEFAULT = 0;
    protected static final int OUTPUT_INT_STRING = 1;
    protected static final int OUTPUT_INT_BYTE_ARRAY = 2;
    protected static final int OUTPUT_INT_INPUT_STREAM = 3;

    // ****** Configuration ******

    /**
     * The map that would be run for all exchanges processed by this processor
     */
    protected MapRuntime _mapRuntime;
    protected RuntimeEngine _runtime;
    
    // path to the map in the context of the Talend configuration
    protected String _mapPath;
    
    /**
     * Holds the project and archive configuration that is applied when start() builds the runtime.
     */
    protected TdmCommon _common;
   
    /**
     * The severity at or above which an exception is thrown
     * (severities: 2 = warning, 4 = error, 64 = fatal)
     */
    protected int _exceptionThreshold = ExecutionStatus.STATUS_FATAL;
    
    /** The forced output type */
    protected int _outputType;
    
    // **********************************************************************
    // *** API ****
    // **********************************************************************

    /**
     * The default constructor - expects to be passed the map file in the class loader path. 
     * 
     * @param mapPath
     */
    public TdmProcessor(String mapPath) {
        _common = new TdmCommon();
        _mapPath = mapPath;
    }
   
    /**
     * The map file that should be executed for all exchanges processed by this processor. 
     */
    public String getMapPath() { return _mapPath; }
    public void setMapPath(String mapPath) { _mapPath = mapPath; }
    
    /**
     * The severity of transform messages at or above which an exception is thrown. Possible
     * values are WARNING, ERROR, FATAL. If not specified the default is FATAL.
     */
    public String getExceptionThreshold() {
        // Only 2, 4 and 64 map back to names. Any other value throws here.
        switch (_exceptionThreshold) {
            case ExecutionStatus.STATUS_WARN:
                return THRESHOLD_WARNING;
            case ExecutionStatus.STATUS_ERROR:
                return THRESHOLD_ERROR;
            case ExecutionStatus.STATUS_FATAL:
                return THRESHOLD_FATAL;
            default:
                throw new RuntimeException(MessageFormat.format(
                    TdmMessages.getString("TdmProcessor.ExceptionThreshold"), _exceptionThreshold));   
        }
    }

    public void setExceptionThreshold(String t) {
        // Matching ignores case. Null throws NullPointerException, and an unknown name throws
        // without changing the current threshold.
        if (t.equalsIgnoreCase(THRESHOLD_WARNING)) { _exceptionThreshold = ExecutionStatus.STATUS_WARN; }
        else if (t.equalsIgnoreCase(THRESHOLD_ERROR)) { _exceptionThreshold = ExecutionStatus.STATUS_ERROR; }
        else if (t.equalsIgnoreCase(THRESHOLD_FATAL)) { _exceptionThreshold = ExecutionStatus.STATUS_FATAL; }
        else {
            throw new IllegalArgumentException(MessageFormat.format(
                TdmMessages.getString("TdmProcessor.ExceptionThreshold"), t));
        }
    }

    /**
     * The forced output type: default, string, byte array, InputStream
     * @param outputType "default" = use the payload type, "string" = StringWriter, "byteArray" = byte array, "inputStream" = InputStream
     */
    public void setOutputType(String outputType) {
        // Matching ignores case. Null throws NullPointerException, and an unknown name leaves the
        // previous output type.
        if (outputType.equalsIgnoreCase(OUTPUT_DEFAULT)) { _outputType = OUTPUT_INT_DEFAULT; }
        else if (outputType.equalsIgnoreCase(OUTPUT_STRING)) { _outputType = OUTPUT_INT_STRING; }
        else if (outputType.equalsIgnoreCase(OUTPUT_BYTE_ARRAY)) { _outputType = OUTPUT_INT_BYTE_ARRAY; }
        else if (outputType.equalsIgnoreCase(OUTPUT_INPUT_STREAM)) { _outputType = OUTPUT_INT_INPUT_STREAM; }
        else {
            throw new IllegalArgumentException(MessageFormat.format(
                TdmMessages.getString("TdmProcessor.OutputType"), outputType));
        }
}

    public String getOutputType() {
        switch (_outputType) {
            case OUTPUT_INT_DEFAULT:
                return OUTPUT_DEFAULT;
            case OUTPUT_INT_STRING:
                return OUTPUT_STRING;
            case OUTPUT_INT_BYTE_ARRAY:
                return OUTPUT_BYTE_ARRAY;
            case OUTPUT_INT_INPUT_STREAM:
                return OUTPUT_INPUT_STREAM;
            default:
                throw new IllegalArgumentException(MessageFormat.format(
                    TdmMessages.getString("TdmProcessor.OutputType"), _outputType));
        }
    }

    // Convenience functions delegate to _common 
    
    /**
     * Passed to Talend at the beginning - this is a list of project archives - the names 
     * of the project are embedded in the archive
     */
     public String getProjectArchives() {
         return _common.getProjectArchives();
     }
     /**
      * Comma separated list of project archives
      */
     public void setProjectArchives(String projectArchives) {
         _common.setProjectArchives(projectArchives);
     }

     /**
      * Java project names which should be loaded.
      */
     public String getProjects()
     {
         return _common.getProjects();
     }

     /**
      * Comma separated list of project names
      */
     public void setProjects(String projects)
     {
         _common.setProjects(projects);
     }

     /**
      * The Talend workspace where the project type definitions live
      */
     public String getDevWorkspace()
     {
         return _common.getDevWorkspace();
     }
     public void setDevWorkspace(String devWorkspace)
     {
         _common.setDevWorkspace(devWorkspace);
     }
     /**
      * The Talend installation directory
      */
     public String getDevInstall()
     {
         return _common.getDevInstall();
     }
     public void setDevInstall(String devInstall)
     {
         _common.setDevInstall(devInstall);
     }

     /**
      * Determines whether or not to output Talend logging info, 
      * if specified goes to the console.
      */
     public String getLog()
     {
         return _common.getLog();
     }
     public void setLog(String log)
     {
         _common.setLog(log);
     }

    // **********************************************************************
    // *** Implementation ****
    // **********************************************************************

    public synchronized void start() throws TdmException {
        
        try {
            // Each start builds a fresh runtime, whether called by Camel or lazily from process().
            _runtime = RuntimeFactory.createRuntime();
            if (_common.getLog() != null) {
                _runtime.setLogging(_common.getLog(), "console");
            }
            
            // A non-empty set means projects came from the classpath, so the map is matched among
            // them. For example, map path "maps/Order" is looked up as "/maps/Order".
            Set<String> projects  = _common.setupProjects(_runtime);
            
            if (projects.isEmpty()) { 
                // Can use the explicit map name
                _mapRuntime = _runtime.getMapRuntime("/" + _mapPath);
    
            }
            else {
                // See which of the maps matches
                _mapRuntime = _runtime.getMatchingMapRuntime("/" + _mapPath, projects);
            }
            
        } catch (Exception ex) {
            // Failures while creating, configuring or looking up are wrapped. prepare() runs
            // outside this try, so its unchecked exceptions propagate as they are.
            throw new TdmException(MessageFormat.format(
                TdmMessages.getString("TdmProcessor.ExceptionWhenStarting"), this), ex);
        }
        
        // Let the map load itself
        ExecutionStatus results = _mapRuntime.prepare();
        // Startup uses fixed levels that ignore _exceptionThreshold: 2 warns, 4 logs an error, and
        // 64 or more aborts. Other values are not logged.
        if (results.getOverallSeverity() == ExecutionStatus.STATUS_WARN) {
            if (logger.isWarnEnabled()) { logger.warn(results.toString()); }
        }
        else if (results.getOverallSeverity() == ExecutionStatus.STATUS_ERROR) {
            if (logger.isErrorEnabled()) { logger.error(results.toString()); }
        }
        else if (results.getOverallSeverity() >= ExecutionStatus.STATUS_FATAL) {
            if (logger.isErrorEnabled()) { logger.error(results.toString()); }
            _mapRuntime = null;
            throw new TdmException(MessageFormat.format(
                TdmMessages.getString("TdmProcessor.FailedToInitMap"), results.toString()));
        }
        
        if (logger.isInfoEnabled()) { logger.info(
            MessageFormat.format(TdmMessages.getString("TdmProcessor.Started"), _runtime)); }
    }

    public synchronized void stop() throws TdmException {
        // Only drops the references. The next process() call restarts from scratch.
        _runtime = null;
        _mapRuntime = null;
    }

    public void process(Exchange exchange) throws TdmException {

        ExecutionStatus es = null;
        
        // The map is started lazily when start() was never called or stop() ran.
        MapRuntime map;
        RuntimeEngine runtime;
        synchronized (this) {
            if (_mapRuntime == null) {
                start();
            }
            map = _mapRuntime;
            runtime = _runtime;
        }
        if (logger.isDebugEnabled()) {  logger.debug("executing: " + map + " on: " + exchange.getIn()); }

        // ** Setup the execution context **
        
        MapExecutionContext ec = runtime.getMapExecutionContext();

        // ** The source **

        Source source = null;
        ByteArrayInputStream is = null;
        Message message = exchange.getIn();
        
        // This is a local copy, so resolving "default" from one payload's type does not change the
        // configured type for later exchanges.
        int outputType = _outputType;

        // Figure out how to give the input object to the context
        Object payload = message.getBody();
        
        if (payload instanceof String) {
            StringReader sr = new StringReader((String) payload);
            source = new StreamSource(sr);
            if (outputType == OUTPUT_INT_DEFAULT) { 
                outputType = OUTPUT_INT_STRING;
            }
        } else if (payload instanceof byte[]) {
            byte[] bytes = (byte[]) payload;
            is = new ByteArrayInputStream(bytes);
            source = new StreamSource(is);
            if (outputType == OUTPUT_INT_DEFAULT) { 
                outputType = OUTPUT_INT_BYTE_ARRAY;
            }
        } else if (payload instanceof InputStream) {
            source = new StreamSource((InputStream) payload);
            if (outputType == OUTPUT_INT_DEFAULT) { 
                outputType = OUTPUT_INT_INPUT_STREAM;
            }
        } else if ((payload == null) || (payload.getClass().isPrimitive()) || (payload.getClass().isArray())) {
            String payloadStr = payload + ((payload != null) ? " (" + payload.getClass().getName() + ")" : "");
            TdmException tdmExc = new TdmException(MessageFormat.format(
                TdmMessages.getString("TdmProcessor.UnsupportedPayload"), payloadStr));
            exchange.setException(tdmExc);
            throw tdmExc;
        } else if ((payload instanceof Object) && (map.requiresJavaInput() )) { 
            source = new JavaObjectSource<Object>(payload);
        } else {
          
            // Self describing event
             source = message.getBody(StreamSource.class);
             if (source == null) {
                 source = message.getBody(DOMSource.class);
                 if (source == null) {
                     TdmException tdmExc = new TdmException(MessageFormat.format(
                         TdmMessages.getString("TdmProcessor.CantFigurePayload"), payload));
                     exchange.setException(tdmExc);
                     throw tdmExc;
                 }
             }
        }

        // *** The results ** 

        if (! map.requiresJavaOutput()) {
            // Create the type of output we want to return
            // If the map is Java output we can't set the result (it will be ignored).
            
            switch (outputType) {
            // "default" can still arrive here for Java or converted payloads. It is then treated
            // as a string result.
            case OUTPUT_INT_DEFAULT:
            case OUTPUT_INT_STRING:
                ec.setResult(new StreamResult(new java.io.StringWriter()));
                break;
            case OUTPUT_INT_BYTE_ARRAY:
                ec.setResult(new StreamResult(new java.io.ByteArrayOutputStream()));
               break;
            case OUTPUT_INT_INPUT_STREAM:
                // A StreamResult with no sink: the result is pulled with getResultAsInputStream
                // instead of run().
                ec.setResult(new StreamResult());
                break;   
            }
        }
        
        // ** Run the context **

        ec.setSource(source);
        // Message headers become the map's execution properties.
        ec.setExecutionProperties(exchange.getIn().getHeaders());
        
        // Set the execution status property
        es = ec.getExecutionStatus();
        // The status is attached before running, so the exchange carries it even when the run
        // throws.
        exchange.setProperty(EXECUTION_STATUS, es);
        
        // The InputStream path skips run(), severity logging and the threshold check.
        if (outputType == OUTPUT_INT_INPUT_STREAM) {
            // There is no result, so just assign the InputStream
            message.setBody(map.getResultAsInputStream(ec));
        } else {
            map.run(ec);

            // ** Process the result **
            Result result = ec.getResult();

            // Severity 2 is logged as a warning, and 4 or more as an error, whatever the
            // threshold.
            if (es.getOverallSeverity() == ExecutionStatus.STATUS_WARN) {
                if (logger.isWarnEnabled()) { logger.warn(es.toString()); }
            }
            else if (es.getOverallSeverity() >= ExecutionStatus.STATUS_ERROR) {
                if (logger.isErrorEnabled()) { logger.error(es.toString()); }
            }
    
            // With the default threshold of 64 only fatal results throw, while WARNING makes
            // warnings throw too. The body is left unchanged when this throws.
            if (es.getOverallSeverity() >= _exceptionThreshold) {
                TdmException tdmExc = new TdmException(es);
                exchange.setException(tdmExc);
                throw tdmExc;
            }

            try {
                Object out = null;
                Object resultObject = null;
                if (result instanceof StreamResult) {
                    StreamResult sr = (StreamResult) result;
                    // A StringWriter result becomes a String body.
                    if ((sr.getWriter() != null) && (sr.getWriter() instanceof StringWriter)) {
                        StringWriter sw = (StringWriter) sr.getWriter();
                        out = sw.toString();
                        if (logger.isDebugEnabled()) {
                            logger.debug("transform: " + out);
                        }
                        sw.close();
                    } else  if (sr.getOutputStream() != null) {
                        resultObject = sr.getOutputStream();
                        // A ByteArrayOutputStream becomes a byte[] body. Any other stream leaves
                        // the Result object itself as the body.
                        if (resultObject instanceof ByteArrayOutputStream) {
                            out = ((ByteArrayOutputStream) resultObject).toByteArray();
                        } else {
                            out = result;
                        }
                        OutputStream os = (OutputStream) resultObject;
                        os.close();
                        if (logger.isDebugEnabled()) {
                            logger.debug("transform: " + out);
                        }
                    }
                } else if (result instanceof JavaObjectResult) {
                    // A Java object result is unwrapped to the produced object.
                    out = ((JavaObjectResult) result).getObject();
                } else {
                    out = result;
                }
                // A StreamResult with neither writer nor stream leaves out null, so the body
                // becomes null.
                message.setBody(out);
            } catch (IOException ex) {
                TdmException tdmExc = new TdmException("Unexpected IOException", ex);
                exchange.setException(tdmExc);
                throw tdmExc;
            }
        }
        
    }

   

}
