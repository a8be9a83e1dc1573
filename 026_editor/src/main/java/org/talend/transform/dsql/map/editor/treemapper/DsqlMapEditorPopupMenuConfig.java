/*
 * Builds the right-click menu of the DSQL map editor's two trees by appending map-specific entries
 * to the default tree mapper menu. fillPopupMenu lets the superclass fill the menu first, then
 * reads the map elements selected in the clicked side's viewer. It adds groups of actions in a
 * fixed order: editing entries for the right tree when the editor is writable, then clipboard and
 * test-run entries, streaming entries, sample or output viewing, and properties. The protected
 * predicates below decide whether each entry appears or is enabled, querying the map model through
 * the editor API taken from the part at construction.
 */
package org.talend.transform.dsql.map.editor.treemapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.mapper.actions.CollapseAllAction;
import org.talend.transform.dsql.mapper.actions.CopyElementToClipboardAction;
import org.talend.transform.dsql.mapper.actions.CopyPathToClipboardAction;
import org.talend.transform.dsql.map.editor.actions.DeleteMapElemAction;
import org.talend.transform.dsql.map.editor.actions.DisableStreamingAction;
import org.talend.transform.dsql.map.editor.actions.EnableStreamingAction;
import org.talend.transform.dsql.mapper.actions.ExpandAllAction;
import org.talend.transform.dsql.mapper.actions.GoIntoAction;
import org.talend.transform.dsql.map.editor.actions.GoToRootVirtualExpressionAction;
import org.talend.transform.dsql.map.editor.actions.GoToStreamedElemAction;
import org.talend.transform.dsql.map.editor.actions.GoToStructElemAction;
import org.talend.transform.dsql.map.editor.actions.MoveDownAction;
import org.talend.transform.dsql.map.editor.actions.MoveUpAction;
import org.talend.transform.dsql.mapper.actions.PasteFragmentToElementAction;
import org.talend.transform.dsql.mapper.actions.RemoveEnumSymbolMappingAction;
import org.talend.transform.dsql.mapper.actions.RemoveFragmentsAction;
import org.talend.transform.dsql.map.editor.actions.RemoveStructureAction;
import org.talend.transform.dsql.map.editor.actions.ShowOutputResultAction;
import org.talend.transform.dsql.map.editor.actions.ShowPropertiesAction;
import org.talend.transform.dsql.map.editor.actions.ShowSampleFileAction;
import org.talend.transform.dsql.map.editor.actions.SplitArrayAction;
import org.talend.transform.dsql.map.editor.actions.TestRunSingleElemAction;
import org.talend.transform.dsql.map.editor.actions.UnrollFromArrayAction;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.view.paramexprs.OpenDsqlParamExprViewAction;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.tree.IDsqlTreeContentProvider;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.treemapper.DefaultTreeMapperPopupMenuConfig;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapEditorPopupMenuConfig extends DefaultTreeMapperPopupMenuConfig {

    /**
     * Kept for the actions that need the part itself and for looking up the test run context.
     */
    private DsqlMapEditorPart editorPart;

    private DsqlMapEditorApi editor;

    public DsqlMapEditorPopupMenuConfig(DsqlMapEditorPart editorPart) {
        this.editorPart = editorPart;
        // The API is fetched once here, and every action and predicate in this class uses this
        // cached reference.
        this.editor = editorPart.getEditorApi();
    }

    @Override
    public void fillPopupMenu(TreeMapper.Side side, IMenuManager menuManager) {
        // The default entries come first, so the DSQL entries below are always appended after
        // them.
        super.fillPopupMenu(side, menuManager);

        /**
         * The selection can contain tree items that are not map elements; only map elements are kept.
         */
        List<DSQLMapElem> selectedMapElems = getSelectedMapElems(side);
        // Null when nothing or several elements are selected, so every single-element block below
        // is skipped; selecting two elements gives size 2 and therefore null.
        DSQLMapElem singleSelectedMapElem = selectedMapElems.size() == 1 ? selectedMapElems.get(0) : null;

        // Structural editing is offered only in the right tree and only when the map is editable.
        if (side == TreeMapper.Side.RIGHT && !editor.isReadOnly()) {

            menuManager.add(new Separator());

            if (singleSelectedMapElem != null) {
                boolean canMoveUp = canMoveUp(singleSelectedMapElem, side);
                boolean canMoveDown = canMoveDown(singleSelectedMapElem, side);
                // The two move entries are added as a pair, with the impossible direction disabled
                // rather than hidden; when neither direction is possible, neither entry appears.
                if (canMoveUp || canMoveDown) {
                    MoveUpAction moveUpAction = new MoveUpAction(editor, singleSelectedMapElem);
                    moveUpAction.setEnabled(canMoveUp);
                    menuManager.add(moveUpAction);

                    MoveDownAction moveDownAction = new MoveDownAction(editor, singleSelectedMapElem);
                    moveDownAction.setEnabled(canMoveDown);
                    menuManager.add(moveDownAction);
                }
            }

            // Non-empty only when every selected element is an unrolled or split copy of one and
            // the same base element.
            DSQLMapElem[] deletableUnrolledOrSplitElements = getDeletableUnrolledOrSplitElements(selectedMapElems);
            if (deletableUnrolledOrSplitElements.length > 0) {
                menuManager.add(new DeleteMapElemAction(editor, DeleteMapElemAction.LABEL_DELETE,
                        deletableUnrolledOrSplitElements));
            }

            if (singleSelectedMapElem instanceof DSQLMapArray) {
                DSQLMapArray mapArray = (DSQLMapArray) singleSelectedMapElem;
                // Splitting and unrolling are offered only for a live array that is not itself
                // unrolled and whose parent is a record, choice, map or array.
                if (!mapArray.isDeleted() && !mapArray.isUnrolled() && canBeUnrolledOrSplit(mapArray)) {
                    menuManager.add(new SplitArrayAction(editor, mapArray));
                    menuManager.add(new UnrollFromArrayAction(editor, mapArray));
                }
            }

            // Added whatever the selection size, with the selection first passed through adapt.
            menuManager.add(new RemoveFragmentsAction(editor, adapt(selectedMapElems)));

            // The cheap existence check runs first, so the element list is only built when at
            // least one enum mapping will be removed.
            if (hasMappedEnumSymbols(selectedMapElems)) {
                List<DSQLMapElem> mappedEnumValueElems = getMappedEnumSymbolElems(selectedMapElems);
                menuManager.add(new RemoveEnumSymbolMappingAction(editor, mappedEnumValueElems));
            }
        }

        // Unlike the block above, deleting invalid elements is offered on both sides, but still
        // only when the map is editable.
        if (!editor.isReadOnly()) {
            DSQLMapElem[] deletableInvalidMapElements = getDeletableInvalidMapElements(selectedMapElems);
            if (deletableInvalidMapElements.length > 0) {
                menuManager.add(new DeleteMapElemAction(editor, DeleteMapElemAction.LABEL_DELETE_INVALID_ELEM,
                        deletableInvalidMapElements));
            }
        }

        // Enum symbols get no path, clipboard or test-run entries.
        if (singleSelectedMapElem != null && !DsqlMapServicesUtils.isEnumSymbol(singleSelectedMapElem)) {
            menuManager.add(new CopyPathToClipboardAction(editor, singleSelectedMapElem));

            if (side == TreeMapper.Side.RIGHT) {
                // An element with a nested virtual fragment cannot receive a pasted fragment; it
                // offers a jump to the root virtual expression instead, and test run stays
                // available even when read-only.
                boolean hasVirtualFragment = DsqlMapServicesUtils.hasNestedVirtualFragment(editor, singleSelectedMapElem);
                if (!editor.isReadOnly()) {
                    menuManager.add(new CopyElementToClipboardAction(editor, singleSelectedMapElem));
                    if (!hasVirtualFragment) {
                        menuManager.add(new PasteFragmentToElementAction(editor, singleSelectedMapElem));
                    }
                }
                if (hasVirtualFragment) {
                    menuManager.add(new GoToRootVirtualExpressionAction(editor, singleSelectedMapElem));
                }

                menuManager.add(new TestRunSingleElemAction(editor, singleSelectedMapElem));
            }
        }

        if (side == TreeMapper.Side.RIGHT && !editor.isReadOnly()) {
            // Makes sure the streaming group is headed by exactly one separator, whichever of its
            // three entries is added first.
            boolean addSeparator = true;

            if (singleSelectedMapElem != null) {
                if (canEnableStreaming(singleSelectedMapElem)) {
                    menuManager.add(new Separator());
                    addSeparator = false;
                    menuManager.add(new EnableStreamingAction(editor, singleSelectedMapElem));
                }
                // At most one of enable and disable applies, since canEnableStreaming returns
                // false for an element that already streams.
                if (DSQLMapModelUtils.isStreamingEnabled(editor.getDsqlMap(), singleSelectedMapElem)) {
                    if (addSeparator) {
                        menuManager.add(new Separator());
                        addSeparator = false;
                    }
                    menuManager.add(new DisableStreamingAction(editor, singleSelectedMapElem));
                }
            }

            // Shown whenever streaming is on anywhere in the map, even with no selection or
            // several selected elements.
            if (DSQLMapModelUtils.isStreamingEnabled(editor.getDsqlMap())) {
                if (addSeparator) {
                    menuManager.add(new Separator());
                }
                menuManager.add(new GoToStreamedElemAction(editor));
            }
        }

        if (singleSelectedMapElem != null) {
            menuManager.add(new Separator());

            // Roots and elements without a representation get no sample or output entry; otherwise
            // the entry is always shown and only disabled when the test run context cannot serve
            // it.
            if (!DSQLMapModelUtils.isRoot(singleSelectedMapElem) && DSQLMapModelUtils.hasRepresentation(singleSelectedMapElem)) {
                switch (side) {
                case LEFT:
                    ShowSampleFileAction showSampleFileAction = new ShowSampleFileAction(editorPart, singleSelectedMapElem);
                    showSampleFileAction.setEnabled(canShowSampleFile(singleSelectedMapElem));
                    menuManager.add(showSampleFileAction);
                    break;
                case RIGHT:
                    ShowOutputResultAction showOutputResultAction = new ShowOutputResultAction(editorPart,
                            singleSelectedMapElem);
                    showOutputResultAction.setEnabled(canShowOutputResult(singleSelectedMapElem));
                    menuManager.add(showOutputResultAction);
                    break;
                }
            }

            // Root elements can be removed on either side, which removes the whole structure
            // through that side's root.
            if (!editor.isReadOnly() && DSQLMapModelUtils.isRoot(singleSelectedMapElem)) {
                menuManager.add(new RemoveStructureAction(editor, side, singleSelectedMapElem));
            }

            menuManager.add(new ShowPropertiesAction(editor));
        }

        // The parameter expression view entry closes every menu, whatever the side or selection.
        menuManager.add(new Separator());
        OpenDsqlParamExprViewAction openDsqlParamExprViewAction = new OpenDsqlParamExprViewAction(editorPart);
        menuManager.add(openDsqlParamExprViewAction);
    }

    /**
     * Returns false when there is no test run context or the element has no input structure path;
     * otherwise the test run context decides for that path.
     */
    protected boolean canShowSampleFile(DSQLMapElem mapElem) {
        TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(editorPart);
        if (testRunContext != null) {
            String inputElemPath = DsqlMapEditorUtils.getStructElemPath(editor.getDsqlMap(), mapElem, DSQLMap.Side.INPUT);
            return inputElemPath != null ? testRunContext.canShowSampleFile(inputElemPath) : false;
        }
        return false;
    }

    /**
     * Same rule as canShowSampleFile, but using the element's output structure path and the
     * context's output result check.
     */
    protected boolean canShowOutputResult(DSQLMapElem mapElem) {
        TestRunContext testRunContext = DsqlMapEditorUtils.getTestRunContext(editorPart);
        if (testRunContext != null) {
            String outputElemPath = DsqlMapEditorUtils.getStructElemPath(editor.getDsqlMap(), mapElem, DSQLMap.Side.OUTPUT);
            return outputElemPath != null ? testRunContext.canShowOutputResult(outputElemPath) : false;
        }
        return false;
    }

    /**
     * Returns true at the first selected element that is an enum or array of enums with a symbol
     * mapping, or that is an enum symbol whose enum, or whose enum's array parent, has such a
     * mapping. It accepts exactly the cases getMappedEnumSymbolElems collects, so that list is
     * never empty once this returns true.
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
                } else {
                    // A symbol whose own enum has no mapping can still count when that enum is the
                    // item type of an array that carries the mapping.
                    DSQLMapElem enumParent = DSQLMapModelUtils.getParent(enumElem);
                    if (DSQLMapModelUtils.isArray(enumParent) && hasEnumSymbolMapping(enumParent)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected boolean hasEnumSymbolMapping(DSQLMapElem mapElem) {
        return DsqlMapServicesUtils.hasEnumSymbolMapping(editor, mapElem);
    }

    /**
     * An enum or enum array with a mapping is collected itself, while a qualifying symbol is
     * collected as the symbol, not as its enum. The contains checks only see entries added
     * earlier, so an enum selected before one of its symbols yields just the enum.
     */
    protected List<DSQLMapElem> getMappedEnumSymbolElems(List<DSQLMapElem> mapElems) {
        List<DSQLMapElem> result = new ArrayList<DSQLMapElem>();
        for (DSQLMapElem mapElem : mapElems) {
            if ((DSQLMapModelUtils.isEnum(mapElem) || DSQLMapModelUtils.isArrayOfEnum(mapElem))
                    && hasEnumSymbolMapping(mapElem)) {
                result.add(mapElem);
            } else if (DsqlMapServicesUtils.isEnumSymbol(mapElem)) {
                DSQLSymbolElem enumSymbolElem = (DSQLSymbolElem) mapElem;
                DSQLMapEnum enumElem = enumSymbolElem.getEnum();
                if (hasEnumSymbolMapping(enumElem)) {
                    // Skips the symbol when its enum was already collected from earlier in the
                    // selection.
                    if (!result.contains(enumElem)) {
                        result.add(enumSymbolElem);
                    }
                } else {
                    DSQLMapElem enumParent = DSQLMapModelUtils.getParent(enumElem);
                    if (DSQLMapModelUtils.isArray(enumParent) && hasEnumSymbolMapping(enumParent)) {
                        // Same skip, keyed on the array parent that holds the mapping.
                        if (!result.contains(enumParent)) {
                            result.add(enumSymbolElem);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Streaming may be enabled only on a root or an array of complex items that is not inside an
     * unrolled or split copy and is not already streaming. Its first direct input context must
     * also be a from context whose root is a root or array of complex items belonging to the map's
     * inputs. Any failed check returns false.
     */
    protected boolean canEnableStreaming(DSQLMapElem mapElem) {
        if (!DSQLMapModelUtils.isRoot(mapElem)
                && !DSQLMapModelUtils.isArrayOfComplex(mapElem, editor.getDsqlMapIdResolver())) {
            return false;
        }
        if (DSQLMapModelUtils.isInsideUnrolledOrSplit(mapElem)) {
            return false;
        }
        if (DSQLMapModelUtils.isStreamingEnabled(editor.getDsqlMap(), mapElem)) {
            return false;
        }

        InputDsqlMapContext inputContext = editor.getDsqlMapContext().getFirstDirectContext(mapElem);
        if (inputContext != null && inputContext.isFrom()) {
            DSQLMapElem fromElem = inputContext.getContextRootElem();
            if (DSQLMapModelUtils.isRoot(fromElem)
                    || DSQLMapModelUtils.isArrayOfComplex(fromElem, editor.getDsqlMapIdResolver())) {
                if (DSQLMapModelUtils.isInputElementOfMap(editor.getDsqlMap(), fromElem)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when the array's parent is a record, choice, map or array.
     */
    protected boolean canBeUnrolledOrSplit(DSQLMapArray mapArray) {
        DSQLMapElem parent = DSQLMapModelUtils.getParent(mapArray);
        if (parent.getElemType() != DSQLMapElemType.RECORD
                && parent.getElemType() != DSQLMapElemType.CHOICE
                && parent.getElemType() != DSQLMapElemType.MAP
                && parent.getElemType() != DSQLMapElemType.ARRAY) {
            return false;
        }
        return true;
    }

    /**
     * Adds a jump to the structure element for any live map element and reports true so the caller
     * knows an entry was added; deleted elements and other tree items keep only the superclass's
     * entries.
     */
    @Override
    protected boolean addNavActions(TreeMapper.Side side, IMenuManager menuManager, Object selectedElement) {
        boolean added = super.addNavActions(side, menuManager, selectedElement);
        if (selectedElement instanceof DSQLMapElem && !((DSQLMapElem) selectedElement).isDeleted()) {
            menuManager.add(new GoToStructElemAction(editor, side, (DSQLMapElem) selectedElement));
            added = true;
        }
        return added;
    }

    /**
     * Always adds the entry and reports true, whatever the selected object is.
     */
    protected boolean addGoIntoAction(TreeMapper.Side side, IMenuManager menuManager, Object selectedElement) {
        menuManager.add(new GoIntoAction(editor, side, selectedElement));
        return true;
    }

    /**
     * Always adds both entries and reports true.
     */
    protected boolean addExpandCollapseActions(TreeMapper.Side side, IMenuManager menuManager, Object selectedElement) {
        menuManager.add(new ExpandAllAction(editor, side, selectedElement));
        menuManager.add(new CollapseAllAction(editor, side, selectedElement));
        return true;
    }

    /**
     * The previous sibling is taken from the side's content provider, so it follows the tree as
     * displayed; with no previous sibling the element cannot move up.
     */
    protected boolean canMoveUp(DSQLMapElem mapElem, TreeMapper.Side side) {
        IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) editor.getTreeMapper()
                .getTreeViewer(side).getContentProvider();
        DSQLMapElem directPreviousSibling = DsqlMapEditorUtils.getDirectPreviousSibling(mapElem, contentProvider);
        if (directPreviousSibling != null) {
            return canMove(mapElem, directPreviousSibling);
        }
        return false;
    }

    /**
     * Mirror of canMoveUp, using the next displayed sibling.
     */
    protected boolean canMoveDown(DSQLMapElem mapElem, TreeMapper.Side side) {
        IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) editor.getTreeMapper()
                .getTreeViewer(side).getContentProvider();
        DSQLMapElem directNextSibling = DsqlMapEditorUtils.getDirectNextSibling(mapElem, contentProvider);
        if (directNextSibling != null) {
            return canMove(mapElem, directNextSibling);
        }
        return false;
    }

    /**
     * Moves are allowed only inside the group made of an array and its unrolled or split copies.
     * With array A and split copies A1 and A2, A1 next to A2 gives base A for both, so true; A
     * next to A1 takes the second branch and is true; A next to an unrelated element is false.
     */
    protected boolean canMove(DSQLMapElem mapElem, DSQLMapElem siblingElem) {
        if (mapElem.isUnrolledOrSplit() && mapElem.getUnrolledOrSplitFromElem() != null) {
            DSQLMapElem baseElem = mapElem.getUnrolledOrSplitFromElem();
            // A sibling that is not a copy is compared as itself, so a copy may swap with its own
            // base array.
            DSQLMapElem siblingBaseElem = siblingElem;
            if (siblingElem.isUnrolledOrSplit()) {
                siblingBaseElem = siblingElem.getUnrolledOrSplitFromElem();
            }
            return baseElem.equals(siblingBaseElem);
        } else if (mapElem.getElemType() == DSQLMapElemType.ARRAY && siblingElem.isUnrolledOrSplit()
                && siblingElem.getUnrolledOrSplitFromElem() != null) {
            DSQLMapElem siblingBaseElem = siblingElem.getUnrolledOrSplitFromElem();
            return siblingBaseElem.equals(mapElem);
        }
        return false;
    }

    /**
     * Keeps the viewer's selection order and drops tree items that are not map elements, so the
     * list may be empty.
     */
    protected List<DSQLMapElem> getSelectedMapElems(TreeMapper.Side side) {
        IStructuredSelection structuredSelection = editor.getTreeMapper().getTreeViewer(side).getStructuredSelection();
        List<DSQLMapElem> selectedElements = new ArrayList<DSQLMapElem>();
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
     * Delegates each element to DSQLMapModelUtils.getRefOrExpandedIfNeeded before the list is
     * handed to an action.
     */
    protected List<DSQLMapElem> adapt(List<DSQLMapElem> mapElems) {
        return DSQLMapModelUtils.getRefOrExpandedIfNeeded(mapElems);
    }

    protected DSQLMapElem adapt(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.getRefOrExpandedIfNeeded(mapElem);
    }

    /**
     * All or nothing: returns every selected element when all of them are unrolled or split copies
     * of the same base, and otherwise an empty array; an empty selection also gives an empty
     * array. With A1 and A2 both from A the result is both, while A1 with B1 from B gives nothing.
     */
    protected DSQLMapElem[] getDeletableUnrolledOrSplitElements(List<DSQLMapElem> selectedElements) {
        List<DSQLMapElem> deletableElements = new ArrayList<DSQLMapElem>();
        DSQLMapElem commonUnrolledOrSplitFromElem = null;
        for (DSQLMapElem mapElem : selectedElements) {
            if (!mapElem.isUnrolledOrSplit()) {
                deletableElements.clear();
                break;
            }
            DSQLMapElem unrolledOrSplitFromElem = mapElem.getUnrolledOrSplitFromElem();
            if (commonUnrolledOrSplitFromElem != null && !commonUnrolledOrSplitFromElem.equals(unrolledOrSplitFromElem)) {
                deletableElements.clear();
                break;
            }
            // The first element fixes the base that every later element must match.
            commonUnrolledOrSplitFromElem = unrolledOrSplitFromElem;
            deletableElements.add(mapElem);
        }
        return deletableElements.toArray(new DSQLMapElem[deletableElements.size()]);
    }

    /**
     * Collects the deleted elements found in the selected subtrees; the set keeps an element that
     * is reached through two selected subtrees from appearing twice.
     */
    protected DSQLMapElem[] getDeletableInvalidMapElements(List<DSQLMapElem> selectedElements) {
        Set<DSQLMapElem> invalidMapElements = new HashSet<DSQLMapElem>();
        for (DSQLMapElem mapElem : selectedElements) {
            populateInvalidMapElements(mapElem, invalidMapElements);
        }
        return invalidMapElements.toArray(new DSQLMapElem[invalidMapElements.size()]);
    }

    /**
     * A deleted element is recorded and its children are not visited, since it covers them; a live
     * element is searched through its children, including unrolled and split copies.
     */
    protected void populateInvalidMapElements(DSQLMapElem mapElem, Set<DSQLMapElem> invalidMapElements) {
        if (mapElem.isDeleted()) {
            if (!isRegistered(mapElem, invalidMapElements)) {
                invalidMapElements.add(mapElem);
            }
        } else if (DSQLMapModelUtils.hasChildren(mapElem)) {
            for (DSQLMapElem child : DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem)) {
                populateInvalidMapElements(child, invalidMapElements);
            }
        }
    }

    /**
     * Returns true when the element, or a deleted ancestor reached by walking up through
     * consecutive deleted parents, is already recorded; the walk stops at the first live ancestor
     * or at the top.
     */
    protected boolean isRegistered(DSQLMapElem mapElem, Set<DSQLMapElem> invalidMapElements) {
        if (invalidMapElements.contains(mapElem)) {
            return true;
        }
        DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
        while (parent != null && parent.isDeleted()) {
            if (invalidMapElements.contains(parent)) {
                return true;
            }
            parent = DSQLMapModelUtils.getParent(parent);
        }
        return false;
    }

}
