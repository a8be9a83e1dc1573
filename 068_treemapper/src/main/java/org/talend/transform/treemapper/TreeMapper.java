package org.talend.transform.treemapper;

import com.valtano.gui.eclipse.ThreadUtils;
import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.talend.transform.common.utils.PostExecutorService;
import org.talend.transform.treemapper.renderer.DefaultMappingRenderer;
import org.talend.transform.treemapper.renderer.MappingItem;
import org.talend.transform.treemapper.renderer.MappingRenderer;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;
import org.talend.transform.treemapper.renderer.RenderingData;
import org.talend.transform.treemapper.selection.TreeMapperSelectionService;

/**
 * Read-only selection provider: getSelection merges both trees' selections, setSelection throws,
 * and listeners are told about changes from either viewer.
 */
public class TreeMapper implements ISelectionProvider {

    /**
     * Names one of the two trees; most per-side getters use it to pick between a left field and a
     * right field.
     */
    public static enum Side {

        LEFT, RIGHT;
        
        public boolean isLeft() {
            if (this == LEFT) {
                return true;
            } else {
                return false;
            }
        }
        
        public boolean isRight() {
            if (this == RIGHT) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Gives the other tree, which is used when a mapping found from one side has to be
         * resolved in the tree across from it.
         */
        public Side getOppositeSide() {
            return isLeft() ? RIGHT : LEFT;
        }
    }

    /**
     * Line width returned by the rendering data when configure has not supplied a
     * MappingRendererConfig.
     */
    private static final int DEFAULT_MAPPING_WIDTH = 2;
    
    /**
     * Fallback line color when no MappingRendererConfig is set; system colors belong to the
     * display and must not be disposed by this class.
     */
    private static final Color DEFAULT_MAPPING_COLOR = Display.getDefault().getSystemColor(SWT.COLOR_DARK_CYAN);

    /**
     * Text put on an information-bar link when either the tree input or the main input is null.
     */
    private static final String EMPTY_LABEL = "";

    /**
     * Set at most once, before createControl, through setMappingRenderer; if it is still null when
     * needed, getOrCreateMappingRenderer fills it with a DefaultMappingRenderer.
     */
    private MappingRenderer mappingRenderer;

    /**
     * Middle-pane control made by the renderer; it shares the resize listener with both trees
     * because its size changes where the lines have to be drawn.
     */
    private Control mappingRendererControl;
    
	private TreeViewer leftViewer;

	private TreeViewer rightViewer;

	private Link leftInputLabelLink;

    private Link rightInputLabelLink;

    private Link leftBottomLink;

    private Link rightBottomLink;

	/**
	 * Top item seen by the last left paint; a different top item on the next paint means the tree
	 * scrolled, which triggers a redraw of the mapping.
	 */
	private TreeItem leftTopItem;

    private TreeItem rightTopItem;

	private Composite mainCompo;

	private SashForm sashForm;

	private TreeMapperConfiguration configuration;

    private TreeMapperContentProvider contentProvider;

    private Object input;

	/**
	 * Cache from tree element to the MappingItems built from its mapping elements; only non-empty
	 * lists are stored. It is cleared by resetContent and refresh because the keys belong to the
	 * current input.
	 */
	private Map<Object, List<MappingItem>> mappingItemsCache = new HashMap<>();

    /**
     * Holds the virtual mappings, which link collapsed items standing for hidden mapped
     * descendants. populateRenderingData clears and rebuilds it on every pass.
     */
    private MappingItemRegistry virtualMappingItemRegistry = new MappingItemRegistry();

    /**
     * Set by expand/collapse, setInput and redrawMapping; the left paint listener clears it, then
     * recomputes the mapping unless the right tree is still waiting.
     */
    private boolean waitingForLeftTreeRedraw;

    private boolean waitingForRightTreeRedraw;

    /**
     * Asks for one more repaint of both trees after the mapping has been recomputed, so the
     * in-tree line segments drawn by the PaintItem listeners use the new rendering data.
     */
    private boolean needRedrawTreesAfterMapping;

    /**
     * Created in createControl and rebuilt in place on each redraw; its being non-null is one of
     * the three tests in isControlCreated.
     */
    private TreeMapperRenderingData renderingData;

    private TreeMapperSelectionService selectionService;

    private TreeMapperToolbarConfig toolbarConfig;

    private ToolBarManager leftToolbarMgr;
    
    private ToolBarManager mappingToolbarMgr;
    
    private ToolBarManager rightToolbarMgr;

    private TreeMapperPopupMenuConfig popupMenuConfig;

    private ITreeMapperSearchService leftSearchService;

    private ITreeMapperSearchService rightSearchService;

    private TreeMapperSearchControl leftSearchControl;

    private TreeMapperSearchControl rightSearchControl;

    private TreeMapperDnDConfig dndConfig;

    private TreeMapperInformationBarConfig infoBarConfig;

    private Composite leftBottomCompo;

    private Composite middleBottomCompo;

    private Composite rightBottomCompo;
    
    /**
     * Created lazily by the first addSelectionChangedListener; it stays null until then, and each
     * method that uses it checks for that.
     */
    private ListenerList<ISelectionChangedListener> listeners;

    /**
     * Runs the deferred selection notifications queued by TreeMapperSelectionChangedListener.
     */
    private PostExecutorService postExecutorService = new PostExecutorService();

    public TreeMapperDnDConfig getDndConfig() {
        return dndConfig;
    }

    /**
     * Allowed only once and only before createControl, because createControl is where
     * dndConfig.init and the viewers' drag/drop support are set up.
     */
    public void setDndConfig(TreeMapperDnDConfig dndConfig) {
        if (this.dndConfig != null) {
            throw new UnsupportedOperationException(Messages.getMessage("treemapper.dndConfigDefined")); //$NON-NLS-1$
        }
        if (isControlCreated()) {
            throw new UnsupportedOperationException(Messages.getMessage("treemapper.invalidDndConfig")); //$NON-NLS-1$
        }
        this.dndConfig = dndConfig;
    }

    /**
     * Returns whatever setSearchService stored for that side, possibly null.
     */
    public ITreeMapperSearchService getSearchService(Side side) {
        return side.isLeft() ? leftSearchService : rightSearchService;
    }

    public TreeMapperSearchControl getSearchControl(Side side) {
        return side.isLeft() ? leftSearchControl : rightSearchControl;
    }

    /**
     * Allowed once and only before createControl, since createControl calls init and createControl
     * on the renderer it finds there.
     */
    public void setMappingRenderer(MappingRenderer mappingRenderer) {
        if (this.mappingRenderer != null) {
            throw new UnsupportedOperationException(Messages.getMessage("treemapper.mappingRendererDefined")); //$NON-NLS-1$
        }
        if (isControlCreated()) {
            throw new UnsupportedOperationException(Messages.getMessage("treemapper.invalidMappingRenderer")); //$NON-NLS-1$
        }
        this.mappingRenderer = mappingRenderer;
    }

    public MappingRenderer getMappingRenderer() {
        return mappingRenderer;
    }

    /**
     * Lazily installs a DefaultMappingRenderer, so the rest of the class can call mappingRenderer
     * without a null check once createControl has run.
     */
    protected MappingRenderer getOrCreateMappingRenderer() {
        if (mappingRenderer == null) {
            mappingRenderer = new DefaultMappingRenderer();
        }
        return mappingRenderer;
    }

    /**
     * Only read by createControl, which creates a search control for a side only if that side's
     * service is non-null at that time; setting it later adds no control.
     */
    public void setSearchService(Side side, ITreeMapperSearchService searchService) {
        switch (side) {
        case LEFT:
            this.leftSearchService = searchService;
            break;
        case RIGHT:
            this.rightSearchService = searchService;
        default:
            break;
        }
    }

    /**
     * May be set once, before or after createControl; when the widgets already exist, init runs at
     * once, otherwise createControl runs it.
     */
    public void setSelectionService(TreeMapperSelectionService selectionService) {
        if (this.selectionService != null) {
            throw new IllegalArgumentException(Messages.getMessage("treemapper.selectionServiceDefined")); //$NON-NLS-1$
        }
        this.selectionService = selectionService;
        if (isControlCreated()) {
            this.selectionService.init(this);
        }
    }

    public TreeMapperSelectionService getSelectionService() {
        return selectionService;
    }

