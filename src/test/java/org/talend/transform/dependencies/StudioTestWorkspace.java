package org.talend.transform.dependencies;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.repository.ProjectManager;

/**
 * A real Eclipse workspace for tests, in an Equinox framework started in this JVM once: the
 * resources bundles and what they need are installed from the test class path, and every class is
 * loaded by the class path's loader, so the workspace is the one the code under test reaches
 * through ResourcesPlugin. As FrameworkUtilHelper (META-INF/services) it tells the framework
 * which bundle a class of those jars belongs to.
 */
public class StudioTestWorkspace implements FrameworkUtilHelper {

    /** The bundles started, with the OSGi service and utility bundles (org.osgi.*) they need. */
    private static final Set<String> BUNDLES = Set.of("org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
            "org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
            "org.eclipse.core.filesystem", "org.eclipse.core.expressions", "org.eclipse.core.resources");

    private static final Map<String, Bundle> BUNDLE_BY_JAR = new HashMap<>();

    private static BundleContext context;

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        CodeSource codeSource = classFromBundle.getProtectionDomain().getCodeSource();
        return codeSource == null ? Optional.empty()
                : Optional.ofNullable(BUNDLE_BY_JAR.get(codeSource.getLocation().toString()));
    }

    /**
     * The workspace, started on the first call.
     */
    public static synchronized IWorkspace workspace() throws Exception {
        if (context == null) {
            Path area = Files.createTempDirectory("studio-workspace");
            Map<String, String> properties = new HashMap<>();
            properties.put("osgi.install.area", area.resolve("install").toUri().toString());
            properties.put("osgi.configuration.area", area.resolve("configuration").toUri().toString());
            properties.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
            properties.put("org.osgi.framework.bootdelegation", "*");
            properties.put("osgi.parentClassloader", "app");
            properties.put("eclipse.ignoreApp", "true");
            properties.put("osgi.noShutdown", "true");
            // packages of the Windows file system helpers, never loaded here
            properties.put("org.osgi.framework.system.packages.extra",
                    "com.sun.jna;version=\"5.17.0\",com.sun.jna.platform.win32;version=\"5.17.0\"");
            EclipseStarter.setInitialProperties(properties);
            context = EclipseStarter.startup(new String[0], null);
            List<Bundle> bundles = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                String name = symbolicName(entry);
                if (name != null && (BUNDLES.contains(name) || name.startsWith("org.osgi."))) {
                    URL jar = new File(entry).toURI().toURL();
                    Bundle bundle = context.installBundle("reference:" + jar);
                    BUNDLE_BY_JAR.put(jar.toString(), bundle);
                    bundles.add(bundle);
                }
            }
            // the component runtime first, the resources last
            bundles.sort(Comparator.comparingInt(b -> "org.apache.felix.scr".equals(b.getSymbolicName()) ? 0
                    : "org.eclipse.core.resources".equals(b.getSymbolicName()) ? 2 : 1));
            for (Bundle bundle : bundles) {
                bundle.start();
            }
        }
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * A new open project of the workspace.
     */
    public static IProject project(String name) throws Exception {
        IProject project = workspace().getRoot().getProject(name);
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        return project;
    }

    /**
     * A new open project of the workspace, and the studio's current project of that name.
     */
    public static IProject currentProject(String name) throws Exception {
        IProject project = project(name);
        org.talend.core.model.properties.Project emfProject = PropertiesFactory.eINSTANCE.createProject();
        emfProject.setLabel(name);
        emfProject.setTechnicalLabel(name);
        ProjectManager.getInstance().setCurrentProject(new org.talend.core.model.general.Project(emfProject));
        return project;
    }

    /**
     * The bundle context of the framework, for starting the activators of the code under test.
     */
    public static BundleContext context() throws Exception {
        workspace();
        return context;
    }

    private static String symbolicName(String entry) {
        if (!entry.endsWith(".jar")) {
            return null;
        }
        try (JarFile jar = new JarFile(entry)) {
            Manifest manifest = jar.getManifest();
            String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
            return name == null ? null : name.split(";")[0].trim();
        } catch (Exception e) {
            return null;
        }
    }
}
