/*
 * Sits between the parser and a target handler and buffers each segment's events instead of
 * forwarding them. startSegment opens a new buffer keyed by the segment's position within its
 * parent, and the element and endSegment calls append to the most recent buffer. On every loop
 * start or end, the buffers are sorted by that position, replayed to the target and cleared, and
 * only then is the loop event itself forwarded. As a result, segments between two loop boundaries
 * reach the target in model order rather than input order. Warnings and errors are not buffered.
 */
package org.talend.transform.io.edi.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.talend.transform.io.edi.model.EdiCompositeElement;
import org.talend.transform.io.edi.model.EdiLoop;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSimpleElement;

/**
 * Wrapper event handler that records the events of each segment (including all its elements) and, when a loop starts or
 * ends, sorts the recorded segments by their position within the parent and replays their events in that order to the
 * underlying event handler.
 */
public class EdiSegmentReorderHandler implements EdiEventHandler, EdiErrorHandler {

    private final EdiEventHandler _targetEventHandler;
    private final EdiErrorHandler _targetErrorHandler;
    private final EdiLocator _locator;
    /**
     * Buffers recorded since the last loop event, held in arrival order until sorted. Only loop
     * events drain them.
     */
    private final List<SegmentEvents> _segmentEvents = new ArrayList<>();
    /**
     * The buffer that receives element and endSegment events. startSegment must come first, or
     * this is null.
     */
    private SegmentEvents _currentSegmentEvents;

    public EdiSegmentReorderHandler(EdiEventHandler targetEventHandler, EdiErrorHandler targetErrorHandler,
            EdiLocator locator) {
        _targetEventHandler = targetEventHandler;
        _targetErrorHandler = targetErrorHandler;
        _locator = locator;
    }

    @Override
    public void startLoop(EdiLoop loop) {
        // Segments recorded before the loop starts belong to the enclosing level, so they are
        // replayed before the target sees the loop start.
        sortReplayAndDrain();

        _targetEventHandler.startLoop(loop);
    }

    @Override
    public void startSegment(EdiSegment segment) {
        // This position is the sort key. Collections.sort is stable, so segments with equal
        // positions keep their arrival order.
        _currentSegmentEvents = new SegmentEvents(segment.getPositionWithinParent());
        _currentSegmentEvents._events.add(new StartSegmentEvent(segment));
        _segmentEvents.add(_currentSegmentEvents);
    }

    @Override
    public void startSimpleElement(EdiSimpleElement element) {
        _currentSegmentEvents._events.add(new StartSimpleElementEvent(element));
    }

    @Override
    public void setSimpleElementValue(EdiSimpleElement element, String value) {
        _currentSegmentEvents._events.add(new SetSimpleElementValueEvent(element, value));
    }

    @Override
    public void endSimpleElement(EdiSimpleElement element) {
        _currentSegmentEvents._events.add(new EndSimpleElementEvent(element));
    }

    @Override
    public void startCompositeElement(EdiCompositeElement element) {
        _currentSegmentEvents._events.add(new StartCompositeElementEvent(element));
    }

    @Override
    public void endCompositeElement(EdiCompositeElement element) {
        _currentSegmentEvents._events.add(new EndCompositeElementEvent(element));
    }

    @Override
    public void endSegment(EdiSegment segment) {
        _currentSegmentEvents._events.add(new EndSegmentEvent(segment));
    }

    @Override
    public void endLoop(EdiLoop loop) {
        // Segments inside the ending loop must be replayed before its endLoop, or the target would
        // see them after the loop closed.
        sortReplayAndDrain();

        _targetEventHandler.endLoop(loop);
    }

    @Override
    public void warning(String message, String identifyingPath, int errorNum, EdiLocator location) {
        // Forwarded immediately, so the target can receive a warning or error before the events of
        // segments that were recorded earlier but are still buffered.
        _targetErrorHandler.warning(message, identifyingPath, errorNum, location);
    }

