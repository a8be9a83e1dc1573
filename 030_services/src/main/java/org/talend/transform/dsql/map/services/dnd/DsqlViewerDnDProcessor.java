/*
 * Turns a drop onto the DSQL text viewer into an undoable edit that inserts text into the target
 * element's MODEL fragment. canDrop screens the dragged source and the target. createDropOperation
 * then dispatches first on the source kind (function, map element or parameterized expression) and
 * then on the target kind, down to methods that produce a call label, a literal, a name or a
 * generated path. Almost all insertions go through updateFragment, which places the text at the
 * caret, at the next free argument of an enclosing call, or around a variable. The result is
 * wrapped in a SetFragmentOperation. Free targets are handed to the superclass's offset-less
 * variants instead, and unsupported combinations yield null.
 */
package org.talend.transform.dsql.map.services.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.mql.interpreter.impl.function.AbstractAggregationFunction;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapGroupElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.services.utils.DsqlMapEditorDnDUtils;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

/**
 * Viewer-specific drop processor that works with text offsets, using the services and undo context
 * held by AbstractMapElemDnDProcessor.
 */
public class DsqlViewerDnDProcessor extends AbstractMapElemDnDProcessor {
    
    public DsqlViewerDnDProcessor(DsqlMapServices dsqlMapServices, IUndoContext undoContext) {
        super(dsqlMapServices, undoContext);
    }
    
    protected DsqlScript getDsqlScript() {
        return dsqlMapServices.getDsqlScript();
    }
    
    protected DocToken getTokenAtCurrentOffset(int caretOffset) {
        return getDsqlScript().getTokenAtOffset(caretOffset);
    }
    
    /**
     * Walks the offset back one position at a time until a token is found, so a caret in
     * whitespace after a token resolves to that token. If nothing is found down to offset 0, it
     * returns whatever offset 0 yields, which may be null.
     */
    protected DocToken getTargetToken(int caretOffset) {
        DocToken token = getDsqlScript().getTokenAtOffset(caretOffset);
        while (token == null && caretOffset > 0) {
            caretOffset--;
            token = getDsqlScript().getTokenAtOffset(caretOffset);
        }
        return token;
    }
    
    /**
     * A drop needs an accepted source kind and a non-deleted target. The instanceof-based checks
     * short-circuit, so at most one source branch does real work.
     */
    public boolean canDrop(Object sourceElement, DSQLMapElem targetMapElem) {
        boolean canDrop = (isDroppableFunction(sourceElement) || isDroppableMapElem(sourceElement) 
                || isDroppableDSQLParamExpr(sourceElement))
                && isDroppableOnto(targetMapElem);
        // The virtual-fragment check runs only when parameterized expressions are in use and the
        // drop already passed the basic checks. It can veto a drop but never enable one.
        if (canDrop && dsqlMapServices.getDsqlParameterizedExpressions().hasUsedParameterizedExpressions()) {
            canDrop = !VirtualFragmentUtils.isNotEditableDueToVirtualFragments(dsqlMapServices, targetMapElem);
        }
        return canDrop;
    }
    
    protected boolean isDroppableDSQLParamExpr(Object sourceElement) {
        return sourceElement instanceof DSQLParamExprDefinition;
    }
    
    /**
     * Accepts input-side elements and enum symbols. Elements for which isMapElemRef holds, and
     * deleted elements, are refused even when they are on the input side.
     */
    protected boolean isDroppableMapElem(Object sourceElement) {
        if (sourceElement instanceof DSQLMapElem) {
            if ((DSQLMapModelUtils.isInputElement(dsqlMapServices.getDsqlMap(), (DSQLMapElem) sourceElement) 
                    || DsqlMapServicesUtils.isEnumSymbol((DSQLMapElem) sourceElement))
                    && !DsqlMapServicesUtils.isMapElemRef((DSQLMapElem) sourceElement)
                    && !((DSQLMapElem) sourceElement).isDeleted()) {
                return true;
            }
        }
        return false;
    }
    
