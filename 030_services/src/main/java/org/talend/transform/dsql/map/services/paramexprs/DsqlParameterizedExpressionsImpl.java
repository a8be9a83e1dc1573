/*
 * Keeps, for one DSQL map, the parsed models of its parameterized expressions and two pairs of
 * reverse indexes: which map elements call which expression names, and which expressions call
 * which other expressions. Model generation goes to a content generation executor, and its
 * per-name callbacks fill the model store and the expression call indexes. A job counter is
 * incremented with a key before each schedule and decremented with the key received by each done,
 * failed or canceled callback; isJobFree answers from that counter. Map element calls are
 * registered separately, by walking a fragment tree. Names match case-insensitively: index and
 * model keys are lower-cased names, while call references keep the name as written.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.transform.dsql.map.dsqlgen.DsqlParamExprCallRef;
import org.talend.transform.dsql.map.dsqlgen.DsqlParameterizedExpressionSorter;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.jobs.DsqlJobCounter;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.utils.DsqlModelVisitor;

/**
 * The mapElem2paramExprCallRefs/paramExprCallRef2mapElems pair and the
 * paramExpr2paramExprCallRefs/paramExprCallRef2paramExprs pair are each kept as inverses of one
 * another by the register and clear methods below, so a change to one map of a pair must be
 * mirrored in the other. Only ParamExprModels synchronizes its methods; the four index maps are
 * plain HashMaps, updated both from generation callbacks and from direct calls.
 */
public class DsqlParameterizedExpressionsImpl implements DsqlParameterizedExpressions {

    /**
     * the services holder
     */
    private DsqlMapServices dsqlMapServices;

    /**
     * parameterized expression models
     */
    private ParamExprModels paramExprModels;

    /**
     * The Dsql jobs counter
     */
    private DsqlJobCounter jobCounter;

    /**
     * the generation executor
     */
    private DsqlParamExprContentGenExecutor genExecutor;

    /**
     * map element to refereced parameterized expressions mapping
     */
    private Map<DSQLMapElem, List<DsqlParamExprCallRef>> mapElem2paramExprCallRefs;

    /**
     * referenced parameterized expressions to map elements mapping
     */
    private Map<String, Set<DSQLMapElem>> paramExprCallRef2mapElems;

    /**
     * parameterized expression to called parameterized expressions mapping
     */
    private Map<String, List<DsqlParamExprCallRef>> paramExpr2paramExprCallRefs;

    /**
     * referenced parameterized expressions to parameterized expression holders mapping
     */
    private Map<String, Set<String>> paramExprCallRef2paramExprs;
    
    /**
     * parameterized expression sorter
     */
    private DsqlParameterizedExpressionSorter paramExprSorter;

    /**
     * Delegates with noSchedule false, a value that is only handed on to the content generation
     * executor.
     */
    public DsqlParameterizedExpressionsImpl(DsqlMapServices dsqlMapServices) {
        this(dsqlMapServices, false);
    }

    /**
     * noSchedule is only forwarded to DsqlParamExprContentGenExecutor; the sorter is not built
     * here but on the first call to getParamExprSorter.
     */
    public DsqlParameterizedExpressionsImpl(DsqlMapServices dsqlMapServices, boolean noSchedule) {
        super();

        this.dsqlMapServices = dsqlMapServices;

        // The counter gets a fixed label; the keys later passed to it are the DSQLMap or the
        // DSQLParamExprDefinition that a job was scheduled for.
        this.jobCounter = new DsqlJobCounter("DsqlParamExprs");
        this.genExecutor = new DsqlParamExprContentGenExecutor(dsqlMapServices, noSchedule);       

        this.paramExprModels = new ParamExprModels();

        this.mapElem2paramExprCallRefs = new HashMap<>();
        this.paramExprCallRef2mapElems = new HashMap<>();

        this.paramExpr2paramExprCallRefs = new HashMap<>();
        this.paramExprCallRef2paramExprs = new HashMap<>();
    }

    /**
     * check if the map has used parameterized expressions
     * 
     * we assume that the map has used parameterized expressions if the map has parameterized
     * expressions and at least one of them is referenced by a map element
     * 
     */
    @Override
    public boolean hasUsedParameterizedExpressions() {
        // True only when the map declares definitions and at least one element has a non-empty
        // call list. The clear methods remove emptied lists, but the null and empty checks still
        // guard any that are left.
        if (this.dsqlMapServices.getDsqlMap().hasParameterizedExprDefinitions()) {
            return this.mapElem2paramExprCallRefs.values().stream().anyMatch(refs -> (refs != null && !refs.isEmpty()));
        }

        return false;
    }
    
    /**
     * Lookup goes through ParamExprModels, which lower-cases the name, so "Foo" and "foo" get the
     * same answer; an expression counts only once a generation callback has registered a model or
     * an error for it.
     */
    @Override
    public boolean isParameterizedExpression(String name) {
        if (this.paramExprModels.get(name) != null) {
            return true;
        }

        return false;
    }

