/*
 * Runs a DSQL map once against sample files and captures what it writes in memory. run builds
 * input and output IO configs from the map, generates the DSQL script, sets up a DSQLMapExecutor
 * with the project's database properties, and binds Source and Result objects per element before
 * executing. Depending on the outcome, output holds either the result data or only the execution
 * status. The overload taking a project runs the same work under the project classpath and
 * rethrows any captured failure. getOutput is meaningful only after run returns normally.
 */
package org.talend.transform.dsql.map.editor.testrun;

import com.valtano.transform.ClasspathModel;
import com.valtano.transform.ioconfig.ProjectDatabasePropertiesProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IProject;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.config.DSQLMapDatabasePropertiesGenerator;
import org.talend.transform.dsql.config.DSQLMapElemConfigProvider;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenConfig;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenException;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.io.utils.NullInputStream;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.dsql.DSQLMapExecutor;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * DSQL map runner
 */
public class DsqlTestRunner {

    /**
     * Supplies the map, project, sample files, script-generation info provider and execution
     * properties.
     */
    private DsqlTestRunInput input;

    /**
     * Assigned by run only after execution completes; a run that throws earlier leaves the
     * previous value in place.
     */
    private DsqlTestRunOutput output;
    
    /**
     * Carries a failure out of the Runnable in run(IProject, ...), since Runnable.run cannot throw
     * checked exceptions.
     */
    private Exception exception;

    public DsqlTestRunner(DsqlTestRunInput input) {
        this.input = input;
    }

    /**
     * Run the dsql map
     * 
     * @param monitor
     * 
     * @throws DsqlTestRunException
     *             if an unexpected error occurred
     * @see #getOutput()
     */
    public void run(ProgressMonitor monitor) {
        // Two work units, one consumed by script generation and one by execution, matching the two
        // newChild(1) calls below.
        monitor.beginTask(Messages.getMessage("DsqlTestRunner.execute", input.getDsqlMap().getName()),
                2);
        // try-with-resources closes the executor whether setup, execution or output building
        // throws.
        try (DSQLMapExecutor dsqlMapExecutor = new DSQLMapExecutor();) {

            String projectName = this.getProjectName();
            MapLocation mapLocation = new MapLocation(projectName, this.getDsqlMapPath());

            DSQLMap dsqlMap = input.getDsqlMap();

            // Generate IO config
            DSQLMapElemConfigProvider ioConfigProvider = new DSQLMapElemConfigProvider(dsqlMap);
            IOConfig inprops = this.getInprops(ioConfigProvider, dsqlMap);
            IOConfig outprops = this.getOutprops(ioConfigProvider, dsqlMap);

            // Generate DSQL script
            String dsqlScript = this.getDsqlScript(monitor.newChild(1));

            // Run map
            Map<String, Properties> databaseProperties = this.getDatabaseProperties(projectName, dsqlMap);
            dsqlMapExecutor.setUp(this.getDsqlMapInstanceId(), mapLocation, inprops, outprops, databaseProperties, null, dsqlScript);
            dsqlMapExecutor.setExceptionThreshold(SeverityLevel.HIGHEST);
            MapExecutionCommand mapExecCmd = dsqlMapExecutor.createMapExecutionCommand(mapLocation);

            // Map in
            Map<String, Source> sourceMap = this.getSourceMap(inprops);
            // A single input element uses setSource; any other count, including zero, uses the
            // keyed map.
            if (sourceMap.size() == 1) {
                mapExecCmd.setSource(this.getSource(sourceMap));
            } else {
                mapExecCmd.setSources(sourceMap);
            }
            // Map out
            Map<String, Result> resultMap = this.getResultMap(outprops);
            if (resultMap.size() == 1) {
                mapExecCmd.setResult(this.getResult(resultMap));
            } else {
                mapExecCmd.setResults(resultMap);
            }
            mapExecCmd.setExecutionProperties(input.getExecutionProperties());
            mapExecCmd.setProgressMonitor(monitor.newChild(1));
            MapExecutionStatus executionStatus = mapExecCmd.execute();
            mapExecCmd.freeExecutionResources();

            // Output output data based on execution status
            if (SeverityLevel.FATAL.isGreaterThan(executionStatus.getOverallSeverity())) {
                output = new DsqlTestRunOutput(dsqlMap, resultMap, DSQLConfigUtils.getRepConfigs(outprops));
                if (!executionStatus.isOK()) {
                    output.setExecutionStatus(executionStatus);
                }
            } else {
                output = new DsqlTestRunOutput(executionStatus);
            }

        } catch (Exception e) {
            // Existing DsqlTestRunException instances pass through unwrapped so they are not
            // wrapped twice; the type must be unchecked, since run declares no throws clause.
            throw (e instanceof DsqlTestRunException) ? (DsqlTestRunException) e : new DsqlTestRunException(e.getMessage(), e);
        } finally {
            // Ends the monitor task on every exit path, including failures.
            monitor.done();
        }
    }
    
