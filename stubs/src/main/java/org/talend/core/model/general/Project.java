// Stand-in for the host studio's Project (org.talend.core.model.general): a studio project around its stored
// description.
package org.talend.core.model.general;

public class Project {

    private final org.talend.core.model.properties.Project emfProject;

    public Project(org.talend.core.model.properties.Project emfProject) {
        this.emfProject = emfProject;
    }

    public org.talend.core.model.properties.Project getEmfProject() {
        return emfProject;
    }

    public String getLabel() {
        return emfProject.getLabel();
    }

    /** The name of the project's workspace project. */
    public String getTechnicalLabel() {
        return emfProject.getTechnicalLabel() != null ? emfProject.getTechnicalLabel() : emfProject.getLabel();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Project && getTechnicalLabel() != null
                && getTechnicalLabel().equals(((Project) obj).getTechnicalLabel());
    }

    @Override
    public int hashCode() {
        return getTechnicalLabel() == null ? 0 : getTechnicalLabel().hashCode();
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
