/*
 * Receives close events from SampleDataViewer, each with the viewer's current input: one per
 * closed file, or one when all are closed.
 */
package org.talend.transform.dsql.map.editor.testrun.view.sample;

import org.talend.transform.dsql.map.editor.testrun.history.SampleData;
import org.talend.transform.dsql.map.editor.testrun.history.SampleFile;

public interface SampleDataViewerListener {

    void onSampleFileClosed(SampleData sampleDataFiles, SampleFile sampleFile);

    void onAllSampleFilesClosed(SampleData sampleDataFiles);
}
