/*
 * Tests the map edit operations, each through doUndoRedo. doUndoRedo takes a state string, the
 * map's JSON by default, before and after the operation, then checks that undo brings back the
 * first and redo the second. The tests cover fragment edits, variable renames, array split, move
 * and unroll, streaming, deletion, setting and removing structures, drops onto parameterized
 * expressions and indentation. Each doUndoRedo leaves its operation redone, so later steps in a
 * test act on the results of the earlier ones. map() and mapWithTwice build the maps.
 */
package org.talend.transform.dsql.map.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.operations.DsqlMapOperations;
import org.talend.transform.dsql.viewer.DsqlScript;

import com.valtano.transform.Types;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

class DsqlMapOperationsJobTest {

    /** in {name, qty, orders[]{id}} to out {label, total, ids[]{id}} */
    static DSQLMap map() {
        DSQLMap map = new DSQLMap().setName("m");
        DSQLMapElemFactory f = map.getFactory();
        map.setInputMapElem(f.mapRecord().setName("in")
                .addField(f.mapString().setName("name"))
                .addField(f.mapInt().setName("qty"))
                .addField(f.mapArray().setName("orders").setItem(f.mapRecord().setName("order")
                        .addField(f.mapString().setName("id")))));
        map.setOutputMapElem(f.mapRecord().setName("out")
                .addField(f.mapString().setName("label").setDsqlFragment("in.name"))
                .addField(f.mapInt().setName("total").setDsqlFragment("LET $t = in.qty $t * 2"))
                .addField(f.mapArray().setName("ids").setDsqlFragment("FROM in.orders AS o")
                        .setItem(f.mapRecord().setName("item")
                                .addField(f.mapString().setName("id").setDsqlFragment("o.id")))));
        return map;
    }

    /** Runs the operation, undoes it and redoes it; the map changes, comes back, changes again. */
    static void doUndoRedo(DsqlMapServicesImpl services, Runnable operation) {
        // The whole map's JSON serves as the state, so a change anywhere in the map is seen.
        doUndoRedo(services, operation, () -> services.getDsqlMap().toJson().toString());
    }

    static void doUndoRedo(DsqlMapServicesImpl services, Runnable operation, Supplier<String> state) {
        DsqlMapOperations operations = services.getDsqlMapOperations();
        String before = state.get();
        operation.run();
        String after = state.get();
        // The operation must change the state; an operation that leaves it unchanged fails here.
        assertNotEquals(before, after);
        assertTrue(operations.canUndo());
        // Redo is checked only after an undo, and each step is compared with the states taken
        // before and after the operation.
        operations.undo();
        assertEquals(before, state.get());
        assertTrue(operations.canRedo());
        operations.redo();
        assertEquals(after, state.get());
    }

    @Test
    void eachOperationIsDoneUndoneAndRedone() {
        DSQLMap map = map();
        DsqlMapServicesImpl services = DsqlMapServicesJobTest.services(map);
        DsqlMapOperations operations = services.getDsqlMapOperations();
        DSQLMapRecord out = (DSQLMapRecord) map.getOutputMapElem();
        DSQLMapArray orders = (DSQLMapArray) ((DSQLMapRecord) map.getInputMapElem()).getField("orders");

        // Replaces the span from 0 to 7, which is all of "in.name" (7 characters), with "in.qty".
        doUndoRedo(services, () -> operations.modifyFragment(out.getField("label"), 0, 7, "in.qty"));
        // The rename changes both the declaration of $t and its use, as the next line checks.
        doUndoRedo(services, () -> operations.renameVariable(out.getField("total"), "$t", "$total"));
        assertEquals("LET $total = in.qty $total * 2", out.getField("total").getDsqlFragment());
        // Splitting ids leaves two parts under the array.
        doUndoRedo(services, () -> operations.splitArray((DSQLMapArray) out.getField("ids")));
        DSQLMapArray ids = (DSQLMapArray) out.getField("ids");
        assertEquals(2, ids.getUnrolledOrSplits().size());
        doUndoRedo(services, () -> operations.moveDown(ids.getUnrolledOrSplits().get(0)));
        doUndoRedo(services, () -> operations.unrollFromArray((DSQLMapArray) out.getField("ids")));
        // Streaming is turned on for the input orders array.
        doUndoRedo(services, () -> operations.enableStreaming(orders));
        doUndoRedo(services, () -> operations.delete(out.getField("total")));

        // A structure whose root customers has one string child, first; its resource is a proxy
        // file that answers only getFullPath.
        StructNode structure = new StructNode("/project/Structures/customers");
        ElemNode root = new ElemNode("customers");
        root.addChild(new ElemNode("first", Types.STRING));
        structure.setRootElem(root);
        structure.setResource(file("/project/Structures/customers.xml"));
        // Removes the output, so the next operation starts with no output root.
        doUndoRedo(services, () -> operations.removeStructure(DSQLMap.Side.OUTPUT));
        // undoing a new structure takes its root element away
        doUndoRedo(services, () -> operations.setStructure(structure, DSQLMap.Side.OUTPUT),
                () -> String.valueOf(map.getOutputMapElem() == null ? null : map.getOutputMapElem().toJson()));
        // The new output root gets the default query from the input root's name: "FROM in" here,
        // and "FROM customers" in the next test.
        assertEquals("FROM in", map.getOutputMapElem().getDsqlFragment());
        // The stored path is the resource's full path.
        assertEquals("/project/Structures/customers.xml", map.getOutputStructurePath());
    }

