/*
 * Exposes a transform map as a Camel endpoint that holds one TdmProcessor built from the map name.
 * Configuration setters forward to that processor, which keeps project settings in its shared
 * TdmCommon. Producers created here send each exchange to the processor. The endpoint starts
 * before the processor and stops after it.
 */
package org.talend.transform.camel;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.Service;
import org.apache.camel.impl.DefaultPollingEndpoint;
import org.apache.camel.impl.DefaultProducer;

/**
 * Represents a Camel TDM endpoint. Exchanges sent to it are run through a {@link TdmProcessor}.
 */

public class TdmEndpoint extends DefaultPollingEndpoint implements Service {

    protected TdmProcessor _processor;

    TdmEndpoint(String uri, String mapName, TdmComponent odtComponent) throws Exception {

        super();
        setEndpointUri(uri);
        setCamelContext(odtComponent.getCamelContext());
        // The map is not loaded here; the processor loads it in start, or on the first exchange if
        // start was never called.
        _processor = new TdmProcessor(mapName);
    }
    
    // ************************** Delegation to the processor *****************************
    
    public String getProjectArchives() {
        return _processor.getProjectArchives();
    }

    public void setProjectArchives(String projectArchives) {
        // The value is split on commas, so "a.zip,b.zip" becomes two archive entries.
        _processor.setProjectArchives(projectArchives);
    }
    
    /**
     * Always returns null, and the matching setter ignores its value.
     */
    public String getDummy() {
        return null;
    }

    public void setDummy(String dummy) {
        /* nothing */
    }

    public String getProjects() {
        return _processor.getProjects();
    }

    public void setProjects(String projects) {
        _processor.setProjects(projects);
    }
    
    public String getLog() {
        return _processor.getLog();
    }

    public void setLog(String projects) {
        _processor.setLog(projects);
    }


    public String getExceptionThreshold() {
        return _processor.getExceptionThreshold();
    }
    
    public void setExceptionThreshold(String projects) {
        _processor.setExceptionThreshold(projects);
    }
        
    public void setOutputType(String outputType) {
        _processor.setOutputType(outputType);
    }

    public String getOutputType() {
        return _processor.getOutputType();
    }


    public String getDevWorkspace() {
        return _processor.getDevWorkspace();
    }
    
    public void setDevWorkspace(String devWorkspace) {
        // Stored as the JVM-wide system property ODT_DEV_WORKSPACE, so every endpoint and
        // processor in the JVM sees the last value set.
        _processor.setDevWorkspace(devWorkspace);
    }
    
    public String getDevInstall() {
        return _processor.getDevInstall();
    }
    
    public void setDevInstall(String devInstall) {
        _processor.setDevInstall(devInstall);
    }
    
    // Service
    public void start() throws Exception {
        super.start();
        // Builds the runtime and prepares the map; a fatal prepare status throws TdmException.
        _processor.start();
    }

    public void stop() throws Exception {
        // Clears the processor's runtime and map, so a later exchange starts the processor again.
        _processor.stop();
        super.stop();
    }
 
    
    public Producer createProducer() throws Exception {
        return new DefaultProducer(this) {
            public void process(Exchange exchange) throws Exception {
                onExchange(exchange);
            }
        };
    }

    protected Processor createProcessor() throws Exception {
        return _processor;
    }

    protected void onExchange(Exchange exchange) throws Exception {
        if (_processor == null) {
            createProcessor();
        }
        // Throws TdmException when the run's severity reaches the threshold, which is FATAL by
        // default.
        _processor.process(exchange);
    }

    public boolean isSingleton() {
        return false;
    }

}