    protected boolean isDroppableOnto(DSQLMapElem targetMapElem) {
        return !targetMapElem.isDeleted();
    }
    
    protected boolean isDroppableFunction(Object sourceElement) {
        return sourceElement instanceof ExprLangFunction;
    }
    
    /**
     * resetContextRegistry runs before every dispatch, so no drop sees context registered by an
     * earlier one. Unknown source types give null, as do the unmatched branches further down, so
     * callers must treat null as "nothing to do".
     */
    public DsqlOperation createDropOperation(Object sourceElement, DSQLMapElem targetMapElem, int targetOffset) {
        resetContextRegistry();
        if (sourceElement instanceof DSQLMapElem) {
            return dropMapElem((DSQLMapElem) sourceElement, targetMapElem, targetOffset);
        } else if (sourceElement instanceof ExprLangFunction) {
            return dropFunction((ExprLangFunction) sourceElement, targetMapElem, targetOffset);
        } else if (sourceElement instanceof DSQLParamExprDefinition) {
            return dropParamExpFunction((DSQLParamExprDefinition) sourceElement, targetMapElem, targetOffset);
        } else {
            return null;
        }
    }
    
    /**
     * Inserts the function's label in function-drop mode. updateFragment returns null here only
     * when the caret is on a path or variable and the function cannot wrap it, and the method then
     * returns null.
     */
    protected DsqlOperation dropFunction(ExprLangFunction function, DSQLMapElem targetMapElem, int targetOffset) {
        SetFragmentOperation operation = null;
        
        String label = DsqlMapServicesUtils.getFunctionLabel(function);
        if (DsqlMapEditorDnDUtils.needToPrependWithSpace()) {
            label = DsqlMapEditorDnDUtils.prependWithSpace(label);
        }
        UpdatedFragment updatedFragment = updateFragment(targetMapElem, label, targetOffset, true);
        if (updatedFragment != null) {
            int nbrOfArgs = DsqlMapServicesUtils.getDefaultNbrOfArgs(function);
            // The caret is moved back from the end of the inserted label by the function's default
            // argument count, so it lands inside the call rather than after it.
            int newCaretOffset = updatedFragment.getNewCaretOffset() - nbrOfArgs;
            operation = new SetFragmentOperation(dsqlMapServices, undoContext, 
                    targetMapElem, updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), newCaretOffset);
        }

