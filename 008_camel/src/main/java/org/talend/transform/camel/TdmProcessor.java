/*
 * Runs a transformation map as a Camel processing step: each exchange's in-message body is fed to
 * the map and replaced with the map's output. Setters hold the map path, the severity threshold,
 * the output type and project settings (the last delegated to TdmCommon); they take effect when
 * the runtime is built. start() builds the runtime engine, looks up and prepares the map, and
 * fails on fatal preparation status. process() starts lazily if needed, picks a Source from the
 * body type and a Result from the output type, runs the map, records its status on the exchange
 * and throws when the status reaches the threshold. stop() drops both runtimes, so the next
 * exchange triggers a fresh start.
 */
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
 * The two runtime fields are read and written only inside synchronized methods or blocks, so
 * start, stop and process can be called from different threads.
 */
public class TdmProcessor implements Processor, Service {
    private static Logger logger = LoggerFactory.getLogger(TdmProcessor.class);

    /**
     * Exchange property key under which process stores the ExecutionStatus of each run, so later
     * route steps can inspect warnings and errors.
     */
    public static final String EXECUTION_STATUS = "com.valtano.transform.executionStatus";

    /**
     * Severity of a message that can halt processing.
     */
    public static final String THRESHOLD_WARNING = "WARNING";

    /**
     * Severity of a message that can halt processing.
     */
    public static final String THRESHOLD_ERROR = "ERROR";

    /**
     * Severity of a message that can halt processing.
     */
    public static final String THRESHOLD_FATAL = "FATAL";

    /**
     * Create the default output appropriate for the input type.
     */
    public static final String OUTPUT_DEFAULT = "default";

    /**
     * Generate the output from the TDI map as a String in the body.
     */
    public static final String OUTPUT_STRING = "string";

    /**
     * Generate the output from the TDI map as a byte[] in the body.
     */
    public static final String OUTPUT_BYTE_ARRAY = "byteArray";

    /**
     * Generate the output from the TDI map as a InputStream in the body. You can read from
     * the input stream until the parse is complete.
     */
    public static final String OUTPUT_INPUT_STREAM = "inputStream";

    /**
     * Integer forms of the OUTPUT_* strings, translated by setOutputType and getOutputType;
     * because 0 is the default, a new processor starts with OUTPUT_DEFAULT.
     */
    protected static final int OUTPUT_INT_DEFAULT = 0;

    protected static final int OUTPUT_INT_STRING = 1;

    protected static final int OUTPUT_INT_BYTE_ARRAY = 2;

    protected static final int OUTPUT_INT_INPUT_STREAM = 3;

    // Runtime of the map to run
    protected MapRuntime _mapRuntime;

    /**
     * Created in start; null before the first start and after stop, which is what makes process
     * start lazily.
     */
    protected RuntimeEngine _runtime;

    /**
     * Looked up with a leading "/" added, so "maps/Order" resolves as "/maps/Order".
     */
    protected String _mapPath;

    /**
     * Holds the project, workspace, install and log settings; start passes it the runtime so the
     * configured projects get registered.
     */
    protected TdmCommon _common;

    // Type of output 
    protected int _outputType;

    // Default fatal only
    protected int _exceptionThreshold = ExecutionStatus.STATUS_FATAL;

    /**
     * Builds nothing; the runtime is created on start or on the first exchange.
     */
    public TdmProcessor(String mapPath) {
        _common = new TdmCommon();
        _mapPath = mapPath;
    }

    public String getMapPath() {
        return _mapPath;
    }

    public void setMapPath(String mapPath) {
        _mapPath = mapPath;
    }

    /**
     * Reverse of setExceptionThreshold; any stored value other than the three statuses raises a
     * RuntimeException.
     */
    public String getExceptionThreshold() {
        switch (_exceptionThreshold) {
        case ExecutionStatus.STATUS_WARN:
            return THRESHOLD_WARNING;
        case ExecutionStatus.STATUS_ERROR:
            return THRESHOLD_ERROR;
        case ExecutionStatus.STATUS_FATAL:
            return THRESHOLD_FATAL;
        }

        throw new RuntimeException(MessageFormat.format(TdmMessages.getString("TdmProcessor.ExceptionThreshold"), _exceptionThreshold));
    }

