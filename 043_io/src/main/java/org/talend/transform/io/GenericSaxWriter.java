package org.talend.transform.io;

import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.common.utils.StringUtils;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.utils.ContextUtils;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.runtime.common.ExecutionPropertiesUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler for output: it tracks the path of the element being handled on a stack and
 * builds the writers that receive the events; subclasses say which writer is current.
 */
public abstract class GenericSaxWriter extends DefaultHandler
		implements RepProviderContentHandler, DsqlSaxIO {

	private final IOConfig _ioConfig;
	private final IOConfigCacheProvider _cacheProvider;
	private final ClassLoader _factoryCl;
	private final Map<String, Object> _executionProperties;
	public final static String DYNAMIC_OUTPUT_URL_ATTRIBUTE = "__osdt__mapelem_expr_url";
	private final Stack<String> _elements = new Stack<>();
	private final SaxWriterErrorHandler _writerErrorHandler;
	private boolean _usedWithDsqlRuntime;

	public GenericSaxWriter(IOConfig ioConfig,
			Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, ClassLoader factoryCl,
			SaxWriterErrorHandler writerErrorHandler) {
		_ioConfig = ioConfig;
		_cacheProvider = cacheProvider;
		_factoryCl = factoryCl;
		_executionProperties = executionProperties;
		_writerErrorHandler = writerErrorHandler;
		// The stack is seeded so that peek never fails on the first element and every element path
		// starts with this prefix, e.g. root "a" with child "b" gives "out$/a/b".
		_elements.push("out$");
	}

	/**
	 * A writer whose problems go to no handler.
	 */
	public GenericSaxWriter(IOConfig ioConfig,
			Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
		this(ioConfig, executionProperties, cacheProvider, factoryCl, null);
	}

	@Override
	public void setUsedWithDsqlRuntime(boolean used) {
		_usedWithDsqlRuntime = used;
	}

	@Override
	public boolean isUsedWithDsqlRuntime() {
		return _usedWithDsqlRuntime;
	}

	/**
	 * Creates the SAX writer for the specified element path, using the writer
	 * factory of the element IO configuration.
	 * 
	 * @param elemPath
	 *            Element path for which to create the writer.
	 * @param elemIOConfig
	 *            Config of the IO for the output corresponding to this
	 *            element.
	 * @return A SAX writer that writes to the given result.
	 */
	public SaxWriter getSaxWriter(String elemPath,
			ElementIOConfig elemIOConfig, Map<String, Object> props,
			Result result) {
		SaxWriterFactory factory = IOConfigUtils.getWriterFactory(elemIOConfig,
				_factoryCl);
		Schema schema = _cacheProvider.getSchemaFromConfig(elemPath,
				elemIOConfig);
		RepConfiguration writerConfig = _cacheProvider.getConfiguration(
				elemPath, elemIOConfig);
		SaxWriter saxWriter = factory.getWriter(writerConfig, schema, props,
				result);
		// Passes the DSQL runtime flag on so the new writer matches this handler.
		if (saxWriter instanceof DsqlSaxIO) {
			((DsqlSaxIO) saxWriter).setUsedWithDsqlRuntime(isUsedWithDsqlRuntime());
		}
		saxWriter.setErrorHandler(_writerErrorHandler);
		return saxWriter;
	}

	/**
	 * @return The map of execution properties.
	 */
	public Map<String, Object> getExecutionProperties() {
		return _executionProperties;
	}

	public IOConfig getIOConfig() {
		return _ioConfig;
	}

	/**
	 * Retrieves the path that was configured in the IOConfig to output data
	 * dynamically, interpolated with the execution properties.
	 */
	private String getDynamicOutputPath(Attributes attributes) {
		if (attributes == null)
			return null;

		String evaluatedValue = attributes
				.getValue(DYNAMIC_OUTPUT_URL_ATTRIBUTE);
		if (evaluatedValue == null)
			return null;

		return ContextUtils.interpolate(evaluatedValue, _executionProperties);

	}

	/**
	 * This method returns the current writer, or creates one if necessary.
	 * When a dynamic output path is set in the attributes and the provided
	 * result is not a usable StreamResult, the current writer is ended and a
	 * new writer is created on the dynamic output path.
	 *
	 * @param currentWriter
	 *            current writer, returned as is when no new writer is needed.
	 */
	public SaxWriter getOrCreateWriter(SaxWriter currentWriter, Result result,
			String elemPath, ElementIOConfig elemIOConfig,
			Attributes attributes) throws SAXException {

		String dynamicOutputPath = getDynamicOutputPath(attributes);

		// A new writer is opened only when the record carries a non-empty dynamic URL and the
		// given result has nowhere to write to; otherwise the dynamic URL is ignored.
		if (dynamicOutputPath != null && !(dynamicOutputPath.isEmpty())
				&& !isUsableStreamResult(result)) {
			if (currentWriter != null) {
				// The current document must be ended before switching, or its output stays open
				// and unterminated.
				currentWriter.endDocument();
			}

			return getSaxWriter(elemPath, elemIOConfig, new StreamResult(
					getFileURI(dynamicOutputPath)));

		} else if (currentWriter != null) {
			return currentWriter;
		} else {
			return getSaxWriter(elemPath, elemIOConfig, result);
		}
	}

	private SaxWriter getSaxWriter(String elemPath,
			ElementIOConfig elemIOConfig, Result result) throws SAXException {
		SaxWriter writer = newSaxWriter(elemPath, elemIOConfig,
				getExecutionProperties(), result);
		// Writers built here are already started, so a writer returned as is by getOrCreateWriter
		// is never started twice.
		writer.startDocument();
		return writer;
	}

	public SaxWriter newSaxWriter(String elemPath,
			ElementIOConfig elemIOConfig, Map<String, Object> executionProperties,
			Result result) {
		// A null result gives a DummyWriter, so callers never get null.
		if (result == null) {
			// Simply return a dummy writer if no result is provided.
			return new DummyWriter();
		}

		String outputSingleElemXPath = ExecutionPropertiesUtils
				.getOutputSingleElemXPath(executionProperties);
		// With no single-element XPath configured, every element gets a normal writer.
		if (StringUtils.isBlank(outputSingleElemXPath)) {
			return getSaxWriter(elemPath, elemIOConfig, executionProperties,
					result);
		}

		String outPath = IOConfigUtils.getPrefixedPath(outputSingleElemXPath,
				Direction.OUTPUT);
		// These are string prefix tests on whole path steps: either the element lies at or under
		// the target path, or it is one of its ancestors.
		if (elemPath.equals(outPath) || elemPath.startsWith(outPath + "/")) {
			return getSaxWriter(elemPath, elemIOConfig, executionProperties,
					result);
		} else if (outPath.startsWith(elemPath + "/")) {
			SaxWriter writer = getSaxWriter(elemPath, elemIOConfig,
					executionProperties, result);
			int pos = elemPath.lastIndexOf("/");
			// This keeps the element's own last step plus the rest of the target path; e.g.
			// elemPath "x/root" (last "/" at 1) and outPath "x/root/item" give "/root/item".
			outputSingleElemXPath = outPath.substring(pos);
			String outputSingleElemIndexedPath = ExecutionPropertiesUtils
					.getOutputSingleElemIndexedPath(executionProperties);
			return new SingleElemSaxWriter(writer, outputSingleElemXPath,
					outputSingleElemIndexedPath);
		}
		// Elements off the target path get a DummyWriter.
		return new DummyWriter();
	}

	/**
	 * A NullOutputStream does not count as a destination; a writer or a system id does.
	 */
	private boolean isUsableStreamResult(Result result) {

		if (!(result instanceof StreamResult))
			return false;

		OutputStream os = ((StreamResult) result).getOutputStream();
		if (os != null && !(os instanceof NullOutputStream)) {
			return true;
		}
		Writer w = ((StreamResult) result).getWriter();
		if (w != null) {
			return true;
		}
		if (((StreamResult) result).getSystemId() != null) {
			return true;
		}
		return false;
	}

	private String getFileURI(String path) {
		// a plain file path (or one with a single-letter drive scheme) is
		// turned into a file URI
		try {
			URI uri = URI.create(path);
			if (uri.getScheme() == null || uri.getScheme().length() == 1) {
				Path filePath = FileSystems.getDefault().getPath(path);
				return filePath.toUri().toString();
			} else {
				// already a URI with a scheme
				return path;
			}
		} catch (IllegalArgumentException e) {
			// the path is not a valid URI
			return path;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The path is built from the parent still on top of the stack, then pushed.
		super.startElement(uri, localName, qName, attributes);
		String elemPath = getElementPath(uri, localName, qName);
		_elements.push(elemPath);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Popped before the super call, so the parent's path is current again.
		_elements.pop();
		super.endElement(uri, localName, qName);
	}

	private String getElementPath(String uri, String localName, String qName) {
		// In the rep namespace the bare local name is used; elsewhere the qualified name, prefix
		// included.
		if (uri != null && uri.startsWith("urn:valtano:rep:")) {
			return _elements.peek() + "/" + localName;
		}
		return _elements.peek() + "/" + qName;
	}

	public String getElementPath() {
		return _elements.isEmpty() ? null : _elements.peek();
	}

	public SaxWriterErrorHandler getErrorHandler() {
		return _writerErrorHandler;
	}

	@Override
	public RepConfiguration getCurrentRepConfiguration() {
		SaxWriter saxWriter = this.getCurrentSaxWriter();
		return saxWriter == null ? null : saxWriter.getRepConfiguration();
	}

	/**
	 * Returns the writer now receiving events, or null if there is none.
	 */
	public abstract SaxWriter getCurrentSaxWriter();
}
