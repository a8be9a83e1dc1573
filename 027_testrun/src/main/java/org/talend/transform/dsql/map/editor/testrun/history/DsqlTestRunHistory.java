package org.talend.transform.dsql.map.editor.testrun.history;

import com.valtano.base.ResourceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.dsql.common.CommonIOUtils;
import org.talend.transform.dsql.common.CommonSettingsUtils;
import org.talend.transform.dsql.map.editor.testrun.view.sample.SampleDataException;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * The Test Run sample data history.<br>
 * It keeps track of the last used sample files and all the sample files that were defined for Test Run. Data are loaded
 * and stored in a file stored in the project.
 */
public class DsqlTestRunHistory {

    private static final Logger LOG = LoggerFactory.getLogger(DsqlTestRunHistory.class);

    /**
     * The Test Run history folder
     */
    private static final String TEST_RUN_FOLDER = "dsqlTestRunHistory"; //$NON-NLS-1$

    /**
     * The absolute path to the Test Run history folder (relative to the project)
     */
    private static final IPath TEST_RUN_FOLDER_PATH = CommonSettingsUtils.SETTINGS_CONTAINER_PATH
            .append(TEST_RUN_FOLDER);

    /**
     * The testrun file extension
     */
    private static final String TEST_RUN_FILE_EXTENSION = "testrun"; //$NON-NLS-1$

    /**
     * Extension put back on the dsqlmap path derived from a testrun file. It must match the real
     * map extension, or every history file looks orphaned and the cleanup deletes it.
     */
    private static final String DSQL_MAP_FILE_EXTENSION = "dsqlmap"; //$NON-NLS-1$

    /**
     * Serialization seperator
     */
    private static final String SEP = ";";

    /**
     * Serialization marker used to identify the last used sample
     */
    private static final String FAVORITE = "*";

    /**
     * Use unix line separators
     */
    private static final String NEW_LINE = "\n";

    /**
     * Singleton instance
     */
    private static DsqlTestRunHistory instance;

    /**
     * Keep track of all the history for all projects<br>
     * Project -> Test Run History content<br>
     * Test Run History content maps a DSQL Map to the last used sample and all sample files used for Test Run<br>
     * DSQL Map -> Last sample used for Test Run + list of sample files used for Test Run
     */
    private Map<IProject, TestRunProjectHistory> project2history;

    /**
     * Get singleton instance
     * 
     * @return singleton instance
     */
    public static DsqlTestRunHistory getInstance() {
        if (instance == null) {
            instance = new DsqlTestRunHistory();
        }
        return instance;
    }

    /*
     * Singleton
     */
    private DsqlTestRunHistory() {
        // Entries are only added and are kept until dispose(), so each project is loaded and
        // cleaned up once until then.
        project2history = new HashMap<IProject, TestRunProjectHistory>();
    }

    /**
     * Get the test run data for the given DSQL map.<br>
     * If no test run data exist for that DSQL map, then data will be loaded from project.<br>
     * If no test run data exist into project, then we set up an empty test run data.
     * 
     * @param dsqlMapFile the DSQL map
     * @return the test run data
     */
    public synchronized SampleData getSampleData(IFile dsqlMapFile) {
        IProject project = dsqlMapFile.getProject();
        TestRunProjectHistory projectHistory = project2history.get(project);
        // First access for a project runs the orphan cleanup before any map history is read, so a
        // stale testrun file is removed before it could be loaded.
        if (projectHistory == null) {
            projectHistory = new TestRunProjectHistory(project);
            projectHistory.init();
            project2history.put(project, projectHistory);
        }
        return projectHistory.getHistory(dsqlMapFile);
    }

    /**
     * Matches on the IFile only, while addSampleDataFiles compares all four SampleFile fields. The
     * same file with another encoding or representation counts as present here but is still added
     * there.
     */
    public synchronized boolean hasSampleDataFile(IFile dsqlMapFile, SampleFile sampleFile) {
        SampleData sampleData = getSampleData(dsqlMapFile);
        return sampleData.hasSampleDataFile(sampleFile.getFile());
    }