    /**
     * Matching ignores case, so "error" sets STATUS_ERROR and process then throws on any run whose
     * overall severity is error or worse; a null argument fails with NullPointerException.
     */
    public void setExceptionThreshold(String t) {
        if (t.equalsIgnoreCase(THRESHOLD_WARNING)) {
            _exceptionThreshold = ExecutionStatus.STATUS_WARN;
        } else if (t.equalsIgnoreCase(THRESHOLD_ERROR)) {
            _exceptionThreshold = ExecutionStatus.STATUS_ERROR;
        } else if (t.equalsIgnoreCase(THRESHOLD_FATAL)) {
            _exceptionThreshold = ExecutionStatus.STATUS_FATAL;
        } else {
            throw new IllegalArgumentException(MessageFormat.format(TdmMessages.getString("TdmProcessor.ExceptionThreshold"), t));
        }
    }

    /**
     * Matching ignores case; process reads the field once per exchange, so a change applies from
     * the next exchange.
     */
    public void setOutputType(String outputType) {
        if (outputType.equalsIgnoreCase(OUTPUT_DEFAULT)) {
            _outputType = OUTPUT_INT_DEFAULT;
        } else if (outputType.equalsIgnoreCase(OUTPUT_STRING)) {
            _outputType = OUTPUT_INT_STRING;
        } else if (outputType.equalsIgnoreCase(OUTPUT_BYTE_ARRAY)) {
            _outputType = OUTPUT_INT_BYTE_ARRAY;
        } else if (outputType.equalsIgnoreCase(OUTPUT_INPUT_STREAM)) {
            _outputType = OUTPUT_INT_INPUT_STREAM;
        } else {
            throw new IllegalArgumentException(MessageFormat.format(TdmMessages.getString("TdmProcessor.OutputType"), outputType));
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
            throw new IllegalArgumentException(MessageFormat.format(TdmMessages.getString("TdmProcessor.OutputType"), _outputType));
        }
    }

    public String getProjectArchives() {
        return _common.getProjectArchives();
    }

    public void setProjectArchives(String projectArchives) {
        _common.setProjectArchives(projectArchives);
    }

    public String getProjects() {
        return _common.getProjects();
    }

    public void setProjects(String projects) {
        _common.setProjects(projects);
    }

    public String getDevWorkspace() {
        return _common.getDevWorkspace();
    }

    public void setDevWorkspace(String devWorkspace) {
        _common.setDevWorkspace(devWorkspace);
    }

    public String getDevInstall() {
        return _common.getDevInstall();
    }

    public void setDevInstall(String devInstall) {
        _common.setDevInstall(devInstall);
    }

    public String getLog() {
        return _common.getLog();
    }

    public void setLog(String projects) {
        _common.setLog(projects);
    }

