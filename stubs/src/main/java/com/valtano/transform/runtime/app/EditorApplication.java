// Stand-in for the host's command-line editor application (com.valtano.transform.runtime.cle): opens a workbench window where the plug-ins' editors, views and wizards run, the host editor on the workspace
package com.valtano.transform.runtime.app;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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

import com.valtano.transform.editor.Editor;

public class EditorApplication implements IApplication {

    public static final String PERSPECTIVE_ID = "org.eclipse.ui.resourcePerspective";

    @Override
    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            Editor editor = Editor.getOrCreateEditor();
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            if (projects.length > 0) {
                editor.getRuntime().setCurrentProject(projects[0]);
            }
            int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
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
                    return new WindowAdvisor(configurer);
                }
            });
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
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