    /**
     * Add sample data files for the given DSQL map
     * 
     * @param dsqlMapFile the DSQL map
     * @param sampleFiles list of sample files to add
     */
    public synchronized void addSampleDataFiles(IFile dsqlMapFile, SampleFile... sampleFiles) {
        SampleData sampleData = getSampleData(dsqlMapFile);
        boolean save = false;
        for (SampleFile sampleFile : sampleFiles) {
            // The non-short-circuit |= keeps adding after the first success. The history file is
            // written once, and only if at least one file was new.
            save |= sampleData.addSampleDataFile(sampleFile);
        }
        if (save) {
            save(dsqlMapFile.getProject(), sampleData);
        }
    }

    /**
     * Remove the given sample file used for Test Run for the given DSQL map
     * 
     * @param dsqlMapFile the DSQL map
     * @param sampleFile the sample file
     */
    public synchronized void removeSampleDataFile(IFile dsqlMapFile, SampleFile sampleFile) {
        SampleData sampleData = getSampleData(dsqlMapFile);
        if (sampleData.removeSampleDataFile(sampleFile)) {
            // Removing the last sample deletes the history file instead of writing an empty one.
            if (sampleData.hasSampleDataFiles()) {
                save(dsqlMapFile.getProject(), sampleData);
            } else {
                deleteHistory(dsqlMapFile.getProject(), dsqlMapFile);
            }
        }
    }

    /**
     * Remove all the sample data files used for Test Run for the given DSQL Map
     * 
     * @param dsqlMapFile the DSQL map
     */
    public synchronized void clearAllSampleDataFiles(IFile dsqlMapFile) {
        SampleData sampleData = getSampleData(dsqlMapFile);
        // Nothing is deleted when the list was already empty.
        if (sampleData.removeAllSampleDataFiles()) {
            deleteHistory(dsqlMapFile.getProject(), dsqlMapFile);
        }
    }

    /**
     * Register the DSQL map and the sample file used to run Test Run
     * 
     * @param dsqlMapFile the DSQL map
     * @param sampleFile the sample file used to run Test Run
     */
    public synchronized void registerTestRun(IFile dsqlMapFile, SampleFile sampleFile) {
        SampleData sampleData = getSampleData(dsqlMapFile);
        sampleData.setLastUsedSample(sampleFile);
        // Saved every time, even when this sample was already the last used one.
        save(dsqlMapFile.getProject(), sampleData);
    }

    /**
     * Serialize test run data into project.
     * 
     * @param project the project
     * @param sampleData the test run data
     */
    protected void save(IProject project, SampleData sampleData) {
        IFile dsqlMapFile = sampleData.getDsqlMapFile();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Save Test Run history for DSQL map " + dsqlMapFile.getName());//$NON-NLS-1$
        }

