package org.talend.transform.dsql.map.services.utils;

import java.util.List;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.LimitNode;
import org.talend.maplang.mql.parser.model.OffsetNode;
import org.talend.maplang.mql.parser.model.OrderByNode;
import org.talend.maplang.mql.parser.model.SelectNode;

/**
 * Static helpers that build, merge and compare Range and Location values of parsed nodes and
 * tokens; a Range passed in may be null, valid or invalid.
 */
public class RangeUtils {

    /**
     * Finds the first valid range of an EL expression node picking "child" ranges if necessary.
     * 
     * @param exprNode the root EL expression node
     * @return the first valid range, possibly null if not found.
     */
    public static Range getFirstValidRange(ELNode exprNode) {
        // Pre-order search: a valid own range wins, else the first child whose subtree has one.
        // When nothing is valid, the result is the last child's result or the node's own range, so
        // it can be an invalid non-null range as well as null.
        Range range = exprNode.getRange();
        if (range == null || !range.isValid()) {
            if (exprNode.hasChildren()) {
                for (ELNode child : exprNode.getChildren()) {
                    range = getFirstValidRange(child);
                    if (range != null && range.isValid()) {
                        break;
                    }
                }
            }
        }
        return range;
    }

    /**
     * Returns range of {@link SelectNode}, from the beginning of the select (or of its from node) to the end of
     * its last order by, limit, offset or assign content element.
     *
     * @param selectNode
     *            The node.
     * @return The range.
     */
    public static Range getFullRange(SelectNode selectNode) {

        // The end may be null when the select has no order by, limit, offset or assign content,
        // because the select's own end location is not taken into account.
        Location beginLocation = getBeginLocation(selectNode);
        Location endLocation = getEndLocation(selectNode);

        return new Range(beginLocation, endLocation);
    }

    /**
     * Returns minimum begin location of {@link SelectNode}. If the from node is provided, then it is taken into
     * account.
     *
     * @param selectNode The node.
     * @return The begin location.
     */
    private static Location getBeginLocation(SelectNode selectNode) {
        // Starts at null, so the first Location.min call gets null as one operand. The from node,
        // when present, and the select must both have a range.
        Location begin = null;
        if (selectNode.getFromNode() != null) {
            begin = Location.min(begin, selectNode.getFromNode().getRange().getBeginLocation());
        }
        begin = Location.min(begin, selectNode.getRange().getBeginLocation());
        return begin;
    }

    /**
     * Returns the maximum end locations of the select automation.
     *
     * @param selectNode The node.
     * @return The end location.
     */
    private static Location getEndLocation(SelectNode selectNode) {
        Location end = null;
        if (selectNode.hasOrderByNode()) {
            for (OrderByNode orderBy : selectNode.getOrderByNodes()) {
                // When a direction is present its range is used instead of the expression's range.
                if (orderBy.getDirectionRange() != null) {
                    end = Location.max(end, orderBy.getDirectionRange().getEndLocation());
                } else if (orderBy.getELNode() != null) {
                    end = Location.max(end, orderBy.getELNode().getFullRange().getEndLocation());
                }
            }
        }
        LimitNode limit = selectNode.getLimitNode();
        if (limit != null && limit.getELNode() != null) {
            end = Location.max(end, limit.getELNode().getFullRange().getEndLocation());
        }
        OffsetNode offset = selectNode.getOffsetNode();
        if (offset != null && offset.getELNode() != null) {
            end = Location.max(end, offset.getELNode().getFullRange().getEndLocation());
        }
        // A plain assign content takes precedence: conditional assign contents are then ignored.
        if (selectNode.hasAssignContentNode()) {
            AssignContentNode assignContentNode = selectNode.getAssignContentNode();
            if (assignContentNode.getRange() != null) {
                end = Location.max(end, assignContentNode.getRange().getEndLocation());
            }
        } else if (selectNode.hasConditionalAssignContentNodes()) {
            for (ConditionalAssignContentNode conditionalAssignNode : selectNode.getConditionalAssignContentNodes()) {
                if (conditionalAssignNode.getRange() != null) {
                    end = Location.max(end, conditionalAssignNode.getRange().getEndLocation());
                }
            }
        }
        return end;
    }

