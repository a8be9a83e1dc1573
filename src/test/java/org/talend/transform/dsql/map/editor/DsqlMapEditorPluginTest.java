/*
 * Tests the editor's plug-in contributions. A registry built from two named plug-ins yields three
 * toolbar contributors in their order, and the functions page, built in a real shell, lists concat
 * under the String category and records favorites.
 */
package org.talend.transform.dsql.map.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dsql.map.editor.view.functions.DsqlFunctionViewExtension;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.func.FavoriteFunctions;

/** What the DSQL map editor's plug-ins give the editor and the host: toolbar contributions, the functions page. */
class DsqlMapEditorPluginTest {

    @Test
    void theEditorsToolbarContributionsComeFromThePluginsInTheirOrder() {
        // The toolbar manager reads its contributors from the registry set up from these plug-ins.
        UiTestSupport.registry("026_editor", "027_testrun");
        List<AbstractDsqlMapEditorContributor> contributors = DsqlMapEditorMainToolbarExtensionManager.getInstance()
                .getDsqlMapContributors();
        // Sorted by ascending order id, which gives the order the assertion expects.
        contributors.sort((c1, c2) -> c1.getOrderId() - c2.getOrderId());
        assertEquals(List.of("DsqlScriptViewContributor", "DsqlParamExprViewContributor", "DsqlTestRunContributor"),
                contributors.stream().map(c -> c.getClass().getSimpleName()).toList());
    }

    @Test
    void theFunctionsPageShowsTheFunctionsByCategoryAndKeepsFavorites() {
        Shell shell = UiTestSupport.shell();
        try {
            new DsqlMapEditorActivator();
            DsqlFunctionViewExtension page = new DsqlFunctionViewExtension();
            FavoriteFunctions favorites = new FavoriteFunctions(page);
            // The page needs its editor and favorites before createControl builds its tree.
            page.init(Editor.getOrCreateEditor(), null, favorites);
            page.createControl(shell);
            TreeItem[] categories = page.getTreeViewer().getTree().getItems();
            TreeItem string = Arrays.stream(categories).filter(c -> c.getText().equals("String")).findFirst().orElseThrow();
            // The second argument prints the category's items if no concat entry is found.
            assertTrue(Arrays.stream(string.getItems()).anyMatch(f -> f.getText().startsWith("concat")),
                    Arrays.toString(string.getItems()));

            // Marks concat as a favorite through the set-based call and reads it back by name.
            favorites.setFavorite(java.util.Set.of("concat"), true);
            assertTrue(favorites.isFavorite("concat"));
        } finally {
            // Disposed in finally so the shell is released even when an assertion fails.
            shell.dispose();
        }
    }
}
