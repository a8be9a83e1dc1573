/*
 * Gives SWT plug-in tests a shared display, shells, a bounded event-loop wait, an Eclipse
 * extension registry built from plugin.xml files, and a workspace backed by a directory, all
 * without a running workbench. display() takes the default display once and routes workbench
 * preferences to an in-memory store, and shell() and spinUntil build on it. registry() keeps one
 * registry for the JVM, installs it as the default provider, and adds each contribution once. stub
 * and workspace return dynamic proxies: stub answers from a map, while Resource maps each
 * resource's full path onto files under the directory and makes new handlers for children, parents
 * and members on demand.
 */
package org.talend.transform.common.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.internal.util.PrefUtil;

/**
 * What the SWT tests of the plug-ins share: the display (under Xvfb on a machine without screen),
 * the extension registry of the parts' plugin.xml (created outside OSGi, classes loaded by name),
 * and a workspace of folders and files in a directory.
 */
public final class UiTestSupport {

    /**
     * The same object is passed as both the master and the user key when the registry is created,
     * and as the key of every addContribution call.
     */
    private static final Object TOKEN = new Object();

    /**
     * Shared by all tests and replaced only when it is missing or a test has disposed it.
     */
    private static Display display;

    /**
     * Created by the first registry() call and kept for the JVM, so contributions from earlier
     * tests stay present.
     */
    private static IExtensionRegistry registry;

    /**
     * Contribution strings already added, so a repeated folder or XML text is never contributed
     * twice.
     */
    private static final Set<String> CONTRIBUTED = new HashSet<>();

    private UiTestSupport() {
    }

    /**
     * Synchronized so that concurrent callers share one display and one preference setup.
     */
    public static synchronized Display display() {
        if (display == null || display.isDisposed()) {
            display = Display.getDefault(); // the display of an SWT test that ran before, if any
            // the workbench's preferences, that widgets such as FilteredTree read, in memory
            PreferenceStore preferences = new PreferenceStore();
            // The default is set so that widgets reading this preference see true, and
            // savePreferences below does nothing, so no value is written to disk.
            preferences.setDefault(IWorkbenchPreferenceConstants.SHOW_FILTERED_TEXTS, true);
            PrefUtil.setUICallback(new PrefUtil.ICallback() {
                @Override
                public IPreferenceStore getPreferenceStore() {
                    return preferences;
                }

                @Override
                public void savePreferences() {
                }
            });
        }
        return display;
    }

    /**
     * Makes a 900 by 600 shell with a fill layout on the shared display; the caller disposes it.
     */
    public static Shell shell() {
        Shell shell = new Shell(display());
        shell.setLayout(new FillLayout());
        shell.setSize(900, 600);
        return shell;
    }

