// Stand-in for the host studio's ProjectReference (org.talend.core.model.properties): a project that a project refers to.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface ProjectReference extends EObject {

    Project getReferencedProject();

    void setReferencedProject(Project value);
}