    /**
     * Any exception while creating the runtime or finding the map is wrapped in a TdmException;
     * with no configured projects the map is found by path alone, otherwise only among those
     * projects.
     */
    public synchronized void start() throws TdmException {
        try {
            _runtime = RuntimeFactory.createRuntime();
            if (_common.getLog() != null) {
                _runtime.setLogging(_common.getLog(), "console");
            }

            Set<String> projects = _common.setupProjects(_runtime);

            if (projects.isEmpty()) {
                _mapRuntime = _runtime.getMapRuntime("/" + _mapPath);
            } else {
                _mapRuntime = _runtime.getMatchingMapRuntime("/" + _mapPath, projects);
            }
        } catch (Exception ex) {
            throw new TdmException(MessageFormat.format(TdmMessages.getString("TdmProcessor.ExceptionWhenStarting"), this), ex);
        }

        // Preparation runs outside the try, so its status is judged here: warnings and errors are
        // logged and start succeeds, while fatal or worse aborts.
        ExecutionStatus results = _mapRuntime.prepare();

        if (results.getOverallSeverity() == ExecutionStatus.STATUS_WARN) {
            if (logger.isWarnEnabled())
                logger.warn(results.toString());

        } else if (results.getOverallSeverity() == ExecutionStatus.STATUS_ERROR) {
            if (logger.isErrorEnabled())
                logger.error(results.toString());
        } else if (results.getOverallSeverity() >= ExecutionStatus.STATUS_FATAL) {
            if (logger.isErrorEnabled())
                logger.error(results.toString());
            // Clearing the map makes the next process call run start again instead of using an
            // unprepared map.
            _mapRuntime = null;
            throw new TdmException(MessageFormat.format(TdmMessages.getString("TdmProcessor.FailedToInitMap"), results.toString()));
        }

        if (logger.isInfoEnabled())
            logger.info(MessageFormat.format(TdmMessages.getString("TdmProcessor.Started"), _runtime));
    }

    /**
     * Only drops references; the next process call rebuilds both runtimes through start.
     */
    public synchronized void stop() throws TdmException {
        _runtime = null;
        _mapRuntime = null;
    }

