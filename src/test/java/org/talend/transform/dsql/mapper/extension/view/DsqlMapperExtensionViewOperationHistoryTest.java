/*
 * Checks that the mapper extension's operation history keeps its undo limit. It also checks that a
 * step whose execute returns a cancel status is never undone. Each Step records in its done
 * counter how often it is in effect. So the counters show which steps the history executed and
 * which it undid.
 */
package org.talend.transform.dsql.mapper.extension.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

/** Undo and redo of the mapper extension's operations. */
class DsqlMapperExtensionViewOperationHistoryTest {

    /** A step that counts how often it is in effect; a cancelled one does nothing. */
    static class Step extends AbstractOperation {

        /**
         * execute returns this status. Only an OK status increments done.
         */
        final IStatus status;

        /**
         * Executed steps raise this count and undone ones lower it, so after undo it is 0 for an
         * undone step and 1 for a step still done.
         */
        int done;

        Step(IUndoContext context, IStatus status) {
            super("step");
            addContext(context);
            this.status = status;
        }

        @Override
        public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
            if (status.isOK()) {
                done++;
            }
            return status;
        }

        @Override
        public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
            return execute(monitor, info);
        }

        @Override
        public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
            // The decrement has no guard. If the history undid the cancelled step, its count would
            // fall to -1 rather than stay 0.
            done--;
            return Status.OK_STATUS;
        }
    }

    @Test
    void keepsTheUndoLimitAndNeverUndoesACancelledStep() {
        IUndoContext context = new ObjectUndoContext(this);
        DsqlMapperExtensionViewOperationHistory history = new DsqlMapperExtensionViewOperationHistory();
        // The limit of 2 means that after three steps only the last two can be undone.
        history.setup(context, 2);
        Step first = new Step(context, Status.OK_STATUS);
        Step second = new Step(context, Status.OK_STATUS);
        Step third = new Step(context, Status.OK_STATUS);
        history.execute(first);
        history.execute(second);
        history.execute(third);
        // The loop stops when canUndo is false, after second and third, leaving first.done at 1.
        while (history.canUndo()) {
            history.undo();
        }
        // two levels of undo: the first step stays done
        assertEquals(1, first.done);
        assertEquals(0, second.done);
        assertEquals(0, third.done);

        Step done = new Step(context, Status.OK_STATUS);
        Step cancelled = new Step(context, Status.CANCEL_STATUS);
        history.execute(done);
        // The cancelled step never changes its count. The single undo goes to done, which lowers
        // it to 0, and nothing is left to undo.
        history.execute(cancelled);
        history.undo();
        assertEquals(0, cancelled.done);
        assertEquals(0, done.done);
        assertFalse(history.canUndo());
    }
}
