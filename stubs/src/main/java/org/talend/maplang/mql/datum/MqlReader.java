// Stand-in for the DSQL language library (not served): reads an input of the interpreter (a JSON text, a record ...) into the
// values the interpreter works on.
package org.talend.maplang.mql.datum;

public interface MqlReader {

	MqlDatum read(String name, Object datum);
}