    /**
     * Implementation of the Processor.process method for Camel.
     */
    @Override
    public void process(Exchange exchange) throws TdmException {
        ExecutionStatus es = null;

        MapRuntime map;
        RuntimeEngine runtime;
        // Lazy start and the copy of both fields happen under one lock, so a concurrent stop
        // cannot leave this call with a map from one runtime and an engine from another; the rest
        // of the call uses the local copies.
        synchronized (this) {
            if (_mapRuntime == null) {
                // Start lazily on first use
                start();
            }

            map = _mapRuntime;
            runtime = _runtime;
        }

        if (logger.isDebugEnabled())
            logger.debug("executing: " + map + " on: " + exchange.getIn());

        // A fresh context per exchange keeps each call's source, result and status separate.
        MapExecutionContext ec = runtime.getMapExecutionContext();
        Source source = null;

        // Stream over an in-memory byte[] body
        ByteArrayInputStream is = null;

        Message message = exchange.getIn();

        // Local copy so resolving "default" from the payload type never changes the configured
        // setting.
        int outputType = _outputType;

        Object payload = message.getBody();

        // Default output mirrors the input type: a String body yields a String, a byte[] yields a
        // byte[], an InputStream yields an InputStream.
        if (payload instanceof String) {
            StringReader sr = new StringReader((String) payload);
            source = new StreamSource(sr);
            if (outputType == OUTPUT_INT_DEFAULT)
                outputType = OUTPUT_INT_STRING;
        } else if (payload instanceof byte[]) {
            byte[] bytes = (byte[]) payload;
            is = new ByteArrayInputStream(bytes);
            source = new StreamSource(is);
            if (outputType == OUTPUT_INT_DEFAULT)
                outputType = OUTPUT_INT_BYTE_ARRAY;
        } else if (payload instanceof InputStream) {
            source = new StreamSource((InputStream) payload);
            if (outputType == OUTPUT_INT_DEFAULT)
                outputType = OUTPUT_INT_INPUT_STREAM;
        } else if (payload == null || payload.getClass().isPrimitive() || payload.getClass().isArray()) {
            String payloadStr = payload + (payload != null ? " (" + payload.getClass().getName() + ")" : "");
            TdmException tdmExc = new TdmException(MessageFormat.format(TdmMessages.getString("TdmProcessor.UnsupportedPayload"), payloadStr));
            exchange.setException(tdmExc);
            throw tdmExc;
        }
        // Get the stream the input can be Java or stream
        else if (payload instanceof Object && map.requiresJavaInput()) {
            source = new JavaObjectSource(payload);
        } else {
            // See if something else provided it
            source = message.getBody(StreamSource.class);
            if (source == null) {
                source = message.getBody(DOMSource.class);
                if (source == null) {
                    TdmException tdmExc = new TdmException(MessageFormat.format(TdmMessages.getString("TdmProcessor.CantFigurePayload"), payload));
                    exchange.setException(tdmExc);
                    throw tdmExc;
                }
            }
        }

        // Establish the result, unless the map produces Java output
        if (!map.requiresJavaOutput()) {
            // No result is set when the map produces Java output; the runtime then provides it.
            // The input-stream case has no target because the runtime supplies the stream itself.
            switch (outputType) {
            case OUTPUT_INT_DEFAULT:
            case OUTPUT_INT_STRING:
                ec.setResult(new StreamResult(new StringWriter()));
                break;

            case OUTPUT_INT_BYTE_ARRAY:
                ec.setResult(new StreamResult(new ByteArrayOutputStream()));
                break;

            case OUTPUT_INT_INPUT_STREAM:
                ec.setResult(new StreamResult());
                break;

            }
        }

        ec.setSource(source);
        // In-message headers become execution properties of the map.
        ec.setExecutionProperties(exchange.getIn().getHeaders());

        // The status object is fetched before the run and read again after it, so it reflects the
        // run's outcome.
        es = ec.getExecutionStatus();

        // Stored on the exchange so the caller can query it
        exchange.setProperty(EXECUTION_STATUS, es);

        // In this branch the map is not run here, and neither the severity logging nor the
        // threshold check below is applied.
        if (outputType == OUTPUT_INT_INPUT_STREAM) {
            // No need to run the map now
            message.setBody(map.getResultAsInputStream(ec));
        } else {
            map.run(ec);
            Result result = ec.getResult();

            if (es.getOverallSeverity() == ExecutionStatus.STATUS_WARN) {
                if (logger.isWarnEnabled())
                    logger.warn(es.toString());

            } else if (es.getOverallSeverity() >= ExecutionStatus.STATUS_ERROR) {
                if (logger.isErrorEnabled())
                    logger.error(es.toString());
            }

            // With the default FATAL threshold, warnings and errors are only logged; when the
            // exception is thrown, the body is left unchanged.
            if (es.getOverallSeverity() >= _exceptionThreshold) {
                TdmException tdmExc = new TdmException(es);
                exchange.setException(tdmExc);
                throw tdmExc;
            }

            try {
                Object out = null;
                Object resultObject = null;

                // Output extraction: a StringWriter gives a String, a ByteArrayOutputStream gives
                // its bytes, any other output stream or result type puts the Result itself in the
                // body, and a JavaObjectResult gives its object.
                if (result instanceof StreamResult) {
                    StreamResult sr = (StreamResult) result;
                    if (sr.getWriter() != null && sr.getWriter() instanceof StringWriter) {
                        StringWriter sw = (StringWriter) sr.getWriter();
                        out = sw.toString();
                        if (logger.isDebugEnabled())
                            logger.debug("transform: " + out);
                        sw.close();
                    } else if (sr.getOutputStream() != null) {
                        resultObject = sr.getOutputStream();
                        if (resultObject instanceof ByteArrayOutputStream) {
                            out = ((ByteArrayOutputStream) resultObject).toByteArray();
                        } else {
                            // The content of an arbitrary output stream cannot be read back, so
                            // the Result itself becomes the body.
                            out = result;
                        }
                        OutputStream os = (OutputStream) resultObject;
                        os.close();
                        if (logger.isDebugEnabled())
                            logger.debug("transform: " + out);

                    }
                } else if (result instanceof JavaObjectResult) {
                    out = ((JavaObjectResult) result).getObject();
                } else {
                    out = result;
                }

                message.setBody(out);
            } catch (IOException ex) {
                // Raised only by closing the writer or stream; wrapped and set on the exchange
                // like the other failures.
                TdmException tdmExc = new TdmException("Unexpected IOException", ex);
                exchange.setException(tdmExc);
                throw tdmExc;
            }
        }
    }
}
