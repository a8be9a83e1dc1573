/*
 * Input context for a joined source: it keeps the alias and holder element given by its caller,
 * reports itself as a join and leaves all path resolution to the parent class.
 */
package org.talend.transform.dsql.map.editor.context;

import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class InputJoinContext extends AbstractInputDsqlMapContext {

    public InputJoinContext(DsqlMapApi dsqlMapApi, DSQLMapElem outputHolderElem, DSQLMapElem contextRootElem, String alias) {
        super(dsqlMapApi, outputHolderElem, contextRootElem, alias);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Override AbstractInputDsqlMapContext methods
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isJoin() {
        return true;
    }
}
