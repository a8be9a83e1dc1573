/*
 * Adds the zip files found in the Java project's resources folder __tdm to the jar that a job's
 * Maven pom builds. updatePom returns at once unless isTDMSpark finds that folder. Otherwise it
 * reads the pom through the shared m2e model manager and looks for the maven-jar-plugin execution
 * with id default-jar. addTDMProjectsInclude then appends one include entry per zip under that
 * execution's includes child, and the pom is saved. Any exception is handed to ExceptionHandler
 * instead of propagating, and the pom is then left unsaved.
 */
package org.talend.transform.components.spark;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.embedder.MavenModelManager;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.designer.maven.tools.creator.IPomJobExtension;
import org.talend.designer.maven.utils.PomUtil;
import org.talend.designer.runprocess.java.JavaProcessorUtilities;

public class TDMJobPomExtension implements IPomJobExtension {

    /**
     * Fetched once when the class loads and shared by every call that reads a pom model.
     */
    private static final MavenModelManager MODEL_MANAGER = MavenPlugin.getMavenModelManager();

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.designer.maven.tools.creator.IPomJobExtension#updatePom(org.eclipse.core.runtime.IProgressMonitor,
     * org.eclipse.core.resources.IFile)
     */
    @Override
    public void updatePom(IProgressMonitor monitor, IFile pomFile) {
        if (!isTDMSpark()) {
            return;
        }
        try {
            Model model = MODEL_MANAGER.readMavenModel(pomFile);
            // The copied list holds the same Plugin objects, so the configuration edited below is
            // the one the model saves.
            List<Plugin> plugins = new ArrayList<>(model.getBuild().getPlugins());
            for (Plugin plugin : plugins) {
                if (plugin.getArtifactId().equals("maven-jar-plugin")) { //$NON-NLS-N$

                    List<PluginExecution> pluginExecutions = plugin.getExecutions();

                    for (PluginExecution pluginExecution : pluginExecutions) {
                        if (pluginExecution.getId().equals("default-jar")) { //$NON-NLS-N$
                            Object object = pluginExecution.getConfiguration();
                            if (object instanceof Xpp3Dom) {
                                Xpp3Dom configNode = (Xpp3Dom) object;
                                Xpp3Dom includesNode = configNode.getChild("includes"); //$NON-NLS-N$

                                addTDMProjectsInclude(includesNode);

                                // Only the first default-jar execution whose configuration is an
                                // Xpp3Dom is changed and saved, and the return ends the search
                                // there. If no such execution exists, the pom is not written.
                                model.getBuild().setPlugins(plugins);
                                // Save it back out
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

    /**
     * add all the tdm zip files in the jar
     * 
     * @param includesNode
     * @throws CoreException
     */
    private void addTDMProjectsInclude(Xpp3Dom includesNode) throws CoreException {
        // build location - adding all tdm metadata files
        IFolder targetFolder = JavaProcessorUtilities.getTalendJavaProject().getResourcesFolder().getFolder("__tdm"); //$NON-NLS-N$

        // Refreshes one level so that zips written to disk outside the workspace API show up in
        // members(). Includes are appended without checking for existing ones: for a folder
        // holding a.zip and notes.txt, one include with value __tdm/a.zip is added.
        targetFolder.refreshLocal(IResource.DEPTH_ONE, null);
        IResource[] children = targetFolder.members();
        for (IResource iResource : children) {
            if (iResource.getName().endsWith(".zip")) { //$NON-NLS-N$

                Xpp3Dom includeNode = new Xpp3Dom("include"); //$NON-NLS-N$

                includeNode.setValue("__tdm/" + iResource.getName()); //$NON-NLS-N$

                includesNode.addChild(includeNode);
            }
        }
    }

    /**
     * Decides whether the pom needs changing at all: true only when a __tdm folder exists in the
     * project's resources folder.
     */
    private boolean isTDMSpark() {
        IFolder targetFolder = JavaProcessorUtilities.getTalendJavaProject().getResourcesFolder().getFolder("__tdm"); //$NON-NLS-N$

        return targetFolder.exists();
    }

}
