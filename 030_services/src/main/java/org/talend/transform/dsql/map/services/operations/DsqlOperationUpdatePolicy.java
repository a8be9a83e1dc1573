/*
 * Tells how a view should update after an operation event: what kind of change happened, which map
 * side it touches, whether to force the update and whether to apply it without delay. Each answer
 * is keyed by OperationEventType, so one policy can report opposite changes for doing and undoing.
 * Four shared policies are provided as interface constants, implicitly public static final, and
 * each of them reports the OUTPUT side for any event.
 */
package org.talend.transform.dsql.map.services.operations;

import org.talend.transform.dsql.map.model.DSQLMap;

public interface DsqlOperationUpdatePolicy {
    /**
     * NONE signals no change. The other kinds come in create, update and delete forms for map
     * elements and parameterized expressions, plus updates of the whole structure and of the root
     * element.
     */
    enum UpdateKind {
        NONE,
        CREATE_MAP_ELEM,
        UPDATE_MAP_ELEM,
        DELETE_MAP_ELEM,
        UPDATE_MAP_STRUCT,
        UPDATE_ROOT_MAP_ELEM,
        CREATE_PARAM_EXPR,
        UPDATE_PARAM_EXPR,
        DELETE_PARAM_EXPR
    }
    
    UpdateKind getUpdateKind(OperationEventType eventType);

    DSQLMap.Side getUpdateSide(OperationEventType eventType);

    boolean forceUpdate(OperationEventType eventType);

    boolean withoutDelay(OperationEventType eventType);
    
    public static DsqlOperationUpdatePolicy UPDATE_ELEM_NO_DELAY_ON_DONE = new DsqlOperationUpdatePolicy() {

        public UpdateKind getUpdateKind(OperationEventType eventType) {
            return UpdateKind.UPDATE_MAP_ELEM;
        }

        public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
            return DSQLMap.Side.OUTPUT;
        }

        public boolean forceUpdate(OperationEventType eventType) {
            return false;
        }

        public boolean withoutDelay(OperationEventType eventType) {
            // The delay is skipped only when isDone() is true for the event, and a null event type
            // throws NullPointerException.
            return eventType.isDone();
        }
	};
	
    public static DsqlOperationUpdatePolicy FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE = new DsqlOperationUpdatePolicy() {

        public UpdateKind getUpdateKind(OperationEventType eventType) {
            return UpdateKind.UPDATE_MAP_ELEM;
        }

        public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
            return DSQLMap.Side.OUTPUT;
        }

        // This is the only difference from UPDATE_ELEM_NO_DELAY_ON_DONE: this policy asks for the
        // update to be forced.
        public boolean forceUpdate(OperationEventType eventType) {
            return true;
        }

        public boolean withoutDelay(OperationEventType eventType) {
            return eventType.isDone();
        }
	};
	
    public static DsqlOperationUpdatePolicy MAP_ELEM_CREATED = new DsqlOperationUpdatePolicy() {

        public UpdateKind getUpdateKind(OperationEventType eventType) {
        	// Undoing a creation removes the element, so when isUndone() is true the result is
        	// DELETE_MAP_ELEM; every other event maps to CREATE_MAP_ELEM.
        	if (eventType.isUndone()) {
        		return UpdateKind.DELETE_MAP_ELEM;
        	} else {
        		return UpdateKind.CREATE_MAP_ELEM;
        	}
        }

        public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
            return DSQLMap.Side.OUTPUT;
        }

		public boolean withoutDelay(OperationEventType eventType) {
			return false;
		}

		@Override
		public boolean forceUpdate(OperationEventType eventType) {
			return false;
		}
    };

    public static DsqlOperationUpdatePolicy MAP_ELEM_DELETED = new DsqlOperationUpdatePolicy() {

    	public UpdateKind getUpdateKind(OperationEventType eventType) {
    		// Unlike MAP_ELEM_CREATED, events other than DONE, REDONE and UNDONE fall to NONE. For
    		// example, UNDONE yields CREATE_MAP_ELEM, which puts back the deleted element.
    		switch (eventType) {
    		case DONE:
    		case REDONE:
    			return UpdateKind.DELETE_MAP_ELEM;
    		case UNDONE:
    			return UpdateKind.CREATE_MAP_ELEM;
    		default:
				return UpdateKind.NONE;
    		}
    	}

    	public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
    		return DSQLMap.Side.OUTPUT;
    	}

    	public boolean withoutDelay(OperationEventType eventType) {
    		return false;
    	}

		@Override
		public boolean forceUpdate(OperationEventType eventType) {
			return false;
		}
    };

}
