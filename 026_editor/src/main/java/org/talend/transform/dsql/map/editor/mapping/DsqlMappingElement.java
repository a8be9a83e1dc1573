/*
 * Holds one mapping link from a left DSQL map element to a right one, optionally with the path and
 * the parser Range where the link was found. Its fields are set only by the constructors. Identity
 * for equals and hashCode comes from the two elements alone, so path and range only carry extra
 * detail.
 */
package org.talend.transform.dsql.map.editor.mapping;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlMappingElement {

    private DSQLMapElem leftMappedElement;
    private String path;
    private Range range;
    private DSQLMapElem rightMappedElement;

    /**
     * Builds a link with no path and no range, so hasPath and hasRange both report false for it.
     */
    public DsqlMappingElement(final DSQLMapElem leftMappedElement, final DSQLMapElem rightMappedElement) {
        this(leftMappedElement, null, null, rightMappedElement);
    }

    public DsqlMappingElement(final DSQLMapElem leftMappedElement, final String path, final Range range,
            final DSQLMapElem rightMappedElement) {
        this.leftMappedElement = leftMappedElement;
        this.path = path;
        this.range = range;
        this.rightMappedElement = rightMappedElement;

    }

    public DSQLMapElem getLeftMappedElement() {
        return leftMappedElement;
    }

    public boolean hasRange() {
        if (this.range != null) {
            return true;
        }
        return false;
    }

    public Range getRange() {
        return this.range;
    }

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
        return rightMappedElement;
    }

    /**
     * Combines only the left and right elements, to match equals; for example, with both elements
     * null the result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((leftMappedElement == null) ? 0 : leftMappedElement.hashCode());
        result = prime * result + ((rightMappedElement == null) ? 0 : rightMappedElement.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain DsqlMappingElement.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DsqlMappingElement other = (DsqlMappingElement) obj;
        if (leftMappedElement == null) {
            if (other.leftMappedElement != null) {
                return false;
            }
        } else if (!leftMappedElement.equals(other.leftMappedElement)) {
            return false;
        }
        if (rightMappedElement == null) {
            if (other.rightMappedElement != null) {
                return false;
            }
        } else if (!rightMappedElement.equals(other.rightMappedElement)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder("DsqlMappingElement [leftMappedElement=") //
                .append(leftMappedElement) //
                .append(", path=")//
                .append(path) //
                .append(", range=") //
                .append(range) //
                .append(", rightMappedElement=") //
                .append(rightMappedElement) //
                .append("]") //
                .toString();
    }

}
