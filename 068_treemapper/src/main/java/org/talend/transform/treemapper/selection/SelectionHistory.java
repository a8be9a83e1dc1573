/*
 * Records the selection changes of one viewer as from/to pairs that can be stepped back and forth.
 * onNewSelectionEvent chains each new non-empty selection onto the top pair of the undo stack,
 * which is trimmed to limit entries; undoSelectionEvent moves the top pair to the redo stack and
 * returns its from side, and redoSelectionEvent moves it back and returns its to side. Before any
 * pair exists, a pending item holds the lone selection seen so far. Empty selections are never
 * recorded.
 */
package org.talend.transform.treemapper.selection;

import java.util.Stack;

import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionHistory {

    private static final int DEFAULT_LIMIT = 50;

    // static class

    private static class SelectionHistoryItem {

        private SelectionEvent fromSelectionEvent;

        private SelectionEvent toSelectionEvent;

        /**
         * An event is built only for a side whose selection and input are both non-null; otherwise
         * that side stays null, which is what the has...Event checks test.
         */
        public SelectionHistoryItem(final IStructuredSelection fromSelection, final Object fromInput,
                final IStructuredSelection toSelection, final Object toInput) {
            if ((fromInput != null) && (fromSelection != null)) {
                fromSelectionEvent = new SelectionEvent(fromInput, fromSelection);
            }
            if ((toInput != null) && (toSelection != null)) {
                toSelectionEvent = new SelectionEvent(toInput, toSelection);
            }
        }

        public boolean hasNotEmptyFromSelectionEvent() {
            if (fromSelectionEvent != null) {
                return true;
            }
            return false;
        }

        public SelectionEvent getFromSelectionEvent() {
            return fromSelectionEvent;
        }

        /**
         * Copies the event's selection and input instead of keeping the given instance, so from
         * and to do not share one object; null clears the side.
         */
        public void setFromSelectionEvent(final SelectionEvent event) {
            if (event == null) {
                setFromSelectionEvent(null, null);
            } else {
                setFromSelectionEvent(event.getSelection(), event.getInput());
            }
        }

        /**
         * An existing event object is overwritten in place, so a reference taken earlier from the
         * getter sees the new values; a null selection or input clears the side.
         */
        public void setFromSelectionEvent(final IStructuredSelection fromSelection, final Object fromInput) {
            if ((fromSelection == null) || (fromInput == null)) {
                fromSelectionEvent = null;
                return;
            }
            if (fromSelectionEvent == null) {
                fromSelectionEvent = new SelectionEvent(fromInput, fromSelection);
            } else {
                fromSelectionEvent.setInput(fromInput);
                fromSelectionEvent.setSelection(fromSelection);
            }
        }

        public boolean hasNotEmptyToSelectionEvent() {
            if (toSelectionEvent != null) {
                return true;
            }
            return false;
        }

        public SelectionEvent getToSelectionEvent() {
            return toSelectionEvent;
        }

        public void setToSelectionEvent(final SelectionEvent event) {
            if (event == null) {
                setToSelectionEvent(null, null);
            } else {
                setToSelectionEvent(event.getSelection(), event.getInput());
            }
        }

        public void setToSelectionEvent(final IStructuredSelection toSelection, final Object toInput) {
            if ((toSelection == null) || (toInput == null)) {
                toSelectionEvent = null;
                return;
            }
            if (toSelectionEvent == null) {
                toSelectionEvent = new SelectionEvent(toInput, toSelection);
            } else {
                toSelectionEvent.setInput(toInput);
                toSelectionEvent.setSelection(toSelection);
            }
        }
    }

    public static class SelectionEvent {

        private Object input;

        private IStructuredSelection selection;

        public SelectionEvent(final Object input, final IStructuredSelection selection) {
            this.input = input;
            this.selection = selection;
        }

        public void setInput(final Object input) {
            this.input = input;
        }

        public void setSelection(final IStructuredSelection selection) {
            this.selection = selection;
        }

        public Object getInput() {
            return input;
        }

        public IStructuredSelection getSelection() {
            return selection;
        }

        public boolean hasNotEmptySelection() {
            if ((selection != null) && !selection.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    private int limit;

    /**
     * Oldest pair at the bottom; the top pair's to side is the last recorded selection.
     */
    private Stack<SelectionHistoryItem> undoSelectionStack = new Stack<SelectionHistoryItem>();

    private Stack<SelectionHistoryItem> redoSelectionStack = new Stack<SelectionHistoryItem>();

    /**
     * Set only while both stacks are empty.
     */
    private SelectionHistoryItem pendingHistoryItem;

    public SelectionHistory() {
        this(DEFAULT_LIMIT);
    }

    public SelectionHistory(final int limit) {
        this.limit = limit;
    }

    public void onNewSelectionEvent(final IStructuredSelection selection, final Object input) {

        // Not recorded; a pending selection moves to the from side so that undo can return to it.
        if (selection.isEmpty()) {
            if ((pendingHistoryItem != null) && pendingHistoryItem.hasNotEmptyToSelectionEvent()) {
                pendingHistoryItem.setFromSelectionEvent(pendingHistoryItem.getToSelectionEvent());
                pendingHistoryItem.setToSelectionEvent(null, null);
            }
            return;
        }

        // Top A→B and a new selection C push B→C and drop the redo stack; selecting B again adds
        // nothing, so applying an undone or redone selection leaves history alone.
        if (!undoSelectionStack.isEmpty()) {
            final SelectionHistoryItem previousHistoryItem = undoSelectionStack.peek();
            if (!previousHistoryItem.getToSelectionEvent().getSelection().equals(selection)) {
                final SelectionHistoryItem newHistoryItem = new SelectionHistoryItem(previousHistoryItem.getToSelectionEvent()
                        .getSelection(), previousHistoryItem.getToSelectionEvent().getInput(), selection, input);
                pushOnUndoStack(newHistoryItem);
                redoSelectionStack.clear();
            }

        } else if (!redoSelectionStack.isEmpty()) {
            // Everything was undone and the oldest pair sits on top of redo. Redo top A→B:
            // selecting A is ignored, selecting D rewrites the pair to A→D and moves it back to
            // undo, dropping the rest of redo.
            final SelectionHistoryItem historyItem = redoSelectionStack.peek();
            if (!historyItem.getFromSelectionEvent().getSelection().equals(selection)) {
                redoSelectionStack.clear();
                historyItem.setToSelectionEvent(selection, input);
                pushOnUndoStack(historyItem);
            }

        } else {

            // First selection: it waits as pending until a second, different one arrives to pair
            // with.
            if (pendingHistoryItem == null) {
                pendingHistoryItem = new SelectionHistoryItem(null, null, selection, input);
            } else {
                // A repeat of the pending selection is ignored; otherwise the old to side becomes
                // the from side. With no to side, after an empty selection, the from side set then
                // is kept.
                if (pendingHistoryItem.hasNotEmptyToSelectionEvent()) {
                    if (pendingHistoryItem.getToSelectionEvent().getSelection().equals(selection)) {
                        return;
                    }
                    pendingHistoryItem.setFromSelectionEvent(pendingHistoryItem.getToSelectionEvent());
                }
                pendingHistoryItem.setToSelectionEvent(selection, input);
                pushOnUndoStack(pendingHistoryItem);
                pendingHistoryItem = null;
            }
        }
    }

    /**
     * Stack push appends, so index 0 holds the oldest pair, and removing it keeps the size at
     * limit.
     */
    protected void pushOnUndoStack(final SelectionHistoryItem event) {
        if (undoSelectionStack.size() == limit) {
            undoSelectionStack.remove(0);
        }
        undoSelectionStack.push(event);
    }

    /**
     * Without pairs, undo is possible only when the pending item has a from side, which an empty
     * selection gives it.
     */
    public boolean canUndoSelectionEvent() {
        if (undoSelectionStack.isEmpty() && ((pendingHistoryItem == null) || !pendingHistoryItem.hasNotEmptyFromSelectionEvent())) {
            return false;
        }
        return true;
    }

    public SelectionEvent undoSelectionEvent() {
        if (!undoSelectionStack.isEmpty()) {
            final SelectionHistoryItem historyItem = undoSelectionStack.pop();
            redoSelectionStack.push(historyItem);
            pendingHistoryItem = null;
            return historyItem.getFromSelectionEvent();
        }

        // No pairs: the pending from side is moved to the to side and returned, so it can be
        // undone only once and a later selection pairs with it. Returns null when there is nothing
        // to undo.
        if (pendingHistoryItem != null) {
            final SelectionEvent selectionEvent = pendingHistoryItem.getFromSelectionEvent();
            pendingHistoryItem.setFromSelectionEvent(null);
            pendingHistoryItem.setToSelectionEvent(selectionEvent);
            return selectionEvent;
        }

        return null;
    }

    public boolean canRedoSelectionEvent() {
        return !redoSelectionStack.isEmpty();
    }

    public SelectionEvent redoSelectionEvent() {
        if (!redoSelectionStack.isEmpty()) {
            final SelectionHistoryItem historyItem = redoSelectionStack.pop();
            undoSelectionStack.push(historyItem);
            pendingHistoryItem = null;
            return historyItem.getToSelectionEvent();
        }
        return null;
    }

    public void clear() {
        pendingHistoryItem = null;
        undoSelectionStack.clear();
        redoSelectionStack.clear();
    }

}
