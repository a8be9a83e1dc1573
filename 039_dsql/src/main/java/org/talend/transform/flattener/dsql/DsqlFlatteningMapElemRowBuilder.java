/*
 * Builds the loop clause for one output row, then builds each of its columns with a column
 * builder. If the pivot allows looping, the clause is "FROM" with the first pivot node's path,
 * then one "UNNEST" per further node, each path relative to the element found for the node before
 * it. Otherwise the row iterates a fixed "FROM 1 TO 1" over the looping parent. The element
 * reached becomes rowInputMapElem, which must be set before the columns are built because each
 * column builder uses it as its looping parent.
 */
package org.talend.transform.flattener.dsql;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.flattener.FlattenerUtils;
import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.schema.Column;

public class DsqlFlatteningMapElemRowBuilder extends DsqlFlatteningMapElemBuilder {

    /**
     * Null before build and when any pivot node along the chain cannot be found.
     */
    private DSQLMapElem rowInputMapElem = null;

    private static final Logger LOG = LoggerFactory.getLogger(DsqlFlatteningMapElemRowBuilder.class);

    public DsqlFlatteningMapElemRowBuilder(DSQLMapElem parentInputMapElem, DSQLMapElem outputArrayItem,
            DSQLMapElemFactory dsqlMapElemFactory, OutputRowContext outputRowCtx) {
        super(parentInputMapElem, outputArrayItem, dsqlMapElemFactory, outputRowCtx);
    }

    @Override
    public void build(ProgressMonitor monitor) {
        REMNode pivot = outputRowCtx.getPivot();
        if (FlattenerUtils.canLoopOnPivot(pivot)) {
            rowInputMapElem = genRowLoopExpr();
        } else {
            // No loop is possible on the pivot, so the row is emitted once and columns resolve
            // against the looping parent.
            setFragment(genFixedLoopExpr(1));
            rowInputMapElem = parentInputMapElem;
        }
        buildColumns(monitor);
    }

    protected void buildColumns(ProgressMonitor monitor) {
        int size = outputRowCtx.getNbrOfColumns();
        // Cancellation stops the loop, and the remaining columns get no fragment.
        for (int i = 0; i < size && !monitor.isCanceled(); i++) {
            Column column = outputRowCtx.getColumn(i);
            // outputMapElem is the element corresponding to a row here
            DSQLMapElem outputColumnMapElem = findDescendant(outputMapElem, "/" + column.getName(), "", dsqlMapElemFactory);
            if (outputColumnMapElem == null) {
                LOG.error("For output row " + outputMapElem.getName() + " there is no outputMapElem for column: "
                        + column.getReducedName());
            } else {
                DsqlFlatteningMapElemColumnBuilder columnBuilder = new DsqlFlatteningMapElemColumnBuilder(rowInputMapElem,
                        outputColumnMapElem, dsqlMapElemFactory, outputRowCtx, column);
                columnBuilder.build(monitor);
                monitor.worked(1);
                // Progress text is updated only at columns 0, 10, 20 and so on.
                if (i % 10 == 0) {
                    monitor.subTask(i + "/" + size + " (" + column.getName() + ")");
                }
            }
        }
    }

    @Override
    public DSQLMapElem getCorrespondingInputMapElem() {
        return rowInputMapElem;
    }

    private DSQLMapElem genRowLoopExpr() {
        StringBuilder buf = new StringBuilder();
        REMNode pivot = outputRowCtx.getPivot();
        List<REMNode> pivotNodes = FlattenerUtils.getPivotNodes(pivot);
        DSQLMapElem inputRowMapElem = generateRowLoopExpr(buf, pivotNodes);
        setFragment(buf.toString());
        return inputRowMapElem;
    }

    private DSQLMapElem generateRowLoopExpr(StringBuilder buf, List<REMNode> pivotNodes) {
        // Expects at least one pivot node.
        REMNode pivotNode = pivotNodes.get(0);
        DSQLMapElem inputMapElem = findDescendant(parentInputMapElem, pivotNode.getOriginalPath(),
                DSQLMapModelUtils.getTdmPath(parentInputMapElem), dsqlMapElemFactory);
        // If the first pivot node is not found, buf stays empty and null is returned, so the
        // fragment is an empty string.
        if (inputMapElem != null) {
            String inputMapElemPath = getRelativeIteratorPath(parentInputMapElem, inputMapElem);
            buf.append("FROM ");
            buf.append(inputMapElemPath);
            buf.append(" ");
            // For example, pivot nodes a, b and c give "FROM a UNNEST b UNNEST c ".
            if (pivotNodes.size() > 1) {
                return generateUnnestRowLoopExpr(buf, inputMapElem, pivotNodes, 1);
            }
        }
        return inputMapElem;
    }

    private DSQLMapElem generateUnnestRowLoopExpr(StringBuilder buf, DSQLMapElem parentInputMapElem, List<REMNode> pivotNodes,
            int index) {
        buf.append("UNNEST ");
        REMNode pivotNode = pivotNodes.get(index);
        // Each UNNEST path is relative to the previous pivot node, matching the search root, which
        // is the element found for that node.
        String pivotNodeRelativePath = pivotNode.getRelativeOriginalPath((FlattenNode) pivotNodes.get(index - 1));
        DSQLMapElem inputMapElem = findDescendant(parentInputMapElem, pivotNodeRelativePath, "", dsqlMapElemFactory);
        if (inputMapElem == null) {
            // One missing node clears the whole buffer, including the FROM part, so no partial
            // clause is left.
            buf.setLength(0);
            return null;
        }
        buf.append(getRelativeIteratorPath(parentInputMapElem, inputMapElem));
        buf.append(" ");

        if (index < pivotNodes.size() - 1) {
            return generateUnnestRowLoopExpr(buf, inputMapElem, pivotNodes, index + 1);
        }
        return inputMapElem;
    }

    /**
     * The only caller passes 1.
     */
    private String genFixedLoopExpr(int count) {
        StringBuilder buf = new StringBuilder();
        buf.append("FROM 1 TO ");
        buf.append(count);
        return buf.toString();
    }
}
