/*
 * Reads and writes two boolean settings of the script view, script synchronisation and
 * parameterised-expression generation, in the DSQL Map editor plugin's preference store. The keys
 * and defaults are static so the preferences initializer can register the defaults. The instance
 * methods hold no state of their own and ignore the constructor argument; every call goes straight
 * to the shared store.
 */
package org.talend.transform.dsql.map.editor.view.script;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

/**
 * This class gives the access to {@link DsqlScriptView} preferences
 */
public class DsqlScriptViewPreferences {

    public static final String SCRIPT_SYNCHRO_KEY = "org.talend.transform.dsql.map.editor.preferences.script.synchro";

    public static final boolean SCRIPT_SYNCHRO_DEFAULT_VALUE = true;

    public static final String GEN_PARAM_EXPR_KEY = "org.talend.transform.dsql.map.editor.preferences.script.gen.param.expr";

    public static final boolean GEN_PARAM_EXPR_DEFAULT_VALUE = true;

    public DsqlScriptViewPreferences(DsqlScriptView scriptView) {
    }

    public boolean getScriptSynchroPreference() {
        // Returns the stored value, or the registered default (true) if none is stored; with no
        // registered default, IPreferenceStore yields false.
        return getDsqlMapPreferenceStore().getBoolean(SCRIPT_SYNCHRO_KEY);
    }

    public void setScriptSynchroPreference(boolean value) {
        // Writes to the shared plugin store, so every script view reading this key sees the new
        // value.
        getDsqlMapPreferenceStore().setValue(SCRIPT_SYNCHRO_KEY, value);
    }

    public boolean getGenParamExprPreferences() {
        return getDsqlMapPreferenceStore().getBoolean(GEN_PARAM_EXPR_KEY);
    }

    public void setGenParamExprPreference(boolean value) {
        getDsqlMapPreferenceStore().setValue(GEN_PARAM_EXPR_KEY, value);
    }

    /**
     * Return DSQL-Map editor preference store
     * 
     * @return IPreferenceStore
     */
    public static IPreferenceStore getDsqlMapPreferenceStore() {
        // Every getter and setter in this class goes through this one plugin-wide store.
        return DsqlMapEditorActivator.getDefault().getPreferenceStore();
    }

}
