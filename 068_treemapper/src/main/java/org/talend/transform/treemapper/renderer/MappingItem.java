/*
 * Pairs a mapping object with the element it connects on each side of a TreeMapper, plus a flag
 * marking the item virtual. getMappedElement looks up an end by side, matches compares both ends
 * by reference, and equals and hashCode compare them by value, leaving out the mapping object and
 * the flag.
 */
package org.talend.transform.treemapper.renderer;

import org.talend.transform.treemapper.TreeMapper;

public class MappingItem {

    private Object mappingElement;

    private Object leftMappedElement;

    private Object rightMappedElement;

    private boolean virtual;

    public MappingItem(final Object mappingElement, final Object leftMappedElement, final Object rightMappedElement) {
        this(mappingElement, leftMappedElement, rightMappedElement, false);
    }

    public MappingItem(final Object mappingElement, final Object leftMappedElement, final Object rightMappedElement,
            final boolean virtual) {
        this.mappingElement = mappingElement;
        this.leftMappedElement = leftMappedElement;
        this.rightMappedElement = rightMappedElement;
        this.virtual = virtual;
    }

    public boolean isVirtual() {
        return virtual;
    }

    /**
     * Uses reference identity, not equals, so two distinct but equal elements do not match; both
     * ends must match, and a null end matches only null.
     */
    public boolean matches(final Object leftElement, final Object rightElement) {
        if (leftMappedElement == leftElement && rightMappedElement == rightElement) {
            return true;
        }
        return false;
    }

    public Object getMappingElement() {
        return mappingElement;
    }

    public Object getMappedElement(final TreeMapper.Side side) {
        // Any side other than LEFT, null included, yields the right element.
        return (side == TreeMapper.Side.LEFT) ? leftMappedElement : rightMappedElement;
    }

    /**
     * Built only from the two mapped ends, the same fields equals compares, so items that differ
     * only in mapping object or virtual flag hash and compare alike.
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
        // Exact class comparison, so an instance of a subclass never equals a plain MappingItem.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MappingItem other = (MappingItem) obj;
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
}
