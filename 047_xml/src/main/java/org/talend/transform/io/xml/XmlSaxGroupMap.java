/*
 * Turns a flat list of group-map paths into a forest. A path with no enclosing group becomes a
 * top-level entry, and a path under another's "/entry/value" becomes that group's child, keyed by
 * the rest of the path. build sorts the paths so each one's nested paths follow it directly. It
 * then walks them once with a stack of open ancestors, popping until the top one's value path is a
 * prefix or the stack is empty.
 */
package org.talend.transform.io.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class XmlSaxGroupMap {

    private static final String ENTRY_VALUE_PATH = "/entry/value";

    private final String _path;

    /**
     * Maps each relative path to its nested group. Stays null until the first nested group is
     * added, and readers test for null to tell whether any nested groups exist.
     */
    private Map<String,XmlSaxGroupMap> _nestedGroupMaps;

    public XmlSaxGroupMap(String path) {
        _path = path;
    }

    public String getPath() { return _path; }

    public Map<String,XmlSaxGroupMap> getNestedGroupMaps() { return _nestedGroupMaps; }

    public void putNestedGroupMap(String rPath, XmlSaxGroupMap nestedGroupMap) {
        if (_nestedGroupMaps == null) {
            _nestedGroupMaps = new HashMap<>();
        }
        _nestedGroupMaps.put(rPath, nestedGroupMap);
    }

    public static List<XmlSaxGroupMap> build(List<String> groupMapPaths) {

        List<XmlSaxGroupMap> topGroupMaps = new ArrayList<>();

        if (groupMapPaths == null || groupMapPaths.isEmpty()) {
            return topGroupMaps;
        }

        // Sort groupMapPaths in order to process parent groups only once creating
        // their nested groups if needed
        List<String> sortedGroupMapPaths = new ArrayList<>(groupMapPaths);
        Collections.sort(sortedGroupMapPaths, XmlSaxGroupMap::comparePaths);

        // Create nested groups
        Stack<XmlSaxGroupMap> stack = new Stack<>();
        sortedGroupMapPaths.forEach(gmp -> addGroupMap(topGroupMaps, stack, gmp));

        return topGroupMaps;
    }

    /**
     * Example with "/a", "/a/entry/value/b", "/c": "/a" goes top-level, and the second path starts
     * with "/a/entry/value", so it is nested under key "b". For "/c" neither stacked value path
     * matches, so two pops empty the stack and it becomes top-level. A nested path whose parent is
     * not listed also ends up top-level.
     */
    private static void addGroupMap(List<XmlSaxGroupMap> topGroupMaps, Stack<XmlSaxGroupMap> stack, String gmp) {
        if (stack.isEmpty()) {
            XmlSaxGroupMap gm = new XmlSaxGroupMap(gmp);
            topGroupMaps.add(gm);
            stack.push(gm);
        } else {
            XmlSaxGroupMap parent = stack.peek();
            String valuePath = parent._path + ENTRY_VALUE_PATH;
            if (gmp.startsWith(valuePath)) {
                // A path equal to the value path gets the empty key, which the reader matches when
                // an entry's value is itself a group map.
                String rPath = (valuePath.length() < gmp.length()) ? gmp.substring(valuePath.length() + 1) : "";
                XmlSaxGroupMap gm = new XmlSaxGroupMap(gmp);
                parent.putNestedGroupMap(rPath, gm);
                stack.push(gm);
            } else {
                // unwind stack to match group paths
                stack.pop();
                addGroupMap(topGroupMaps, stack, gmp);
            }
        }
    }

    /**
     * Compares paths lexically, except that '/' sorts before any other character, so that a
     * path's nested paths directly follow it.
     */
    private static int comparePaths(String a, String b) {
        int n = Math.min(a.length(), b.length());
        for (int i = 0; i < n; i++) {
            char ca = a.charAt(i);
            char cb = b.charAt(i);
            if (ca != cb) {
                // For "/a/b" against "/a-c", the '/' wins, so "/a/b" sorts first, whereas plain
                // String order would put '-' first and separate "/a/b" from "/a".
                if (ca == '/') return -1;
                if (cb == '/') return 1;
                return ca - cb;
            }
        }
        // When one path is a prefix of the other, the shorter sorts first, so a parent precedes
        // its nested paths.
        return a.length() - b.length();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[path=");
        builder.append(_path);
        if (_nestedGroupMaps != null) {
            builder.append(", nestedGroupMaps=");
            builder.append(_nestedGroupMaps);
        }
        builder.append("]");
        return builder.toString();
    }

}
