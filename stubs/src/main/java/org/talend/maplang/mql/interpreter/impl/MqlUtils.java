// Stand-in for the DSQL language library (not served): helpers on paths and path nodes of the query language.
package org.talend.maplang.mql.interpreter.impl;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.hpath.HPathUtils;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;

public final class MqlUtils {

	/** Alternatives of a choice are named '@' followed by their index. */
	public static final String ALTERNATIVE_PREFIX = "@";

	private MqlUtils() {
	}

	private static ELNode unwrap(ELNode node) {
		while (node != null && node.isRoot() && node.hasSingleChild()) {
			node = node.getFirstChild();
		}
		return node;
	}

	public static boolean isHPath(ELNode node) {
		ELNode n = unwrap(node);
		return n != null && n.getType() == ELNodeType.HPATH;
	}

	public static boolean isHPathWithPredicates(ELNode node) {
		return unwrap(node) instanceof HPathNodeWithPredicates;
	}

	public static HPathNodeWithPredicates getHPathNodeWithPredicates(ELNode node) {
		ELNode n = unwrap(node);
		return n instanceof HPathNodeWithPredicates ? (HPathNodeWithPredicates) n : null;
	}

	/** True when the path is the segment or starts with it followed by '.' or '['. */
	public static boolean isFirstSegmentOf(String segment, String path) {
		if (segment == null || path == null || !path.startsWith(segment)) {
			return false;
		}
		return path.length() == segment.length() || path.charAt(segment.length()) == '.'
				|| path.charAt(segment.length()) == '[';
	}

	public static boolean pathStartsWith(String path, String prefix) {
		return isFirstSegmentOf(prefix, path);
	}

	/** The alias an iteration takes when none is written: the last step of its path. */
	public static String getImplicitAlias(String path) {
		if (path == null) {
			return null;
		}
		int index = path.length();
		int dot;
		String last = path;
		while ((dot = HPathUtils.nextDotIndex(path, 0)) >= 0 && dot < index) {
			path = path.substring(dot + 1);
			last = path;
		}
		int bracket = last.indexOf('[');
		return bracket >= 0 ? last.substring(0, bracket) : last;
	}

	public static boolean isAlternative(String name) {
		return name != null && name.startsWith(ALTERNATIVE_PREFIX);
	}

	/** The index of an alternative name ("@2" gives 2), -1 when there is none. */
	public static int getAlternativeIndex(String name) {
		if (!isAlternative(name)) {
			return -1;
		}
		try {
			return Integer.parseInt(name.substring(ALTERNATIVE_PREFIX.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
