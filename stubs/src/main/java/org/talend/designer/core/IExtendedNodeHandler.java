// Stand-in for the host studio's IExtendedNodeHandler (org.talend.designer.core): a plug-in's handling of objects
// dropped on the job designer.
package org.talend.designer.core;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.CreationFactory;

public interface IExtendedNodeHandler {

    /** The factory of the node to make for a dropped object, or null when the plug-in does not handle it. */
    CreationFactory getCreationFactory(Object template, String editorID);

    /** Whether the plug-in changed the node under the drop. */
    boolean updateComponent(Object dragModel, EditPart targetEditPart, CommandStack commandStack);
}
