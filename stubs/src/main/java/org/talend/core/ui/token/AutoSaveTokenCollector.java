// Stand-in for the host studio's AutoSaveTokenCollector (org.talend.core.ui.token).
package org.talend.core.ui.token;

public abstract class AutoSaveTokenCollector {
}
