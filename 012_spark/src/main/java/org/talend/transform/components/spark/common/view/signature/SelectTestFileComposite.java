/*
 * Builds the wizard panel where the user picks a sample file to test a signature against, either
 * from workspace documents referenced by the main input node or from the file system, plus an
 * optional footer size in bytes. createContents lays out the widgets, postLoadInitialization then
 * fills both combos and the footer from the config, and listeners write each edit back to the
 * config and fire property-change events through notify. The two combos are kept exclusive:
 * entering a non-empty value in one clears the other, and the config holds a single test file
 * path. The file-system list persists in the config as one comma-joined string, and getStatus
 * validates the chosen file and footer.
 */
package org.talend.transform.components.spark.common.view.signature;

import com.valtano.base.BaseNode;
import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.editor.DocRefSelectionSupport;
import com.valtano.transform.editor.Editor;
import com.valtano.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.SignatureUtil;
import org.talend.transform.components.spark.common.view.utils.UIConfig;
import org.talend.transform.components.spark.utils.SWTUtils;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.signature.SignatureType;

public class SelectTestFileComposite extends AbstractSignatureComposite {

    // consts
    private static final String FILES_DELIM = ",";

    // consts for file filter
    private static final String ALL_FILES_EXT = "*.*";
    private static final String ALL_FILES_FILTER = "All Files (*.*)";

    /**
     * Footer size shown when the config holds none, so the footer field starts at zero bytes
     * rather than empty, which getStatus would report as a warning.
     */
    private static final String NO_FOOTER = "0";
    // UI members for data
    Combo wsFileText;
    /**
     * Holds file-system paths; its items mirror the config's sample-files list.
     */
    Combo fsFileText;
    Label footerLbl;
    Text footerText;
    Label bytesLabel;

    // other consts and members
    private DocRefSelectionSupport docRefSelSupport = new DocRefSelectionSupport(Editor
            .getOrCreateEditor(), null);
    /**
     * Created lazily and shared by both combos, so one instance handles either source.
     */
    private ModifyListener fileComboModListener;
    private KeyAdapter fileComboKeyListener;

    public SelectTestFileComposite(Composite parent, int style, IConfiguration config, UIConfig uiConfig) {
        super(parent, style, config, uiConfig);
    }

