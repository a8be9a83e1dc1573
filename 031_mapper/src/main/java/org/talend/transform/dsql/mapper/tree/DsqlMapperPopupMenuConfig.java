/*
 * Builds the tree mapper's context menu on top of the default entries. On the right tree in
 * editable mode, it adds a fragment-removal action for the adapted selection and, when enum symbol
 * mappings are found, an action that removes them. For a single selection that is not an enum
 * symbol, it adds copy-path on either side; on the right tree it also adds copy-element and,
 * unless a nested virtual fragment exists, paste-fragment. The go-into and expand/collapse hooks
 * are overridden to add DSQL-specific actions. The selection is read fresh from the side's tree
 * viewer each time the menu is filled.
 */
package org.talend.transform.dsql.mapper.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.actions.CollapseAllAction;
import org.talend.transform.dsql.mapper.actions.CopyElementToClipboardAction;
import org.talend.transform.dsql.mapper.actions.CopyPathToClipboardAction;
import org.talend.transform.dsql.mapper.actions.ExpandAllAction;
import org.talend.transform.dsql.mapper.actions.GoIntoAction;
import org.talend.transform.dsql.mapper.actions.PasteFragmentToElementAction;
import org.talend.transform.dsql.mapper.actions.RemoveEnumSymbolMappingAction;
import org.talend.transform.dsql.mapper.actions.RemoveFragmentsAction;
import org.talend.transform.treemapper.DefaultTreeMapperPopupMenuConfig;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapperPopupMenuConfig extends DefaultTreeMapperPopupMenuConfig {

    /**
     * Provides the tree viewers, the read-only state and the context given to every action built
     * here.
     */
    private DsqlMapperServices mapperServices;

    /**
     * Default constructor.
     *
     * @param mapperServices the mapper services
     */
    public DsqlMapperPopupMenuConfig(DsqlMapperServices mapperServices) {
        this.mapperServices = mapperServices;
    }

    /**
     * Get the mapperServices
     *
     * @return the mapperServices
     */
    protected DsqlMapperServices getMapperServices() {
        return mapperServices;
    }

    @Override
    public void fillPopupMenu(TreeMapper.Side side, IMenuManager menuManager) {
        // Default entries come first, so the DSQL entries below are appended after them.
        super.fillPopupMenu(side, menuManager);

        List<DSQLMapElem> selectedMapElems = getSelectedMapElems(side);
        // Null when zero or several elements are selected, which turns off all the single-element
        // actions below.
        DSQLMapElem singleSelectedMapElem = selectedMapElems.size() == 1 ? selectedMapElems.get(0) : null;

        // Editing actions appear only on the right tree and only when the mapper is not read-only.
        if (side == TreeMapper.Side.RIGHT && !mapperServices.isReadOnly()) {
            menuManager.add(new Separator());
            // The removal action receives elements converted by adapt rather than the raw
            // selection.
            menuManager.add(new RemoveFragmentsAction(mapperServices, adapt(selectedMapElems)));
            // Other actions for enum
            if (hasMappedEnumSymbols(selectedMapElems)) {
                // The removal action gets the elements collected by getMappedEnumSymbolElems, not
                // the whole selection.
                List<DSQLMapElem> mappedEnumValueElems = getMappedEnumSymbolElems(selectedMapElems);
                menuManager.add(new RemoveEnumSymbolMappingAction(mapperServices, mappedEnumValueElems));
            }
        }

        // Enum symbols get none of these actions, and neither does a multi-selection.
        if (singleSelectedMapElem != null && !DsqlMapServicesUtils.isEnumSymbol(singleSelectedMapElem)) {
            // Remove "Copy To Clipboard" and "paste expression" for enum symbols
            menuManager.add(new CopyPathToClipboardAction(mapperServices, singleSelectedMapElem));

            // Actions "Copy to clipboard" and "Paste expression to clipboard" only on right tree
            if (side == TreeMapper.Side.RIGHT) {
                // Computed only on the right tree, because only the paste action depends on it.
                boolean hasVirtualFragment = DsqlMapServicesUtils.hasNestedVirtualFragment(mapperServices, singleSelectedMapElem);
                if (!mapperServices.isReadOnly()) {
                    menuManager.add(new CopyElementToClipboardAction(mapperServices, singleSelectedMapElem));
                    // Paste is left out when the element holds a nested virtual fragment.
                    if (!hasVirtualFragment) {
                        menuManager.add(new PasteFragmentToElementAction(mapperServices, singleSelectedMapElem));
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first element that is an enum or array of enums with a symbol mapping,
     * or an enum symbol whose enum, or the array parent of that enum, has one. For example, a
     * symbol of an unmapped enum inside a mapped array returns true through the parent check.
     */
    protected boolean hasMappedEnumSymbols(List<DSQLMapElem> mapElems) {
        for (DSQLMapElem mapElem : mapElems) {
            if ((DSQLMapModelUtils.isEnum(mapElem) || DSQLMapModelUtils.isArrayOfEnum(mapElem))
                    && hasEnumSymbolMapping(mapElem)) {
                return true;
            }
            if (DsqlMapServicesUtils.isEnumSymbol(mapElem)) {
                DSQLSymbolElem enumSymbolElem = (DSQLSymbolElem) mapElem;
                DSQLMapEnum enumElem = enumSymbolElem.getEnum();
                if (hasEnumSymbolMapping(enumElem)) {
                    return true;
                }
                // The symbol's own enum has no mapping, so the enclosing array is checked next.
                DSQLMapElem enumParent = DSQLMapModelUtils.getParent(enumElem);
                if (DSQLMapModelUtils.isArray(enumParent)
                        && hasEnumSymbolMapping(enumParent)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected boolean hasEnumSymbolMapping(DSQLMapElem mapElem) {
        return DsqlMapServicesUtils.hasEnumSymbolMapping(mapperServices, mapElem);
    }

    /**
     * Collects the targets of the removal action. An enum or array-of-enum element is added itself
     * when mapped; for an enum symbol, the symbol element is added when its enum or the array
     * parent of its enum has a mapping.
     */
    protected List<DSQLMapElem> getMappedEnumSymbolElems(List<DSQLMapElem> mapElems) {
        List<DSQLMapElem> result = new ArrayList<>();
        for (DSQLMapElem mapElem : mapElems) {
            if ((DSQLMapModelUtils.isEnum(mapElem) || DSQLMapModelUtils.isArrayOfEnum(mapElem))
                    && hasEnumSymbolMapping(mapElem)) {
                result.add(mapElem);
            } else if (DsqlMapServicesUtils.isEnumSymbol(mapElem)) {
                DSQLSymbolElem enumSymbolElem = (DSQLSymbolElem) mapElem;
                DSQLMapEnum enumElem = enumSymbolElem.getEnum();
                if (hasEnumSymbolMapping(enumElem)) {
                    if (!result.contains(enumElem)) {
                        result.add(enumSymbolElem);
                    }
                    // Once the enum itself qualifies, the array-parent check is skipped for this
                    // symbol.
                    continue;
                }
                DSQLMapElem enumParent = DSQLMapModelUtils.getParent(enumElem);
                if (DSQLMapModelUtils.isArray(enumParent)
                        && hasEnumSymbolMapping(enumParent)
                        && !result.contains(enumParent)) {
                    result.add(enumSymbolElem);
                }
            }
        }

        return result;
    }

    /**
     * Add the go into (default) action to main fragment
     */
    @Override
    protected boolean addGoIntoAction(TreeMapper.Side side, IMenuManager menuManager, Object selectedElement) {
        // Adds the DSQL go-into action for any selection and always returns true.
        menuManager.add(new GoIntoAction(mapperServices, side, selectedElement));
        return true;
    }

    /**
     * Add the expand/collapse all action to main fragment
     */
    @Override
    protected boolean addExpandCollapseActions(TreeMapper.Side side, IMenuManager menuManager, Object selectedElement) {
        // Adds both the expand-all and collapse-all actions for any selection and always returns
        // true.
        menuManager.add(new ExpandAllAction(mapperServices, side, selectedElement));
        menuManager.add(new CollapseAllAction(mapperServices, side, selectedElement));
        return true;
    }

    /**
     * Default Implementation to return the selected model elements.
     *
     * @param side side of the tree
     */
    protected List<DSQLMapElem> getSelectedMapElems(TreeMapper.Side side) {
        // Reads the live selection of the given side's viewer. Entries that are not DSQLMapElem
        // are dropped and order is kept, so an empty selection gives an empty list.
        IStructuredSelection structuredSelection = mapperServices.getTreeMapper().getTreeViewer(side).getStructuredSelection();
        List<DSQLMapElem> selectedElements = new ArrayList<>();
        Iterator<?> iter = structuredSelection.iterator();
        while (iter.hasNext()) {
            Object elem = iter.next();
            if (elem instanceof DSQLMapElem) {
                selectedElements.add((DSQLMapElem) elem);
            }
        }
        return selectedElements;
    }

    /**
     * Convert the map element list to adapted elements (reference changed to expanded element) when handled element
     * is a left sided element.
     * 
     * @param mapElems the map elements
     * @return the adapted element
     */
    protected List<DSQLMapElem> adapt(List<DSQLMapElem> mapElems) {
        // Delegates to getRefOrExpandedIfNeeded, which swaps references for expanded elements
        // where needed.
        return DSQLMapModelUtils.getRefOrExpandedIfNeeded(mapElems);
    }

    /**
     * Find out whether the given map element is included in the given map elements.
     * 
     * @param mapElem the map element
     * @param invalidMapElements the given set
     * @return <code>true</code> if registered.
     */
    protected boolean isRegistered(DSQLMapElem mapElem, Set<DSQLMapElem> invalidMapElements) {
        // Direct membership is checked before any ancestor walk.
        if (invalidMapElements.contains(mapElem)) {
            return true;
        }
        // Check the deleted ancestors
        DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
        // Walks up only while ancestors are deleted. If the parent is deleted and in the set, the
        // result is true; if the parent is not deleted, the walk stops there even when a higher
        // ancestor is in the set.
        while (parent != null && parent.isDeleted()) {
            if (invalidMapElements.contains(parent)) {
                return true;
            }
            parent = DSQLMapModelUtils.getParent(parent);
        }
        return false;
    }

}
