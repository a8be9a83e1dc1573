/*
 * Lists the three ways a structure can be chosen for a map.
 */
package org.talend.transform.components.controller.ui;

public enum StructureSelectionType {
    GENERATE, IMPORT, EXISTING;
}
