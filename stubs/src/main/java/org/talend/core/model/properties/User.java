// Stand-in for the host studio's User (org.talend.core.model.properties): the user who works on a project.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface User extends EObject {

    String getLogin();

    void setLogin(String value);
}