        return operation;
    }
    
    /**
     * The order of the tests decides the handler. Array-of-primitive is tested before the general
     * array case, so such sources reach dropArrayOfPrimitiveOnto and never dropArrayOnto. Sources
     * matching none of the kinds give null.
     */
    protected DsqlOperation dropMapElem(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, int targetOffset) {
        if (isRoot(sourceMapElem)) {
            return dropRootOnto(sourceMapElem, targetMapElem, targetOffset);
        } else if (isEnumSymbol(sourceMapElem)) {
            return dropEnumValueOnto((DSQLSymbolElem) sourceMapElem, targetMapElem, targetOffset);
        } else if (isPrimitive(sourceMapElem)) {
            return dropPrimitiveOnto(sourceMapElem, targetMapElem, targetOffset);
        } else if (isArrayOfPrimitive(sourceMapElem)) {
            return dropArrayOfPrimitiveOnto((DSQLMapArray) sourceMapElem, targetMapElem, targetOffset);
        } else if (DSQLMapModelUtils.isArray(sourceMapElem)) {
            return dropArrayOnto((DSQLMapArray) sourceMapElem, targetMapElem, targetOffset);
        } else if (isGroup(sourceMapElem)) {
            return dropGroupOnto((DSQLMapGroupElem) sourceMapElem, targetMapElem, targetOffset);
        } else {
            return null;
        }
    }
    
    /**
     * A root source is only accepted on a root target; any other target returns null.
     */
    protected DsqlOperation dropRootOnto(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, int targetOffset) {
        if (isRoot(targetMapElem)) {
            return dropRootOntoRoot(sourceMapElem, targetMapElem, targetOffset);
        } else {
            return null;
        }
    }
    
    protected DsqlOperation dropRootOntoRoot(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, int targetOffset) {
        // A free root target is handled by the superclass without an offset. Otherwise the
        // source's bare name is inserted as text at the drop offset.
        if (isFree(targetMapElem)) {
            return super.dropRootOntoRoot(sourceMapElem, targetMapElem);
        } else {
            String path = sourceMapElem.getName();

            UpdatedFragment updatedFragment = updateFragment(targetMapElem, path, targetOffset);

            // No null check is needed: the three-argument updateFragment uses forFunctionDnd
            // false, and on that path it always returns a fragment.
            return new SetFragmentOperation(dsqlMapServices, undoContext, 
                    targetMapElem, updatedFragment.getFragment(), 
                    updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
        }
    }
    
    protected DsqlOperation dropEnumValueOnto(DSQLSymbolElem sourceEnumValue, 
            DSQLMapElem targetMapElem, int targetOffset) {
        // The enum symbol is inserted as the literal text produced by getSymbolAsLiteral, not as a
        // path.
        String literal = getSymbolAsLiteral(sourceEnumValue);
        
        UpdatedFragment updatedFragment = updateFragment(targetMapElem, literal, targetOffset);
        
        return new SetFragmentOperation(dsqlMapServices, undoContext, 
                targetMapElem, updatedFragment.getFragment(), 
                updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
    }
    
    /**
     * Only a target that is both free and primitive gets the composite operation from the
     * superclass, built with an empty third argument. Every other target gets text inserted at the
     * offset.
     */
    protected DsqlOperation dropPrimitiveOnto(DSQLMapElem sourceMapElem, 
            DSQLMapElem targetMapElem, int targetOffset) {
        if (isFree(targetMapElem) && isPrimitive(targetMapElem)) {
            CompositeDsqlOperation compOp = createCompositeDsqlOperation(
                    sourceMapElem, targetMapElem, "");
            dropPrimitiveOntoPrimitive(compOp, sourceMapElem, targetMapElem);
            return compOp;
        } else {
            InputDsqlMapContext targetInputContext = DsqlMapServicesUtils.getInputContext(
                    dsqlMapServices, targetMapElem, targetOffset);

            DnDContext dndContext = getDndContext(sourceMapElem, targetMapElem, targetInputContext);

            // A free array target is added as an extra candidate, which forces the generateQueries
            // branch below even when getDndContext found no candidates.
            if (isFree(targetMapElem) && DSQLMapModelUtils.isArray(targetMapElem)) {
                dndContext.addCandidate(targetMapElem);
            }
            dndContext.setTargetOffset(targetOffset);

            // With candidates, queries are generated; with none, a plain path is inserted through
            // generatePath.
            if (dndContext.hasCandidates()) {
                return generateQueries(sourceMapElem, targetMapElem, dndContext, targetInputContext);
            } else {
                return generatePath(sourceMapElem, targetMapElem, targetInputContext, dndContext);
            }
        }
    }

    /**
     * Array-of-primitive sources accept primitive or array targets; any other target returns null.
     */
    protected DsqlOperation dropArrayOfPrimitiveOnto(DSQLMapArray sourceArrayElem, 
            DSQLMapElem targetMapElem, int targetOffset) {
        if (isPrimitive(targetMapElem)) {
            return dropArrayOfPrimitiveOntoPrimitive(sourceArrayElem, targetMapElem, targetOffset);
        } else if (DSQLMapModelUtils.isArray(targetMapElem)) {
            return dropArrayOfPrimitiveOntoArray(sourceArrayElem, (DSQLMapArray) targetMapElem, targetOffset);
        } else {
            return null;
        }
    }
    
    protected DsqlOperation dropArrayOfPrimitiveOntoPrimitive(DSQLMapArray sourceArrayElem, 
            DSQLMapElem targetMapElem, int targetOffset) {
        // Free primitive targets go to the superclass. Otherwise the path is generated in the
        // input context found at the drop offset.
        if (isFree(targetMapElem)) {
            return super.dropArrayOfPrimitiveOntoPrimitive(sourceArrayElem, targetMapElem);
        } else {
            InputDsqlMapContext targetInputContext = DsqlMapServicesUtils.getInputContext(
                    dsqlMapServices, targetMapElem, targetOffset);

            DnDContext dndContext = getDndContext(sourceArrayElem, targetMapElem, targetInputContext);
            // The source array itself is added to the context's ancestors when the context asks
            // for it. The target offset is then stored on the context, because generatePath reads
            // the offset from there.
            if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
                dndContext.addAncestor(sourceArrayElem);
            }
            dndContext.setTargetOffset(targetOffset);

            return generatePath(sourceArrayElem, targetMapElem, targetInputContext, dndContext);
        }
    }
    
    protected DsqlOperation dropArrayOfPrimitiveOntoArray(DSQLMapArray sourceArrayElem, 
            DSQLMapArray targetArrayElem, int targetOffset) {
        // Same flow as the primitive-target case, but a free array target goes to the superclass's
        // array-onto-array variant.
        if (isFree(targetArrayElem)) {
            return super.dropArrayOfPrimitiveOntoArray(sourceArrayElem, targetArrayElem);
        } else {
            InputDsqlMapContext targetInputContext = DsqlMapServicesUtils.getInputContext(
                    dsqlMapServices, targetArrayElem, targetOffset);

            DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem, targetInputContext);
            if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
                dndContext.addAncestor(sourceArrayElem);
            }
            dndContext.setTargetOffset(targetOffset);

            return generatePath(sourceArrayElem, targetArrayElem, targetInputContext, dndContext);
        }
    }
    
    protected DsqlOperation dropArrayOnto(DSQLMapArray sourceArrayElem, DSQLMapElem targetMapElem, int targetOffset) {
        if (isRoot(targetMapElem)) {
            return dropArrayOntoRoot(sourceArrayElem, targetMapElem, targetOffset);
        } else if (isArray(targetMapElem)) {
            return dropArrayOntoArray(sourceArrayElem, (DSQLMapArray) targetMapElem, targetOffset);
        } else if (isPrimitive(targetMapElem)) {
            return dropArrayOntoPrimitive(sourceArrayElem, targetMapElem, targetOffset);
        } else {
            return null;
        }
    }
    
    /**
     * Unlike the array and primitive targets, a root target has no free shortcut: it always
     * receives a generated path at the offset.
     */
    protected DsqlOperation dropArrayOntoRoot(DSQLMapArray sourceArrayElem, DSQLMapElem rootElem, int targetOffset) {
        InputDsqlMapContext targetInputContext = DsqlMapServicesUtils.getInputContext(
                dsqlMapServices, rootElem, targetOffset);

        DnDContext dndContext = getDndContext(sourceArrayElem, rootElem, targetInputContext);
        if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
            dndContext.addAncestor(sourceArrayElem);
        }
        dndContext.setTargetOffset(targetOffset);

        return generatePath(sourceArrayElem, rootElem, targetInputContext, dndContext);
    }

    protected DsqlOperation dropArrayOntoArray(DSQLMapArray sourceArrayElem, 
            DSQLMapArray targetArrayElem, int targetOffset) {
        // A free array target is handled by the superclass. A non-free one gets a generated path,
        // with the source array added as an ancestor when needed.
        if (isFree(targetArrayElem)) {
            return super.dropArrayOntoArray(sourceArrayElem, targetArrayElem);
        } else {
            InputDsqlMapContext targetInputContext = DsqlMapServicesUtils.getInputContext(
                    dsqlMapServices, targetArrayElem, targetOffset);

            DnDContext dndContext = getDndContext(sourceArrayElem, targetArrayElem, targetInputContext);
            if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
                dndContext.addAncestor(sourceArrayElem);
            }
            dndContext.setTargetOffset(targetOffset);

            return generatePath(sourceArrayElem, targetArrayElem, targetInputContext, dndContext);
        }

    }

    /**
     * A primitive target has no free shortcut here, unlike dropArrayOfPrimitiveOntoPrimitive; the
     * path is always generated as text.
     */
    protected DsqlOperation dropArrayOntoPrimitive(DSQLMapArray sourceArrayElem, 
            DSQLMapElem targetMapElem, int targetOffset) {
        InputDsqlMapContext targetInputContext = DsqlMapServicesUtils.getInputContext(
                dsqlMapServices, targetMapElem, targetOffset);
        
        DnDContext dndContext = getDndContext(sourceArrayElem, targetMapElem, targetInputContext);
        if (dndContext.needToAddInAncectorsIn(sourceArrayElem)) {
            dndContext.addAncestor(sourceArrayElem);
        }
        dndContext.setTargetOffset(targetOffset);

        return generatePath(sourceArrayElem, targetMapElem, targetInputContext, dndContext);
    }
    
    /**
     * Groups skip the ancestor step that the array handlers perform and go straight to path
     * generation at the offset.
     */
    protected DsqlOperation dropGroupOnto(DSQLMapGroupElem sourceRecordElem, 
            DSQLMapElem targetMapElem, int targetOffset) {
        InputDsqlMapContext targetInputContext = DsqlMapServicesUtils.getInputContext(
                dsqlMapServices, targetMapElem, targetOffset);

        DnDContext dndContext = getDndContext(sourceRecordElem, targetMapElem, targetInputContext);
        dndContext.setTargetOffset(targetOffset);
        return generatePath(sourceRecordElem, targetMapElem, targetInputContext, dndContext);
    }
    
    /**
     * Callers must set the target offset on dndContext first, because both the aggregation test
     * and the insertion read it from there.
     */
    protected DsqlOperation generatePath(DSQLMapElem sourceMapElem, 
            DSQLMapElem targetMapElem, InputDsqlMapContext targetInputContext, DnDContext dndContext) {
        String path = null;
        // The ancestors are copied into a new list, so removing group-as elements below does not
        // change the list the context holds.
        List<DSQLMapElem> ancestors = dndContext.hasInputAncestors() ? new ArrayList<>(dndContext.getInputAncestors()) : new ArrayList<>();
        boolean addConcat = false;
        // In a group-by context, two things can happen. A drop inside an aggregation call drops
        // group-as ancestors when a group-as exists. Any other drop is wrapped in concat unless a
        // group-as exists or the source is a group key.
        if (targetInputContext.isGroupBy()) {
            InputGroupByContext groupByContext = (InputGroupByContext) targetInputContext;
            if (isDroppedOnAggFunction(targetMapElem, dndContext.getTargetOffset())) {
                if (hasGroupAs(targetInputContext)) {
                    ancestors = removeDSQLGroupAsElem(ancestors);
                }
            } else {
                addConcat =  !groupByContext.hasGroupAs() 
                        && !groupByContext.isGroupKeyMapElem(sourceMapElem);
            }
        }
        // An indexed path is built only when the context is incompatible and reports indexes. The
        // array has one slot per index, and every slot starts at zero.
        if (!dndContext.isCompatible() && dndContext.getIndexCount() > 0) {
            int[] indexes = new int[dndContext.getIndexCount()];
            path = getPathWithIndexes(dndContext.getCommonAncestor(), ancestors, 
                    sourceMapElem, targetInputContext, indexes);
        } else {
            path = getPath(dndContext.getCommonAncestor(), ancestors, sourceMapElem, targetInputContext);
        }
        
        String addedText = path;
        // For example, a path a.b dropped outside an aggregation in a group-by with no group-as,
        // where the source is not a key, becomes the inserted text concat(a.b).
        if (addConcat) {
            addedText = new StringBuilder("concat(").append(path).append(")").toString();
        }
        
        UpdatedFragment updatedFragment = updateFragment(targetMapElem, addedText, dndContext.getTargetOffset());
        
        return new SetFragmentOperation(dsqlMapServices, undoContext, 
                targetMapElem, updatedFragment.getFragment(), 
                updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
    }
    
    /**
     * Applies a path computed by the superclass by inserting it at the offset. Like the other
     * non-function insertions, this never gets a null fragment.
     */
    @Override
    protected DsqlOperation applyPathOnTarget(DSQLMapElem sourceMapElem, 
            DSQLMapElem targetMapElem, String path, int targetOffset) {
        UpdatedFragment updatedFragment = updateFragment(targetMapElem, path, targetOffset);
        
        return new SetFragmentOperation(dsqlMapServices, undoContext, 
                targetMapElem, updatedFragment.getFragment(), 
                updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
    }

    /**
     * Non-function insertion. With forFunctionDnd false, the variable-wrapping branch is skipped,
     * so the result is never null.
     */
    protected UpdatedFragment updateFragment(DSQLMapElem targetMapElem, String addedText, int targetOffset) {
        return updateFragment(targetMapElem, addedText, targetOffset, false);
    }
    
    /**
     * Builds the new fragment text and the caret range [insert offset, insert offset + text
     * length]. It does not change the model; the returned SetFragmentOperation applies it.
     */
    protected UpdatedFragment updateFragment(DSQLMapElem targetMapElem, String addedText, 
            int targetOffset, boolean forFunctionDnd) {
        String dsqlFragment = getDsqlFragments().getFragment(targetMapElem, DsqlFragments.FragmentType.MODEL);
        // An element with no MODEL fragment is treated as empty, so dropping on it yields just the
        // added text.
        if (dsqlFragment == null) {
            dsqlFragment = "";
        }
        
        int caretOffset = targetOffset;
        
        DocToken currentFuncParamExprToken = DsqlMapEditorDnDUtils.getCurrentFuncOrParamExprToken(
                caretOffset, getDsqlScript());
        // When the caret is inside a function or parameterized-expression call, insertion moves to
        // the offset reported as the next free argument. For example, on f(a) with offset 3 and a
        // comma needed, the fragment becomes f(a,), the caret becomes 4, and inserting x gives
        // f(a,x) with range 4 to 5.
        if (currentFuncParamExprToken != null) {
            DsqlMapEditorDnDUtils.NextFreeFuncArg nextFreeFuncArg = DsqlMapEditorDnDUtils.getNextFuncFreeArgOffset(
                    currentFuncParamExprToken, caretOffset, getDsqlScript());
            
            if (nextFreeFuncArg.isNeedComma()) {
                dsqlFragment = DocTextUtils.replace(dsqlFragment, nextFreeFuncArg.getOffset(), 0, ",");
                caretOffset = nextFreeFuncArg.getOffset() + 1;
            } else {
                caretOffset = nextFreeFuncArg.getOffset();
            }
            
        } else if (forFunctionDnd) {
            DocToken currentHPathVariableToken = DsqlMapEditorDnDUtils.getCurrentHPathOrVariableToken(
                    caretOffset, getDsqlScript());
            if (currentHPathVariableToken != null) {
                int nbrOfArguments = getNbrOfArguments(addedText);
                // Wrapping is allowed only for exactly one argument. Unknown names give -1 and
                // zero-argument calls give 0, so both are refused, and the method returns null to
                // signal that no drop is possible.
                if (nbrOfArguments == 1) {
                    // Try to wrap variable with function
                    dsqlFragment = DocTextUtils.wrapVariableWithFunction(
                            dsqlFragment, addedText, caretOffset, currentHPathVariableToken.getImage());
                    return new UpdatedFragment(dsqlFragment, caretOffset, caretOffset + addedText.length());
                } else {
                    // Cannot wrap variable with a function that has not only one argument
                    return null;
                }
            }
        }
        
        // A zero-length replace is a pure insertion at the caret, and the text already in the
        // fragment is kept.
        dsqlFragment = DocTextUtils.replace(dsqlFragment, caretOffset, 0, addedText);
        
        return new UpdatedFragment(dsqlFragment, caretOffset, caretOffset + addedText.length());
    }
    
    /**
     * Resolves the inserted label's name first as a DSQL function and then as a parameterized
     * expression. A built-in function therefore wins over a same-named expression, and -1 means
     * neither matched.
     */
    private int getNbrOfArguments(String addedText) {
        String functionName = extractFunctionName(addedText);
        ExprLangFunction function = getDsqlFunctions().getFunction(functionName);
        if (function != null) {
            return function.getDefaultNbrOfArguments();
        } else {
            DSQLParamExprDefinition parameterizedExpression = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(functionName);
            if (parameterizedExpression != null) {
                return parameterizedExpression.getNbrOfParameters();
            }
        }
        return -1;
    }
    
    /**
     * Looks up the function token at the offset by its text. instanceof is false for an unknown
     * name (a null lookup), so drops outside any recognised aggregation call return false.
     */
    protected boolean isDroppedOnAggFunction(DSQLMapElem targetMapElem, int targetOffset) {
        String dsqlFragment = getDsqlFragments().getFragment(targetMapElem, DsqlFragments.FragmentType.MODEL);
        if (dsqlFragment == null) {
            dsqlFragment = "";
        }
        
        DocToken targetFunctionToken = DsqlMapEditorDnDUtils.getTargetFunctionToken(
                targetOffset, getDsqlScript());
        if (targetFunctionToken != null) {
            String funcName = targetFunctionToken.getImage();
            org.talend.maplang.el.interpreter.api.ExprLangFunction function = 
                    getDsqlFunctions().getFunction(funcName);
            return (function instanceof AbstractAggregationFunction);
        } else {
            return false;
        }
    }
    
    /**
     * Mirrors dropFunction but takes the argument count from the definition. For three parameters
     * the label name(,,) is 8 characters, so inserted at 0 the end offset is 8, and 8 - 3 puts the
     * caret at 5, just after the opening parenthesis.
     */
    protected DsqlOperation dropParamExpFunction(DSQLParamExprDefinition paramExprDef, DSQLMapElem targetMapElem, int targetOffset) {
        SetFragmentOperation operation = null;
        
        String label = getParamExprLabel(paramExprDef);
        if (DsqlMapEditorDnDUtils.needToPrependWithSpace()) {
            label = DsqlMapEditorDnDUtils.prependWithSpace(label);
        }
        UpdatedFragment updatedFragment = updateFragment(targetMapElem, label, targetOffset, true);
        if (updatedFragment != null) {
            int nbrOfArgs = paramExprDef.getNbrOfParameters();
            int newCaretOffset = updatedFragment.getNewCaretOffset() - nbrOfArgs;
            operation = new SetFragmentOperation(dsqlMapServices, undoContext, 
                    targetMapElem, updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), newCaretOffset);
        }

        return operation;
    }
    
    /**
     * Emits one comma fewer than the parameter count: 3 gives name(,,) and 1 gives name(). A count
     * of 0 runs the loop zero times and also gives name().
     */
    protected String getParamExprLabel(DSQLParamExprDefinition paramExprDef) {
        StringBuilder buf = new StringBuilder();
        buf.append(paramExprDef.getName());
        buf.append("(");
        for (int i = 0; i < paramExprDef.getNbrOfParameters() - 1; i++) {
            buf.append(",");
        }
        buf.append(")");
        return buf.toString();
    }
    
    /**
     * Strips everything from the first "(" onward, so sum(,) becomes sum. Text without a
     * parenthesis, or null, gives null.
     */
    private String extractFunctionName(String text) {
        if (text != null && text.contains("(")) {
            return text.replaceAll("\\(.*", "");
        }
        return null;
    }
}
