// Stand-in for the DSQL language library (not served): settings of a run: the annotations a script may start with, and whether a
// missing input is read as an empty record.
package org.talend.maplang.mql.interpreter;

import java.util.List;

import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;

public interface InterpreterConfig {

	/** A class loader whose DsqlAnnotationDef services are registered too, or null. */
	ClassLoader getAnnotationExtensionClassLoader();

	List<DsqlAnnotationDef> getExtraAnnotations();

	/** True: an input given as null is read as an empty record instead of failing. */
	boolean isDummyDatumEnabled();
}
