// Stand-in for the DSQL language library (not served): writes the result of the interpreter (maps, lists, primitives) in the
// form of the output (a JSON text, a record ...).
package org.talend.maplang.mql.datum;

public interface MqlWriter {

	Object write(String name, Object value);
}
