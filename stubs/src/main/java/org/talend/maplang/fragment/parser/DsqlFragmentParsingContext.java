// Stand-in for the DSQL language library (not served): what a parse knows beyond the text: the names of the parameterized expressions that may be called.
package org.talend.maplang.fragment.parser;

import java.util.Set;
import java.util.TreeSet;

public class DsqlFragmentParsingContext {

	private final Set<String> parameterizedWiths = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

	public void registerParameterizedWith(String name) {
		parameterizedWiths.add(name);
	}

	public boolean isParameterizedWith(String name) {
		return parameterizedWiths.contains(name);
	}
}
