// Stand-in for the host studio's Context (org.talend.core.context).
package org.talend.core.context;

public class Context {
}
