// Stand-in for the DSQL language library (not served): the type of a DSQL value under the package name of the second library
// generation; every schema the library makes is one.
package org.talend.maplang.mql.interpreter.schema;

public interface MqlSchema extends org.talend.maplang.mql.schema.MqlSchema {
}
