// Stand-in for GEF's EditPart (org.eclipse.gef), which no registry serves: a part of a graphical editor showing a
// model object.
package org.eclipse.gef;

public interface EditPart {

    Object getModel();
}
