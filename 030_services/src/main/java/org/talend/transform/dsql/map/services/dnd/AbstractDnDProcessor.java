package org.talend.transform.dsql.map.services.dnd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.AbstractInputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.operations.CompositeDsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy;
import org.talend.transform.dsql.map.services.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

/**
 * Applies the dropped {@link DSQLMapElem} on the targeted {@link DSQLMapElem}
 */
public abstract class AbstractDnDProcessor implements DnDInputContextInfo {

    /** The constant String fragment FROM 1 TO 1. */
    protected static final String FROM_1_TO_1 = MqlConstants.FROM + " 1 TO 1";

    /** The {@link DsqlMapServices}. */
    protected DsqlMapServices dsqlMapServices;

    /** The undo context. */
    protected IUndoContext undoContext;

    /** The {@link DndContextRegistry}. */
    protected DndContextRegistry contextRegistry;

    /**
     * Constructs an AbstractDnDProcessor for the specified {@link DsqlMapServices}.
     *
     * @param dsqlMapServices
     *            the DSQL Map services
     * @param undoContext
     *            the undo context
     */
    protected AbstractDnDProcessor(DsqlMapServices dsqlMapServices, IUndoContext undoContext) {
        this.dsqlMapServices = dsqlMapServices;
        this.undoContext = undoContext;
        // Each processor owns its own registry, so temporary contexts and involved elements are
        // never shared between processors.
        this.contextRegistry = new DndContextRegistry(dsqlMapServices);
    }

    protected DsqlFunctions getDsqlFunctions() {
        return this.dsqlMapServices.getDsqlFunctions();
    }

    protected DsqlFragments getDsqlFragments() {
        return this.dsqlMapServices.getDsqlFragments();
    }

    /**
     * Resets the context registry of this processor.
     */
    protected void resetContextRegistry() {
        // Clears the temporary contexts and involved elements, so the next drop starts from the
        // fragments alone.
        this.contextRegistry.reset();
    }

