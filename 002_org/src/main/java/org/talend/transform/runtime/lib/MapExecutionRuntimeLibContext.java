/*
 * Runtime context that also gives map code the database helper and the location of the map being
 * run.
 */
package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.MapExecutionRuntimeContext;
import org.talend.transform.runtime.common.MapLocation;

public interface MapExecutionRuntimeLibContext extends MapExecutionRuntimeContext {

    MapExecutionDatabase getMapExecutionDatabase();

    MapLocation getMapLocation();

}
