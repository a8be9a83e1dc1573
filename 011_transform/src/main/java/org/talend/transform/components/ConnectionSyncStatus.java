/*
 * Sync outcomes for a connection, split by input and output direction.
 */
package org.talend.transform.components;

public enum ConnectionSyncStatus {

    ERRORS, UPDATE_REQUIRED_INPUT, UPDATE_REQUIRED_OUTPUT, UPDATED_INPUT, UPDATED_OUTPUT, NONE;

}
