package org.talend.transform.dsql.map.services.context;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * Input context at the top of the input side. It has no output holder and no alias, so only the
 * context root element goes into its key.
 */
public class InputRootContext extends AbstractInputDsqlMapContext {

    public InputRootContext(DsqlMapServices dsqlMapServices, DSQLMapElem contextRootElem) {
        super(dsqlMapServices, null, contextRootElem, null);
        // 0 is the key type of a root context
        setKey(0, null, contextRootElem, null);
    }

    /**
     * Returns <code>true</code>, because it is the root context.
     * 
     * @return <code>true</code>, because it is the root context.
     */
    @Override
    public boolean isRoot() {
        return true;
    }
}
