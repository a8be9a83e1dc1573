// Stand-in for the host's command-line editor application (com.valtano.transform.runtime.cle): opens a workbench window where the plug-ins' editors, views and wizards run, the host editor on the workspace
package com.valtano.transform.runtime.app;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.launch.Framework;
import org.talend.repository.ProjectManager;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.struct.StructNode;

public class EditorApplication implements IApplication {

    public static final String PERSPECTIVE_ID = "org.eclipse.ui.resourcePerspective";

    @Override
    public Object start(IApplicationContext context) throws Exception {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        for (String arg : args == null ? new String[0] : args) {
            if (!arg.startsWith("-")) {
                openProject(new File(arg).getAbsoluteFile());
            }
        }
        // the studio always works in a current project: without one (a project folder given, or in the workspace) the
        // editor does not start
        if (ProjectManager.getInstance().getCurrentProject() == null) {
            System.err.println("-editor needs a project folder (one holding talend.project): none was given and the workspace has none");
            exit(2);
            return 2;
        }
        Display display = PlatformUI.createDisplay();
        try {
            Editor editor = Editor.getOrCreateEditor();
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            for (IProject project : projects) {
                if (project.isOpen()) {
                    loadStructures(project);
                }
            }
            if (projects.length > 0) {
                editor.getRuntime().setCurrentProject(projects[0]);
            }
            int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                @Override
                public void initialize(IWorkbenchConfigurer configurer) {
                    IDE.registerAdapters();
                }

                @Override
                public void postShutdown() {
                    try {
                        ResourcesPlugin.getWorkspace().save(true, null);
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public IAdaptable getDefaultPageInput() {
                    return ResourcesPlugin.getWorkspace().getRoot();
                }

                @Override
                public String getInitialWindowPerspectiveId() {
                    return PERSPECTIVE_ID;
                }

                @Override
                public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
                    return new WindowAdvisor(configurer);
                }
            });
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
            // the program ends with its window, as a launcher ends it
            exit(0);
        }
    }

    /** The framework stops, then the JVM ends with the status. */
    private static void exit(int status) throws BundleException {
        Framework framework = FrameworkUtil.getBundle(EditorApplication.class).getBundleContext().getBundle(0).adapt(Framework.class);
        new Thread(() -> {
            try {
                framework.waitForStop(60_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.exit(status);
        }, "exit").start();
        framework.stop();
    }

    /**
     * A project folder given as argument (an exported project: its own .project, else one named after the
     * folder) becomes an open project of the workspace, where it stays.
     */
    static IProject openProject(File folder) throws CoreException {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        File dotProject = new File(folder, IProjectDescription.DESCRIPTION_FILE_NAME);
        IProjectDescription description = dotProject.isFile()
                ? workspace.loadProjectDescription(Path.fromOSString(dotProject.getPath()))
                : workspace.newProjectDescription(folder.getName());
        IPath location = Path.fromOSString(folder.getPath());
        description.setLocation(workspace.getRoot().getLocation().isPrefixOf(location) ? null : location);
        IProject project = workspace.getRoot().getProject(description.getName());
        if (!project.exists()) {
            project.create(description, null);
        }
        project.open(null);
        return project;
    }

    /**
     * The structures of an open project, as the host knows them: each Avro schema (.avsc) under Structures is a structure of
     * the runtime, by its path, with the elements of the schema.
     */
    static void loadStructures(IProject project) throws CoreException {
        AppRuntimeImpl runtime = AppRuntimeImpl.getDefault();
        project.accept(resource -> {
            if (resource instanceof IFile && "avsc".equals(resource.getFileExtension())
                    && "Structures".equals(resource.getProjectRelativePath().segment(0))) {
                try (InputStream in = ((IFile) resource).getContents()) {
                    Schema schema = new Schema.Parser().parse(in);
                    StructNode struct = (StructNode) runtime.createMainNode(runtime.getType(StructNode.TYPE),
                            resource.getFullPath().toString());
                    struct.setRootElem(AvroRepSchemaUtils.toElem(schema.getName(), schema));
                } catch (IOException | RuntimeException e) {
                    System.err.println(resource.getFullPath() + ": " + e);
                }
            }
            return true;
        });
    }

    /** The window: the menus File (New, Import, Save, Exit) and Window (Show View, Preferences). */
    static class WindowAdvisor extends WorkbenchWindowAdvisor {

        WindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            super(configurer);
        }

        @Override
        public void preWindowOpen() {
            getWindowConfigurer().setTitle("Data Mapper");
            getWindowConfigurer().setShowStatusLine(true);
        }

        @Override
        public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
            return new ActionBarAdvisor(bars) {
                @Override
                protected void fillMenuBar(IMenuManager menuBar) {
                    IWorkbenchWindow window = bars.getWindowConfigurer().getWindow();
                    MenuManager file = new MenuManager("&File");
                    for (ActionFactory action : new ActionFactory[] { ActionFactory.NEW, ActionFactory.IMPORT, ActionFactory.SAVE, ActionFactory.QUIT }) {
                        file.add(registered(action.create(window)));
                    }
                    MenuManager views = new MenuManager("Show &View");
                    views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
                    MenuManager windowMenu = new MenuManager("&Window");
                    windowMenu.add(views);
                    windowMenu.add(registered(ActionFactory.PREFERENCES.create(window)));
                    menuBar.add(file);
                    menuBar.add(windowMenu);
                }

                private IAction registered(ActionFactory.IWorkbenchAction action) {
                    register(action);
                    return action;
                }
            };
        }

        @Override
        public void postWindowOpen() {
            System.out.println("Workbench window open: " + getWindowConfigurer().getWindow().getShell().getText());
        }
    }

    @Override
    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(() -> PlatformUI.getWorkbench().close());
        }
    }
}
