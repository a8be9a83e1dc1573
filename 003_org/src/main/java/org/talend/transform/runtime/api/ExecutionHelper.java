/*
 * Offers one design-time initialization hook, whose body does nothing.
 */
package org.talend.transform.runtime.api;

public class ExecutionHelper
{
    public void designExecutionInitialize()
    {
    }
}