    /**
     * Merge all variable's range.
     *
     * @param fragmentNode
     *            The Fragment node.
     * @return The range.
     */
    public static Range getVariableRange(FragmentNode fragmentNode) {
        Range range = null;
        if (fragmentNode.hasVariableNodes()) {
            List<AbstractVariableNode> variableNodes = fragmentNode.getVariableNodes();
            Range varRange;
            for (AbstractVariableNode varNode : variableNodes) {
                varRange = varNode.getRange();
                // The first variable with a valid range is copied. An invalid range makes
                // copyRange return null, so the next variable is tried. Copying means a single
                // variable's own Range object is never returned.
                if (range == null) {
                    if (varRange != null) {
                        // copy of range
                        range = copyRange(varRange);
                    }
                } else {
                    if (varRange != null) {
                        // Later ranges go through Range.merge, not through merge of this class.
                        range = Range.merge(range, varRange);
                    }
                }
            }
        }
        return range;
    }

    /**
     * Rebuilds the range from line and column values; null or invalid input gives null.
     */
    private static Range copyRange(Range range) {
        Range copy = null;
        if (range != null && range.isValid()) {
            return new Range(range.getBeginLocation().getLine(), range.getBeginLocation().getColumn(), range.getEndLocation().getLine(),
                    range.getEndLocation().getColumn());
        }
        return copy;
    }

    /**
     * @param token The token.
     * @return The range.
     */
    public static Range getRange(Token token) {
        return new Range(token.getBeginLine(), token.getBeginColumn(), token.getEndLine(), token.getEndColumn());
    }

    /**
     * Gives the range of the variable in the tokens.
     * VARIABLE : complete range from begin to end.
     * HPATH : take only the first variable.
     * @param token A token containing variable.
     * @return The range.
     */
    public static Range getVariableRange(Token token) {
        // Example: an HPATH image "abc.def[0]" beginning at column 10. The '[' at index 7 cuts it
        // to "abc.def" with end 16, then the '.' at index 3 cuts it to "abc" with end 12, the
        // column of the last 'c'. Any other token type, or an HPATH with neither separator, keeps
        // end column 0.
        int endPosition = 0;
        if (token.getType() == FragmentConstants.TokenType.VARIABLE) {
            endPosition = token.getEndColumn();
        } else if (token.getType() == FragmentConstants.TokenType.HPATH) {
            String path = token.getImage();
            int nextSquareBracketIndex = path.indexOf("[");
            // A separator at index 0 is ignored, so the previous end column is kept.
            if (nextSquareBracketIndex > 0) {
                path = path.substring(0, nextSquareBracketIndex);
                int endVariable = nextSquareBracketIndex - 1;
                endPosition= endVariable + token.getBeginColumn();
            }
            int nextDotIndex = path.indexOf(".");
            if (nextDotIndex > 0) {
                path = path.substring(0, nextDotIndex);
                int endVariable = nextDotIndex - 1;
                endPosition = endVariable + token.getBeginColumn();
            }
        }
        return new Range(token.getBeginLine(), token.getBeginColumn(), token.getEndLine(), endPosition);
    }

    public static boolean areRangeEqual(Range range1, Range range2) {
        // Two invalid ranges are never equal, even when their locations match.
        if (range1 != null && range2 != null && range1.isValid() && range2.isValid()
                && range1.getBeginLocation().equals(range2.getBeginLocation()) && range1.getEndLocation().equals(range2.getEndLocation())) {
            return true;
        }

        return false;
    }

    /**
     * Merges two ranges into a new one.
     *
     * If only one range is {@code null} then the other range is copied.
     *
     * If both ranges are valid then the new range is obtained by the lowest begin location and by the
     * highest end location.
     *
     * Otherwise begin and end locations are merged separately: a location of the resulting range is the
     * lowest begin (or highest end) location if it is valid in both ranges, else it is invalid
     * ({@code new Location(-1, -1)}).
     *
     * @param range1 first range. Can be {@code null}.
     * @param range2 second range. Can be {@code null}.
     * @return a new merged range. Return {@code null} if both ranges are {@code null}.
     */
    public static Range merge(Range range1, Range range2) {
        if (range1 == null && range2 == null) {
            return null;
        }
        if (range1 == null) {
            // Copy constructor: a single non-null input still yields a new instance.
            return new Range(range2);
        }
        if (range2 == null) {
            return new Range(range1);
        }

        // If both ranges are valid: merge normally
        if (range1.isValid() && range2.isValid()) {
            return Range.merge(range1, range2);
        }

        // Merge BEGIN location
        Location beginLocation = null;
        Location beginLoc1 = range1.getBeginLocation();
        Location beginLoc2 = range2.getBeginLocation();
        // Any invalid begin makes the merged begin invalid even if the other is valid, so begins
        // (2,4) and (-1,-1) give (-1,-1). Ends follow the same rule below.
        if (beginLoc1.isValid() && beginLoc2.isValid()) {
            beginLocation = Location.min(beginLoc1, beginLoc2);
        } else {
            beginLocation = new Location(-1, -1);
        }

        // Merge END location
        Location endLocation = null;
        Location endLoc1 = range1.getEndLocation();
        Location endLoc2 = range2.getEndLocation();
        if (endLoc1.isValid() && endLoc2.isValid()) {
            endLocation = Location.max(endLoc1, endLoc2);
        } else {
            endLocation = new Location(-1, -1);
        }

        return new Range(beginLocation, endLocation);
    }

