/*
 * Removes leftover build files from an imported project whose description carries one of two
 * specific nature IDs. checkCleanupProject checks the natures first. It then deletes assembly.xml,
 * but only if, ignoring all whitespace, the file matches the runtime plugin's
 * newProject_assembly.xml template. Only after that deletion is pom.xml read as a Maven model. The
 * pom is deleted when its first maven-assembly-plugin entry points at assembly.xml and is the sole
 * build plugin; otherwise it is rewritten when such a plugin exists. An exception in any step
 * stops the remaining steps and is swallowed by checkCleanupProject.
 */
package org.talend.transform.views.utils;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.List;

import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ResourceModelUtils;

public class TransformResourceCleanupUtil {
    private static final String ASSEMBLY_XML = "assembly.xml";
    private static final String POM_XML = "pom.xml";
    private static final String TDM_POM_DESCRIPTION = "ODT Project";
    private static final String TDM_POM_ASSEMBLYPLUGIN = "maven-assembly-plugin";
    private static final String LINE_SEPARATOR = System.lineSeparator();

	/**
	 * Entry point for the import action. It resolves the workspace IProject for the imported
	 * project before reading its natures.
	 */
	public static void checkCleanupProject(Project importedProject) {
		try {
            IProject project = ResourceModelUtils.getProject(importedProject);
			String[] natures = project.getDescription()
					 .getNatureIds();
			boolean bTranformProject = false;
			// A single matching nature is enough, so the loop stops at the first match.
			for (String natureId : natures) {
				if (natureId.equals("org.talend.core.talendnature") || natureId.equals("com.valtano.transform.runtime.nature")) {
					bTranformProject = true;
					break;
				}
			}
			// Projects carrying neither nature are left untouched.
			if (!bTranformProject)
				return;

			TransformResourceCleanupUtil.cleanupOldTdmFiles(project);
			
 		}
		catch (Exception e) {
			// Cleanup is best effort; failures are ignored
		}
	}

    /**
     * Deleting assembly.xml gates the pom step, so a customised assembly file also leaves pom.xml
     * unchanged.
     */
    private static void cleanupOldTdmFiles(IProject project) throws Exception {
        
		// Delete assembly.xml from older TDM/Transform projects
        boolean tdmAssemblyFileFound = migrateDeleteAssemblyFile(project);
        
        // If the template assembly file was deleted, we migrate pom.xml
        if ( tdmAssemblyFileFound ) 
            migrateDeletePom(project);
            
    }
    
    /**
     * Returns true only after the file matched the template and was deleted. A missing template,
     * null content or a mismatch returns false. IProject.getFile returns a handle whether or not
     * the file exists, so when assembly.xml is absent, getContents throws and the whole cleanup
     * ends in checkCleanupProject's catch.
     */
    private static boolean migrateDeleteAssemblyFile(IProject importedProject) throws Exception {
        // If assembly.xml file is found, compare its configuration to one that was delivered as template.
        // If they match, delete the file.
        IFile assemblyFile = importedProject.getFile(ASSEMBLY_XML);
        if (assemblyFile != null) {
            
            String templateAssemblyPom = TransformResourceCleanupUtil.getProjectTemplateFile(importedProject.getName(), ASSEMBLY_XML);
            if ( templateAssemblyPom == null)
                return false;
            // Both texts are reduced to non-whitespace characters before comparing. For example,
            // "<assembly>\n  <id>x</id>" becomes "<assembly><id>x</id>", so indentation and line
            // endings never block a match, but any change to tags or values does.
            templateAssemblyPom = templateAssemblyPom.replaceAll(LINE_SEPARATOR,"");
            templateAssemblyPom = templateAssemblyPom.replaceAll("\\s","");
            
            String currentAssemblyText = Util.getStringFromInputStream(assemblyFile.getContents());
            if ( currentAssemblyText == null)
                return false;
            currentAssemblyText = currentAssemblyText.replaceAll(LINE_SEPARATOR,"");
            currentAssemblyText = currentAssemblyText.replaceAll("\\s","");
            
            if (currentAssemblyText.equals(templateAssemblyPom)) {
                // force set to true deletes the file even when the workspace is out of sync with
                // the file system.
                assemblyFile.delete(true /* force */, new NullProgressMonitor());
                return true;
            }
        }
        
        return false;
    }
    
