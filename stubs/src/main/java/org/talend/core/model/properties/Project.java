// Stand-in for the host studio's Project (org.talend.core.model.properties): the stored description of a project.
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Project extends EObject {

    String getLabel();

    void setLabel(String value);

    String getTechnicalLabel();

    void setTechnicalLabel(String value);

    String getDescription();

    void setDescription(String value);

    EList<ProjectReference> getReferencedProjects();
}
