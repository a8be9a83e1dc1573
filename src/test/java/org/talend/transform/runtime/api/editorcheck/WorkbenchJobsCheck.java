package org.talend.transform.runtime.api.editorcheck;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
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
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.testrun.view.TestRunView;
import org.talend.transform.treemapper.TreeMapper.Side;

import com.valtano.transform.editor.NewMapSelectWizard;

/**
 * Test-only plug-in of RuntimeFactoryOsgiIT (early start-up of the workbench that {@code -editor} opens): checks that
 * every bundle resolves, that the activators start and that the classes that the plug-ins' extensions name load, then
 * runs the editor's jobs on the project of the workspace: its DSQL map opened, run in the test run view, the Data
 * Mapper view's items and item actions, each kind of map of the new map wizard opened. It prints a line for each
 * ("check ...") and closes the workbench.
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
            checkItemActions(page);
            checkNewMapWizards();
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
     * Issue 24: the Data Mapper view's item actions, run from its context menu as a user does, in a folder Maps/sales
     * that the check adds (and removes at the end): the map copied and pasted there, saved in its editor, renamed (a
     * name taken in the folder refused), both maps deleted. Prints the menu of a map, what each action left in the
     * project, the dialogs that opened and the failures logged ("ERROR" lines of the standard error).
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

            IAction delete = menu(view, returns, copy).get("Delete");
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