    /**
     * Runs the event loop until the condition holds, at most a few seconds.
     */
    public static void spinUntil(BooleanSupplier condition) {
        // The 5000 ms deadline is checked only between events, so a slow event handler can run
        // past it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is pending, and the 10 ms sleep then
            // keeps the loop from spinning.
            if (!display().readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and keeps looping until the condition holds or
                    // the deadline passes.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // The condition is checked once more, so a condition met on the last pass still succeeds.
        assertTrue(condition.getAsBoolean(), "the condition was not met in time");
    }

    /**
     * The registry, holding the plugin.xml of the parts named (folders of the project) and the
     * extra XML given (a whole plugin document).
     */
    public static synchronized IExtensionRegistry registry(String... contributions) {
        try {
            if (registry == null) {
                registry = RegistryFactory.createRegistry(null, TOKEN, TOKEN);
                // Makes RegistryFactory hand out this registry by default, so code under test sees
                // the same contributions.
                RegistryFactory.setDefaultRegistryProvider(() -> registry);
            }
            for (String contribution : contributions) {
                // add returns false for a string seen before, which skips the contribution.
                if (CONTRIBUTED.add(contribution)) {
                    // A string starting with "<" is treated as XML text, and any other string is a
                    // project folder holding plugin.xml and META-INF/MANIFEST.MF.
                    boolean xml = contribution.startsWith("<");
                    InputStream in = xml ? new ByteArrayInputStream(contribution.getBytes("UTF-8"))
                            : Files.newInputStream(java.nio.file.Paths.get(contribution, "plugin.xml"));
                    String name = "test";
                    if (!xml) {
                        try (InputStream mf = Files.newInputStream(java.nio.file.Paths.get(contribution, "META-INF/MANIFEST.MF"))) {
                            // The contributor takes the Bundle-SymbolicName without its
                            // directives, so "a.b; singleton:=true" gives "a.b". XML text
                            // contributions are all named "test".
                            name = new Manifest(mf).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
                        }
                    }
                    // The contribution string also serves as the contribution's name, and false
                    // keeps it from being persisted.
                    registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, contribution,
                            null, TOKEN);
                }
            }
            return registry;
        } catch (Exception e) {
            // Read and parse failures become unchecked, so callers need not declare them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The container of a wizard driven by a test: the page given is the current one, the work of
     * the wizard runs at once.
     */
    public static IWizardContainer container(Shell shell, IWizardPage[] current) {
        // current is a one-element array shared with the caller, so a page set by showPage is the
        // one the caller reads, and the reverse.
        return new IWizardContainer() {
            @Override
            public IWizardPage getCurrentPage() {
                return current[0];
            }

            @Override
            public Shell getShell() {
                return shell;
            }

            @Override
            public void showPage(IWizardPage page) {
                current[0] = page;
            }

            @Override
            public void updateButtons() {
            }

            @Override
            public void updateMessage() {
            }

            @Override
            public void updateTitleBar() {
            }

            @Override
            public void updateWindowTitle() {
            }

            @Override
            public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
                    throws InvocationTargetException, InterruptedException {
                // Runs the work at once on the calling thread with a monitor that reports nothing;
                // fork and cancelable are ignored.
                runnable.run(new NullProgressMonitor());
            }
        };
    }

    /**
     * An object of the interface that answers each method named with its value (else null, false
     * or 0): a workbench site, page or editor for a part that runs without a workbench.
     */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type, Map<String, Object> answers) {
        // Calls are matched by method name only, so overloads share one answer, and a map entry
        // also overrides equals, hashCode and toString.
        return (T) Proxy.newProxyInstance(UiTestSupport.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    if (answers.containsKey(method.getName())) {
                        return answers.get(method.getName());
                    }
                    switch (method.getName()) {
                    case "equals":
                        // Identity-based equals and hashCode let stubs serve as keys in hash maps
                        // and sets.
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return type.getSimpleName();
                    default:
                        Class<?> r = method.getReturnType();
                        if (r == boolean.class) {
                            return Boolean.FALSE;
                        }
                        // For methods with no answer, boolean gives false, int gives 0, long gives
                        // 0L, and anything else gives null.
                        return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                    }
                });
    }

    /**
     * The root of a workspace whose projects are the folders of the directory.
     */
    public static IWorkspaceRoot workspace(java.nio.file.Path dir) {
        // The root proxy has the empty absolute path, and every other resource is reached from it
        // through getProject, getFolder, getFile, findMember or members.
        return (IWorkspaceRoot) new Resource(dir, Path.ROOT, IResource.ROOT).proxy();
    }

    /**
     * A resource of the workspace: the file or folder at its full path in the directory.
     */
    private static final class Resource implements InvocationHandler {

        /**
         * The directory that plays the workspace root; each project is one of its subfolders.
         */
        private final java.nio.file.Path dir;

        /**
         * Kept absolute: its first segment names the project and the rest is the path inside that
         * project.
         */
        private final IPath fullPath;

        /**
         * One of the IResource type constants; it picks the interface the proxy implements and how
         * create acts.
         */
        private final int type;

        Resource(java.nio.file.Path dir, IPath fullPath, int type) {
            this.dir = dir;
            this.fullPath = fullPath.makeAbsolute();
            this.type = type;
        }

        Object proxy() {
            // The root, a project and a folder get their own interfaces, and every other type is
            // proxied as IFile.
            Class<?> api = type == IResource.ROOT ? IWorkspaceRoot.class
                    : type == IResource.PROJECT ? IProject.class : type == IResource.FOLDER ? IFolder.class : IFile.class;
            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { api }, this);
        }

        /**
         * Maps the full path onto disk segment by segment, so /SHOP/a/b.txt becomes
         * dir/SHOP/a/b.txt.
         */
        java.nio.file.Path file() {
            java.nio.file.Path p = dir;
            for (String segment : fullPath.segments()) {
                p = p.resolve(segment);
            }
            return p;
        }

        Object child(Object path, int childType) {
            IPath p = path instanceof IPath ? (IPath) path : new Path((String) path);
            // From the root, a one-segment path is a project whatever type was asked for, so
            // root.getFolder("P") yields project P; elsewhere the path is appended to this
            // resource's path.
            if (type == IResource.ROOT) {
                return new Resource(dir, p, p.segmentCount() == 1 ? IResource.PROJECT : childType).proxy();
            }
            return new Resource(dir, fullPath.append(p), childType).proxy();
        }

