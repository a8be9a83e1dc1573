import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Assembles the install area that RuntimeFactory starts the OSGi framework from (build step of the
 * package phase, run by exec-maven-plugin):
 *
 * <pre>
 * java src/osgi/AssembleInstall.java &lt;project folder&gt; &lt;classes&gt; &lt;libraries&gt; &lt;install area&gt; &lt;launcher jar&gt;
 * </pre>
 *
 * <ul>
 * <li>{@code plugins/}: every library jar as a bundle named {@code <symbolic name>_<version>.jar}; a jar
 * that is no bundle (or is named in {@link #REWRAP}) gets a manifest that exports all its packages and
 * imports what it needs dynamically;</li>
 * <li>one bundle for each folder of the project that has {@code META-INF/MANIFEST.MF} (a part, or
 * {@code stubs}): that manifest, the other files at the folder's root but {@code src/} (plugin.xml,
 * icons ...), and the compiled classes and resources that it owns: those of the packages that its
 * {@code Export-Package} names, else those whose source is in the folder, or in a part without a manifest
 * one of whose packages the bundle exports; a manifest without {@code Export-Package} gets one that
 * names all the packages of its classes;</li>
 * <li>{@code configuration/config.ini}: all bundles but the framework, the platform's starting ones
 * started;</li>
 * <li>the launcher jar: the runtime API's bundle with the install area of the runtime under {@code .osdt/} (the
 * bundles that the runtime's applications need, their {@code configuration/config.ini}, {@code .content} listing
 * those files and {@code .version}), which RuntimeFactory unpacks when no OSDT_HOME is given.</li>
 * </ul>
 */
public class AssembleInstall {

    /** Bundles whose manifest asks for versions, or a service-loader extender, that the install area does not hold: wrapped as the others. */
    static final List<String> REWRAP = List.of("avro", "camel-core", "swagger-core", "slf4j-api", "slf4j-simple");

    /** Wrapped jars that are fragments of another bundle: the logger joins the logging API. */
    static final Map<String, String> FRAGMENT_HOSTS = Map.of("slf4j-simple", "slf4j.api");

    /** Symbolic names that the platform's bundles require of wrapped jars. */
    static final Map<String, String> WRAP_NAMES = Map.of("batik-css", "org.apache.batik.css");

    /** The bundles that config.ini starts, with their start level ("" for the default). */
    static final Map<String, String> STARTED = new LinkedHashMap<>();
    static {
        STARTED.put("org.eclipse.equinox.common", "2");
        STARTED.put("org.apache.felix.scr", "2");
        STARTED.put("org.eclipse.equinox.event", "2");
        STARTED.put("org.eclipse.core.runtime", "");
    }

    /** The runtime API's bundle: the launcher jar holds its classes. */
    static final String API = "org.talend.transform.runtime.api";

    /** The bundles of the launcher jar's install area: these (the framework, the runtime API, the host with its applications), the started ones and what they require. */
    static final List<String> LAUNCHER_ROOTS = List.of("org.eclipse.osgi", API, "com.valtano.transform.runtime");

    static final Pattern JAR_NAME = Pattern.compile("(.+?)-(\\d[^-]*(?:-.*)?)\\.jar");

    public static void main(String[] args) throws IOException {
        Path project = Path.of(args[0]), classes = Path.of(args[1]), libraries = Path.of(args[2]);
        Path install = Path.of(args[3]), plugins = install.resolve("plugins");
        deleteTree(plugins);
        deleteTree(install.resolve("configuration"));
        Files.createDirectories(plugins);
        Files.createDirectories(install.resolve("configuration"));

        try (Stream<Path> jars = Files.list(libraries)) {
            for (Path jar : (Iterable<Path>) jars.sorted()::iterator) {
                addLibrary(jar, plugins);
            }
        }
        new ProjectBundles(project, classes).write(plugins);
        try (Stream<Path> jars = Files.list(plugins)) {
            Files.write(install.resolve("configuration/config.ini"), configIni(jars.sorted().collect(Collectors.toList())));
        }
        writeLauncher(plugins, Path.of(args[4]));
    }

    // ---- libraries

