// Stand-in for the host studio's Messages (org.talend.core.repository.i18n).
package org.talend.core.repository.i18n;

public class Messages {
}
