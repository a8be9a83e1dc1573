/*
 * Lets listeners subscribe to and unsubscribe from DSQL map update notifications.
 */
package org.talend.transform.dsql.map.editor.utils;

public interface DsqlMapUpdateNotificationProvider {

    void addNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);

    void removeNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);
}