    static void addLibrary(Path jar, Path plugins) throws IOException {
        Matcher name = JAR_NAME.matcher(jar.getFileName().toString());
        String artifact = name.matches() ? name.group(1) : jar.getFileName().toString().replace(".jar", "");
        try (JarFile in = new JarFile(jar.toFile())) {
            Manifest manifest = in.getManifest();
            Attributes main = manifest == null ? new Attributes() : manifest.getMainAttributes();
            String symbolicName = main.getValue("Bundle-SymbolicName");
            if (symbolicName != null && !REWRAP.contains(artifact)) {
                Files.copy(jar, plugins.resolve(bare(symbolicName) + "_" + main.getValue("Bundle-Version") + ".jar"));
                return;
            }
            String bsn = WRAP_NAMES.getOrDefault(artifact, symbolicName != null ? bare(symbolicName)
                    : main.getValue("Automatic-Module-Name") != null ? main.getValue("Automatic-Module-Name") : artifact);
            String version = osgiVersion(name.matches() ? name.group(2) : "0");
            TreeSet<String> packages = new TreeSet<>();
            for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                String entry = e.nextElement().getName();
                if (entry.endsWith(".class") && entry.indexOf('/') > 0 && !entry.startsWith("META-INF/")) {
                    packages.add(entry.substring(0, entry.lastIndexOf('/')).replace('/', '.'));
                }
            }
            Manifest wrapped = new Manifest();
            Attributes a = wrapped.getMainAttributes();
            a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            a.putValue("Bundle-ManifestVersion", "2");
            a.putValue("Bundle-SymbolicName", bsn);
            a.putValue("Bundle-Version", version);
            a.putValue("Bundle-Name", artifact + " (wrapped by the build)");
            StringBuilder exports = new StringBuilder();
            for (String p : packages) {
                exports.append(exports.length() == 0 ? "" : ",").append(p).append(";version=\"").append(version).append('"');
            }
            if (exports.length() > 0) {
                a.putValue("Export-Package", exports.toString());
            }
            if (FRAGMENT_HOSTS.containsKey(artifact)) {
                a.putValue("Fragment-Host", FRAGMENT_HOSTS.get(artifact));
            }
            a.putValue("DynamicImport-Package", "*");
            try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(plugins.resolve(bsn + "_" + version + ".jar")), wrapped)) {
                for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                    JarEntry entry = e.nextElement();
                    String n = entry.getName();
                    if (n.equalsIgnoreCase("META-INF/MANIFEST.MF") || n.matches("(?i)META-INF/[^/]*\\.(SF|RSA|DSA|EC)")) {
                        continue;
                    }
                    out.putNextEntry(new JarEntry(n));
                    try (InputStream data = in.getInputStream(entry)) {
                        data.transferTo(out);
                    }
                    out.closeEntry();
                }
            }
        }
    }

    /** 9.8.0-15 gives 9.8.0.15, 1.19 gives 1.19.0, 1.3.04 gives 1.3.4. */
    static String osgiVersion(String mavenVersion) {
        String[] steps = mavenVersion.split("[.-]", 4);
        int[] numbers = new int[3];
        int i = 0;
        for (; i < 3 && i < steps.length && steps[i].matches("\\d+"); i++) {
            numbers[i] = Integer.parseInt(steps[i]);
        }
        String qualifier = String.join("_", java.util.Arrays.copyOfRange(steps, i, steps.length)).replaceAll("[^A-Za-z0-9_-]", "_");
        return numbers[0] + "." + numbers[1] + "." + numbers[2] + (qualifier.isEmpty() ? "" : "." + qualifier);
    }

    static String bare(String header) {
        return header.split(";")[0].trim();
    }

    // ---- the project's bundles

    static class ProjectBundles {

        final Path project, classes;

        /** bundle folder → its manifest */
        final Map<Path, Manifest> bundles = new TreeMap<>();

        /** package → the bundle folder that exports it */
        final Map<String, Path> exporters = new TreeMap<>();

        /** bundle folder → the class folder's files that go into it */
        final Map<Path, List<String>> contents = new TreeMap<>();

        ProjectBundles(Path project, Path classes) throws IOException {
            this.project = project;
            this.classes = classes;
            try (Stream<Path> folders = Files.list(project)) {
                for (Path folder : (Iterable<Path>) folders.sorted()::iterator) {
                    Path mf = folder.resolve("META-INF/MANIFEST.MF");
                    if (Files.isRegularFile(mf)) {
                        try (InputStream in = Files.newInputStream(mf)) {
                            Manifest manifest = new Manifest(in);
                            bundles.put(folder, manifest);
                            contents.put(folder, new ArrayList<>());
                            for (String p : packageNames(manifest.getMainAttributes().getValue("Export-Package"))) {
                                exporters.put(p, folder);
                            }
                        }
                    }
                }
            }
        }

        void write(Path plugins) throws IOException {
            TreeSet<String> homeless = new TreeSet<>();
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String rel = classes.relativize(file).toString().replace('\\', '/');
                    Path owner = owner(rel);
                    if (owner == null) {
                        homeless.add(rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : rel);
                    } else {
                        contents.get(owner).add(rel);
                    }
                }
            }
            for (String h : homeless) {
                System.out.println("[install] in no bundle (no manifest exports it or holds its part): " + h);
            }
            for (Map.Entry<Path, Manifest> bundle : bundles.entrySet()) {
                Attributes main = bundle.getValue().getMainAttributes();
                Path folder = bundle.getKey();
                if (main.getValue("Export-Package") == null) {
                    TreeSet<String> packages = new TreeSet<>();
                    for (String rel : contents.get(folder)) {
                        if (rel.endsWith(".class") && rel.contains("/")) {
                            packages.add(rel.substring(0, rel.lastIndexOf('/')).replace('/', '.'));
                        }
                    }
                    main.putValue("Export-Package", String.join(",", packages));
                }
                String jarName = bare(main.getValue("Bundle-SymbolicName")) + "_" + main.getValue("Bundle-Version") + ".jar";
                try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(plugins.resolve(jarName)), bundle.getValue())) {
                    try (Stream<Path> own = Files.walk(folder)) {
                        for (Path f : (Iterable<Path>) own.filter(Files::isRegularFile).sorted()::iterator) {
                            String rel = folder.relativize(f).toString().replace('\\', '/');
                            if (!rel.startsWith("src/") && !rel.equals("META-INF/MANIFEST.MF")) {
                                add(out, rel, f);
                            }
                        }
                    }
                    for (String rel : contents.get(folder)) {
                        add(out, rel, classes.resolve(rel));
                    }
                }
                System.out.println("[install] " + jarName + ": " + contents.get(folder).size() + " files of the build");
            }
        }

        /**
         * The bundle that exports the file's package (for {@code META-INF/services/<type>}, the type's),
         * else the one of the part that holds its source.
         */
        Path owner(String rel) throws IOException {
            String dir = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
            String pkg = dir.equals("META-INF/services") ? rel.substring(dir.length() + 1, Math.max(dir.length() + 1, rel.lastIndexOf('.')))
                    : dir.replace('/', '.');
            if (exporters.containsKey(pkg)) {
                return exporters.get(pkg);
            }
            String source = rel.endsWith(".class") ? "src/main/java/" + rel.replaceFirst("(\\$.*)?\\.class$", ".java") : "src/main/resources/" + rel;
            try (Stream<Path> parts = Files.list(project)) {
                for (Path part : (Iterable<Path>) parts.sorted()::iterator) {
                    if (Files.exists(part.resolve(source))) {
                        Path bundle = bundleOfPart(part);
                        if (bundle != null) {
                            return bundle;
                        }
                    }
                }
            }
            return null;
        }

        /** The part itself when it has a manifest, else the bundle that exports one of its packages. */
        Path bundleOfPart(Path part) throws IOException {
            if (bundles.containsKey(part)) {
                return part;
            }
            Path java = part.resolve("src/main/java");
            if (!Files.isDirectory(java)) {
                return null;
            }
            try (Stream<Path> dirs = Files.walk(java)) {
                return dirs.filter(Files::isDirectory).map(d -> java.relativize(d).toString().replace('\\', '/').replace('/', '.'))
                        .filter(exporters::containsKey).map(exporters::get).findFirst().orElse(null);
            }
        }

        static void add(JarOutputStream out, String rel, Path file) throws IOException {
            out.putNextEntry(new JarEntry(rel));
            Files.copy(file, out);
            out.closeEntry();
        }
    }

    /** The package names of an Export-Package header (attributes and quoted lists left out). */
    static List<String> packageNames(String header) {
        List<String> names = new ArrayList<>();
        for (String clause : clauses(header)) {
            for (String step : clause.split(";")) {
                if (!step.contains("=") && !step.isBlank()) {
                    names.add(step.trim());
                }
            }
        }
        return names;
    }

    /** The clauses of a manifest header, without their quoted values. */
    static List<String> clauses(String header) {
        return header == null ? List.of() : List.of(header.replaceAll("\"[^\"]*\"", "").split(","));
    }

    // ---- configuration

    /** The lines of config.ini for the bundles given (but the framework). */
    static List<String> configIni(List<Path> jars) {
        List<String> bundles = new ArrayList<>();
        for (Path jar : jars) {
            String file = jar.getFileName().toString();
            String bsn = file.substring(0, file.lastIndexOf('_'));
            if (bsn.equals("org.eclipse.osgi")) {
                continue;
            }
            String start = STARTED.containsKey(bsn) ? "@" + STARTED.get(bsn) + (STARTED.get(bsn).isEmpty() ? "start" : ":start") : "";
            bundles.add("reference:file:" + file + start);
        }
        List<String> lines = new ArrayList<>();
        lines.add("# Written by src/osgi/AssembleInstall.java: the bundles of plugins/ that the framework installs.");
        lines.add("osgi.bundles=" + String.join(",\\\n  ", bundles));
        lines.add("osgi.bundles.defaultStartLevel=4");
        // the framework does not hold the JVM: it ends when the application that RuntimeFactory.main ran returns
        lines.add("osgi.framework.activeThreadType=daemon");
        return lines;
    }

    static void deleteTree(Path root) throws IOException {
        if (Files.exists(root)) {
            try (Stream<Path> all = Files.walk(root)) {
                all.sorted(Comparator.reverseOrder()).forEach(p -> {
                    try {
                        Files.delete(p);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
            }
        }
    }

    // ---- the launcher jar

    static void writeLauncher(Path plugins, Path launcher) throws IOException {
        List<Path> bundles = runtimeBundles(plugins);
        Path api = bundles.stream().filter(b -> b.getFileName().toString().startsWith(API + "_")).findFirst().orElseThrow();
        List<String> content = new ArrayList<>();
        try (JarFile in = new JarFile(api.toFile()); JarOutputStream out = new JarOutputStream(Files.newOutputStream(launcher), in.getManifest())) {
            for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
                JarEntry entry = e.nextElement();
                if (!entry.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) {
                    out.putNextEntry(new JarEntry(entry.getName()));
                    try (InputStream data = in.getInputStream(entry)) {
                        data.transferTo(out);
                    }
                }
            }
            for (Path bundle : bundles) {
                content.add("/plugins/" + bundle.getFileName());
                ProjectBundles.add(out, ".osdt" + content.get(content.size() - 1), bundle);
            }
            content.add("/configuration/config.ini");
            out.putNextEntry(new JarEntry(".osdt/configuration/config.ini"));
            out.write(String.join("\n", configIni(bundles)).getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry(".osdt/.content"));
            out.write(String.join("\n", content).getBytes(StandardCharsets.UTF_8));
            // a new version each build: RuntimeFactory unpacks into a folder named after it and reuses a folder that exists
            out.putNextEntry(new JarEntry(".osdt/.version"));
            out.write((in.getManifest().getMainAttributes().getValue("Bundle-Version") + ".v"
                    + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[install] " + launcher + ": " + bundles.size() + " bundles, " + Files.size(launcher) / (1024 * 1024) + " MB");
    }

    /**
     * The bundles of {@link #LAUNCHER_ROOTS}, the started ones and, transitively, those that they require (Require-Bundle,
     * Import-Package, Fragment-Host; optional ones left out), with the fragments of these.
     */
    static List<Path> runtimeBundles(Path plugins) throws IOException {
        Map<String, Path> files = new TreeMap<>();
        Map<String, Attributes> headers = new TreeMap<>();
        Map<String, String> exporters = new TreeMap<>();
        try (Stream<Path> jars = Files.list(plugins)) {
            for (Path jar : (Iterable<Path>) jars.sorted()::iterator) {
                try (JarFile in = new JarFile(jar.toFile())) {
                    Attributes main = in.getManifest().getMainAttributes();
                    String bsn = bare(main.getValue("Bundle-SymbolicName"));
                    files.put(bsn, jar);
                    headers.put(bsn, main);
                    packageNames(main.getValue("Export-Package")).forEach(p -> exporters.putIfAbsent(p, bsn));
                }
            }
        }
        Deque<String> todo = new ArrayDeque<>(LAUNCHER_ROOTS);
        todo.addAll(STARTED.keySet());
        TreeSet<String> chosen = new TreeSet<>();
        while (!todo.isEmpty()) {
            String bsn = todo.pop();
            Attributes main = headers.get(bsn);
            if (main != null && chosen.add(bsn)) {
                for (String clause : clauses(main.getValue("Require-Bundle"))) {
                    if (!clause.contains("resolution:=optional")) {
                        todo.add(bare(clause));
                    }
                }
                for (String clause : clauses(main.getValue("Import-Package"))) {
                    if (!clause.contains("resolution:=optional")) {
                        packageNames(clause).stream().filter(exporters::containsKey).map(exporters::get).forEach(todo::add);
                    }
                }
                if (main.getValue("Fragment-Host") != null) {
                    todo.add(bare(main.getValue("Fragment-Host")));
                }
            }
            if (todo.isEmpty()) {
                headers.forEach((b, m) -> {
                    if (m.getValue("Fragment-Host") != null && chosen.contains(bare(m.getValue("Fragment-Host"))) && !chosen.contains(b)) {
                        todo.add(b);
                    }
                });
            }
        }
        return chosen.stream().map(files::get).collect(Collectors.toList());
    }
}
