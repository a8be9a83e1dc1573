/*
 * Top-level input context, built from a root element only, with no output holder and no alias; it
 * reports itself as the root and resolves paths through the parent class unchanged.
 */
package org.talend.transform.dsql.map.editor.context;

import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class InputRootContext extends AbstractInputDsqlMapContext {

    public InputRootContext(DsqlMapApi dsqlMapApi, DSQLMapElem contextRootElem) {
        super(dsqlMapApi, null, contextRootElem, null);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Override AbstractInputDsqlMapContext methods
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isRoot() {
        return true;
    }
}
