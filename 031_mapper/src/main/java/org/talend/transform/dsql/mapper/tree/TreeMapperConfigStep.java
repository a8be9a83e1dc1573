/*
 * Names the configuration steps of a tree mapper and splits them into two ordered groups,
 * getPreCreate and getPostCreate, which together list every one of the twelve constants once, in
 * declaration order.
 */
package org.talend.transform.dsql.mapper.tree;

public enum TreeMapperConfigStep {
    MAIN,
    CONTENT_PROVIDER,
    MAPPING_RENDERER,
    SELECTION_SERVICE,
    TOOLBAR,
    SEARCH_SERVICE,
    POPUP_MENU,
    INFORMATION_BAR,
    DRAG_AND_DROP,
    EXTRA_PRE_CREATE,
    EXTRA_RENDERERS,
    EXTRA_POST_CREATE,
    ;
    
    
    /**
     * A new array is returned on each call, so callers can change it without affecting other
     * callers.
     */
    public static TreeMapperConfigStep[] getPreCreate() {
        return new TreeMapperConfigStep[] {
                MAIN,
                CONTENT_PROVIDER,
                MAPPING_RENDERER,
                SELECTION_SERVICE,
                TOOLBAR,
                SEARCH_SERVICE,
                POPUP_MENU,
                INFORMATION_BAR,
                DRAG_AND_DROP,
                EXTRA_PRE_CREATE,
        };
    }
    
    public static TreeMapperConfigStep[] getPostCreate() {
        return new TreeMapperConfigStep[] {
                EXTRA_RENDERERS,
                EXTRA_POST_CREATE,
        };

    }
}
