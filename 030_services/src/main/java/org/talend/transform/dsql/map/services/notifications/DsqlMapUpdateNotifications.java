package org.talend.transform.dsql.map.services.notifications;

/**
 * Event codes are grouped by hundreds: 1xx parameter expressions, 2xx fragments, 3xx contexts, 4xx
 * mappings, 5xx script, 6xx error conversion. In groups 1xx to 4xx, x01 is bulk generation, x02
 * success and x03 failure; in groups 2xx to 4xx, x04 is deletion.
 */
public class DsqlMapUpdateNotifications {

    /** No map elements refresh on update notification */
    public static final int UPDATE_NO_CHANGE_EVENT = 1;
    
    /** Clear all map elements on update notification */
    public static final int CLEAR_ALL_EVENT = 2;
    
    /** Parameter expression models generated update notification */
    public static final int PARAM_EXPR_MODELS_GENERATED_EVENT = 101;
    /** Parameter expression model generation succeeded update notification */
    public static final int PARAM_EXPR_MODEL_GEN_OK_EVENT = 102;
    /** Parameter expression model generation failed update notification */
    public static final int PARAM_EXPR_MODEL_GEN_FAILED_EVENT = 103;
    
    /** Fragments models generated update notification */
    public static final int FRAGMENTS_GENERATED_EVENT = 201;
    /** Fragment model generation succeeded update notification */
    public static final int FRAGMENT_GEN_OK_EVENT = 202;
    /** Fragment model generation failed update notification */
    public static final int FRAGMENT_GEN_FAILED_EVENT = 203;
    /** Fragments models deleted update notification */
    public static final int FRAGMENTS_DELETED_EVENT = 204;
    
    /** Contexts models generated update notification */
    public static final int CONTEXTS_GENERATED_EVENT = 301;
    /** Context model generation succeeded update notification */
    public static final int CONTEXT_GEN_OK_EVENT = 302;
    /** Context model generation failed update notification */
    public static final int CONTEXT_GEN_FAILED_EVENT = 303;
    /** Contexts models deleted update notification */
    public static final int CONTEXTS_DELETED_EVENT = 304;
    
    /** Mappings generated update notification */
    public static final int MAPPINGS_GENERATED_EVENT = 401;
    /** Mapping generation succeeded update notification */
    public static final int MAPPING_GEN_OK_EVENT = 402;
    /** Mapping generation failed update notification */
    public static final int MAPPING_GEN_FAILED_EVENT = 403;
    /** Mappings deleted update notification */
    public static final int MAPPINGS_DELETED_EVENT = 404;
    
    /** Script generation succeeded update notification */
    public static final int SCRIPT_GEN_OK_EVENT = 501;
    /** Script generation failed update notification */
    public static final int SCRIPT_GEN_FAILED_EVENT = 502;

    /**
     * Errors converted to status update notification
     */
    public static final int ERRORS_TO_STATUS_CONVERTED_EVENT = 601;
    
    /**
     * Dsql map update notification event
     */
    public static interface DsqlMapUpdateNotificationEvent {

        /**
         * Returns one of the codes above; it is a plain int, so unknown codes are not rejected.
         */
        int getType();
        
    }

    /**
     * Default dsql map update notification event
     */
    public static class DefaultDsqlMapUpdateNotificationEvent implements DsqlMapUpdateNotificationEvent {

        private int type;
        
        /**
         * Any int is accepted, and with no setter the type stays fixed for the event's lifetime.
         */
        public DefaultDsqlMapUpdateNotificationEvent(int type) {
            this.type = type;
        }
        
        @Override
        public int getType() {
            return type;
        }

    }

    public static interface DsqlMapUpdateNotificationListener {

        /**
         * The event's type code is the only information passed, and it tells which update
         * happened.
         */
        void onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotificationEvent event);

    }

    /**
     * Each call returns a new instance, so listeners should compare getType values, not event
     * identity.
     */
    public static DsqlMapUpdateNotificationEvent newEvent(int type) {
        return new DefaultDsqlMapUpdateNotificationEvent(type);
    }
 
}
