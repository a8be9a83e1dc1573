/*
 * Adds files under the __tdm directory to the job's jar, but only for jobs that use a component
 * from a bundle whose name starts with org.talend.transform.components. updatePom takes the
 * process from args under "PROCESS", checks it with isTDMJob, reads the POM model, finds the
 * maven-jar-plugin "default-jar" execution and appends an include through addTDMProjectsInclude
 * before saving. Any exception is handed to ExceptionHandler rather than thrown to the caller.
 */
package org.talend.transform.components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.embedder.MavenModelManager;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.designer.core.model.components.EmfComponent;
import org.talend.designer.maven.tools.extension.IJobPomExtension;
import org.talend.designer.maven.utils.PomUtil;

public class TDMJobPomExtension implements IJobPomExtension {

    /**
     * Obtained once when the class loads and shared by every call to read POM files.
     */
    private static final MavenModelManager MODEL_MANAGER = MavenPlugin.getMavenModelManager();

    @Override
    public void updatePom(IProgressMonitor monitor, IFile pomFile, Map<String, Object> args) {
        try {
            IProcess process = (IProcess) args.get("PROCESS"); //$NON-NLS-1$
            if (!isTDMJob(process)) {
                return; // not TDM job
            }
            Model model = MODEL_MANAGER.readMavenModel(pomFile);

            // The loop runs over a copy of the plugin list, which is later set back on the build.
            List<Plugin> plugins = new ArrayList<>(model.getBuild().getPlugins());
            for (Plugin plugin : plugins) {
                if (plugin.getArtifactId().equals("maven-jar-plugin")) { //$NON-NLS-1$
                    List<PluginExecution> pluginExecutions = plugin.getExecutions();
                    Iterator<PluginExecution> pluginExecutionIterator = pluginExecutions.iterator();
                    while (pluginExecutionIterator.hasNext()) {
                        PluginExecution pluginExecution = pluginExecutionIterator.next();
                        // Only the first "default-jar" execution whose configuration is an Xpp3Dom
                        // is changed, since the method returns right after saving.
                        if (pluginExecution.getId().equals("default-jar")) { //$NON-NLS-1$
                            Object object = pluginExecution.getConfiguration();
                            if (object instanceof Xpp3Dom) {
                                Xpp3Dom configNode = (Xpp3Dom) object;
                                Xpp3Dom includesNode = configNode.getChild("includes"); //$NON-NLS-1$
                                addTDMProjectsInclude(includesNode);

                                // The copied list holds the same Plugin objects, so the new
                                // include is already in it.
                                model.getBuild().setPlugins(plugins);
                                PomUtil.savePom(monitor, model, pomFile);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    private boolean isTDMJob(IProcess process) {
        // Returns true at the first matching node; components with no source bundle name are
        // skipped.
        List<? extends INode> nodes = process.getGeneratingNodes();
        for (INode node : nodes) {
            if (node.getComponent() instanceof EmfComponent) {
                EmfComponent component = (EmfComponent) node.getComponent();
                if (component.getSourceBundleName() != null
                        && component.getSourceBundleName().startsWith("org.talend.transform.components")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addTDMProjectsInclude(Xpp3Dom includesNode) throws CoreException {
        Xpp3Dom includeNode = new Xpp3Dom("include"); //$NON-NLS-1$
        // The Ant-style pattern matches every file under __tdm at any depth; nothing checks for an
        // existing identical include, so repeated calls add duplicates.
        includeNode.setValue("__tdm/**"); //$NON-NLS-1$
        includesNode.addChild(includeNode);
    }

}
