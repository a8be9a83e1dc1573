package org.talend.transform.dsql.map.services.notifications;

/**
 * Lets callers register and unregister listeners for DSQL map update notification events.
 */
public interface DsqlMapUpdateNotificationProvider {

    void addNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);

    void removeNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener);

}
