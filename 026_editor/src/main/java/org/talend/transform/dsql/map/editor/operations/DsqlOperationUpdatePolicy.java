/*
 * Maps an operation's DONE, UNDONE or REDONE event to how the map view is updated. It answers four
 * questions: which update kind, which side, whether to update even when no change is detected, and
 * whether to skip the delay. Four shared, stateless instances cover the common cases. Each reports
 * the OUTPUT side for every event; they differ only in kind, forcing and delay.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.talend.transform.dsql.map.model.DSQLMap;

/**
 * Depending of the event type defined for a DsqlOperation, provides:
 * <ul>
 * <li>the needed update kind if the map-elem must be updated.</li>
 * <li>the associated side if an update involves only one side.</li>
 * <li>whether the update must be applied always even if no change detected.</li>
 * <li>whether the update must be without delay.</li>
 * </ul>
 */
public interface DsqlOperationUpdatePolicy {

	/**
	 * NONE means no map-elem update is needed; none of the shared instances below returns
	 * UPDATE_MAP_STRUCT.
	 */
	public enum UpdateKind {
		NONE, CREATE_MAP_ELEM, UPDATE_MAP_ELEM, DELETE_MAP_ELEM, UPDATE_MAP_STRUCT
	};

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
			// Only the first execution (DONE) skips the delay; UNDONE and REDONE events are
			// delayed.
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

		public boolean forceUpdate(OperationEventType eventType) {
			// This is the only difference from UPDATE_ELEM_NO_DELAY_ON_DONE: the update is
			// requested even if no change is detected.
			return true;
		}

		public boolean withoutDelay(OperationEventType eventType) {
			return eventType.isDone();
		}
	};

	public static DsqlOperationUpdatePolicy MAP_ELEM_CREATED = new DsqlOperationUpdatePolicy() {

		public UpdateKind getUpdateKind(OperationEventType eventType) {
			// Undoing a creation deletes the elem, while DONE and REDONE both create it.
			return eventType.isUndone() ? UpdateKind.DELETE_MAP_ELEM : UpdateKind.CREATE_MAP_ELEM;
		}

		public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
			return DSQLMap.Side.OUTPUT;
		}

		public boolean forceUpdate(OperationEventType eventType) {
			return false;
		}

		public boolean withoutDelay(OperationEventType eventType) {
			return false;
		}
	};

	public static DsqlOperationUpdatePolicy MAP_ELEM_DELETED = new DsqlOperationUpdatePolicy() {

		public UpdateKind getUpdateKind(OperationEventType eventType) {
			// Mirrors MAP_ELEM_CREATED, so undo recreates the deleted elem. The default branch
			// matches no current constant, since the event enum has only DONE, UNDONE and REDONE.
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

		public boolean forceUpdate(OperationEventType eventType) {
			return false;
		}

		public boolean withoutDelay(OperationEventType eventType) {
			return false;
		}
	};

}
