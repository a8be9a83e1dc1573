/*
 * Fixes the MQL I/O configuration to Mavro schema and datum configs plus a BaseSchemaCache, each
 * created anew per instance.
 */
package org.talend.transform.runtime.dsql.interpreter.datum.mavro;

import org.talend.maplang.mql.interpreter.impl.MqlIOConfigImpl;
import org.talend.maplang.mql.schema.impl.BaseSchemaCache;

public class MavroMqlIOConfig extends MqlIOConfigImpl {

    public MavroMqlIOConfig() {
        super(new MavroSchemaConfig(), new BaseSchemaCache(), new MavroDatumConfig(), null, null);
    }

}
