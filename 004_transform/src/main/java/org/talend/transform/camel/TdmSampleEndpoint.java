package org.talend.transform.camel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.camel.Component;
import org.apache.camel.Consumer;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.impl.DefaultEndpoint;
import org.talend.transform.runtime.api.MapRuntime;
import org.talend.transform.runtime.api.RuntimeEngine;
import org.talend.transform.runtime.api.RuntimeFactory;

/**
 * Represents a Talend TDM endpoint. It generates messages with an example instance of the source
 */
public class TdmSampleEndpoint extends DefaultEndpoint {

    // **********************************************************************
    // *** Parameters ****
    // **********************************************************************
  
    // Convenience functions delegate to _common 
    protected TdmCommon _common = new TdmCommon();
    
    // path to the map
    protected String _mapPath;
    // The example
    protected Object _document;
    /**
     * How many times the sample is emitted. It defaults to 1 and is not validated.
     */
    protected int _numberTimes;    

    TdmSampleEndpoint(String endpointUri, String mapName, Component component) {
        super(endpointUri, component);
        _mapPath = mapName;
        _numberTimes = 1;
    }

    // **********************************************************************
    // *** API ****
    // **********************************************************************


    public int getNumberTimes() { return _numberTimes; }
    public void setNumberTimes(int numberTimes) { _numberTimes = numberTimes; }
    
    /**
     * The map file whose sample document is used for the generated messages. 
     */
    public String getMapPath() { return _mapPath; }
    public void setMapPath(String mapPath) { _mapPath = mapPath; }
   
    // Convenience functions delegate to _common 
    
    /**
     * Passed to Talend at the beginning - this is a list of project archives - the names 
     * of the project are embedded in the archive
     */
     public String getProjectArchives() {
         return _common.getProjectArchives();
     }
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

    public String getDummy() {
        return null;
    }

    public void setDummy(String dummy) {
        /* nothing */
    }

    // **********************************************************************
    // *** Implementation ****
    // **********************************************************************

 
    public Producer createProducer() throws Exception {
        // This endpoint only produces messages through its consumer and accepts none.
        throw new UnsupportedOperationException(
                "You cannot send messages to this endpoint:" + getEndpointUri()); 
    }

    
    public Consumer createConsumer(Processor processor) throws Exception {
        
        RuntimeEngine runtime = null;
     
        // Each consumer builds its own runtime and reloads the projects.
        runtime = RuntimeFactory.createRuntime();
        if (_common.getLog() != null) {
            runtime.setLogging(_common.getLog(), "console");
        }
        
        // The returned project set is not used, so the map is always looked up by its explicit
        // path.
        _common.setupProjects(runtime);
        
        MapRuntime map = runtime.getMapRuntime("/" + _mapPath);
        String docPath = map.getSampleDocumentPath();
        // Null means the map defines no sample document, which is reported as a TdmException.
        if (docPath == null) {
            throw new TdmException(MessageFormat.format(
                TdmMessages.getString("TdmSampleEndpoint.CantFindDoc"), _mapPath));
        }
        InputStream is = runtime.getObjectStream(docPath);
        // The whole sample is held in memory as a byte[]. A later createConsumer call replaces
        // _document on this endpoint.
        _document = getExampleDocument(is);

        return new TdmSampleConsumer(this, processor, _document);

    }


    // Reads the whole stream into memory and closes it
    protected static byte[] getExampleDocument(InputStream is) throws IOException {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        // A 16 KiB (16384-byte) read buffer.
        int BUFFERSIZE = 1024 * 16;
        byte[] buffer = new byte[BUFFERSIZE];

        int nb = 0;
        while (true) {
            nb = is.read(buffer);
            // read() returns -1 only at end of stream. Zero-length reads just loop again.
            if (nb == -1) {
                break;
            }
            outStr.write(buffer, 0, nb);
        }
        // The stream is closed here, so callers must not use it afterwards.
        is.close();

        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after it.
        outStr.close();
        return outStr.toByteArray();
    }
    
    /**
     * Not a singleton, so Camel does not reuse one instance, and its loaded document, between
     * lookups.
     */
    public boolean isSingleton() {
        return false;
    }

}
