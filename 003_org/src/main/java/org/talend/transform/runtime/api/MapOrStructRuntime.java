package org.talend.transform.runtime.api;

/**
 * Common contract for map and struct runtimes: run and validate both take a MapExecutionContext
 * and report through an ExecutionStatus, throwing only when the outcome is unsuccessful.
 */
public interface MapOrStructRuntime
{
    /**
     * Gets the map/struct name.
     *
     * @return Map/Struct name.
     */
    String getName();

    /**
     * Gets the map/struct relative path.
     * <p>
     * e.g. The map relative path is "s1/myStruct" for the map file "/testProject/Maps/s1/myStruct.map".
     *
     * @return Relative path for the map/struct.
     */
    String getRelativeName();

    /**
     * Executes the map/struct.
     *
     * @param mec MapExecutionContext.
     * @return ExecutionStatus object that contains information related to the status of the execution.
     *         However the status object may be sent in response to a valid request or an invalid request.
     * @throws RuntimeException if the outcome of the execution is unsuccessful.
     */
    ExecutionStatus run( MapExecutionContext mec );

    /**
     * Validates the source objects provided in the execution context.
     *
     * @param mec MapExecutionContext.
     * @return ExecutionStatus object that lists the source validation errors.
     *
     * @throws RuntimeException if the outcome of the validation is unsuccessful.
     */
    ExecutionStatus validate( MapExecutionContext mec );

}