    public TreeMapperToolbarConfig getToolbarConfig() {
        return toolbarConfig;
    }

    /**
     * Allowed once and only before createControl, which calls init and then asks the config which
     * labels and toolbars each top bar gets.
     */
    public void setToolbarConfig(TreeMapperToolbarConfig toolbarConfig) {
        if (this.toolbarConfig != null) {
            throw new IllegalArgumentException(Messages.getMessage("treemapper.toolbarConfigDefined")); //$NON-NLS-1$
        }
        if (isControlCreated()) {
            throw new UnsupportedOperationException(Messages.getMessage("treemapper.invalidToolbarConfig")); //$NON-NLS-1$
        }
        this.toolbarConfig = toolbarConfig;
    }

    public TreeMapperPopupMenuConfig getPopupMenuConfig() {
        return popupMenuConfig;
    }

    /**
     * Allowed once and only before createControl; the config is asked per side whether to attach a
     * context menu, and is later called each time a menu opens.
     */
    public void setPopupMenuConfig(TreeMapperPopupMenuConfig popupMenuConfig) {
        if (this.popupMenuConfig != null) {
            throw new IllegalArgumentException(Messages.getMessage("treemapper.popupMenuConfigDefined")); //$NON-NLS-1$
        }
        if (isControlCreated()) {
            throw new UnsupportedOperationException(Messages.getMessage("treemapper.invalidPopupMenuConfig")); //$NON-NLS-1$
        }
        this.popupMenuConfig = popupMenuConfig;
    }

    public TreeMapperInformationBarConfig getInformationBarConfig() {
        return infoBarConfig;
    }

    /**
     * Has no guard, but the bottom composites and links are built only if a config is present when
     * createControl runs, and refreshInformationBar does nothing without a link.
     */
    public void setInformationBarConfig(TreeMapperInformationBarConfig infoBarConfig) {
        this.infoBarConfig = infoBarConfig;
    }

    /**
     * Starts from one column and adds one for an input label and one for a toolbar; with both, the
     * top bar has 3 columns, so the label, toolbar and optional search control fit in one row.
     */
    protected int getTopCompoColumns(Side side) {
        int cols = 1;
        if (toolbarConfig != null) {
            if (toolbarConfig.hasInputLabel(side)) {
                cols++;
            }
            if (toolbarConfig.hasToolbar(side)) {
                cols++;
            }
        }
        return cols;
    }

    /**
     * A null side, used for the middle pane, gives a single-column bar; the height hint is later
     * raised by a resize listener to match the left bar.
     */
    protected Composite createTopCompo(Composite parent, Side side, int heightHint) {
        Composite topCompo = new Composite(parent, SWT.NONE);
        int cols = 1;
        if (side != null) {
            cols = getTopCompoColumns(side);
        }
        topCompo.setLayout(new GridLayout(cols, false));
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.heightHint = heightHint;
        topCompo.setLayoutData(layoutData);
        return topCompo;
    }

