/*
 * Records one mapping between a left and a right DSQLMapElem, optionally with the path string and
 * the parser Range where the mapping was found. The getters only expose what the constructors
 * stored, and hasPath and hasRange report whether those optional parts were given. Equality and
 * hashing rest on the two elements alone, so two instances for the same pair count as duplicates
 * in sets or list lookups even when their paths or ranges differ.
 */
package org.talend.transform.dsql.map.services.mapping;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMappingElement {

    private DSQLMapElem leftMappedElement;

    private String path;

    private Range range;

    private DSQLMapElem rightMappedElement;

    /**
     * Pair-only form: path and range stay null, so hasPath and hasRange both return false.
     */
    public DsqlMappingElement(DSQLMapElem leftMappedElement, DSQLMapElem rightMappedElement) {
        this(leftMappedElement, null, null, rightMappedElement);
    }

    /**
     * DsqlMappingElement constructor comment.
     * 
     * @param leftMappedElement
     *            DSQLMapElem
     * @param path
     *            String
     * @param range
     *            Range
     * @param rightMappedElement
     *            DSQLMapElem
     */
    public DsqlMappingElement(DSQLMapElem leftMappedElement, String path, Range range, DSQLMapElem rightMappedElement) {
        this.leftMappedElement = leftMappedElement;
        this.path = path;
        this.range = range;
        this.rightMappedElement = rightMappedElement;
    }

    public DSQLMapElem getLeftMappedElement() {
        return this.leftMappedElement;
    }

    /**
     * True only when a range was passed to the four-argument constructor.
     */
    public boolean hasRange() {
        if (this.range != null) {
            return true;
        }
        return false;
    }

    public Range getRange() {
        return this.range;
    }

    /**
     * True only when a non-null path was passed to the four-argument constructor.
     */
    public boolean hasPath() {
        if (this.path != null) {
            return true;
        }
        return false;
    }

    public String getPath() {
        return this.path;
    }

    public DSQLMapElem getRightMappedElement() {
        return this.rightMappedElement;
    }

    @Override
    public int hashCode() {
        // Hashes only the two elements, matching equals, so equal instances with different paths
        // or ranges still land in the same bucket; with both elements null the result is 31 * (31
        // * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.leftMappedElement == null) ? 0 : this.leftMappedElement.hashCode());
        result = prime * result + ((this.rightMappedElement == null) ? 0 : this.rightMappedElement.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Path and range are not compared, only the mapped elements
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, not instanceof, so a subclass instance is never equal to a plain
        // DsqlMappingElement.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DsqlMappingElement other = (DsqlMappingElement) obj;
        // Null-safe element comparison: two null left elements count as equal, and one null
        // against one non-null does not.
        if (this.leftMappedElement == null) {
            if (other.leftMappedElement != null) {
                return false;
            }
        } else if (!this.leftMappedElement.equals(other.leftMappedElement)) {
            return false;
        }
        if (this.rightMappedElement == null) {
            if (other.rightMappedElement != null) {
                return false;
            }
        } else if (!this.rightMappedElement.equals(other.rightMappedElement)) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("DsqlMappingElement [leftMappedElement="); //$NON-NLS-1$
        builder.append(this.leftMappedElement);
        builder.append(", path="); //$NON-NLS-1$
        builder.append(this.path);
        builder.append(", range="); //$NON-NLS-1$
        builder.append(this.range);
        builder.append(", rightMappedElement="); //$NON-NLS-1$
        builder.append(this.rightMappedElement);
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }
}
