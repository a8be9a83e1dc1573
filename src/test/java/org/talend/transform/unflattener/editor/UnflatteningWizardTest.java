/*
 * Tests drive the unflattening editor UI and the new-map wizard on a real SWT shell. The first
 * test adds group-by, array and record nodes through the model controller and then walks undo and
 * redo. The second builds a model editor with only the path column and tears it down. The third
 * opens a workspace over a temporary folder, binds a runtime to it, creates an input structure,
 * turns wizard pages through the turn helper, edits the unflattening and finishes, then checks the
 * structure and map that were written.
 */
package org.talend.transform.unflattener.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.struct.StructNode;

class UnflatteningWizardTest {

    static Schema rows() {
        Schema row = SchemaBuilder.record("row").fields().requiredString("orderId").requiredString("customer")
                .requiredString("sku").requiredInt("qty").endRecord();
        return SchemaBuilder.record("Orders").fields().name("row").type().array().items(row).noDefault().endRecord();
    }

    @Test
    void editorAddsRecordArrayAndGroupByWithUndo() {
        new UnflattenerEditorPlugin();
        Shell shell = UiTestSupport.shell();
        UnflattenerEditor editor = new UnflattenerEditor();
        editor.createControl(shell);
        editor.setInputSchema(rows());
        UnflatteningModelController controller = editor.getOutputEditor().getController();
        UnflatteningModel out = editor.getUnflattener().getOutputModel();

        // The viewer selection of two nodes is passed on to the controller as its selected nodes.
        editor.getOutputEditor().setSelection(new StructuredSelection(new Object[] {
                out.getNodeWithPath("/Orders/row/orderId"), out.getNodeWithPath("/Orders/row/customer") }));
        assertEquals(2, controller.getSelectedNodes().size());
        controller.addGroupby("order", controller.getSelectedNodes().toArray(new UnflatNode[0]));
        controller.addArray("lines", out.getNodeWithPath("/Orders/row/sku"), out.getNodeWithPath("/Orders/row/qty"));
        // After addArray, sku lives under lines, so the record is built from
        // /Orders/row/lines/sku.
        controller.addRecord("product", out.getNodeWithPath("/Orders/row/lines/sku"));

        assertEquals(UnflatNode.Type.GROUP_BY, out.getNodeWithPath("/Orders/row/order").getType());
        assertEquals(UnflatNode.Type.ARRAY, out.getNodeWithPath("/Orders/row/lines").getType());
        assertEquals(UnflatNode.Type.RECORD, out.getNodeWithPath("/Orders/row/lines/product").getType());
        assertNotNull(editor.getUnflattener().getOutputSchema());

        // Undo removes only the last step, the product record: its path lookup now throws instead
        // of returning null, and sku is back under lines.
        controller.undo();
        assertThrows(UnflattenerException.class, () -> out.getNodeWithPath("/Orders/row/lines/product"));
        assertNotNull(out.getNodeWithPath("/Orders/row/lines/sku"));
        assertTrue(controller.canRedo());
        // Redo replays the product record, with sku under it again.
        controller.redo();
        assertNotNull(out.getNodeWithPath("/Orders/row/lines/product/sku"));
        // After the redo the undo stack holds group-by, array and record, so three undos bring
        // back the flat rows with nothing left to undo.
        controller.undo();
        controller.undo();
        controller.undo();
        assertNotNull(out.getNodeWithPath("/Orders/row/orderId"));
        assertFalse(controller.canUndo());
        shell.dispose();
    }

    @Test
    void editorWithOnlyThePathColumnClearsAndDisposes() {
        new UnflattenerEditorPlugin();
        Shell shell = UiTestSupport.shell();
        UnflatteningModelEditor editor = new UnflatteningModelEditor();
        // The columns are chosen before the control is built.
        editor.setColumns(UnflatteningModelEditor.Column.CURRENT_PATH);
        editor.createContorl(shell);
        editor.clear();
        editor.dispose();
        // Once disposed, the editor holds no model.
        assertNull(editor.getModel());
        shell.dispose();
    }

