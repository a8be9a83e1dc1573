/*
 * Holds, for one DSQL map, its registered sample files in insertion order and the last used one.
 * Mutators are package-private; DsqlTestRunHistory calls them and uses their boolean results to
 * decide whether to save or delete the history file.
 */
package org.talend.transform.dsql.map.editor.testrun.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Test Run data.<br>
 * This class is able to hold the following information:<br>
 * - the DSQL map<br>
 * - the last used sample file for this DSQL map<br>
 * - list of sample files currently registered for this DSQL map<br>
 * 
 */
public class SampleData {

    private IFile dsqlMapFile;

    /**
     * Null until the first addSampleDataFile call; its order is the order in which lines are
     * written to the history file.
     */
    private List<SampleFile> sampleDataFiles;

    /**
     * Need not be in the list, since setLastUsedSample stores any value; only the remove methods
     * clear it.
     */
    private SampleFile lastUsedSample;

    public SampleData(IFile dsqlMapFile) {
        this.dsqlMapFile = dsqlMapFile;
    }

    public IFile getDsqlMapFile() {
        return dsqlMapFile;
    }

    public boolean hasLastUsedSample() {
        if (lastUsedSample != null) {
            return true;
        }
        return false;
    }

    public SampleFile getLastUsedSample() {
        return lastUsedSample;
    }

    void setLastUsedSample(SampleFile lastUsedSample) {
        this.lastUsedSample = lastUsedSample;
    }

    boolean addSampleDataFile(SampleFile sampleFile) {
        if (sampleDataFiles == null) {
            sampleDataFiles = new ArrayList<SampleFile>();
        }
        // Duplicates are judged by SampleFile.equals, which compares file, encoding,
        // representation and binary flag, so the same file with another encoding becomes a second
        // entry; false means nothing changed.
        return sampleDataFiles.contains(sampleFile) ? false : sampleDataFiles.add(sampleFile);
    }

    boolean removeSampleDataFile(SampleFile sampleFile) {
        boolean removed = false;
        if (sampleDataFiles != null) {
            removed = sampleDataFiles.remove(sampleFile);
            // Checked even when the sample was not in the list.
            if (sampleFile.equals(lastUsedSample)) {
                lastUsedSample = null;
            }
        }
        return removed;
    }

    boolean removeAllSampleDataFiles() {
        // False on an empty or never-created list, so the caller does not delete the history file.
        if (sampleDataFiles == null || sampleDataFiles.isEmpty()) {
            return false;
        }
        sampleDataFiles.clear();
        lastUsedSample = null;
        return true;
    }

    /**
     * The list is null before any add, so callers check hasSampleDataFiles first.
     */
    public SampleFile getSampleDataFile(int index) {
        return sampleDataFiles.get(index);
    }

    public List<SampleFile> getSampleDataFiles() {
        // A copy, so callers that iterate it, such as save, do not see later adds or removes.
        return sampleDataFiles != null ? new ArrayList<SampleFile>(sampleDataFiles)
                : Collections.<SampleFile> emptyList();
    }

    public boolean hasSampleDataFiles() {
        if (sampleDataFiles != null && !sampleDataFiles.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean hasSampleDataFile(IFile file) {
        if (sampleDataFiles != null) {
            for (SampleFile sampleFile : sampleDataFiles) {
                if (sampleFile.getFile().equals(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasSingleSampleDataFile() {
        if (hasSampleDataFiles()) {
            if (sampleDataFiles.size() == 1) {
                return true;
            }
        }
        return false;
    }

    public SampleFile getFirstSampleDataFile() {
        return sampleDataFiles.get(0);
    }
}
