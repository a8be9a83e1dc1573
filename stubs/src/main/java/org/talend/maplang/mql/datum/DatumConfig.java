// Stand-in for the DSQL language library (not served): the kind of data an interpreter reads and writes: its reader and writer.
package org.talend.maplang.mql.datum;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;

public interface DatumConfig {

	MqlReader createMqlReader(MqlInterpreterContext context);

	MqlWriter createMqlWriter(MqlInterpreterContext context);
}
