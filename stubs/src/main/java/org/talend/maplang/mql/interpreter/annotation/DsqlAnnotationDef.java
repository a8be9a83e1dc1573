// Stand-in for the DSQL language library (not served): an annotation that a script may start with, @name(param = 'value', ...),
// and what it does to the run.
package org.talend.maplang.mql.interpreter.annotation;

import java.util.Map;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;

public interface DsqlAnnotationDef {

	/** The name written after '@'. */
	String getName();

	/** Applies the annotation, with its parameters by name, before the script runs. */
	void apply(MqlInterpreterContext context, Map<String, Object> parameters);
}
