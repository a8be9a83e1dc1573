/*
 * Shows each sample file of a SampleData as a closable tab in a CTabFolder, each tab holding a
 * read-only DocViewer whose content is a SampleFileContent stored as the tab's data. createControl
 * must run first, since every other method works on the folder it builds. setInput rebuilds the
 * tabs when the input object changes and otherwise calls refresh, which only appends tabs. A tab's
 * position doubles as the index into the input's file list for getSelection, while sampleViewers
 * maps each file to its viewer so closing a tab can dispose it. Tab closes and tab selection
 * changes are reported to two separate lazily created listener lists, and the selected tab is
 * drawn in bold.
 */
package org.talend.transform.dsql.map.editor.testrun.view.sample;

import com.valtano.gui.GuiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DefaultKeyBindingsConfigurer;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlVerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.testrun.Messages;
import org.talend.transform.dsql.map.editor.testrun.history.SampleData;
import org.talend.transform.dsql.map.editor.testrun.history.SampleFile;
import org.talend.transform.dsql.map.editor.testrun.view.DsqlTestRunDocStyleProvider;

/**
 * The <code>SampleDataViewer</code> shows the sample files of a {@link SampleData} in the tabs of a {@link CTabFolder}.<br>
 */
public class SampleDataViewer implements ISelectionProvider {

    /**
     * Set by createControl; the other methods dereference it, so they must not be called before
     * the control exists.
     */
    private CTabFolder tabFolder;
    /**
     * Keyed by SampleFile, so lookups and removals depend on SampleFile's equals and hashCode; it
     * is separate from the tab items, so disposing a tab does not by itself dispose its viewer.
     */
    private Map<SampleFile, DocViewer> sampleViewers = new HashMap<SampleFile, DocViewer>();

    private SampleData input;
    /**
     * Both listener lists stay null until the first add, which is why every notify and remove
     * method checks for null first.
     */
    private ListenerList<ISelectionChangedListener> selectionListeners;
    private ListenerList<SampleDataViewerListener> listeners;

    /**
     * Hint text painted straight onto the folder; its wrap width tracks the folder width through
     * the resize listener, and updateDefaultLabel swaps its text.
     */
    private TextLayout layout = null;

    /**
     * Both fonts are taken from Display.getCurrent() when the class loads, so the class has to be
     * first used on the UI thread; they are shared by all instances.
     */
    private static final Font BASE_FONT = Display.getCurrent().getSystemFont();
    private static final Font BOLD_FONT = GuiUtils.deriveFont(Display.getCurrent().getSystemFont(), SWT.BOLD);

