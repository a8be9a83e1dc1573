/*
 * Runs the embeddable mapper on a two-field map inside an SWT shell, without a workbench. It
 * checks the trees it shows, then removes a fragment through a popup action and undoes it. The
 * editors' test platform, a tree mapper activator and a mapper activator with an in-memory store
 * are set up first. The preference defaults are then initialized before the control is created.
 * The test waits on the content updater and on the mapping, because both are built after the
 * control appears.
 */
package org.talend.transform.dsql.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.mapper.actions.RemoveFragmentsAction;
import org.talend.transform.dsql.mapper.preferences.DsqlMapperPreferencesInitializer;
import org.talend.transform.dsql.script.editor.DsqlEditorsUiTestPlatform;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperActivator;

/** The embeddable mapper: a map shown in its tree mapper, an operation of its popup menu undone (SWT). */
class DsqlMapperTest {

    /** in {name, qty} to out {label, total} (FROM in). */
    static DSQLMap map() {
        DSQLMap map = new DSQLMap().setName("m");
        DSQLMapElemFactory f = map.getFactory();
        map.setInputMapElem(f.mapRecord().setName("in")
                .addField(f.mapString().setName("name"))
                .addField(f.mapInt().setName("qty")));
        map.setOutputMapElem(f.mapRecord().setName("out").setDsqlFragment("FROM in")
                .addField(f.mapString().setName("label").setDsqlFragment("name"))
                .addField(f.mapInt().setName("total").setDsqlFragment("qty * 2")));
        return map;
    }

    static List<String> labels(TreeItem[] items) {
        return Arrays.stream(items).map(TreeItem::getText).toList();
    }

    @Test
    void showsTheMapAndUndoesTheRemovalOfAFragment() {
        DsqlEditorsUiTestPlatform.start();
        new TreeMapperActivator();
        // The activator instance is not kept, so the test relies on what its construction does.
        // Its store lives in memory only, and the initializer below fills it with defaults.
        new DsqlMapperActivator() {
            final PreferenceStore store = new PreferenceStore();

            @Override
            public IPreferenceStore getPreferenceStore() {
                return store;
            }
        };
        new DsqlMapperPreferencesInitializer().initializeDefaultPreferences();
        Shell shell = UiTestSupport.shell();
        try {
            DSQLMap map = map();
            // setup gets the map before createControl builds the trees in the shell.
            DsqlMapper mapper = new DsqlMapper(false, true);
            mapper.setup(null, map, null);
            mapper.createControl(shell);
            shell.open();
            // Trees and mappings are read only once the content updater is free. Reading them
            // earlier could see the map before its content was processed.
            UiTestSupport.spinUntil(() -> mapper.getDsqlContentUpdater().isFree());
            DSQLMapRecord out = (DSQLMapRecord) map.getOutputMapElem();
            DSQLMapElem label = out.getField("label");
            DSQLMapElem name = ((DSQLMapRecord) map.getInputMapElem()).getField("name");

            TreeMapper treeMapper = mapper.getTreeMapper();
            // Both trees are expanded so that the child items of the records exist and can be
            // compared by their text.
            treeMapper.getTreeViewer(TreeMapper.Side.LEFT).expandAll();
            treeMapper.getTreeViewer(TreeMapper.Side.RIGHT).expandAll();
            TreeItem[] in = treeMapper.getTreeViewer(TreeMapper.Side.LEFT).getTree().getItems();
            TreeItem[] outItems = treeMapper.getTreeViewer(TreeMapper.Side.RIGHT).getTree().getItems();
            assertEquals(List.of("in"), labels(in));
            assertEquals(List.of("name", "qty"), labels(in[0].getItems()));
            assertEquals(List.of("label", "total"), labels(outItems[0].getItems()));
            // The mapping from name to label is awaited separately, since it may be complete only
            // after the updater's first run.
            UiTestSupport.spinUntil(() -> mapper.getDsqlMapping().areMapped(name, label));

            // Removing label's fragment goes through the mapper's operation history. That is why
            // undo can restore the former text "name".
            new RemoveFragmentsAction(mapper, List.of(label)).run();
            assertNull(label.getDsqlFragment());
            assertTrue(mapper.getDsqlOperationHistory().canUndo());
            mapper.getDsqlOperationHistory().undo();
            assertEquals("name", label.getDsqlFragment());
        } finally {
            // The shell is disposed even when an assertion fails, so later SWT tests start from a
            // fresh shell.
            shell.dispose();
        }
    }
}
