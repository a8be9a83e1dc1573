/*
 * Builds the value expression for one output column of a flattened row and stores it as this
 * builder's fragment. build walks from the root of the input model along the column's source
 * original path to find the source element, then picks one form. The form is a name or relative
 * path under the looping parent, an indexed path when the column has a MaxOccurs context, or else
 * the element's identifying path. If the source is an enum, the result is wrapped in a SWITCH. The
 * element found is kept so getCorrespondingInputMapElem can return it after build.
 */
package org.talend.transform.flattener.dsql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.flattener.schema.Column;
import org.talend.transform.flattener.schema.MaxOccursContext;

public class DsqlFlatteningMapElemColumnBuilder extends DsqlFlatteningMapElemBuilder {

    private Column column;

    /**
     * Set by build; stays null before build runs and when the column's source path cannot be
     * found.
     */
    private DSQLMapElem inputMapElem;

    private static final Logger LOG = LoggerFactory.getLogger(DsqlFlatteningMapElemColumnBuilder.class);

    public DsqlFlatteningMapElemColumnBuilder(DSQLMapElem loopingParentInputMapElem, DSQLMapElem outputMapElem,
            DSQLMapElemFactory dsqlMapElemFactory, OutputRowContext outputRowCtx, Column column) {
        super(loopingParentInputMapElem, outputMapElem, dsqlMapElemFactory, outputRowCtx);
        this.column = column;
        inputMapElem = null;
    }

    @Override
    public void build(ProgressMonitor monitor) {
        // retrieve the origin mapelem in the input model
        DSQLMapElem rootInputMapElem = DSQLMapModelUtils.isRoot(parentInputMapElem) ? parentInputMapElem : DSQLMapModelUtils
                .getRoot(parentInputMapElem);
        String columnSourceOriginalPath = column.getSourceOriginalPath();
        // The search starts at the root of the input model, not at the looping parent, so a source
        // element outside the looped subtree is still found.
        inputMapElem = findDescendant(rootInputMapElem, columnSourceOriginalPath, DSQLMapModelUtils.getTdmPath(rootInputMapElem),
                dsqlMapElemFactory);

        if (inputMapElem != null) {
            inputMapElem = getMapElemIfWrapperWithAttributes(inputMapElem);
            buildColumn();
        } else {
            // No fragment is set on this path, and getCorrespondingInputMapElem keeps returning
            // null.
            LOG.error("Debug: No inputMapElem for column: " + columnSourceOriginalPath);
        }
    }

    @Override
    public DSQLMapElem getCorrespondingInputMapElem() {
        return inputMapElem;
    }

    private void buildColumn() {
        String buf = genValueExpr();
        if (buf == null) {
            LOG.error("No expression was created for: " + outputMapElem.getName());
        }
        setFragment(buf);
    }

    protected String genValueExpr() {
        String valueExpr = "";
        // A MaxOccurs context means the column reads one fixed occurrence of a repeated element,
        // so it needs explicit indexes instead of a path from the current iterator.
        if (column.hasMaxOccursContext()) {
            valueExpr = generateIndexedValue();
        } else {
            valueExpr = generatePathFromIterator();
        }
        // add switch if input was an enum
        if (DSQLMapModelUtils.isEnum(inputMapElem)) {
            valueExpr = generateEnumExpr(valueExpr);
        }
        return valueExpr;
    }

    private String generatePathFromIterator() {
        if (DSQLMapModelUtils.isArrayOfPrimitive(parentInputMapElem, dsqlMapElemFactory)
                && ((DSQLMapArray) parentInputMapElem).getItem().equals(inputMapElem)) {
            // the item of the iterated primitive array is referenced by its name
            return inputMapElem.getName();
        } else if (DSQLMapModelUtils.isDirectAncestor(parentInputMapElem, inputMapElem)) {
            // The input lies under the element being looped over, so a path relative to that
            // iterator is enough.
            return getRelativeIteratorPath(parentInputMapElem, inputMapElem);
        } else {
            // Otherwise the element is reached by its full identifying path, independent of the
            // loop.
            return DSQLMapModelUtils.getIdentifyingPath(inputMapElem);
        }
    }

