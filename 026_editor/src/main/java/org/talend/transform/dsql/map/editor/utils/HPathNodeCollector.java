/*
 * Walks an expression tree and records every hpath node it visits, in visit order. Plain hpath
 * nodes are recorded directly; external nodes with predicates are rebuilt as plain hpath nodes and
 * recorded through the same visit. The list is created on first use and kept across visits, so
 * reusing one collector accumulates nodes; getPathNodes returns null when nothing was found, or a
 * read-only view otherwise.
 */
package org.talend.transform.dsql.map.editor.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.expr.HPathNode;
import org.talend.maplang.mql.interpreter.expr.MqlHPathNodeWithPredicates;

public class HPathNodeCollector extends BaseBooleanExprModelVisitor {

    private List<ELNode> pathNodes;

    public HPathNodeCollector() {

    }

    public HPathNodeCollector(BaseExprModelVisitor.ConditionalExprVisitPolicy conditionalExprVisitPolicy) {
        super(conditionalExprVisitPolicy);
    }

    @Override
    public Boolean visitHPath(ELNode hPathNode) {
        addHPathNode(hPathNode);
        // Recording happens before the base visit, so a parent path precedes any paths found
        // beneath it.
        return super.visitHPath(hPathNode);
    }

    protected void addHPathNode(ELNode hPathNode) {
        if (pathNodes == null) {
            pathNodes = new ArrayList<>();
        }
        pathNodes.add(hPathNode);
    }

    @Override
    public Boolean visitExternal(ELNode externalNode) {
        if (externalNode instanceof MqlHPathNodeWithPredicates) {
            MqlHPathNodeWithPredicates hPathNode = (MqlHPathNodeWithPredicates) externalNode;
            // The path text comes from getPath with a function that returns "0" for every
            // argument; the new plain node, not the original external node, is what gets recorded.
            String path = hPathNode.getPath(n -> "0");
            HPathNode pathNode = new HPathNode(path);
            visitHPath(pathNode);
        }
        return super.visitExternal(externalNode);
    }

    public boolean hasPathNodes() {
        return pathNodes != null && !pathNodes.isEmpty() ? true : false;
    }

    public List<ELNode> getPathNodes() {
        return pathNodes != null ? Collections.unmodifiableList(pathNodes) : null;
    }
}