        // save test run history only if project updatable
        if (project.exists() && !isReadOnly(project)) {
            StringBuilder buf = new StringBuilder();
            // beginRule must be balanced by endRule on the same thread, hence the finally block.
            ISchedulingRule lockRule = lock(project);
            try {
                SampleFile lastUsedSample = sampleData.getLastUsedSample();
                List<SampleFile> sampleDataFiles = sampleData.getSampleDataFiles();
                boolean first = true;
                for (SampleFile sampleFile : sampleDataFiles) {
                    if (!first) {
                        buf.append(NEW_LINE);
                    }
                    // One line per sample: fullPath;representation;encoding;binary;[*]. For
                    // example, "/P/data/a.csv;;UTF-8;false;*" is a sample with no representation
                    // that was used last. The full path starts with the project name, and an empty
                    // field stands for null.
                    buf.append(sampleFile.getFile().getFullPath().toPortableString());
                    buf.append(SEP);
                    SchemaExternalConstants.Representation rep = sampleFile.getRepresentation();
                    if (rep != null) {
                        buf.append(rep.toString());
                    }
                    buf.append(SEP);
                    // getEncoding() returns the file charset when no encoding was set. A sample
                    // reloaded from this line therefore carries an explicit encoding and may not
                    // equal the one that was saved.
                    String encoding = sampleFile.getEncoding();
                    if (encoding != null) {
                        buf.append(encoding);
                    }
                    buf.append(SEP);
                    buf.append(sampleFile.isBinary());
                    buf.append(SEP);
                    // At most one line gets the marker, because the list never holds two equal
                    // entries.
                    if (sampleFile.equals(lastUsedSample)) {
                        buf.append(FAVORITE);
                    }
                    first = false;
                }
                String content = buf.toString();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Save Test Run content: " + content);//$NON-NLS-1$
                }

                IPath testRunFilePath = getTestRunHistoryFilePath(dsqlMapFile);
                IFile testRunHistoryFile = project.getFile(testRunFilePath);
                CommonSettingsUtils.save(testRunHistoryFile, content);
            } finally {
                unlock(project, lockRule);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Test Run history saved for DSQL map " + dsqlMapFile.getName());//$NON-NLS-1$
                }
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Save Test Run aborted (project does not exist or project not updatable");
            }
        }
    }

    /**
     * Delete the test run data for the given DSQL map
     * 
     * @param project the project
     * @param dsqlMapFile the DSQL map
     */
    protected void deleteHistory(IProject project, IFile dsqlMapFile) {
        // Delete history only if project updatable
        if (isReadOnly(project)) {
            return;
        }
        // Delete
        IPath filePath = getTestRunHistoryFilePath(dsqlMapFile);
        IFile testRunHistoryFile = project.getFile(filePath);
        if (testRunHistoryFile.exists()) {
            try {
                // With force set to true the file is deleted even if it is out of sync with the
                // file system. A failure is only logged.
                testRunHistoryFile.delete(true, null);
            } catch (CoreException e) {
                LOG.error("Cannot delete Test Run history file "//$NON-NLS-1$
                        + testRunHistoryFile.getName() + " in project " + project.getName(), e);//$NON-NLS-1$

            }
        }
    }

    /**
     * Get the relative path of the testrun file where the test run data is stored. The path is relative to the
     * project.<br>
     * Algorithm:<br>
     * For a DSQL map "myMap.dsqlmap" located in "folder", the testrun file is located in "folder/myMap.testrun" under
     * the Test Run history folder
     * 
     * @param dsqlMapFile the DSQL map
     * @return the relative path of the testrun file
     */
    protected IPath getTestRunHistoryFilePath(IFile dsqlMapFile) {
        // Example: "src/maps/m.dsqlmap" becomes "src/maps/m.testrun" appended to the test run
        // folder path.
        IPath filePath = dsqlMapFile.getProjectRelativePath();
        filePath = filePath.removeFileExtension();
        filePath = filePath.addFileExtension(TEST_RUN_FILE_EXTENSION);
        IPath testRunFilePath = getTestRunFolderPath();
        testRunFilePath = testRunFilePath.append(filePath);
        return testRunFilePath;
    }

    /**
     * Get the relative path of the dsqlmap file where the test run data belongs to. The path is relative to the
     * project.<br>
     * Algorithm:<br>
     * For a test run file "myMap.testrun" located in "folder" under the Test Run history folder, the dsqlmap file is
     * located in "folder/myMap.dsqlmap"<br>
     * 3 steps: remove the Test Run history folder segments, remove the testrun extension file and add the dsqlmap
     * extension file
     * 
     * @param testRunFilePath the testrun file
     * @return the relative path of the dsqlmap file
     */
    protected IPath getDsqlMapFilePath(IFile testRunFilePath) {
        // Inverse of getTestRunHistoryFilePath. The count of 3 assumes getTestRunFolderPath() has
        // exactly three segments, so the count must change if that path changes.
        IPath filePath = testRunFilePath.getProjectRelativePath();
        // remove the 3 first segments that represent the dsqlTestRunHistory folder in .settings folder
        filePath = filePath.removeFirstSegments(3);
        filePath = filePath.removeFileExtension();
        return filePath.addFileExtension(DSQL_MAP_FILE_EXTENSION);
    }

    /**
     * A different folder here also requires changing the segment count in getDsqlMapFilePath.
     */
    protected IPath getTestRunFolderPath() {
        return TEST_RUN_FOLDER_PATH;
    }

    protected boolean hasTestRunHistory(IProject project, IFile dsqlMapFile) {
        // Read-only projects never load a stored history, so they always start from an empty
        // SampleData.
        if (isReadOnly(project)) {
            return false;
        }
        IPath filePath = getTestRunHistoryFilePath(dsqlMapFile);
        IFile testRunHistoryFile = project.getFile(filePath);
        return testRunHistoryFile.exists();
    }

    /**
     * Load the test run data for the given DSQL Map
     * 
     * @param project the project
     * @param dsqlMapFile the DSQL map
     * @return the test run data
     */
    protected SampleData loadTestRunHistory(IProject project, IFile dsqlMapFile) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Load Test Run history for DSQL map " + dsqlMapFile.getName());//$NON-NLS-1$
        }

        IPath filePath = getTestRunHistoryFilePath(dsqlMapFile);
        IFile testRunHistoryFile = project.getFile(filePath);

        SampleData sampleData = new SampleData(dsqlMapFile);

        // lock resources
        ISchedulingRule lockRule = lock(project);
        try {
            String content = CommonIOUtils.load(testRunHistoryFile);

            // Be sure to use only the unix line separator
            content = content.replace("\r\n", NEW_LINE).replace("\r", NEW_LINE);

            String[] lines = content.split(NEW_LINE);

            for (String line : lines) {
                // String.split drops trailing empty fields, so "/P/a.csv;;UTF-8;false;" yields
                // four elements. The favorite marker is present only when the length exceeds 4.
                String[] lineData = line.trim().split(SEP);

                // Sample file path: format X/Y/Z
                // 0. Project name
                // 1. Represents the file path
                String sampleFileName = lineData[0].trim();
                IPath sampleFilePath = Path.fromPortableString(sampleFileName);
                // The stored path begins with the project name, so it is resolved from the
                // workspace root rather than from the project.
                IFile file = project.getParent().getFile(sampleFilePath);
                // Samples whose file has gone are skipped, and they disappear from the history
                // file at the next save.
                if (file.exists()) {
                    SchemaExternalConstants.Representation rep = null;
                    String repStr = lineData[1];
                    // an empty value means no representation was saved
                    if (repStr != null && !repStr.isEmpty()) {
                        // Parses the text that save wrote with rep.toString(). The two must stay
                        // in step, because valueOf accepts only exact constant names.
                        rep = SchemaExternalConstants.Representation.valueOf(repStr);
                    }

                    String encoding = lineData[2];

                    // Any text other than "true", ignoring case, reads as false.
                    boolean binary = Boolean.valueOf(lineData[3]);

                    SampleFile sampleFile = new SampleFile(file, rep, encoding, binary);
                    // Duplicate lines collapse into one, because addSampleDataFile ignores equal
                    // entries.
                    sampleData.addSampleDataFile(sampleFile);

                    if (lineData.length > 4) {
                        String favorite = lineData[4];
                        if (favorite != null && FAVORITE.equals(favorite)) {
                            sampleData.setLastUsedSample(sampleFile);
                        }
                    }
                } else {
                    LOG.warn("Loading Test Run history: Sample file " + sampleFileName//$NON-NLS-1$
                            + " does not exist anymore in project " + project.getName());//$NON-NLS-1$
                }
            }
        } catch (SampleDataException e) {
            // The project should exist at this moment
            // if exception raised then it's a critical error
            LOG.error("Cannot load Test Run history from file "//$NON-NLS-1$
                    + testRunHistoryFile.getName() + " for DSQL map " + dsqlMapFile.getName() //$NON-NLS-1$
                    + " in project " + project.getName(), e); //$NON-NLS-1$
            throw new IllegalStateException("Cannot load Test Run history from file " //$NON-NLS-1$
                    + testRunHistoryFile.getName(), e);
        } finally {
            // unlockResources
            unlock(project, lockRule);
        }
        // On SampleDataException nothing is returned, so the caller caches nothing.
        return sampleData;
    }

    /**
     * Lock the given project
     * 
     * @param project the project to lock
     * @return the rule
     */
    protected ISchedulingRule lock(IProject project) {
        // beginRule blocks until no conflicting rule is held, so history access waits for other
        // operations that modify this project.
        ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(project);
        Job.getJobManager().beginRule(rule, null);
        return rule;
    }

    /**
     * Unlock the given project
     * 
     * @param project the project to unlock
     * @param rule the rule
     */
    protected void unlock(IProject project, ISchedulingRule rule) {
        Job.getJobManager().endRule(rule);
    }

    /**
     * Check if the project is read only
     * 
     * @param project the project to check
     * @return true if the project is read only, false otherwise
     */
    protected boolean isReadOnly(IProject project) {
        return ResourceHelper.isReadOnly(project);
    }

    /**
     * Clears only the cache. The singleton stays usable and reloads each history on next access.
     */
    public void dispose() {
        project2history.clear();
    }

    /**
     * Keep track of the test run data per DSQL map into a given project.
     */
    private class TestRunProjectHistory {

        private IProject project;
        private Map<IFile, SampleData> history;

        private TestRunProjectHistory(IProject project) {
            this.project = project;
            this.history = new HashMap<IFile, SampleData>();
        }

        /**
         * Cleanup deletes files, so it is skipped for read-only projects.
         */
        public void init() {
            // Do not check if we can't delete nor update the file
            if (isReadOnly(project)) {
                return;
            }
            checkTestRunHistoryFiles();
        }

        /**
         * Check if there are .testrun file without linked .dsqlmap file in a project.<br>
         * If yes, then delete the file and empty parent folder.<br>
         * Read-only project is not taken in account.
         * 
         */
        private void checkTestRunHistoryFiles() {
            ISchedulingRule lockRule = lock(project);
            try {
                IFolder folder = project.getFolder(getTestRunFolderPath());
                // Perform checking
                if (folder.exists()) {
                    check(folder);
                }
            } catch (CoreException e) {
                // The project should exist at this moment
                // if exception raised then it's a critical error
                LOG.error("Cannot check Test Run history files in project " //$NON-NLS-1$
                        + project.getName(), e);
            } finally {
                unlock(project, lockRule);
            }
        }

        /**
         * Recursively check folder. If a folder contains only testrun files without corresponding dsqlmap file, then it
         * will be deleted.
         * 
         * @param folder the folder to check
         * @return true if the folder has been deleted, false otherwise
         * @throws CoreException
         */
        private boolean check(IFolder folder) throws CoreException {
            // members() lists direct children only. Subfolders are handled by the recursive call.
            IResource[] members = folder.members();
            // count the number of member that will be deleted
            int size = members.length;
            int count = 0;
            for (IResource resource : members) {
                if (resource instanceof IFolder) {
                    // folder has been deleted
                    if (check((IFolder) resource)) {
                        count++;
                    }
                } else if (resource instanceof IFile) {
                    // file has been deleted
                    if (check((IFile) resource)) {
                        count++;
                    }
                }
            }

            // An empty folder (size 0) also counts as fully deleted, and so can the history root
            // folder itself. Example: a folder with an orphaned a.testrun and a b.testrun whose
            // map exists gives count 1 and size 2, so the folder is kept.
            if (count == size) {
                // all members have to be deleted because there are not corresponding dsqlmap files
                folder.delete(true, null);
                return true;
            }

            return false;
        }

        /**
         * Check if a test run file has a corresponding dsqlmap file. If not, it means that the dsqlmap file has been
         * renamed or deleted. And then we have to remove the corresponding test run file.
         * 
         * @param file the test run file to check
         * @return true if the file has been deleted, false otherwise
         * @throws CoreException
         */
        private boolean check(IFile file) throws CoreException {
            String fileExtension = file.getFileExtension();
            // Files with any other extension are never deleted, so they keep their parent folder
            // alive.
            if (fileExtension != null && fileExtension.equals(TEST_RUN_FILE_EXTENSION)) {
                IPath dsqlMapFilePath = getDsqlMapFilePath(file);
                IFile dsqlMapFile = project.getFile(dsqlMapFilePath);
                // No map at the derived path means the map was renamed, moved or deleted, so this
                // history has no owner.
                if (!dsqlMapFile.exists()) {
                    file.delete(true, null);
                    return true;
                }
            }
            return false;
        }

        /**
         * The result is cached after the first lookup, including an empty SampleData. Later
         * changes to the testrun file on disk are not seen.
         */
        public SampleData getHistory(IFile dsqlMapFile) {
            SampleData sampleData = history.get(dsqlMapFile);
            if (sampleData == null) {
                if (hasTestRunHistory(project, dsqlMapFile)) {
                    sampleData = loadTestRunHistory(project, dsqlMapFile);
                } else {
                    sampleData = new SampleData(dsqlMapFile);
                }
                history.put(dsqlMapFile, sampleData);
            }
            return sampleData;
        }
    }
}
