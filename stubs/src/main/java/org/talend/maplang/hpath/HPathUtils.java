// Stand-in for the DSQL language library (not served): scanning of path texts (a.`b c`[x.y > 1].d): the next step separator outside backticks and brackets.
package org.talend.maplang.hpath;

public final class HPathUtils {

	private HPathUtils() {
	}

	private static int next(String path, int from, char wanted) {
		boolean quoted = false;
		int depth = 0;
		for (int i = from; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '`') {
				quoted = !quoted;
			} else if (!quoted) {
				if (c == wanted && (depth == 0 || wanted == ']' && depth == 1)) {
					return i;
				}
				if (c == '[') {
					depth++;
				} else if (c == ']') {
					depth--;
				}
			}
		}
		return -1;
	}

	public static int nextDotIndex(String path) {
		return nextDotIndex(path, 0);
	}

	public static int nextDotIndex(String path, int from) {
		return next(path, from, '.');
	}

	public static int nextOpeningSqBracketIndex(String path) {
		return nextOpeningSqBracketIndex(path, 0);
	}

	public static int nextOpeningSqBracketIndex(String path, int from) {
		return next(path, from, '[');
	}

	public static int nextClosingSqBracketIndex(String path) {
		return nextClosingSqBracketIndex(path, 0);
	}

	public static int nextClosingSqBracketIndex(String path, int from) {
		return next(path, from, ']');
	}
}
