/*
 * Stores the shared node properties for its subclasses and implements each setter by assigning a
 * field and returning self(), which the concrete subclass overrides to return itself, so a chain
 * such as setTag(...).setName(...) keeps the subclass type. copyTo pushes all seven common fields
 * into another node through its setters. toString gives a comma-separated field list without
 * braces, which subclasses wrap.
 */
package org.talend.transform.parser.edifact.specs.model;

public abstract class CommonBase<T extends Common<T>> implements Common<T> {

    private String _pos;

    private String _tag;

    private String _name;

    private String _description;

    private String _note;

    private boolean _mandatory;

    /**
     * Starts at 1, so a node whose repeat count is never set counts as occurring once, while
     * mandatory starts false.
     */
    private int _repeats = 1;

    @Override
    public String getPos() {
        return _pos;
    }

    @Override
    public T setPos(String pos) {
        _pos = pos;
        return self();
    }

    @Override
    public String getTag() {
        return _tag;
    }

    @Override
    public T setTag(String deName) {
        _tag = deName;
        return self();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public T setName(String name) {
        _name = name;
        return self();
    }

    @Override
    public boolean isMandatory() {
        return _mandatory;
    }

    @Override
    public T setMandatory(boolean mandatory) {
        _mandatory = mandatory;
        return self();
    }

    @Override
    public int getRepeats() {
        return _repeats;
    }

    @Override
    public T setRepeats(int repeats) {
        _repeats = repeats;
        return self();
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public T setDescription(String description) {
        _description = description;
        return self();
    }

    @Override
    public String getNote() {
        return _note;
    }

    @Override
    public T setNote(String note) {
        _note = note;
        return self();
    }

    /**
     * Package-private hook that each subclass implements as return this; the setters rely on it to
     * return the concrete type without a cast.
     */
    abstract T self();

    /**
     * Copies only the scalar fields, then returns the same target so the call can be chained; list
     * fields declared in subclasses are not copied here.
     */
    public T copyTo(T result) {
        result.setDescription(_description);
        result.setMandatory(_mandatory);
        result.setName(_name);
        result.setNote(_note);
        result.setPos(_pos);
        result.setRepeats(_repeats);
        result.setTag(_tag);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("pos=").append(_pos);
        builder.append(", tag=").append(_tag);
        builder.append(", name=").append(_name);
        builder.append(", description=").append(_description);
        if (_note != null) {
            builder.append(", note=").append(_note);
        }
        builder.append(", mandatory=").append(_mandatory);
        builder.append(", repeats=").append(_repeats);
        return builder.toString();
    }
}
