package org.talend.transform.io.flat;

import java.util.ArrayList;
import java.util.List;

/**
 * The strings that can stop the text of a flat element: the initiators of the elements that may
 * follow it, or the terminators of the elements that enclose it.
 */
public class StopList {

    private final List<String> _stops = new ArrayList<>();

    public StopList add(String stop) {
        if (stop != null && !stop.isEmpty() && !_stops.contains(stop)) {
            _stops.add(stop);
        }
        return this;
    }

    public List<String> getStops() {
        return _stops;
    }

    @Override
    public String toString() {
        return _stops.toString();
    }
}