    /**
     * For path "a.b" this gives "SWITCH (a.b) {\n   DEFAULT : a.b\n}": a switch with only a
     * DEFAULT branch, which yields the path's own value.
     */
    private String generateEnumExpr(String path) {
        StringBuilder buf = new StringBuilder();
        buf.append("SWITCH (");
        buf.append(path);
        buf.append(") {");
        buf.append("\n");
        buf.append("   ");
        String deflt = "DEFAULT : ";
        buf.append(deflt);
        buf.append(path);
        buf.append("\n");
        buf.append("}");
        return buf.toString();
    }

    /**
     * Starts at the nearest iterator and walks the non-root MaxOccurs contexts in order. Each
     * context that resolves to an array below the current element adds a relative path segment and
     * a zero-based index. That array then becomes the current element, and the path left to the
     * column is appended at the end.
     */
    protected String generateIndexedValue() {
        // is this column contextualized by MaxOccurs
        MaxOccursContext columnMaxOccursContext = column.getMaxOccursContext();

        StringBuilder sb = new StringBuilder();

        MaxOccursContext maxOccursContext = columnMaxOccursContext;
        DSQLMapElem parentMapElem = getNearestIterator(parentInputMapElem, inputMapElem);
        DSQLMapElem maxOccursElem = parentMapElem;

        // first the root contexts are skipped
        while (maxOccursContext.isRoot()) {
            maxOccursContext = maxOccursContext.next();
        }

        // When the nearest iterator is not the looping parent, the expression starts from that
        // iterator's identifying path so later segments can be relative to it.
        if (parentMapElem != parentInputMapElem) {
            // append parent's path
            sb.append(DSQLMapModelUtils.getIdentifyingPath(parentMapElem));
        }

        boolean arrayOfArray = false;
        while (maxOccursContext != null) {
            String maxOccursSourcePath = maxOccursContext.getSourcePath();
            maxOccursElem = findDescendant(parentMapElem, maxOccursSourcePath, DSQLMapModelUtils.getTdmPath(parentMapElem),
                    dsqlMapElemFactory);
            // A context that does not resolve to an array is logged and skipped, and parentMapElem
            // is not advanced for it.
            if (maxOccursElem == null || !DSQLMapElemType.ARRAY.equals(maxOccursElem.getElemType())) {
                LOG.error("No iterator element was found for: " + maxOccursSourcePath);
                maxOccursContext = maxOccursContext.next();
                continue;
            }

            // An array that is the current element or one of its ancestors is already the
            // iteration context, so it adds neither a path nor an index.
            if (maxOccursElem != parentMapElem && !DSQLMapModelUtils.isAncestor(maxOccursElem, parentMapElem)) {
                // After an array of arrays, the inner array needs no name, so the index follows
                // directly, giving for example "m[0][2]".
                if (!arrayOfArray) {
                    sb.append((sb.length() > 0) ? "." : "");
                    sb.append(getRelativeIteratorPath(parentMapElem, maxOccursElem));
                }
                sb.append("[");
                // MaxOccurs indexes start at 1, array indexes at 0
                sb.append((maxOccursContext.getIndex() - 1));
                sb.append("]");
            }
            arrayOfArray = DSQLMapModelUtils.isArrayOfArray(maxOccursElem);
            maxOccursContext = maxOccursContext.next();
            // maxOccursElem is non-null here because of the check above, so the next search starts
            // from this array.
            parentMapElem = (maxOccursElem == null) ? parentMapElem : maxOccursElem;
        }
        // adds column path starting from last maxoccurs element or from current parent
        String remainder = (parentMapElem.equals(inputMapElem) || DSQLMapModelUtils.isArrayOfPrimitive(parentMapElem,
                dsqlMapElemFactory)) ? "" : getRelativeIteratorPath(parentMapElem, inputMapElem);
        if (remainder.length() > 0) {
            sb.append(".");
            sb.append(remainder);
        }
        return sb.toString();
    }
}
