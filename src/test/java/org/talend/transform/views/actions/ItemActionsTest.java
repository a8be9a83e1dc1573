/*
 * A shared project ITEMS and display are set up once for all tests. item() creates a file, its
 * folders and its property, and each test then drives one view action: saving, renaming through
 * its wizard dialog, deleting, the export lookup, or paste enablement. The checks read property
 * files on disk or the action's state. Dialogs that an action opens are answered by runnables
 * queued on the display before the action runs, since run() opens the dialog and waits on it.
 */
package org.talend.transform.views.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.RepositoryContentManager;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.ProjectManager;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dependencies.StudioTestWorkspace;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.content.TransformRepositoryContentHandler;
import org.talend.transform.views.node.TransformNodeHandler;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformRepositoryHelper;
import org.talend.transform.views.utils.TransformResourceUtil;
import org.talend.transform.views.wizard.RenameWizardPage;

/**
 * The Data Mapper view's item actions on the items of a project of a real workspace, as the view runs them (SWT:
 * under Xvfb).
 */
@Tag("osgi-workspace")
class ItemActionsTest {

    /**
     * Shared by every test, so each test uses its own file paths to keep items from clashing.
     */
    private static IProject project;

    private static Display display;

    @BeforeAll
    static void studio() throws Exception {
        project = StudioTestWorkspace.currentProject("ITEMS");
        RepositoryContentManager.getHandlers().add(new TransformRepositoryContentHandler());
        display = UiTestSupport.display();
    }

    /** A file of the project and its item, as the host has the item made for a new file. */
    private static IFile item(String path) throws Exception {
        IFile file = project.getFile(path);
        // Starting at 2 skips the project segment: for /ITEMS/Maps/sales/returns.dsqlmap (4
        // segments) it makes Maps, then Maps/sales, and stops before the file.
        for (int i = 2; i < file.getFullPath().segmentCount(); i++) {
            IFolder folder = project.getFolder(file.getFullPath().uptoSegment(i).removeFirstSegments(1));
            if (!folder.exists()) {
                folder.create(true, true, null);
            }
        }
        // Eclipse's create fails on an existing file, so each path may be created only once per
        // run.
        file.create(new ByteArrayInputStream("{}".getBytes()), true, null);
        // The item's property file is made next to the file, named with the version suffix _0.1.
        TransformContentManager.getInstance().createPropertyIfNotExist(file, null);
        return file;
    }

    private static String read(String path) throws Exception {
        // Reads through the file's local location, so the result is what was written to disk.
        return Files.readString(project.getFile(path).getLocation().toFile().toPath());
    }

    @Test
    void savingAMapOfAFolderSavesItsProperty() throws Exception {
        IFile map = item("Maps/sales/returns.dsqlmap");

        // each save of the map in its editor (DsqlMapFileStudioHandler.saved)
        TransformContentManager.getInstance().createPropertyIfNotExist(map, null, "{ }".getBytes());

        // The property of the map in the subfolder is written with the map's name as its label.
        assertTrue(read("Maps/sales/returns_0.1.properties").contains("label=\"returns\""));
    }

    @Test
    void renameRenamesTheFilesOfTheItemAndRefusesANameTaken() throws Exception {
        IFile customers = item("Structures/crm/customers.avsc");
        item("Structures/crm/orders.avsc");

        // orders is taken by the second item, so the page's error comes back and the dialog is
        // cancelled.
        assertEquals("The name orders is already in use.", rename(customers, "orders"));
        // null means Finish closed the dialog, after which the item's files are renamed and the
        // old ones are gone.
        assertNull(rename(customers, "clients"));
        assertTrue(project.getFile("Structures/crm/clients.avsc").exists());
        assertTrue(read("Structures/crm/clients_0.1.properties").contains("label=\"clients\""));
        assertFalse(customers.exists());
        assertFalse(project.getFile("Structures/crm/customers_0.1.properties").exists());
    }

