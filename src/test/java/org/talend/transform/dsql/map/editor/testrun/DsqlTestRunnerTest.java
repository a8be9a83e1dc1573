/*
 * Tests the test run of a map on a sample file. jsonOrdersMap gives both sides of the orders map a
 * JSON representation, so the runner parses the sample as JSON and writes its result as JSON. The
 * tests cover a sample that runs to output, a missing sample reported with a message, and a runner
 * that is reused after a failed run and returns only the new run's result.
 */
package org.talend.transform.dsql.map.editor.testrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dsql.common.CommonDsqlMapUtilsTest;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

/** The test run of a map: its script generated and run on the sample file of its input. */
class DsqlTestRunnerTest {

    @TempDir
    Path dir;

    /**
     * Both the input and the output get a JSON representation built from a default JSON
     * configuration.
     */
    static DSQLMap jsonOrdersMap() {
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap();
        String json = new JsonRepConfig().getJSONObject().toString();
        ((DSQLMapElemBase<?>) map.getInputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        ((DSQLMapElemBase<?>) map.getOutputMapElem()).setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, json));
        return map;
    }

    @Test
    void runsTheMapOnItsSample() throws Exception {
        // The prices here are strings, and the totals come back as strings, "2.50" and "4".
        Path sample = Files.writeString(dir.resolve("orders.json"), "{\"orders\": [{\"id\": \"o1\", \"lines\": "
                + "[{\"sku\": \"a\", \"price\": \"1.25\"}, {\"sku\": \"b\", \"price\": \"2\"}]}]}");
        IProject project = UiTestSupport.workspace(dir).getProject("Shop");
        Map<String, Object> properties = new HashMap<>();
        // An empty property map is passed in.
        DsqlTestRunner runner = new DsqlTestRunner(new DsqlTestRunInput(null, project, jsonOrdersMap(), sample.toFile(), properties));

        runner.run(new NullProgressMonitor());

        DsqlTestRunOutput output = runner.getOutput();
        // A run that succeeds leaves no execution status.
        assertFalse(output.hasExecutionStatus());
        // The single result is a StreamResult that holds a writer, and its text is the output
        // JSON.
        assertEquals("{\"items\":[{\"order\":\"o1\",\"sku\":\"a\",\"total\":\"2.50\"},{\"order\":\"o1\",\"sku\":\"b\",\"total\":\"4\"}]}",
                ((StreamResult) output.getSingleResult()).getWriter().toString());
    }

    @Test
    void aMissingSampleIsReported() {
        IProject project = UiTestSupport.workspace(dir).getProject("Shop");
        DsqlTestRunner runner = new DsqlTestRunner(new DsqlTestRunInput(null, project, jsonOrdersMap(),
                dir.resolve("none.json").toFile(), new HashMap<>()));

        DsqlTestRunException e = assertThrows(DsqlTestRunException.class, () -> runner.run(new NullProgressMonitor()));
        // The message names the input element as in$/in.
        assertEquals(Messages.getMessage("DsqlTestRunner.noSampleFile", "in$/in"), e.getMessage());
    }

    @Test
    void aRunAfterAFailedRunGivesItsOwnResult() throws Exception {
        Path sample = dir.resolve("orders.json");
        IProject project = UiTestSupport.workspace(dir).getProject("Shop");
        DsqlTestRunner runner = new DsqlTestRunner(new DsqlTestRunInput(null, project, jsonOrdersMap(), sample.toFile(),
                new HashMap<>()));
        // The sample has not been written yet, so this run fails.
        assertThrows(DsqlTestRunException.class, () -> runner.run(project, new NullProgressMonitor()));

        // The sample is written only after the failure, and the same runner runs again.
        Files.writeString(sample, "{\"orders\": [{\"id\": \"o2\", \"lines\": [{\"sku\": \"c\", \"price\": \"3\"}]}]}");
        runner.run(project, new NullProgressMonitor());

        // Only o2's line appears, 3 * 2 = 6, with nothing left over from the failed run.
        assertEquals("{\"items\":[{\"order\":\"o2\",\"sku\":\"c\",\"total\":\"6\"}]}",
                ((StreamResult) runner.getOutput().getSingleResult()).getWriter().toString());
    }
}
