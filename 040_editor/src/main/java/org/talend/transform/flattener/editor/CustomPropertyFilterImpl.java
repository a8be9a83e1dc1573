package org.talend.transform.flattener.editor;

import org.talend.transform.flattener.CustomPropertyFilter;

/** Default implementation of custom properties filter.
* Filters the original name property on the root and the store path property elsewhere.
* 
*/
public class CustomPropertyFilterImpl implements CustomPropertyFilter {

    @Override
    public boolean isFiltered(String customPropName, boolean root) {
        // Matching ignores case; the root filters only the original name property, every other
        // level only the store path property.
        if (root) {
            return customPropName.equalsIgnoreCase("talend.original.name");
        }
        return customPropName.equalsIgnoreCase("talend.store.path");
    }

}