    /**
     * Executes run(monitor) through ClasspathModel.runWithClasspath using input's project, then
     * rethrows whichever exception occurred, whether inside the runnable or in the classpath call
     * itself.
     */
    public void run(IProject projet, ProgressMonitor monitor) throws Exception {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    DsqlTestRunner.this.run(monitor);
                }
                catch(Exception e) {
                    exception = e;
                }
            }
        };
        // Cleared first so a failure from an earlier call is not rethrown.
        exception = null;
        try {
            ClasspathModel.runWithClasspath(runnable, input.getProject());
        }
        catch (Exception e) {
            exception = e;
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Return the map output
     */
    public DsqlTestRunOutput getOutput() {
        return output;
    }

    protected String getProjectName() {
        return this.input.getProject().getName();
    }

    /**
     * Both the executor instance id and the map path are the map's name.
     */
    protected String getDsqlMapInstanceId() {
        return this.input.getDsqlMap().getName();
    }

    protected String getDsqlMapPath() {
        return this.input.getDsqlMap().getName();
    }

    protected String getDsqlScript(ProgressMonitor monitor) {
        // Generator failures are converted into a DsqlTestRunException naming the map.
        DsqlScriptGenConfig config = new DsqlScriptGenConfig(true, "   ");
        DsqlScriptGenerator generator = new DsqlScriptGenerator(this.input.getDsqlMapInfoProvider(), config);
        try {
            GeneratedScript generatedScript = generator.generate(input.getDsqlMap(), false, monitor);
            return generatedScript.getScript();
        } catch (DsqlScriptGenException e) {
            throw new DsqlTestRunException(Messages.getMessage("DsqlTestRunner.dsqlScriptGenError", input.getDsqlMap().getName()), e);
        }
    }

    /**
     * Return the inprops
     * 
     * @param ioConfigProvider
     * 
     * @param dsqlMap
     * @throws IOException
     */
    protected IOConfig getInprops(DSQLMapElemConfigProvider ioConfigProvider, DSQLMap dsqlMap) throws IOException {
        return ioConfigProvider.generateIOConfig(dsqlMap, dsqlMap.getInputMapElem(), Direction.INPUT);
    }

    /**
     * Return the outprops
     * 
     * @param ioConfigProvider
     * 
     * @param dsqlMap
     * @throws IOException
     */
    protected IOConfig getOutprops(DSQLMapElemConfigProvider ioConfigProvider, DSQLMap dsqlMap) throws IOException {
        return ioConfigProvider.generateIOConfig(dsqlMap, dsqlMap.getOutputMapElem(), Direction.OUTPUT);
    }

    /**
     * Return the database properties.
     * 
     * @param projectName
     * @param dsqlMap
     */
    private Map<String, Properties> getDatabaseProperties(String projectName, DSQLMap dsqlMap) {

        // Combines the project name and the map with properties from a
        // ProjectDatabasePropertiesProvider.
        DSQLMapDatabasePropertiesGenerator databasePropertiesGenerator = new DSQLMapDatabasePropertiesGenerator(projectName,
                dsqlMap, new ProjectDatabasePropertiesProvider());
        return databasePropertiesGenerator.generateDatabaseProperties();
    }

    /**
     * Return map input
     * 
     * @param elementId
     * @throws DsqlTestRunException
     *             if no sample file exists for the element
     */
    protected Source getSource(String elementId) {
        // In single-sample mode one file serves every element id; otherwise each element looks up
        // its own file. A null or nonexistent file throws, naming the element.
        File sampleFile = this.input.isSingleSample() ? this.input.getSampleFile() : this.input.getSampleFile(elementId);
        if (sampleFile != null && sampleFile.exists()) {
            return new StreamSource(sampleFile);
        }
        throw new DsqlTestRunException(Messages.getMessage("DsqlTestRunner.noSampleFile", elementId));
    }

    /**
     * Return the map input. When the input is multi, an empty Source is put for the first entry
     * (mainly this object is not used during the run)
     * 
     * @param ioConfig
     */
    private Map<String, Source> getSourceMap(IOConfig ioConfig) {
        // LinkedHashMap keeps config iteration order, so the "first" entry is stable and matches
        // what getSource(Map) returns.
        Map<String, Source> res = new LinkedHashMap<String, Source>();
        for (Map.Entry<String, ElementIOConfig> entry : ioConfig.getElementIOConfigs().entrySet()) {

            // For a multi config only the first entry gets a placeholder reading from
            // NullInputStream, and later entries need real samples. With elements A, B and C, A
            // gets the placeholder while B and C read sample files; a non-multi config reads a
            // sample for every entry.
            if (res.isEmpty() && IOConfigUtils.isMulti(ioConfig)) {
                res.put(entry.getKey(), new StreamSource(new NullInputStream()));
            } else {
                res.put(entry.getKey(), getSource(entry.getKey()));
            }
        }
        return res;
    }

    /**
     * Return the first map input
     */
    private Source getSource(Map<String, Source> sourceMap) {
        // Called only when the map has exactly one entry; an empty map would make next() throw
        // NoSuchElementException.
        return sourceMap.values().iterator().next();
    }

    private Map<String, Result> getResultMap(IOConfig ioConfig) {
        Map<String, Result> res = new LinkedHashMap<String, Result>();
        for (Map.Entry<String, ElementIOConfig> entry : ioConfig.getElementIOConfigs().entrySet()) {
            // Mirrors getSourceMap: in a multi config the first output writes to a
            // NullOutputStream and is discarded.
            if (res.isEmpty() && IOConfigUtils.isMulti(ioConfig)) {
                res.put(entry.getKey(), new StreamResult(new NullOutputStream()));
            } else {
                // The element's representation decides whether its output is collected as bytes or
                // as text.
                res.put(entry.getKey(), getResult(entry.getValue().<RepConfigBase>getRepConfig().getRepresentation()));
            }
        }
        return res;
    }

    /**
     * Return the first map output
     */
    private Result getResult(Map<String, Result> resultMap) {
        return resultMap.values().iterator().next();
    }

    /**
     * Return map output
     * 
     * @param outputRep
     */
    protected Result getResult(SchemaExternalConstants.Representation outputRep) {
        Result result = null;
        // AVRO and COBOL are always binary, and FLAT is binary only if the map's output side is
        // binary. Every other representation is collected as text. A null outputRep makes the
        // switch throw NullPointerException.
        switch (outputRep) {
        case AVRO:
        case COBOL:
            result = this.getBinaryResult();
            break;
        case FLAT:
            if (DsqlTestRunUtils.isBinary(this.input.getDsqlMap(), DSQLMap.Side.OUTPUT)) {
                result = this.getBinaryResult();
            } else {
                result = this.getStringResult();
            }
            break;
        default:
            result = this.getStringResult();
            break;
        }
        return result;
    }

    /**
     * Return a binary result stream
     * @return a StreamResult
     */
    protected Result getBinaryResult() {
        // Bytes accumulate in memory, where DsqlTestRunOutput can read them through resultMap.
        ByteArrayOutputStream binaryOutputStream = new ByteArrayOutputStream();
        return new StreamResult(binaryOutputStream);
    }

    /**
     * Return a string result stream
     * @return a StreamResult
     */
    protected Result getStringResult() {
        // Text output accumulates in a StringWriter held by the StreamResult.
        StringWriter sw = new StringWriter();
        return new StreamResult(sw);
    }

}
