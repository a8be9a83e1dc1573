/*
 * Builds a tree of Loop and Segment nodes from an Hl7v2ElemNode structure and indexes every
 * segment by name, then picks which definition an incoming segment name most likely refers to.
 * init walks the children depth first and gives each node the next order number, so order follows
 * a pre-order traversal; a child whose name starts with "Loop-" becomes a Loop, any other child a
 * Segment. lookup scores each same-named candidate by its order and parent relative to the segment
 * being processed and returns the best one.
 */
package org.talend.transform.io.hl7v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SegmentLookup {

    /**
     * Segment name to every Segment with that name, in traversal order; LinkedHashMap keeps names
     * in first-seen order.
     */
    private final Map<String, List<Segment>> _segments = new LinkedHashMap<>();
    private final Loop                       _rootLoop;

    public SegmentLookup(Hl7v2ElemNode elemNode) {
        _rootLoop = new Loop(elemNode);

        init(_rootLoop);
    }

    /**
     * Returns the highest order number used in this loop's subtree so the caller continues after
     * it. If the root has order 0 and children A, Loop-X holding B and C, then D: A=1, Loop-X=2,
     * B=3, C=4, D=5.
     */
    private long init(Loop loop) {
        Hl7v2ElemNode elemNode = loop.getElemNode();
        int len = elemNode.getChildren().size();
        long order = loop.getOrder();
        boolean firstMandatorySegmentFound = false;
        for (int i = 0; i < len; i++) {
            Hl7v2ElemNode childNode = elemNode.getChildAt(i);
            if (childNode.getName().startsWith("Loop-")) {
                // The loop takes its number before its children, and the recursion returns the
                // last number its subtree used.
                Loop childLoop = new Loop(loop, childNode, i, ++order);
                order = init(childLoop);
                loop.getChildren().add(childLoop);
            } else {
                Segment childSegment = new Segment(loop, childNode, i, ++order);
                loop.getChildren().add(childSegment);

                List<Segment> segments = _segments.get(childSegment.getName());
                if (segments == null) {
                    segments = new ArrayList<>();
                }
                // Appending keeps definition order, which findFirst and the tie-breaking in lookup
                // rely on.
                segments.add(childSegment);
                _segments.put(childSegment.getName(), segments);

                // Triggers: an optional segment at index 0, plus the first segment with a minimum
                // occurrence above zero. With children PID (optional) then PV1 (mandatory), both
                // become triggers; once a mandatory segment is found, no later segment becomes a
                // trigger.
                if (!firstMandatorySegmentFound) {
                    if (childNode.getOccurMinTimes() > 0) {
                        firstMandatorySegmentFound = true;
                        loop.addTrigger(childSegment.getName());
                    } else if (i == 0) {
                        loop.addTrigger(childSegment.getName());
                    }
                }
            }
        }
        // Records the last order number in this subtree, covering nested loops.
        loop.setMaxChildOrder(order);

        return order;
    }

    /**
     * Returns null for an unknown name and the single match without scoring. With several matches,
     * curSeg must be non-null because its parent and order are read.
     */
    public Segment lookup(String segmentName, Segment curSeg) {
        List<Segment> matches = _segments.get(segmentName);

        if (matches == null || matches.size() == 0)
            return null;
        if (matches.size() == 1)
            return matches.get(0);

        List<Rank> ranking = new ArrayList<>(matches.size());

        for (Segment candidate : matches) {
            // The current segment itself wins at once if it can repeat.
            if (candidate.equals(curSeg) && curSeg.canIter()) {
                return candidate;
            } else if (candidate.getParent().equals(curSeg.getParent())) {
                if (candidate.getOrder() > curSeg.getOrder())
                    return candidate;
                else {
                    ranking.add(new Rank(candidate, 2));
                }
            } else if (candidate.getOrder() > curSeg.getOrder() && candidate.getParent().isAncestorOf(curSeg.getParent())) {
                ranking.add(new Rank(candidate, 4));
            } else if (candidate.isTrigger()) {

                if (candidate.getOrder() > curSeg.getOrder()) {
                    ranking.add(new Rank(candidate, 4));
                } else {
                    ranking.add(new Rank(candidate, 3));
                }
            } else if (candidate.getParent().isAncestorOf(curSeg.getParent())) {
                ranking.add(new Rank(candidate, 2));
            } else {
                ranking.add(new Rank(candidate, 1));
            }
        }

        // Highest score first; Collections.sort is stable, so among equal scores the
        // earliest-defined candidate comes first.
        Comparator<Rank> comparator = new Comparator<Rank>() {

            @Override
            public int compare(Rank c1, Rank c2) {
                return c2.score - c1.score;
            }

        };

        Collections.sort(ranking, comparator);

        // The ranking is never empty here: with two or more matches, every candidate either
        // returned above or was added.
        return ranking.get(0).candidate;
    }

    private class Rank {

        public final Segment candidate;
        public final int     score;

        public Rank(Segment candidate, int score) {
            this.candidate = candidate;
            this.score = score;
        }

    }

    /**
     * Returns the first-defined segment with this name, or null, without considering the current
     * position.
     */
    public Segment findFirst(String segmentName) {
        List<Segment> matches = _segments.get(segmentName);

        if (matches == null || matches.size() == 0)
            return null;

        return matches.get(0);
    }

    public Map<String, List<Segment>> getSegments() {
        return _segments;
    }

    public Loop getRootLoop() {
        return _rootLoop;
    }
}
