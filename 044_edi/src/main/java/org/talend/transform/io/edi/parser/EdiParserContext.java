/*
 * Tracks where the parser stands in the nested loop model of an EDI message, using a stack of loop
 * contexts whose top is the loop being filled. startSegment looks for each parsed segment first in
 * the current loop and then in enclosing loops, closing the inner ones. If the match is a nested
 * loop, it descends into it, pushing a context for each level. Bounded loops and HL loops also
 * keep stacks of LS loop numbers and HL sequence numbers, which change as their contexts open and
 * close. Each push and pop is reported to the LoopChangeListener, and tearDown closes whatever is
 * still open at the end.
 */
package org.talend.transform.io.edi.parser;

import java.util.Stack;

import org.talend.transform.io.edi.model.EdiBoundedLoop;
import org.talend.transform.io.edi.model.EdiHLLoop;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSegmentOrLoop;

/**
 * Management of the context while parsing an EDI document
 */
public class EdiParserContext {

    /**
     * Open loop contexts. The bottom one is for _mainLoop and is created by the first startSegment
     * call. The top one is the loop that segments are matched against first.
     */
    private final Stack<EdiLoopContext> _loops = new Stack<>();
    private final EdiLoop _mainLoop;
    private final LoopChangeListener _loopChangeListener;
    private final EdiErrorHandler _errorHandler;
    /**
     * LS loop numbers of enclosing bounded loops that carried their own number. The top one is
     * handed to a nested bounded loop that has none.
     */
    private final Stack<String> _lsLoopNumbers = new Stack<>();
    /**
     * Sequence numbers of open HL loops. The top value plus one is the default for the next HL
     * loop opened, and the default is -1 when none is open.
     */
    private Stack<Integer> _hlSequenceNumbers = new Stack<>();

    public EdiParserContext(EdiLoop loop, LoopChangeListener loopChangeListener, EdiErrorHandler errorHandler) {
        _mainLoop = loop;
        _loopChangeListener = loopChangeListener;
        _errorHandler = errorHandler;
    }

    /**
     * Start a new segment
     * 
     * @param parsedSegment
     *            segment that has been parsed
     * @return segment in the model
     */
    public EdiSegment startSegment(EdiParsedSegment parsedSegment) {
        // The first segment, or the first after tearDown, opens the main loop context, which has
        // no starting segment.
        if (_loops.isEmpty()) {
            startNewLoopContext(_mainLoop, null);
        }
        // The current loop is searched first, so a segment that an ancestor also accepts stays in
        // the innermost loop that accepts it.
        int index = indexInCurrentLoop(parsedSegment);
        if (index == -1) {
            index = indexInAncestor(parsedSegment);
        }
        if (index == -1) {
            // Not found in any open loop: the stack is left as it was and the caller gets null.
            return null;
        }
        return startSegmentAtIndex(parsedSegment, index);
    }

    /**
     * To be called at the end of the parsing. Will close pending loops (but will not raise errors for missing closing segments)
     */
    public void tearDown() {
        while (!_loops.isEmpty()) {
            endCurrentLoop();
        }
    }

    private int indexInCurrentLoop(EdiParsedSegment parsedSegment) {
        EdiLoopContext loopContext = _loops.peek();
        return loopContext.indexOf(parsedSegment);
    }

