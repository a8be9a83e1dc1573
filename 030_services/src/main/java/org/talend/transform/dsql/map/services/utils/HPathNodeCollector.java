/*
 * Walks an expression tree and gathers the HPath nodes it meets into a lazily created list.
 * Predicate-bearing path nodes arrive through visitExternal. They are either collected as they
 * are, or by default converted to a plain HPathNode and sent through visitHPath, so they are
 * gathered like ordinary paths.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.expr.HPathNode;
import org.talend.maplang.mql.interpreter.expr.MqlHPathNodeWithPredicates;

/**
 * Visits a DSQL fragment and collect the HPathNodes found.
 * 
 */
public class HPathNodeCollector extends BaseBooleanExprModelVisitor {

    /**
     * Stays null until the first node is added, so getPathNodes returns null rather than an empty
     * list when nothing was found.
     */
    private List<ELNode> pathNodes;

    private boolean withHPathWithPredicates = false;

    public HPathNodeCollector() {
        super();
    }

    public HPathNodeCollector(BaseExprModelVisitor.ConditionalExprVisitPolicy conditionalExprVisitPolicy) {
        super(conditionalExprVisitPolicy);
    }

    /**
     * Set to true if {@link MqlHPathNodeWithPredicates} should be part of the HPathNode collection.
     * 
     * @see #visitExternal(ELNode)
     */
    public boolean isWithHPathWithPredicates() {
        return withHPathWithPredicates;
    }

    public void setWithHPathWithPredicates(boolean withHPathWithPredicates) {
        this.withHPathWithPredicates = withHPathWithPredicates;
    }

    @Override
    public Boolean visitHPath(ELNode hPathNode) {
        addHPathNode(hPathNode);
        // Collects the node first, then returns the base visitor's result.
        return super.visitHPath(hPathNode);
    }

    protected void addHPathNode(ELNode hPathNode) {
        if (pathNodes == null) {
            pathNodes = new ArrayList<>();
        }
        pathNodes.add(hPathNode);
    }

    /**
     * Default implementation visit {@link MqlHPathNodeWithPredicates}. Consider overriding.
     */
    @Override
    public Boolean visitExternal(ELNode externalNode) {
        if (externalNode instanceof MqlHPathNodeWithPredicates) {
            MqlHPathNodeWithPredicates hPathNode = (MqlHPathNodeWithPredicates) externalNode;

            if (isWithHPathWithPredicates()) {
                addHPathNode(hPathNode);
            } else {
                // The path string comes from getPath with a mapping that always yields "0". The
                // new node keeps the original full range so its position still points at the
                // source text.
                String path = hPathNode.getPath(n -> "0");
                HPathNode pathNode = new HPathNode(path);
                pathNode.setRange(hPathNode.getFullRange());
                visitHPath(pathNode);
            }
        }
        // Delegation happens in both branches and also for external nodes of other types.
        return super.visitExternal(externalNode);
    }

    public boolean hasPathNodes() {
        if (pathNodes != null && !pathNodes.isEmpty()) {
            return true;
        }
        return false;
    }

    public List<ELNode> getPathNodes() {
        // The wrapper is a read-only view of the live list, so later visits show through it.
        return pathNodes != null ? Collections.unmodifiableList(pathNodes) : null;
    }
}
