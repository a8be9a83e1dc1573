/*
 * Builds and shows a modal wizard that collects structure choices for a map's input and output
 * connections, using the shared configuration object. addPages may add a map-type selection page
 * first, then builds the input pages followed by the output pages. For each side it picks
 * per-connection start pages, a single default selection page, or a closing summary page, based on
 * how many connections there are and how many columns each has. run opens the dialog and blocks
 * until it closes, after which isCanceled reports whether the user cancelled. canFinish reads the
 * dialog's current page, so it relies on run having created the dialog.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.Messages;
import org.talend.transform.views.wizard.MapperWizardImageHolder;

public class THMapMultiConnectionWizard extends PrevPageTrackingWizard {

    private static final String NO_CONNECTION_NAME = "";

    /**
     * Editor fetched once at construction; it is passed to every selection page and supplies the
     * parent shell in run.
     */
    private Editor editor = Editor.getEditor();

    /**
     * Folder that addPages wraps into the default selection handed to the selection pages.
     */
    private IFolder defaultStructureFolder;

    /*
     * indicates that this is a cancel, nothing should be done.
     */
    private boolean canceled;

    /**
     * When true, per-connection start pages are never built; where structure pages are required, a
     * side gets one default selection page named after its first connection.
     */
    private boolean isCMap;

    /**
     * Created only in run; canFinish dereferences it, so it must exist before the wizard asks
     * whether it can finish.
     */
    private ScrollingWizardDialog dialog;

    private MapCreationComponentConfiguration config;

    /**
     * Set only when no map type preference is stored; performFinish checks whether it was set to
     * decide whether to save the choice.
     */
    private MapTypeSelectionPage mapTypePage;

    /**
     * Image holders are created in addPages, the map-type one only when its page is added; dispose
     * releases whichever exist.
     */
    private MapperWizardImageHolder outputWizardImageHolder;

    private MapperWizardImageHolder inputWizardImageHolder;

    private MapperWizardImageHolder mapTypeWizardImageHolder;

    /**
     * <li>Show the wrapper structure option when only one element input/output row exists.</li>
     * <li>Auto generation is the default for all</li>
     */
    public THMapMultiConnectionWizard(IFolder structFolder, boolean isCMap, MapCreationComponentConfiguration pConfig) {
        defaultStructureFolder = structFolder;
        this.isCMap = isCMap;
        this.config = pConfig;
        // This title is replaced in addPages by one that includes the stored map type's label,
        // when such a preference exists.
        setWindowTitle(isCMap ? Messages.THMapMultiConnectionWizard_cmap_wizardTitle
                : Messages.THMapMultiConnectionWizard_thMap_wizardTitle);
    }

    @Override
    public void addPages() {

        MapTypePreference mapTypePreference = ComponentPreferences.getComponentMapTypePreference();

        // With no stored preference the user picks the type on a page added before all others;
        // otherwise the stored type goes straight into the configuration.
        if (mapTypePreference.equals(MapTypePreference.NONE)) {
            mapTypeWizardImageHolder = new MapperWizardImageHolder();
            mapTypeWizardImageHolder.setCurrentState(3);

            mapTypePage = new MapTypeSelectionPage(this.config, mapTypeWizardImageHolder);
            addPage(mapTypePage);
        } else {
            this.config.setMapType(mapTypePreference.getComponentMapType());

            setWindowTitle(NLS.bind(isCMap ? Messages.THMapMultiConnectionWizard_cMap_wizard_title
                    : Messages.THMapMultiConnectionWizard_tHMap_wizard_title,
                    this.config.getMapType().getLabel()));
        }

        // The selection must be set before the pages below are created, since they receive it as
        // their default.
        this._selection = new StructuredSelection(defaultStructureFolder);
        // Structure import is turned off for both the input and output sides.
        boolean allowStructImport = false;

        inputWizardImageHolder = new MapperWizardImageHolder();
        inputWizardImageHolder.setCurrentState(0);
        
        // Input pages are added before output pages, which fixes their order in the wizard.
        createStartPage(config.getInConnectionStructures(), ConnectionType.IN, true, true, true, allowStructImport,
                inputWizardImageHolder);
        
        outputWizardImageHolder = new MapperWizardImageHolder();
        outputWizardImageHolder.setCurrentState(1);
        
        createStartPage(config.getOutConnectionStructures(), ConnectionType.OUT, true, true, true, allowStructImport,
                outputWizardImageHolder);
    }

    private void createStartPage(Map<IConnection, StructNode> connections, ConnectionType type,
            boolean showWrapperStructureOption, boolean allowAutoGeneration, boolean allowStructSel,
            boolean allowStructImport, MapperWizardImageHolder imageHolder) {
        // If structure pages are not required (two or more connections, none with a single
        // column), only the summary is added; otherwise the helper's result decides. Example:
        // three connections with one single-column connection give one start page for it, then the
        // summary; a single connection gives its page and no summary.
        boolean showWrapperStructSummary = true;
        if (areStructurePagesRequired(connections)) {
            showWrapperStructSummary = createPagesForConnections(connections, type, true, true, true, allowStructImport,
                    imageHolder);
        }

        if (showWrapperStructSummary) {
            createStructCreationSummaryPage(type, imageHolder);
        }
    }

    /**
     * True for zero or one connections, or when any connection's metadata table has exactly one
     * column; the loop stops at the first such connection.
     */
    private static boolean areStructurePagesRequired(Map<IConnection, StructNode> connections) {
        boolean structurePagesRequred = false;
        if (connections.size() <= 1) {
            structurePagesRequred = true;
        } else {
            for (IConnection ic : connections.keySet()) {
                if (ic.getMetadataTable().getListColumns().size() == 1) {
                    structurePagesRequred = true;
                    break;
                }
            }
        }
        return structurePagesRequred;
    }

    private boolean createPagesForConnections(Map<IConnection, StructNode> connections, ConnectionType type,
            boolean showWrapperStructureOption, boolean allowAutoGeneration, boolean allowStructSel, boolean allowStructImport,
            MapperWizardImageHolder imageHolder) {
        // Empty maps and cMap mode both fall through to a single default selection page.
        if ((connections.size() != 0) && !isCMap) {
            // The wrapper structure option is offered only when the side has exactly one
            // connection.
            boolean wrapperStructOpt = connections.size() == 1;
            for (Map.Entry<IConnection, StructNode> connection : connections.entrySet()) {
                IConnection key = connection.getKey();
                String connectionName = key.getName();
                boolean singleCol = key.getMetadataTable().getListColumns().size() == 1;

                // Only display pages for a single connection or for connections with single columns
                if (wrapperStructOpt || singleCol) {
                    // Each flag is the caller's flag combined with this connection's condition;
                    // for example, a lone three-column connection gets the wrapper option but not
                    // structure selection.
                    ThMapStructSelectionStartPage selectPage = new ThMapStructSelectionStartPage(this.editor, connectionName, type,
                            this.config, this.isCMap, showWrapperStructureOption & wrapperStructOpt, allowAutoGeneration,
                            allowStructSel & singleCol, allowStructImport);
                    selectPage.setWizardImageHolder(imageHolder);
                    selectPage.setDefaultSelection(this._selection);
                    addPage(selectPage);
                }
            }

            // Returning true tells the caller to add a summary page after the per-connection
            // pages.
            if (connections.size() > 1) {
                return true;
            }
        } else {
            String connectionName = NO_CONNECTION_NAME;
            if (isCMap) {
                Iterator<IConnection> iterator = connections.keySet().iterator();
                // Map iteration order decides which connection names the page; an empty map yields
                // the empty name.
                connectionName = iterator.hasNext() ? iterator.next().getName() : NO_CONNECTION_NAME;
            }
            createDefaultSelectionPage(type, imageHolder, connectionName);
        }

        return false;
    }

    private void createDefaultSelectionPage(ConnectionType type, MapperWizardImageHolder imageHolder, String connectionName) {
        ThMapStructSelectionPage selectPage = new ThMapStructSelectionPage(this.editor, connectionName, type, this.config,
                this._selection);
        selectPage.setWizardImageHolder(imageHolder);
        addPage(selectPage);
    }

    private void createStructCreationSummaryPage(ConnectionType type, MapperWizardImageHolder imageHolder) {
        ThMapMultiStructCreationEndPage summaryPage = new ThMapMultiStructCreationEndPage(type, this.config, imageHolder);
        addPage(summaryPage);
    }

    @Override
    public void pageChanged(PageChangedEvent evt) {
        // After the default handling, the page now shown is also notified if it listens for page
        // changes, so it learns it has become current.
        super.pageChanged(evt);

        Object selectedPage = evt.getSelectedPage();

        if (selectedPage instanceof IPageChangedListener) {
            ((IPageChangedListener) selectedPage).pageChanged(evt);
        }
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        return super.getNextPage(page);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        return super.getPreviousPage(page);
    }

    public void run() {
        dialog = new ScrollingWizardDialog(editor.getShell(), this) {

            @Override
            protected Point getInitialSize() {
                // Width keeps the dialog's computed default; height becomes 80% of the active
                // workbench window's height, e.g. a 1000-pixel window gives 800.
                Point origSize = super.getInitialSize();

                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                Point size = shell.getSize();
                double preferedHeight = size.y * 0.8;
                return new Point(origSize.x, (int) preferedHeight);
            }

            @Override
            protected Point getInitialLocation(Point initialSize) {
                // Centres on the parent shell if there is one, otherwise on the primary monitor,
                // then clamps the top edge to the monitor's client area. Example: client area y 0,
                // height 1080, centre y 540, dialog height 800: 540 - 400 = 140, min(140, 280) =
                // 140, max(0, 140) = 140. The x position is not clamped.
                Composite parent = getShell().getParent();
                Monitor monitor = getShell().getDisplay().getPrimaryMonitor();
                if (parent != null) {
                    monitor = parent.getMonitor();
                }

                Rectangle monitorBounds = monitor.getClientArea();
                Point centerPoint;
                if (parent != null) {
                    centerPoint = Geometry.centerPoint(parent.getBounds());
                } else {
                    centerPoint = Geometry.centerPoint(monitorBounds);
                }

                return new Point(centerPoint.x - (initialSize.x / 2), Math.max(monitorBounds.y, Math.min(centerPoint.y
                        - (initialSize.y * 1 / 2), monitorBounds.y + monitorBounds.height - initialSize.y)));
            }

            @Override
            protected void updateSizeForPage(IWizardPage page) {
                // Keep the dialog size unchanged when switching pages
            }

            @Override
            public void updateTitleBar() {
                super.updateTitleBar();

                // Place the title image at the top right corner
                FormData layoutData = new FormData();

                // Attaches the image 10 pixels below the top edge and 20 pixels in from the right
                // edge of its parent.
                layoutData.top = new FormAttachment(0, 10);
                layoutData.right = new FormAttachment(100, -20);

                getTitleImageLabel().setLayoutData(layoutData);
            }
        };

        // Blocking means open returns only after the dialog closes, so isCanceled can be read once
        // run returns.
        dialog.setBlockOnOpen(true);
        dialog.open();
    }

    @Override
    public void dispose() {
        // Each holder is null if addPages did not create it, e.g. the map-type holder when a
        // preference was already stored.
        if (inputWizardImageHolder != null) {
            inputWizardImageHolder.dispose();
        }

        if (outputWizardImageHolder != null) {
            outputWizardImageHolder.dispose();
        }

        if (mapTypeWizardImageHolder != null) {
            mapTypeWizardImageHolder.dispose();
        }

        super.dispose();
    }

    @Override
    public boolean performFinish() {
        // Saves the map type choice only if the selection page was added; finishing itself always
        // succeeds.
        if (mapTypePage != null) {
            mapTypePage.setMapTypePreference();
        }
        return true;
    }

    @Override
    public boolean canFinish() {
        IWizardPage currentPage = dialog.getCurrentPage();

        // Can finish only if it is last page
        if ((currentPage.getNextPage() == null) && currentPage.isPageComplete()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean performCancel() {
        // Returning true lets the dialog close; callers check this flag afterwards through
        // isCanceled.
        canceled = true;
        return true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