    /**
     * setRemoveAllWhenShown(true) empties the menu before each showing, so fillPopupMenu rebuilds
     * its items for that side every time the menu opens.
     */
    protected void configurePopupMenu(TreeViewer viewer, Side side) {
        MenuManager mgr = new MenuManager();
        mgr.setRemoveAllWhenShown(true);

        mgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                popupMenuConfig.fillPopupMenu(side, manager);
            }
        });
        Menu menu = mgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
    }

    /**
     * Builds the three panes from left to right and then wires the listeners. The order matters:
     * the toolbar and popup configs are initialised before any widget queries them; configure runs
     * only after both viewers exist, and resetContent only after configure has given the viewers
     * their content providers. The selection service and drag-and-drop are set up last, once the
     * trees have their content.
     */
    public Control createControl(Composite parent) {
    	mainCompo = new Composite(parent, SWT.NONE);
    	
    	// Zero-margin layout; the same layout object is reused below for the left, middle and
    	// right pane composites.
    	GridLayout layoutNoMargin = new GridLayout();
        layoutNoMargin.marginWidth = 0;
        layoutNoMargin.marginHeight = 0;
    	mainCompo.setLayout(layoutNoMargin);
    	
        sashForm = new SashForm(mainCompo, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // init must come before the hasInputLabel and hasToolbar calls below, which decide what
        // the left and right top bars contain.
        if (toolbarConfig != null) {
            toolbarConfig.init(this);
        }

        if (popupMenuConfig != null) {
            popupMenuConfig.init(this);
        }

        Composite leftMainCompo = new Composite(sashForm, SWT.NONE);
        leftMainCompo.setLayout(layoutNoMargin);

        Composite leftTopCompo = createTopCompo(leftMainCompo, Side.LEFT, SWT.DEFAULT);
        leftTopCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The toolbar is placed at the left of its cell unless an input label is present, in which
        // case the label comes first and the toolbar moves to the right.
        if (toolbarConfig != null) {
            ToolbarBuilder.Position leftToolbarPos = ToolbarBuilder.Position.LEFT;
            if (toolbarConfig.hasInputLabel(Side.LEFT)) {
                leftInputLabelLink = new Link(leftTopCompo, SWT.NONE);
                leftInputLabelLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
                // No input exists yet, so the label is asked for with null; refreshInputLabel
                // later asks again with the real input.
                leftInputLabelLink.setText(toolbarConfig.getInputLabel(null, Side.LEFT));
                Listener linkListener = toolbarConfig.getInputLabelListener(Side.LEFT);
                if (linkListener != null) {
                    leftInputLabelLink.addListener(SWT.Selection, linkListener);
                }
                leftToolbarPos = ToolbarBuilder.Position.RIGHT;
            }
            if (toolbarConfig.hasToolbar(Side.LEFT)) {
                ToolbarBuilder toolbarBuilder =
                        new ToolbarBuilder(new ToolbarContentProvider() {

                            @Override
                            public void fillToolBar(ToolBarManager toolbarManager) {
                                toolbarConfig.fillToolbar(toolbarManager, Side.LEFT);
                            }
                        }, SWT.DEFAULT);
                this.leftToolbarMgr = toolbarBuilder.createToolBarManager(leftTopCompo,
                        SWT.FLAT | SWT.HORIZONTAL, leftToolbarPos);
            }
        }

        // The search control grabs the spare horizontal space and is right-aligned, so it sits at
        // the far end of the top bar.
        if (leftSearchService != null) {
            leftSearchControl = new TreeMapperSearchControl(this, Side.LEFT);
            Control leftSearchCtrl = leftSearchControl.createControl(leftTopCompo);
            leftSearchCtrl.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        }

        // Goes through the overridable factory so that subclasses can supply their own viewer for
        // each side.
        leftViewer = createTreeViewer(leftMainCompo, Side.LEFT);
        leftViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The bottom composite is created only when an information-bar config exists; the link's
        // text is filled in later by refreshInformationBar.
        if (infoBarConfig != null) {
            leftBottomCompo = new Composite(leftMainCompo, SWT.NONE);
            leftBottomCompo.setLayout(new GridLayout());
            leftBottomCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            leftBottomLink = new Link(leftBottomCompo, SWT.NONE);
            leftBottomLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            Listener linkListener = infoBarConfig.getTreeInputLabelListener(Side.LEFT);
            if (linkListener != null) {
                leftBottomLink.addListener(SWT.Selection, linkListener);
            }
        }
        if (popupMenuConfig != null && popupMenuConfig.hasPopupMenu(Side.LEFT)) {
            configurePopupMenu(leftViewer, Side.LEFT);
        }
        
        Composite mappingMainCompo = new Composite(sashForm, SWT.NONE);
        mappingMainCompo.setLayout(layoutNoMargin);

        // A null side gives a one-column bar that holds only the optional mapping toolbar.
        Composite mappingTopCompo = createTopCompo(mappingMainCompo, null, SWT.DEFAULT);
        if (toolbarConfig != null && toolbarConfig.hasMappingToolbar()) {
            ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {

                @Override
                public void fillToolBar(ToolBarManager toolbarManager) {
                    toolbarConfig.fillMappingToolbar(toolbarManager);
                }
            }, SWT.DEFAULT);
            this.mappingToolbarMgr = toolbarBuilder.createToolBarManager(mappingTopCompo,
                    SWT.FLAT | SWT.HORIZONTAL, ToolbarBuilder.Position.CENTER);
        }

        // Must exist before the renderer's init and before any paint or resize listener fires,
        // since redrawCoreMapping and needDrawMappingOnItem read it without a null check.
        this.renderingData = new TreeMapperRenderingData();
        MappingRenderer mappingRenderer = getOrCreateMappingRenderer();
        // init runs before createControl, so the renderer already knows this mapper when it builds
        // its control.
        mappingRenderer.init(this);
        mappingRendererControl = mappingRenderer.createControl(mappingMainCompo);
        mappingRendererControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // This middle bottom composite has no content; it only reserves a strip whose height is
        // kept equal to the left information bar by a listener below.
        if (infoBarConfig != null) {
            middleBottomCompo = new Composite(mappingMainCompo, SWT.NONE);
            middleBottomCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        Composite rightMainCompo = new Composite(sashForm, SWT.NONE);
        rightMainCompo.setLayout(layoutNoMargin);

        Composite rightTopCompo = createTopCompo(rightMainCompo, Side.RIGHT, SWT.DEFAULT);
        rightTopCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        if (toolbarConfig != null) {
            ToolbarBuilder.Position rightToolbarPos = ToolbarBuilder.Position.LEFT;
            if (toolbarConfig.hasInputLabel(Side.RIGHT)) {
                rightInputLabelLink = new Link(rightTopCompo, SWT.NONE);
                rightInputLabelLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
                rightInputLabelLink.setText(toolbarConfig.getInputLabel(null, Side.RIGHT));
                Listener linkListener = toolbarConfig.getInputLabelListener(Side.RIGHT);
                if (linkListener != null) {
                    rightInputLabelLink.addListener(SWT.Selection, linkListener);
                }
                rightToolbarPos = ToolbarBuilder.Position.RIGHT;
            }
            if (toolbarConfig.hasToolbar(Side.RIGHT)) {
                ToolbarBuilder toolbarBuilder =
                        new ToolbarBuilder(new ToolbarContentProvider() {

                            @Override
                            public void fillToolBar(ToolBarManager toolbarManager) {
                                toolbarConfig.fillToolbar(toolbarManager, Side.RIGHT);
                            }
                        }, SWT.DEFAULT);
                this.rightToolbarMgr = toolbarBuilder.createToolBarManager(rightTopCompo,
                        SWT.FLAT | SWT.HORIZONTAL, rightToolbarPos);
            }
        }

        if (rightSearchService != null) {
            rightSearchControl = new TreeMapperSearchControl(this, Side.RIGHT);
            Control rightSearchCtrl = rightSearchControl.createControl(rightTopCompo);
            rightSearchCtrl.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        }

        rightViewer = createTreeViewer(rightMainCompo, Side.RIGHT);
        rightViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        if (infoBarConfig != null) {
            rightBottomCompo = new Composite(rightMainCompo, SWT.NONE);
            rightBottomCompo.setLayout(new GridLayout());
            rightBottomCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            rightBottomLink = new Link(rightBottomCompo, SWT.NONE);
            rightBottomLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            Listener linkListener = infoBarConfig.getTreeInputLabelListener(Side.RIGHT);
            if (linkListener != null) {
                rightBottomLink.addListener(SWT.Selection, linkListener);
            }
        }

        if (popupMenuConfig != null && popupMenuConfig.hasPopupMenu(Side.RIGHT)) {
            configurePopupMenu(rightViewer, Side.RIGHT);
        }

		// Resizing or moving a tree or the renderer changes where rows sit, so any pending waits
		// are dropped and the mapping is recomputed at once instead of on the next paint.
		ControlListener resizeListener = new ControlListener() {

			public void controlResized(ControlEvent e) {
				setWaitingForRedraw(false, false);
				redrawCoreMapping();
			}

			public void controlMoved(ControlEvent e) {
                setWaitingForRedraw(false, false);
				redrawCoreMapping();
			}
		};

        // Listeners to redraw mapping when tree or renderer controls are resized
		leftViewer.getTree().addControlListener(resizeListener);
		rightViewer.getTree().addControlListener(resizeListener);
		mappingRendererControl.addControlListener(resizeListener);

        // Keeps the middle top bar as tall as the left one, so the renderer control starts at the
        // same height as the left tree and y values taken from left tree items line up with it.
        ControlListener leftTopCompoResizeListener = new ControlListener() {

            @Override
            public void controlResized(ControlEvent e) {
                int leftTopCompoHeight = leftTopCompo.getBounds().height;
                int mappingTopCompoHeight = mappingTopCompo.getBounds().height;
                if (leftTopCompoHeight != mappingTopCompoHeight) {
                    GridData layoutData = (GridData) mappingTopCompo.getLayoutData();
                    layoutData.heightHint = leftTopCompoHeight;
                    mappingMainCompo.layout(true);
                }
            }

            @Override
            public void controlMoved(ControlEvent e) {
            }
        };
        leftTopCompo.addControlListener(leftTopCompoResizeListener);

        // Same height matching for the bottom strips; it is installed only when those composites
        // exist, i.e. when an information-bar config was present.
        if (infoBarConfig != null) {
            ControlListener leftInforBarResizeListener = new ControlListener() {

                @Override
                public void controlResized(ControlEvent e) {
                    int leftBottomCompoHeight = leftBottomCompo.getBounds().height;
                    int middleBottomCompoHeight = middleBottomCompo.getBounds().height;
                    if (leftBottomCompoHeight != middleBottomCompoHeight) {
                        GridData layoutData = (GridData) middleBottomCompo.getLayoutData();
                        layoutData.heightHint = leftBottomCompoHeight;
                        mappingMainCompo.layout(true);
                    }
                }

                @Override
                public void controlMoved(ControlEvent e) {
                }
            };
            leftBottomCompo.addControlListener(leftInforBarResizeListener);
        }

        // Listeners to redraw when Vertical Scroll Bar is moved
        leftViewer.getTree().getVerticalBar().addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Scrolling moves every row, so the mapping is recomputed now and both trees are
                // repainted so their in-tree line segments follow.
                setWaitingForRedraw(false, false);
                redrawCoreMapping();
                // redraw two trees
                leftViewer.getTree().redraw();
                rightViewer.getTree().redraw();
            }
        });

        rightViewer.getTree().getVerticalBar().addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                setWaitingForRedraw(false, false);
                redrawCoreMapping();
                // redraw two trees
                leftViewer.getTree().redraw();
                rightViewer.getTree().redraw();
            }
        });

        // Listeners to redraw mapping when tree is redrawn
        leftViewer.getTree().addListener(SWT.Paint, event -> {
            // Trace after the user expands a left node: treeExpanded has set
            // waitingForLeftTreeRedraw and needRedrawTreesAfterMapping; on the next left paint the
            // left flag is cleared and, since the right tree is not waiting, the mapping is
            // recomputed; both trees are then redrawn once and the flag is cleared. The paint this
            // causes finds every flag clear and the same top item, so nothing more is recomputed.
            boolean needRedrawMapping = false;
            TreeItem topItem;
            if ((topItem = leftViewer.getTree().getTopItem()) != leftTopItem) {
                leftTopItem = topItem;
                needRedrawMapping = true;
            }
            if (waitingForLeftTreeRedraw) {
                waitingForLeftTreeRedraw = false;
                // redraw mapping only if right tree is not waiting for redraw
                // otherwise redraw will be made when  right tree will be redrawn
                if (!waitingForRightTreeRedraw) {
                    redrawCoreMapping();
                }
            } else if (needRedrawMapping) {
                redrawCoreMapping();
            }
            // redraw mappings and two trees only if right tree is not waiting for redraw
            // otherwise redraw will be made when  right tree will be redrawn
            if (needRedrawTreesAfterMapping && !waitingForRightTreeRedraw) {
                needRedrawTreesAfterMapping = false;
                // redraw two trees
                leftViewer.getTree().redraw();
                rightViewer.getTree().redraw();
            }
        });
        
        // Mirror of the left paint listener. After setInput or redrawMapping both flags are set:
        // whichever tree paints first only clears its own flag, and the second paint does the
        // single recomputation and the extra repaint of both trees.
        rightViewer.getTree().addListener(SWT.Paint, event -> {
            boolean needRedrawMapping = false;
            TreeItem topItem;
            if ((topItem = rightViewer.getTree().getTopItem()) != rightTopItem) {
                rightTopItem = topItem;
                needRedrawMapping = true;
            }
            if (waitingForRightTreeRedraw) {
                waitingForRightTreeRedraw = false;
                // redraw mapping only if left tree is not waiting for redraw
                // otherwise redraw will be made when  left tree will be redrawn
                if (!waitingForLeftTreeRedraw) {
                    redrawCoreMapping();
                }
            } else if (needRedrawMapping) {
                redrawCoreMapping();
            }
            // redraw mappings and two trees only if left tree is not waiting for redraw
            // otherwise redraw will be made when  left tree will be redrawn
            if (needRedrawTreesAfterMapping && !waitingForLeftTreeRedraw) {
                needRedrawTreesAfterMapping = false;
                // redraw two trees
                leftViewer.getTree().redraw();
                rightViewer.getTree().redraw();
            }
        });

        // Draws the left end of a line inside the tree, in the strip from the right edge of the
        // item's cell to the right edge of the client area. For example, a cell ending at x=120 in
        // a client area at x=0 with width 300 gives a strip at x=120 that is 180 wide; clipping
        // keeps the renderer inside it.
        leftViewer.getTree().addListener(SWT.PaintItem, event -> {
            TreeItem treeItem = (TreeItem) event.item;
            if (needDrawMappingOnItem(treeItem, Side.LEFT)) {
                Rectangle evtBounds = event.getBounds();
                Rectangle treeBounds = leftViewer.getTree().getClientArea();
                Rectangle bounds = new Rectangle(evtBounds.x + evtBounds.width, evtBounds.y,
                        treeBounds.x + treeBounds.width - (evtBounds.x + evtBounds.width),
                        evtBounds.height);
                event.gc.setClipping(bounds);
                getOrCreateMappingRenderer().renderMappingInTree(Side.LEFT, treeItem,
                        renderingData, bounds, event.gc);
            }
        });
        
        // Draws the right end of a line inside the right tree, in the strip from x=0 up to the
        // item's left edge; unlike the left side, no clipping is set here.
        rightViewer.getTree().addListener(SWT.PaintItem, event -> {
            TreeItem treeItem = (TreeItem) event.item;
            if (needDrawMappingOnItem(treeItem, Side.RIGHT)) {
                Rectangle evtBounds = event.getBounds();
                Rectangle bounds = new Rectangle(0, evtBounds.y, evtBounds.x, evtBounds.height);
                getOrCreateMappingRenderer().renderMappingInTree(Side.RIGHT, treeItem,
                        renderingData, bounds, event.gc);
            }
        });

        // Expand and collapse only set flags: item positions change only after the tree has
        // actually expanded or collapsed, so the recomputation is left to the paint listeners
        // above.
        TreeListener leftTreeListener = new TreeListener() {
            
            @Override
            public void treeExpanded(TreeEvent e) {
                waitingForLeftTreeRedraw = true;
                needRedrawTreesAfterMapping = true;
            }
            
            @Override
            public void treeCollapsed(TreeEvent e) {
                waitingForLeftTreeRedraw = true;
                needRedrawTreesAfterMapping = true;
            }
        };
        
        TreeListener rightTreeListener = new TreeListener() {
            
            @Override
            public void treeExpanded(TreeEvent e) {
                waitingForRightTreeRedraw = true;
                needRedrawTreesAfterMapping = true;
            }
            
            @Override
            public void treeCollapsed(TreeEvent e) {
                waitingForRightTreeRedraw = true;
                needRedrawTreesAfterMapping = true;
            }
        };

        leftViewer.getTree().addTreeListener(leftTreeListener);
        rightViewer.getTree().addTreeListener(rightTreeListener);
        
        // Runs after all three panes exist, because SashForm weights need one entry per child.
        configureSashForm(sashForm);

        // Applies a configuration that was set before the control existed; setConfiguration
        // applies later ones itself.
        if (configuration != null) {
            configure(configuration);
        }

        // Fills the trees only when both a content provider and an input were set beforehand;
        // otherwise setInput or setContentProvider does it later.
        if (contentProvider != null) {
            if (input != null) {
                resetContent(contentProvider, input);
            }
        }

        if (selectionService != null) {
            selectionService.init(this);
        }

        // dndConfig.init must run before configureDragAndDrop, which asks the config for
        // listeners, operations and transfers.
        if (dndConfig != null) {
            dndConfig.init(this);
            configureDragAndDrop();
        }

        // One listener serves both viewers, so a change on either side leads to a notification of
        // the combined selection.
        TreeMapperSelectionChangedListener selectionChangedListener = new TreeMapperSelectionChangedListener();
        leftViewer.addSelectionChangedListener(selectionChangedListener);
        rightViewer.addSelectionChangedListener(selectionChangedListener);
        
        return mainCompo;
    }

    /**
     * Multi-selection tree with both scroll bars; the side argument is not used here but is passed
     * on for overrides.
     */
    protected TreeViewer createTreeViewer(Composite parent, Side side) {
        return new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
    }

    /**
     * A 2:1:2 split gives the middle pane a fifth of the width; for example 1000 px becomes about
     * 400/200/400, less the sash widths.
     */
    protected void configureSashForm(SashForm sashForm) {
        sashForm.setWeights(new int[] { 2, 1, 2 });
    }

    protected void configureDragAndDrop() {
        configureDragAndDrop(Side.LEFT, leftViewer);
        configureDragAndDrop(Side.RIGHT, rightViewer);
    }

    /**
     * Each side becomes a drag source and/or drop target only when the config says so, using the
     * listener, operations and transfers it provides for that side.
     */
    protected void configureDragAndDrop(Side side, TreeViewer viewer) {
        if (dndConfig.isDragSource(side)) {
            DragSourceListener dragListener = dndConfig.getDragListener(side);
            int operations = dndConfig.getDragOperations(side);
            Transfer[] transfers = dndConfig.getDragTransfers(side);
            viewer.addDragSupport(operations, transfers, dragListener);
        }

        if (dndConfig.isDropTarget(side)) {
            DropTargetListener dropListener = dndConfig.getDropListener(side);
            int operations = dndConfig.getDropOperations(side);
            Transfer[] transfers = dndConfig.getDropTransfers(side);
            viewer.addDropSupport(operations, transfers, dropListener);
        }
    }

    /**
     * Decides whether a row needs a line segment painted inside the tree: either the rendering
     * data already has a mapping on this element for that side, or the row is a collapsed item
     * with children and some rendered mapping's element on that side lies somewhere below it.
     */
    protected boolean needDrawMappingOnItem(TreeItem treeItem, Side side) {
        Object element = treeItem.getData();
        if (element == null) {
            return false;
        }
        if (renderingData.hasMappingItems(element, side)) {
            return true;
        }

        ITreeContentProvider treeContentProvider = (ITreeContentProvider) getTreeViewer(side)
                .getContentProvider();
        if (treeContentProvider.hasChildren(element) && !treeItem.getExpanded()) {
            List<MappingItem> mappingItems = renderingData.getMappingItems();
            for (MappingItem mappingItem : mappingItems) {
                Object elem = mappingItem.getMappedElement(side);
                Object parent = treeContentProvider.getParent(elem);
                // Climbs the parents of the mapped element until it reaches this row's element or
                // runs out at the root; elements are compared by identity.
                while (parent != null && parent != element) {
                    parent = treeContentProvider.getParent(parent);
                }
                if (parent == element) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Rebuilds the rendering data from scratch; when either tree has no input the data stays
	 * empty, but the renderer is still called with the empty list.
	 */
	protected void redrawCoreMapping() {
        renderingData.clear();
        if (leftViewer.getInput() != null && rightViewer.getInput() != null) {
            populateRenderingData();
        }
        mappingRenderer.renderCoreOfMapping(renderingData.getMappingItems(), renderingData);
	}

	/**
	 * Only the ALL_MAPPINGS and ONLY_SELECTED_MAPPING options fill the data; for any other option
	 * the rendering data stays empty.
	 */
	public void populateRenderingData() {
        switch (mappingRenderer.getOption()) {
        case ALL_MAPPINGS:
        case ONLY_SELECTED_MAPPING:
            populateMappingRenderingData();
            break;
        default:
            break;
        }
    }

    /**
     * Collects each tree's visible items and the subset whose elements the renderer reports as
     * selected; which list is used depends on the renderer option.
     */
    protected void populateMappingRenderingData() {
        List<TreeItem> leftVisibleTreeItems = TreeMapperUtils.getVisibleTreeItems(leftViewer.getTree());
        List<TreeItem> leftSelectedTreeItems = leftVisibleTreeItems.stream()
                .filter(i -> mappingRenderer.isElementSelected(i.getData(), Side.LEFT))
                .collect(Collectors.toList());

        List<TreeItem> rightVisibleTreeItems = TreeMapperUtils.getVisibleTreeItems(rightViewer.getTree());
        List<TreeItem> rightSelectedTreeItems = rightVisibleTreeItems.stream()
                .filter(i -> mappingRenderer.isElementSelected(i.getData(), Side.RIGHT))
                .collect(Collectors.toList());

        populateRenderingData(leftVisibleTreeItems, leftSelectedTreeItems, rightVisibleTreeItems, rightSelectedTreeItems);
    }

    /**
     * Works in four steps. First it adds the real mappings of the chosen items on both sides. Then
     * it adds virtual mappings between pairs of collapsed items whose hidden descendants are
     * mapped to each other. Next it adds virtual mappings from chosen items to the collapsed
     * opposite ancestor that hides their mapped element. Finally it puts all virtual mappings
     * through the same anchor computation as real ones.
     */
    protected void populateRenderingData(List<TreeItem> leftVisibleTreeItems, List<TreeItem> leftSelectedTreeItems, 
            List<TreeItem> rightVisibleTreeItems, List<TreeItem> rightSelectedTreeItems) {
        // ALL_MAPPINGS uses every visible item; ONLY_SELECTED_MAPPING uses only those the renderer
        // reports as selected.
        List<TreeItem> leftTreeItems = mappingRenderer.getOption() == MappingRenderer.Option.ALL_MAPPINGS ?
                leftVisibleTreeItems : leftSelectedTreeItems;
        // Mappings reached from both sides are added only once, because
        // populateRenderingDataWithMappingItem skips items that are already present.
        for (TreeItem leftTreeItem : leftTreeItems) {
            List<MappingItem> mappingItems = getMappingItems(leftTreeItem.getData());
            populateRenderingDataWithMappingItems(mappingItems);
        }

        List<TreeItem> rightTreeItems = mappingRenderer.getOption() == MappingRenderer.Option.ALL_MAPPINGS ?
                rightVisibleTreeItems : rightSelectedTreeItems;
        for (TreeItem rightTreeItem : rightTreeItems) {
            List<MappingItem> mappingItems = getMappingItems(rightTreeItem.getData());
            populateRenderingDataWithMappingItems(mappingItems);
        }

        // Virtual mappings are rebuilt on each pass, so both the registry and the renderer's list
        // of selected virtual mappings start empty.
        mappingRenderer.clearVirtualMappingInSelection();
        virtualMappingItemRegistry.clear();
        // Checks every pair of collapsed left and right items; needToConnectCollapsedElements
        // walks the whole left subtree for each pair, so the cost grows with the product of the
        // two item counts and the subtree sizes.
        for (TreeItem leftTreeItem : leftTreeItems) {
            if (!leftTreeItem.getExpanded()) {
                Object leftElement = leftTreeItem.getData();
                for (TreeItem rightTreeItem : rightTreeItems) {
                    if (!rightTreeItem.getExpanded()) {
                        Object rightElement = rightTreeItem.getData();
                        // Skips pairs already joined by a real rendered mapping or by a virtual
                        // mapping made earlier in this pass.
                        if (!renderingData.hasMappingItem(leftElement, rightElement)
                                && !virtualMappingItemRegistry.hasMappingItem(leftElement,
                                        rightElement)) {
                            if (needToConnectCollapsedElements(leftElement, rightElement)) {
                                // The content provider may return null, in which case no virtual
                                // line is made for this pair.
                                Object virtualMappingElement = contentProvider.getVirtualMappingElement(leftElement, rightElement);
                                if (virtualMappingElement != null) {
                                    MappingItem virtualMappingItem = new MappingItem(
                                            virtualMappingElement, leftElement, rightElement, true);
                                    virtualMappingItemRegistry.register(virtualMappingItem);
                                    // In selected-only mode, each virtual mapping made from chosen
                                    // items is also added to the renderer's selection of virtual
                                    // mappings.
                                    if (mappingRenderer.getOption() == MappingRenderer.Option.ONLY_SELECTED_MAPPING) {
                                        mappingRenderer.appendVirtualMappingInSelection(virtualMappingElement);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The lookup maps are built from all visible items of the opposite tree, not only the
        // chosen ones, because a mapped element may be hidden under any visible collapsed
        // ancestor.
        populateVirtualMappingItems(Side.LEFT, leftTreeItems, getElem2TreeItemMap(rightVisibleTreeItems));
        populateVirtualMappingItems(Side.RIGHT, rightTreeItems, getElem2TreeItemMap(leftVisibleTreeItems));

        // Virtual items get anchors like real ones; any that are already in the rendering data, or
        // that have no anchor on one side, are skipped.
        populateRenderingDataWithMappingItems(virtualMappingItemRegistry.getMappingItems());
    }
    
    /**
     * Maps each item's data element to its TreeItem; if two items carry the same element, the
     * later one replaces the earlier.
     */
    protected Map<Object, TreeItem> getElem2TreeItemMap(List<TreeItem> treeItems) {
        Map<Object, TreeItem> elem2TreeItemMap = new HashMap<>();
        for (TreeItem treeItem : treeItems) {
            elem2TreeItemMap.put(treeItem.getData(), treeItem);
        }
        return elem2TreeItemMap;
    }

    /**
     * For each chosen item, looks at mappings whose opposite element has no visible row of its
     * own, climbs that element's parents to the nearest visible one, and if that row is collapsed,
     * adds a virtual mapping to it. Example: left A maps to right Z under X > Y > Z, and only X is
     * visible and collapsed; Y is not in the map, X is, so a virtual A–X mapping is made.
     */
    protected void populateVirtualMappingItems(Side side, List<TreeItem> selectedTreeItems,
            Map<Object, TreeItem> visibleTreeItemMap) {
        Side oppositeSide = side.getOppositeSide();
        ITreeContentProvider oppositeSideContentProvider = (ITreeContentProvider) getTreeViewer(oppositeSide).getContentProvider();
        for (TreeItem selectedTreeItem : selectedTreeItems) {
            Object selectedElement = selectedTreeItem.getData();
            List<MappingItem> mappingItems = getMappingItems(selectedElement);
            for (MappingItem mappingItem : mappingItems) {
                Object mappedElement = mappingItem.getMappedElement(oppositeSide);
                TreeItem treeItem = visibleTreeItemMap.get(mappedElement);
                // The mapped element has its own visible row, so the real mapping already covers
                // it.
                if (treeItem != null) {
                    continue;
                }

                Object parent = oppositeSideContentProvider.getParent(mappedElement);
                while (parent != null && treeItem == null) {
                    treeItem = visibleTreeItemMap.get(parent);
                    parent = oppositeSideContentProvider.getParent(parent);
                }

                // An expanded nearest visible ancestor does not hide the element on its own, so no
                // virtual mapping is made for it.
                if (treeItem != null && !treeItem.getExpanded()) {
                    mappedElement = treeItem.getData();
                    Object leftElement = side == Side.LEFT ? selectedElement : mappedElement;
                    Object rightElement = side == Side.LEFT ? mappedElement : selectedElement;
                    Object virtualMappingElement = contentProvider.getVirtualMappingElement(leftElement, rightElement);
                    if (virtualMappingElement != null) {
                        MappingItem virtualMappingItem = new MappingItem(
                                virtualMappingElement, leftElement, rightElement, true);
                        virtualMappingItemRegistry.register(virtualMappingItem);
                        // The virtual mapping counts as selected when either end is selected,
                        // whatever the renderer option.
                        if (mappingRenderer.isElementSelected(leftElement, Side.LEFT) ||
                                mappingRenderer.isElementSelected(rightElement, Side.RIGHT)) {
                            mappingRenderer.appendVirtualMappingInSelection(virtualMappingElement);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when some descendant of leftElement, at any depth, has a mapping whose right
     * end lies strictly below rightElement; a mapping that ends on rightElement itself is ignored
     * here. Example: left P > C with C mapped to right Q > R gives true for (P, Q).
     */
    protected boolean needToConnectCollapsedElements(Object leftElement, Object rightElement) {
        ITreeContentProvider leftContentProvider = (ITreeContentProvider) leftViewer.getContentProvider();
        ITreeContentProvider rightContentProvider = (ITreeContentProvider) rightViewer.getContentProvider();
        Object[] children = getChildren(leftElement, leftContentProvider);
        for (Object child: children) {
            if (contentProvider.isMapped(child)) {
                List<Object> mappingElements = contentProvider.getMappingElements(child);
                for (Object mappingElement: mappingElements) {
                    Object rightMappedElement = contentProvider.getMappedElement(mappingElement, Side.RIGHT);
                    if (rightMappedElement != rightElement) {
                        Object parent = rightContentProvider.getParent(rightMappedElement);
                        while (parent != null && parent != rightElement) {
                            parent = rightContentProvider.getParent(parent);
                        }
                        if (parent == rightElement) {
                            return true;
                        }
                    }
                }
            }
            if (leftContentProvider.hasChildren(child)) {
                if (needToConnectCollapsedElements(child, rightElement)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overridable hook for getting children during the recursive search above; by default it just
     * asks the content provider.
     */
    protected Object[] getChildren(Object element, ITreeContentProvider contentProvider) {
        return contentProvider.getChildren(element);
    }

    protected void populateRenderingDataWithMappingItems(List<MappingItem> mappingItems) {
        if (!mappingItems.isEmpty()) {
            for (MappingItem mappingItem : mappingItems) {
                populateRenderingDataWithMappingItem(mappingItem);
            }
        }
    }

    /**
     * Builds one MappingItem per mapping element of the given element, asking the content provider
     * for the left and right ends. An element with no mappings gives an empty list that is not
     * cached, so it is asked again on the next call.
     */
    protected List<MappingItem> getMappingItems(Object element) {
        List<MappingItem> mappingItems = mappingItemsCache.get(element);
        if (mappingItems == null) {
            mappingItems = new ArrayList<MappingItem>();
            List<Object> mappingElements = contentProvider.getMappingElements(element);
            for (Object mappingElement: mappingElements) {
                Object leftMappedElement = contentProvider.getMappedElement(mappingElement, Side.LEFT);
                Object rightMappedElement = contentProvider.getMappedElement(mappingElement, Side.RIGHT);
                mappingItems.add(new MappingItem(mappingElement, leftMappedElement, rightMappedElement));
            }
            if (!mappingItems.isEmpty()) {
                mappingItemsCache.put(element, mappingItems);
            }
            return mappingItems;
        } else {
            return mappingItems;
        }
    }

    /**
     * Adds an item only when both ends are non-null, the item is not already present (the
     * registry's list contains, so MappingItem equality decides) and an anchor is found in each
     * tree.
     */
    protected void populateRenderingDataWithMappingItem(MappingItem mappingItem) {
        Object leftMappedElement = mappingItem.getMappedElement(Side.LEFT);
        Object rightMappedElement = mappingItem.getMappedElement(Side.RIGHT);
        if (leftMappedElement == null || rightMappedElement == null) {
            return;
        }

        if (renderingData.hasData(mappingItem)) {
            return;
        }

        AnchorData leftAnchorData = getAnchorData(leftMappedElement, leftViewer);
        AnchorData rightAnchorData = getAnchorData(rightMappedElement, rightViewer);

        if (leftAnchorData != null && rightAnchorData != null) {
            renderingData.addRenderData(mappingItem, leftAnchorData, rightAnchorData);
        }
    }

    /**
     * Reports on the virtual mappings built by the latest populateRenderingData pass for an
     * element on the given side.
     */
    public boolean hasVirtualMappingItems(Object element, Side side) {
        return virtualMappingItemRegistry.hasMappingItems(element, side);
    }

    /**
     * Returns null when the side has no virtual mappings at all; the list returned is the
     * registry's own list.
     */
    public List<MappingItem> getVirtualMappingItems(Object element, Side side) {
        return virtualMappingItemRegistry.getMappingItems(element, side);
    }

    public void clearVirtualMappingItems() {
        virtualMappingItemRegistry.clear();
    }

    /**
     * An SWTException from testFindItem is treated as not found, and any widget other than a
     * TreeItem also gives null.
     */
    protected TreeItem findTreeItem(Object element, TreeViewer viewer) {
        Widget item = null;
        try {
            item = viewer.testFindItem(element);
        } catch (SWTException e) {
            // item not found, null is returned
        }
        return item instanceof TreeItem ? (TreeItem) item : null;
    }
    
	/**
	 * Finds the element's row, or failing that the row of its nearest ancestor that has one, then
	 * climbs to the outermost collapsed ancestor, since that is the row actually shown. The anchor
	 * is the vertical midpoint of that row: a row at y=40 with height 18 gives 49. visible is
	 * false if any ancestor was collapsed. With no row at all it returns null, and the mapping is
	 * then not drawn.
	 */
	protected AnchorData getAnchorData(Object element, TreeViewer viewer) {
		int x = -1;
		boolean visible = true;
		TreeItem treeItem = findTreeItem(element, viewer);
		if (treeItem == null) {
		    // parent object is used if element isn't found in tree
		    ITreeContentProvider contentProvider = (ITreeContentProvider) viewer.getContentProvider();
		    Object parent = contentProvider.getParent(element);
		    while (treeItem == null && parent != null) {
		        treeItem = findTreeItem(parent, viewer);
		        parent = contentProvider.getParent(parent);
		    }
		}
		if (treeItem != null) {
		    TreeItem lastVisibleTreeItem = treeItem;
		    while (treeItem.getParentItem() != null) {
		        if (!treeItem.getParentItem().getExpanded()) {
		            lastVisibleTreeItem = treeItem.getParentItem();
		            visible = false;
		        }
		        treeItem = treeItem.getParentItem();
		    }
		    x = lastVisibleTreeItem.getBounds().y + lastVisibleTreeItem.getBounds().height / 2;
			return new AnchorData(x, visible);
		} else {
			return null;
		}
	}
	
	/**
	 * A different configuration is applied at once when the widgets exist; otherwise createControl
	 * applies the stored one. Either way the field ends up holding the new value.
	 */
	public void setConfiguration(TreeMapperConfiguration configuration) {
	    if (this.configuration != configuration) {
	        if (isControlCreated()) {
	            configure(configuration);
	        }
	    }
	    this.configuration = configuration;
	}

    /**
     * renderingData is assigned before the right viewer is created, so this becomes true only once
     * createControl has built the right tree.
     */
    protected boolean isControlCreated() {
        if (leftViewer != null && rightViewer != null && renderingData != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires both viewers and the rendering data to exist; installs each side's content and
     * label providers and the renderer config used for line width and color.
     */
    protected void configure(TreeMapperConfiguration configuration) {
        leftViewer.setContentProvider(configuration.getContentProvider(Side.LEFT));
        leftViewer.setLabelProvider(configuration.getLabelProvider(Side.LEFT));
        rightViewer.setContentProvider(configuration.getContentProvider(Side.RIGHT));
        rightViewer.setLabelProvider(configuration.getLabelProvider(Side.RIGHT));
        renderingData.setRendererConfig(configuration.getMappingRendererConfig());
    }

    /**
     * The new provider is passed to resetContent directly because the field is assigned only
     * afterwards; if it is the same object, nothing is reloaded.
     */
    public void setContentProvider(TreeMapperContentProvider contentProvider) {
        if (this.contentProvider != contentProvider) {
            if (input != null && isControlCreated()) {
                resetContent(contentProvider, input);
            }
        }
        this.contentProvider = contentProvider;
    }

    public TreeMapperContentProvider getContentProvider() {
        return contentProvider;
    }

    /**
     * Each tree gets its own input derived from the main input, or null when there is no main
     * input. Caches keyed by old elements are dropped, and both sides' selection histories are
     * cleared.
     */
    protected void resetContent(TreeMapperContentProvider contentProvider, Object input) {
        Object leftInput = input != null ? contentProvider.getTreeInput(input, Side.LEFT) : null;
        leftViewer.setInput(leftInput);
        Object rightInput = input != null ? contentProvider.getTreeInput(input, Side.RIGHT) : null;
        rightViewer.setInput(rightInput);
        mappingItemsCache.clear();
        virtualMappingItemRegistry.clear();

        if (selectionService != null) {
            if (selectionService.hasSelectionHistory(Side.LEFT)) {
                selectionService.clearSelectionHistory(Side.LEFT);
            }
            if (selectionService.hasSelectionHistory(Side.RIGHT)) {
                selectionService.clearSelectionHistory(Side.RIGHT);
            }
        }
    }

    /**
     * Null until createControl has run.
     */
    public Control getControl() {
		return mainCompo;
	}
	
	public TreeViewer getTreeViewer(Side side) {
		return side.isLeft() ? leftViewer : rightViewer;
	}

	protected Link getInputLabelLink(Side side) {
	    return side.isLeft() ? leftInputLabelLink : rightInputLabelLink;
	}

    protected Link getBottomLink(Side side) {
        return side.isLeft() ? leftBottomLink : rightBottomLink;
    }

    /**
     * Compared by identity, so passing the same object again does nothing. After the trees are
     * reloaded, both wait flags and the repaint flag are set so the mapping is recomputed once,
     * after both trees have painted; the renderer's selection is emptied.
     */
    public void setInput(Object input) {
        if (this.input != input) {
            this.input = input;
            if (isControlCreated()) {
                resetContent(contentProvider, input);
                setWaitingForRedraw(true, true);
                needRedrawTreesAfterMapping = true;
                refreshToolbars();
                refreshInputLabels();
                refreshInformationBars();
                mappingRenderer.setSelection(StructuredSelection.EMPTY);
            }
        }
    }

    public Object getInput() {
        return input;
    }

    protected void setWaitingForRedraw(boolean waitingForLeft, boolean waitingForRight) {
        waitingForLeftTreeRedraw = waitingForLeft;
        waitingForRightTreeRedraw = waitingForRight;
    }

    /**
     * Drops the mapping caches before refreshing, since mappings may have changed without a new
     * input. checkSynchro requires a selection service to have been set; forceRedraw schedules a
     * recomputation through the paint listeners.
     */
    public void refresh(boolean forceRedraw, boolean checkSynchro) {
		mappingItemsCache.clear();
		virtualMappingItemRegistry.clear();
		leftViewer.refresh();
		rightViewer.refresh();
		refreshToolbars();
		refreshInputLabels();
		refreshInformationBars();
		if (checkSynchro) {
	        selectionService.synchronizeSelectionIfNeeded();
		}
		if (forceRedraw) {
		    redrawMapping();
		}
	}

    /**
     * Sets both flags so the tree that paints second does the single recomputation, then repaints
     * both trees so their in-tree segments match.
     */
    public void redrawMapping() {
        setWaitingForRedraw(true, true);
        needRedrawTreesAfterMapping = true;
        // redraw two trees, the mapping is redrawn when they are painted
        leftViewer.getTree().redraw();
        rightViewer.getTree().redraw();
    }
	
	/**
	 * Only toolbars that were actually created are updated, so this can be called whatever the
	 * toolbar config contained.
	 */
	public void refreshToolbars() {
	    if (leftToolbarMgr != null) {
	        UpdatableAction.updateActions(leftToolbarMgr);
	    }
	    if (mappingToolbarMgr != null) {
            UpdatableAction.updateActions(mappingToolbarMgr);
        }
	    if (rightToolbarMgr != null) {
            UpdatableAction.updateActions(rightToolbarMgr);
        }
	}

	public void refreshInputLabels() {
        refreshInputLabel(Side.LEFT);
        refreshInputLabel(Side.RIGHT);
	}

    /**
     * The link exists only when the toolbar config asked for an input label; the parent is laid
     * out again because the new text may have a different width.
     */
    public void refreshInputLabel(Side side) {
        Link inputLabelLink = getInputLabelLink(side);
        if (inputLabelLink != null) {
            inputLabelLink.setText(toolbarConfig.getInputLabel(input, side));
            inputLabelLink.getParent().layout(true);
        }
    }

    public void refreshInformationBars() {
        refreshInformationBar(Side.LEFT);
        refreshInformationBar(Side.RIGHT);
    }

    /**
     * No tree input or no main input gives an empty label. If the tree still shows the input
     * derived from the main input, the input label is used; if its input has been replaced, the
     * root label for the current input is used. The grandparent, the side's pane, is laid out
     * again because the link's size may change.
     */
    public void refreshInformationBar(Side side) {
        Link bottomLink = getBottomLink(side);
        if (bottomLink != null && infoBarConfig != null) {
            TreeViewer treeViewer = getTreeViewer(side);
            Object currentTreeInput = treeViewer.getInput();
            if (currentTreeInput != null && input != null) {
                Object initialTreeInput = contentProvider.getTreeInput(input, side);
                if (initialTreeInput != currentTreeInput) {
                    String treeRootLabel = infoBarConfig.getTreeRootLabel(currentTreeInput, side);
                    bottomLink.setText(treeRootLabel);
                } else {
                    String treeInputLabel = infoBarConfig.getTreeInputLabel(initialTreeInput, side);
                    bottomLink.setText(treeInputLabel);
                }
            } else {
                bottomLink.setText(EMPTY_LABEL);
            }
            bottomLink.getParent().getParent().layout(true);
        }
    }

    /**
     * Throws when no selection service has been set.
     */
    protected void checkSelectionService() {
        if (selectionService == null) {
            throw new UnsupportedOperationException(
                    Messages.getMessage("treemapper.selectionServiceNotDefined")); //$NON-NLS-1$
        }
    }

    public void setFocus() {
        sashForm.setFocus();
    }

    /**
     * Clears the listeners and disposes the collaborators it holds; the widgets are not disposed
     * here.
     */
    public void dispose() {
        if (listeners != null) {
            listeners.clear();
        }
        if (configuration != null) {
            configuration.dispose();
        }
        if (contentProvider != null) {
            contentProvider.dispose();
        }
        if (mappingRenderer != null) {
            mappingRenderer.dispose();
        }
        if (selectionService != null) {
            selectionService.dispose();
        }
    	if (dndConfig != null) {
    		dndConfig.dispose();
    	}
    }

    /**
     * The list is created on first use; adding a listener that is already registered has no
     * further effect.
     */
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (listeners == null) {
            listeners = new ListenerList<ISelectionChangedListener>();
        }
        listeners.add(listener);
    }

    /**
     * Left elements come first, then right ones, each in its viewer's selection order; with
     * nothing selected the result is an empty StructuredSelection.
     */
    @Override
    public ISelection getSelection() {
        List<Object> selectedElements = new ArrayList<>();
        populateSelection(selectedElements, Side.LEFT);
        populateSelection(selectedElements, Side.RIGHT);
        return new StructuredSelection(selectedElements);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The selection can only change through the two trees.
     */
    @Override
    public void setSelection(ISelection selection) {
        // readonly
        throw new UnsupportedOperationException();
    }

    private void populateSelection(List<Object> selectedElements, Side side) {
        ITreeSelection structuredSelection = getTreeViewer(side).getStructuredSelection();
        Iterator<?> iter = structuredSelection.iterator();
        while (iter.hasNext()) {
            selectedElements.add(iter.next());
        }
    }

    /**
     * A positive delay creates a new single-thread scheduler for each call; after the delay in
     * milliseconds, the notification is handed to ThreadUtils.runSyncOrAsync. A delay of zero or
     * less notifies on the calling thread straight away.
     */
    public void notifySelectionChanged(int delay) {
        if (delay > 0) {
            ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
            executor.schedule(() -> {
                ThreadUtils.runSyncOrAsync(new Runnable() {

                    @Override
                    public void run() {
                        notifySelectionChanged();
                    }
                });
            }, delay, TimeUnit.MILLISECONDS);
            // the scheduled task still runs, the thread ends afterwards
            executor.shutdown();
        } else {
            notifySelectionChanged();
        }
    }

    /**
     * The selection is read when this runs rather than when the change happened, and the same
     * event object goes to every listener.
     */
    public void notifySelectionChanged() {
        if (listeners != null) {
            SelectionChangedEvent newEvenet = new SelectionChangedEvent(this, getSelection());
            listeners.forEach(l -> l.selectionChanged(newEvenet));
        }
    }

    /**
     * Vertical anchor of one mapping end in tree coordinates, plus whether the element's own row
     * was visible or a collapsed ancestor stood in for it.
     */
    private static class AnchorData {
	    
	    private int position;
	    
	    private boolean visible;
	    
	    public AnchorData(int position, boolean visible) {
	        super();
            this.position = position;
            this.visible = visible;
        }

        public int getPosition() {
            return position;
        }

        public boolean isVisible() {
            return visible;
        }
	}

    /**
     * Indexes the same MappingItems in three ways: a list in registration order, per side from
     * element to its items, and from left element to right element to item. Registering the same
     * pair twice keeps both entries in the list and the side maps, but only the last one in the
     * pair map.
     */
    private static class MappingItemRegistry {

        private List<MappingItem> mappingItems = new ArrayList<>();

        private Map<Side, Map<Object, List<MappingItem>>> side2mappingItemMap = new HashMap<>();

        private Map<Object, Map<Object, MappingItem>> elem2mappingItemMap = new HashMap<>();

        public void clear() {
            mappingItems.clear();
            side2mappingItemMap.clear();
            elem2mappingItemMap.clear();
        }

        /**
         * All three indexes are updated together, so the query methods below always agree with the
         * list.
         */
        public void register(MappingItem mappingItem) {
            mappingItems.add(mappingItem);
            registerSideMappingItem(mappingItem, Side.LEFT);
            registerSideMappingItem(mappingItem, Side.RIGHT);
            registerElemMappingItem(mappingItem);
        }

        private void registerSideMappingItem(MappingItem item, Side side) {
            Map<Object, List<MappingItem>> objMappingItemMap = side2mappingItemMap.get(side);
            if (objMappingItemMap == null) {
                objMappingItemMap = new HashMap<>();
                side2mappingItemMap.put(side, objMappingItemMap);
            }
            Object mappedElement = item.getMappedElement(side);
            List<MappingItem> mappingItems = objMappingItemMap.get(mappedElement);
            if (mappingItems == null) {
                mappingItems = new ArrayList<>();
                objMappingItemMap.put(mappedElement, mappingItems);
            }
            mappingItems.add(item);
        }

        /**
         * Example: an item from L to R is stored as elem2mappingItemMap[L][R]; that is what
         * hasMappingItem looks up.
         */
        private void registerElemMappingItem(MappingItem item) {
            Object leftMappedElem = item.getMappedElement(Side.LEFT);
            Map<Object, MappingItem> map = elem2mappingItemMap.get(leftMappedElem);
            if (map == null) {
                map = new HashMap<>();
                elem2mappingItemMap.put(leftMappedElem, map);
            }
            Object rightMappedElem = item.getMappedElement(Side.RIGHT);
            map.put(rightMappedElem, item);
        }

        /**
         * Linear search through the list, based on MappingItem equality.
         */
        public boolean contains(MappingItem item) {
            return mappingItems.contains(item);
        }

        /**
         * False when the side has no map yet or the element has no items.
         */
        public boolean hasMappingItems(Object mappedElement, Side side) {
            Map<Object, List<MappingItem>> objMappingItemMap = side2mappingItemMap.get(side);
            if (objMappingItemMap != null) {
                List<MappingItem> mappingItems = objMappingItemMap.get(mappedElement);
                if (mappingItems == null || mappingItems.isEmpty()) {
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Returns null, not an empty list, when nothing is known for that side or element, so
         * callers must check for null.
         */
        public List<MappingItem> getMappingItems(Object mappedElement, Side side) {
            Map<Object, List<MappingItem>> objMappingItemMap = side2mappingItemMap.get(side);
            if (objMappingItemMap != null) {
                return objMappingItemMap.get(mappedElement);
            }
            return null;
        }

        /**
         * Returns the registry's own list rather than a copy; clear empties that same list.
         */
        public List<MappingItem> getMappingItems() {
            return mappingItems;
        }

        public boolean hasMappingItem(Object leftElement, Object rightElement) {
            Map<Object, MappingItem> map = elem2mappingItemMap.get(leftElement);
            if (map != null && map.get(rightElement) != null) {
                return true;
            }
            return false;
        }
    }

    /**
     * Holds the rendering data for one redraw: the registered mappings plus the left and right
     * anchors of each, which the renderer reads through the RenderingData interface.
     */
    private static class TreeMapperRenderingData implements RenderingData {

        private MappingRendererConfig rendererConfig;

        private MappingItemRegistry mappingItemRegistry = new MappingItemRegistry();

        private Map<MappingItem, AnchorData> leftAnchorDataMap = new HashMap<>();

        private Map<MappingItem, AnchorData> rightAnchorDataMap = new HashMap<>();

        public TreeMapperRenderingData() {
            
        }

        /**
         * Set by configure; while it is null, width and color fall back to the defaults.
         */
        public void setRendererConfig(MappingRendererConfig rendererConfig) {
            this.rendererConfig = rendererConfig;
        }

        /**
         * Empties the mappings and anchors but keeps the renderer config, since redrawCoreMapping
         * clears this on every pass.
         */
        public void clear() {
            mappingItemRegistry.clear();
            leftAnchorDataMap.clear();
            rightAnchorDataMap.clear();
        }

        /**
         * Registers the item and its two anchors together, so every registered item has both
         * positions.
         */
        public void addRenderData(MappingItem item, AnchorData leftAnchorData,
                AnchorData rightAnchorData) {
            mappingItemRegistry.register(item);
            leftAnchorDataMap.put(item, leftAnchorData);
            rightAnchorDataMap.put(item, rightAnchorData);
        }

        public boolean hasData(MappingItem item) {
            return mappingItemRegistry.contains(item);
        }

        public boolean hasMappingItem(Object leftElement, Object rightElement) {
            return mappingItemRegistry.hasMappingItem(leftElement, rightElement);
        }

        public boolean hasMappingItems(Object mappedElement, Side side) {
            return mappingItemRegistry.hasMappingItems(mappedElement, side);
        }

        public List<MappingItem> getMappingItems() {
            return mappingItemRegistry.getMappingItems();
        }

        /**
         * Gives -1 for an item without an anchor on that side.
         */
        @Override
        public int getYPosition(MappingItem mappingItem, Side side) {
            return side.isLeft() ? getLeftPosition(mappingItem) : getRightPosition(mappingItem);
        }

        /**
         * An item without an anchor on that side counts as not visible.
         */
        @Override
        public boolean isAnchorVisible(MappingItem mappingItem, Side side) {
            return side.isLeft() ? isLeftAnchorVisible(mappingItem) : isRightAnchorVisible(mappingItem);
        }

        public int getLeftPosition(MappingItem item) {
            AnchorData anchorData = leftAnchorDataMap.get(item);
            return anchorData != null ? anchorData.getPosition() : -1;
        }

        public boolean isLeftAnchorVisible(MappingItem item) {
            AnchorData anchorData = leftAnchorDataMap.get(item);
            return anchorData != null ? anchorData.isVisible() : false;
        }

        public int getRightPosition(MappingItem item) {
            AnchorData anchorData = rightAnchorDataMap.get(item);
            return anchorData != null ? anchorData.getPosition() : -1;
        }

        public boolean isRightAnchorVisible(MappingItem item) {
            AnchorData anchorData = rightAnchorDataMap.get(item);
            return anchorData != null ? anchorData.isVisible() : false;
        }

        /**
         * Per-element width from the config, otherwise the default width of 2.
         */
        @Override
        public int getWidth(Object treeElement) {
            return rendererConfig != null ? rendererConfig.getWidth(treeElement) : DEFAULT_MAPPING_WIDTH;
        }

        @Override
        public Color getColor(Object treeElement) {
            return rendererConfig != null ? rendererConfig.getColor(treeElement) : DEFAULT_MAPPING_COLOR;
        }
    }

    /**
     * Does not notify inside the viewer's callback: it hands the work to postExecutorService, and
     * that task then runs notifySelectionChanged through ThreadUtils.runSyncOrAsync, so listeners
     * get the combined selection as it is when the task runs.
     */
    private class TreeMapperSelectionChangedListener implements ISelectionChangedListener {

        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            postExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    ThreadUtils.runSyncOrAsync(new Runnable() {

                        @Override
                        public void run() {
                            notifySelectionChanged();
                        }
                    });
                }
            });
        }
    }
}