    private static void migrateDeletePom(IProject importedProject) throws Exception {
        IFile pomFile = importedProject.getFile(POM_XML);
        if (pomFile == null)
            return;
        
        // If pom.xml file is a TDM/Transform generated pom, remove the TDM specific settings.
        // If, afterwards, pom is left with base settings, remove pom.xml as it will be generated
        // to match changes to libraries.
        boolean bDeletePom = TransformResourceCleanupUtil.checkUpdateTdmPom(pomFile);
        // checkUpdateTdmPom returns true only when nothing but base settings would remain, in
        // which case the whole file goes.
        if (bDeletePom) {
            pomFile.delete(true, new NullProgressMonitor());
        }
    }

	/**
	 * Loads "newProject_" plus the given name from the runtime plugin. For example, "assembly.xml"
	 * becomes "newProject_assembly.xml". projectName plays no part in the lookup. Returns null
	 * when the resource is absent or cannot be read.
	 */
	private static String getProjectTemplateFile(String projectName,
			String tdmTemplateFile) {
		String templateContents = null;
		final String transformRuntimePluginName = "com.valtano.transform.runtime";
		
		URL url = AppRuntimeImpl
				.getResourceStatic(transformRuntimePluginName,
						"newProject_" + tdmTemplateFile);
        if (url == null)
            return null;
		try (InputStream urlIn = url.openStream()) {
            templateContents = Util.getStringFromInputStream(urlIn);
		} catch (IOException e) {
			return null;
		}

		return templateContents;
	}
	
	/**
	 * Returns true when the first assembly plugin references assembly.xml and is the only build
	 * plugin. In every other case it returns false, after first writing the pom back if an
	 * assembly plugin was found.
	 */
	private static boolean checkUpdateTdmPom(IFile pomFile) throws Exception {
        // Removes TDM/Transform configuration from ODT pom.xml. returns true if pom should be left with only base settings.
		boolean updateTdmPom = false;
		Model model = null;
	    
        // Both streams are closed when this block ends, before the writer below opens the same
        // file.
        try (InputStream contents = pomFile.getContents();
        		
            Reader reader = new InputStreamReader(contents);
            ) {
            MavenXpp3Reader xpp3Reader = new MavenXpp3Reader();
            model = xpp3Reader.read(reader);
            Build pomBuild = model.getBuild();
            
            List<Plugin> buildPlugins = pomBuild.getPlugins();
            
            // Only the first assembly plugin is inspected
            for (Plugin plugin : buildPlugins) {
                String artifactId = plugin.getArtifactId();
                if (artifactId.equals(TDM_POM_ASSEMBLYPLUGIN)) {
                    Xpp3Dom config = (Xpp3Dom) plugin.getConfiguration();

                    // Only the first descriptors element and its descriptor child are checked. If
                    // the configuration, descriptors or descriptor is missing, these lookups
                    // throw, which ends the cleanup.
                    Xpp3Dom[] descriptors = config.getChildren("descriptors");
                    Xpp3Dom descriptor = descriptors[0].getChild("descriptor");
                    
                    boolean assemblyFound = descriptor.getValue().equals(ASSEMBLY_XML);
                    
                    if ( assemblyFound ) {
                        // Example: with only the assembly plugin, true is returned and the caller
                        // deletes the pom. With the assembly and compiler plugins, only the
                        // assembly plugin is removed and the model is written back.
                        if ( buildPlugins.size() == 1 ) {
                            // Left with base configuration only - should delete file, will be generated on build 
                            return true;
                        } else {
                            // The loop breaks right after this removal, so the plugin list is not
                            // iterated again once it has been modified.
                            pomBuild.removePlugin(plugin);
                        }
                    }
                    updateTdmPom = true;
                    break;
                }
            }
        }
        
        if (updateTdmPom) {
            MavenXpp3Writer xpp3writer = new MavenXpp3Writer();

            // The model is written straight to the file's local disk location rather than through
            // IFile.setContents.
            IResource pomresource = ResourcesPlugin.getWorkspace().getRoot()
                    .findMember(pomFile.getFullPath());
            File file = pomresource.getLocation().toFile();

            try (Writer writer = new FileWriter(file);) {
                xpp3writer.write(writer, model);
            }
        }

		// Reached after a rewrite, or when no assembly plugin exists; the caller keeps pom.xml in
		// both cases.
		return false;
	}

}
