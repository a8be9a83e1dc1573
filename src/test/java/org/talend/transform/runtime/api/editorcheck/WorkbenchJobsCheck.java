package org.talend.transform.runtime.api.editorcheck;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.testrun.view.TestRunView;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.treemapper.TreeMapper.Side;

import com.valtano.transform.editor.NewMapSelectWizard;

/**
 * Test-only plug-in of RuntimeFactoryOsgiIT (early start-up of the workbench that {@code -editor} opens): checks that
 * every bundle resolves, that the activators start and that the classes that the plug-ins' extensions name load, then
 * runs the editor's jobs on the project of the workspace: its DSQL map opened, run in the test run view, the Data
 * Mapper view's items, each kind of map of the new map wizard opened, the view's create menu and a map made with it, a
 * map exported with its dependencies and its relations. It prints a line for each ("check ...") and closes the
 * workbench.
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
            checkDataMapperView(page);
            checkNewMapWizards();
            checkCreateMenuAndDependencies(page);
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
    void checkDataMapperView(IWorkbenchPage page) throws Exception {
        CommonNavigator view = ui(() -> (CommonNavigator) page.showView("org.talend.transform.views.DataMapperView"));
        for (String item : leaves(view)) {
            print("check data mapper view: " + item);
        }
    }

    private List<String> leaves(CommonNavigator view) throws Exception {
        return ui(() -> {
            view.getCommonViewer().expandAll();
            List<String> paths = new ArrayList<>();
            for (TreeItem item : view.getCommonViewer().getTree().getItems()) {
                leaves(item, "", paths);
            }
            return paths;
        });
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
     * The Data Mapper view's jobs on the project SHOP: the create menu's new map, a map's dependencies exported with it,
     * its relations once it is saved.
     */
    void checkCreateMenuAndDependencies(IWorkbenchPage page) throws Exception {
        CommonNavigator view = ui(() -> (CommonNavigator) page.showView("org.talend.transform.views.DataMapperView"));
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SHOP");
        checkCreateMenu(view, project.getFolder("Maps"));
        checkExportWithDependencies(view, project.getFile("Maps/orders.dsqlmap"));
        checkRelations(project.getFile("Maps/orders.dsqlmap"));
    }

    /**
     * The create menu of the view's context menu on the Maps folder: its entries; Map runs the new map wizard, whose
     * Flattening map is finished on the structure orders.avsc; the map file made and the view's leaves under Maps.
     */
    void checkCreateMenu(CommonNavigator view, IFolder maps) throws Exception {
        MenuManager create = null;
        for (IContributionItem item : contextMenu(view, maps)) {
            if (item instanceof MenuManager && "Create".equals(((MenuManager) item).getMenuText())) {
                create = (MenuManager) item;
            }
        }
        List<String> entries = new ArrayList<>();
        for (IContributionItem item : create.getItems()) {
            entries.add(((ActionContributionItem) item).getAction().getText());
        }
        print("check create menu: " + String.join(", ", entries));
        display.asyncExec(action(create.getItems(), "Map")::run);
        chooseKind(poll(() -> shell(ElementListSelectionDialog.class, true)), "Flattening map");
        Shell shell = poll(() -> shell(WizardDialog.class, false));
        WizardDialog wizard = ui(() -> (WizardDialog) shell.getData());
        print("check create menu wizard folder: " + ui(() -> {
            WizardNewFileCreationPage page = (WizardNewFileCreationPage) wizard.getCurrentPage();
            page.setFileName("ordersFlat");
            return page.getContainerFullPath();
        }));
        press(shell, IDialogConstants.NEXT_LABEL);
        ui(() -> {
            org.eclipse.swt.widgets.List structures = find((Composite) wizard.getCurrentPage().getControl(), org.eclipse.swt.widgets.List.class);
            structures.setSelection(structures.indexOf("Structures/orders.avsc"));
            structures.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        press(shell, IDialogConstants.NEXT_LABEL);
        ui(() -> {
            WizardNewFileCreationPage page = (WizardNewFileCreationPage) wizard.getCurrentPage();
            page.setContainerFullPath(new org.eclipse.core.runtime.Path("/SHOP/Structures"));
            page.setFileName("orders_flat");
            return null;
        });
        press(shell, IDialogConstants.NEXT_LABEL);
        press(shell, IDialogConstants.NEXT_LABEL);
        // no generic schema of the output: the studio stand-in cannot save it yet (its author is in no resource)
        ui(() -> {
            for (Control c : all(shell)) {
                if (c instanceof Button && ((Button) c).getText().equals("Create a generic schema of each output")) {
                    ((Button) c).setSelection(false);
                    c.notifyListeners(SWT.Selection, new Event());
                }
            }
            return null;
        });
        display.asyncExec(() -> {
            for (Control c : all(shell)) {
                if (c instanceof Button && ((Button) c).getText().equals(IDialogConstants.FINISH_LABEL)) {
                    c.notifyListeners(SWT.Selection, new Event());
                }
            }
        });
        poll(() -> shell.isDisposed() && maps.getFile("ordersFlat.xml").exists());
        print("check create menu new map: " + maps.getFile("ordersFlat.xml").getFullPath());
        for (String leaf : leaves(view)) {
            if (leaf.contains("Maps >")) {
                print("check create menu data mapper view: " + leaf);
            }
        }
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
        press(shell, IDialogConstants.FINISH_LABEL);
        try (Stream<java.nio.file.Path> files = Files.walk(target)) {
            print("check export with dependencies: " + files.filter(Files::isRegularFile).map(f -> target.relativize(f).toString())
                    .sorted().collect(Collectors.joining(", ")));
        }
    }

    /** The relations of the map's item, as the studio's relation builder updates them: to the items of its structures. */
    void checkRelations(IFile map) throws Exception {
        RelationshipItemBuilder.getInstance().addOrUpdateItem(TransformContentManager.getInstance().getProperty(map).getItem());
        RelationshipItemBuilder.getInstance().getRelations().forEach((item, related) -> print("check relations: " + item.getId()
                + " -> " + related.stream().map(Relation::getId).sorted().collect(Collectors.joining(", "))));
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

    /** Presses the dialog's button of the label. */
    private void press(Shell shell, String label) throws Exception {
        ui(() -> {
            for (Control c : all(shell)) {
                if (c instanceof Button && ((Button) c).getText().equals(label)) {
                    c.notifyListeners(SWT.Selection, new Event());
                    return null;
                }
            }
            throw new IllegalStateException("no button " + label);
        });
    }

    /** The kind of map chosen in the first dialog of the new map wizard. */
    private void chooseKind(Shell select, String kind) throws Exception {
        ui(() -> {
            Table table = find(select, Table.class);
            for (int row = 0; row < table.getItemCount(); row++) {
                if (table.getItem(row).getText().equals(kind)) {
                    table.setSelection(row);
                }
            }
            table.notifyListeners(SWT.Selection, null);
            for (Control c : all(select)) {
                if (c instanceof Button && ((Button) c).getText().equals("OK")) {
                    c.notifyListeners(SWT.Selection, null);
                    break;
                }
            }
            return null;
        });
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
