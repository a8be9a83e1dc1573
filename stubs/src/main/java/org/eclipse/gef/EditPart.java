// Stand-in for the host studio's EditPart (org.eclipse.gef).
package org.eclipse.gef;

public interface EditPart {
}
