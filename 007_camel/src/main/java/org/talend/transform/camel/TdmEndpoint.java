/*
 * Exposes a TdmProcessor as a Camel endpoint. Each URI option is either forwarded through a setter
 * to that processor or kept on the endpoint, and every producer made here passes its exchanges to
 * the same processor. The processor exists from construction, so options bound by the component
 * land on it before start(). Starting and stopping the endpoint also starts and stops the
 * processor, which builds and releases the map executor.
 */
package org.talend.transform.camel;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.Service;
import org.apache.camel.impl.DefaultPollingEndpoint;
import org.apache.camel.impl.DefaultProducer;

/**
 * Represents an endpoint used to transform messages from inbound body to outbound body with the help of a Talend Data
 * Mapping map.
 */
public class TdmEndpoint extends DefaultPollingEndpoint implements Service {

    /**
     * Created in the constructor and shared by every producer of this endpoint; the delegating
     * accessors below assume it is non-null.
     */
    protected TdmProcessor _processor;
    /**
     * These four values stay on the endpoint; the processor receives only the Eclipse runtime flag
     * that their setters turn on.
     */
    private String _projectArchives;
    private String _projects;
    private String _devWorkspace;
    private String _devInstall;

    /**
     * The URI path becomes the processor's map path; for example, 'Proj/Maps/orders' gives project
     * 'Proj' and map 'orders' when the processor starts.
     */
    TdmEndpoint(String uri, String path, TdmComponent tdmComponent) throws Exception {
        setEndpointUri(uri);
        setCamelContext(tdmComponent.getCamelContext());
        _processor = new TdmProcessor(path);

    }

    public boolean isTerminal() {
        return _processor.isTerminal();
    }

    public void setTerminal(boolean isTerminal) {
        _processor.setTerminal(isTerminal);
    }

    public boolean isRequiresEclipseRuntime() {
        return _processor.isRequiresEclipseRuntime();
    }

    public void setRequiresEclipseRuntime(boolean requiresEclipseRuntime) {
        _processor.setRequiresEclipseRuntime(requiresEclipseRuntime);
    }

    public String getCid() {
        return _processor.getCid();
    }

    public void setCid(String cId) {
        _processor.setCid(cId);
    }

    public String getVersion() {
        return _processor.getVersion();
    }

    public void setVersion(String version) {
        _processor.setVersion(version);
    }

    /**
     * Accepts a dummy option and discards it; the getter always returns null.
     */
    public String getDummy() {
        return null;
    }

    public void setDummy(String dummy) {

    }

    public String getExceptionThreshold() {
        return _processor.getExceptionThreshold();
    }

    public void setExceptionThreshold(String threshold) {
        _processor.setExceptionThreshold(threshold);
    }

    public void setOutputType(String outputType) {
        _processor.setOutputType(outputType);
    }

    public String getOutputType() {
        return _processor.getOutputType();
    }

    public String getLoggingLevel() {
        return _processor.getLoggingLevel();
    }

    public void setLoggingLevel(String loggingLevel) {
        _processor.setLoggingLevel(loggingLevel);
    }

    /**
     * The processor starts after the endpoint and, in stop(), is released before it, so its
     * executor lives only while the endpoint is started.
     */
    @Override
    public void start() throws Exception {
        super.start();
        _processor.start();
    }

    @Override
    public void stop() throws Exception {
        _processor.stop();
        super.stop();
    }

    /**
     *
     * @see org.apache.camel.Endpoint#createProducer()
     */
    @Override
    public Producer createProducer() throws Exception {
        // Each producer is a thin wrapper: every exchange it receives goes through onExchange to
        // the shared processor.
        return new DefaultProducer(this) {
            @Override
            public void process(final Exchange exchange) throws Exception {
                onExchange(exchange);
            }
        };
    }

    protected Processor createProcessor() throws Exception {
        return _processor;
    }

    protected void onExchange(Exchange exchange) throws Exception {
        if (_processor == null)
            createProcessor();
        _processor.process(exchange);
    }

    /**
     *
     * @see org.apache.camel.Endpoint#isSingleton()
     */
    public boolean isSingleton() {
        return false;
    }

    public String getProjectArchives() {
        return _projectArchives;
    }

    public void setProjectArchives(String projectArchives) {
        // The flag takes effect only when the processor starts, since start() reads it to pick the
        // executor.
        setUpLegacy();
        _projectArchives = projectArchives;
    }

    public String getProjects() {
        return _projects;
    }

    public void setProjects(String projects) {
        setUpLegacy();
        _projects = projects;
    }

    public String getDevWorkspace() {
        return _devWorkspace;
    }

    public void setDevWorkspace(String devWorkspace) {
        setUpLegacy();
        _devWorkspace = devWorkspace;
    }

    public String getDevInstall() {
        return _devInstall;
    }

    public void setDevInstall(String devInstall) {
        setUpLegacy();
        _devInstall = devInstall;
    }

    /**
     * log is an alias for loggingLevel, which is stored on the processor.
     */
    public String getLog() {
        return getLoggingLevel();
    }

    public void setLog(String log) {
        setLoggingLevel(log);
    }

    private void setUpLegacy() {
        _processor.setRequiresEclipseRuntime(true);
    }

}
