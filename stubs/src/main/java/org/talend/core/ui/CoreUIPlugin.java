// Stand-in for the host studio's CoreUIPlugin (org.talend.core.ui).
package org.talend.core.ui;

public class CoreUIPlugin {
}
