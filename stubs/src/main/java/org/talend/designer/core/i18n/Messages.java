// Stand-in for the host studio's Messages (org.talend.designer.core.i18n).
package org.talend.designer.core.i18n;

public class Messages {
}
