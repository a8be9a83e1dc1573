// Stand-in for the host studio's CoreRuntimePlugin (org.talend.core.runtime).
package org.talend.core.runtime;

public class CoreRuntimePlugin {
}
