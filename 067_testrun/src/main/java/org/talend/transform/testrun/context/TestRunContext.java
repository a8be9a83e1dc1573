package org.talend.transform.testrun.context;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.talend.transform.testrun.result.TestRunResult;
import org.talend.transform.testrun.sample.InputSampleFile;

/**
 * Test-run state obtained per editor from the active extension. Call dispose when done so
 * registered listeners are released.
 */
public interface TestRunContext {

    /**
     * Returns list of sample files associated with this context.
     * 
     * @return List of {@link InputSampleFile}
     * @throws {@link SampleDataException} Exception thrown when accessing the files.
     */
    List<InputSampleFile> getInputSampleFiles();

    /**
     * Reloads the sample files associated with this context and notify changes to listeners.
     */
    void reloadInputSampleFiles();

    /**
     * Update the input sample file.
     * 
     * @param oldSample Old version of sample file.
     * @param newSample New version of sample file.
     * @return True if sample was changed, otherwise false.
     * @throws {@link SampleDataException} Exception thrown if an error happens with the new file.
     */
    boolean updateInputSampleFile( InputSampleFile oldSample, IFile newSample );

    /**
     * Register a listener to be notified when sample files change.
     * 
     * @param listener Listener on sample file change.
     */
    void addInputSampleFilesChangeListener( InputSampleFilesChangeListener listener );

    /**
     * Unregister a listener to be notified when sample files change.
     * 
     * @param listener Listener on sample file change.
     */
    void removeInputSampleFilesChangeListener( InputSampleFilesChangeListener listener );

    /**
     * Checks whether it is possible to open and view the given input sample file name.
     * 
     * @param docName The name of the sample file to view.
     * @return True if the given input sample file name can be viewed, otherwise false.
     */
    boolean canShowSampleFile( String docName );

    /**
     * Show the given input sample file name.
     * 
     * @param docName Name of Sample file to show.
     */
    void showSampleFile( String docName );

    /**
     * Select the given mapping element.
     * 
     * @param elementPath xPathBuilder
     * @param updateOutput Set true to update the TestRun Output if xPath change due to format refresh
     */
    public void goToMapElement( String elementPath, boolean updateOutput );

    /**
     * Execute the test-run.
     * 
     * @param listener
     */
    void executeTestRun( TestRunListener listener );

    /**
     * Gets the {@link TestRunResult} of the last test run.
     * 
     * @return
     */
    TestRunResult getLastResult();

    /**
     * Listener notified when a test-run is executed.
     */
    public static interface TestRunListener {

        /**
         * Executed when the test-run succeed.
         * 
         * @param result
         */
        void onTestRunOk( TestRunResult result );

        /**
         * Executed when test-run failed (could not be launched).
         */
        void onTestRunFailed();
    }

    /**
     * Checks whether it is possible to open and view the given output name.
     * 
     * @param outputName The name of the output to show.
     * @return True if the given output can be viewed, otherwise false.
     */
    boolean canShowOutputResult( String outputName );

    /**
     * Show the given output name.
     * 
     * @param outputName Name of the output model.
     */
    void showOutputResult( String outputName );

    /**
     * Plain XPath of the single output element; the indexed form is kept separately by the
     * accessors below.
     */
    String getOutputSingleElemXPath();

    void setOutputSingleElemXPath( String xPath );

    /**
     * Gets indexed path represented on the dialog output tree path as indexed path.
     * 
     * @return element's indexed path
     */
    public String getOutputSingleElemIndexedPath();

    /**
     * Sets indexed path represented on the dialog output tree path as indexed path.
     * 
     * @param indexedPath element's indexed path
     */

    public void setOutputSingleElemIndexedPath( String indexedPath );

    /**
     * Clears all inputs and outputs.
     */
    public void clear();

    /**
     * Remove listeners, notify object lifecycle end.
     */
    void dispose();

    /**
     * Invoked by the Ctrl+T binding on the context of the active editor.
     */
    void openAndExecute();

    /**
     * Gets whether the highest parent schema type could have multiple outputs, to be used for the TestRun.
     * 
     * @return Multioutput status
     */
    boolean isMultiOutput();

    /**
     * Registered through addInputSampleFilesChangeListener; reloadInputSampleFiles notifies it of
     * changes.
     */
    public static interface InputSampleFilesChangeListener {

        /**
         * Receives the sample list as it stands after the change.
         */
        void onInputSampleFilesChanged( List<InputSampleFile> newSamples );

        /**
         * Receives the workspace file of the sample that was deleted.
         */
        void onInputSampleFileDeleted( IFile oldSample );
    }
}
