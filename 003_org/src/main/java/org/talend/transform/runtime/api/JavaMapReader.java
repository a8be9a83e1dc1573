/*
 * Receives a series of Map objects, bracketed by start and end calls.
 */
package org.talend.transform.runtime.api;

import java.util.Map;

public interface JavaMapReader
{
    public void start();

    public boolean consumeMap( Map aMap );

    public void end();
}