    /**
     * The rename action run on the file, the name given in its dialog, then Finish pressed: the page's error (the
     * dialog cancelled), else null when the dialog closed ("not finished" when it stayed open).
     */
    private static String rename(IFile file, String name) {
        RenameAction action = new RenameAction();
        action.init(null, new StructuredSelection(file));
        // One-element array so the runnable can hand back the page's error.
        String[] error = new String[1];
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                // Finds the wizard dialog by its shell data; if it is not open yet, the runnable
                // retries after 100 ms.
                Shell shell = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof WizardDialog)
                        .findFirst().orElse(null);
                if (shell == null) {
                    display.timerExec(100, this);
                    return;
                }
                try {
                    RenameWizardPage page = (RenameWizardPage) ((WizardDialog) shell.getData()).getCurrentPage();
                    page.setName(name);
                    error[0] = page.getErrorMessage();
                    if (error[0] == null) {
                        // Finish is pressed only when the page shows no error.
                        button(shell, "Finish").notifyListeners(SWT.Selection, null);
                    }
                } finally {
                    // A shell still open after this means an error or a Finish that did not close
                    // it; closing it lets action.run() return, and "not finished" is kept when
                    // there was no error.
                    if (!shell.isDisposed()) {
                        error[0] = error[0] != null ? error[0] : "not finished";
                        shell.close();
                    }
                }
            }
        };
        // Queued before run(), so it executes inside the dialog's event loop.
        display.asyncExec(answer);
        action.run();
        // A delay of -1 cancels any retry still pending.
        display.timerExec(-1, answer);
        return error[0];
    }

    /**
     * Depth-first search that checks each control's own text before its nested result; mnemonic
     * ampersands are removed, so "&Finish" matches "Finish".
     */
    private static Button button(Composite parent, String text) {
        for (Control control : parent.getChildren()) {
            Button button = control instanceof Composite ? button((Composite) control, text) : null;
            if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(text)) {
                return (Button) control;
            }
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    @Test
    void deleteMarksTheItemDeletedWithoutAFailureMessage() throws Exception {
        IFile returns = item("Maps/old/returns.dsqlmap");
        DeleteAction delete = new DeleteAction();
        delete.init(null, new StructuredSelection(returns));
        List<String> messages = new ArrayList<>();
        Runnable closeMessages = () -> {
            for (Shell shell : display.getShells()) {
                if (shell.getData() instanceof MessageDialog) {
                    messages.add(shell.getText());
                    shell.close();
                }
            }
        };
        // Any message dialog still open after one second is recorded by title and closed, so a
        // reported failure shows up in messages instead of blocking the test.
        display.timerExec(1000, closeMessages);

        delete.run();

        // Cancels the timer when no dialog was seen, so it cannot fire during a later test.
        display.timerExec(-1, closeMessages);
        assertEquals(List.of(), messages);
        // The delete shows up as a flag in the item's property file.
        assertTrue(read("Maps/old/returns_0.1.properties").contains("deleted=\"true\""));
    }

    @Test
    void exportFindsTheItemOfASampleFileOfAFolder() throws Exception {
        IFile sample = item("Sample Data/orders/order.xml");

        // the export wizard's "Export dependencies" asks the node handler for the item of the selection
        Property property = new TransformNodeHandler().getProperty(sample);

        // The item resource of the property resolves back to the same file in its subfolder.
        assertEquals(sample, TransformResourceUtil.getItemResource(property));
    }

    @Test
    void pasteOfFilesIsNotOfferedOnTheDataMapperNodeAfterASampleFile() throws Exception {
        IFile sample = item("Sample Data/lines.xml");
        // A folder is made for every transform subtype.
        for (ERepositoryObjectType type : TransformRepositoryNodeType.getTransformSubTypes()) {
            ResourceUtils.createFolder(project.getFolder(type.getFolder()));
        }
        Clipboard clipboard = new Clipboard(display);
        // The clipboard holds the sample's OS path as a file transfer, which is what paste is
        // offered for.
        clipboard.setContents(new Object[] { new String[] { sample.getLocation().toOSString() } },
                new Transfer[] { FileTransfer.getInstance() });
        PasteAction paste = new PasteAction(clipboard);
        paste.init(null, new StructuredSelection(sample));
        assertTrue(paste.isEnabled());

        // Re-initialising on the Data Mapper root node of the current project turns paste off for
        // the same clipboard contents.
        paste.init(null, new StructuredSelection(TransformRepositoryHelper.getHierarchicalMapNode(
                ProjectRepositoryNode.getInstance(), ProjectManager.getInstance().getCurrentProject())));

        clipboard.dispose();
        assertFalse(paste.isEnabled());
    }
}
