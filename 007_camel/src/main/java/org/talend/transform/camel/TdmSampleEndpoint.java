/*
 * Provides a consume-only endpoint. When a consumer is created, it reads samples/<path>/sample.dat
 * into memory and hands those bytes to a TdmSampleConsumer, which sends them numberTimes times.
 * Creating a producer throws, and the workspace, log and dummy options are accepted but ignored,
 * so they can be bound without error.
 */
package org.talend.transform.camel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.camel.Component;
import org.apache.camel.Consumer;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.impl.DefaultEndpoint;

/**
 * Represents an endpoint used to transform messages from inbound body to outbound body.
 */
public class TdmSampleEndpoint extends DefaultEndpoint {

    protected String _mapPath; 
	protected Object _document;
	protected int _numberTimes;

    TdmSampleEndpoint(String endpointUri, String path, Component component) {
        super(endpointUri, component);
        _mapPath = path;
        // One send per consumer unless numberTimes is set.
        _numberTimes = 1;
    }
    
    public int getNumberTimes() {
        return _numberTimes;
    }

    public void setNumberTimes(int numberTimes) {
        this._numberTimes = numberTimes;
    }

    public String getMapPath() {
        return _mapPath;
    }

    public void setMapPath(String mapPath) {
        _mapPath = mapPath;
    }

	public String getProjectArchives() { return null; }
	public void setProjectArchives(String projectArchives) { }

	public String getProjects() { return null; }
	public void setProjects(String projects) { }

	public String getDevWorkspace() { return null; }
	public void setDevWorkspace(String devWorkspace) { }

	public String getDevInstall() { return null; }
	public void setDevInstall(String devInstall) { }

	public String getLog() { return null; }
	public void setLog(String log) { }

    public String getDummy() { return null; }
    public void setDummy(String dummy) { }

    /**
     *
     * @see org.apache.camel.Endpoint#createProducer()
     */
    public Producer createProducer() throws Exception {
        throw new UnsupportedOperationException(
                "You cannot send messages to this endpoint:" + getEndpointUri()); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     *
     * @see org.apache.camel.Endpoint#createConsumer(org.apache.camel.Processor)
     */
    public Consumer createConsumer(Processor processor) throws Exception {
    	// The path is relative to the working directory; map path 'Proj/Maps/orders' reads
    	// 'samples/Proj/Maps/orders/sample.dat'. A missing file throws FileNotFoundException and
    	// no consumer is created. The document is read once, so every exchange gets the same byte
    	// array.
    	File f = new File("samples/" + _mapPath + "/sample.dat");
    	InputStream is = new FileInputStream(f);
    	_document = getExampleDocument(is);
        return new TdmSampleConsumer(this, processor, _document);
    }

    /**
     * Copies the stream in 16 KB chunks until read returns -1, then closes it; an empty stream
     * yields an empty array.
     */
    protected static byte[] getExampleDocument(InputStream is) throws IOException  {

        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        byte[] buffer = new byte[16*1024];
        int nb = 0;
        while ((nb = is.read(buffer)) != -1)
        {
            outStr.write(buffer, 0, nb);
        }
        is.close();
        outStr.close();
        return outStr.toByteArray();
    }

    /**
     *
     * @see org.apache.camel.Endpoint#isSingleton()
     */
    public boolean isSingleton() {
        return false;
    }

}
