package org.talend.transform.runtime.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.io.config.Direction;
import org.talend.transform.runtime.lib.XQueryMapTestSupport;

/**
 * RuntimeFactory's main, as the README starts it: the runtime API's bundle alone on the class path,
 * the install area of the package phase as OSDT_HOME.
 */
class RuntimeFactoryOsgiIT {

    static final Path INSTALL = Path.of("target", "osdt").toAbsolutePath();

    @TempDir
    Path dir;

    @Test
    void runtimeApplicationRunsAMapInTheFramework() throws Exception {
        XQueryMapTestSupport.exportMap(dir.resolve("project"), "Shop", "orders", XQueryMapTestSupport.XQUERY,
                XQueryMapTestSupport.ioConfig(Direction.INPUT, XQueryMapTestSupport.xml(true)),
                XQueryMapTestSupport.ioConfig(Direction.OUTPUT, XQueryMapTestSupport.xml(false)));
        Path in = Files.writeString(dir.resolve("in.xml"), XQueryMapTestSupport.XML_IN);
        Path out = dir.resolve("out.xml");

        Process process = start("-runtime", "-project", dir.resolve("project").toString(), "-map", "/Shop/Maps/orders",
                "-in", in.toString(), "-out", out.toString());
        String output = assertTimeoutPreemptively(Duration.ofMinutes(2), () -> new String(process.getInputStream().readAllBytes()));

        assertEquals(0, process.waitFor(), output);
        assertTrue(Files.exists(out), output);
        assertEquals(XQueryMapTestSupport.XML_OUT, Files.readString(out));
    }

    @Test
    void editorApplicationOpensTheWorkbench() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "the editor needs a display (Xvfb)");
        Process process = start("-editor");
        try {
            String line = assertTimeoutPreemptively(Duration.ofMinutes(2), () -> {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder seen = new StringBuilder();
                for (String l = reader.readLine(); l != null; l = reader.readLine()) {
                    if (l.startsWith("Workbench window open")) {
                        return l;
                    }
                    seen.append(l).append('\n');
                }
                return seen.toString();
            });
            assertEquals("Workbench window open: Data Mapper", line);
        } finally {
            process.destroyForcibly().waitFor();
        }
    }

    private Process start(String... args) throws IOException {
        File[] api = INSTALL.resolve("plugins").toFile().listFiles((d, n) -> n.startsWith(RuntimeFactory.RUNTIME_API_PLUGIN_ID + "_"));
        assertTrue(api != null && api.length == 1, "the install area holds the runtime API bundle");
        List<String> command = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-D" + RuntimeFactory.OSDT_HOME_VAR + "=" + INSTALL, "-D" + RuntimeFactory.OSGI_INSTANCE_AREA + "=" + dir.resolve("workspace"),
                "-cp", api[0].getPath(), RuntimeFactory.class.getName()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }
}
