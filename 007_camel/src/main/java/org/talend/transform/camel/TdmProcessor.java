/*
 * Runs a data mapping map on Camel exchanges. start() obtains a MapExecutor for the configured
 * runtime, logging level and exception threshold, and sets it up for the map location. process()
 * starts it lazily if needed, builds one command per exchange, gives it a source taken from the
 * in-body and a result chosen by output type, and executes it. Afterwards, postProcess stores the
 * status on the exchange, logs it, may set a TdmException and copies the result into the out body.
 * With inputStream output, post-processing waits until the exchange completes.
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
import java.util.UUID;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.apache.camel.Service;
import org.apache.camel.spi.Synchronization;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

/**
 * Processor which transforms the message by using a Talend Data Mapping map.
 */
public class TdmProcessor implements Processor, Service {

    private static Logger logger = LoggerFactory.getLogger(TdmProcessor.class);

    /**
     * Exchange property that holds the MapExecutionStatus, set by postProcess and by the failure
     * path of process.
     */
    public static final String EXECUTION_STATUS = "com.valtano.transform.executionStatus";

    public static final String THRESHOLD_WARNING = "WARNING";

    public static final String THRESHOLD_ERROR = "ERROR";

    public static final String THRESHOLD_FATAL = "FATAL";

    public static final String OUTPUT_DEFAULT = "default";

    public static final String OUTPUT_STRING = "string";

    public static final String OUTPUT_BYTE_ARRAY = "byteArray";

    public static final String OUTPUT_INPUT_STREAM = "inputStream";

    /**
     * Internal codes for the output type names; setOutputType and getOutputType translate between
     * the two, and createResult switches on the codes.
     */
    protected static final int OUTPUT_INT_DEFAULT = 0;
    protected static final int OUTPUT_INT_STRING = 1;
    protected static final int OUTPUT_INT_BYTE_ARRAY = 2;
    protected static final int OUTPUT_INT_INPUT_STREAM = 3;

    /**
     * Defaults to a random UUID and is passed to the executor's setUp, so a setCid call counts
     * only if made before start.
     */
    private String _cid;

    protected String _mapPath;

    private String _version;

    /**
     * Read only in start(), where it selects the executor through MapExecutorFactory.
     */
    private boolean _requiresEclipseRuntime;

	private boolean _isTerminal = false;

    protected int _outputType = OUTPUT_INT_DEFAULT;

    /**
     * With the default FATAL, only a status whose highest severity reaches FATAL puts a
     * TdmException on the exchange.
     */
    protected SeverityLevel _exceptionThreshold = SeverityLevel.FATAL;

    private String _loggingLevel = "none";

    /**
     * Null until start() and again after stop(); process() starts lazily when it finds it null.
     */
    private MapExecutor _mapExecutor;

    private String _projectArchives;
    private String _projects;
    private String _devWorkspace;
    private String _devInstall;

    public TdmProcessor(String mapPath) {
        _mapPath = mapPath;
        _cid = UUID.randomUUID().toString();
    }

    /**
     * Synchronized together with the block in process(), so a lazy start and an explicit start
     * never run at the same time. Any failure, including one from setUp, is rethrown as a
     * TdmException whose message includes this processor.
     */
    public synchronized void start() throws TdmException {
        try {
            _mapExecutor = MapExecutorFactory.get(_requiresEclipseRuntime);
            _mapExecutor.setLoggingLevel(_loggingLevel);
            _mapExecutor.setExceptionThreshold(_exceptionThreshold);
            _mapExecutor.setUp(_cid, getMapLocation());
        } catch (Exception ex) {
            throw new TdmException(MessageFormat.format(TdmMessages
                    .getString("TdmProcessor.ExceptionWhenStarting"), this), ex); //$NON-NLS-1$
        }
    }
    
    /**
     * For 'Proj/Maps/orders/convert', the project is 'Proj' (the text before the first '/') and
     * the map is 'orders/convert' (the text after the first 'Maps/'). A path without '/' makes
     * substring(0, -1) throw StringIndexOutOfBoundsException. A path without 'Maps/' gives idx -1,
     * so the map path starts at index 4.
     */
    private MapLocation getMapLocation() {
        int idx;
        idx = _mapPath.indexOf("/");
        String projectName = _mapPath.substring(0, idx);
        idx = _mapPath.indexOf("Maps/");
        String mapPath = _mapPath.substring(idx + "Maps/".length());
        return new MapLocation(projectName, mapPath, _version);
    }

    /**
     * Releases the executor and clears the field, so a later process() call sets up a fresh one.
     */
    public synchronized void stop() throws TdmException {
        if (_mapExecutor != null) {
            _mapExecutor.cleanUp();
            _mapExecutor = null;
        }
    }

