/*
 * Rebuilds a component's input or output structure when its connections change. When the map works
 * on a collection structure for the given connection type, the structure is rebuilt from the first
 * main connection by a compatibility helper, and any failure is shown to the user in an error
 * dialog. In every other case the inherited synchronizer does the work.
 */
package org.talend.transform.components.spark.thmaprecord;

import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.maps.ComponentStandardMapSynchronizer;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.utils.SparkComponentCompatibilityUtils;
import org.talend.transform.components.utils.MultiConnectionStructCreator;

public class THMapRecordComponentSynchronizer extends ComponentStandardMapSynchronizer
{
    /**
     * Passes every argument unchanged to the standard map synchronizer, which keeps the node,
     * project and problem checker that the override reads back through getNode and getProject.
     */
    public THMapRecordComponentSynchronizer(String pComponentName, IConnectionContext pConnectionContext, INode pNode,
                                            IComponentProblemChecker<MapNode> pProblemChecker, RepTypeNode pDefaultRep,
                                            IProject pProject, String pResyncElementParameter)
    {
        super(pComponentName, pConnectionContext, pNode, pProblemChecker, pDefaultRep, pProject, pResyncElementParameter);
    }

    /**
     * Returns true only when a structure was actually recreated; false covers both a null result
     * and a caught exception.
     */
    @Override
    public boolean recreateStruct(List<? extends IConnection> mainConnections, ComponentMap<MapNode> componentMap,
                                  ConnectionType connectionType, MultiConnectionStructCreator.IRecordStructCreator recordStructCreator)
    {
        MapNode map = componentMap.getMap();

        if(SparkComponentCompatibilityUtils.isUsingCollectionStruct(connectionType, map))
        {
            try
            {
                // Only the first main connection is used; an empty list makes get(0) throw, which
                // the catch below turns into an error dialog and a false result.
                StructNode structNode = SparkComponentCompatibilityUtils.recreateSingleCollectionStruct(getNode(), getProject(),
                        componentMap.getCorrespondingStruct(connectionType),
                        mainConnections.get(0),
                        map,
                        connectionType,
                        true);
                // A null structure from the helper means nothing was rebuilt, so the caller is
                // told false.
                if(structNode != null)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch(Exception e)
            {
                // Any connection type other than IN names the output structure in the message.
                StructNode struct = ConnectionType.IN.equals(connectionType) ? componentMap.getInputStruct() :
                        componentMap.getOutputStruct();
                // The exception text is appended directly after the formatted message.
                MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.THMapRecordComponentSynchronizer_updateTitle_err,
                        NLS.bind(Messages.THMapRecordComponentSynchronizer_updateMsg_err, connectionType, struct.getName()) + e.getMessage());
                return false;
            }
        }

        // The record structure creator is used only on this path, for maps not using a collection
        // structure.
        return super.recreateStruct(mainConnections, componentMap, connectionType, recordStructCreator);
    }
}