    /**
     * Wires the folder so that selecting a tab first notifies selection listeners and then bolds
     * it, and closing a tab disposes that file's viewer and reports the close.
     */
    public Control createControl(Composite parent, int style) {
        tabFolder = new CTabFolder(parent, style);
        tabFolder.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                notifyOnSelectionChanged();
                boldifySelected();
            }

        });

        tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {

            @Override
            public void close(CTabFolderEvent event) {
                // The item's data is the SampleFileContent attached in addTabItem, which is how
                // the closed tab is traced back to its file.
                CTabItem item = (CTabItem) event.item;
                SampleFileContent sampleFileContent = (SampleFileContent) item.getData();
                onCloseSampleFile(sampleFileContent.getSampleFile());
            }
        });

        layout = new TextLayout(tabFolder.getDisplay());
        layout.setText(Messages.getMessage("DsqlTestRunView.openDsqlMap"));
        tabFolder.addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event event) {
                layout.draw(event.gc, 5, 30);
            }
        });

        tabFolder.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                // Math.max keeps the wrap width at least 1 when the folder is narrower than the
                // 5-pixel margin, e.g. a width of 3 gives 1 instead of -2; redraw then repaints
                // the rewrapped hint.
                layout.setWidth(Math.max(1, tabFolder.getSize().x - 5));
                tabFolder.redraw();
            }
        });

        configurePopupMenu(tabFolder);
        return tabFolder;
    }

    /**
     * Picks between two message keys for the hint, one when an input is present and the other
     * otherwise; the second is also the initial text set in createControl.
     */
    protected void updateDefaultLabel(boolean linked) {
        if (linked) {
            layout.setText(Messages.getMessage("DsqlTestRunView.selectSampleDataLabel"));
        } else {
            layout.setText(Messages.getMessage("DsqlTestRunView.openDsqlMap"));
        }
    }

    // POPUP MENU
    protected void configurePopupMenu(CTabFolder tabFolder) {
        // setRemoveAllWhenShown empties the menu before each showing, so fillPopupMenu rebuilds it
        // from the current tab count every time.
        MenuManager mgr = new MenuManager();
        mgr.setRemoveAllWhenShown(true);
        mgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                fillPopupMenu(manager);

            }
        });
        Menu menu = mgr.createContextMenu(tabFolder);
        tabFolder.setMenu(menu);
    }

    /**
     * Close all is offered from one tab up, close others only from two tabs, since with a single
     * tab there is nothing else to close.
     */
    protected void fillPopupMenu(IMenuManager manager) {

        if (tabFolder.getItemCount() > 0) {
            manager.add(new CloseAllSamplesAction(this));
        }

        if (tabFolder.getItemCount() > 1) {
            manager.add(new CloseOtherSamplesAction(this));
        }
    }

    public CTabFolder getTabFolder() {
        return tabFolder;
    }

    public Control getControl() {
        return tabFolder;
    }

    public SampleData getInput() {
        return input;
    }

    /**
     * The comparison is by identity: a different object, even an equal one, disposes all tabs and
     * viewers and builds new ones; the same non-null object only appends tabs for new files
     * through refresh; null clears everything and restores the no-input hint.
     */
    public void setInput(SampleData input) {

        if (this.input != input) {
            removeAllTabItems();

            this.input = input;
            if (input != null) {
                populateTabFolder();
            }
        } else if (input != null) {
            refresh();
        }

        updateDefaultLabel(input != null);
    }

    /**
     * Disposes the tabs, then every mapped viewer, then clears the map, so no viewer stays mapped
     * after its tab is gone; no listener is notified here, closeAll adds that.
     */
    protected void removeAllTabItems() {
        CTabItem[] items = tabFolder.getItems();
        for (CTabItem item : items) {
            item.dispose();
        }
        for (DocViewer viewer : sampleViewers.values()) {
            viewer.dispose();
        }
        sampleViewers.clear();
    }

    /**
     * Disposes only the tab items; the matching viewers and map entries are released by
     * closeOthers through onCloseSampleFile.
     */
    protected void removeOtherTabItems(int index) {
        CTabItem[] items = tabFolder.getItems();
        for (int i = 0; i < items.length; i++) {
            if (i != index) {
                items[i].dispose();
            }
        }
    }

    /**
     * File i of the input goes to tab i, the positional match that getSelection relies on when it
     * turns a tab index back into a file.
     */
    protected void populateTabFolder() {
        List<SampleFile> sampleDataFiles = input.getSampleDataFiles();
        for (int i = 0; i < sampleDataFiles.size(); i++) {
            addTabItem(sampleDataFiles.get(i), i);
        }
    }

    protected void addTabItem(SampleFile sampleFile, int index) {

        // SWT.CLOSE gives the tab a close button, which fires the close listener registered in
        // createControl.
        CTabItem item = new CTabItem(tabFolder, SWT.CLOSE, index);
        item.setText(sampleFile.getName());

        // tooltip should show the full path
        item.setToolTipText(sampleFile.getFile().getFullPath().toString());

        SampleFileContent sampleFileContent = new SampleFileContent(sampleFile);
        item.setData(sampleFileContent);

        // The viewer's control is created with the folder as parent, as a CTabItem's control must
        // be a child of its folder.
        DocViewer sampleViewer = createSampleViewer(sampleFile, tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
        sampleViewers.put(sampleFile, sampleViewer);
        sampleViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        // declare content, so editor is open typically before loadContent is completed.
        sampleViewer.setInput(sampleFileContent);
        new DefaultKeyBindingsConfigurer(sampleViewer).configure();

        item.setControl(sampleViewer.getControl()); // associate to item
        // Content is loaded synchronously on the UI thread while the busy cursor shows; the viewer
        // already has its content object, so the text appears in it once set, and a load failure
        // opens an error dialog but leaves the tab in place.
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            @Override
            public void run() {
                loadSampleFileContent(sampleFileContent);
            }
        });
    }

    // BUSY INDICATOR
    protected void loadSampleFileContent(SampleFileContent sampleFileContent) {
        try {
            sampleFileContent.loadContent();
        } catch (SampleDataException e) {
            showError(e);
        }
    }

    /**
     * The MultiStatus carries the exception's own message, and its single child status carries the
     * cause's message when there is a cause, else the same message again, so the dialog details
     * show the underlying reason; title and text come from message keys, the text filled with the
     * failing file's name.
     */
    protected void showError(SampleDataException exception) {
        MultiStatus multiStatus = new MultiStatus("org.talend.transform.dsql.map.editor.testrun", //$NON-NLS-1$
                org.eclipse.core.runtime.IStatus.ERROR, exception.getMessage(), exception);
        String message = ""; //$NON-NLS-1$
        if (exception.getCause() != null) {
            message = exception.getCause().getMessage();
        } else {
            message = exception.getMessage();
        }
        Status status = new Status(org.eclipse.core.runtime.IStatus.ERROR, "org.talend.transform.dsql.map.editor", message); //$NON-NLS-1$
        multiStatus.add(status);

        ErrorDialog.openError(Display.getCurrent().getActiveShell(), Messages.getMessage("SampleDataViewer.sampleFileError"), //$NON-NLS-1$
                Messages.getMessage("SampleDataViewer.sampleFileLoadingFailed", exception.getFile().getName()), multiStatus); //$NON-NLS-1$
    }

    /**
     * Configuration, ruler and style provider are set before createControl builds the widget, and
     * the text widget exists only afterwards, so its background is set last; one style provider,
     * tuned to the file's representation, serves both the configuration and the viewer.
     */
    protected DocViewer createSampleViewer(SampleFile sampleFile, Composite parent, int style) {
        DocViewer sampleViewer = createDocViewer(sampleFile);

        DsqlTestRunDocStyleProvider styleProvider = new DsqlTestRunDocStyleProvider();
        styleProvider.setRepresentation(sampleFile.getRepresentation());

        DocSourceViewerConfiguration sourceViewerConfiguration = createDocSourceViewerConfig(sampleFile, styleProvider);
        sampleViewer.setConfiguration(sourceViewerConfiguration);

        VerticalRulerConfigurer verticalRulerConfigurer = new DsqlVerticalRulerConfigurer(true);
        sampleViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);

        sampleViewer.setStyleProvider(styleProvider);
        sampleViewer.setEditable(false);
        sampleViewer.createControl(parent, style);
        sampleViewer.getViewer().getTextWidget().setBackground(styleProvider.getDefaultBackgroundColor());

        return sampleViewer;
    }

    /**
     * Overridable hook to supply another DocViewer per file; the default ignores the file.
     */
    protected DocViewer createDocViewer(SampleFile sampleFile) {
        return new DocViewer();
    }

    /**
     * Overridable hook; the default configuration only wraps the given style provider and ignores
     * the file.
     */
    protected DocSourceViewerConfiguration createDocSourceViewerConfig(SampleFile sampleFile,
            DsqlTestRunDocStyleProvider styleProvider) {
        return new DefaultDocSourceViewerConfiguration(styleProvider);
    }

    /**
     * Disposes and unmaps the file's viewer when one is mapped, then notifies listeners in either
     * case.
     */
    protected void onCloseSampleFile(SampleFile sampleFile) {

        DocViewer sampleViewer = sampleViewers.get(sampleFile);
        if (sampleViewer != null) {
            sampleViewer.dispose();
            sampleViewers.remove(sampleFile);
        }
        notifyOnSampleFileClosed(sampleFile);
    }

    /**
     * Unlike the tab close button, this sends one all-closed event rather than one event per file.
     */
    public void closeAll() {
        removeAllTabItems();
        notifyOnAllSampleFilesClosed();
    }

    /**
     * With no selected tab (-1) nothing happens; otherwise the selected tab stays, and each other
     * position of the input's file list gets its viewer disposed and a close event sent.
     */
    public void closeOthers() {
        int selectionIndex = tabFolder.getSelectionIndex();
        if (selectionIndex >= 0) {
            removeOtherTabItems(selectionIndex);

            List<SampleFile> sampleDataFiles = input.getSampleDataFiles();
            for (int i = 0; i < sampleDataFiles.size(); i++) {
                if (i != selectionIndex) {
                    onCloseSampleFile(sampleDataFiles.get(i));
                }
            }
        }
    }

    /**
     * Only appends: when the input lists more files than there are tabs, the extra files are added
     * by position, e.g. 2 tabs and 4 files adds files 2 and 3 at indices 2 and 3; fewer or changed
     * files leave the tabs as they are.
     */
    public void refresh() {
        if (input != null) {
            List<SampleFile> sampleDataFiles = input.getSampleDataFiles();
            int size = sampleDataFiles.size();
            int itemCount = tabFolder.getItemCount();
            if (size > itemCount) {
                // add items
                for (int i = itemCount; i < size; i++) {
                    SampleFile sampleFile = sampleDataFiles.get(i);
                    addTabItem(sampleFile, i);
                }
            }
        }
    }

    // LISTENER
    public void addSampleDataViewerListener(SampleDataViewerListener listener) {
        if (listeners == null) {
            listeners = new ListenerList<SampleDataViewerListener>();
        }
        listeners.add(listener);
    }

    protected void notifyOnSampleFileClosed(SampleFile sampleFile) {
        if (listeners == null) {
            return;
        }

        for (Object listener : listeners) {
            ((SampleDataViewerListener) listener).onSampleFileClosed(input, sampleFile);

        }
    }

    protected void notifyOnAllSampleFilesClosed() {
        if (listeners == null) {
            return;
        }

        for (Object listener : listeners) {
            ((SampleDataViewerListener) listener).onAllSampleFilesClosed(input);

        }
    }

    public void removeSampleDataViewerListener(SampleDataViewerListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    // SELECTION PROVIDER

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (selectionListeners == null) {
            selectionListeners = new ListenerList<ISelectionChangedListener>();
        }
        selectionListeners.add(listener);
    }

    /**
     * Maps the selected tab position to the input's file at the same index; with no selected tab
     * or no input it returns an empty selection, never null.
     */
    public ISelection getSelection() {
        int selectionIndex = tabFolder.getSelectionIndex();
        if (selectionIndex >= 0 && input != null) {
            SampleFile sampleFile = input.getSampleDataFile(selectionIndex);
            return new StructuredSelection(sampleFile);
        }
        return new StructuredSelection();
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (selectionListeners != null) {
            selectionListeners.remove(listener);
        }
    }

    /**
     * Returns early with no listeners; otherwise the file comes from the selected tab's data
     * rather than the input list, and one event goes to each listener.
     */
    protected void notifyOnSelectionChanged() {
        if (selectionListeners == null || selectionListeners.isEmpty()) {
            return;
        }

        int selectionIndex = tabFolder.getSelectionIndex();
        CTabItem item = tabFolder.getItem(selectionIndex);

        SampleFileContent sampleFileContent = (SampleFileContent) item.getData();

        SampleFile sampleFile = sampleFileContent.getSampleFile();

        SelectionChangedEvent event = new SelectionChangedEvent(this, new StructuredSelection(sampleFile));

        for (Object listener : selectionListeners.getListeners()) {
            ((ISelectionChangedListener) listener).selectionChanged(event);

        }
    }

    /**
     * Resets every tab to the base font before bolding the selected one, so a single tab is bold;
     * with no selection all fonts stay untouched.
     */
    private void boldifySelected() {
        int selectionIndex = tabFolder.getSelectionIndex();

        if (selectionIndex == -1) {
            return;
        }
        // clean base font on all other tabs
        for (CTabItem item : tabFolder.getItems()) {
            item.setFont(BASE_FONT);
        }
        // set bold on selected file
        tabFolder.getItem(selectionIndex).setFont(BOLD_FONT);
    }

    /**
     * The selection must be an IStructuredSelection; only its first element counts, and only a
     * SampleFile shown in some tab moves the tab selection; fonts are refreshed for any non-empty
     * selection, and this method does not call notifyOnSelectionChanged.
     */
    public void setSelection(ISelection selection) {
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        if (!structuredSelection.isEmpty()) {
            Object element = structuredSelection.getFirstElement();
            if (element instanceof SampleFile) {
                SampleFile sampleFile = (SampleFile) element;
                int itemIndex = getItemIndex(sampleFile);
                if (itemIndex >= 0) {
                    tabFolder.setSelection(itemIndex);
                }
            }
            boldifySelected();
        }
    }

    /**
     * Linear search comparing each tab's file by equals; returns -1 when no tab shows the file.
     */
    protected int getItemIndex(SampleFile sampleFile) {
        CTabItem[] items = tabFolder.getItems();
        for (int i = 0; i < items.length; i++) {
            SampleFileContent sampleFileContent = (SampleFileContent) items[i].getData();
            if (sampleFileContent.getSampleFile().equals(sampleFile)) {
                return i;
            }
        }
        return -1;
    }

    public IStructuredSelection getStructuredSelection() {
        return (IStructuredSelection) getSelection();
    }

    /**
     * Registers the drop target on the folder, so it has to be called after createControl.
     */
    public void addDropSupport(int operations, Transfer[] transferTypes, DropTargetListener listener) {
        Control control = getControl();
        int ops = operations;
        DropTarget dropTarget = new DropTarget(control, ops);
        dropTarget.setTransfer(transferTypes);
        dropTarget.addDropListener(listener);

    }

    /**
     * Disposes the viewers still mapped and the hint layout; the folder itself is not disposed
     * here.
     */
    public void dispose() {
        for (DocViewer viewer : sampleViewers.values()) {
            viewer.dispose();
        }
        layout.dispose();
    }
}
