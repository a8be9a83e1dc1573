/*
 * Extends the tree content provider with an auto-expand switch, explicit expansion of element
 * references, lookup of the reference behind a map element, and a children query for DSQL map
 * elements.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;

/**
 * Interface for Dsql tree content providers
 */
public interface IDsqlTreeContentProvider extends ITreeContentProvider {

    boolean isAutoExpand();

    void setAutoExpand(boolean autoExpand);

    void expand(DsqlMapElementRef mapElementRef);

    /**
     * Return the associated map element ref
     */
    DsqlMapElementRef getMapElementRef(DSQLMapElem mapElem);

    Object[] getDsqlChildren(Object parentElement);

    default List<DSQLMapElem> getDsqlChildrenAsList(Object parentElement) {
        // Returns a new list on each call; getDsqlChildren must return a non-null array, and every
        // child must be a DSQLMapElem or the cast throws.
        List<DSQLMapElem> children = new ArrayList<>();
        Object[] dsqlChildren = getDsqlChildren(parentElement);
        for (Object dsqlChild : dsqlChildren) {
            children.add((DSQLMapElem)dsqlChild);
        }
        return children;
    }

}
