package org.talend.transform.runtime.base.map.executor;

import java.io.OutputStream;

import org.talend.transform.runtime.common.MapExecutionException;
import org.xml.sax.ContentHandler;

/**
 * What an executor calls back while it runs a map into a stream: before and after the run, for the
 * writer of the stream, and with an exception of the run.
 */
public interface OutputStreamCallback {

	void starting();

	void done() throws MapExecutionException;

	ContentHandler getWriter(OutputStream out);

	void setException(Exception e);
}