    @Override
    protected void createContents(UIConfig uiConfig) {
        // Three columns: each row is a label, a stretched input and a trailing button or unit
        // label; the footer row ends with the bytes label instead of a button.
        SWTUtils.setMarginGridLayout(this, 3, 5).verticalSpacing = 10;

        Label wsLabel = new Label(this, SWT.NONE);
        wsLabel.setText(Messages.SelectTestFileComposite_selectWorkspaceFile_lbl);
        SWTUtils.setFixedWidthLayoutData(wsLabel, uiConfig.getLeftLabelWidth());
        wsFileText = new Combo(this, SWT.BORDER | SWT.DROP_DOWN);
        SWTUtils.setFilledCenteredLayoutData(wsFileText);
        Button wsFileButton = new Button(this, SWT.PUSH);
        wsFileButton.setText(Messages.SelectTestFileComposite_fileBtn);
        wsFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleSelectWsFileClick();
            }
        });
        SWTUtils.setButtonLayoutData(wsFileButton);

        Label fsLabel = new Label(this, SWT.NONE);
        fsLabel.setText(Messages.SelectTestFileComposite_selectExtFile_lbl);
        SWTUtils.setFixedWidthLayoutData(fsLabel, uiConfig.getLeftLabelWidth());
        fsFileText = new Combo(this, SWT.BORDER | SWT.DROP_DOWN);
        SWTUtils.setFilledCenteredLayoutData(fsFileText);
        Button fsFileButton = new Button(this, SWT.PUSH);
        fsFileButton.setText(Messages.SelectTestFileComposite_fileBtn);
        fsFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleSelectFsFileClick();
            }
        });
        SWTUtils.setButtonLayoutData(fsFileButton);

        // Both combos share one modify listener; only the file-system combo gets the key listener,
        // since only its items are persisted and can be removed.
        wsFileText.addModifyListener(getModifyListener());
        fsFileText.addModifyListener(getModifyListener());
        fsFileText.addKeyListener(getKeyListener());

        footerLbl = new Label(this, SWT.NULL);
        footerLbl.setText(Messages.SelectTestFileComposite_footerSizeLbl);
        SWTUtils.setFixedWidthLayoutData(footerLbl, uiConfig.getLeftLabelWidth());

        footerText = new Text(this, SWT.BORDER);
        SWTUtils.setFilledCenteredLayoutData(footerText);
        footerText.setToolTipText(Messages.SelectTestFileComposite_footerMsg);
        // Every keystroke in the footer field goes to the config, trimmed; postLoadInitialization
        // relies on this to store the default footer through setText.
        footerText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                handleFooterTxtEvent(footerText.getText().trim());
            }
        });

        bytesLabel = new Label(this, SWT.NONE);
        bytesLabel.setText(Messages.SelectTestFileComposite_sizeLbl);
        bytesLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    }

    /**
     * Returns the lazily created key listener that drops the selected file-system entry and
     * rewrites the stored list from the items that remain.
     */
    private KeyListener getKeyListener() {

        if (fileComboKeyListener == null) {
            fileComboKeyListener = new KeyAdapter() {

                @Override
                public void keyReleased(KeyEvent e) {
                    // Only key releases with keyCode 127 remove an entry; every other key is
                    // ignored.
                    if (127 != e.keyCode) {
                        return;
                    }
                    Combo combo = ((Combo) e.getSource());

                    // A negative index means the text was typed rather than picked from the list,
                    // so nothing is removed.
                    int selectionIndex = combo.getSelectionIndex();
                    if (selectionIndex < 0)
                        return;
                    combo.remove(selectionIndex);
                    // Reads the items from fsFileText rather than from the event source; they are
                    // the same combo because this listener is registered only there.
                    config.setSampleFiles(StringUtils.join(fsFileText.getItems(), FILES_DELIM));

                    // When the removal leaves both combos empty, the stored test path is cleared
                    // and listeners are notified.
                    if (fsFileText.getText().isEmpty() && wsFileText.getText().isEmpty()) {
                        handleTestTxtEvent("");
                    }
                }

            };
        }
        return fileComboKeyListener;
    }

    /**
     * Returns the shared modify listener that turns the text of whichever combo changed into the
     * config's test file path.
     */
    private ModifyListener getModifyListener() {
        if (fileComboModListener == null) {
            fileComboModListener = new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    // Both combos empty clears the stored path, e.g. after the user erases the
                    // only filled combo.
                    if (fsFileText.getText().isEmpty() && wsFileText.getText().isEmpty()) {
                        handleTestTxtEvent("");
                        return;
                    }
                    Combo combo = ((Combo) e.getSource());
                    String text = combo.getText().trim();
                    // An empty source while the other combo is filled is the echo of
                    // deselectComplementaryCombo clearing this combo; returning here keeps the
                    // other combo's path and stops the two combos from clearing each other in
                    // turn.
                    if (text.isEmpty())
                        return;
                    handleTestTxtEvent(text);

                    // Runs after the path is stored; setText("") on the other combo re-enters this
                    // listener, which then returns at the empty check above.
                    deselectComplementaryCombo(combo);
                }
            };
        }
        return fileComboModListener;
    }

    /**
     * Any combo other than fsFileText counts as the workspace combo, so in that case fsFileText is
     * the one cleared.
     */
    protected void deselectComplementaryCombo(Combo selectedCombo) {
        if (selectedCombo == fsFileText) {
            wsFileText.clearSelection();
            wsFileText.setText("");
        } else {
            fsFileText.clearSelection();
            fsFileText.setText("");
        }
    }

    /**
     * Stores the footer size and notifies only when the text or its validity changed. A null
     * stored footer size counts as changed.
     */
    protected void handleFooterTxtEvent(String newValue) {
        // Validity is read before and after the store, so a change of validity alone also fires an
        // event even when the text is the same.
        String oldValue = config.getFooterSize();
        boolean oldValidStatus = config.isFooterSizeValid();
        config.setFooterSize(newValue);
        boolean newValidStatus = config.isFooterSizeValid();
        if (newValue.equals(oldValue) && (oldValidStatus == newValidStatus)) {
            // same value
            return;
        }
        notify(new PropertyChangeEvent(this, "config_footerSize", config, config));

    }

    /**
     * Stores the test file path and notifies listeners unless it is unchanged and non-empty; e.g.
     * old "in/a.xml" and new "in/a.xml" returns early, while old "" and new "" still fires.
     */
    protected void handleTestTxtEvent(String newValue) {
        String oldValue = config.getTestSignatureFilePath();
        if (oldValue.equals(newValue) && !newValue.isEmpty()) {
            // same value
            return;
        }

        config.setTestSignatureFilePath(newValue);
        notify(new PropertyChangeEvent(this, "config_testSignatureFilePath", config, config));
    }

    /**
     * Lists the main input node's referenced documents that lie in the current project, as
     * project-relative portable paths; e.g. /Proj/in/a.xml becomes in/a.xml when Proj is the
     * current project, and documents of other projects are dropped. Returns an empty list when no
     * doc reference node is found.
     */
    private List<String> getMainInputRefFiles() {
        BaseNode mainInputNode = config.getMainInputNode();
        DocRefNode docRefNode = TDMUtils.getOrCreateDocRefInputNode(mainInputNode);
        if (docRefNode == null) {
            return new ArrayList<String>();
        }
        List<String> docsStr = new ArrayList<String>();
        IResource[] allDocs = DocHelper.getDocList(docRefNode, mainInputNode);
        for (IResource doc : allDocs) {
            String filePath = doc.getFullPath().toPortableString();
            boolean projectFile = isInCurrentProject(filePath);
            if (projectFile) {
                docsStr.add(new Path(filePath).removeFirstSegments(1).toPortableString());
            }
        }
        return docsStr;
    }

    /**
     * Converts a workspace file's full path, e.g. /Proj/in/a.xml, to in/a.xml when it lies in the
     * current project, otherwise keeps the full path, then adds it to the combo.
     */
    protected void handleTestFileSelection(Combo currentCombo, IFile file) {
        if (file == null) {
            return;
        }
        String filePath = file.getFullPath().toOSString();
        String relativeFilePath = fixIfRelativeToCurrentProject(filePath);
        handleTestFileSelection(currentCombo, relativeFilePath);
    }

    protected void handleTestFileSelection(Combo currentCombo, File file) {
        if (file == null) {
            return;
        }
        // File-system picks keep the absolute path; only the String overload's separator
        // normalisation changes it.
        handleTestFileSelection(currentCombo, file.getAbsolutePath());
    }

    /**
     * Normalises backslashes to '/', so C:\data\a.txt and C:/data/a.txt are one entry, appends the
     * path if absent and selects it. Only additions to fsFileText rewrite the stored sample-files
     * string; the workspace combo's items are rebuilt from the doc references on each
     * initialization.
     */
    protected void handleTestFileSelection(Combo currentCombo, String fileName) {
        String fileNameUpd = fileName.replace('\\', '/');
        List<String> items = new ArrayList<String>();
        items.addAll(Arrays.asList(currentCombo.getItems()));
        if (!items.contains(fileNameUpd)) {
            items.add(fileNameUpd);
            String[] itemsArr = items.toArray(new String[items.size()]);
            currentCombo.setItems(itemsArr);

            if (currentCombo == fsFileText) {
                config.setSampleFiles(StringUtils.join(itemsArr, FILES_DELIM));
            }
        }
        // indexOf finds the entry whether it was just appended or already present.
        currentCombo.select(items.indexOf(fileNameUpd));
    }

    /*
     * Open workspace file selection
     */
    protected void handleSelectWsFileClick() {
        BaseNode mainInputNode = config.getMainInputNode();
        // Without a doc reference node on the main input, no picker is shown.
        final DocRefNode docRefNode = TDMUtils.getOrCreateDocRefInputNode(mainInputNode);
        if (docRefNode == null)
            return;

        // syncExec runs the picker on the UI thread and waits for it; a picked document goes
        // through the IFile overload, so project files land in the combo as project-relative
        // paths.
        Display.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                IFile doc = docRefSelSupport.populateDocRef(docRefNode, mainInputNode.getMainNode(), null, 1, true, 1);

                if (doc != null) {
                    handleTestFileSelection(wsFileText, doc);
                }
            }
        });
    }

    /*
     * Open file-system file selection
     */
    protected void handleSelectFsFileClick() {
        Display.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                // The dialog offers a single all-files filter; cancelling returns null and leaves
                // the combo unchanged.
                FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
                dialog.setFilterNames(new String[] { ALL_FILES_FILTER });
                dialog.setFilterExtensions(new String[] { ALL_FILES_EXT });
                String result = dialog.open();
                if (result != null) {
                    handleTestFileSelection(fsFileText, new File(result));
                }
            }
        });

    }

    @Override
    public IStatus getStatus() {
        // The footer widgets are enabled or disabled each time the status is computed, disabled
        // only for VARIABLE_BLOCKED signatures.
        disableFooter(config.getSignatureType() == SignatureType.VARIABLE_BLOCKED);

        // Checks run in order and the first hit wins: no file, unresolvable sample file, oversized
        // file, empty footer, invalid footer. A file over the size limit therefore returns its
        // warning before the footer text is examined.
        if (wsFileText.getText().isEmpty() && fsFileText.getText().isEmpty()) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark",
                    Messages.SelectTestFileComposite_err_noFile);
        }

        File sampleFile = SignatureUtil.getSampleFile(config);
        if (sampleFile == null) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark",
                    Messages.SelectTestFileComposite_fileDne_err);
        }

        if (SignatureUtil.fileExceedsAcceptableLimit(sampleFile)) {
            return new Status(IStatus.WARNING, "org.talend.transform.components.spark",
                    Messages.SelectTestFileComposite_fileSize_warn);
        }

        // Reads the widget text rather than the config, so the check matches what is on screen.
        String footerSizeStr = footerText.getText().trim();
        if (footerSizeStr.isEmpty()) {
            return new Status(IStatus.WARNING, "org.talend.transform.components.spark",
                    Messages.SelectTestFileComposite_warning_noFooter);
        }

        if (!SignatureUtil.isValidSize(footerSizeStr)) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark",
                    Messages.SelectTestFileComposite_FooterSizeInvalid);
        }

        return Status.OK_STATUS;
    }

    private void disableFooter(boolean value) {
        footerText.setEnabled(!value);
        footerLbl.setEnabled(!value);
        bytesLabel.setEnabled(!value);
    }

    @Override
    public void postLoadInitialization() {

        // An unset footer becomes "0"; setText fires the footer listener, which stores that value
        // in the config.
        String footerSize = config.getFooterSize();
        if (footerSize == null || footerSize.isEmpty()) {
            footerSize = NO_FOOTER;
        }
        footerText.setText(footerSize);

        // Without a stored test path, the first document of the main input node is used.
        String testFile = config.getTestSignatureFilePath();
        if (testFile == null || testFile.isEmpty()) {
            testFile = getDefaultTestSignatureFile();
        }
        initializeSampleFileSelection(testFile);

    }

    /**
     * A path counts as a workspace file if it resolves in the current project (project-relative,
     * e.g. in/a.xml) or from the workspace root (full path, e.g. /Proj/in/a.xml); otherwise it is
     * handled as a file-system path. Both combos are filled, but at most one gets the selection.
     */
    private void initializeSampleFileSelection(String testFile) {
        boolean bWsFile = StudioUtils.getCurrentProject().findMember(testFile) != null;
        bWsFile = bWsFile || ResourcesPlugin.getWorkspace().getRoot().findMember(testFile) != null;
        String testFileUpd = testFile.replace('\\', '/');

        initializeWsFileCombo(testFileUpd, bWsFile);

        initializeFsFileCombo(testFileUpd, bWsFile);
    }

    /**
     * The workspace combo always lists the current doc references; the test file is selected only
     * when it is a workspace file, after stripping the current project segment if present. An
     * already relative path such as in/a.xml has no leading separator and is kept as is.
     */
    private void initializeWsFileCombo(String testFile, boolean bWorkspaceFile) {
        List<String> mainInputRefFiles = getMainInputRefFiles();
        wsFileText.setItems(mainInputRefFiles.toArray(new String[mainInputRefFiles.size()]));

        if (bWorkspaceFile) {
            String wsTestFile = fixIfRelativeToCurrentProject(testFile);
            handleTestFileSelection(wsFileText, wsTestFile);
        }
    }

    private void initializeFsFileCombo(String testFile, boolean bWorkspaceFile) {
        // Entries of the stored list that no longer exist as files on disk are left out of the
        // combo; the stored string itself is rewritten only if the selection below appends a new
        // item.
        fsFileText.clearSelection(); // in order to remove previous user selection
        String sampleFiles = config.getSampleFiles();

        fsFileText.setItems(new String[0]); // clearing previous
        if (!sampleFiles.isEmpty()) {
            sampleFiles = sampleFiles.replace('\\', '/');
            String[] fsFiles = sampleFiles.split(FILES_DELIM);
            for (String fsFile : fsFiles) {
                if (new File(fsFile).isFile()) {
                    fsFileText.add(fsFile);
                }
            }
        }
        // A file-system test path is selected only when it exists on disk, so a path to a missing
        // file leaves both combos empty and getStatus reports that no file is chosen.
        if (!bWorkspaceFile && new File(testFile).isFile()) {
            handleTestFileSelection(fsFileText, testFile);
        }
    }

    /**
     * Returns true if file path is inside current studio project, false otherwise.
     * 
     * @param filePath - assumes that file path is absolute
     * @return whether the file is a member of the current project
     */
    private static boolean isInCurrentProject(String filePath) {
        // Accepts both the platform separator and '/'. The first segment must be the current
        // project's name; the rest is looked up in the current project.
        if (!(filePath.startsWith(File.separator) || filePath.startsWith("/"))) {
            // relative paths are not treated as project files
            return false;
        }
        // For /Proj/in/a.xml, segment 0 is Proj and the remainder in/a.xml must exist in the
        // current project named Proj; if either check fails the result is false.
        IPath path = new Path(filePath);
        IProject currentProject = StudioUtils.getCurrentProject();
        IPath relativeFilePath = path.removeFirstSegments(1);
        if (currentProject.getName().equals(path.segment(0))
                && (currentProject.findMember(relativeFilePath)) != null) {
            return true;
        }
        return false;
    }

    /**
     * Fixes file paths that are in studio project: removes the project name segment from the beginning
     * 
     * @param filePath
     * @return the path relative to the current project, or the given path otherwise
     */
    private static String fixIfRelativeToCurrentProject(String filePath) {
        // Only paths accepted by isInCurrentProject lose their first segment; relative paths and
        // files of other projects come back unchanged.
        if (isInCurrentProject(filePath)) {
            return new Path(filePath).removeFirstSegments(1).toPortableString();
        }
        return filePath;
    }

    /**
     * Falls back to the first document of doc reference 1 of the main input node, as a full
     * OS-style workspace path; a node that is not a DocRefHolder, or one without documents, yields
     * an empty string.
     */
    private String getDefaultTestSignatureFile() {
        BaseNode mainInputNode = config.getMainInputNode();
        if (!(mainInputNode instanceof DocRefHolder))
            return "";
        DocRefHolder docRefHolder = (DocRefHolder) mainInputNode;

        DocRefNode docRefNode = docRefHolder.getDocRef(1, null);
        IResource[] allDocs = DocHelper.getDocList(docRefNode, mainInputNode);
        if (allDocs != null && allDocs.length > 0) {
            return allDocs[0].getFullPath().toOSString();
        }

        return "";
    }

    @Override
    public boolean forceFocus() {
        // Focuses the workspace combo when it is empty or the config's sample file cannot be
        // resolved, returning setFocus's result; otherwise it takes no focus and returns false.
        if (wsFileText.getText().isEmpty() || SignatureUtil.getSampleFile(config) == null) {
            return wsFileText.setFocus();
        }
        return false;
    }

}