    private int indexInAncestor(EdiParsedSegment parsedSegment) {
        // The search starts at size-2 because the top context was already searched, and it walks
        // outward so the closest ancestor wins.
        for (int i = _loops.size() - 2; i >= 0; i--) {
            int index = _loops.get(i).indexOf(parsedSegment);
            if (index > -1) {
                // found in ancestor
                for (int j = _loops.size() - 1; j > i; j--) {
                    endCurrentLoop();
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * Records the position in the top context. If that position holds a loop, it pushes a context
     * for the loop and recurses with the same parsed segment so the segment is matched again
     * inside it. The recursion stops at the first level where the position holds a segment.
     */
    private EdiSegment startSegmentAtIndex(EdiParsedSegment parsedSegment, int index) {
        EdiLoopContext loopContext = _loops.peek();

        loopContext.setCurrentIndex(index, parsedSegment);
        EdiSegmentOrLoop segOrLoop = loopContext.getSegmentOrLoop(index);
        if (segOrLoop instanceof EdiSegment) {
            return (EdiSegment) segOrLoop;
        }
        EdiLoop nestedLoop = (EdiLoop) segOrLoop;
        // start new loop context
        startNewLoopContext(nestedLoop, parsedSegment);

        int nestedIndex = indexInCurrentLoop(parsedSegment);
        return startSegmentAtIndex(parsedSegment, nestedIndex);
    }

    /**
     * parsedSegment is the segment that opened the loop. It is null for the main loop.
     */
    private EdiLoopContext startNewLoopContext(EdiLoop loop, EdiParsedSegment parsedSegment) {
        EdiLoopContext newContext = null;
        if (loop instanceof EdiBoundedLoop) {
            // init LS number
            EdiBoundedLoopContext lsContext = new EdiBoundedLoopContext((EdiBoundedLoop) loop, parsedSegment, _errorHandler);
            // A bounded loop without its own LS number inherits the enclosing one, or null. Only
            // loops with their own number push onto _lsLoopNumbers.
            if (lsContext.getLsLoopNumber() == null) {
                lsContext.setLsLoopNumber(_lsLoopNumbers.isEmpty() ? null : _lsLoopNumbers.peek());
            } else {
                _lsLoopNumbers.push(lsContext.getLsLoopNumber());
            }
            newContext = lsContext;
        } else if (loop instanceof EdiHLLoop) {
            // For example, if the enclosing HL loop has sequence 3, the default passed in is 4.
            // Whatever getSequenceNumber then reports is what gets pushed.
            int defaultSequenceNumber = _hlSequenceNumbers.isEmpty() ? -1 : _hlSequenceNumbers.peek() + 1;
            EdiHLLoopContext loopHLContext = new EdiHLLoopContext((EdiHLLoop) loop, parsedSegment, defaultSequenceNumber, _errorHandler);
            _hlSequenceNumbers.push(loopHLContext.getSequenceNumber());
            newContext = loopHLContext;
        } else {
            newContext = new EdiLoopContext(loop, parsedSegment, _errorHandler);
        }
        _loops.push(newContext);
        _loopChangeListener.startedLoop(loop);
        return newContext;
    }

    /**
     * Pops the top context, undoes its entry on the number stacks and tells the listener. It does
     * nothing when no loop is open, so tearDown and indexInAncestor can call it freely.
     */
    private void endCurrentLoop() {
        if (_loops.isEmpty()) {
            return;
        }
        EdiLoopContext lc = _loops.pop();
        if (lc instanceof EdiBoundedLoopContext) {
            // change LS number
            if (((EdiBoundedLoopContext) lc).getLeLoopNumber() != null) {
                _lsLoopNumbers.pop();
            }
        } else if (lc instanceof EdiHLLoopContext) {
            _hlSequenceNumbers.pop();
        }
        _loopChangeListener.endedLoop(lc.getLoop());
    }

    /**
     * Returns the position last matched in the current loop, or -1 before the first segment.
     */
    public int getCurrentIndex() {
        if (_loops.isEmpty()) {
            // no loop yet
            return -1;
        }
        return _loops.peek().getCurrentIndex();
    }

    public EdiLoop getCurrentLoop() {
        if (_loops.isEmpty()) {
            return null;
        }
        return _loops.peek().getLoop();
    }

    /**
     * Handler for when a loop is started or ended
     */
    public interface LoopChangeListener {

        /**
         * Handles a started loop
         * 
         * @param loop
         *            model of the loop
         */
        void startedLoop(EdiLoop loop);

        /**
         * Handles an ended loop
         * 
         * @param loop
         *            model of the loop
         */
        void endedLoop(EdiLoop loop);
    }
}