    @Override
    public void error(String message, String identifyingPath, int errorNum, EdiLocator location) {
        _targetErrorHandler.error(message, identifyingPath, errorNum, location);
    }

    private void sortReplayAndDrain() {
        // For example, segments recorded with positions 3, 1, 2 replay as 1, 2, 3. Integer.compare
        // avoids the overflow that subtracting the two values could cause.
        Collections.sort(_segmentEvents, new Comparator<SegmentEvents>() {

            @Override
            public int compare(SegmentEvents o1, SegmentEvents o2) {
                return Integer.compare(o1._order, o2._order);
            }
        });
        _segmentEvents.forEach(se -> se.replay());
        // Clearing here ensures each recorded segment is replayed exactly once.
        _segmentEvents.clear();
    }

    private class SegmentEvents {

        private final int _order;
        private final List<Event> _events = new ArrayList<>();

        public SegmentEvents(int order) {
            _order = order;
        }

        public void replay() {
            _events.forEach(ev -> ev.replay());
        }
    }

    private abstract class Event {

        /**
         * Snapshot of the shared locator taken when the event was recorded, during the parser's
         * original pass.
         */
        final long _offset;
        final long _line;
        final long _column;

        public Event() {
            _offset = _locator.getOffset();
            _line = _locator.getLongLine();
            _column = _locator.getLongColumn();
        }

        /**
         * Puts the locator back where the event was recorded, so that a target reading the shared
         * locator during replay sees the original input position rather than the parser's current
         * one. Each subclass calls this before forwarding.
         */
        public void replay() {
            _locator.setOffset(_offset);
            _locator.setLongLine(_line);
            _locator.setLongColumn(_column);
        }
    }

    /**
     * Each event subclass holds just the arguments of one handler call and re-issues that call on
     * the target after restoring the locator.
     */
    private class StartSegmentEvent extends Event {

        private final EdiSegment _segment;

        public StartSegmentEvent(EdiSegment segment) {
            _segment = segment;
        };

        @Override
        public void replay() {
            super.replay();
            _targetEventHandler.startSegment(_segment);
        }

    }

    private class EndSegmentEvent extends Event {

        private final EdiSegment _segment;

        public EndSegmentEvent(EdiSegment segment) {
            _segment = segment;
        };

        @Override
        public void replay() {
            super.replay();
            _targetEventHandler.endSegment(_segment);
        }

    }

    private class StartSimpleElementEvent extends Event {

        private final EdiSimpleElement _element;

        public StartSimpleElementEvent(EdiSimpleElement element) {
            _element = element;
        };

        @Override
        public void replay() {
            super.replay();
            _targetEventHandler.startSimpleElement(_element);
        }

    }

    private class SetSimpleElementValueEvent extends Event {

        private final EdiSimpleElement _element;
        private final String _value;

        public SetSimpleElementValueEvent(EdiSimpleElement element, String value) {
            _element = element;
            _value = value;
        };

        @Override
        public void replay() {
            super.replay();
            _targetEventHandler.setSimpleElementValue(_element, _value);
        }

    }

    private class EndSimpleElementEvent extends Event {

        private final EdiSimpleElement _element;

        public EndSimpleElementEvent(EdiSimpleElement element) {
            _element = element;
        };

        @Override
        public void replay() {
            super.replay();
            _targetEventHandler.endSimpleElement(_element);
        }

    }

    private class StartCompositeElementEvent extends Event {

        private final EdiCompositeElement _element;

        public StartCompositeElementEvent(EdiCompositeElement element) {
            _element = element;
        };

        @Override
        public void replay() {
            super.replay();
            _targetEventHandler.startCompositeElement(_element);
        }

    }

    private class EndCompositeElementEvent extends Event {

        private final EdiCompositeElement _element;

        public EndCompositeElementEvent(EdiCompositeElement element) {
            _element = element;
        };

        @Override
        public void replay() {
            super.replay();
            _targetEventHandler.endCompositeElement(_element);
        }

    }

}
