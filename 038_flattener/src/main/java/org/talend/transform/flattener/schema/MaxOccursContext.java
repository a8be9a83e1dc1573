package org.talend.transform.flattener.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.transform.flattener.Messages;

/**
 * One node in a chain that runs from the root to the current repeatable element. Each node keeps
 * its source path and index. Nodes made by copy() are frozen: start, setIndex and end throw on
 * them.
 */
public class MaxOccursContext {

    private String _sourcePath = null;

    /**
     * The root keeps -1. Contexts made by start() begin at 0.
     */
    private int _index = -1;

    private List<String> _parentsInPivot;

    private MaxOccursContext _previous;

    private MaxOccursContext _next;

    private boolean _copied = false;

    public MaxOccursContext(String rootName) {
        // For example, rootName "a" gives "/a".
        _sourcePath = new StringBuilder("/").append(rootName).toString();
    }

    /**
     * Creates new context
     */
    private MaxOccursContext(String sourcePath, int index) {
        _sourcePath = sourcePath;
        _index = index;
    }

    /**
     * Return whether the context have reference to parent in pivot
     * 
     * @return a boolean
     */
    public boolean hasParentsInPivot() {
        if (_parentsInPivot == null || _parentsInPivot.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Adds a potential parent in pivot node
     * 
     * @param path
     *            the xpath of the parent (/a/maxOccurs-parent)
     */
    public void addParentInPivot(String path) {
        if (_parentsInPivot == null) {
            _parentsInPivot = new ArrayList<>();
        }

        _parentsInPivot.add(path);
    }

    /**
     * Removes the parent in the pivot
     * 
     * @param path
     *            the xpath of the parent (/a/maxOccurs-parent)
     */
    public void removeParentInPivot(String path) {
        // Works like a stack. Only the most recently added parent may be removed. Any other path
        // throws IllegalArgumentException.
        if (_parentsInPivot == null || _parentsInPivot.isEmpty()) {
            throw new IllegalStateException(Messages.getMessage("AvroFlattener.schema.maxOccursContext.cannotRemoveParent")); //$NON-NLS-1$
        }

        int lastParentInPivotIndex = _parentsInPivot.size() - 1;
        String lastParent = _parentsInPivot.get(lastParentInPivotIndex);
        if (!lastParent.equals(path)) {
            throw new IllegalArgumentException(Messages.getMessage("AvroFlattener.schema.maxOccursContext.invalidParent")); //$NON-NLS-1$
        }
        _parentsInPivot.remove(lastParentInPivotIndex);
    }

    /**
     * List the parents in pivot of the current context
     * 
     * @return a List of string
     */
    public List<String> getParentsInPivot() {
        // The list is created on the first add. Check hasParentsInPivot first, because a null list
        // cannot be wrapped here.
        return Collections.unmodifiableList(_parentsInPivot);
    }

    public int getParentsInPivotSize() {
        return _parentsInPivot.size();
    }

    /**
     * Gets the latest parent in pivot
     * 
     * @return a String
     */
    public String getLastParentInPivot() {
        // Throws if no parent has been added or all have been removed.
        return _parentsInPivot.get(_parentsInPivot.size() - 1);
    }

    /**
     * Copies the entries so the copied chain does not share its list with the original.
     */
    private void setParentsInPivot(List<String> parentsInPivot) {
        _parentsInPivot = new ArrayList<>();
        _parentsInPivot.addAll(parentsInPivot);
    }

    /**
     * Whether the context is root context
     * 
     * @return a boolean
     */
    public boolean isRoot() {
        if (_previous == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the root context
     * 
     * @return a MaxOccursContext
     */
    public MaxOccursContext getRoot() {
        MaxOccursContext root = this;
        while (root.hasPrevious()) {
            root = root.previous();
        }

        return root;
    }

    /**
     * Whether there is a previous going context
     * 
     * @return a boolean
     */
    public boolean hasPrevious() {
        if (_previous != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the previous going context
     * 
     * @return a MaxOccursContext
     */
    public MaxOccursContext previous() {
        return _previous;
    }

    /**
     * Whether there is next context
     * 
     * @return a boolean
     */
    public boolean hasNext() {
        if (_next != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the next context
     * 
     * @return a MaxOccursContext
     */
    public MaxOccursContext next() {
        return _next;
    }

    public String getSourcePath() {
        return _sourcePath;
    }

    public int getIndex() {
        return _index;
    }

    /**
     * Starts to follow maxOccurs repeatable element Will create a new context linked with the current context
     * 
     * @param sourcePath
     *            the xpath
     * @return a new MaxOccursContext
     */
    public MaxOccursContext start(String sourcePath) {
        // Frozen copies cannot grow, so a snapshot keeps the state it had when taken.
        if (_copied) {
            throw new IllegalStateException(Messages.getMessage("AvroFlattener.schema.maxOccursContext.invalidStart")); //$NON-NLS-1$
        }

        // Linking replaces any existing next of this context.
        MaxOccursContext context = new MaxOccursContext(sourcePath, 0);
        link(context);
        return context;
    }

    /**
     * Sets the index for maxOccurs repeatable element
     * 
     * @param index
     *            an index
     */
    public void setIndex(int index) {
        if (_copied) {
            throw new IllegalStateException(Messages.getMessage("AvroFlattener.schema.maxOccursContext.invalidUpdate")); //$NON-NLS-1$
        }

        _index = index;
    }

    /**
     * Ends the repeatable context managed by this context Will clean next and return the previous context (if any)
     * 
     * @param sourcePath
     *            the xpath of the starting context
     * @return the previous context if any
     */
    public MaxOccursContext end(String sourcePath) {
        if (_copied) {
            throw new IllegalStateException(Messages.getMessage("AvroFlattener.schema.maxOccursContext.invalidEnd")); //$NON-NLS-1$
        }

        // The path must match the one given to start(). This catches unbalanced start/end calls.
        if (!_sourcePath.equals(sourcePath)) {
            throw new IllegalArgumentException(
                    Messages.getMessage("AvroFlattener.schema.maxOccursContext.invalidSourcePath", sourcePath)); //$NON-NLS-1$
        }

        // Never call this on the root, whose previous is null. The next link of this context is
        // left as it is.
        MaxOccursContext parent = _previous;
        _previous = null;
        parent.setNext(null);
        return parent;
    }

    private void setPrevious(MaxOccursContext previous) {
        _previous = previous;
    }

    private void setNext(MaxOccursContext next) {
        _next = next;
    }

    private void link(MaxOccursContext context) {
        setNext(context);
        context.setPrevious(this);
    }

    private void setCopied() {
        _copied = true;
    }

    /**
     * Copies the whole chain beginning at the root
     * 
     * @return the topmost copied context
     */
    public MaxOccursContext copy() {
        // Always copies from the root, whatever node it is called on, and returns the copy of the
        // root.
        MaxOccursContext root = getRoot();
        return root.doCopy();
    }

    private MaxOccursContext doCopy() {
        MaxOccursContext context = new MaxOccursContext(_sourcePath, _index);

        if (hasParentsInPivot()) {
            // An empty or missing list leaves the copy's list null.
            context.setParentsInPivot(_parentsInPivot);
        }

        if (hasNext()) {
            // Recurses once per node down the chain. The private setters used by link() bypass the
            // frozen flag.
            context.link(_next.doCopy());
        }

        context.setCopied();
        return context;
    }

    private void populateBuffer(StringBuilder buf, MaxOccursContext ctx) {
        buf.append("["); //$NON-NLS-1$
        buf.append(ctx.getSourcePath());
        buf.append(" : "); //$NON-NLS-1$
        buf.append(ctx.getIndex());
        buf.append("]"); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        // The root is skipped. For example, root then "/a" at index 2 prints "[/a : 2]".
        MaxOccursContext ctx = getRoot();

        while (ctx != null) {
            if (!ctx.isRoot()) {
                populateBuffer(buf, ctx);
            }

            ctx = ctx.next();
        }

        return buf.toString();
    }

}
