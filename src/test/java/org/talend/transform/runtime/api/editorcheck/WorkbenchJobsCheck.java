package org.talend.transform.runtime.api.editorcheck;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.AbstractNode;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.core.model.properties.Property;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.process.IProcess;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.designer.bigdata.common.IGeneratingProcessHolder;
import org.talend.designer.core.model.components.ElementParameter;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.controller.UsedMapsControllerGenerator;
import org.talend.transform.components.maps.ComponentMapType;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.spark.thmaprecord.wizards.StructSelection;
import org.talend.transform.components.spark.utils.StructUtils;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.runtime.api.editorcheck.THMapJob.Column;
import org.talend.transform.runtime.api.editorcheck.THMapJob.Row;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.testrun.view.TestRunView;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.dialog.MultiMapRepositoryReviewDialog;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.gui.ResourceSelectDialog;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapSelectWizard;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.app.EditorApplication;
import com.valtano.transform.struct.StructNode;

/**
 * Test-only plug-in of RuntimeFactoryOsgiIT (early start-up of the workbench that {@code -editor} opens): checks that
 * every bundle resolves, that the activators start and that the classes that the plug-ins' extensions name load, then
 * runs the editor's jobs on the project of the workspace: its DSQL map opened, run in the test run view, its mapping
 * lines and DSQL Script view, the Data Mapper view's items and item actions, each kind of map of the new map wizard
 * opened, the view's create menu and a map made with it, a map exported with its dependencies and its relations, the
 * Spark components' wizards run to their end. It prints a line for each ("check ...") and closes the workbench.
 */
public class WorkbenchJobsCheck implements IStartup {

    static final long WAIT_MS = 60_000;

    private Display display;