    @Test
    void wizardMakesTheHierarchicalStructureAndTheMap(@TempDir Path dir) throws Exception {
        new UnflattenerEditorPlugin();
        // Both folders are made on disk before the workspace is opened over dir, so proj holds
        // Structures and Maps from the start.
        Files.createDirectories(dir.resolve("proj/Structures"));
        Files.createDirectories(dir.resolve("proj/Maps"));
        IWorkspaceRoot root = UiTestSupport.workspace(dir);
        // The runtime is pointed at the temporary workspace root, so every node it creates or
        // finds resolves there.
        AppRuntimeImpl runtime = new AppRuntimeImpl() {
            @Override
            public IWorkspaceRoot getWorkspaceRoot() {
                return root;
            }
        };
        StructNode input = (StructNode) runtime.createMainNode(runtime.getType(StructNode.TYPE), "/proj/Structures/orders");
        // The input structure gets the rows schema as its root element Orders, which gives the
        // /Orders/row paths used below.
        input.setRootElem(AvroRepSchemaUtils.toElem("Orders", rows()));

        Shell shell = UiTestSupport.shell();
        NewUnflatteningMapWizard wizard = (NewUnflatteningMapWizard) new UnflatteningMapWizardHandler()
                .getNewCustomMapWizard(new GuiAppEditor(runtime));
        wizard.addPages();
        // A one-element array holds the current page so that turn() can update it, and the same
        // array is handed to the test container.
        IWizardPage[] current = { wizard.getSelectStructPage() };
        wizard.setContainer(UiTestSupport.container(shell, current));
        // The selection is set before the page's control is created.
        wizard.getSelectStructPage().setSelection(new StructuredSelection(input));
        wizard.getSelectStructPage().createControl(shell);
        IWizardPage editorPage = wizard.getPage("UnflattenerEditor");
        editorPage.createControl(shell);

        turn(wizard, current, wizard.getOutputStructPage());
        // The name of the output structure is proposed from the input, orders, with the suffix
        // _hierarchy.
        assertEquals("orders_hierarchy", wizard.getOutputStructPage().getResource());
        wizard.getOutputStructPage().setContainerFullPath(new org.eclipse.core.runtime.Path("/proj/Structures"));
        // The editor page is turned to after the output folder is set, and its unflattener then
        // works on the Orders paths used below.
        turn(wizard, current, editorPage);
        EditorUnflattenerImpl unflattener = wizard.getUnflattenerContext().getUnflattener();
        unflattener.addGroupBy("order", "/Orders/row/orderId", "/Orders/row/customer");
        unflattener.addArray("lines", "/Orders/row/sku", "/Orders/row/qty");
        assertTrue(editorPage.isPageComplete());

        ((com.valtano.transform.editor.NewMapWizard.NewNodePage) wizard.getPage("newNode")).setFileName("orders_unflat");
        ((com.valtano.transform.editor.NewMapWizard.NewNodePage) wizard.getPage("newNode"))
                .setContainerFullPath(new org.eclipse.core.runtime.Path("/proj/Maps"));
        // Finish writes both the output structure and the map into the folders chosen above.
        assertTrue(wizard.performFinish());

        StructNode output = runtime.findStruct(root.getProject("proj"), "orders_hierarchy.xml");
        // customer sits under the group-by order in the written structure.
        assertNotNull(output.findElem("Orders/row/order/customer"));
        assertNotNull(output.getRepByName("JSON"));
        String map = new String(Files.readAllBytes(dir.resolve("proj/Maps/orders_unflat.xml")), StandardCharsets.UTF_8);
        // The map file refers to the output structure by its path inside the project.
        assertTrue(map.contains("Structures/orders_hierarchy.xml"), map);
        MapNode mapNode = runtime.findMap(root.getProject("proj"), "orders_unflat.xml");
        assertEquals(input, mapNode.getInputStruct());
        assertEquals(output, mapNode.getOutputStruct());
        shell.dispose();
    }

    /**
     * Acts as the container would on a page change: it builds the event from the current page to
     * the target, lets the wizard handle it, asserts the change was not vetoed, and only then
     * records the target so the next event starts from it.
     */
    private static void turn(NewUnflatteningMapWizard wizard, IWizardPage[] current, IWizardPage target) {
        PageChangingEvent event = new PageChangingEvent(wizard.getContainer(), current[0], target);
        wizard.handlePageChanging(event);
        assertTrue(event.doit);
        current[0] = target;
    }
}
