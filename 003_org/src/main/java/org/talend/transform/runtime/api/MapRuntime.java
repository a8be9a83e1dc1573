package org.talend.transform.runtime.api;

import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Runtime for a single map. Call prepare() before any run, and prepare(emptyCtx) as well when the
 * map contains structs, so that structs with validation annotations are loaded. Execution is
 * offered synchronously with a context or a Source and Result pair, asynchronously once or
 * forever, and as an InputStream. shutdown takes SHUT_NORMAL (0) or SHUT_IMMEDIATE (1) and stops
 * the maprt executor rather than just this map. The status map named in setExecutionStatusMap is
 * created when it does not exist. validate() checks only the map itself, while the inherited
 * validate(mec) checks the sources in a context.
 */
public interface MapRuntime extends MapOrStructRuntime
{
    /**
     * Normal shutdown of maprt executor.
     *
     * @see MapRuntime#shutdown(int).
     */
    public static final int SHUT_NORMAL = 0;

    /**
     * Immediate shutdown of maprt executor.
     *
     * @see MapRuntime#shutdown(int)
     */
    public static final int SHUT_IMMEDIATE = 1;

    /**
     * Reports whether struct validation is switched on for this runtime.
     */
    boolean isUseStructValidation();

    /**
     * Reports whether output validation is switched on for this runtime.
     */
    boolean isUseOutputValidation();

    /**
     * Returns string representation of map.
     *
     * @param mec MapExecutionContext.
     * @return String representation of the map that can be written to maprt engine code folder.
     *         Typically this is a Java class .java file content.
     */
    String getRuntimeCodeString( MapExecutionContext mec );

    /**
     * Returns string representation of the map, functions and structs.
     *
     * @param mec            MapExecutionContext.
     * @param includeImports <b>true</b> includes imports required.
     * @return String representation of the map that can be written to maprt engine code folder.
     *         Typically this is a Java class .java file content.
     */
    String getRuntimeCodeString( MapExecutionContext mec,
                                 boolean includeImports );

    /**
     * Validates the map. Does not need any java objects or sources/results/streams.
     *
     * @return ExecutionStatus object containing validation errors.
     */
    ExecutionStatus validate();

    /**
     * Call this method before any run() call.
     */
    ExecutionStatus prepare();

    /**
     * Call this method before any run() call if the map contains structs.
     * Does not need any java objects or sources/results/streams, but does need at least an empty map to run.
     * This loads the structs that have validation annotations into java.
     *
     * @param emptyCtx - contains only an empty map/Get disguised as sources<br>(useEmptySource would be set)
     */
    ExecutionStatus prepare( MapExecutionContext emptyCtx );

    /**
     * Executes the map.
     *
     * @param input  Source object.
     * @param output Result object.
     * @return ExecutionStatus object containing errors, creation and validation info
     *         during the map execution.
     * @throws RuntimeException if the outcome of the execution is unsuccessful.
     */
    ExecutionStatus run( Source input, Result output );

    /**
     * Executes the map Asynchronously.
     *
     * @param ectx ExecutionContext
     * @throws RuntimeException if the outcome of the execution is unsuccessful.
     */
    void runAsync( MapExecutionContext ectx );

    /**
     * Executes the map Asynchronously Forever.
     *
     * @param ectx ExecutionContext
     * @throws RuntimeException if the outcome of the execution is unsuccessful.
     */
    void runAsyncForever( MapExecutionContext ectx );

    /**
     * Executes the map and provides the output as an InputStream.
     *
     * @param ectx ExecutionContext
     * @return InputStream
     * @throws RuntimeException if the outcome of the execution is unsuccessful.
     */
    InputStream getResultAsInputStream( MapExecutionContext ectx );

    /**
     * Enables or disables execution status reporting to a map.  If specified
     * by name and the map does not exist, a new one is created
     *
     * @param statusMap generated map should match the pattern Map/statusMap.dmap
     */
    void setExecutionStatusMap( String statusMap );

    /**
     * Returns the current map being used to log execution status
     *
     * @return the name of the map being used to log the execution status
     */
    String getExecutionStatusMap();

    /**
     * Stops the maprt executor.
     *
     * @param mode SHUT_IMMEDIATE or SHUT_NORMAL.
     */
    void shutdown( int mode );

    /**
     * Gets the sample document path.
     * <p/>
     *
     * @return String   The sample document path
     *         relative to the map relative path.
     */
    String getSampleDocumentPath();

    /**
     * Determines whether the map requires a Java format input document.
     *
     * @return <b>true</b> If the map requires a Java format input document.
     *         <b>false</b> If the map does not require a Java format input document.
     */
    boolean requiresJavaInput();

    /**
     * Determines whether the map requires a Java format output document.
     *
     * @return <b>true</b> If the map requires a Java format output document.
     *         <b>false</b> If the map does not require a Java format output document.
     */
    boolean requiresJavaOutput();

    /**
     * Gets the required result for the output.
     * <p/>
     *
     * @param resultName Name.
     * @return Required result.
     * @throws IllegalArgumentException If the name is null.
     */
    javax.xml.transform.Result getRequiredResult( String resultName );

    void ignoreSkipLinesInput();
}
