package org.talend.transform.treemapper;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.actions.ClearSearchAction;
import org.talend.transform.treemapper.actions.NextSearchAction;
import org.talend.transform.treemapper.actions.PreviousSearchAction;
import org.talend.transform.treemapper.actions.SearchAction;

/**
 * ToolBar to search a {@link TreeViewer} of the {@link TreeMapper}.
 *
 */
public class TreeMapperSearchControl {

    /**
     * Set by clearPattern; hasDefinedPattern treats it as no pattern.
     */
    private static final String EMPTY_PATTERN = ""; //$NON-NLS-1$

    /** The parent treeMapper of this Search ToolBar. */
    private TreeMapper treeMapper;

    /** The side where this Search ToolBar is currently. */
    private Side side;

    /** Search text field of this Search ToolBar. */
    private Text text;

    /** Search pattern of this Search ToolBar. */
    private String pattern;

    /** The Tool bar manager that manages the Search ToolBar. */
    private ToolBarManager toolbarMgr;

    /**
     * The TreeMapperSearchControl constructor.
     *
     * @param treeMapper the treeMapper to add a TreeMapperSearchControl.
     * @param side the side where this Search ToolBar is currently located.
     */
    public TreeMapperSearchControl(TreeMapper treeMapper, Side side) {
        this.treeMapper = treeMapper;
        this.side = side;
    }

    /**
     * Creates the GUI control.
     */
    public Control createControl(Composite parent) {

        final Composite compo = new Composite(parent, SWT.NONE);
        // Three columns: the label, the text field and the search toolbar, with no margins.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        compo.setLayout(layout);

        // Add search label
        Label label = new Label(compo, SWT.NONE);
        label.setText(Messages.getMessage("treemapper.action.searchLabel"));
        label.setLayoutData(new GridData(32));

        this.text = new Text(compo, SWT.BORDER);
        final GridData layoutData = new GridData();
        // Preferred width of the text field, in pixels.
        layoutData.widthHint = 100;
        text.setLayoutData(layoutData);
        text.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Trimmed, so whitespace-only input counts as no pattern. Any edit discards
                // earlier results, so the next Return runs a fresh search instead of stepping
                // through stale matches.
                pattern = text.getText().trim();
                treeMapper.getSearchService(side).reset();
                UpdatableAction.updateActions(toolbarMgr);
            }
        });
        text.addTraverseListener(new TraverseListener() {

            @Override
            public void keyTraversed(TraverseEvent event) {
                // Pattern is not empty, we can search
                if(event.detail == SWT.TRAVERSE_RETURN && hasDefinedPattern()) {
                    ITreeMapperSearchService searchService = treeMapper.getSearchService(side);
                    // With results, Return steps to the next match and does nothing on the last
                    // one, with no wrap-around; without results it runs the search, which shows
                    // the first match.
                    if(searchService.hasResult()) {
                        // A search result has been defined, we can found the next one
                        if(searchService.hasNext()) {
                            showNext();
                        }
                    } else {
                        // We don't have any search result, we must launch a search
                        search(getPattern());
                    }
                }
            }
        });

        // toolbarMgr is assigned only here, so the listeners and show methods that call
        // updateActions assume createControl has already run.
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {

            @Override
            public void fillToolBar(ToolBarManager toolbarManager) {
                fillSearchToolbar(toolbarManager);
            }
        }, SWT.DEFAULT);
        this.toolbarMgr = toolbarBuilder.createToolBarManager(compo);

        return compo;
    }

    /**
     * Return true if the search pattern has been defined, false otherwise.
     *
     * @return true if the search pattern has been defined, false otherwise.
     */
    public boolean hasDefinedPattern() {
        if(pattern != null && !pattern.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Clear the search pattern.
     */
    public void clearPattern() {
        this.pattern = EMPTY_PATTERN;
        this.text.setText(pattern);
        ITreeMapperSearchService searchService = treeMapper.getSearchService(side);
        // After the reset, Previous and Next have nothing to step through until a new search runs.
        searchService.reset();
        UpdatableAction.updateActions(toolbarMgr);
    }

    /**
     * Returns the search pattern of this ToolBar.
     *
     * @return the search pattern of this ToolBar.
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Fill the Search ToolBar.
     *
     * @param toolbarManager the ToolBarManager.
     */
    protected void fillSearchToolbar(ToolBarManager toolbarManager) {
        toolbarManager.add(new SearchAction(treeMapper, side));
        toolbarManager.add(new ClearSearchAction(treeMapper, side));
        toolbarManager.add(new PreviousSearchAction(treeMapper, side));
        toolbarManager.add(new NextSearchAction(treeMapper, side));
    }

    /**
     * The search in the {@link TreeViewer} for the given {@code pattern}.
     *
     * @param pattern, the search pattern
     */
    public void search(final String pattern) {
        // Runs synchronously on the calling thread, showing a busy cursor while the whole tree is
        // walked.
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {

            @Override
            public void run() {
                ITreeMapperSearchService searchService = treeMapper.getSearchService(side);
                // A search result is defined, we can show the next one
                if(searchService.search(pattern)) {
                    showNext();
                }
                UpdatableAction.updateActions(toolbarMgr);
            }

        });
    }


    /**
     * Show next search element.
     */
    public void showNext() {
        // Callers check hasNext() first. next() moves the service's index, and the actions are
        // refreshed so Previous/Next reflect the new position.
        Object next = treeMapper.getSearchService(side).next();
        treeMapper.getTreeViewer(side).setSelection(new StructuredSelection(next));
        treeMapper.getTreeViewer(side).getTree().redraw();
        UpdatableAction.updateActions(toolbarMgr);
    }

    /**
     * Show previous search element.
     */
    public void showPrevious() {
        // Mirror of showNext; callers check hasPrevious() first.
        Object previous = treeMapper.getSearchService(side).previous();
        treeMapper.getTreeViewer(side).setSelection(new StructuredSelection(previous));
        treeMapper.getTreeViewer(side).getTree().redraw();
        UpdatableAction.updateActions(toolbarMgr);
    }

}
