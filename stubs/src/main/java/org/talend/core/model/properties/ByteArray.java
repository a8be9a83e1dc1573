// Stand-in for the host studio's ByteArray (org.talend.core.model.properties): the bytes of a file item.
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EObject;

public interface ByteArray extends EObject {

    byte[] getInnerContent();

    void setInnerContent(byte[] value);
}
