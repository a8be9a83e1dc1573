/*
 * Connection direction, whose display text comes from the mapper wizard's input and output titles.
 */
package org.talend.transform.components;

public enum ConnectionType {

    IN(org.talend.transform.component.thmap.Messages.THMapWizard_inputTitle), OUT(
            org.talend.transform.component.thmap.Messages.THMapWizard_outputTitle);

    private String name;

    ConnectionType(String pName) {
        this.name = pName;
    }

    @Override
    public String toString() {
        // Lowercases the title for inline text, while toTitleString returns it unchanged.
        return this.name.toLowerCase();
    }

    public String toTitleString() {
        return this.name;
    }

}
