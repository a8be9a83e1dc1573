/*
 * Specializes the generic flattening map wizard for DSQL maps. Its only DSQL-specific piece is the
 * flattener, which is a DsqlFlattener, so the wizard's result type is DSQLMap.
 */
package org.talend.transform.flattener.editor.dsql;

import com.valtano.base.TreeActionComposite;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import org.eclipse.core.resources.IProject;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.flattener.editor.Flattener;
import org.talend.transform.flattener.editor.FlattenerContext;
import org.talend.transform.flattener.editor.NewFlatteningMapWizard;

public class NewFlatteningDsqlMapWizard extends NewFlatteningMapWizard<DSQLMap> {

    /**
     * Must match the id returned by FlatteningDsqlMapWizardHandler.getId().
     */
    public static final String FLATTENING_DSQL_MAP_WIZARD_ID = "org.talend.transform.flattener.editor.dsql.NewFlatteningDsqlMapWizard";


    /**
     * The constructor is protected, so instances come from this package or subclasses, for example
     * FlatteningDsqlMapWizardHandler.getNewCustomMapWizard.
     */
    protected NewFlatteningDsqlMapWizard(final Editor editor) {
        super(editor);
    }

    @Override
    public String getId() {
        return FLATTENING_DSQL_MAP_WIZARD_ID;
    }

    @Override
    protected Flattener<DSQLMap> createFlattener(final FlattenerContext flattenerContext, final RuntimeEngineInternal runtimeEngine,
            final IProject project, final TreeActionComposite cAction) {
        // The wizard's context, runtime, project and action composite are passed through
        // unchanged.
        return new DsqlFlattener(flattenerContext, runtimeEngine, project, cAction);
    }




}
