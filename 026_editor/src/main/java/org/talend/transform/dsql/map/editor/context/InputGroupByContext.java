/*
 * Resolves input paths inside a GROUP BY scope of the DSQL map editor, where a path may name a
 * group key by its alias, name it by its own path, or start with the group-as name. Each GROUP BY
 * key node is wrapped in a ContextGroupByKey that holds its expression, its alias, a path derived
 * from the expression and a lazily computed, cached set of input map elements. Forward lookup in
 * getInputMapElements and reverse lookup in getPath both consult these keys before falling back to
 * the parent class. Iterations entered on the group-as name are flagged as group iterations, so
 * InputIterationContext can route their alias-prefixed paths back up to this context.
 */
package org.talend.transform.dsql.map.editor.context;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.utils.HPathNodeCollector;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class InputGroupByContext extends AbstractInputDsqlMapContext {

    /**
     * Name the whole group is bound to, or null when the clause has no group-as part; null turns
     * off the prefix handling in getInputMapElements and the group-iteration flag in
     * enterIterationContext.
     */
    private String groupAs;
    private Range groupAsAliasRange;
    private List<ContextGroupByKey> groupByKeys;

    public InputGroupByContext(DsqlMapApi dsqlMapApi, DSQLMapElem outputHolderElem, DSQLMapElem contextRootElem,
            List<GroupByKeyNode> keys, String groupAs, Range groupAsAliasRange) {
        // The context itself gets no alias here; aliases live on the keys, and hasAlias and
        // getAlias are overridden to derive one from them.
        super(dsqlMapApi, outputHolderElem, contextRootElem, null);
        this.groupByKeys = initGroupByKeys(keys);
        this.groupAs = groupAs;
        this.groupAsAliasRange = groupAsAliasRange;
    }

    /**
     * Key order follows the clause, which decides what getFirstGroupByKeyAlias and
     * getFirstGroupByPath return and which key wins when two share an alias or a path.
     */
    private List<ContextGroupByKey> initGroupByKeys(List<GroupByKeyNode> keys) {
        List<ContextGroupByKey> groupByKeys = new ArrayList<>();
        for (GroupByKeyNode keyNode : keys) {
            ContextGroupByKey groupByKey = new ContextGroupByKey(keyNode.getELNode(), keyNode.getAlias());
            groupByKeys.add(groupByKey);
        }
        return groupByKeys;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Override AbstractInputDsqlMapContext methods
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isGroupBy() {
        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // methods
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean hasGroupByKeyAlias() {
        return groupByKeys.stream().anyMatch(k -> k.hasAlias());
    }

    /**
     * Matching goes through getGroupByKeyByMapElem, so this check may evaluate and cache elements
     * for every key.
     */
    public boolean hasGroupByKeyAlias(DSQLMapElem mapElem) {
        ContextGroupByKey groupByKey = getGroupByKeyByMapElem(mapElem);
        if (groupByKey != null && groupByKey.hasAlias()) {
            return true;
        }
        return false;
    }

    public String getFirstGroupByKeyAlias() {
        for (ContextGroupByKey groupByKey : groupByKeys) {
            if (groupByKey.hasAlias()) {
                return groupByKey.getAlias();
            }
        }
        return null;
    }

    public boolean hasGroupByKeyAsPath() {
        return groupByKeys.stream().anyMatch(k -> k.hasPath());
    }

    public boolean hasGroupByKeyAsPath(String path) {
        return groupByKeys.stream().anyMatch(k -> k.hasPath() && k.getPath().equals(path));
    }

    public String getFirstGroupByPath() {
        for (ContextGroupByKey groupByKey : groupByKeys) {
            if (groupByKey.hasPath()) {
                return groupByKey.getPath();
            }
        }
        return null;
    }

    public boolean hasGroupAs() {
        if (groupAs != null) {
            return true;
        }
        return false;
    }

    public String getGroupAs() {
        return groupAs;
    }

    /**
     * True only when exactly one key has an alias: with keys aliased k1 and k2, the second alias
     * finds the flag already set, resets it to false and stops the loop, so a context alias is
     * reported only when it is unambiguous.
     */
    @Override
    public boolean hasAlias() {
        boolean hasAlias = false;
        for (ContextGroupByKey groupByKey : groupByKeys) {
            if (groupByKey.hasAlias()) {
                if (hasAlias) {
                    hasAlias = false;
                    break;
                }
                hasAlias = true;
            }
        }
        return hasAlias;
    }

    /**
     * Same rule as hasAlias: returns the one key alias, or null when no key or more than one key
     * carries an alias.
     */
    @Override
    public String getAlias() {
        String alias = null;
        for (ContextGroupByKey groupByKey : groupByKeys) {
            if (groupByKey.hasAlias()) {
                if (alias != null) {
                    alias = null;
                    break;
                }
                alias = groupByKey.getAlias();
            }
        }
        return alias;
    }

    public Range getGroupAsAliasRange() {
        return groupAsAliasRange;
    }

    public boolean hasAliases() {
        return groupByKeys.stream().anyMatch(k -> k.hasAlias());
    }

    public List<String> getAliases() {
        return groupByKeys.stream().filter(k -> k.hasAlias()).map(k -> k.getAlias()).collect(Collectors.toList());
    }

    /**
     * The argument must be non-null because equals is called on it; keys without an alias never
     * match.
     */
    public boolean hasAlias(String alias) {
        return groupByKeys.stream().anyMatch(k -> alias.equals(k.getAlias()));
    }

    protected ContextGroupByKey getGroupByKeyByAlias(String alias) {
        for (ContextGroupByKey groupByKey : groupByKeys) {
            if (alias.equals(groupByKey.getAlias())) {
                return groupByKey;
            }
        }
        return null;
    }

    protected ContextGroupByKey getGroupByKeyByPath(String path) {
        for (ContextGroupByKey groupByKey : groupByKeys) {
            if (path.equals(groupByKey.getPath())) {
                return groupByKey;
            }
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // map elements resolution
    //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected InputDsqlMapElements getInputMapElements(String path, PathContext pathContext) {
        // Order matters: a key alias is tried before a key path, and both before group-as
        // handling, so a key whose alias equals the group-as name resolves to the key.
        if (hasAlias(path)) {
            return getGroupKeyMapElementsByAlias(path);
        } else if (hasGroupByKeyAsPath(path)) {
            return getGroupKeyMapElementsByPath(path);
        } else {
            String relativePath = path;
            // Given that MqlUtils reports g as the first segment, with group-as g: g.x.y resolves
            // x.y, g and g[1] return the context root elements, g[1].x resolves x, and any other
            // dot-free path is rejected.
            if (groupAs != null) {
                if (MqlUtils.isFirstSegmentOf(groupAs, relativePath)) {
                    // Plain indexOf is used, so the first dot anywhere in the path ends the
                    // segment.
                    int nextDotIndex = relativePath.indexOf(".");
                    String segment = nextDotIndex > 0 ? relativePath.substring(0, nextDotIndex) : relativePath;
                    int nextOpeningSqBracketIndex = segment.indexOf("[");
                    if (nextOpeningSqBracketIndex > 0) {
                        if (nextDotIndex > 0) {
                            relativePath = relativePath.substring(nextDotIndex + 1);
                            return super.getInputMapElements(relativePath, pathContext);
                        } else {
                            return getContextRootElements();
                        }
                    } else {
                        if (nextDotIndex > 0) {
                            relativePath = relativePath.substring(nextDotIndex + 1);
                            return super.getInputMapElements(relativePath, pathContext);
                        } else {
                            if (groupAs.equals(relativePath)) {
                                return getContextRootElements();
                            } else {
                                // The error names the requested path and the absolute path of the
                                // context root element.
                                throw new DsqlMapContextException(Messages
                                        .getMessage("DsqlMapContext.invalidPathInGroupByContexts", path, dsqlMapApi
                                                .getDsqlMapElemPaths().getAbsolutePath(getContextRootElem())));
                            }
                        }
                    }
                }
            }
            // Paths not starting with the group-as name, or every path when there is none, are
            // resolved unchanged by the parent class.
            return super.getInputMapElements(relativePath, pathContext);
        }
    }

    /**
     * getInputMapElements calls this only after hasAlias succeeded; null means no key has this
     * alias.
     */
    protected InputDsqlMapElements getGroupKeyMapElementsByAlias(String path) {
        ContextGroupByKey groupByKey = getGroupByKeyByAlias(path);
        return groupByKey != null ? getGroupKeyMapElements(groupByKey) : null;
    }

    protected InputDsqlMapElements getGroupKeyMapElementsByPath(String path) {
        ContextGroupByKey groupByKey = getGroupByKeyByPath(path);
        return groupByKey != null ? getGroupKeyMapElements(groupByKey) : null;
    }

    /**
     * Elements are computed once per key and cached on it: one resolved element gives a
     * single-element result, several a multi-element one, none an exception. A failed evaluation
     * caches nothing, so it is retried and rethrown on every call.
     */
    protected InputDsqlMapElements getGroupKeyMapElements(ContextGroupByKey groupByKey) {
        if (!groupByKey.hasElements()) {
            List<DSQLMapElem> mapElems = computeGroupKeyMapElems(groupByKey.getExpr());
            InputDsqlMapElements elements = null;
            if (mapElems.size() == 1) {
                elements = new InputDsqlMapElements(mapElems.get(0));
            } else if (mapElems.size() > 1) {
                elements = new InputDsqlMapElements(mapElems);
            } else {
                throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.cannotEvaluateElementsForGroupBy"));
            }
            groupByKey.setElements(elements);
        }
        return groupByKey.getElements();
    }

    /**
     * Collects every path node of the key expression and resolves each through the parent-class
     * lookup from the context root, bypassing this class's alias and group-as handling. For an
     * expression reading paths a and b, the list holds a's elements then b's; an expression with
     * no path nodes gives an empty list.
     */
    protected List<DSQLMapElem> computeGroupKeyMapElems(ELNode expr) {
        List<DSQLMapElem> groupKeyMapElems = new ArrayList<>();
        HPathNodeCollector pathNodeCollector = new HPathNodeCollector();
        expr.accept(pathNodeCollector);
        if (pathNodeCollector.hasPathNodes()) {
            List<ELNode> pathNodes = pathNodeCollector.getPathNodes();
            for (ELNode node : pathNodes) {
                String path = node.getImage();
                InputDsqlMapElements inputMapElements = super.getInputMapElements(path,
                        new PathContext(contextRootElem));
                if (inputMapElements.isMultipleElements()) {
                    groupKeyMapElems.addAll(inputMapElements.getMapElems());
                } else {
                    groupKeyMapElems.add(inputMapElements.getMapElem());
                }
            }
            return groupKeyMapElems;
        } else {
            return groupKeyMapElems;
        }
    }

    /**
     * Only keys that resolve to exactly one element can match, compared by identity, so
     * multi-element keys are never returned; the call evaluates and caches elements for keys not
     * yet computed.
     */
    public ContextGroupByKey getGroupByKeyByMapElem(DSQLMapElem mapElem) {
        for (ContextGroupByKey groupByKey : groupByKeys) {
            try {
                InputDsqlMapElements groupKeyMapElements = getGroupKeyMapElements(groupByKey);
                if (groupKeyMapElements != null && groupKeyMapElements.isSingleElement()) {
                    DSQLMapElem groupKeyMapElem = groupKeyMapElements.getMapElem();
                    if (groupKeyMapElem == mapElem) {
                        return groupByKey;
                    }
                }
            } catch (DsqlMapContextException e) {
                // keys whose elements cannot be evaluated are skipped
            }
        }
        return null;
    }

    public boolean isGroupKeyMapElem(DSQLMapElem mapElem) {
        if (getGroupByKeyByMapElem(mapElem) != null) {
            return true;
        }
        return false;
    }

    protected boolean isGroupKeyAlias(String path) {
        if (alias != null && alias.equals(path)) {
            return true;
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Override AbstractInputDsqlMapContext FROM/UNNEST methods
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public InputDsqlMapContext enterIterationContext(boolean from, DSQLMapElem holderElem, IterParam iterParam,
            Range range) {
        // The cast relies on the parent class creating an InputIterationContext for this call.
        InputIterationContext iterContext = (InputIterationContext) super.enterIterationContext(from, holderElem,
                iterParam, range);
        // Iterating over the group-as path marks the iteration as a group iteration, which makes
        // InputIterationContext send alias-prefixed paths up to this context.
        if (groupAs != null) {
            if (groupAs.equals(iterParam.getSourceHPath())) {
                iterContext.setGroupIter(true);
            }
        }
        return iterContext;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // getPath
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String getPath(DSQLMapElem mapElem, PathContext pathContext) {
        // Reverse of the key branches in getInputMapElements: a single-element key is written as
        // its alias when it has one, else as its path.
        ContextGroupByKey groupByKey = getGroupByKeyByMapElem(mapElem);
        if (groupByKey != null) {
            // a group key is referenced by its alias, or else by its path
            if (groupByKey.hasAlias()) {
                return groupByKey.getAlias();
            } else if (groupByKey.hasPath()) {
                return groupByKey.getPath();
            }
        }
        // A non-key element gets a path only when the path context iterates on this group's root,
        // and then the parent context builds it; otherwise the result is null whether or not
        // group-as is set.
        if (pathContext.isIterOnGroup(contextRootElem)) {
            return getParent().getPath(mapElem, pathContext);
        } else {
            if (hasGroupAs()) {
                return null;
            }
        }
        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // inner classes
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public class ContextGroupByKey {

        private ELNode expr;
        /**
         * Set only when the expression is a bare path or variable; a computed key has no path and
         * can be referenced only through its alias.
         */
        private String path;
        private String alias;
        /**
         * Cache filled by getGroupKeyMapElements; stays null until an evaluation succeeds.
         */
        private InputDsqlMapElements elements;

        public ContextGroupByKey(ELNode expr, String alias) {
            this.expr = expr;
            this.alias = alias;
            this.path = initGroupByPath(expr);
        }

        private String initGroupByPath(ELNode groupByExpr) {
            String path = null;
            ELNode node = groupByExpr;
            // A root node wrapping a single child is unwrapped, so an expression that is just a
            // path still yields that path's image.
            if (node.isRoot() && node.hasSingleChild()) {
                node = node.getChild(0);
            }
            if (node.getType() == ELNodeType.HPATH || node.getType() == ELNodeType.VARIABLE) {
                path = node.getImage();
            }
            return path;
        }

        public ELNode getExpr() {
            return expr;
        }

        public boolean hasAlias() {
            if (alias != null) {
                return true;
            }
            return false;
        }

        public String getAlias() {
            return alias;
        }

        public boolean hasPath() {
            if (path != null) {
                return true;
            }
            return false;
        }

        public String getPath() {
            return path;
        }

        public boolean hasElements() {
            if (elements != null) {
                return true;
            }
            return false;
        }

        public InputDsqlMapElements getElements() {
            return elements;
        }

        public void setElements(InputDsqlMapElements elements) {
            this.elements = elements;
        }
    }
}
