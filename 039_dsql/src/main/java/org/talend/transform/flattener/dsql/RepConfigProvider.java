package org.talend.transform.flattener.dsql;

/**
 * Maps a scope path to the representative config string used for that scope.
 */
public interface RepConfigProvider {

    /**
     * Gives the scope representative config (repConfig).
     * 
     * @param scopePath is the scope path.
     * 
     * @return a string representing the repConfig associated
     */
    public String getRepConfig(String scopePath);
}
