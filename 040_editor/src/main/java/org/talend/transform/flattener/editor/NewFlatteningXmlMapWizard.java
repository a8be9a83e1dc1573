/*
 * Wizard that fits the XML-map flattener into the generic flattening map wizard: the base wizard
 * hands over context, engine, project and action, and this subclass only gives its id and builds
 * an XmlMapFlattener from them.
 */
package org.talend.transform.flattener.editor;

import com.valtano.base.TreeActionComposite;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import org.eclipse.core.resources.IProject;
import org.talend.transform.flattener.map.FlatteningMap;

/**
 * The flattening map wizard that makes a transform map (an XML map of the host).
 */
public class NewFlatteningXmlMapWizard extends NewFlatteningMapWizard<FlatteningMap> {

    /**
     * The id string is the qualified name of NewFlatteningMapWizard, not of this class.
     */
    public static final String FLATTENING_MAP_WIZARD_ID = "org.talend.transform.flattener.editor.NewFlatteningMapWizard"; //$NON-NLS-1$

    public NewFlatteningXmlMapWizard(Editor editor) {
        super(editor);
    }

    @Override
    public String getId() {
        return FLATTENING_MAP_WIZARD_ID;
    }

    @Override
    protected Flattener<FlatteningMap> createFlattener(FlattenerContext flattenerContext, RuntimeEngineInternal engineRuntime,
            IProject project, TreeActionComposite cAction) {
        return new XmlMapFlattener(flattenerContext, engineRuntime, project, cAction);
    }
}
