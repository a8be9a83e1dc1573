/*
 * Wraps one compiled XQuery and runs it over a SAX source, either into a given ContentHandler or
 * into an InputStream fed by a producer. The constructor gets a processor from
 * XQueryProcessorFactory and compiles the configured query at once, so compile errors surface
 * during construction. Both run paths go through executeInternal, which times the run, and value
 * conversions are delegated to the same processor.
 */
package org.talend.transform.runtime.lib.xquery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.transform.ErrorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.utils.PipeStreamUtils;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutorConfig;
import org.xml.sax.ContentHandler;

public class XQueryExecutor implements XQueryObjectConverter {

	/**
	 * Lifecycle hooks for the streamed run: starting is called before the query and getWriter
	 * wraps the given output stream. setException receives a failure, and done is called after
	 * either success or failure.
	 */
	public interface StreamCallback {
		public void starting();
		public ContentHandler getWriter(OutputStream out);	
		public void done() throws MapExecutionException;
		public void setException(Exception e);
	}
	
	private final MapExecutorConfig _config;

	private final XQueryProcessor _xqProc;
	
	private static final Logger LOG = LoggerFactory.getLogger(XQueryExecutor.class);

	public XQueryExecutor(MapExecutorConfig config) {
		this(config, null);
	}

	public XQueryExecutor(MapExecutorConfig config, ErrorListener listener) {
		_config = config;
		_xqProc = XQueryProcessorFactory.get();
		_xqProc.compile(config.getXquery(), listener);
		
		if(LOG.isDebugEnabled())
			LOG.debug(config.toString());
		
	}

	public void execute(final SourceXMLReader reader, final ContentHandler writer) {
		executeInternal(reader, writer);
	}
	
	public InputStream executeToStream(final SourceXMLReader reader, final StreamCallback callback) throws IOException {
		// The query runs inside the producer handed to PipeStreamUtils and writes to the output
		// stream that the producer is given.
		return PipeStreamUtils.get(new PipeStreamUtils.PipeProducer() {
			@Override
			public void execute(OutputStream out) throws IOException {
				callback.starting();
				try {
					executeInternal(reader, callback.getWriter(out));	
				}catch (Throwable e) {
					// A throwable that is not an Exception is not passed to setException, but done
					// still runs before the original throwable is rethrown. If done itself fails,
					// an IOException replaces the original throwable.
					if (e instanceof Exception) {
						callback.setException((Exception) e);
					}
					try{
						callback.done();
					}catch (MapExecutionException e1) {
						throw new IOException(e1);
					}
					throw e;
				}
				// done runs exactly once per call: here on success, and in the catch block on
				// failure.
				try{
					callback.done();
				}catch (MapExecutionException e) {
					throw new IOException(e);
				}
			}			
		});
	}
	
	private void executeInternal(SourceXMLReader reader, ContentHandler writer) {
		long start = System.currentTimeMillis();

		_xqProc.run(reader, writer);
		
		long end = System.currentTimeMillis();
		
		if(LOG.isDebugEnabled())
			LOG.debug("Execution elapse time: {} ms", end-start);
	}


	public MapExecutorConfig getConfig() {
		return _config;
	}

	public IOConfig getInConfig() {
		return getConfig().getInConfig();
	}

	public IOConfig getOutConfig() {
		return getConfig().getOutConfig();
	}

	@Override
	public List<Object> sequenceToList(Object sequenceOfValues) {
		return _xqProc.sequenceToList(sequenceOfValues);
	}

	@Override
	public String valueToString(Object value) {
		return _xqProc.valueToString(value);
	}

}