    @Override
    public void earlyStartup() {
        display = PlatformUI.getWorkbench().getDisplay();
        try {
            checkBundles();
            checkExtensionClasses();
            IWorkbenchPage page = ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage());
            checkEditorAndTestRun(page);
            checkMappingLinesAndScriptView(page);
            checkDataMapperView(page);
            checkItemActions(page);
            checkNewMapWizards();
            checkMapJobComponent(page);
            checkCreateMenuAndDependencies(page);
            checkSparkComponents();
        } catch (Throwable e) {
            print("check failed: " + e);
            e.printStackTrace(System.out);
        } finally {
            print("check done");
            display.asyncExec(() -> {
                PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().closeAllEditors(false);
                PlatformUI.getWorkbench().close();
            });
        }
    }

    /** A bundle that does not resolve, or whose activator fails, is printed; fragments have neither. */
    void checkBundles() {
        Bundle[] bundles = FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles();
        int started = 0;
        for (Bundle bundle : bundles) {
            boolean fragment = bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null;
            try {
                if (!fragment && (bundle.getState() == Bundle.INSTALLED || bundle.getHeaders().get(Constants.BUNDLE_ACTIVATOR) != null)) {
                    bundle.start();
                    started++;
                } else if (bundle.getState() == Bundle.INSTALLED) {
                    print("check bundle not resolved: " + bundle.getSymbolicName());
                }
            } catch (BundleException | RuntimeException e) {
                print("check bundle not started: " + bundle.getSymbolicName() + ": " + e.getMessage()
                        + (e.getCause() != null ? " (" + e.getCause() + ")" : ""));
            }
        }
        print("check bundles: " + bundles.length + ", activators started: " + started);
    }

    /** The classes that the extensions of the project's plug-ins name (attributes "class", "...Class", "defaultHandler"). */
    void checkExtensionClasses() {
        int classes = 0;
        for (String namespace : Platform.getExtensionRegistry().getNamespaces()) {
            if (!namespace.startsWith("org.talend.transform") && !namespace.startsWith("com.valtano")) {
                continue;
            }
            Bundle bundle = Platform.getBundle(namespace);
            for (IExtension extension : Platform.getExtensionRegistry().getExtensions(namespace)) {
                List<IConfigurationElement> elements = new ArrayList<>(List.of(extension.getConfigurationElements()));
                for (int i = 0; i < elements.size(); i++) {
                    IConfigurationElement element = elements.get(i);
                    elements.addAll(List.of(element.getChildren()));
                    for (String attribute : element.getAttributeNames()) {
                        if (attribute.equals("class") || attribute.endsWith("Class") || attribute.equals("defaultHandler")) {
                            String name = element.getAttribute(attribute).split(":")[0].trim();
                            try {
                                bundle.loadClass(name);
                                classes++;
                            } catch (ClassNotFoundException | RuntimeException | LinkageError e) {
                                print("check class not loaded: " + namespace + " " + extension.getExtensionPointUniqueIdentifier()
                                        + " " + name + ": " + e);
                            }
                        }
                    }
                }
            }
        }
        print("check extension classes loaded: " + classes);
    }

    /** The first DSQL map of the workspace in its editor, then run on its sample in the test run view. */
    void checkEditorAndTestRun(IWorkbenchPage page) throws Exception {
        IFile map = null;
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            AtomicReference<IFile> found = new AtomicReference<>();
            project.accept(resource -> {
                if (resource instanceof IFile && "dsqlmap".equals(resource.getFileExtension()) && found.get() == null) {
                    found.set((IFile) resource);
                }
                return found.get() == null;
            });
            map = map != null ? map : found.get();
        }
        IFile file = map;
        IEditorPart editor = ui(() -> IDE.openEditor(page, file));
        print("check editor: " + ui(() -> editor.getSite().getId() + " " + editor.getTitle()));
        if (editor instanceof DsqlMapEditorPart) {
            DsqlMapEditorPart dsqlEditor = (DsqlMapEditorPart) editor;
            print("check editor trees: " + ui(() -> dsqlEditor.getEditorApi().getTreeMapper().getTreeViewer(Side.LEFT).getTree().getItem(0).getText()
                    + " -> " + dsqlEditor.getEditorApi().getTreeMapper().getTreeViewer(Side.RIGHT).getTree().getItem(0).getText()));
        }

        TestRunView view = ui(() -> (TestRunView) page.showView(TestRunView.ID));
        print("check test run view: " + ui(() -> view.getSampleData() == null ? "no sample"
                : view.getSampleData().getFirstInputSampleFile().getFile().getFullPath().toString()));
        ui(() -> {
            view.executeTestRun();
            return null;
        });
        poll(view::hasTestRunResult);
        print("check test run: " + ui(() -> view.getTestRunResult().getFirstOutputResult().getContent().replaceAll("\\s+", "")));
    }

    /** The tree of the Data Mapper view, expanded: one line a leaf, its path from the top. */
    List<String> checkDataMapperView(IWorkbenchPage page) throws Exception {
        CommonNavigator view = ui(() -> (CommonNavigator) page.showView("org.talend.transform.views.DataMapperView"));
        List<String> items = ui(() -> {
            view.getCommonViewer().expandAll();
            List<String> paths = new ArrayList<>();
            for (TreeItem item : view.getCommonViewer().getTree().getItems()) {
                leaves(item, "", paths);
            }
            return paths;
        });
        for (String item : items) {
            print("check data mapper view: " + item);
        }
        return items;
    }

    /**
     * The DSQL map editor of checkEditorAndTestRun: the rows of its trees that a mapping line leaves (the line's colour
     * beside the tree's inner edge); its DSQL Script view opened by the editor's toolbar button, its text, and the text
     * after each of the view's toolbar actions (the copy one: the clipboard's text); the rows with a line again after a
     * drop of an input element onto an output element, as the output tree's drop listener makes it.
     */
    void checkMappingLinesAndScriptView(IWorkbenchPage page) throws Exception {
        DsqlMapEditorPart editor = ui(() -> (DsqlMapEditorPart) page.getActiveEditor());
        TreeMapper mapper = editor.getEditorApi().getTreeMapper();
        print("check mapper lines: " + settled(() -> linedRows(mapper, Side.LEFT) + " -> " + linedRows(mapper, Side.RIGHT)));

        ui(() -> {
            for (Control c : all(page.getWorkbenchWindow().getShell())) {
                for (ToolItem item : c instanceof ToolBar ? ((ToolBar) c).getItems() : new ToolItem[0]) {
                    if (item.getText().equals("DSQL Script")) {
                        item.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
            return null;
        });
        poll(() -> scriptViewItem(page, "CopyScriptToClipboardAction"));
        print("check script view: " + settled(() -> scriptViewText(page)));
        for (String action : new String[] { "CopyScriptToClipboardAction", "GenerateParamExprAction", "GenerateParamExprAction",
                "SynchronizeDsqlScriptAction", "ClearDsqlScriptAction", "RefreshDsqlScriptAction", "SynchronizeDsqlScriptAction" }) {
            ui(() -> {
                scriptViewItem(page, action).notifyListeners(SWT.Selection, new Event());
                return null;
            });
            print("check script view " + action + ": " + settled(() -> action.startsWith("Copy") ? clipboardText() : scriptViewText(page)));
        }

        print("check mapper drop: " + ui(() -> {
            DSQLMapElem input = (DSQLMapElem) item(mapper.getTreeViewer(Side.LEFT).getTree().getItems(), "id").getData();
            DSQLMapElem output = (DSQLMapElem) item(mapper.getTreeViewer(Side.RIGHT).getTree().getItems(), "total").getData();
            mapper.getTreeViewer(Side.LEFT).setSelection(new StructuredSelection(input));
            editor.getEditorApi().getDsqlMapOperations().performDropOnMapElem(input, output);
            mapper.getTreeViewer(Side.RIGHT).setSelection(new StructuredSelection(output));
            return output.getName() + " = " + output.getDsqlFragment();
        }));
        print("check mapper lines after the drop: " + settled(() -> linedRows(mapper, Side.LEFT) + " -> " + linedRows(mapper, Side.RIGHT)));
    }

    /** The texts of the shown rows of a side of the tree mapper with a line at the tree's edge next to the middle. */
    private String linedRows(TreeMapper mapper, Side side) {
        Tree tree = mapper.getTreeViewer(side).getTree();
        Rectangle area = tree.getClientArea();
        Point origin = tree.toDisplay(side.isLeft() ? area.width - 20 : -20, 0);
        Image image = new Image(display, 40, area.height);
        GC gc = new GC(display);
        gc.copyArea(image, origin.x, origin.y);
        gc.dispose();
        ImageData pixels = image.getImageData();
        image.dispose();
        List<String> rows = new ArrayList<>();
        List<TreeItem> items = new ArrayList<>(List.of(tree.getItems()));
        for (int i = 0; i < items.size(); i++) {
            TreeItem item = items.get(i);
            if (item.getExpanded()) {
                items.addAll(i + 1, List.of(item.getItems()));
            }
            int middle = item.getBounds().y + item.getBounds().height / 2;
            boolean lined = false;
            for (int y = Math.max(0, middle - 2); y <= Math.min(area.height - 1, middle + 2); y++) {
                for (int x = 0; x < 40; x++) {
                    RGB rgb = pixels.palette.getRGB(pixels.getPixel(x, y));
                    lined |= rgb.red < 40 && Math.abs(rgb.green - 128) < 40 && Math.abs(rgb.blue - 128) < 40;
                }
            }
            if (lined && middle > 0 && middle < area.height) {
                rows.add(item.getText());
            }
        }
        return String.join(", ", rows);
    }

    private static TreeItem item(TreeItem[] items, String text) {
        for (TreeItem item : items) {
            TreeItem found = item.getText().equals(text) ? item : item(item.getItems(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The item of the DSQL Script view's toolbar whose action is of the class named; null while the view is not open. */
    private ToolItem scriptViewItem(IWorkbenchPage page, String action) {
        for (Control c : all(page.getWorkbenchWindow().getShell())) {
            for (ToolItem item : c instanceof ToolBar ? ((ToolBar) c).getItems() : new ToolItem[0]) {
                if (item.getData() instanceof ActionContributionItem
                        && ((ActionContributionItem) item.getData()).getAction().getClass().getSimpleName().equals(action)) {
                    return item;
                }
            }
        }
        return null;
    }

    private String clipboardText() {
        Clipboard clipboard = new Clipboard(display);
        Object text = clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        return String.valueOf(text).replaceAll("\\s+", " ");
    }

    /** The text of the DSQL Script view (the text control beside its toolbar), on one line. */
    private String scriptViewText(IWorkbenchPage page) {
        Composite view = scriptViewItem(page, "CopyScriptToClipboardAction").getParent();
        while (find(view, StyledText.class) == null) {
            view = view.getParent();
        }
        return find(view, StyledText.class).getText().replaceAll("\\s+", " ");
    }

    /** Asks the display's thread until two answers half a second apart are the same (at most 20 times), and gives it. */
    private String settled(Callable<String> answer) throws Exception {
        String last = null;
        for (int i = 0; i < 20; i++) {
            Thread.sleep(500);
            String value = ui(answer);
            if (value.equals(last)) {
                return value;
            }
            last = value;
        }
        return last;
    }

    private static void leaves(TreeItem item, String parent, List<String> paths) {
        String path = parent + item.getText();
        if (item.getItemCount() == 0) {
            paths.add(path);
        }
        for (TreeItem child : item.getItems()) {
            leaves(child, path + " > ", paths);
        }
    }

    /**
     * The new map wizard as the Data Mapper view's create menu runs it: each kind of map but the plain one chosen in its
     * first dialog, then the wizard of that kind opened, its title and first page printed, and closed. The dialogs run
     * their own event loops; this thread only looks at them.
     */
    void checkNewMapWizards() throws Exception {
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i == 0 || i < kinds.size(); i++) {
            display.asyncExec(NewMapSelectWizard::runWizard);
            Shell select = poll(() -> shell(ElementListSelectionDialog.class, true));
            if (i == 0) {
                kinds.addAll(ui(() -> {
                    List<String> items = new ArrayList<>();
                    for (TableItem item : find(select, Table.class).getItems()) {
                        items.add(item.getText());
                    }
                    return items;
                }));
                kinds.remove("Map");
                print("check new map kinds: " + String.join(", ", kinds));
            }
            String kind = kinds.get(i);
            chooseKind(select, kind);
            Shell wizard = poll(() -> shell(WizardDialog.class, false));
            print("check new map wizard " + kind + ": " + ui(() -> {
                WizardDialog dialog = (WizardDialog) wizard.getData();
                List<String> pages = new ArrayList<>();
                for (IWizardPage page : dialog.getCurrentPage().getWizard().getPages()) {
                    pages.add(page.getName());
                }
                String text = dialog.getCurrentPage().getWizard().getClass().getSimpleName() + " " + pages;
                dialog.close();
                return text;
            }));
        }
    }

    /**
     * The map job component as the job designer opens it: the tHMap node tHMap_3 of the job Billing, with no
     * map yet, input customers(custId, name, city) and outputs labels(line1, zip) and audit(custId, seen), opened: its
     * wizard run to its end with the DSQL map (then as tHMap_4 with the standard map), the parameters it writes, the
     * files of the map and its structures, the component's problems (none), the map's editor and its trees; a node
     * whose input has no columns refused with its message; the used maps chosen in their dialog (tHMap_3 and orders).
     * Each is printed and compared with what is expected ("check failed" when it differs). The files made are removed
     * at the end: the sample project stays as the build wrote it.
     */
    void checkMapJobComponent(IWorkbenchPage page) throws Exception {
        try {
            checkMapJobWizards(page);
        } finally {
            ui(() -> page.closeAllEditors(false));
            remove("Maps/Jobs", "Structures/Jobs", ".settings/org.talend.transform/dependencies/Maps/Jobs",
                    ".settings/org.talend.transform/dependencies/Structures");
        }
    }

    /** Removes the folders of the sample project. */
    private static void remove(String... folders) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SHOP");
        for (String folder : folders) {
            if (project.getFolder(folder).exists()) {
                project.getFolder(folder).delete(true, null);
            }
        }
    }

    /**
     * The Data Mapper view's item actions, run from its context menu as a user does, in a folder Maps/sales
     * that the check adds (and removes at the end): the map copied and pasted there, saved in its editor, renamed (a
     * name taken in the folder refused), pasted again where its name is taken (a free name), the maps deleted. Prints
     * the menu of a map, what each action left in the project, the dialogs that opened and the failures logged
     * ("ERROR" lines of the standard error).
     */
    void checkItemActions(IWorkbenchPage page) throws Exception {
        CommonNavigator view = ui(() -> (CommonNavigator) page.showView("org.talend.transform.views.DataMapperView"));
        IProject project = null;
        for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            project = p.getFile("talend.project").exists() ? p : project;
        }
        IFile map = project.getFile("Maps/orders.dsqlmap");
        IFolder sales = project.getFolder("Maps/sales");
        IFile copy = sales.getFile("orders.dsqlmap");
        IFile returns = sales.getFile("returns.dsqlmap");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                log.write(b);
            }
        }, true));
        try {
            sales.create(true, true, null);
            print("check item menu orders.dsqlmap: " + menu(view, map).keySet());
            run(menu(view, map).get("Copy"));
            run(menu(view, sales).get("Paste"));
            print("check item paste: " + files(sales) + " logged " + failures(log));

            IEditorPart editor = ui(() -> IDE.openEditor(page, copy));
            ui(() -> {
                editor.doSave(new NullProgressMonitor());
                return page.closeEditor(editor, false);
            });
            print("check item save: logged " + failures(log));

            print("check item rename: " + rename(menu(view, copy).get("Rename"), "returns") + " " + files(sales)
                    + " logged " + failures(log));
            run(menu(view, sales).get("Paste"));
            print("check item rename to a name taken: " + rename(menu(view, returns).get("Rename"), "orders"));
            run(menu(view, sales).get("Paste"));
            print("check item paste to a name taken: " + files(sales));

            IAction delete = menu(view, returns, copy, sales.getFile("orders_copy.dsqlmap")).get("Delete");
            display.asyncExec(delete::run);
            Thread.sleep(1000);
            String property = new String(sales.getFile("returns_0.1.properties").getContents(true).readAllBytes());
            print("check item delete: dialogs " + dialogs() + " deleted " + property.contains("deleted=\"true\"") + " logged "
                    + failures(log));
            print("check item view: " + ui(() -> {
                view.getCommonViewer().refresh();
                view.getCommonViewer().expandAll();
                List<String> paths = new ArrayList<>();
                for (TreeItem item : view.getCommonViewer().getTree().getItems()) {
                    leaves(item, "", paths);
                }
                return paths.stream().filter(path -> path.contains("sales")).collect(Collectors.toList());
            }));
        } finally {
            System.setErr(err);
            sales.delete(true, null);
            IFolder index = project.getFolder(".settings/org.talend.transform/dependencies/Maps/sales");
            if (index.exists()) {
                index.delete(true, null);
            }
        }
    }

    private void checkMapJobWizards(IWorkbenchPage page) throws Exception {
        String trees = "root[row (0:*)[custId, name, city]] -> OutputWrapper[labels (MAP)[labelsRecord (0:*)[line1, zip]], "
                + "audit (MAP)[auditRecord (0:*)[custId, seen]]]";
        for (ComponentMapType type : ComponentMapType.values()) {
            String name = type == ComponentMapType.DSQL_MAP ? "tHMap_3" : "tHMap_4";
            MapperComponent component = billingNode(name, "");
            runMapJobWizard(component, type);
            String structures = "Structures/Jobs/Billing/" + name;
            expect("tHMap " + type, ui(() -> component.getMapPathParam() + " "
                    + component.getElementParameter(MapperComponent.SOURCE_GENERATED_TDM_STRUCT_PATH).getValue() + " "
                    + component.getElementParameter(MapperComponent.TARGET_GENERATED_TDM_STRUCT_PATH).getValue()),
                    "Jobs/Billing/" + name + " \"" + structures + "/customers.avsc\" \"" + structures + "/OutputWrapper.avsc\"");
            expect("tHMap " + type + " structures", members(component.getProject().getFolder(structures)),
                    "[OutputWrapper.avsc, OutputWrapper_0.1.properties, auditRecord.avsc, auditRecord_0.1.properties, "
                            + "customers.avsc, customers_0.1.properties, labelsRecord.avsc, labelsRecord_0.1.properties]");
            // the standard map is the host's own map, which its stand-in writes in a form of its own
            expect("tHMap " + type + " maps", members(component.getProject().getFolder("Maps/Jobs/Billing")),
                    "[tHMap_3.dsqlmap, tHMap_3_0.1.properties" + (type == ComponentMapType.STANDARD_MAP ? ", tHMap_4.xml, tHMap_4_0.1.properties]" : "]"));
            expect("tHMap " + type + " problems", ui(() -> String.valueOf(component.getProblems())), "null");
            expect("tHMap " + type + " editor", ui(() -> {
                if (type == ComponentMapType.STANDARD_MAP) {
                    // the host's map editor is a stand-in: the map becomes its current node, its functions view shows
                    MapNode map = (MapNode) Editor.getOrCreateEditor().getCurrentMainNode();
                    return page.getActivePart().getSite().getId() + " " + map.getName() + " " + node(map.getInputMapElem())
                            + " -> " + node(map.getOutputMapElem());
                }
                IEditorPart editor = page.getActiveEditor();
                TreeMapper mapper = ((DsqlMapEditorPart) editor).getEditorApi().getTreeMapper();
                mapper.getTreeViewer(Side.LEFT).expandAll();
                mapper.getTreeViewer(Side.RIGHT).expandAll();
                return editor.getTitle() + " " + tree(mapper.getTreeViewer(Side.LEFT).getTree().getItem(0)) + " -> "
                        + tree(mapper.getTreeViewer(Side.RIGHT).getTree().getItem(0));
            }), type == ComponentMapType.DSQL_MAP ? name + " " + trees
                    : "com.valtano.transform.funcView " + name + " " + trees.replaceAll(" \\([^)]*\\)", ""));
        }

        MapperComponent noColumns = THMapJob.tHMapNode("Billing", "tHMap_5", "", List.of(new Row("customers")),
                List.of(new Row("labels", new Column("line1", "id_String"))));
        display.asyncExec(() -> noColumns.open(display));
        Shell refused = poll(() -> shell(MessageDialog.class, false));
        expect("tHMap refused", ui(() -> {
            String text = refused.getText() + ": " + all(refused).stream().filter(c -> c instanceof Label)
                    .map(c -> ((Label) c).getText().replace('\n', ' ')).filter(t -> !t.isBlank()).collect(Collectors.joining(" "));
            ((MessageDialog) refused.getData()).close();
            return text;
        }), "tHMap: The connection customers (input) has no schema. Add columns to the schemas of these connections before "
                + "the map is created.");
        checkUsedMaps();
        checkSavedStructuresFound(page, trees);
    }

    /** The tHMap node of the job Billing with the map path given, its input customers and outputs labels and audit. */
    private static MapperComponent billingNode(String name, String mapPath) {
        return THMapJob.tHMapNode("Billing", name, mapPath,
                List.of(new Row("customers", new Column("custId", "id_Integer"), new Column("name", "id_String"),
                        new Column("city", "id_String"))),
                List.of(new Row("labels", new Column("line1", "id_String"), new Column("zip", "id_String")),
                        new Row("audit", new Column("custId", "id_Integer"), new Column("seen", "id_Date"))));
    }

    /** Opens the component as the designer does (double click) and runs its wizard: the map type chosen, Next to the end, Finish. */
    private void runMapJobWizard(MapperComponent component, ComponentMapType type) throws Exception {
        AtomicReference<Object> opened = new AtomicReference<>();
        display.asyncExec(() -> {
            try {
                opened.set(component.open(display));
            } catch (RuntimeException | Error e) {
                opened.set(e);
            }
        });
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        ui(() -> {
            for (Control c : all(wizard)) {
                if (c instanceof Button && c.getData() instanceof ComponentMapType) {
                    ((Button) c).setSelection(c.getData() == type);
                    if (c.getData() == type) {
                        c.notifyListeners(SWT.Selection, null);
                    }
                }
            }
            for (String label : new String[] { "&Next >", "&Next >", "&Next >", "&Finish" }) {
                for (Control c : wizard.isDisposed() ? List.<Control>of() : all(wizard)) {
                    if (c instanceof Button && ((Button) c).getText().equals(label) && c.isEnabled()) {
                        c.notifyListeners(SWT.Selection, null);
                        break;
                    }
                }
            }
            return null;
        });
        Object result = poll(opened::get);
        if (result instanceof Throwable) {
            throw new IllegalStateException((Throwable) result);
        }
    }

    /**
     * The used maps parameter as its property section draws it (UsedMapsControllerGenerator): its button opens the maps
     * dialog, tHMap_3 and orders are chosen, OK; the parameter holds both.
     */
    void checkUsedMaps() throws Exception {
        INode node = THMapJob.tHMapNode("Billing", "tHMap_6", "", List.of(), List.of()).getOriginalNode();
        IElementParameter usedMaps = node.getElementParameter("USED_MAPS");
        Shell section = ui(() -> new Shell(display));
        Map<String, Object> answers = Map.of("getElement", node, "getComposite", section, "getHashCurControls", new HashMap<>());
        IDynamicProperty property = (IDynamicProperty) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IDynamicProperty.class }, (proxy, method, args) -> answers.get(method.getName()));
        UsedMapsControllerGenerator generator = new UsedMapsControllerGenerator();
        generator.setDynamicProperty(property);
        ui(() -> generator.generate().createControl(section, usedMaps, 1, 1, 0, null));
        display.asyncExec(() -> find(section, Button.class).notifyListeners(SWT.Selection, null));
        Shell dialog = poll(() -> shell(MultiMapRepositoryReviewDialog.class, false));
        ui(() -> {
            Tree tree = find(dialog, Tree.class);
            List<TreeItem> chosen = new ArrayList<>();
            List<TreeItem> items = new ArrayList<>(List.of(tree.getItems()));
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setExpanded(true);
                items.addAll(List.of(items.get(i).getItems()));
                if (List.of("tHMap_3.dsqlmap", "orders.dsqlmap").contains(items.get(i).getText())) {
                    chosen.add(items.get(i));
                }
            }
            tree.setSelection(chosen.toArray(new TreeItem[0]));
            for (Control c : all(dialog)) {
                if (c instanceof Button && ((Button) c).getText().equals("OK")) {
                    c.notifyListeners(SWT.Selection, null);
                }
            }
            return null;
        });
        // the parameter's command runs once the dialog's open has returned: until then it holds its first value, ""
        String value = (String) poll(() -> dialog.isDisposed() && !"".equals(usedMaps.getValue()) ? usedMaps.getValue() : null);
        expect("used maps", new TreeSet<>(List.of(value.split(","))).toString(), "[\"Jobs/Billing/tHMap_3\", \"orders\"]");
        ui(() -> {
            section.dispose();
            return null;
        });
    }

    /**
     * What the host saved for tHMap_3 found again: its structures offered by the host's structure select dialog, listed
     * by the Data Mapper view with its map, and read again as the next start reads the project's structures (the
     * runtime's nodes of the job forgotten, then EditorApplication.loadStructures): the component finds its map and
     * structures and has no problem.
     */
    void checkSavedStructuresFound(IWorkbenchPage page, String trees) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SHOP");
        display.asyncExec(() -> ResourceSelectDialog.showDialog(display.getActiveShell(), "Structure", project, null,
                StructNode.TYPE, "Structures", value -> { }, true, false, false));
        Shell select = poll(() -> shell(ListDialog.class, true));
        expect("structure select dialog", ui(() -> {
            List<String> items = new ArrayList<>();
            for (TableItem item : find(select, Table.class).getItems()) {
                items.add(item.getText());
            }
            select.close();
            return items.stream().filter(i -> i.contains("tHMap_3")).collect(Collectors.toList()).toString();
        }), "[Structures/Jobs/Billing/tHMap_3/OutputWrapper.avsc, Structures/Jobs/Billing/tHMap_3/auditRecord.avsc, "
                + "Structures/Jobs/Billing/tHMap_3/customers.avsc, Structures/Jobs/Billing/tHMap_3/labelsRecord.avsc]");
        List<String> view = checkDataMapperView(page);
        expect("data mapper view has the map and its structures", String.valueOf(view.containsAll(List.of(
                "Data Mapper > Maps > Jobs > Billing > tHMap_3.dsqlmap",
                "Data Mapper > Structures > Jobs > Billing > tHMap_3 > customers.avsc",
                "Data Mapper > Structures > Jobs > Billing > tHMap_3 > OutputWrapper.avsc"))), "true");

        AppRuntimeImpl runtime = AppRuntimeImpl.getDefault();
        for (BaseMainNode node : runtime.getMainNodes()) {
            if (node.getFullIdentifyingPath().startsWith("/SHOP/Structures/Jobs/")) {
                runtime.forgetMainNode(node);
            }
        }
        Method load = EditorApplication.class.getDeclaredMethod("loadStructures", IProject.class);
        load.setAccessible(true);
        load.invoke(null, project);
        MapperComponent component = billingNode("tHMap_3", "Jobs/Billing/tHMap_3");
        expect("tHMap read again", ui(() -> node(component.findMap().getInputStruct().getRootElem()) + " -> "
                + node(component.findMap().getOutputStruct().getRootElem()) + ", problems: " + component.getProblems()),
                trees.replaceAll(" \\([^)]*\\)", "") + ", problems: null");
    }

    /** The names of the folder's files. */
    private static String members(IFolder folder) throws CoreException {
        List<String> names = new ArrayList<>();
        for (IResource file : folder.members()) {
            names.add(file.getName());
        }
        return names.toString();
    }

    /** Prints what was found and fails the check when it is not what is expected. */
    private static void expect(String what, String found, String expected) {
        print("check " + what + ": " + found);
        if (!expected.equals(found)) {
            throw new IllegalStateException(what + ": expected " + expected);
        }
    }

    /** The node's name and, in brackets, its children's. */
    private static String node(BaseNode node) {
        List<String> children = new ArrayList<>();
        for (BaseNode child : node.getChildren()) {
            children.add(node(child));
        }
        return node.getName() + (children.isEmpty() ? "" : children.toString());
    }

    /** The item's text and, in brackets, its children's. */
    private static String tree(TreeItem item) {
        List<String> children = new ArrayList<>();
        for (TreeItem child : item.getItems()) {
            children.add(tree(child));
        }
        return item.getText() + (children.isEmpty() ? "" : children.toString());
    }

    /** The failures logged since the last call. */
    private static List<String> failures(ByteArrayOutputStream log) {
        List<String> lines = log.toString().lines().filter(l -> l.contains("ERROR")).collect(Collectors.toList());
        log.reset();
        return lines;
    }

    /** The actions of the view's context menu on these elements, by their text. */
    private Map<String, IAction> menu(CommonNavigator view, Object... elements) throws Exception {
        return ui(() -> {
            view.getCommonViewer().refresh();
            view.getCommonViewer().setSelection(new StructuredSelection(elements), true);
            MenuManager menu = new MenuManager();
            view.getNavigatorActionService().setContext(new ActionContext(view.getCommonViewer().getSelection()));
            view.getNavigatorActionService().fillContextMenu(menu);
            Map<String, IAction> actions = new LinkedHashMap<>();
            for (IContributionItem item : menu.getItems()) {
                if (item instanceof ActionContributionItem) {
                    IAction action = ((ActionContributionItem) item).getAction();
                    actions.put(action.getText(), action);
                }
            }
            return actions;
        });
    }

    private void run(IAction action) throws Exception {
        ui(() -> {
            action.run();
            return null;
        });
    }

    /**
     * The Data Mapper view's jobs on the project SHOP: the create menu's new map and the relations made when it was
     * saved, a map's dependencies exported with it. The files made are removed at the end.
     */
    void checkCreateMenuAndDependencies(IWorkbenchPage page) throws Exception {
        CommonNavigator view = ui(() -> (CommonNavigator) page.showView("org.talend.transform.views.DataMapperView"));
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SHOP");
        try {
            checkCreateMenu(view, project.getFolder("Maps"));
            checkRelations(project);
            checkExportWithDependencies(view, project.getFile("Maps/orders.dsqlmap"));
        } finally {
            ui(() -> page.closeAllEditors(false));
            for (String file : new String[] { "Maps/ordersFlat.xml", "Maps/ordersFlat_0.1.properties", "Structures/orders_flat.avsc",
                    "Structures/orders_flat_0.1.properties", "Maps/plainmap.xml", "Maps/plainmap_0.1.properties",
                    "Structures/parts.avsc", "Structures/parts_0.1.properties", "metadata" }) {
                if (project.findMember(file) != null) {
                    project.findMember(file).delete(true, null);
                }
            }
        }
    }

    /**
     * The create menu of the view's context menu on the Maps folder: its entries; Map runs the new map wizard, whose
     * Flattening map is finished on the structure orders.avsc, then its Map (plainmap); Structure on the Structures
     * folder (parts); the map file made and the view's leaves under Maps and of parts.
     */
    void checkCreateMenu(CommonNavigator view, IFolder maps) throws Exception {
        List<String> entries = new ArrayList<>();
        for (IContributionItem item : createMenu(view, maps)) {
            entries.add(((ActionContributionItem) item).getAction().getText());
        }
        print("check create menu: " + String.join(", ", entries));
        Shell shell = newItemWizard(view, maps, "Map", "Flattening map", "ordersFlat");
        WizardDialog wizard = ui(() -> (WizardDialog) shell.getData());
        print("check create menu wizard folder: "
                + ui(() -> ((WizardNewFileCreationPage) wizard.getCurrentPage()).getContainerFullPath()));
        press(shell, "Next");
        ui(() -> {
            org.eclipse.swt.widgets.List structures = find((Composite) wizard.getCurrentPage().getControl(), org.eclipse.swt.widgets.List.class);
            structures.setSelection(structures.indexOf("Structures/orders"));
            structures.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        press(shell, "Next");
        ui(() -> {
            WizardNewFileCreationPage page = (WizardNewFileCreationPage) wizard.getCurrentPage();
            page.setContainerFullPath(new org.eclipse.core.runtime.Path("/SHOP/Structures"));
            page.setFileName("orders_flat");
            return null;
        });
        press(shell, "Next");
        press(shell, "Next");
        press(shell, "Finish");
        poll(() -> shell.isDisposed() && maps.getFile("ordersFlat.xml").exists());
        print("check create menu new map: " + maps.getFile("ordersFlat.xml").getFullPath());
        // the host's wizards finish (save their node) as Finish is pressed
        press(newItemWizard(view, maps, "Map", "Map", "plainmap"), "Finish");
        press(newItemWizard(view, maps.getProject().getFolder("Structures"), "Structure", null, "parts"), "Finish");
        for (String leaf : checkDataMapperView(view.getSite().getPage())) {
            if (leaf.contains("Maps >") || leaf.contains("parts")) {
                print("check create menu data mapper view: " + leaf);
            }
        }
    }

    /**
     * The wizard that the create menu's entry opens on the folder (after the kind of map chosen, where one is given), the
     * name given on its first page: its shell.
     */
    private Shell newItemWizard(CommonNavigator view, IFolder folder, String entry, String kind, String name) throws Exception {
        display.asyncExec(action(createMenu(view, folder), entry)::run);
        if (kind != null) {
            chooseKind(poll(() -> shell(ElementListSelectionDialog.class, true)), kind);
        }
        Shell shell = poll(() -> shell(WizardDialog.class, false));
        ui(() -> {
            ((WizardNewFileCreationPage) ((WizardDialog) shell.getData()).getCurrentPage()).setFileName(name);
            return null;
        });
        return shell;
    }

    /** The entries of the Create menu of the view's context menu on the element. */
    private IContributionItem[] createMenu(CommonNavigator view, Object element) throws Exception {
        for (IContributionItem item : contextMenu(view, element)) {
            if (item instanceof MenuManager && "Create".equals(((MenuManager) item).getMenuText())) {
                return ((MenuManager) item).getItems();
            }
        }
        throw new IllegalStateException("no Create menu");
    }

    /** Export Items on the map, with its dependencies, to a new folder of the workspace's metadata: the files there. */
    void checkExportWithDependencies(CommonNavigator view, IFile map) throws Exception {
        java.nio.file.Path target = Platform.getStateLocation(FrameworkUtil.getBundle(getClass())).append("export").toFile().toPath();
        display.asyncExec(action(contextMenu(view, map), "Export Items")::run);
        Shell shell = poll(() -> shell(WizardDialog.class, false));
        ui(() -> {
            Composite page = (Composite) ((WizardDialog) shell.getData()).getCurrentPage().getControl();
            find(page, Text.class).setText(target.toString());
            for (Control c : all(page)) {
                if (c instanceof Button && ((Button) c).getText().equals("Export dependencies")) {
                    ((Button) c).setSelection(true);
                }
            }
            return null;
        });
        press(shell, "Finish");
        try (Stream<java.nio.file.Path> files = Files.walk(target)) {
            print("check export with dependencies: " + files.filter(Files::isRegularFile).map(f -> target.relativize(f).toString())
                    .sorted().collect(Collectors.joining(", ")));
        }
    }

    /** The relations that the studio's relation builder holds between the project's items (made as they were saved), by their files. */
    void checkRelations(IProject project) throws Exception {
        Map<String, String> files = new HashMap<>();
        project.accept(resource -> {
            Property property = TransformContentManager.getInstance().getProperty(resource);
            if (property != null) {
                files.put(property.getId(), resource.getName());
            }
            return true;
        });
        RelationshipItemBuilder.getInstance().getRelations().forEach((item, related) -> {
            if (files.containsKey(item.getId())) {
                print("check relations: " + files.get(item.getId()) + " -> "
                        + related.stream().map(r -> files.get(r.getId())).sorted().collect(Collectors.joining(", ")));
            }
        });
    }

    /** The items of the view's context menu on the element, as the menu shows them. */
    private IContributionItem[] contextMenu(CommonNavigator view, Object element) throws Exception {
        return ui(() -> {
            view.getSite().getPage().activate(view);
            view.getCommonViewer().setSelection(new StructuredSelection(element), true);
            Menu menu = view.getCommonViewer().getControl().getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            menu.notifyListeners(SWT.Hide, new Event());
            return ((MenuManager) menu.getData(MenuManager.MANAGER_KEY)).getItems();
        });
    }

    private static IAction action(IContributionItem[] items, String text) {
        for (IContributionItem item : items) {
            if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
                return ((ActionContributionItem) item).getAction();
            }
        }
        throw new IllegalStateException("no action " + text);
    }

    /** The kind of map chosen in the first dialog of the new map wizard. */
    private void chooseKind(Shell select, String kind) throws Exception {
        ui(() -> {
            select(select, kind);
            for (Control c : all(select)) {
                if (c instanceof Button && ((Button) c).getText().equals("OK")) {
                    c.notifyListeners(SWT.Selection, null);
                    break;
                }
            }
            return null;
        });
    }

    /**
     * The rename wizard that the action opens, given the name: the page's error, else the wizard finished (the
     * dialog closed) or still open.
     */
    private String rename(IAction action, String name) throws Exception {
        display.asyncExec(action::run);
        Shell shell = poll(() -> shell(WizardDialog.class, false));
        String error = ui(() -> {
            find(shell, Text.class).setText(name);
            return ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
        });
        if (error != null) {
            ui(() -> ((WizardDialog) shell.getData()).close());
            return "refused: " + error;
        }
        display.asyncExec(() -> {
            for (Control c : all(shell)) {
                if (c instanceof Button && ((Button) c).getText().replace("&", "").equals("Finish")) {
                    c.notifyListeners(SWT.Selection, null);
                }
            }
        });
        Thread.sleep(500);
        if (ui(shell::isDisposed)) {
            return "done";
        }
        List<String> dialogs = dialogs();
        ui(() -> ((WizardDialog) shell.getData()).close());
        return "still open " + dialogs;
    }

    /** The texts of the dialogs open, which are closed. */
    private List<String> dialogs() throws Exception {
        return ui(() -> {
            List<String> texts = new ArrayList<>();
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && shell.getParent() != null && !(shell.getData() instanceof WizardDialog)) {
                    for (Control c : all(shell)) {
                        if (c instanceof Label && !((Label) c).getText().isEmpty()) {
                            texts.add(shell.getText() + ": " + ((Label) c).getText());
                        }
                    }
                    shell.close();
                }
            }
            return texts;
        });
    }

    private static List<String> files(IFolder folder) throws Exception {
        folder.refreshLocal(IResource.DEPTH_ONE, null);
        List<String> names = new ArrayList<>();
        for (IResource member : folder.members()) {
            names.add(member.getName());
        }
        Collections.sort(names);
        return names;
    }

    /** A Spark job of the designer: its data process gives the Avro schemas of its rows. */
    static class SparkJob extends org.talend.designer.core.ui.editor.process.Process implements IGeneratingProcessHolder {
        SparkJob(String name) {
            super(THMapJob.jobProperty(name));
        }

        @Override
        public IGeneratingProcess getOrCreateDataProcess() {
            return AvroRecordStructGenerator::new;
        }
    }

    /** A main connection: its name, then "column:type" for each column. */
    static Row row(String name, String... columns) {
        return new Row(name, Arrays.stream(columns).map(c -> new Column(c.split(":")[0], c.split(":")[1])).toArray(Column[]::new));
    }

    /**
     * A Spark component dropped in the job and connected: the designer's node with its parameters and connections, and
     * the component's external node sharing them.
     */
    static TDMExternalNodeProvider sparkNode(SparkJob job, String name, List<Row> in, List<Row> out, Object... parameters) {
        IComponent component = new IComponent() {
            public String getName() { return name; }
            public String getPaletteType() { return "SPARK"; }
            public IProcess getProcess() { return null; }
            public ImageDescriptor getIcon32() { return null; }
            public String getPluginExtension() { return "org.talend.transform.components.spark"; }
        };
        Node node = new Node(component);
        node.setProcess(job);
        node.setUniqueName(name + "_" + (job.getGraphicalNodes().size() + 1));
        TDMExternalNodeProvider provider = new TDMExternalNodeProvider();
        provider.setComponent(component);
        provider.setUniqueName(node.getUniqueName());
        provider.setProcess(job);
        for (AbstractNode n : List.of(node, provider)) {
            n.setIncomingConnections(new ArrayList<>(in));
            n.setOutgoingConnections(new ArrayList<>(out));
        }
        List<Object> all = new ArrayList<>(List.of(parameters));
        for (String side : new String[] { "I", "O" }) {
            for (String change : new String[] { "UPDATE", "ADDED", "REMOVED" }) {
                all.addAll(Arrays.asList(side + "_CONNECTION_" + change, null)); // the connection changes the designer records
            }
        }
        for (int i = 0; i < all.size(); i += 2) {
            ElementParameter parameter = new ElementParameter(node);
            parameter.setName((String) all.get(i));
            parameter.setValue(all.get(i + 1));
            node.addElementParameter(parameter);
            provider.addElementParameter(parameter);
        }
        node.setExternalNode(provider);
        provider.setOriginalNode(node);
        job.getGraphicalNodes().add(node);
        provider.initialize();
        return provider;
    }

    /**
     * The Spark job components of 012 in a job "SparkLoad", as the job designer opens them
     * ({@code TDMExternalNodeProvider.open(display)}), on the map Spark/ordersCsv (CSV input orders(id, sku, qty), JSON
     * outputs valid and late, made as the components make their maps). For each, a mistake its wizard checks for, then
     * the wizard run to its end: the pages passed, what the open returns and the parameters it wrote. A line that is not
     * what the component should give fails the check.
     */
    void checkSparkComponents() throws Exception {
        SparkJob job = new SparkJob("SparkLoad");
        List<Row> orders = List.of(row("orders", "id:id_Integer", "sku:id_String", "qty:id_Integer"));
        List<Row> outputs = List.of(row("valid", "id:id_Integer", "sku:id_String"), row("late", "id:id_Integer"));
        TDMExternalNodeProvider mapper = sparkNode(job, "tHMapRecord", orders, outputs, "MAP", "Spark/ordersCsv");
        ui(() -> {
            EditorApi api = EditorApi.getEditorApi();
            MapCreationSparkComponentConfiguration config = new MapCreationSparkComponentConfiguration(orders, outputs);
            config.setMapType(ComponentMapType.STANDARD_MAP);
            config.setWrapSingleStructure(ConnectionType.OUT, true);
            MapCreationUtils.createMapAndStructures(mapper.getOriginalNode(), config, "Spark/ordersCsv", api,
                    StudioUtils.getCurrentProject(), api.getRuntime().getType(183), api.getRuntime().getType(177),
                    StructUtils.getRecordStructCreator(api, mapper.getOriginalNode()));
            return null;
        });
        try {
            checkTHMapFile(job);
            checkTHConvertFile(job);
            checkTHMapRecord(job, outputs);
            checkTHMapInput(job, outputs);
        } finally {
            remove("Maps/Spark", "Structures/Spark", "Maps/Jobs", "Structures/Jobs", ".settings/org.talend.transform/dependencies/Maps/Jobs",
                    ".settings/org.talend.transform/dependencies/Structures");
        }
    }

    /** tHMapFile: no map, then Spark/ordersCsv chosen in the select dialog and "|" as the records' separator. */
    void checkTHMapFile(SparkJob job) throws Exception {
        TDMExternalNodeProvider node = sparkNode(job, "tHMapFile", List.of(), List.of(), "MAP", "", "PARAMS", "",
                "OUTPUT", "\"/data/out\"", "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        AtomicReference<Integer> result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        expect("tHMapFile no map", settled(() -> state(wizard)), "THMapFileSelectRepTypePage \"Map missing\" []");
        choose(wizard, "Maps/Spark/ordersCsv.xml");
        expect("tHMapFile map chosen", settled(() -> state(wizard)), "THMapFileSelectRepTypePage \"Description\" [Next]");
        press(wizard, "Next");
        poll(() -> all(wizard).stream().filter(c -> c instanceof Text && ((Text) c).getText().equals("\\n")).findFirst()
                .map(c -> { ((Text) c).setText("|"); return c; }).orElse(null)); // the page's default, \n, replaced
        expect("tHMapFile signature page title", ui(() -> ((WizardDialog) wizard.getData()).getCurrentPage().getTitle()),
                "Title prefixTitle sep/Title start end/Title start with)"); // from the CSV input's compatible types
        print("check tHMapFile pages: " + finish(wizard));
        expect("tHMapFile", written(node, poll(result::get), "MAP", "PARAMS", "SHOW_STORAGE_LEVEL"),
                "32 MAP=Spark/ordersCsv PARAMS=separator<=>|<;>skiplines<=>0<;>elementPath2Folder<=>/OutputWrapper/valid/validRecord"
                        + "<=>validRecord<,>/OutputWrapper/late/lateRecord<=>lateRecord<;> SHOW_STORAGE_LEVEL=true problems=null");
    }

    /** tHConvertFile: a new component (no structure), then Spark/ordersCsv/orders chosen, JSON for its output. */
    void checkTHConvertFile(SparkJob job) throws Exception {
        TDMExternalNodeProvider node = sparkNode(job, "tHConvertFile", List.of(), List.of(), "TDM_STRUCTURE", "", "PARAMS", "");
        AtomicReference<Integer> result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        expect("tHConvertFile no structure", settled(() -> state(wizard)),
                "THConvertFileSelectRepTypePage \"Structure does not exist first\" []");
        choose(wizard, "Structures/Spark/ordersCsv/orders.avsc");
        expect("tHConvertFile structure chosen", settled(() -> state(wizard)),
                "THConvertFileSelectRepTypePage \"Output representation missing\" []");
        ui(() -> {
            Combo output = (Combo) all(wizard).stream().filter(c -> c instanceof Combo).skip(1).findFirst().orElseThrow(); // after the input's
            output.setText("JSON");
            output.notifyListeners(SWT.Selection, null);
            return null;
        });
        print("check tHConvertFile pages: " + finish(wizard));
        expect("tHConvertFile", written(node, poll(result::get), "TDM_STRUCTURE", "PARAMS"),
                "32 TDM_STRUCTURE=Spark/ordersCsv/orders PARAMS=separator<=>\\n<;>skiplines<=>0<;>inputRep<=>CSV<;>outputRep<=>JSON<;> problems=null");
    }

    /** tHMapRecord: an output without columns; then, for the payload input raw, the wizard cancelled, then "generate". */
    void checkTHMapRecord(SparkJob job, List<Row> outputs) throws Exception {
        TDMExternalNodeProvider noColumns = sparkNode(job, "tHMapRecord", List.of(row("raw", "payload:id_String")),
                List.of(row("empty")), "MAP", "", "PARAMS", "", "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        AtomicReference<Integer> result = open(noColumns);
        expect("tHMapRecord output without columns", dismiss(), "Structure generation: An output connection has no columns.");
        expect("tHMapRecord output without columns", written(noColumns, poll(result::get), "MAP", "PARAMS"),
                "256 MAP= PARAMS= problems=[ERROR: The component is not configured.]");

        TDMExternalNodeProvider node = sparkNode(job, "tHMapRecord", List.of(row("raw", "payload:id_String")), outputs,
                "MAP", "", "PARAMS", "", "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        String mapPath = "Jobs/SparkLoad/" + node.getUniqueName();
        result = open(node);
        press(poll(() -> shell(WizardDialog.class, false)), "Cancel");
        expect("tHMapRecord cancelled", written(node, poll(result::get), "MAP", "PARAMS") + " map " + ui(() -> TDMUtils.getMapNode(mapPath)),
                "256 MAP= PARAMS= problems=[ERROR: The component is not configured.] map null");

        result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        toPage(wizard, "ThMapRecordWizardSelectionPage");
        ui(() -> {
            for (Control c : all(wizard)) {
                if (c.getData() instanceof StructSelection) {
                    ((Button) c).setSelection(c.getData() == StructSelection.GENERATE);
                }
            }
            all(wizard).stream().filter(c -> c.getData() == StructSelection.GENERATE).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, null);
            return null;
        });
        print("check tHMapRecord pages: " + finish(wizard));
        expect("tHMapRecord generate", written(node, poll(result::get), "MAP", "PARAMS", "SHOW_STORAGE_LEVEL") + " input "
                + ui(() -> TDMUtils.getMapNode(mapPath).getInputStruct().getFullIdentifyingPath()), "32 MAP=" + mapPath
                + " PARAMS=skiplines<=>0<;>connectionId2ElementPath<=>/OutputWrapper/valid<=>valid<,>/OutputWrapper/late<=>late<;> "
                + "SHOW_STORAGE_LEVEL=true problems=null input /SHOP/Structures/" + mapPath + "/InputWrapper");
    }

    /** tHMapInput: an output without columns; then no structure, then Spark/ordersCsv/orders chosen for the file it reads. */
    void checkTHMapInput(SparkJob job, List<Row> outputs) throws Exception {
        TDMExternalNodeProvider noColumns = sparkNode(job, "tHMapInput", List.of(), List.of(row("empty")), "MAP", "", "PARAMS", "");
        AtomicReference<Integer> result = open(noColumns);
        expect("tHMapInput output without columns", dismiss(), "tHMapInput: The output connection empty has no columns.");
        expect("tHMapInput output without columns", written(noColumns, poll(result::get), "MAP", "PARAMS"),
                "256 MAP= PARAMS= problems=[ERROR: The component is not configured.]");

        TDMExternalNodeProvider node = sparkNode(job, "tHMapInput", List.of(), outputs, "MAP", "", "PARAMS", "",
                "SHOW_STORAGE_LEVEL", Boolean.FALSE);
        result = open(node);
        Shell wizard = poll(() -> shell(WizardDialog.class, false));
        toPage(wizard, "THMapInputSelectRepTypePage");
        expect("tHMapInput no structure", settled(() -> state(wizard)), "THMapInputSelectRepTypePage \"Structure does not exist\" []");
        choose(wizard, "Structures/Spark/ordersCsv/orders.avsc");
        print("check tHMapInput pages: " + finish(wizard));
        expect("tHMapInput", written(node, poll(result::get), "MAP", "PARAMS", "SHOW_STORAGE_LEVEL"), "32 MAP=Jobs/SparkLoad/"
                + node.getUniqueName() + " PARAMS=separator<=>\\n<;>skiplines<=>0<;>connectionId2ElementPath<=>/OutputWrapper/valid<=>valid<,>"
                + "/OutputWrapper/late<=>late<;> SHOW_STORAGE_LEVEL=true problems=null");
    }

    /** Opens the component as the job designer does, from the display's queue (its dialogs run their own loops). */
    private AtomicReference<Integer> open(TDMExternalNodeProvider node) {
        AtomicReference<Integer> result = new AtomicReference<>();
        display.asyncExec(() -> result.set(node.open(display)));
        return result;
    }

    /** The wizard's page, its message and its enabled buttons. */
    private static String state(Shell wizard) {
        WizardDialog dialog = (WizardDialog) wizard.getData();
        IWizardPage page = dialog.getCurrentPage();
        String message = page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage();
        List<String> buttons = new ArrayList<>();
        for (Control c : all(wizard)) {
            if (c instanceof Button && c.isEnabled() && ((Button) c).getText().matches("&?(Next|Finish).*")) {
                buttons.add(((Button) c).getText().replace("&", "").replace(" >", ""));
            }
        }
        return page.getClass().getSimpleName() + " \"" + message + "\" " + buttons;
    }

    /**
     * Presses the dialog's button whose text starts so, once it is enabled, from the display's queue, and waits until
     * its handler has run (a wizard's operation, which disables the buttons while it runs) or has opened a dialog
     * (which runs its own loop).
     */
    private void press(Shell shell, String text) throws Exception {
        Button button = poll(() -> (Button) all(shell).stream().filter(c -> c instanceof Button && c.isEnabled()
                && ((Button) c).getText().replace("&", "").startsWith(text)).findFirst().orElse(null));
        List<Shell> before = ui(() -> Arrays.asList(display.getShells()));
        AtomicBoolean done = new AtomicBoolean();
        display.asyncExec(() -> {
            button.notifyListeners(SWT.Selection, null);
            done.set(true);
        });
        poll(() -> done.get() || Arrays.stream(display.getShells()).anyMatch(s -> s.isVisible() && !before.contains(s)));
    }

    /** Presses Select in the wizard, chooses the item in the list dialog that opens and presses OK. */
    private void choose(Shell wizard, String item) throws Exception {
        press(wizard, "Select");
        Shell list = poll(() -> shell(ListDialog.class, true));
        ui(() -> {
            select(list, item);
            return null;
        });
        press(list, "OK");
        poll(() -> list.isDisposed());
    }

    /** Selects the item of the dialog's table, as a click does. */
    private static void select(Shell dialog, String item) {
        Table table = find(dialog, Table.class);
        for (int row = 0; row < table.getItemCount(); row++) {
            if (table.getItem(row).getText().equals(item)) {
                table.setSelection(row);
            }
        }
        table.notifyListeners(SWT.Selection, null);
    }

    /** The message dialog that opened, its title and texts; closed with OK. */
    private String dismiss() throws Exception {
        Shell shell = poll(() -> shell(MessageDialog.class, false));
        String texts = ui(() -> shell.getText() + ": " + all(shell).stream().filter(c -> c instanceof Label && !((Label) c).getText().isEmpty())
                .map(c -> ((Label) c).getText()).collect(Collectors.joining(" ")));
        press(shell, "OK");
        return texts;
    }

    /** Next until the page of the class is shown. */
    private void toPage(Shell wizard, String page) throws Exception {
        while (!settled(() -> state(wizard)).startsWith(page)) {
            press(wizard, "Next");
        }
    }

    /** Next until Finish is enabled, then Finish; the pages passed. */
    private String finish(Shell wizard) throws Exception {
        List<String> pages = new ArrayList<>();
        for (String state = settled(() -> state(wizard));; state = settled(() -> state(wizard))) {
            pages.add(state);
            if (state.contains("Finish")) {
                break;
            }
            press(wizard, "Next");
        }
        press(wizard, "Finish");
        return String.join(" > ", pages);
    }

    /** The open's result, the node's parameters and problems. */
    private String written(TDMExternalNodeProvider node, int result, String... parameters) throws Exception {
        StringBuilder text = new StringBuilder().append(result);
        for (String parameter : parameters) {
            text.append(' ').append(parameter).append('=').append(node.getElementParameter(parameter).getValue());
        }
        return text.append(" problems=").append(ui(node::getProblems)).toString();
    }

    /** The shell of an open dialog of the type (with a filled list); null if none. */
    private Shell shell(Class<?> dialog, boolean withList) {
        for (Shell shell : display.getShells()) {
            if (dialog.isInstance(shell.getData()) && shell.isVisible()
                    && (!withList || find(shell, Table.class).getItemCount() > 0)) {
                return shell;
            }
        }
        return null;
    }

    private static <T extends Control> T find(Composite parent, Class<T> type) {
        for (Control c : all(parent)) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    private static List<Control> all(Composite parent) {
        List<Control> controls = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            controls.add(c);
            if (c instanceof Composite) {
                controls.addAll(all((Composite) c));
            }
        }
        return controls;
    }

    /** Asks the display's thread until it answers (not null, not false); else prints the dialogs open and fails. */
    private <T> T poll(Callable<T> answer) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        for (T value = ui(answer);; value = ui(answer)) {
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                ui(() -> {
                    for (Shell shell : display.getShells()) {
                        if (shell.isVisible() && shell.getParent() != null) {
                            for (Control c : all(shell)) {
                                if (c instanceof Button && ((Button) c).getText().startsWith("&Details")) {
                                    c.notifyListeners(SWT.Selection, null);
                                }
                            }
                            for (Control c : all(shell)) {
                                String text = c instanceof Label ? ((Label) c).getText()
                                        : c instanceof org.eclipse.swt.widgets.List ? String.join("\n", ((org.eclipse.swt.widgets.List) c).getItems()) : "";
                                if (!text.isEmpty()) {
                                    print("check dialog " + shell.getText() + ": " + text);
                                }
                            }
                        }
                    }
                    return null;
                });
                throw new IllegalStateException("timed out");
            }
            Thread.sleep(200);
        }
    }

    /** Runs on the display's thread and hands back the value or the failure. */
    private <T> T ui(Callable<T> call) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        display.syncExec(() -> {
            try {
                value.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return value.get();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