    /**
     * Registers the specified temporary {@link InputDsqlMapContext} for the specified holder (a {@link DSQLMapElem}).
     * Cut/Paste or drag and drop of a partial query in a DSQL script requires registering contexts for each iteration
     * created on the fly
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} that holds the specified {@link InputDsqlMapContext}
     * @param inputContext
     *            the temporary {@link InputDsqlMapContext}
     */
    protected void registerTempContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        this.contextRegistry.registerTempInputContext(mapElem, inputContext);
    }

    /**
     * Registers the specified {@link DSQLMapElem} as an Element involved in this DnDProcessor.
     * 
     * @param mapElem
     *            the involved {@link DSQLMapElem}
     * @see #isFree(DSQLMapElem)
     */
    protected void registerInvolvedElement(DSQLMapElem mapElem) {
        this.contextRegistry.registerInvolvedElement(mapElem);
    }

    /**
     * Checks if the specified {@link DSQLMapElem} has already a Query Fragment or an iteration context or is currently
     * involved in the DnDProcessor that is being processed.
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if DSQLMapElem does not have already a Query Fragment or an iteration context,
     *         <code>false</code> otherwise.
     * @see #registerInvolvedElement(DSQLMapElem)
     */
    @Override
    public boolean isFree(DSQLMapElem mapElem) {
        // Free means the fragments report no fragment or iteration for the element and this drop
        // has not already involved it.
        if (this.getDsqlFragments().isFree(mapElem) && !contextRegistry.isInvolvedElement(mapElem)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is a root element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a root element, <code>false</code> otherwise.
     */
    protected boolean isRoot(DSQLMapElem mapElem) {
        return DsqlDndUtils.isRoot(mapElem);
    }

    protected boolean isGroupAsElem(DSQLMapElem mapElem) {
        return DsqlDndUtils.isGroupAsElem(mapElem);
    }

    /**
     * Checks if it is an {@link DSQLAliasElem} element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is an {@link DSQLAliasElem} element, <code>false</code> otherwise.
     */
    protected boolean isAliasElem(DSQLMapElem mapElem) {
        return DsqlDndUtils.isAliasElem(mapElem);
    }

    /**
     * Checks if it is a primitive element ({@link DSQLMapElemType#STRING},
     * {@link DSQLMapElemType#BOOLEAN}'...) and if it is not of type enum
     * 
     * @see DsqlMapServicesUtils#isPrimitive
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a primitive element and if it is not of type enum, <code>false</code>
     *         otherwise.
     */
    protected boolean isPrimitive(DSQLMapElem mapElem) {
        // Enum symbols are excluded even when the utility treats them as primitive.
        if (DsqlMapServicesUtils.isPrimitive(mapElem, dsqlMapServices.getDsqlMapIdResolver()) && !this.isEnumSymbol(mapElem)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is a group element.
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a group element, <code>false</code> otherwise.
     */
    protected boolean isGroup(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.isGroup(mapElem);
    }

    /**
     * Checks if it is an array.
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if is an array, <code>false</code> otherwise.
     */
    protected boolean isArray(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.isArray(mapElem);
    }

    /**
     * Checks if it is an array of primitive items
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is an array of primitive items, <code>false</code> otherwise.
     */
    protected boolean isArrayOfPrimitive(DSQLMapElem mapElem) {
        if (this.isArray(mapElem) && this.isPrimitive(((DSQLMapArray) mapElem).getItem())) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is an array of enum items
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is an array of enum items, <code>false</code> otherwise.
     */
    protected boolean isArrayOfEnum(DSQLMapElem mapElem) {
        if (this.isArray(mapElem) && this.isEnum(((DSQLMapArray) mapElem).getItem())) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is an array of complex items
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is an array of complex items, <code>false</code> otherwise.
     */
    protected boolean isArrayOfComplex(DSQLMapElem mapElem) {
        if (this.isArray(mapElem) && !this.isPrimitive(((DSQLMapArray) mapElem).getItem())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether specified mapElem is an {@link DSQLMapElem} of array of a specific type
     *
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @param itemTypes
     *            the types of array items
     * @return <code>true</code> if the specified <code>mapElem</code> is an array of one the specified
     *         <code>itemTypes</code> , <code>false</code> otherwise.
     */
    protected boolean isArrayOf(DSQLMapElem mapElem, DSQLMapElemType... itemTypes) {
        if (this.isArray(mapElem)) {
            DSQLMapElem arrayItem = ((DSQLMapArray) mapElem).getItem();
            // A ref item is expanded on the side of the map that holds the array, so its real type
            // is compared. If no side is found, the ref itself is compared.
            if (this.isRef(arrayItem)) {
                DSQLMap.Side side = DSQLMapModelUtils.getDsqlMapSide(getDSQLMap(), mapElem);
                if (side != null) {
                    arrayItem = dsqlMapServices.expand(arrayItem, side);
                }
            }
            return this.isOneOfType(arrayItem, itemTypes);
        }
        return false;
    }

    protected boolean isOneOfType(DSQLMapElem mapElem, DSQLMapElemType... types) {
        return DSQLMapModelUtils.isOneOfType(mapElem, types);
    }

    /**
     * Checks if it is a {@link DSQLMapElemType#RECORD} element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a {@link DSQLMapElemType#RECORD} element, <code>false</code> otherwise.
     */
    protected boolean isRecord(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.isRecord(mapElem);
    }

    /**
     * Checks if it is a {@link DSQLMapElemType#MAP} element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a {@link DSQLMapElemType#MAP} element, <code>false</code> otherwise.
     */
    protected boolean isMap(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.isMap(mapElem);
    }

    /**
     * Checks if it is a {@link DSQLMapElemType#MAP_ENTRY} element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a {@link DSQLMapElemType#MAP_ENTRY} element, <code>false</code> otherwise.
     */
    protected boolean isMapEntry(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.MAP_ENTRY) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is a {@link DSQLMapElemType#CHOICE} element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a {@link DSQLMapElemType#CHOICE} element, <code>false</code> otherwise.
     */
    protected boolean isChoice(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.CHOICE) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is an {@link DSQLMapChoiceLeaf} element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is an {@link DSQLMapChoiceLeaf} element, <code>false</code> otherwise.
     */
    protected boolean isAlternative(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.isAlternative(mapElem);
    }

    /**
     * Checks if it is a {@link DSQLMapRef} element
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a {@link DSQLMapRef} element, <code>false</code> otherwise.
     */
    protected boolean isRef(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.REF) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is an enum
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is an enum, <code>false</code> otherwise.
     */
    protected boolean isEnum(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.isEnum(mapElem);
    }

    /**
     * Checks if it is a symbol of an enum
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a symbol of an enum, <code>false</code> otherwise.
     */
    protected boolean isEnumSymbol(DSQLMapElem mapElem) {
        return DsqlMapServicesUtils.isEnumSymbol(mapElem);
    }

    /**
     * Checks if it is a simple symbole of an enum (without array)
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is a simple symbole of an enum, <code>false</code> otherwise.
     */
    protected boolean isSymbolOfEnum(DSQLMapElem mapElem) {
        // The cast is only reached when isEnumSymbol is true. Symbols of an enum that is an array
        // item are excluded here and handled by isSymbolOfArray.
        if (DsqlMapServicesUtils.isEnumSymbol(mapElem) && !DSQLMapModelUtils.isItemOfArray(((DSQLSymbolElem) mapElem).getEnum())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if enum symbol is part of an enum array
     * 
     * @param mapElem
     *            the {@link DSQLMapElem} to check
     * @return <code>true</code> if it is an array enum, <code>false</code> otherwise.
     */
    protected boolean isSymbolOfArray(DSQLMapElem mapElem) {
        if (DsqlMapServicesUtils.isEnumSymbol(mapElem) && DSQLMapModelUtils.isItemOfArray(((DSQLSymbolElem) mapElem).getEnum())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets {@link DSQLMapArray} if enum is part of array items.
     * 
     * @param symbolElem
     *            symbol
     * @return the parent {@link DSQLMapArray} if the symbol is an item of an array, <code>null</code> otherwise.
     */
    protected DSQLMapArray getArrayOfEnum(DSQLSymbolElem symbolElem) {
        DSQLMapEnum enumElem = symbolElem.getEnum();
        // Returns null when the enum is not the item of an array.
        return DSQLMapModelUtils.isItemOfArray(enumElem) ? (DSQLMapArray) DSQLMapModelUtils.getParent(enumElem) : null;
    }

    /**
     * True if the context itself is a group-by, or if the last context registered as temporary on
     * its holder is one.
     */
    @Override
    public boolean isTargetGroupBy(InputDsqlMapContext inputContext) {
        if (inputContext.isGroupBy()) {
            return true;
        }
        InputDsqlMapContext lastDirectContext = this.contextRegistry.getLastDirectContext(inputContext.getContextHolder());
        if (lastDirectContext != null && lastDirectContext.isGroupBy()) {
            return true;
        }
        return false;
    }

    /**
     * Meant to be called only when isTargetGroupBy is true for the same context, since the result
     * is cast to InputGroupByContext.
     */
    @Override
    public InputGroupByContext getTargetGroupByContext(InputDsqlMapContext inputContext) {
        return inputContext.isGroupBy() ? (InputGroupByContext) inputContext
                : (InputGroupByContext) contextRegistry.getLastDirectContext(inputContext.getContextHolder());
    }

    /**
     * Checks whether the {@link InputDsqlMapContext} is a grouping context with GROUP AS.
     * 
     * @param inputContext
     *            the {@link InputDsqlMapContext}
     * @return <code>true</code> if the {@link InputDsqlMapContext} is a grouping context with GROUP AS,
     *         <code>false</code> otherwise.
     */
    protected boolean isGroupByGroupAs(InputDsqlMapContext inputContext) {
        // The cast is only reached after isGroupBy confirms the context type.
        if (inputContext.isGroupBy() && ((InputGroupByContext) inputContext).hasGroupAs()) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the {@link InputDsqlMapContext} is a grouping context without GROUP AS.
     * 
     * @param inputContext
     *            the {@link InputDsqlMapContext}
     * @return <code>true</code> if the {@link InputDsqlMapContext} is a grouping context without GROUP AS,
     *         <code>false</code> otherwise.
     */
    protected boolean isGroupByNoGroupAs(InputDsqlMapContext inputContext) {
        if (inputContext.isGroupBy() && !((InputGroupByContext) inputContext).hasGroupAs()) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the {@link InputDsqlMapContext} has GROUP AS.
     * 
     * @param inputContext
     *            the {@link InputDsqlMapContext}
     * @return <code>true</code> if the {@link InputDsqlMapContext} has GROUP AS, <code>false</code> otherwise.
     */
    protected boolean hasGroupAs(InputDsqlMapContext inputContext) {
        if (inputContext.isGroupBy() && ((InputGroupByContext) inputContext).hasGroupAs()) {
            return true;
        } else {
            return false;
        }
    }

    protected DnDContext getDndContext(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem) {
        return this.getDndContext(sourceMapElem, targetMapElem, null);
    }

    protected DnDContext getDndContext(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, InputDsqlMapContext inputContext) {
        return DsqlDndUtils.getDndContext(sourceMapElem, targetMapElem, inputContext, this);
    }

    protected String getPath(DSQLMapElem parentInputMapElem, DSQLMapElem sourceMapElem, InputDsqlMapContext parentInputContext) {
        List<DSQLMapElem> ancestors = Collections.emptyList();
        // When the source is the parent itself, the ancestor list is empty.
        if (sourceMapElem != parentInputMapElem) {
            ancestors = DSQLMapModelUtils.getAncestorsTo(sourceMapElem, parentInputMapElem);
        }
        return this.getPath(parentInputMapElem, ancestors, sourceMapElem, parentInputContext);
    }

    protected String getPath(DSQLMapElem parentInputMapElem, List<DSQLMapElem> ancestorsIn, DSQLMapElem sourceMapElem,
            InputDsqlMapContext parentInputContext) {
        return DsqlDndUtils.getPath(parentInputMapElem, ancestorsIn, sourceMapElem, parentInputContext,
                this.dsqlMapServices.getDsqlMapElemPaths());
    }

    protected String getPathWithIndexes(DSQLMapElem parentInputMapElem, List<DSQLMapElem> ancestorsIn, DSQLMapElem sourceMapElem,
            InputDsqlMapContext parentInputContext, int... indexes) {
        return DsqlDndUtils.getPathWithIndexes(parentInputMapElem, ancestorsIn, sourceMapElem, parentInputContext, indexes,
                this.dsqlMapServices.getDsqlMapElemPaths());
    }

    /**
     * Generates the DSQLFromFragment and partial fragment according to a drag and drop from a DSQLMapElem to a
     * DSQLMapElem
     * 
     * @param sourceMapElem
     *            the dropped {@link DSQLMapElem}
     * @param targetMapElem
     *            the target {@link DSQLMapElem}
     * @param dndContext
     *            the {@link DnDContext}
     * @param inputContext
     *            the current {@link InputDsqlMapContext}
     * @return a {@link CompositeDsqlOperation} that encapsulates set fragment operations
     */
    protected DsqlOperation generateQueries(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, DnDContext dndContext,
            InputDsqlMapContext inputContext) {
        // The composite is labelled and attached to the first candidate, so candidates must not be
        // empty.
        CompositeDsqlOperation compositeOperation = this.createCompositeDsqlOperation(this.dsqlMapServices, this.undoContext,
                dndContext.getCandidates().get(0), Messages.getMessage("DsqlMapElemDnDProc.generateQueries"));
        this.generateQueries(compositeOperation, sourceMapElem, targetMapElem, dndContext);
        return compositeOperation;
    }

    protected InputDsqlMapContext generateQueries(CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
            DSQLMapElem targetMapElem, DnDContext dndContext) {
        return this.generateQueries(compositeOperation, sourceMapElem, targetMapElem, dndContext, null);
    }

    /**
     * Builds the fragments for one drop. Root and array ancestors open iterations, and each
     * candidate receives one fragment. The first iterations go one per candidate as FROM. Once the
     * candidates run out, further arrays are chained as UNNEST into the last candidate's fragment.
     * Returns the innermost input context reached.
     */
    protected InputDsqlMapContext generateQueries(CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
            DSQLMapElem targetMapElem, DnDContext dndContext, InputDsqlMapContext inputContext) {

        // With no composite nothing is generated, and null is returned instead of a context.
        if (compositeOperation == null) {
            return null;
        }

        DSQLMapElem commonAncestor = dndContext.getCommonAncestor();
        List<DSQLMapElem> ancestorsIn = dndContext.getInputAncestors();
        List<DSQLMapElem> candidates = dndContext.getCandidates();
        // A null ancestor list behaves as an empty one. Then no iteration is opened, and every
        // candidate is filled by the trailing loop.
        List<DSQLMapElem> ancestors = (ancestorsIn == null) ? new ArrayList<>() : ancestorsIn;
        int candidatesSize = candidates.size();
        // -1 means no candidate has been taken yet, and the index is always incremented before
        // use.
        int candidateIndex = -1;

        StringBuilder buf = null;
        DSQLMapElem previousAncestor = commonAncestor;
        InputDsqlMapContext currentInputContext = (inputContext == null) ? this.getParentInputContext(targetMapElem)
                : inputContext;
        DSQLMapElem candidate = null;
        boolean targetIsCandidate = candidates.contains(targetMapElem);
        boolean targetFound = false;
        boolean needCloseParenthese = false;
        boolean targetIsPrimitiveRoot = false;
        for (DSQLMapElem ancestor : ancestors) {

            if (this.isRoot(ancestor) || this.isArray(ancestor)) {
                String sourcePath = null;
                boolean fromOrUnnest;

                // While candidates remain, each iterated ancestor starts the next candidate's
                // fragment. After the last candidate is taken, buf is never null here, because the
                // first iterated ancestor always takes this branch when candidates is non-empty.
                if (candidateIndex < candidatesSize - 1) {

                    // The pending fragment belongs to the previous candidate and must be stored
                    // before candidate moves on, or it would be attached to the wrong element.
                    if (buf != null) {
                        String fragment = buf.toString();
                        SetFragmentOperation operation = new SetFragmentOperation(this.dsqlMapServices, this.undoContext, candidate,
                                fragment);
                        compositeOperation.add(operation);
                        buf = null;
                    }

                    candidateIndex++;
                    candidate = candidates.get(candidateIndex);

                    if (targetIsCandidate && !targetFound && candidate == targetMapElem) {
                        targetFound = true;
                    }

                    // check if we reached the ancestor before the target ?
                    // in such case, we've to fill all missing fragments
                    if (ancestor == sourceMapElem && targetIsCandidate && !targetFound) {
                        // The source was reached before the target, so every candidate before the
                        // target gets FROM 1 TO 1. With candidates [A, B, T], A and B get FROM 1
                        // TO 1 and T becomes the current candidate that receives the real FROM.
                        while (candidateIndex < candidatesSize - 1) {
                            SetFragmentOperation operation = new SetFragmentOperation(this.dsqlMapServices, this.undoContext,
                                    candidate, FROM_1_TO_1);
                            compositeOperation.add(operation);
                            candidateIndex++;
                            candidate = candidates.get(candidateIndex);
                            if (candidate == targetMapElem) {
                                targetFound = true;
                                break;
                            }
                        }
                    }

                    buf = new StringBuilder();

                    // A choice alternative is prefixed with an IF (isPresent(...)) condition. If
                    // the candidate is an array of primitives, the query is also opened with a
                    // parenthesis, which is closed after the SELECT part.
                    if (this.isAlternative(ancestor) || this.isAlternative(candidate)) {
                        String condition = this.generateCondition(ancestor, candidate, currentInputContext);
                        if (condition != null) {
                            buf.append(condition);
                            buf.append(" ");
                            if (this.isArrayOfPrimitive(candidate)) {
                                buf.append("(");
                                needCloseParenthese = true;
                            }
                        }
                    }

                    buf.append(MqlConstants.FROM);
                    fromOrUnnest = true;
                } else {
                    buf.append("\n");
                    buf.append(MqlConstants.UNNEST);
                    fromOrUnnest = false;
                }

                // The path is relative to the previously iterated ancestor and passes through the
                // plain ancestors between them. With ancestors [root, rec, arr], going from root
                // to arr uses [rec].
                sourcePath = this.getPath(previousAncestor, this.getAncestors(commonAncestor, ancestors, previousAncestor, ancestor),
                        ancestor, currentInputContext);
                buf.append(" ");
                buf.append(sourcePath);

                // The new iteration context is chained to the current one and registered as
                // temporary on the candidate. Later paths and parent lookups then resolve against
                // it before any fragment is applied.
                InputDsqlMapContext newInputContext = this.enterIterationContext(currentInputContext, fromOrUnnest, candidate,
                        sourcePath);
                currentInputContext = newInputContext;
                previousAncestor = ancestor;
            }
            // For a primitive root target the walk stops after the first ancestor, whatever its
            // kind. The SELECT part then uses an indexed path if the drop is incompatible.
            if (this.isRoot(targetMapElem) && this.isPrimitive(targetMapElem)) {
                targetIsPrimitiveRoot = true;
                break;
            }
        }

        boolean groupAsAdded = false;
        // These are the candidates that no iterated ancestor reached. A root candidate gets FROM
        // plus the input element name, and the others get FROM 1 TO 1.
        while (candidateIndex < candidatesSize - 1) {
            if (buf != null) {
                // Add the current fragment
                String fragment = buf.toString();
                SetFragmentOperation operation = new SetFragmentOperation(this.dsqlMapServices, this.undoContext, candidate,
                        fragment);
                compositeOperation.add(operation);
                buf = null;
            }

            candidateIndex++;
            candidate = candidates.get(candidateIndex);

            buf = new StringBuilder();
            if (this.isRoot(candidate)) {
                buf.append(MqlConstants.FROM);
                buf.append(" ");
                buf.append(this.getDSQLMap().getInputMapElem().getName());
            } else {
                // Under a group-by that has no GROUP AS yet, the first such candidate iterates on
                // a newly added GROUP AS alias. groupAsAdded ensures the alias is added only once
                // per call.
                if (currentInputContext.isGroupBy() && !((InputGroupByContext) currentInputContext).hasGroupAs() && !groupAsAdded) {
                    InputGroupByContext groupByContext = (InputGroupByContext) currentInputContext;
                    String groupAs = null;
                    // The alias is only generated when the group-by context root is a direct
                    // ancestor of the dropped element. Otherwise groupAs stays null and the code
                    // falls back to FROM 1 TO 1.
                    if (DSQLMapModelUtils.isDirectAncestor(groupByContext.getContextRootElem(), sourceMapElem)) {
                        groupAs = this.generateGroupAs(compositeOperation, groupByContext, sourceMapElem);
                    }
                    if (groupAs != null) {
                        buf.append(MqlConstants.FROM);
                        buf.append(" ");
                        buf.append(groupAs);
                        groupAsAdded = true;
                    } else {
                        buf.append(FROM_1_TO_1);
                    }
                } else {
                    buf.append(FROM_1_TO_1);
                }
            }

            // Add this DSQLMapElem to the involved elements
            this.registerInvolvedElement(candidate);
        }

        boolean genAssignPart = dndContext.isGenAssignPart();

        if (genAssignPart) {
            // The assign part is kept only for primitive or primitive-array targets, and never
            // when either side is an array of complex items.
            genAssignPart = (this.isPrimitive(targetMapElem) || this.isArrayOfPrimitive(targetMapElem))
                    && !this.isArrayOfComplex(targetMapElem) && !this.isArrayOfComplex(sourceMapElem);
        }

        boolean genPathOnTarget = true;
        // When the last candidate is the target, the SELECT goes into its fragment and no separate
        // path is applied on the target. Either way, the pending fragment is always stored below.
        if (buf != null) {
            if (genAssignPart && candidate == targetMapElem) {
                genPathOnTarget = false;
                buf.append("\n");
                buf.append(MqlConstants.SELECT);
                buf.append(" ");

                // The index array is freshly allocated, so every index is 0.
                if (targetIsPrimitiveRoot && !dndContext.isCompatible()) {
                    // use an indexed path when the path is incompatible
                    int[] indexes = new int[dndContext.getIndexCount()];
                    String pathWithIndexes = this.getPathWithIndexes(previousAncestor,
                            this.getAncestors(commonAncestor, ancestors, previousAncestor, sourceMapElem), sourceMapElem,
                            currentInputContext, indexes);
                    buf.append(pathWithIndexes);
                } else {
                    buf.append(this.getPath(previousAncestor,
                            this.getAncestors(commonAncestor, ancestors, previousAncestor, sourceMapElem), sourceMapElem,
                            currentInputContext));
                }

                if (needCloseParenthese) {
                    buf.append(")");
                }
            }

            String fragment = buf.toString();
            SetFragmentOperation operation = new SetFragmentOperation(this.dsqlMapServices, this.undoContext, candidate, fragment);
            compositeOperation.add(operation);
        }

        // The last candidate is not the target, so the source path, with an optional condition, is
        // applied on the target itself at the drop offset.
        if (genAssignPart && genPathOnTarget) {
            StringBuffer fragment = new StringBuffer();
            if (this.isAlternative(targetMapElem)) {
                String condition = this.generateCondition(sourceMapElem, targetMapElem, currentInputContext);
                if (condition != null) {
                    fragment.append(condition);
                    fragment.append(" ");
                }
            }

            fragment.append(this.getPath(previousAncestor,
                    this.getAncestors(commonAncestor, ancestors, previousAncestor, sourceMapElem), sourceMapElem,
                    currentInputContext));
            DsqlOperation operation = this.applyPathOnTarget(sourceMapElem, targetMapElem, fragment.toString(),
                    dndContext.getTargetOffset());
            compositeOperation.add(operation);
        }
        return currentInputContext;
    }

    /**
     * Adds GROUP AS to the MODEL fragment of the group-by holder through an undoable operation and
     * returns the alias. Returns null when the holder has a virtual fragment or its fragment has
     * no group-by.
     */
    protected String generateGroupAs(CompositeDsqlOperation compositeOperation, InputGroupByContext groupByContext,
            DSQLMapElem sourceMapElem) {
        DSQLMapElem groupByHolder = groupByContext.getContextHolder();
        if (getDsqlFragments().hasFragment(groupByHolder, DsqlFragments.FragmentType.VIRTUAL)) {
            // No GROUP AS is generated for virtual fragments
            return null;
        }
        String fragment = getDsqlFragments().getFragment(groupByHolder, DsqlFragments.FragmentType.MODEL);
        FragmentNode fragmentNode = getDsqlFragments().getFragmentNode(groupByHolder, DsqlFragments.FragmentType.MODEL);

        DsqlScript script = new DsqlScript();
        script.setScript(fragment);
        GroupByNode groupByNode = null;
        FragmentNode.Type fragmentType = fragmentNode.getType();
        // Only partial queries, conditional or not, carry a FROM with a group-by. Other fragment
        // types yield null, and the caller then writes FROM 1 TO 1.
        switch (fragmentType) {
        case PARTIAL_QUERY:
            groupByNode = fragmentNode.getPartialQueryNode().getFromNode().getGroupByNode();
            break;
        case CONDITIONAL_PARTIAL_QUERY:
            groupByNode = fragmentNode.getConditionalPartialQueryNode().getFromNode().getGroupByNode();
            break;
        default:
            break;
        }

        if (groupByNode != null) {
            List<GroupByKeyNode> groupByKeys = groupByNode.getGroupByKeys();
            // The alias is "g" plus the first key alias found, or the first alias that can be
            // generated from a key. A key aliased "city" gives "g_city", and no alias gives "g".
            String groupAlias = "g";
            for (GroupByKeyNode groupByKey : groupByKeys) {
                if (groupByKey.hasAlias()) {
                    groupAlias = groupAlias + "_" + groupByKey.getAlias();
                    break;
                }
                ELNode keyNode = groupByKey.getELNode();
                String alias = DsqlMapServicesUtils.generateAlias(keyNode);
                if (alias != null) {
                    groupAlias = groupAlias + "_" + alias;
                    break;
                }
            }

            GroupByKeyNode lastKey = groupByKeys.get(groupByKeys.size() - 1);
            Location endLoc = lastKey.getHighestEndLocation();
            // Location lines are converted to zero-based for getOffset. The GROUP AS clause is
            // inserted right after the end of the last key.
            int endOffset = script.getOffset(endLoc.getLine() - 1, endLoc.getColumn());

            // This is a zero-length replace, so nothing is removed. With endOffset 40 and a
            // one-character delimiter, "\nGROUP AS g_city" is 16 characters, and the caret moves
            // from 40 to 56.
            String addedText = script.getDefaultLineDelimiter() + "GROUP AS " + groupAlias;
            String newFragment = DocTextUtils.replace(fragment, endOffset, 0, addedText);
            UpdatedFragment updatedFragment = new UpdatedFragment(newFragment, endOffset, endOffset + addedText.length());
            if (updatedFragment != null) {
                SetFragmentOperation operation = new SetFragmentOperation(dsqlMapServices, this.undoContext, groupByHolder,
                        updatedFragment.getFragment(), updatedFragment.getInsertCaretOffset(), updatedFragment.getNewCaretOffset());
                compositeOperation.add(operation);
            }
            // The alias is returned so that the caller can write FROM with the alias in the
            // candidate's fragment.
            return groupAlias;
        }
        return null;
    }

    /**
     * Returns the elements strictly between fromElem and toElem in ancestors. If fromElem is
     * theAncestor, which is not in the list, collection starts at the first element. If toElem is
     * absent, it runs to the end. For [root, rec, arr] from root to arr the result is [rec].
     */
    protected List<DSQLMapElem> getAncestors(DSQLMapElem theAncestor, List<DSQLMapElem> ancestors, DSQLMapElem fromElem,
            DSQLMapElem toElem) {
        List<DSQLMapElem> result = new ArrayList<>();

        boolean add = theAncestor == fromElem;
        for (DSQLMapElem ancestor : ancestors) {
            if (ancestor == fromElem) {
                add = true;
                continue;
            }
            if (ancestor == toElem) {
                break;
            }
            if (add) {
                result.add(ancestor);
            }
        }

        return result;
    }

    protected List<DSQLMapElem> removeDSQLGroupAsElem(List<DSQLMapElem> ancestors) {
        // A new list is built, and the given list is left unchanged.
        List<DSQLMapElem> result = new ArrayList<>();
        for (DSQLMapElem mapElem : ancestors) {
            if (!this.isGroupAsElem(mapElem)) {
                result.add(mapElem);
            }
        }
        return result;
    }

    protected abstract DsqlOperation applyPathOnTarget(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, String fragment,
            int targetOffset);

    protected InputDsqlMapContext generateAggregationQuery(CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
            DSQLMapElem targetMapElem, DSQLMapElem theAncestor, List<DSQLMapElem> ancestorsIn) {
        return this.generateAggregationQuery(compositeOperation, sourceMapElem, targetMapElem, theAncestor, ancestorsIn, null);
    }

    /**
     * Writes a single fragment on the target. The first iterated ancestor becomes FROM, later ones
     * UNNEST, and the result is SELECT concat(source path). The innermost context is returned.
     */
    protected InputDsqlMapContext generateAggregationQuery(CompositeDsqlOperation compositeOperation, DSQLMapElem sourceMapElem,
            DSQLMapElem targetMapElem, DSQLMapElem theAncestor, List<DSQLMapElem> ancestorsIn, InputDsqlMapContext inputContext) {
        DSQLMapElem previousAncestor = theAncestor;
        InputDsqlMapContext currentInputContext = (inputContext == null) ? this.getParentInputContext(targetMapElem) : inputContext;

        StringBuilder buf = new StringBuilder();

        boolean first = true;
        for (DSQLMapElem ancestor : ancestorsIn) {
            if (!(ancestor.getElemType() == DSQLMapElemType.ARRAY || DsqlDndUtils.isRoot(ancestor))) {
                continue;
            }

            String sourcePath = null;
            if (first) {
                buf.append(MqlConstants.FROM);
            } else {
                buf.append("\n");
                buf.append(MqlConstants.UNNEST);
            }

            sourcePath = this.getPath(previousAncestor, this.getAncestors(theAncestor, ancestorsIn, previousAncestor, ancestor),
                    ancestor, currentInputContext);
            buf.append(" ");
            buf.append(sourcePath);

            // The same target element holds every iteration context this builds, and only the
            // first one is a FROM.
            InputDsqlMapContext newInputContext = this.enterIterationContext(currentInputContext, first, targetMapElem, sourcePath);
            currentInputContext = newInputContext;
            previousAncestor = ancestor;
            first = false;
        }

        buf.append("\n");
        buf.append(MqlConstants.SELECT);
        buf.append(" ");
        buf.append("concat(");
        buf.append(this.getPath(previousAncestor, this.getAncestors(theAncestor, ancestorsIn, previousAncestor, sourceMapElem),
                sourceMapElem, currentInputContext));
        buf.append(")");

        String fragment = buf.toString();
        // Composite operations are flattened, so the caller's composite holds only leaf
        // operations.
        this.addDsqlOperation(compositeOperation,
                new SetFragmentOperation(this.dsqlMapServices, this.undoContext, targetMapElem, fragment));

        return currentInputContext;
    }

    protected InputDsqlMapContext enterIterationContext(InputDsqlMapContext inputContext, boolean from, DSQLMapElem mapElem,
            String sourcePath) {
        // Only the source path is given to IterParam. The new context gets its parent explicitly
        // and is registered as temporary on mapElem, so lookups made before the fragment is
        // applied find it.
        IterParam iterParam = new IterParam(null, sourcePath, null);
        InputDsqlMapContext newInputContext = inputContext.enterIterationContext(from, mapElem, iterParam, null);
        ((AbstractInputDsqlMapContext) newInputContext).setParent(inputContext);
        this.registerTempContext(mapElem, newInputContext);
        return newInputContext;
    }

    protected CompositeDsqlOperation createCompositeDsqlOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext,
            DSQLMapElem mapElem, String label) {
        CompositeDsqlOperation compoOperation = new CompositeDsqlOperation(dsqlMapServices, undoContext, label, mapElem);
        compoOperation.setUpdatePolicy(DsqlOperationUpdatePolicy.FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE);
        return compoOperation;
    }

    protected void addDsqlOperation(CompositeDsqlOperation compositeOperation, DsqlOperation operation) {
        if (operation == null) {
            return;
        }
        // Nested composites are unpacked recursively, and a null operation is ignored.
        if (operation instanceof CompositeDsqlOperation) {
            CompositeDsqlOperation compositeDsqlOperation = (CompositeDsqlOperation) operation;
            for (DsqlOperation dsqlOperation : compositeDsqlOperation.getOperations()) {
                this.addDsqlOperation(compositeOperation, dsqlOperation);
            }
        } else {
            compositeOperation.add(operation);
        }
    }

    protected DSQLMapElem getParent(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.getParent(mapElem);
    }

    protected String generateCondition(DSQLMapElem sourceMapElem, DSQLMapElem targetMapElem, InputDsqlMapContext inputContext) {

        InputDsqlMapContext targetParentInputCtx = this.getParentInputContext(targetMapElem, inputContext);

        DnDContext dndContext = this.getDndContext(sourceMapElem, targetMapElem, targetParentInputCtx);

        String path = null;

        // A compatible drop tests the plain path. An incompatible one tests an indexed path, with
        // all indexes 0, but only under a group-by or on an alternative; otherwise there is no
        // condition. The inputContext must be non-null when the drop is incompatible.
        if (dndContext.isCompatible()) {
            path = this.getPath(dndContext.getCommonAncestor(), dndContext.getInputAncestors(), sourceMapElem, targetParentInputCtx);
        } else if (inputContext.isGroupBy() || this.isAlternative(targetMapElem)) {
            // In the case of the DnD on a choice, same strategy
            path = this.getPathWithIndexes(dndContext.getCommonAncestor(), dndContext.getInputAncestors(), sourceMapElem,
                    targetParentInputCtx, new int[dndContext.getIndexCount()]);
        }

        // The result has the form IF (isPresent(path)), and the caller appends a space after it.
        if (path != null) {
            StringBuilder buf = new StringBuilder();
            buf.append("IF (isPresent(");
            buf.append(path);
            buf.append("))");
            return buf.toString();
        }

        return null;

    }

    /**
     * Walks up from inputContext to the first context whose holder is an ancestor of mapElem, or
     * to the root context. Returns null only if inputContext is null.
     */
    protected InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        InputDsqlMapContext context = inputContext;
        while (context != null && !context.isRoot()) {
            DSQLMapElem ctxHolder = context.getContextHolder();
            if (DSQLMapModelUtils.isAncestor(ctxHolder, mapElem)) {
                break;
            }
            context = context.getParent();
        }
        return context;
    }

    @Override
    public InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem) {
        DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
        InputDsqlMapContext parentInputContext = null;
        // Temporary contexts registered during this drop take precedence over those of the map
        // context. If no ancestor holds a context, the root input context is returned.
        while (parent != null) {
            if (contextRegistry.hasDirectInputContext(parent)) {
                parentInputContext = contextRegistry.getLastDirectContext(parent);
            }
            if (parentInputContext == null && dsqlMapServices.getDsqlMapContext().hasDirectInputContext(parent)) {
                parentInputContext = dsqlMapServices.getDsqlMapContext().getLastDirectContext(parent);
            }
            if (parentInputContext != null) {
                break;
            }
            parent = DSQLMapModelUtils.getParent(parent);
        }
        return (parentInputContext == null) ? dsqlMapServices.getDsqlMapContext().getRootInputContext() : parentInputContext;
    }

    public DSQLMap getDSQLMap() {
        return this.dsqlMapServices.getDsqlMap();
    }

    /**
     * Holds an updated fragment together with its caret offsets.
     */
    protected static class UpdatedFragment {

        private String fragment;
        private int insertCaretOffset;
        private int newCaretOffset;

        /**
         * Creates an UpdatedFragment with the specified fragment, insertCaretOffset and newCaretOffset
         *
         * @param fragment
         *            the new script
         * @param insertCaretOffset
         *            the offset where the specified newFragment is inserted in the old fragment
         * @param newCaretOffset
         *            the offset where to set the caret in the new fragment
         */
        public UpdatedFragment(String fragment, int insertCaretOffset, int newCaretOffset) {
            this.fragment = fragment;
            this.insertCaretOffset = insertCaretOffset;
            this.newCaretOffset = newCaretOffset;
        }

        public String getFragment() {
            return fragment;
        }

        public int getInsertCaretOffset() {
            return insertCaretOffset;
        }

        public int getNewCaretOffset() {
            return newCaretOffset;
        }
    }
}