    /**
     * register parameterized expressions referenced by a given map element
     *
     * @param mapElem
     * the map element
     * @param fragmentNode
     * the fragment node of the map element script content
     */
    @Override
    public void registerParamExprCallRefs(DSQLMapElem mapElem, FragmentNode fragmentNode) {
        // Walks in two levels: the DsqlModelVisitor reaches each EL node of the fragment, and for
        // each one a fresh boolean expression visitor using the ALL conditional visit policy
        // inspects its external nodes. Earlier entries for mapElem are not removed here, so
        // registering the same element again without clearParamExprCallRefs adds each call a
        // second time.
        DsqlModelVisitor visitor = new DsqlModelVisitor() {
            @Override
            public void visitElNode(ELNode node) {
                BaseBooleanExprModelVisitor subQueryVisitor = new BaseBooleanExprModelVisitor(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {
                    @Override
                    public Boolean visitExternal(ELNode externalNode) {
                        // Only MqlParameterizedWithCallNode externals count as calls; the range
                        // recorded is the range of the called name, which
                        // getParamExprCallRefRanges later returns. The base visitor's result is
                        // returned for every external node, matched or not.
                        if (externalNode instanceof MqlParameterizedWithCallNode) {
                            MqlParameterizedWithCallNode paramWithCallNode = (MqlParameterizedWithCallNode)externalNode;
                            registerParamExprCallRef(mapElem, paramWithCallNode.getName(), paramWithCallNode.getNameRange());
                        }

                        return super.visitExternal(externalNode);
                    }
                };

                node.accept((ExprModelVisitor) subQueryVisitor);
            }
        };

        visitor.visitFragmentNode(fragmentNode);
    }

    /**
     * register a parameterized expression referenced by a given map element
     *
     * @param mapElem the map element holding the reference
     * @param name the referenced parameterized expression name
     * @param range the referenced parameterized expression name range
     */
    protected void registerParamExprCallRef(DSQLMapElem mapElem, String name, Range range) {
        // Only the reverse index is keyed in lower case; the stored DsqlParamExprCallRef keeps the
        // name as written. Example: element E calling "Foo" twice appends two refs named "Foo" to
        // E's list, while the set under "foo" holds E once.
        String key = name.toLowerCase();

        // The element's list is created on first use and keeps every call in visit order, one
        // entry per occurrence, duplicates included.
        List<DsqlParamExprCallRef> paramExprCallRefs = this.mapElem2paramExprCallRefs.get(mapElem);
        if (paramExprCallRefs == null) {
            paramExprCallRefs = new ArrayList<>();
            this.mapElem2paramExprCallRefs.put(mapElem, paramExprCallRefs);
        }

        paramExprCallRefs.add(new DsqlParamExprCallRef(mapElem.getName(), name, range));

        // The name's set of calling elements is also created on first use; being a set, it ignores
        // repeat calls from the same element.
        Set<DSQLMapElem> mapElemSet = this.paramExprCallRef2mapElems.get(key);
        if (mapElemSet == null) {
            mapElemSet = new HashSet<>();
            this.paramExprCallRef2mapElems.put(key, mapElemSet);
        }

        mapElemSet.add(mapElem);
    }

    @Override
    public boolean hasMapElemParamExprCallRefs(String name) {
        return hasMapElemParamExprCallRefs(name, false);
    }

    /**
     * With indirect true, the answer also counts elements that reach the name only through other
     * expressions that call it, as computed by getDirectAndIndirectParamExprCallRefHolders.
     */
    @Override
    public boolean hasMapElemParamExprCallRefs(String name, boolean indirect) {
        Set<DSQLMapElem> mapElems = getParamExprCallRefHolders(name, indirect);
        if (mapElems != null && !mapElems.isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public Set<DSQLMapElem> getParamExprCallRefHolders(String name) {
        return getParamExprCallRefHolders(name, false);
    }

    @Override
    public Set<DSQLMapElem> getParamExprCallRefHolders(String name, boolean indirect) {
        // The direct lookup returns the index's own set, or null when no element calls the name;
        // the indirect branch always returns a new set, which may be empty.
        if (!indirect) {
            return this.paramExprCallRef2mapElems.get(name.toLowerCase());
        } else {
            Set<String> checked = new HashSet<>();
            return getDirectAndIndirectParamExprCallRefHolders(name, checked);
        }
    }

    /**
     * Walks the expression call graph upward from name: it collects the elements that call it
     * directly, then recurses into each expression that calls it. Example: element E1 calls A,
     * expression B calls A and element E2 calls B; for A the result is {E1} plus {E2} from B,
     * giving {E1, E2}.
     */
    protected Set<DSQLMapElem> getDirectAndIndirectParamExprCallRefHolders(String name, Set<String> checked) {
        String paramExprKey = name.toLowerCase();

        Set<DSQLMapElem> result = new HashSet<>();

        // A name already in checked contributes an empty set and is not visited again. A cycle
        // such as A calling B and B calling A therefore ends after each name is seen once, and a
        // caller shared by several branches is walked once.
        if (!checked.contains(paramExprKey)) {
            Set<DSQLMapElem> mapElems = this.paramExprCallRef2mapElems.get(paramExprKey);
            if (mapElems != null) {
                result.addAll(mapElems);
            }

            // The name is marked before the recursion, so a self-call or a cycle back to this name
            // stops at the check above.
            checked.add(paramExprKey);

            Set<String> holderKeys = this.paramExprCallRef2paramExprs.get(paramExprKey);
            if (holderKeys != null && !holderKeys.isEmpty()) {
                for (String holderKey : holderKeys) {
                    Set<DSQLMapElem> elems = getDirectAndIndirectParamExprCallRefHolders(holderKey, checked);
                    result.addAll(elems);
                }
            }
        }

        return result;
    }

    @Override
    public List<DsqlParamExprCallRef> getParamExprCallRefs(DSQLMapElem holder) {
        // Returns the index's live list, or null if the element has no calls, so a caller that
        // modifies it changes the index.
        return this.mapElem2paramExprCallRefs.get(holder);
    }

    @Override
    public List<Range> getParamExprCallRefRanges(String name, DSQLMapElem holder) {
        // Keeps the calls whose call key equals the lower-cased name, then orders their name
        // ranges by begin location; the holder's list is dereferenced without a null check, so the
        // holder is expected to have registered calls.
        String paramExprKey = name.toLowerCase();

        List<DsqlParamExprCallRef> paramExprCallRefs = this.mapElem2paramExprCallRefs.get(holder);

        return paramExprCallRefs.stream()
            .filter(ref -> ref.getCallRefKey().equals(paramExprKey))
            .map(ref -> ref.getRange())
            .sorted((r1, r2) -> r1.getBeginLocation().compareTo(r2.getBeginLocation()))
            .collect(Collectors.toList());
    }

    @Override
    public void clearParamExprCallRefs(DSQLMapElem mapElem) {
        // The element's own list decides which name sets get updated, so only names it actually
        // calls are touched; an element without calls leaves everything unchanged.
        List<DsqlParamExprCallRef> paramExprCallRefs = this.mapElem2paramExprCallRefs.get(mapElem);
        if (paramExprCallRefs == null || paramExprCallRefs.isEmpty()) {
            return;
        }

        for (DsqlParamExprCallRef paramExprCallRef : paramExprCallRefs) {
            String key = paramExprCallRef.getCallRefKey();
            Set<DSQLMapElem> mapElems = this.paramExprCallRef2mapElems.get(key);
            // A name called more than once by this element may already be gone from the
            // called-name map after its first entry was handled.
            if (mapElems == null) {
                continue;
            }
            // A name's set is dropped once its last calling element leaves it, so no empty sets
            // stay in paramExprCallRef2mapElems and the direct lookup returns null instead of an
            // empty set.
            mapElems.remove(mapElem);
            if (mapElems.isEmpty()) {
                this.paramExprCallRef2mapElems.remove(key);
            }
        }

        // The element's list is removed last, once none of the reverse sets names this element any
        // more.
        this.mapElem2paramExprCallRefs.remove(mapElem);
    }

    @Override
    public void clearAllMapElemParamExprCallRefs() {
        // Clears only the element-side pair of indexes; the expression-to-expression indexes are
        // left intact.
        this.mapElem2paramExprCallRefs.clear();
        this.paramExprCallRef2mapElems.clear();
    }

    protected void clearMapElemParamExprCallRefs(String name) {
        // Inverse of clearParamExprCallRefs: starts from the called name, strips every ref to it
        // from each calling element's list, drops lists that become empty, then removes the name's
        // set. The elements' calls to other names stay registered.
        String paramExprKey = name.toLowerCase();

        Set<DSQLMapElem> mapElems = this.paramExprCallRef2mapElems.get(paramExprKey);
        if (mapElems == null || mapElems.isEmpty()) {
            return;
        }
        
        for (DSQLMapElem mapElem: mapElems) {
            List<DsqlParamExprCallRef> paramExprCallRefs = this.mapElem2paramExprCallRefs.get(mapElem);
            // Removing through the iterator lets entries be deleted while the list is scanned;
            // refs to other names stay.
            Iterator<DsqlParamExprCallRef> iter = paramExprCallRefs.iterator();
            while (iter.hasNext()) {
                DsqlParamExprCallRef ref = iter.next();
                if (ref.getCallRefKey().equals(paramExprKey)) {
                    iter.remove();
                }
            }
            
            if (paramExprCallRefs.isEmpty()) {
                this.mapElem2paramExprCallRefs.remove(mapElem);
            }
        }
        
        this.paramExprCallRef2mapElems.remove(paramExprKey);
    }

    /**
     * parameterized expression content services
     */

    @Override
    public boolean hasParamExprContent(String name) {
        // Content exists only when a parsed model is present and it has an unconditional assign
        // node or conditional assign nodes; an unknown name, or an entry whose model is null,
        // answers false.
        ParamExprModel paramExprModel = this.paramExprModels.get(name);
        if (paramExprModel == null || paramExprModel.getModel() == null) {
            return false;
        }

        ParameterizedWithContentNode model = paramExprModel.getModel();
        if (!model.hasAssignContentNode() && !model.hasConditionalAssignContentNodes()) {
            return false;
        }

        return true;
    }

    @Override
    public ParameterizedWithContentNode getParamExprContent(String name) {
        ParamExprModel paramExprModel = this.paramExprModels.get(name);
        // Returns null for an unknown name, and also when the registered entry holds no parsed
        // model.
        return (paramExprModel != null) ? paramExprModel.getModel() : null;
    }

    @Override
    public boolean hasParamRefs(String exprName, String paramName) {
        // Delegates to the named model's parameter references, which registerParamRef fills during
        // generation; an unknown expression answers false.
        ParamExprModel paramExprModel = this.paramExprModels.get(exprName);
        if (paramExprModel != null && paramExprModel.hasParamRefs(paramName)) {
            return true;
        }

        return false;
    }

    @Override
    public List<Range> getParamRefRanges(String exprName, String paramName) {
        ParamExprModel paramExprModel = this.paramExprModels.get(exprName);
        // Returns null, not an empty list, when the expression is unknown.
        return (paramExprModel != null) ? paramExprModel.getParamRefRanges(paramName) : null;
    }

    @Override
    public boolean hasParamExprErrors(String name) {
        // True only for a registered model that carries errors; registerParamExprError sets or
        // merges those errors and registerParamExprModel resets them to null.
        ParamExprModel paramExprModel = this.paramExprModels.get(name);
        if (paramExprModel != null && paramExprModel.hasErrors()) {
            return true;
        }

        return false;
    }

    @Override
    public ParamExprErrors getParamExprErrors(String name) {
        ParamExprModel paramExprModel = this.paramExprModels.get(name);
        return (paramExprModel != null) ? paramExprModel.getErrors() : null;
    }

    /**
     * jobs counting services
     */

    @Override
    public boolean isJobFree() {
        return this.jobCounter.isJobFree();
    }

    /**
     * The keys passed here are the DSQLMap for batch generation and the DSQLParamExprDefinition
     * for a single update.
     */
    private void incrementJobCounter(Object key) {
        this.jobCounter.incrementJobCounter(key);
    }

    private void decrementJobCounter(Object key) {
        this.jobCounter.decrementJobCounter(key);
    }

    /**
     * parameterized expression holder and called parameterized expressions management
     *
     */

    protected void clearAllParamExprParamExprCallRefs() {
        // Called before a full regeneration, after which the generation callbacks rebuild both
        // maps through registerParamExprParamExprCallRef.
        this.paramExpr2paramExprCallRefs.clear();
        this.paramExprCallRef2paramExprs.clear();
    }

    protected void registerParamExprParamExprCallRef(String paramExprName, String callRefName, Range range) {
        // Mirrors registerParamExprCallRef for expressions as holders: the holder's list keeps
        // every call in order, with names as written, while the callee's set of lower-cased holder
        // keys holds the holder at most once. Example: "Outer" calling "Inner" twice gives two
        // refs under "outer" and {"outer"} under "inner".
        String holderKey = paramExprName.toLowerCase();

        // register the called parameterized expressions for the holder parameterized expression
        List<DsqlParamExprCallRef> callRefs = this.paramExpr2paramExprCallRefs.get(holderKey);
        if (callRefs == null) {
            callRefs = new ArrayList<>();
            this.paramExpr2paramExprCallRefs.put(holderKey, callRefs);
        }

        callRefs.add(new DsqlParamExprCallRef(paramExprName, callRefName, range));

        // register the holder parameterized expression for the called parameterized expression
        String callRefKey = callRefName.toLowerCase();
        Set<String> paramExprKeys = this.paramExprCallRef2paramExprs.get(callRefKey);
        if (paramExprKeys == null) {
            paramExprKeys = new HashSet<>();
            this.paramExprCallRef2paramExprs.put(callRefKey, paramExprKeys);
        }

        paramExprKeys.add(holderKey);
    }

    protected void clearParamExprParamExprCallRef(String paramExprName) {
        // Removes the holder's outgoing calls and takes the holder out of each callee's holder
        // set, deleting sets that become empty; the sets recording who calls this expression are
        // not changed.
        String holderKey = paramExprName.toLowerCase();

        // get the called parameterized expressions for the deleted holder and unregister all of them
        List<DsqlParamExprCallRef> callRefs = this.paramExpr2paramExprCallRefs.remove(holderKey);
        if (callRefs == null) {
            return;
        }

        for (DsqlParamExprCallRef callRef : callRefs) {
            String callRefKey = callRef.getCallRefKey();
            Set<String> holderKeys = this.paramExprCallRef2paramExprs.get(callRefKey);
            // A set can already be gone when this holder calls the same callee more than once and
            // an earlier ref emptied it.
            if (holderKeys == null) {
                continue;
            }

            holderKeys.remove(holderKey);
            if (holderKeys.isEmpty()) {
                this.paramExprCallRef2paramExprs.remove(callRefKey);
            }
        }
    }

    protected void updateParamExprParamExprCallRefOnNameChange(String oldParamExprName, String newParamExprName) {
        // Re-keys the renamed expression's outgoing calls: the list moves from the old key to the
        // new one, each ref's holder name is rewritten, and each callee's holder set swaps the old
        // key for the new one. A holder without calls returns at once.
        String oldHolderKey = oldParamExprName.toLowerCase();
        String newHolderKey = newParamExprName.toLowerCase();

        // get the called parameterized expressions of the old holder parameterized expression
        List<DsqlParamExprCallRef> callRefs = this.paramExpr2paramExprCallRefs.remove(oldHolderKey);
        if (callRefs == null) {
            return;
        }

        // remove and register the new holder parameterized expression for every called parameterized expression
        for (DsqlParamExprCallRef callRef : callRefs) {
            String callRefKey = callRef.getCallRefKey();
            Set<String> holderKeys = this.paramExprCallRef2paramExprs.get(callRefKey);

            // The callee's set is used without a null check; registerParamExprParamExprCallRef
            // creates it together with the ref.
            holderKeys.remove(oldHolderKey);
            holderKeys.add(newHolderKey);

            callRef.setHolderName(newParamExprName);
        }

        // register the called parameterized expressions for the new holder parameterized expression
        this.paramExpr2paramExprCallRefs.put(newHolderKey, callRefs);
    }

    protected DsqlParameterizedExpressionSorter getParamExprSorter() {
        // Built once and cached. The provider answers the sorter's questions by calling this
        // instance's content check and expression call index and by reading the current map, so
        // each answer comes from live state.
        if (this.paramExprSorter == null) {
            DsqlParameterizedExpressionSorter.DsqlParamExprInfoProvider provider =
                    new DsqlParameterizedExpressionSorter.DsqlParamExprInfoProvider() {
                        @Override
                        public boolean hasParamExprValidContent(String paramExprName) {
                            return DsqlParameterizedExpressionsImpl.this.hasParamExprContent(paramExprName);
                        }

                        @Override
                        public boolean hasParamExprParamExprCallRefs(String paramExprName) {
                            return DsqlParameterizedExpressionsImpl.this.hasParamExprParamExprCallRefs(paramExprName);
                        }

                        @Override
                        public List<DsqlParamExprCallRef> getParamExprCallRefs(String paramExprName) {
                            return DsqlParameterizedExpressionsImpl.this.getParamExprCallRefs(paramExprName);
                        }

                        @Override
                        public DSQLMap getDsqlMap() {
                            return DsqlParameterizedExpressionsImpl.this.dsqlMapServices.getDsqlMap();
                        }
                    };

            this.paramExprSorter = new DsqlParameterizedExpressionSorter(provider);
        }

        return this.paramExprSorter;
    }

    /**
     * parameterized expression services
     */

    @Override
    public void generateAllParamExprModels(DSQLMap dsqlMap, DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // A full regeneration clears the existing models and the expression-to-expression indexes
        // first and keeps the map element calls. A map without expression names returns before any
        // job is counted, so the listener gets no event.
        this.paramExprModels.clear();
        clearAllParamExprParamExprCallRefs();

        String[] paramExprNames = dsqlMap.getAllParameterizedExprNames();
        if (paramExprNames == null || paramExprNames.length == 0) {
            return;
        }

        // The map serves both as the counter key and as the scheduling key below.
        incrementJobCounter(dsqlMap);

        this.genExecutor.schedule(dsqlMap,

                new DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput(paramExprNames) {
                    @Override
                    public void onContentGenOk(String name, ParameterizedWithContentNode model) {
                        DsqlParameterizedExpressionsImpl.this.registerParamExprModel(name, model);
                    }

                    @Override
                    public void onContentParseError(String name, DsqlParamExprContentJobException genException) {
                        ParamExprErrors errors = new ParamExprErrors(name, genException.getFragmentParserException());
                        DsqlParameterizedExpressionsImpl.this.registerParamExprError(name, errors);
                    }

                    @Override
                    public void onContentError(String name, ParamExprContentException contentException) {
                        ParamExprErrors errors = new ParamExprErrors(name);
                        errors.addContentException(contentException);
                        DsqlParameterizedExpressionsImpl.this.registerParamExprError(name, errors);
                    }

                    @Override
                    public void onRefParam(String exprName, String paramName, Range range) {
                        DsqlParameterizedExpressionsImpl.this.registerParamRef(exprName, paramName, range);
                    }

                    @Override
                    public void onParamExprCallRef(String exprName, String callRefName, Range range) {
                        DsqlParameterizedExpressionsImpl.this.registerParamExprParamExprCallRef(exprName, callRefName, range);
                    }
                },

                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenOutput, DsqlParamExprContentJobException>() {
                    // Only a completed job notifies the listener; failure and cancellation only
                    // decrement the counter.
                    @Override
                    public void onDsqlJobDone(Object key, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenOutput output) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.PARAM_EXPR_MODELS_GENERATED_EVENT));
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput input, DsqlParamExprContentJobException e) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                    }
                }

        );
    }

    @Override
    public void updateParamExprModel(DSQLMap dsqlMap, String name, DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // A name without a definition in the map is ignored: no job, no counter change, no event.
        // The name's indexes are not cleared first, so expression calls reported by this run are
        // added to any already registered for it.
        DSQLParamExprDefinition paramExprDef = dsqlMap.getParameterizedExprDefinition(name);
        if (paramExprDef == null) {
            return;
        }

        // Keyed on the definition rather than the map, so a single update and a batch run are
        // counted under different keys.
        incrementJobCounter(paramExprDef);

        this.genExecutor.schedule(paramExprDef,

                new DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput(name) {
                    @Override
                    public void onContentGenOk(String name, ParameterizedWithContentNode model) {
                        DsqlParameterizedExpressionsImpl.this.registerParamExprModel(name, model);
                    }

                    @Override
                    public void onContentParseError(String name, DsqlParamExprContentJobException genException) {
                        ParamExprErrors errors = new ParamExprErrors(name, genException.getFragmentParserException());
                        DsqlParameterizedExpressionsImpl.this.registerParamExprError(name, errors);
                    }

                    @Override
                    public void onContentError(String name, ParamExprContentException contentException) {
                        ParamExprErrors errors = new ParamExprErrors(name);
                        errors.addContentException(contentException);
                        DsqlParameterizedExpressionsImpl.this.registerParamExprError(name, errors);
                    }

                    @Override
                    public void onRefParam(String exprName, String paramName, Range range) {
                        DsqlParameterizedExpressionsImpl.this.registerParamRef(exprName, paramName, range);
                    }

                    @Override
                    public void onParamExprCallRef(String exprName, String callRefName, Range range) {
                        DsqlParameterizedExpressionsImpl.this.registerParamExprParamExprCallRef(exprName, callRefName, range);
                    }
                },

                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenOutput, DsqlParamExprContentJobException>() {
                    // Unlike the batch methods, both outcomes notify: success sends
                    // PARAM_EXPR_MODEL_GEN_OK_EVENT and failure sends
                    // PARAM_EXPR_MODEL_GEN_FAILED_EVENT; cancellation sends nothing.
                    @Override
                    public void onDsqlJobDone(Object key, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenOutput output) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(
                                DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_OK_EVENT));
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput input, DsqlParamExprContentJobException e) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(
                                DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.PARAM_EXPR_MODEL_GEN_FAILED_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                    }
                }

        );

    }

    @Override
    public void updateParamExprModels(DSQLMap dsqlMap, String[] names,
                                      DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Each named expression is first cleared through clearParamExprModel, which also drops the
        // map element calls to it and its own outgoing calls; the generation callbacks rebuild the
        // outgoing calls but not the element calls.
        for (String name : names) {
            clearParamExprModel(dsqlMap, name);
        }

        // There is no empty check: an empty names array still counts a job keyed on the map and
        // schedules it.
        incrementJobCounter(dsqlMap);

        String[] paramExprNames = names;

        this.genExecutor.schedule(dsqlMap,

                new DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput(paramExprNames) {
                    @Override
                    public void onContentGenOk(String name, ParameterizedWithContentNode model) {
                        DsqlParameterizedExpressionsImpl.this.registerParamExprModel(name, model);
                    }

                    @Override
                    public void onContentParseError(String name, DsqlParamExprContentJobException genException) {
                        ParamExprErrors errors = new ParamExprErrors(name, genException.getFragmentParserException());
                        DsqlParameterizedExpressionsImpl.this.registerParamExprError(name, errors);
                    }

                    @Override
                    public void onContentError(String name, ParamExprContentException contentException) {
                        ParamExprErrors errors = new ParamExprErrors(name);
                        errors.addContentException(contentException);
                        DsqlParameterizedExpressionsImpl.this.registerParamExprError(name, errors);
                    }

                    @Override
                    public void onRefParam(String exprName, String paramName, Range range) {
                        DsqlParameterizedExpressionsImpl.this.registerParamRef(exprName, paramName, range);
                    }

                    @Override
                    public void onParamExprCallRef(String exprName, String callRefName, Range range) {
                        DsqlParameterizedExpressionsImpl.this.registerParamExprParamExprCallRef(exprName, callRefName, range);
                    }
                },

                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenOutput, DsqlParamExprContentJobException>() {
                    // Once the batch is done, the listener gets the same event as after a full
                    // generation.
                    @Override
                    public void onDsqlJobDone(Object key, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenOutput output) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(
                                DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.PARAM_EXPR_MODELS_GENERATED_EVENT));
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlParamExprContentGenExecutor.DsqlParamExprContentGenInput input, DsqlParamExprContentJobException e) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        DsqlParameterizedExpressionsImpl.this.decrementJobCounter(key);
                    }
                }

        );
    }

    @Override
    public void clearParamExprModel(DSQLMap dsqlMap, String name) {
        // Same three steps as paramExprDeleted: drop the model, the map element calls to the name
        // and the name's own calls to other expressions; entries recording which expressions call
        // this name are left in place.
        this.paramExprModels.remove(name);
        clearMapElemParamExprCallRefs(name);
        clearParamExprParamExprCallRef(name);
    }

    @Override
    public void paramExprNameChanged(DSQLMap dsqlMap, String oldName, String newName) {
        // The model moves to the new key with its name updated; element calls to the old name are
        // dropped rather than renamed, and the expression's outgoing calls are re-keyed under the
        // new name.
        this.paramExprModels.rename(oldName, newName);
        clearMapElemParamExprCallRefs(oldName);
        updateParamExprParamExprCallRefOnNameChange(oldName, newName);
    }

    @Override
    public void paramExprDeleted(DSQLMap dsqlMap, String name) {
        // Entries recording other expressions that call this name are left in place.
        this.paramExprModels.remove(name);
        clearMapElemParamExprCallRefs(name);
        clearParamExprParamExprCallRef(name);
    }

    /**
     * parameterized expressions services
     */

    protected String getParamExprDefContent(String name) {
        // Reads the definition's current text from the map held by the services; the lookup result
        // is dereferenced directly, so the name is expected to have a definition.
        return this.dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(name).getContent();
    }

    protected void registerParamExprModel(String name, ParameterizedWithContentNode model) {
        // The first result for a name builds a model holding the definition's current content; a
        // later success replaces the parsed model and clears any errors left by an earlier failed
        // run.
        ParamExprModel paramExprModel = this.paramExprModels.get(name);
        if (paramExprModel == null) {
            paramExprModel = new ParamExprModel(name, getParamExprDefContent(name), model);
            this.paramExprModels.register(name, paramExprModel);
        } else {
            paramExprModel.setModel(model);
            paramExprModel.setErrors(null);
        }
    }

    protected void registerParamExprError(String name, ParamExprErrors errors) {
        // Three cases: with no model yet, a new one is created carrying these errors; a model
        // without errors takes them as they are; a model that already has errors only gains the
        // new errors' content exceptions. Example: a parse error registered first, then a content
        // error for the same name, leaves the parse errors plus that content exception.
        ParamExprModel paramExprModel = this.paramExprModels.get(name);
        if (paramExprModel == null) {
            paramExprModel = new ParamExprModel(name, getParamExprDefContent(name), errors);
            this.paramExprModels.register(name, paramExprModel);
        } else if (!paramExprModel.hasErrors()) {
            paramExprModel.setErrors(errors);
        } else {
            ParamExprErrors paramExprErrors = paramExprModel.getErrors();

            // only the content exceptions are added to the already registered errors
            if (errors.hasContentExceptions()) {
                paramExprErrors.addContentExceptions(errors.getContentExceptions());
            }
        }
    }

    protected void registerParamRef(String exprName, String paramName, Range range) {
        // A parameter reference is kept only when the expression already has a model entry; one
        // reported before its model or error is registered is dropped.
        ParamExprModel paramExprModel = this.paramExprModels.get(exprName);
        if (paramExprModel != null) {
            paramExprModel.addParamRef(paramName, range);
        }
    }

    @Override
    public boolean hasParamExprParamExprCallRefs(String paramExprName) {
        // The holder name is lower-cased to match the keys written by
        // registerParamExprParamExprCallRef.
        List<DsqlParamExprCallRef> callRefs = this.paramExpr2paramExprCallRefs.get(paramExprName.toLowerCase());
        if (callRefs != null && !callRefs.isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public List<DsqlParamExprCallRef> getParamExprCallRefs(String paramExprName) {
        // Returns the live list, or null for an expression that calls none; the sorter's provider
        // reads it through this method.
        return this.paramExpr2paramExprCallRefs.get(paramExprName.toLowerCase());
    }

    @Override
    public boolean isReferencedByParamExprs(String name, boolean excludeRecursion) {
        // With excludeRecursion the name's own entry is filtered out, so an expression that only
        // calls itself does not count as referenced. Example: holders {"a", "b"} for "A" become
        // {"b"}, which gives true; holders {"a"} give false.
        Set<String> paramExprs = this.paramExprCallRef2paramExprs.get(name.toLowerCase());
        if (paramExprs != null) {
            if (excludeRecursion) {
                paramExprs = excludeRecursion(paramExprs, name);
            }

            return !paramExprs.isEmpty();
        }

        return false;
    }

    @Override
    public Set<String> getParamExprHolderKeys(String name, boolean excludeRecursion) {
        // Without exclusion this returns the index's own set, or null, and modifying it changes
        // the index; with exclusion it returns a new filtered set.
        Set<String> refs = this.paramExprCallRef2paramExprs.get(name.toLowerCase());
        if (excludeRecursion && refs != null) {
            refs = excludeRecursion(refs, name);
        }

        return refs;
    }

    protected Set<String> excludeRecursion(Set<String> names, String name) {
        // Compares case-insensitively and always builds a new set, leaving the input set
        // unchanged.
        return names.stream()
            .filter(s -> !s.toLowerCase().equals(name.toLowerCase()))
            .collect(Collectors.toSet());
    }

    @Override
    public List<Range> getHolderParamExprCallRefRanges(String name, String holder) {
        // Same filtering and ordering as getParamExprCallRefRanges, but over the calls made by the
        // holder expression, whose list is used without a null check.
        String paramExprKey = name.toLowerCase();

        List<DsqlParamExprCallRef> paramExprCallRefs = paramExpr2paramExprCallRefs.get(holder.toLowerCase());

        return paramExprCallRefs.stream()
            .filter(ref -> ref.getCallRefKey().equals(paramExprKey))
            .map(ref -> ref.getRange())
            .sorted((r1, r2) -> r1.getBeginLocation().compareTo(r2.getBeginLocation()))
            .collect(Collectors.toList());
    }
    
    /**
     * unknown function errors services
     */

    @Override
    public boolean hasUnknownFunctionErrors(String unknownFunction) {
        // Scans every model while holding the ParamExprModels lock.
        return this.paramExprModels.hasUnknownFunctionErrors(unknownFunction);
    }

    @Override
    public List<String> getUnknownFunctionErrorHolderNames(String unknownFunction) {
        return this.paramExprModels.getUnknownFunctionErrorHolderNames(unknownFunction);
    }

    @Override
    public void clear() {
        // Drops the element calls and the models, but keeps the expression-to-expression indexes
        // and the executor.
        clearAllMapElemParamExprCallRefs();
        this.paramExprModels.clear();
    }

    @Override
    public void dispose() {
        // Does what clear does and also disposes of the generation executor, between clearing the
        // element calls and clearing the models.
        clearAllMapElemParamExprCallRefs();
        genExecutor.dispose();
        this.paramExprModels.clear();
    }

    /**
     * ParamExprModels class to handle parameterized expression models
     */
    private static class ParamExprModels {
        /**
         * parameterized expression models map
         * 
         * the key is the name of the parameterized expression in lower case.
         * The value is the ParamExprModel object for the named parameterized expression instance
         */
        private Map<String, ParamExprModel> paramExprModels;
        
        /**
         * DSQL script used to check unknown function errors
         */
        private DsqlScript dsqlScript;

        private ParamExprModels() {
            super();

            this.paramExprModels = new HashMap<>();
        }

        /**
         * The script is created on the first unknown-function query and then reused; it is reached
         * only from synchronized methods, so it is created while the lock is held.
         */
        private DsqlScript getDsqlScript() {
            if (this.dsqlScript == null) {
                this.dsqlScript = new DsqlScript();
            }

            return this.dsqlScript;
        }

        /**
         * Every accessor is synchronized on this store, so reads and writes of the key map through
         * these methods never overlap.
         */
        public synchronized void clear() {
            this.paramExprModels.clear();
        }

        public synchronized void register(String name, ParamExprModel paramExprModel) {
            // Keys are lower-cased here and in rename, so get, remove and rename match a name
            // whatever its case.
            this.paramExprModels.put(name.toLowerCase(), paramExprModel);
        }

        public synchronized void remove(String name) {
            this.paramExprModels.remove(name.toLowerCase());
        }

        public synchronized void rename(String oldName, String newName) {
            // Renaming an unknown name does nothing; otherwise the model is renamed and stored
            // under the new lower-cased key.
            ParamExprModel model = this.paramExprModels.remove(oldName.toLowerCase());
            if (model != null) {
                model.setName(newName);
                this.paramExprModels.put(newName.toLowerCase(), model);
            }
        }

        public synchronized ParamExprModel get(String name) {
            return this.paramExprModels.get(name.toLowerCase());
        }
        
        /**
         * Same check as getUnknownFunctionErrorHolderNames, but it stops at the first model with a
         * matching error.
         */
        public synchronized boolean hasUnknownFunctionErrors(String unknownFunction) {
            return this.paramExprModels.values().stream()
                    .anyMatch(pm -> pm.hasUnknownFunctionError(unknownFunction, getDsqlScript()));
        }

        public synchronized List<String> getUnknownFunctionErrorHolderNames(String unknownFunction) {
            // Returns map keys, so names come back lower-cased: a model registered as "MyExpr" is
            // reported as "myexpr". The order follows the HashMap and is not fixed.
            return this.paramExprModels.entrySet().stream()
                    .filter(e -> e.getValue().hasUnknownFunctionError(unknownFunction, getDsqlScript()))
                    .map(e -> e.getKey())
                    .collect(Collectors.toList());
        }
    }
}
