/*
 * Names the two node kinds; getPropertyName returns each constant's string, which for STRUCTURE
 * differs from its constant name.
 */
package org.talend.transform.components.spark;

public enum TDMExternalNodeTypes {
    MAP("MAP"), //$NON-NLS-1$
    STRUCTURE("TDM_STRUCTURE"); //$NON-NLS-1$

    String _nodePropertyName;

    private TDMExternalNodeTypes(String nodePropertyName) {
        _nodePropertyName = nodePropertyName;
    }

    public String getPropertyName() {
        return _nodePropertyName;
    }
}
