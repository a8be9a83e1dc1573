package org.talend.transform.dsql.map.services.context;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * Input context for a join. Unlike the root context, it is built with an output holder element and
 * an alias, and both the holder and the context root go into its key.
 */
public class InputJoinContext extends AbstractInputDsqlMapContext {

    public InputJoinContext(DsqlMapServices dsqlMapServices, DSQLMapElem outputHolderElem, DSQLMapElem contextRootElem, String alias) {
        super(dsqlMapServices, outputHolderElem, contextRootElem, alias);
        // 3 is the key type of a join context
        setKey(3, outputHolderElem, contextRootElem, null);
    }

    /**
     * Returns <code>true</code>, because it is the join context.
     * 
     * @return <code>true</code>, because it is the join context.
     */
    @Override
    public boolean isJoin() {
        return true;
    }

}
