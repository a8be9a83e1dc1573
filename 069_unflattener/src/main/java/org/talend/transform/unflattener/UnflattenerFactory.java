/*
 * Each create call returns a new UnflattenerImpl, so callers get separate models, schema caches
 * and listener lists.
 */
package org.talend.transform.unflattener;

import org.talend.transform.unflattener.internal.UnflattenerImpl;

public class UnflattenerFactory {
    /**
     * Create Unflattener
     * 
     * @return Unflattener
     */
    public static Unflattener create() {
        return new UnflattenerImpl();
    }
}
