/*
 * Checks, in a workspace test run under the osgi-workspace tag, that a tHMap component node
 * creates its input and output structures and its map, and saves them in the project. It also
 * checks that the node reports problems for a missing map, an unset map path and an extra input
 * connection. studio() runs once before all tests: it takes the SHOP project, starts the component
 * plug-in and binds the editor API to the project. Each test then builds component nodes through
 * tHMapNode and reads their problems, with no state passed between tests except what studio sets.
 */
package org.talend.transform.component.thmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.core.model.process.Problem;
import org.talend.transform.components.ComponentPlugin;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.maps.ComponentMapType;
import org.talend.transform.components.utils.MapCreationUtils;
import org.talend.transform.dependencies.StudioTestWorkspace;
import org.talend.transform.runtime.api.editorcheck.THMapJob;
import org.talend.transform.runtime.api.editorcheck.THMapJob.Column;
import org.talend.transform.runtime.api.editorcheck.THMapJob.Row;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

@Tag("osgi-workspace")
public class MapperComponentJobTest {

    /**
     * Set once in studio and shared by every test, which all rely on it having run first.
     */
    private static IProject project;

    private static EditorApi api;

    @BeforeAll
    static void studio() throws Exception {
        project = StudioTestWorkspace.currentProject("SHOP");
        // the component maps are handed out by the provider the plug-in's activator makes
        new ComponentPlugin().start(StudioTestWorkspace.context());
        // Bound to SHOP, so the map and structure paths checked below resolve under /SHOP.
        api = EditorApi.getEditorApi();
        api.setCurrentProject(project);
    }

    /** The tHMap node tHMap_1 of a job "Load" and its external node, sharing the component's parameters. */
    static MapperComponent tHMapNode(String mapPath, Row in, Row out, Row... moreIn) {
        // The first row comes first and the rows of moreIn follow it as extra input connections,
        // while the output side always has exactly one row.
        List<Row> ins = new ArrayList<>(List.of(in));
        ins.addAll(Arrays.asList(moreIn));
        return THMapJob.tHMapNode("Load", "tHMap_1", mapPath, ins, List.of(out));
    }

    static List<String> childNames(ElemNode elem) {
        // Expects every child to be an ElemNode, because each one is cast before its name is read.
        return Arrays.stream(elem.getChildren()).map(c -> ((ElemNode) c).getName()).collect(Collectors.toList());
    }

    @Test
    void componentCreatesItsStructuresAndMapAndReportsItsProblems() throws Exception {
        Row orders = new Row("orders", new Column("id", "id_Integer"), new Column("customer", "id_String"));
        Row invoices = new Row("invoices", new Column("number", "id_Integer"), new Column("amount", "id_Double"));
        MapperComponent component = tHMapNode("Jobs/Load/tHMap_1", orders, invoices);

        // what the creation wizard hands to the map creation when the user keeps its choices
        ThMapConfiguration configuration = new ThMapConfiguration(List.of(orders), List.of(invoices));
        configuration.setMapType(ComponentMapType.STANDARD_MAP);
        // The same type node is passed for both representation arguments of the map creation.
        BaseTypeNode mapRep = api.getRuntime().getNodeTypeManager().getType(178);
        ComponentMap<?> created = MapCreationUtils.createMapAndStructures(component.getOriginalNode(), configuration,
                "Jobs/Load/tHMap_1", api, project, mapRep, mapRep);

        // the input structure is generated from the input connection's schema, the output one wraps the
        // output connection
        StructNode input = created.getInputStruct();
        StructNode output = created.getOutputStruct();
        assertNotNull(input);
        assertNotNull(output);
        // Structures are placed at Structures/<map path>/<row name> inside the project, beside the
        // map under Maps/<map path>.
        assertEquals("/SHOP/Structures/Jobs/Load/tHMap_1/orders", input.getFullIdentifyingPath());
        ElemNode row = (ElemNode) input.getRootElem().getChildAt(0);
        assertEquals(List.of("row"), childNames(input.getRootElem()));
        assertEquals(List.of("id", "customer"), childNames(row));
        assertEquals(-1, row.getOccurMaxTimes());
        assertTrue(childNames(output.getRootElem()).contains("invoices"), childNames(output.getRootElem()).toString());
        MapNode map = (MapNode) created.getMap();
        assertEquals("/SHOP/Maps/Jobs/Load/tHMap_1", map.getFullIdentifyingPath());
        assertEquals(input, map.getInputStruct());
        assertEquals(output, map.getOutputStruct());

        // the structures are saved into the project as the stand-in reads them, their Avro schemas, the wrapper
        // with the elements of the connection's structure
        assertEquals("/SHOP/Structures/Jobs/Load/tHMap_1/orders.avsc", input.getResource().getFullPath().toString());
        try (InputStream in = output.getResource().getContents()) {
            Schema wrapper = new Schema.Parser().parse(in);
            assertTrue(wrapper.toString().contains("\"amount\""), wrapper.toString());
        }

        // the component finds its map at its map path and has nothing to report
        assertNotNull(component.findMap());
        // A null list, not an empty one, means the component has nothing to report.
        assertNull(component.getProblems());

        // a second input connection does not fit the map's single input structure
        MapperComponent twoInputs = tHMapNode("Jobs/Load/tHMap_1", orders, invoices,
                new Row("customers", new Column("name", "id_String")));
        List<Problem> problems = twoInputs.getProblems();
        assertEquals(1, problems.size(), String.valueOf(problems));
        assertEquals(Problem.ProblemStatus.ERROR, problems.get(0).getStatus());
        assertEquals("The input side of this map takes a single connection; regenerate the map for several connections.",
                problems.get(0).getDescription());
    }

    @Test
    void componentWithoutItsMapReportsWhy() throws Exception {
        Row in = new Row("in", new Column("a", "id_String"));
        Row out = new Row("out", new Column("b", "id_String"));
        List<Problem> problems = tHMapNode("Jobs/Load/missing", in, out).getProblems();
        assertEquals(1, problems.size());
        assertEquals(Problem.ProblemStatus.ERROR, problems.get(0).getStatus());
        assertEquals("The map Jobs/Load/missing cannot be found.", problems.get(0).getDescription());

        // An empty map path gives its own message, different from the message for a path that
        // names no existing map.
        problems = tHMapNode("", in, out).getProblems();
        assertEquals("No map is set.", problems.get(0).getDescription());
        assertEquals(ConnectionType.IN, ConnectionType.valueOf("IN"));
    }
}
