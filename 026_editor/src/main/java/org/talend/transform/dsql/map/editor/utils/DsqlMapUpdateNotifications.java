/*
 * Defines map update notifications as events carrying an int code, plus the listener that receives
 * them. Codes are grouped by hundreds: the 100s cover fragments, 200s contexts, 300s mappings,
 * 400s script generation, 500s error-to-status conversion, and the lowest codes general updates.
 * newEvent wraps any code in the default event without checking that it is one of these constants.
 */
package org.talend.transform.dsql.map.editor.utils;

public class DsqlMapUpdateNotifications {

    /**
     * The type is set only in the constructor and has no setter, so an event's code never changes
     * after creation.
     */
    public static class DefaultDsqlMapUpdateNotificationEvent implements DsqlMapUpdateNotificationEvent {

        private int type;

        public DefaultDsqlMapUpdateNotificationEvent(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    public static interface DsqlMapUpdateNotificationEvent {

        public int getType();
    }

    public static interface DsqlMapUpdateNotificationListener {

        public void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event);
    }

    public static final int UPDATE_NO_CHANGE_EVENT = 1;

    public static final int CLEAR_ALL_EVENT = 2;

    public static final int FRAGMENTS_GENERATED_EVENT = 101;

    public static final int FRAGMENT_GEN_OK_EVENT = 102;

    public static final int FRAGMENT_GEN_FAILED_EVENT = 103;

    public static final int FRAGMENTS_DELETED_EVENT = 104;

    public static final int CONTEXTS_GENERATED_EVENT = 201;

    public static final int CONTEXT_GEN_OK_EVENT = 202;

    public static final int CONTEXT_GEN_FAILED_EVENT = 203;

    public static final int CONTEXTS_DELETED_EVENT = 204;

    public static final int MAPPINGS_GENERATED_EVENT = 301;

    public static final int MAPPING_GEN_OK_EVENT = 302;

    public static final int MAPPING_GEN_FAILED_EVENT = 303;

    public static final int MAPPINGS_DELETED_EVENT = 304;

    public static final int SCRIPT_GEN_OK_EVENT = 401;

    public static final int SCRIPT_GEN_FAILED_EVENT = 402;

    public static final int ERRORS_TO_STATUS_CONVERTED_EVENT = 501;

    /**
     * Each call creates a new event instance.
     */
    public static DsqlMapUpdateNotificationEvent newEvent(int type) {
        return new DefaultDsqlMapUpdateNotificationEvent(type);
    }
}