        /**
         * Returns null when nothing exists on disk. Otherwise depth sets the type: no segments is
         * the root, one is a project, and deeper paths are a folder or a file according to the
         * disk.
         */
        Object member(java.nio.file.Path file, IPath path) {
            if (!Files.exists(file)) {
                return null;
            }
            int memberType = path.segmentCount() == 0 ? IResource.ROOT : path.segmentCount() == 1 ? IResource.PROJECT
                    : Files.isDirectory(file) ? IResource.FOLDER : IResource.FILE;
            return new Resource(dir, path, memberType).proxy();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            try {
                switch (name) {
                case "equals":
                    // Equal to any Resource proxy with the same full path; type is not compared,
                    // so a folder and a file at one path are equal.
                    return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                            && Proxy.getInvocationHandler(args[0]) instanceof Resource
                            && ((Resource) Proxy.getInvocationHandler(args[0])).fullPath.equals(fullPath);
                case "hashCode":
                    return fullPath.hashCode();
                case "toString":
                    return fullPath.toString();
                case "getName":
                    return fullPath.segmentCount() == 0 ? "" : fullPath.lastSegment();
                case "getFullPath":
                    return fullPath;
                case "getProjectRelativePath":
                    // Drops the project segment, so /P/a/b gives a/b.
                    return fullPath.removeFirstSegments(1);
                case "getLocation":
                case "getRawLocation":
                    return new Path(file().toString());
                case "getLocationURI":
                case "getRawLocationURI":
                    return file().toUri();
                case "getType":
                    return type;
                case "getFileExtension":
                    return fullPath.getFileExtension();
                case "exists":
                case "isAccessible":
                case "isOpen":
                    // All three report whether the path exists on disk.
                    return Files.exists(file());
                case "getProject":
                    // With an argument, as on the root, it names a project; without one, it gives
                    // the project of the first segment, or null for the root.
                    if (args != null) {
                        return new Resource(dir, new Path((String) args[0]), IResource.PROJECT).proxy();
                    }
                    return fullPath.segmentCount() == 0 ? null
                            : new Resource(dir, fullPath.uptoSegment(1), IResource.PROJECT).proxy();
                case "getParent":
                    // A project's parent is the root, a two-segment path's parent is its project,
                    // and any deeper path's parent is a folder.
                    return fullPath.segmentCount() <= 1 ? new Resource(dir, Path.ROOT, IResource.ROOT).proxy()
                            : new Resource(dir, fullPath.removeLastSegments(1),
                                    fullPath.segmentCount() == 2 ? IResource.PROJECT : IResource.FOLDER).proxy();
                case "getFolder":
                    return child(args[0], IResource.FOLDER);
                case "getFile":
                    return child(args[0], IResource.FILE);
                case "findMember": {
                    IPath p = args[0] instanceof IPath ? (IPath) args[0] : new Path((String) args[0]);
                    IPath path = fullPath.append(p);
                    // A temporary FILE resource is built only to compute the disk path, and member
                    // then picks the real type from the disk.
                    return member(new Resource(dir, path, IResource.FILE).file(), path);
                }
                case "members": {
                    List<IResource> members = new ArrayList<>();
                    try (Stream<java.nio.file.Path> files = Files.list(file())) {
                        // Sorting by path keeps member order stable between runs; listing a
                        // missing path or a plain file throws an IOException, rethrown below.
                        files.sorted().forEach(f -> members.add((IResource) member(f, fullPath.append(f.getFileName().toString()))));
                    }
                    return members.toArray(new IResource[0]);
                }
                case "create":
                    // Creating a file makes its missing parent directories first, while folders
                    // and projects are created as directories; other arguments such as force and
                    // the monitor are ignored.
                    if (type == IResource.FILE) {
                        Files.createDirectories(file().getParent());
                        Files.copy((InputStream) args[0], file(), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        Files.createDirectories(file());
                    }
                    return null;
                case "setContents":
                    // Unlike create, this does not make missing parent directories.
                    Files.copy((InputStream) args[0], file(), StandardCopyOption.REPLACE_EXISTING);
                    return null;
                case "getContents":
                    return Files.newInputStream(file());
                case "getCharset":
                    return "UTF-8";
                case "delete":
                    // deleteIfExists fails on a directory that is not empty, and the failure is
                    // rethrown unchecked below.
                    Files.deleteIfExists(file());
                    return null;
                default:
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) {
                        return Boolean.FALSE;
                    }
                    return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                }
            } catch (IOException e) {
                // Rethrown unchecked because the proxied interface methods do not declare
                // IOException.
                throw new UncheckedIOException(e);
            }
        }
    }
}
