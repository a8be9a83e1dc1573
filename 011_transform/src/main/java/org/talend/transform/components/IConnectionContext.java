package org.talend.transform.components;

import java.util.Collection;

/**
 * Interface for holding connection context information.
 */
public interface IConnectionContext {

    /**
     * Return a collection of connection indices that have been removed since the last resynchronization of the
     * connections
     * 
     * @param connectionType
     */
    Collection<Integer> getRemovedConnectionIndices(ConnectionType connectionType);

    /**
     * Return true if the connections have not changed since the last resynchronization (resync).
     * 
     * @param connectionType
     */
    boolean areConnectionsInSync(ConnectionType connectionType);

    /**
     * Used to reset the connections so that they show up as "in sync"
     * 
     * @param connectionType
     */
    void resynchronize(ConnectionType connectionType);

    /**
     * Resync all types
     */
    default void resynchronize() {
        // IN is resynchronized before OUT. Only these two types are covered, and any other
        // connection type stays as it was.
        resynchronize(ConnectionType.IN);
        resynchronize(ConnectionType.OUT);
    }

}
