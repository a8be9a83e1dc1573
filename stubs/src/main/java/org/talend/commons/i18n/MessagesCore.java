// Stand-in for the host studio's MessagesCore (org.talend.commons.i18n).
package org.talend.commons.i18n;

public abstract class MessagesCore {
}