    /**
     *
     * @see org.apache.camel.Processor#process(org.apache.camel.Exchange)
     */
    public void process(Exchange exchange) throws TdmException {

        MapExecutor mapExecutor;
        // The executor is copied into a local under the lock, so this exchange keeps using it even
        // if stop() clears the field meanwhile.
        synchronized (this) {
            if (_mapExecutor == null)
                start();
            mapExecutor = _mapExecutor;
        }

        Message message = exchange.getIn();
        if (logger.isDebugEnabled()) {
            logger.debug("executing: " + _mapPath + " on: " + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // A new command is created for each exchange, and its resources are freed in the finally
        // block below, or on exchange completion for inputStream output.
        MapExecutionCommand command = mapExecutor.createMapExecutionCommand(getMapLocation());
        
        Source source = getSource(message);
        // No XML source could be made from the body, so the command receives the raw body object
        // instead.
        if (source == null) {
            command.setObjectSource(message.getBody());
        } else
            // STREAM
            command.setSource(source);

        // A terminal processor registers neither a result nor a callback on the command.
        if (!this.isTerminal()) {
            // Must run after getSource, which may have just replaced the default output type based
            // on the body.
            Result result = createResult(command.requiresJavaOutput());
            if (result == null) {
                // Java output is delivered through a callback
                command.setObjectResult(new MapExecutorCallback() {
                    @Override
                    public void setResult(Object objectResult) {
                        exchange.getOut().setBody(objectResult);
                    }
                });
            } else {
                command.setResult(result);
            }
        }
        command.setExecutionProperties(exchange.getIn().getHeaders());
        // Read before execution: only inputStream output defers freeing the command's resources to
        // the completion hook registered in execute.
        boolean freeOnCompletion = _outputType == OUTPUT_INT_INPUT_STREAM;


        try {

            execute(exchange, command);

        } catch (MapConfigurationException|MapExecutionException e) {

			// If the command reached a status, that status goes on the exchange as
			// EXECUTION_STATUS and the thrown TdmException carries it. Only when there is no
			// status is the exception also set on the exchange.
			MapExecutionStatus status = command.getExecutionStatus();
			if (status == null) {
	            TdmException te = new TdmException(e);
	            exchange.setException(te);
				throw te;
			}
            TdmException te = new TdmException(status, e);
			exchange.setProperty(EXECUTION_STATUS, status);
			throw te;

		} finally {

			// Free execution resources used in this execution
			// For inputStream output this is done when the exchange completes
			if (!freeOnCompletion)
				command.freeExecutionResources();

		}

    }

    /**
     * For inputStream output, the hook is registered before executeToStream, so post-processing
     * and freeing run once the exchange finishes, on success or failure, after later steps have
     * read the stream that replaces the in-body. Other output types run to completion here and are
     * post-processed at once.
     */
    private void execute(Exchange exchange, MapExecutionCommand command) {
        if (_outputType == OUTPUT_INT_INPUT_STREAM) {
            exchange.addOnCompletion(new Synchronization() {
                @Override
                public void onComplete(Exchange exchange) {
                    try {
                        postProcess(exchange, command);
                    } finally {
                        command.freeExecutionResources();
                    }
                }
                @Override
                public void onFailure(Exchange exchange) {
                    try {
                        postProcess(exchange, command);
                    } finally {
                        command.freeExecutionResources();
                    }
                }
            });
            exchange.getIn().setBody(command.executeToStream());
        } else {
            command.execute();
            postProcess(exchange, command);
        }
    }

    /**
     * WARN statuses are logged as warnings and ERROR or higher as errors. The threshold check is
     * separate: with threshold ERROR, a WARN status sets no exception while an ERROR status sets a
     * TdmException on the exchange; either way setResult still copies the output.
     */
    private void postProcess(Exchange exchange, MapExecutionCommand command)
            throws MapConfigurationException, MapExecutionException {

        MapExecutionStatus status = command.getExecutionStatus();
        exchange.setProperty(EXECUTION_STATUS, status);

        // Log warnings and errors from the execution status
        if (status.getHighestSeverityLevel() == SeverityLevel.WARN) {
            if (logger.isWarnEnabled())
                logger.warn(status.toString());
        } else if (status.getHighestSeverityLevel().isGreaterOrEqualsTo(SeverityLevel.ERROR)) {
            if (logger.isErrorEnabled())
                logger.error(status.toString());
        }

        if (status.getHighestSeverityLevel().isGreaterOrEqualsTo(_exceptionThreshold)) {
            // The exception is set on the exchange, not thrown
            TdmException tdmExc = new TdmException(status);
            exchange.setException(tdmExc);
        }

        setResult(exchange, command.getResult());
    }

    /**
     * A StringWriter yields a String, a ByteArrayOutputStream yields a byte[], and any other
     * output stream yields the Result itself; the writer or stream is closed after reading. For
     * any other result, including null or a StreamResult with neither a writer nor a stream, out
     * stays null and the body is left unchanged. An IOException on close is set on the exchange,
     * not thrown.
     */
    private void setResult(Exchange exchange, Result result) {
        try {
            Object out = null;

            if (result instanceof StreamResult) {
                StreamResult sr = (StreamResult) result;
                if (sr.getWriter() != null && sr.getWriter() instanceof StringWriter) {
                    // STRING
                    StringWriter sw = (StringWriter) sr.getWriter();
                    out = sw.toString();
                    if (logger.isDebugEnabled())
                        logger.debug("transform: " + out); //$NON-NLS-1$
                    sw.close();
                }
                else if (sr.getOutputStream() != null) {
                    // BYTE ARRAY 
                    Object resultObject = sr.getOutputStream();
                    if (resultObject instanceof ByteArrayOutputStream)
                        out = ((ByteArrayOutputStream) resultObject).toByteArray();
                    else
                        out = result;
                    OutputStream os = (OutputStream) resultObject;
                    os.close();
                    if (logger.isDebugEnabled())
                        logger.debug("transform: " + out); //$NON-NLS-1$
                }
            }

            if (out != null)
                exchange.getOut().setBody(out);
        }
        catch (IOException ex) {
            TdmException tdmExc = new TdmException("Unexpected IOException", ex);
            exchange.setException(tdmExc);
        }
    }

    /**
     * String, byte[] and InputStream bodies become a StreamSource, and while the output type is
     * still default it is fixed to match the body. Since _outputType is a field, the first
     * exchange decides for later ones: a first byte[] body makes every later exchange produce
     * byte[] output, even for String bodies. Other bodies are converted by Camel to StreamSource,
     * then to DOMSource; if neither works, null is returned.
     */
    private Source getSource(Message message) {
        Object payload = message.getBody();
        Source source = null;
        if (payload instanceof String) {
            StringReader sr = new StringReader((String) payload);
            source = new StreamSource(sr);

            if (_outputType == OUTPUT_INT_DEFAULT)
                _outputType = OUTPUT_INT_STRING;

        } else if (payload instanceof byte[]) {

            byte[] bytes = (byte[]) payload;
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            source = new StreamSource(input);

            if (_outputType == OUTPUT_INT_DEFAULT)
                _outputType = OUTPUT_INT_BYTE_ARRAY;

        } else if (payload instanceof InputStream) {

            source = new StreamSource((InputStream) payload);

            if (_outputType == OUTPUT_INT_DEFAULT)
                _outputType = OUTPUT_INT_INPUT_STREAM;

        } else {
            // Try to get the body as a StreamSource or a DOMSource
            source = message.getBody(StreamSource.class);
            if (source == null) {
                source = message.getBody(DOMSource.class);
            }
        }
        return source;
    }

    /**
     * Default and string both write to a StringWriter, and inputStream gets an empty StreamResult.
     * Any other code, or a map that needs Java output, yields null.
     */
    private Result createResult(boolean requiresJavaOutput) {

		// No result required, the Java output goes through a callback
		if (requiresJavaOutput)
			return null;

		switch(_outputType) {
		case OUTPUT_INT_DEFAULT:
		case OUTPUT_INT_STRING:
			return new StreamResult(new StringWriter());
		case OUTPUT_INT_BYTE_ARRAY:
			return new StreamResult(new ByteArrayOutputStream());
		case OUTPUT_INT_INPUT_STREAM:
			return new StreamResult();
		}
		return null;
	}

    public boolean isRequiresEclipseRuntime() {
        return _requiresEclipseRuntime;
    }

    /**
     * Set to true if the map requires the Eclipse runtime.
     * 
     * @param requiresEclipseRuntime
     */
    public void setRequiresEclipseRuntime(boolean requiresEclipseRuntime) {
        // Takes effect at the next start(), where the executor is chosen.
        _requiresEclipseRuntime = requiresEclipseRuntime;
    }

    /**
     * Get the Cid for the processor. The cid is a String that uniquely identify the processor and its associated
     * configuration.
     * 
     * @return the cid
     */
    public String getCid() {
        return _cid;
    }

    /**
     * The Cid is a String that uniquely identify the processor and its associated <strong>configuration</strong>.
     * 
     * @param cId
     */
    public void setCid(String cId) {
        _cid = cId;
    }

    public String getMapPath() {
        return _mapPath;
    }

    public void setMapPath(String mapPath) {
        // getMapLocation splits this path again on every start() and on every exchange.
        _mapPath = mapPath;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getLoggingLevel() {
		return _loggingLevel;
	}

	public void setLoggingLevel(String loggingLevel) {
		_loggingLevel = loggingLevel;
	}

	public String getExceptionThreshold() {
		// Maps the enum back to its option name; any level other than WARN, ERROR or FATAL throws.
		switch(_exceptionThreshold) {
		case WARN: return THRESHOLD_WARNING;
		case ERROR: return THRESHOLD_ERROR;
		case FATAL: return THRESHOLD_FATAL;
		default:
			throw new RuntimeException(
					MessageFormat.format(
							TdmMessages.getString("TdmProcessor.ExceptionThreshold"), //$NON-NLS-1$
							_exceptionThreshold));
		}
	}


	public void setExceptionThreshold(String threshold) {

		// Matched ignoring case, so 'error' sets ERROR; only 'WARNING' selects WARN, and 'WARN'
		// itself is rejected. A null value throws NullPointerException.
		if (threshold.equalsIgnoreCase(THRESHOLD_WARNING))
			_exceptionThreshold = SeverityLevel.WARN;
		else if (threshold.equalsIgnoreCase(THRESHOLD_ERROR))
			_exceptionThreshold = SeverityLevel.ERROR;
		else if (threshold.equalsIgnoreCase(THRESHOLD_FATAL))
			_exceptionThreshold = SeverityLevel.FATAL;
		else
			throw new IllegalArgumentException(
					MessageFormat.format(
							TdmMessages.getString("TdmProcessor.ExceptionThreshold"), //$NON-NLS-1$
							threshold));
	}

	public void setOutputType(String outputType) {
		// Names are matched ignoring case, so 'BYTEARRAY' selects byte array output; anything else
		// throws IllegalArgumentException.
		if (outputType.equalsIgnoreCase(OUTPUT_DEFAULT))
			_outputType = OUTPUT_INT_DEFAULT;
		else
		if (outputType.equalsIgnoreCase(OUTPUT_STRING))
			_outputType = OUTPUT_INT_STRING;
		else
		if (outputType.equalsIgnoreCase(OUTPUT_BYTE_ARRAY))
			_outputType = OUTPUT_INT_BYTE_ARRAY;
		else
		if (outputType.equalsIgnoreCase(OUTPUT_INPUT_STREAM))
			_outputType = OUTPUT_INT_INPUT_STREAM;
		else
			throw new IllegalArgumentException(
					MessageFormat.format(
							TdmMessages.getString("TdmProcessor.OutputType"), //$NON-NLS-1$
							outputType));
	}

	public String getOutputType() {
		switch(_outputType) {
		case OUTPUT_INT_DEFAULT:      return OUTPUT_DEFAULT;
		case OUTPUT_INT_STRING:       return OUTPUT_STRING;
		case OUTPUT_INT_BYTE_ARRAY:   return OUTPUT_BYTE_ARRAY;
		case OUTPUT_INT_INPUT_STREAM: return OUTPUT_INPUT_STREAM;
		}
		throw new IllegalArgumentException(
				MessageFormat.format(
						TdmMessages.getString("TdmProcessor.OutputType"), //$NON-NLS-1$
						_outputType));
	}

	public boolean isTerminal() {
		return _isTerminal;
	}

	/** Set to true if the declared exchange is terminal - e.g., it does not write a response */
	public void setTerminal(boolean isTerminal) {
		// Checked for each exchange in process(), so a change applies from the next exchange.
		_isTerminal = isTerminal;
	}

	/**
	 * The options of the older processor. As on TdmEndpoint, setting projectArchives, projects,
	 * devWorkspace or devInstall forces the Eclipse runtime, and log is an alias of loggingLevel.
	 */
	public String getProjectArchives() { return _projectArchives; }
	public void setProjectArchives(String projectArchives) { _requiresEclipseRuntime = true; _projectArchives = projectArchives; }

	public String getProjects() { return _projects; }
	public void setProjects(String projects) { _requiresEclipseRuntime = true; _projects = projects; }

	public String getDevWorkspace() { return _devWorkspace; }
	public void setDevWorkspace(String devWorkspace) { _requiresEclipseRuntime = true; _devWorkspace = devWorkspace; }

	public String getDevInstall() { return _devInstall; }
	public void setDevInstall(String devInstall) { _requiresEclipseRuntime = true; _devInstall = devInstall; }

	public String getLog() { return getLoggingLevel(); }
	public void setLog(String log) { setLoggingLevel(log); }
}
