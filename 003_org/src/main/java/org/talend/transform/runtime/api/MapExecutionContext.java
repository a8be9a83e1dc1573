/*
 * Settings and state for a map run: execution properties, a main source and result, named extra
 * inputs and outputs, a message adaptor, the Java map reader choice, output properties and the
 * run's ExecutionStatus.
 */
package org.talend.transform.runtime.api;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

public interface MapExecutionContext
{
    /**
     * Execution property keys naming the source URL, the result URL and the Java input object.
     */
    public static final String PROP_SOURCE_URL = "valtano.source.url";

    public static final String PROP_RESULT_URL = "valtano.result.url";

    public static final String PROP_JAVA_INPUT_OBJECT = "tdm.java.input";

    public Map<String, Object> getExecutionProperties();

    public void setExecutionProperties( Map<String, Object> executionProperties );

    public Result getResult();

    public void setResult( Result result );

    public Source getSource();

    public void setSource( Source source );

    public ExecutionStatus getExecutionStatus();

    public void setExecutionStatusMap( String map );

    public String getExecutionStatusMap();

    /**
     * MapExecutorImpl adds each command source here under its map key; the URL and File forms are
     * alternatives.
     */
    public void addInputUrl( String id, String inputUrl );

    public void addInputFile( String id, File inputFile );

    public void addInputSource( String id, Source inputSource );

    public void addOutputUrl( String id, String outputUrl );

    public void addOutputFile( String id, File outputFile );

    /**
     * MapExecutorImpl adds each command result here under its map key.
     */
    public void addOutputResult( String id, Result outputResult );

    public void setMessageAdaptor( MessageAdaptor messageAdaptor );

    public MessageAdaptor getMessageAdaptor();

    public void setUseJavaMapReader( boolean useJavaMapReader );

    public JavaMapReader getJavaMapReader();

    public void setOutputProperties( Properties outputProperties );

}
