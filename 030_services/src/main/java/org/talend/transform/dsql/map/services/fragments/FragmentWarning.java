package org.talend.transform.dsql.map.services.fragments;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;

/**
 * A warning found in a Map DSQL fragment (a TODO or FIXME in a comment): its message and its range
 * in the fragment (1-based lines and columns).
 */
public class FragmentWarning {

    private final String message;

    private final Range range;

    public FragmentWarning(String message, Range range) {
        this.message = message;
        this.range = range;
    }

    public String getMessage() {
        return message;
    }

    public Range getRange() {
        return range;
    }

    public Location getBeginLocation() {
        return range != null ? range.getBeginLocation() : null;
    }
}
