// Stand-in for the host product's command-line editor application (com.valtano.transform.runtime.cle, that RuntimeFactory -editor starts): opens a workbench window in which the plug-ins' editors, views and wizards are registered.
package com.valtano.transform.runtime;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;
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

/**
 * Arguments: project folders, each opened as a workspace project of its folder's name, and files,
 * each opened in its editor (through the workspace when it lies in an opened project). The window has
 * the menus File (New, Save, Exit) and Window (Show View, Preferences).
 */
public class CommandLineEditor implements IApplication {

    public static final String PERSPECTIVE_ID = "com.valtano.transform.runtime.perspective";

    @Override
    public Object start(IApplicationContext context) throws Exception {
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new Advisor(args == null ? new String[0] : args));
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    @Override
    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(() -> PlatformUI.getWorkbench().close());
        }
    }

    static class Advisor extends WorkbenchAdvisor {

        private final String[] _args;

        Advisor(String[] args) {
            _args = args;
        }

        @Override
        public void initialize(IWorkbenchConfigurer configurer) {
            IDE.registerAdapters();
        }

        @Override
        public String getInitialWindowPerspectiveId() {
            return PERSPECTIVE_ID;
        }

        @Override
        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            return new WorkbenchWindowAdvisor(configurer) {

                @Override
                public void preWindowOpen() {
                    configurer.setTitle("Data Mapper");
                    configurer.setShowStatusLine(true);
                }

                @Override
                public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
                    return new Menus(bars);
                }

                @Override
                public void postWindowOpen() {
                    openArguments(configurer.getWindow());
                    System.out.println("Workbench window open: " + configurer.getWindow().getShell().getText());
                }
            };
        }

        private void openArguments(IWorkbenchWindow window) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkbenchPage page = window.getActivePage();
            for (String arg : _args) {
                File file = new File(arg).getAbsoluteFile();
                try {
                    if (file.isDirectory()) {
                        IProject project = workspace.getRoot().getProject(file.getName());
                        if (!project.exists()) {
                            IProjectDescription description = workspace.newProjectDescription(file.getName());
                            description.setLocation(new Path(file.getPath()));
                            project.create(description, null);
                        }
                        project.open(null);
                    } else {
                        org.eclipse.core.resources.IFile[] inWorkspace = workspace.getRoot().findFilesForLocationURI(file.toURI());
                        if (inWorkspace.length > 0) {
                            IDE.openEditor(page, inWorkspace[0]);
                        } else {
                            IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(file.toURI()));
                        }
                    }
                } catch (Exception e) {
                    System.err.println("Cannot open " + arg + ": " + e);
                }
            }
        }

        @Override
        public void postShutdown() {
            try {
                ResourcesPlugin.getWorkspace().save(true, null);
            } catch (Exception e) {
                System.err.println("Cannot save the workspace: " + e);
            }
        }
    }

    static class Menus extends ActionBarAdvisor {

        Menus(IActionBarConfigurer configurer) {
            super(configurer);
        }

        @Override
        protected void fillMenuBar(IMenuManager menuBar) {
            IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
            MenuManager file = new MenuManager("&File");
            file.add(registered(ActionFactory.NEW.create(window)));
            file.add(registered(ActionFactory.SAVE.create(window)));
            file.add(registered(ActionFactory.QUIT.create(window)));
            MenuManager views = new MenuManager("Show &View");
            views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
            MenuManager windowMenu = new MenuManager("&Window");
            windowMenu.add(views);
            windowMenu.add(registered(ActionFactory.PREFERENCES.create(window)));
            menuBar.add(file);
            menuBar.add(windowMenu);
        }

        private org.eclipse.jface.action.IAction registered(ActionFactory.IWorkbenchAction action) {
            super.register(action);
            return action;
        }
    }

    /** The window's perspective: the editor area; the plug-ins add their views to it. */
    public static class Perspective implements IPerspectiveFactory {

        @Override
        public void createInitialLayout(IPageLayout layout) {
            layout.setEditorAreaVisible(true);
        }
    }
}