    @Test
    void settingAStructureOverAnExistingOneIsUndoneToTheEarlierRoot() {
        DSQLMap map = map();
        DsqlMapServicesImpl services = DsqlMapServicesJobTest.services(map);
        DsqlMapOperations operations = services.getDsqlMapOperations();
        StructNode structure = new StructNode("/project/Structures/customers");
        ElemNode root = new ElemNode("customers");
        root.addChild(new ElemNode("first", Types.STRING));
        structure.setRootElem(root);
        structure.setResource(file("/project/Structures/customers.xml"));

        // the input is replaced and the output root, without fragment, gets the default query
        doUndoRedo(services, () -> operations.setStructure(structure, DSQLMap.Side.INPUT));
        assertEquals("FROM customers", map.getOutputMapElem().getDsqlFragment());
        // the output and its fragments are replaced
        doUndoRedo(services, () -> operations.setStructure(structure, DSQLMap.Side.OUTPUT));
    }

    /** {@link DsqlMapServicesJobTest#map(String)} with the parameterized expression twice(x) = x * 2 */
    static DSQLMap mapWithTwice(String totalFragment) {
        DSQLMap map = DsqlMapServicesJobTest.map(totalFragment);
        DSQLParamExprDefinition twice = new DSQLParamExprDefinition("twice");
        twice.setParameters("x");
        twice.setContent("x * 2");
        map.addParameterizedExprDefinition(twice);
        return map;
    }

    @Test
    void anElementCallingAParameterizedExpressionTwiceIsEdited() {
        // The fragment calls twice two times.
        DSQLMap map = mapWithTwice("twice(qty) + twice(qty)");
        DsqlMapServicesImpl services = DsqlMapServicesJobTest.services(map);

        // Inserts one space at offset 0 and replaces nothing, which is enough to change the
        // fragment.
        doUndoRedo(services, () -> services.getDsqlMapOperations()
                .modifyFragment(((DSQLMapRecord) map.getOutputMapElem()).getField("total"), 0, 0, " "));
    }

    @Test
    void aParameterizedExpressionDroppedIntoAnotherIsInsertedAsACall() {
        DSQLMap map = mapWithTwice("qty");
        DSQLParamExprDefinition plus = new DSQLParamExprDefinition("plus");
        plus.setParameters("y");
        plus.setContent("y + ");
        map.addParameterizedExprDefinition(plus);
        DsqlMapServicesImpl services = DsqlMapServicesJobTest.services(map);
        // The script lexes plus's content, so the drop offset is placed among its tokens; offset 4
        // is the end of "y + ".
        DsqlScript script = new DsqlScript();
        script.setLexer(new FragmentLexerImpl(services));
        script.setScript(plus.getContent());

        doUndoRedo(services, () -> assertTrue(services.getDsqlParamExprOperations()
                .performDropOnParamExpr(map.getParameterizedExprDefinition("twice"), plus, 4, script)));
        // Dropping twice inserts a call with empty arguments.
        assertEquals("y + twice()", plus.getContent());
    }

    @Test
    void aNestedInputFieldDroppedIntoAParameterizedExpressionIsInsertedByItsPath() {
        DSQLMap map = map();
        DSQLMapElemFactory f = map.getFactory();
        DSQLMapRecord in = (DSQLMapRecord) map.getInputMapElem();
        DSQLMapRecord customer = f.mapRecord().setName("customer").addField(f.mapString().setName("name"));
        in.addField(customer);
        DSQLMapRecord buyer = f.mapRecord().setName("buyer").addField(f.mapString().setName("name"));
        ((DSQLMapRecord) ((DSQLMapArray) in.getField("orders")).getItem()).addField(buyer);
        DSQLParamExprDefinition plus = new DSQLParamExprDefinition("plus");
        plus.setParameters("y");
        plus.setContent("y + ");
        map.addParameterizedExprDefinition(plus);
        DSQLParamExprDefinition minus = new DSQLParamExprDefinition("minus");
        minus.setParameters("y");
        minus.setContent("y - ");
        map.addParameterizedExprDefinition(minus);
        DsqlMapServicesImpl services = DsqlMapServicesJobTest.services(map);
        DsqlScript script = new DsqlScript();
        script.setLexer(new FragmentLexerImpl(services));
        script.setScript("y + ");

        doUndoRedo(services, () -> assertTrue(services.getDsqlParamExprOperations()
                .performDropOnParamExpr(customer.getField("name"), plus, 4, script)));
        // A field outside any array is inserted by its full path from the input root.
        assertEquals("y + in.customer.name", plus.getContent());
        // under an array, from the array, whose item the calling fragment iterates
        doUndoRedo(services, () -> assertTrue(services.getDsqlParamExprOperations()
                .performDropOnParamExpr(buyer.getField("name"), minus, 4, script)));
        assertEquals("y - buyer.name", minus.getContent());
    }

    @Test
    void indentingKeepsACommentBeforeTheFirstTokenInFront() {
        DSQLMap map = DsqlMapServicesJobTest.map("/* c */ SELECT { a = in.name, b = in.qty }");
        DsqlMapServicesImpl services = DsqlMapServicesJobTest.services(map);
        DSQLMapElem total = ((DSQLMapRecord) map.getOutputMapElem()).getField("total");

        // Indenting puts each field on its own line, indented two spaces, and keeps the comment in
        // front of SELECT.
        doUndoRedo(services, () -> services.getDsqlMapOperations().indentFragment(total));
        assertEquals("/* c */ SELECT {\n  a = in.name,\n  b = in.qty\n}", total.getDsqlFragment());
    }

    /**
     * The proxy answers only getFullPath; any other call throws with the method's name.
     */
    static IFile file(String fullPath) {
        return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getFullPath")) {
                        return new Path(fullPath);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