    /**
     * Tests if two ranges overlap.
     *
     * If both ranges are valid, they overlap when each one ends at or after the beginning of the other.
     *
     * If only one range is valid, the valid locations of the other range are compared with it.
     *
     * If both ranges are invalid, only their valid locations are compared.
     *
     * @param range1 first range to test
     * @param range2 second range to test
     * @return {@code true} if the two ranges overlap each other. Otherwise, {@code false}.
     */
    public static boolean rangesOverlap(Range range1, Range range2) {
        // A null range never overlaps anything.
        if (range1 == null || range2 == null) {
            return false;
        }

        if (range1.isValid() && range2.isValid()) {
            // If both ranges are valid, return if they are effectively not overlapping
            return !validRangesNotOverlap(range1, range2);
        } else if (range1.isValid()) {
            // If range1 is valid and range2 is invalid
            return mixedRangesOverlap(range1, range2);
        } else if (range2.isValid()) {
            // If range2 is valid and range1 is invalid
            return mixedRangesOverlap(range2, range1);
        } else {
            // Both ranges are invalid: compare their valid locations
            return invalidRangesOverlap(range1, range2);
        }

    }

    /**
     * Tests if two valid ranges don't overlap each other.
     *
     * @param validRange1 the first valid range to test
     * @param validRange2 the second range to test
     * @return {@code true} if the two valid ranges does not overlap each other. Otherwise, {@code false}.
     */
    private static boolean validRangesNotOverlap(Range validRange1, Range validRange2) {
        // As both ranges are valid, we only have to check their location
        if ((validRange1.getEndLocation().compareTo(validRange2.getBeginLocation()) >= 0)
                && (validRange1.getBeginLocation().compareTo(validRange2.getEndLocation()) <= 0)) {
            // Touching ranges overlap: an end equal to the other begin counts, as with (1,1)-(1,5)
            // and (1,5)-(1,9).
            return false;
        }

        return true;
    }

    /**
     * Tests if two mixed ranges overlap each other. One of both ranges is valid and the other one is
     * invalid.
     *
     * @param validRange the valid range to test
     * @param invalidRange the invalid range to test.
     * @return {@code true} if the two mixed ranges overlap each other. Otherwise, {@code false}.
     */
    private static boolean mixedRangesOverlap(Range validRange, Range invalidRange) {
        // If valid range overlap at least one location of the invalid range, then they overlap.
        // Compare only valid locations.
        if ((invalidRange.getBeginLocation().isValid()
                && invalidRange.getBeginLocation().compareTo(validRange.getEndLocation()) < 0)
                || (invalidRange.getEndLocation().isValid()
                        && invalidRange.getEndLocation().compareTo(validRange.getBeginLocation()) > 0)) {
            // Comparisons are strict and each location is tested on one side only. A begin of
            // (1,3) against the valid range (1,5)-(1,9) overlaps because it lies before the end.
            return true;
        }

        return false;
    }

    /**
     * Tests if two invalid ranges overlap each other.
     *
     * Note that each invalid range has none or one valid location. If a range does not have any valid
     * location, there are not enough inputs to decide, so they are considered as not overlapping.
     *
     * @param range1 the first range to test
     * @param range2 the second range to test.
     * @return {@code true} if the two invalid ranges overlap each other. Otherwise, {@code false}.
     */
    private static boolean invalidRangesOverlap(Range range1, Range range2) {
        // Check if begin of range1 overlaps
        if (range1.getBeginLocation().isValid()) {
            if (range2.getBeginLocation().isValid()) {
                // Two valid begins, or two valid ends below, always overlap whatever their
                // positions; a begin against an end needs strict order.
                return true;
            } else if (range2.getEndLocation().isValid()) {
                if (range1.getBeginLocation().compareTo(range2.getEndLocation()) < 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (range1.getEndLocation().isValid()) {
            if (range2.getBeginLocation().isValid()) {
                if (range1.getEndLocation().compareTo(range2.getBeginLocation()) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (range2.getEndLocation().isValid()) {
                return true;
            }
        }

        // Reached when either range has no valid location.
        return false;
    }

}
