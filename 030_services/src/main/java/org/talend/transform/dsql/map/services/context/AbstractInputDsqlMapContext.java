/*
 * Resolves dotted and bracketed source paths to elements of a DSQL map tree, inside a hierarchy of
 * input contexts that each hold a root element, an optional alias and a parent. A path lookup
 * first tries a "$" variable, then the root's absolute path, then a walk relative to the root, and
 * then the parent context. The enter* methods resolve an iteration, recursion or join source and
 * reject multiple, reference or deleted elements. They then build a new context whose range runs
 * from the clause start to the end of the source text. get, getMapElem and next walk one segment
 * at a time, with bit-flag options controlling index checks and reference expansion. getPath goes
 * the other way, building a relative path for an element and delegating to the parent when the
 * element lies outside this context's root.
 */
package org.talend.transform.dsql.map.services.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.model.DSQLAliasElem;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public abstract class AbstractInputDsqlMapContext implements InputDsqlMapContext {

    /**
     * Context natures passed as the first argument of setKey, which writes them at the start of
     * the key string.
     */
    protected static final int ROOT_KEY = 0;
    protected static final int FROM_KEY = 1;
    protected static final int UNNEST_KEY = 2;
    protected static final int JOIN_KEY = 3;
    protected static final int GROUP_BY_KEY = 4;
    protected static final int GROUP_BY_GROUP_AS_KEY = 5;

    /**
     * Identifies this context; stays null until one of the setKey overloads is called.
     */
    private String key;
    protected DsqlMapServices dsqlMapServices;
    protected DsqlMapElemPaths mapElemPaths;

    /**
     * Set through setParent, which casts, so a parent of another InputDsqlMapContext
     * implementation fails there with ClassCastException.
     */
    protected AbstractInputDsqlMapContext parent;
    /**
     * Children are grouped and looked up by their holder element using identity (==), not equals.
     */
    protected List<InputDsqlMapContext> children = new ArrayList<>();

    protected DSQLMapElem outputHolderElem;
    /**
     * Element that relative paths are resolved against; when null, only "$" variable paths can
     * resolve and every other lookup throws.
     */
    protected DSQLMapElem contextRootElem;
    /**
     * Lazily built wrapper of contextRootElem, cached by getContextRootElements.
     */
    protected InputDsqlMapElements contextRootElements;

    protected String sourceHPath;
    protected String alias;
    /**
     * Definition range, normally filled by finalizeContext from the clause start to the end of the
     * source path or expression.
     */
    protected Range range;
    protected Range scope;

    /**
     * Takes the element-path helper from the services at construction, so dsqlMapServices must be
     * non-null; key, parent and range are left for later calls.
     */
    protected AbstractInputDsqlMapContext(DsqlMapServices dsqlMapServices, DSQLMapElem outputHolderElem,
            DSQLMapElem contextRootElem, String alias) {
        this.dsqlMapServices = dsqlMapServices;
        this.outputHolderElem = outputHolderElem;
        this.mapElemPaths = dsqlMapServices.getDsqlMapElemPaths();
        this.contextRootElem = contextRootElem;
        this.alias = alias;
    }

    /**
     * Key format is nature-holderId-rootId with an optional -extra, and a null element is written
     * as "null". For example, FROM_KEY with holder id "h1", root id "r2" and no extra gives
     * "1-h1-r2".
     */
    protected final void setKey(int nature, DSQLMapElem outputHolderElem, DSQLMapElem contextRootElem, String extra) {
        StringBuilder buf = new StringBuilder();
        buf.append(nature);
        String holderKey = outputHolderElem != null ? outputHolderElem.getId() : null;
        buf.append("-").append(holderKey);
        String rootKey = contextRootElem != null ? contextRootElem.getId() : null;
        buf.append("-").append(rootKey);
        if (extra != null) {
            buf.append("-").append(extra);
        }
        key = buf.toString();
    }

    /**
     * A key built by the caller, in the format above.
     */
    protected void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean hasSourceHPath() {
        if (sourceHPath != null) {
            return true;
        }
        return false;
    }

    void setSourceHPath(String sourceHPath) {
        this.sourceHPath = sourceHPath;
    }

    @Override
    public String getSourceHPath() {
        return sourceHPath;
    }

    @Override
    public boolean hasAlias() {
        if (alias != null) {
            return true;
        }
        return false;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Range getScope() {
        return scope;
    }

    public void setScope(Range scope) {
        this.scope = scope;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public Range getContextDefRange() {
        return range;
    }

    /**
     * Updates the existing Range object in place when there is one, so a Range passed earlier to
     * setRange(Range) is changed as well.
     */
    public void setRange(Location beginLocation, Location endLocation) {
        if (range == null) {
            range = new Range();
        }
        range.setBeginLocation(beginLocation);
        range.setEndLocation(endLocation);
    }

    /**
     * The type predicates all answer false here; subclasses override the ones that describe them.
     */
    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public boolean isIter() {
        return false;
    }

    @Override
    public boolean isFrom() {
        return false;
    }

    @Override
    public boolean isUnnest() {
        return false;
    }

    @Override
    public boolean isMultiIter() {
        return false;
    }

    @Override
    public boolean isJoin() {
        return false;
    }

    @Override
    public boolean isGroupBy() {
        return false;
    }

    @Override
    public boolean isGroupIter() {
        return false;
    }

    @Override
    public DSQLMapElem getContextHolder() {
        return outputHolderElem;
    }

    @Override
    public boolean hasContextRootElem() {
        if (contextRootElem != null) {
            return true;
        }
        return false;
    }

    @Override
    public DSQLMapElem getContextRootElem() {
        return contextRootElem;
    }

    /**
     * Built from contextRootElem on the first call and reused afterwards, so a later change to the
     * protected field is not reflected.
     */
    protected InputDsqlMapElements getContextRootElements() {
        if (contextRootElements == null) {
            contextRootElements = new InputDsqlMapElements(contextRootElem);
        }
        return contextRootElements;
    }

    @Override
    public boolean hasParent() {
        if (parent != null) {
            return true;
        }
        return false;
    }

    @Override
    public AbstractInputDsqlMapContext getParent() {
        return parent;
    }

    public void setParent(InputDsqlMapContext parent) {
        this.parent = (AbstractInputDsqlMapContext) parent;
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Read-only view backed by the live list, so later addChild or removeChild calls show through
     * it.
     */
    @Override
    public List<InputDsqlMapContext> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public boolean hasChildren(DSQLMapElem holder) {
        // Holder match is by identity, so an equal but distinct element does not count.
        return children.stream().anyMatch(c -> c.getContextHolder() == holder);
    }

    @Override
    public List<InputDsqlMapContext> getChildren(DSQLMapElem holder) {
        return children.stream().filter(c -> c.getContextHolder() == holder).collect(Collectors.toList());
    }

    /**
     * Returns the first child with this holder in insertion order, or null when none has it.
     */
    public InputDsqlMapContext getChildWithHolder(DSQLMapElem holder) {
        for (InputDsqlMapContext childCtx : children) {
            if (childCtx.getContextHolder() == holder) {
                return childCtx;
            }
        }
        return null;
    }

    public List<InputDsqlMapContext> getChildrenWithHolder(DSQLMapElem holder) {
        List<InputDsqlMapContext> result = new ArrayList<>();
        for (InputDsqlMapContext childCtx : children) {
            if (childCtx.getContextHolder() == holder) {
                result.add(childCtx);
            }
        }
        return result;
    }

    public void addChild(InputDsqlMapContext child) {
        children.add(child);
    }

    public void removeChild(InputDsqlMapContext child) {
        children.remove(child);
    }

    /**
     * Neither this method nor finalizeContext calls setParent or addChild, so linking the returned
     * context into the tree is up to the caller.
     */
    @Override
    public InputDsqlMapContext enterIterationContext(boolean from, DSQLMapElem holderElem, IterParam iterParam, Range range) {
        InputDsqlMapElements inputMapElements = null;

        final ELNode sourceNode = iterParam.getSourceNode();
        final String sourcePath = iterParam.getSourceHPath();
        final Range sourcePathRange = iterParam.getSourceHPathRange();
        final String alias = iterParam.getAlias();

        try {
            // When the parameter carries no source path, the source expression node is evaluated
            // instead. Indexes are checked so that a name cannot pass through an array without an
            // explicit index.
            inputMapElements = getInputMapElements(sourceNode, sourcePath, CHECK_INDEXES);
        } catch (DsqlMapContextException e) {
            // A lookup error with no range of its own gets the source path range, so it points at
            // the source text.
            if (!e.hasRange()) {
                e.setRange(sourcePathRange);
            }
            throw e;
        }

        // Only a single, non-reference, non-deleted element can be iterated; anything else is
        // rejected with the source path range.
        if (inputMapElements.isMultipleElements() || inputMapElements.getMapElem().getElemType() == DSQLMapElemType.REF
                || inputMapElements.getMapElem().isDeleted()) {
            DsqlMapContextException e = new DsqlMapContextException(
                    Messages.getMessage("DsqlMapContext.invalidIterableElement", sourcePath));
            e.setRange(sourcePathRange);
            throw e;
        }
        final DSQLMapElem newCtxRootElem = inputMapElements.getMapElem();
        String theAlias = alias;
        // An implicit alias is derived only for an array source with no explicit alias; other
        // element types keep a null alias.
        if (alias == null && newCtxRootElem.getElemType() == DSQLMapElemType.ARRAY) {
            theAlias = DsqlMapServicesUtils.getImplicitAlias(sourcePath, sourceNode, (DSQLMapArray) newCtxRootElem,
                    dsqlMapServices.getDsqlMapIdResolver());
        }

        InputIterationContext newContext = new InputIterationContext(dsqlMapServices, holderElem, newCtxRootElem, theAlias, from);
        // The context counts as a multi-iteration when the iteration parameter follows a previous
        // one.
        newContext.setMultiIter(iterParam.hasPrevious());

        finalizeContext(newContext, range, sourceNode, sourcePath, sourcePathRange);
        return newContext;
    }

    /**
     * Index checking is turned on only when the recursive path contains a bracket. For example,
     * "a.b[0]" gives CHECK_INDEXES and "a.b" gives NO_OPTION.
     */
    protected int getOptionsForRecursivePath(String path) {
        if (path.indexOf("[") >= 0) {
            return CHECK_INDEXES;
        }
        return NO_OPTION;
    }

    @Override
    public InputDsqlMapContext enterRecursiveIterationContext(boolean from, DSQLMapElem holderElem, RecursionNode recursionNode, Range range) {
        InputDsqlMapElements inputMapElements = null;

        final String sourcePath = recursionNode.getSourceHPath();
        final Range sourcePathRange = recursionNode.getSourceHPathRange();
        int options = getOptionsForRecursivePath(sourcePath);

        try {
            inputMapElements = getInputMapElements(null, sourcePath, options);
        } catch (DsqlMapContextException e) {
            if (!e.hasRange()) {
                e.setRange(sourcePathRange);
            }
            throw e;
        }

        if (inputMapElements.isMultipleElements() || inputMapElements.getMapElem().getElemType() == DSQLMapElemType.REF
                || inputMapElements.getMapElem().isDeleted()) {
            DsqlMapContextException e = new DsqlMapContextException(
                    Messages.getMessage("DsqlMapContext.invalidIterableElement", sourcePath));
            e.setRange(sourcePathRange);
            throw e;
        }
        final DSQLMapElem newCtxRootElem = inputMapElements.getMapElem();
        // A recursive context never takes an explicit alias; only an array root gets a derived
        // one.
        String theAlias = null;
        if (newCtxRootElem.getElemType() == DSQLMapElemType.ARRAY) {
            theAlias = DsqlMapServicesUtils.getImplicitAlias(sourcePath, null, (DSQLMapArray) newCtxRootElem,
                    dsqlMapServices.getDsqlMapIdResolver());
        }

        InputIterationContext newContext = new InputIterationContext(dsqlMapServices, holderElem, newCtxRootElem, theAlias, from);
        newContext.setMultiIter(false);

        finalizeContext(newContext, range, null, sourcePath, sourcePathRange);
        return newContext;
    }

    /**
     * Picks the end of the context range from the source path range first, then the source node's
     * range, otherwise the whole clause range. range must be non-null in the first two cases.
     * Example: a clause at 10..40 whose source path ends at 25 gives a context range of 10..25.
     */
    protected void finalizeContext(AbstractInputDsqlMapContext inputContext, Range range, ELNode sourceNode, String sourceHPath, Range sourcePathRange) {
        if (sourceHPath != null) {
            inputContext.setSourceHPath(sourceHPath);
        }
        if (sourcePathRange != null) {
            inputContext.setRange(range.getBeginLocation(), sourcePathRange.getEndLocation());
        } else if (sourceNode != null && sourceNode.getRange() != null) {
            inputContext.setRange(range.getBeginLocation(), sourceNode.getRange().getEndLocation());
        } else {
            inputContext.setRange(range);
        }
    }

    @Override
    public InputDsqlMapContext enterGroupByContext(DSQLMapElem holderElem, List<GroupByKeyNode> keys, String groupAs, Range groupAsAliasRange,
            Range range) {
        // A group-by context reuses this context's root element and resolves no path, so its range
        // is the clause range as given.
        InputGroupByContext newContext = new InputGroupByContext(dsqlMapServices, holderElem, contextRootElem, keys, groupAs, groupAsAliasRange);
        newContext.setRange(range);
        return newContext;
    }

    @Override
    public InputDsqlMapContext enterJoinContext(DSQLMapElem holderElem, ELNode sourceNode, String sourcePath, String alias, Range sourcePathRange,
            Range range) {
        InputDsqlMapElements inputMapElements = null;

        try {
            inputMapElements = getInputMapElements(sourceNode, sourcePath, CHECK_INDEXES);
        } catch (DsqlMapContextException e) {
            if (!e.hasRange()) {
                e.setRange(sourcePathRange);
            }
            throw e;
        }

        if (inputMapElements.isMultipleElements() || inputMapElements.getMapElem().getElemType() == DSQLMapElemType.REF
                || inputMapElements.getMapElem().isDeleted()) {
            DsqlMapContextException e = new DsqlMapContextException(
                    Messages.getMessage("DsqlMapContext.invalidIterableElement", sourcePath));
            e.setRange(sourcePathRange);
            throw e;
        }

        // A join keeps only the explicit alias; unlike iteration, no implicit alias is derived for
        // an array source.
        InputJoinContext newContext = new InputJoinContext(dsqlMapServices, holderElem, inputMapElements.getMapElem(), alias);
        finalizeContext(newContext, range, sourceNode, sourcePath, sourcePathRange);
        return newContext;
    }

    protected boolean startsWithVariable(String path) {
        return path.startsWith("$");
    }

    /**
     * Splits off the variable part before the first dot and counts each "[" in it as one level
     * down into an array item or map value. Example: "$v[0].name" gives variable "$v[0]", name
     * "$v", one step to the item, then "name" resolved by get. It returns null for an unknown
     * variable, so the caller carries on with normal lookup.
     */
    protected InputDsqlMapElements getInputMapElementsFromVariable(String path, int options) {
        DSQLMapElem varMapElem = null;

        String relativePath = path;
        int nextDotIndex = relativePath.indexOf(".");
        String variable = nextDotIndex > 0 ? relativePath.substring(0, nextDotIndex) : relativePath;
        String variableName = variable;
        int nextOpeningSqBracketIndex = variable.indexOf("[");
        if (nextOpeningSqBracketIndex > 0) {
            variableName = variable.substring(0, nextOpeningSqBracketIndex);
        }

        varMapElem = dsqlMapServices.getDsqlVariables().getInputMapElement(variableName);
        if (varMapElem != null) {
            while (nextOpeningSqBracketIndex > 0) {
                if (varMapElem instanceof DSQLMapArray) {
                    final DSQLMapArray array = (DSQLMapArray) varMapElem;
                    varMapElem = array.getItem();
                } else if (varMapElem instanceof DSQLMapMap) {
                    final DSQLMapMap map = (DSQLMapMap) varMapElem;
                    varMapElem = map.getValue();
                } else {
                    // Indexing a variable that is neither an array nor a map is an error that
                    // names both the path and the variable.
                    throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.variableNotAnArrayOrMap", path, variable));
                }
                nextOpeningSqBracketIndex = variable.indexOf("[", nextOpeningSqBracketIndex + 1);
            }

            if (nextDotIndex > 0) {
                relativePath = relativePath.substring(nextDotIndex + 1);
                try {
                    varMapElem = get(varMapElem, null, relativePath, options);
                } catch (DsqlMapContextException e) {
                    // Any failure in the rest of the path is reported as an invalid path for the
                    // whole original path.
                    throwInvalidPathException(path);
                }
            }
        }
        return varMapElem != null ? wrapAsMapElements(varMapElem) : null;
    }

    protected InputDsqlMapElements getInputMapElements(ELNode exprNode, String path, int options) {
        if (path == null) {
            return getInputMapElements(exprNode);
        }
        return getInputMapElements(path, options);
    }

    /**
     * Evaluates the expression with a visitor bound to this context. Evaluation errors become
     * context errors that keep their range, and a null result is an error over the node's full
     * range.
     */
    @Override
    public InputDsqlMapElements getInputMapElements(ELNode exprNode) {
        DSQLMapElem mapElem = null;
        DsqlMapElemExpressionEvaluator exprEval = new DsqlMapElemExpressionEvaluator(dsqlMapServices, this);
        try {
            mapElem = exprNode.accept(exprEval);
        } catch (DsqlMapElemExprEvalException e) {
            DsqlMapContextException ctxtException = new DsqlMapContextException(e.getMessage(), e);
            ctxtException.setRange(e.getRange());
            throw ctxtException;
        }
        if (mapElem == null) {
            DsqlMapContextException ctxtException = new DsqlMapContextException(
                    Messages.getMessage("DsqlMapContext.cannotEvalExpr", exprNode.toString()));
            ctxtException.setRange(exprNode.getFullRange());
            throw ctxtException;
        }
        return wrapAsMapElements(mapElem);
    }

    @Override
    public InputDsqlMapElements getInputMapElements(String path) {
        return getInputMapElements(path, NO_OPTION);
    }

    /**
     * Options are bit flags, so several can be combined and each is tested with a mask.
     */
    protected boolean isCheckIndexes(int options) {
        if ((options & CHECK_INDEXES) > 0) {
            return true;
        }
        return false;
    }

    protected boolean isAutoExpandMapElemRef(int options) {
        if ((options & AUTO_EXPAND_REF) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public InputDsqlMapElements getInputMapElements(String path, int options) {
        PathContext pathContext = new PathContext(contextRootElem, options);
        return getInputMapElements(path, pathContext);
    }

    /**
     * Lookup order is variable, then exact or prefix match on the root's absolute path, then a
     * relative walk from the root, then the parent with the same PathContext and options.
     */
    protected InputDsqlMapElements getInputMapElements(String path, PathContext pathContext) {
        if (startsWithVariable(path)) {
            InputDsqlMapElements varMapElements = getInputMapElementsFromVariable(path, pathContext.getOptions());
            if (varMapElements != null) {
                return varMapElements;
            }
        }

        DSQLMapElem mapElem = null;
        if (contextRootElem == null) {
            throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.cannotEvaluatePath", path));
        }

        // An exact match returns the cached root wrapper. A prefix match drops the prefix plus one
        // separator character before walking the rest: with a 5-character absolute path, the walk
        // starts at index 6.
        String absolutePath = mapElemPaths.getAbsolutePath(contextRootElem);
        if (absolutePath != null) {
            if (path.equals(absolutePath)) {
                return getContextRootElements();
            } else if (!path.equals(absolutePath) && DsqlMapServicesUtils.pathStartsWith(path, absolutePath)) {
                try {
                    mapElem = get(contextRootElem, alias, path.substring(absolutePath.length() + 1), pathContext.getOptions());
                } catch (DsqlMapContextException e) {
                    throwInvalidPathException(path);
                }
                if (mapElem == null) {
                    throwInvalidPathException(path);
                }
                return wrapAsMapElements(mapElem);
            }
        }

        // A root context resolves only through its absolute path or a variable, never relatively.
        if (isRoot()) {
            throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.invalidPathInRoot", path));
        }

        // Relative walk that may start with this context's alias. On failure the parent is asked,
        // and its own failure is replaced with an invalid-path error worded for this context.
        try {
            mapElem = get(contextRootElem, alias, path, pathContext.getOptions());
        } catch (DsqlMapContextException e) {
            if (mapElem == null && parent != null) {
                try {
                    InputDsqlMapElements inputMapElemRef = parent.getInputMapElements(path, pathContext);
                    mapElem = inputMapElemRef != null ? inputMapElemRef.getMapElem() : null;
                } catch (DsqlMapContextException e1) {
                    throwInvalidPathException(path);
                }
            }
            if (mapElem == null) {
                throwInvalidPathException(path);
            }
        }
        return wrapAsMapElements(mapElem);
    }

    /**
     * The message depends on the context kind; a non-root message includes the absolute path of
     * this context's root element.
     */
    protected void throwInvalidPathException(String path) {
        if (isRoot()) {
            throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.invalidPathInRoot", path));
        } else {
            throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.invalidPathInContexts", path,
                    dsqlMapServices.getDsqlMapElemPaths().getAbsolutePath(getContextRootElem())));
        }
    }

    /**
     * Handles one segment, the text before the first dot, and hands the rest to next. A leading
     * "[" is an index: with CHECK_INDEXES the current element must be an array or map and the walk
     * moves to its item or value; without it, the walk stays put. Example: "[0].name" on an array
     * moves to the item, then resolves "name".
     */
    protected DSQLMapElem get(DSQLMapElem mapElem, String alias, String relativePath, int options) {
        DSQLMapElem currentMapElem = mapElem;
        int nextDotIndex = relativePath.indexOf(".");
        String segment = nextDotIndex > 0 ? relativePath.substring(0, nextDotIndex) : relativePath;
        int nextOpeningSqBracketIndex = segment.indexOf("[");

        if (nextOpeningSqBracketIndex == 0) {
            if (isCheckIndexes(options)) {
                DSQLMapElemType currentMapElemType = currentMapElem.getElemType();
                if (currentMapElemType != DSQLMapElemType.ARRAY && currentMapElemType != DSQLMapElemType.MAP) {
                    throw new DsqlMapContextException();
                } else if (currentMapElemType == DSQLMapElemType.ARRAY) {
                    final DSQLMapArray array = (DSQLMapArray) currentMapElem;
                    currentMapElem = array.getItem();
                } else {
                    final DSQLMapMap map = (DSQLMapMap) currentMapElem;
                    currentMapElem = map.getValue();
                }
            }
            // skip index
            int nextClosingSqBracketIndex = segment.indexOf("]");
            nextOpeningSqBracketIndex = segment.indexOf("[", nextClosingSqBracketIndex);

            return next(currentMapElem, nextOpeningSqBracketIndex, nextDotIndex, relativePath, options);
        }

        // Strips the index from a name, so "items[0]" is looked up as "items" and the bracket
        // position makes next continue with "[0]...".
        segment = nextOpeningSqBracketIndex > 0 ? segment.substring(0, nextOpeningSqBracketIndex) : segment;

        // The alias is matched only on the first segment, because recursive calls through next
        // pass a null alias. For an array root, the alias names the array's item.
        if (alias != null && alias.equals(segment)) {
            // skip alias segment
            if (currentMapElem.getElemType() == DSQLMapElemType.ARRAY) {
                return next(((DSQLMapArray) currentMapElem).getItem(), nextOpeningSqBracketIndex, nextDotIndex, relativePath, options);
            } else {
                return next(currentMapElem, nextOpeningSqBracketIndex, nextDotIndex, relativePath, options);
            }
        }
        // A missing child throws a message-less exception, which callers replace with an
        // invalid-path message.
        final DSQLMapElem elem = getMapElem(currentMapElem, segment, options);
        if (elem != null) {
            return next(elem, nextOpeningSqBracketIndex, nextDotIndex, relativePath, options);
        }
        throw new DsqlMapContextException();
    }

    /**
     * Looks up a name by element type. A record returns its field, and a map answers "entry" with
     * its entries element, while other names go on to the map's entry element. A map entry knows
     * only "key" and "value". A choice searches its record alternatives in order, or selects an
     * alternative by index for an alternative-style name. Any other type returns null, as does a
     * reference when AUTO_EXPAND_REF is off.
     */
    protected DSQLMapElem getMapElem(DSQLMapElem mapElem, String name, int options) {
        if (mapElem.getElemType() == DSQLMapElemType.RECORD) {
            final DSQLMapRecord record = (DSQLMapRecord) mapElem;
            return DSQLMapModelUtils.getRecordField(record, name);
        } else if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
            // With index checking, a field name directly on an array is refused unless the array
            // is this context's root, so nested arrays need an explicit index, as in
            // "items[0].name".
            if (isCheckIndexes(options) && mapElem != contextRootElem) {
                throw new DsqlMapContextException();
            }
            final DSQLMapArray array = (DSQLMapArray) mapElem;
            return getMapElem(array.getItem(), name, options);
        } else if (mapElem.getElemType() == DSQLMapElemType.MAP) {
            final DSQLMapMap map = (DSQLMapMap) mapElem;
            if ("entry".equals(name)) {
                return map.getEntries();
            }
            return getMapElem(map.getEntry(), name, options);
        } else if (mapElem.getElemType() == DSQLMapElemType.MAP_ENTRY) {
            final DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) mapElem;
            if ("key".equals(name)) {
                return mapEntry.getKey();
            } else if ("value".equals(name)) {
                return mapEntry.getValue();
            } else {
                throw new DsqlMapContextException();
            }
        } else if (mapElem.getElemType() == DSQLMapElemType.CHOICE) {
            final DSQLMapChoice choice = (DSQLMapChoice) mapElem;
            if (!MqlUtils.isAlternative(name)) {
                final List<DSQLMapElem> alternatives = choice.getAlternatives();
                for (DSQLMapElem alternative : alternatives) {
                    if (alternative.getElemType() != DSQLMapElemType.RECORD) {
                        continue;
                    }
                    final DSQLMapRecord record = (DSQLMapRecord) alternative;
                    final DSQLMapElem recordField = DSQLMapModelUtils.getRecordField(record, name);
                    if (recordField != null) {
                        return recordField;
                    }
                }
            } else {
                final int altIndex = MqlUtils.getAlternativeIndex(name);
                if (choice.hasAlternative(altIndex)) {
                    return choice.getAlternative(altIndex);
                }
                // A missing alternative index yields null, which get turns into an exception.
                return null;
            }
            return null;
        } else if (mapElem.getElemType() == DSQLMapElemType.REF && isAutoExpandMapElemRef(options)) {
            final DSQLMapRef mapElemRef = (DSQLMapRef) mapElem;

            // A reference is expanded only when its target is a record that has the field.
            // Checking the unexpanded target first avoids expanding for a name that cannot
            // resolve, and every other case throws.
            final DSQLMapElem refMapElem = dsqlMapServices.getDsqlMapIdResolver().get(mapElemRef.getRefId());
            if (refMapElem != null && refMapElem.getElemType() == DSQLMapElemType.RECORD) {
                final DSQLMapRecord refRecord = (DSQLMapRecord) refMapElem;
                final DSQLMapElem field = DSQLMapModelUtils.getRecordField(refRecord, name);
                if (field != null) {
                    // Expansion is done for the input side, and the result is cast to a record
                    // before the field is read again from it.
                    final DSQLMapRecord expandedMapElem = (DSQLMapRecord) expand(mapElemRef);
                    return DSQLMapModelUtils.getRecordField(expandedMapElem, name);
                }
            }
            throw new DsqlMapContextException();
        }
        return null;
    }

    private DSQLMapElem expand(DSQLMapRef mapElemRef) {
        return dsqlMapServices.expand(mapElemRef, DSQLMap.Side.INPUT);
    }

    /**
     * A bracket inside the current segment is handled before the dot, so "a[0].b" continues with
     * "[0].b" and then "b". With neither left, the current element is the result.
     */
    private DSQLMapElem next(DSQLMapElem mapElem, int nextOpeningSqBracketIndex, int nextDotIndex, String relativePath, int options) {
        if (nextOpeningSqBracketIndex > 0 || nextDotIndex > 0) {
            String path = relativePath;
            if (nextOpeningSqBracketIndex > 0) {
                path = path.substring(nextOpeningSqBracketIndex);
            } else {
                path = path.substring(nextDotIndex + 1);
            }
            DSQLMapElem elem = null;
            try {
                elem = get(mapElem, null, path, options);
                return elem;
            } catch (DsqlMapContextException e) {
                throw e;
            }
        }
        return mapElem;
    }

    /**
     * Each call creates a new wrapper; subclasses can override this to wrap elements differently.
     */
    protected InputDsqlMapElements wrapAsMapElements(DSQLMapElem mapElem) {
        return new InputDsqlMapElements(mapElem);
    }

    /**
     * Builds the chain from the element up to, but not including, the root. Any array met on the
     * way gives null, because no index-free path exists. With an alias, the aliased item at the
     * head is replaced by an alias element. Then the root is prepended and the path helper formats
     * the chain. An element outside the root is passed to the parent, so non-root contexts need
     * one.
     */
    protected String getPath(DSQLMapElem mapElem, PathContext pathContext) {
        if (DSQLMapModelUtils.isAncestor(contextRootElem, mapElem)) {
            List<DSQLMapElem> mapElems = new ArrayList<>();
            mapElems.add(0, mapElem);
            DSQLMapElem elem = mapElem.getParent();
            while (elem != contextRootElem) {
                if (elem.getElemType() == DSQLMapElemType.ARRAY) {
                    return null;
                }
                mapElems.add(0, elem);
                elem = elem.getParent();
            }
            if (hasAlias()) {
                DSQLMapElem aliasedItem = getAliasedItem();
                DSQLAliasElem aliasItem = new DSQLAliasElem(aliasedItem, getAlias());
                if (mapElems.size() > 0 && mapElems.get(0).equals(aliasedItem)) {
                    mapElems.remove(0);
                }
                mapElems.add(0, aliasItem);
            }
            mapElems.add(0, contextRootElem);
            return mapElemPaths.getRelativePath(mapElems);
        } else if (!isRoot()) {
            return getParent().getPath(mapElem, pathContext);
        }
        return null;
    }

    /**
     * For an array root the alias names its item; otherwise it names the root itself.
     */
    private DSQLMapElem getAliasedItem() {
        if (contextRootElem.getElemType() == DSQLMapElemType.ARRAY) {
            return ((DSQLMapArray) contextRootElem).getItem();
        } else {
            return contextRootElem;
        }
    }

    /**
     * Records whether this context iterates on a group so that the path lookup carries that flag.
     */
    @Override
    public String getMapElementPath(DSQLMapElem mapElem) {
        PathContext pathContext = new PathContext(contextRootElem);
        pathContext.setGroupIter(isGroupIter());
        return getPath(mapElem, pathContext);
    }

    @Override
    public String toString() {
        return new StringBuilder("InputDsqlMapContext [root: ").append(isRoot()).append(", holder: ")
                .append(outputHolderElem).append(", rootElem: ").append(contextRootElem).append("]").toString();
    }

    /**
     * Carries options and the group-iteration flag through recursive lookups. It is passed
     * unchanged to parent contexts, so it keeps the root element of the context that created it.
     */
    protected static class PathContext {

        private int options;
        private boolean groupIter;
        private DSQLMapElem contextRootElem;

        public PathContext(DSQLMapElem contextRootElem) {
            this(contextRootElem, NO_OPTION);
        }

        public PathContext(DSQLMapElem contextRootElem, int options) {
            this.contextRootElem = contextRootElem;
            this.options = options;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public int getOptions() {
            return options;
        }

        public void setGroupIter(boolean groupIter) {
            this.groupIter = groupIter;
        }

        /**
         * True only when group iteration is set and the given group equals the captured root. This
         * uses equals, unlike the identity match used for children.
         */
        public boolean isIterOnGroup(DSQLMapElem group) {
            if (groupIter && contextRootElem.equals(group)) {
                return true;
            }
            return false;
        }
    }
}
