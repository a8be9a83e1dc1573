/*
 * A simple data element with a value type, a length and a code set of allowed Code entries; its
 * setters chain through self() like the other nodes.
 */
package org.talend.transform.parser.edifact.specs.model;

import java.util.ArrayList;
import java.util.List;

public class Element extends CompositeOrElementBase<Element> {
    public static enum Type {
        ALPHABETIC, NUMERIC, ALPHANUMERIC, ID
    }

    private Type _type;

    /**
     * Stays 0 until setLength is called.
     */
    private int _length;

    /**
     * Final list returned directly by getCodeSet, so code entries are added to it in place.
     */
    private final List<Code> _codeSet = new ArrayList<>();

    public Type getType() {
        return _type;
    }

    public Element setType(Type type) {
        _type = type;
        return self();
    }

    public int getLength() {
        return _length;
    }

    public Element setLength(int length) {
        _length = length;
        return self();
    }

    public List<Code> getCodeSet() {
        return _codeSet;
    }

    @Override
    Element self() {
        return this;
    }

    /**
     * Extends the base copy with type and length; the code set is not copied, so the target keeps
     * its own list.
     */
    @Override
    public Element copyTo(Element result) {
        super.copyTo(result);
        result.setType(_type);
        result.setLength(_length);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(super.toString());
        builder.append(", type=").append(_type);
        builder.append(", length=").append(_length);
        if (!_codeSet.isEmpty()) {
            builder.append(", codeSet=").append(_codeSet);
        }
        builder.append("}");
        return builder.toString();
    }

}
