/*
 * Decides, for maps that allow several connections, whether the map element behind a connection
 * expects a single payload column. The other connection and structure checks are inherited. The
 * base class calls isMultiConnPayloadTypeConnectionNode with an element index from which removed
 * connections have already been skipped.
 */
package org.talend.transform.components.spark;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.rep.RepRuntime;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.Problem;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.utils.StandardMapUtils;
import org.talend.transform.components.utils.StructureCreationUtils;

/**
 * This class checks that connections match the requirements from the MAP file. A generic implementation can handle some
 * cases on its own.
 * 
 * 
 */
public class TDMExternalNodeStandardMapProblemChecker extends TDMExternalNodeProblemChecker<MapNode> {

    public TDMExternalNodeStandardMapProblemChecker(TDMSparkComponentConnectionContext pConnectionContext,
            TDMExternalNode<?, ?> pExternalNode, String pComponentName) {
        super(pConnectionContext, pExternalNode, pComponentName);
    }

    @Override
    protected boolean isMultiConnPayloadTypeConnectionNode(ConnectionType type, ComponentMap<MapNode> componentMap,
            int correspondingMapElemIndex) {
        // Finds the root element for the connection's direction, then the child element at the
        // given index.
        MapElemNode rootMapElemNode = StandardMapUtils.getCorrespondingMapElem(type, componentMap.getMap());
        MapElemNode connectionMapElemNode = StandardMapUtils.getConnectionMapElemNode(rootMapElemNode,
                correspondingMapElemIndex);
        // With no element at that index, false is returned, so the base class raises no payload
        // error for that connection.
        if (connectionMapElemNode == null) {
            return false;
        }
        return isPayloadTypeConnectionNode(connectionMapElemNode);
    }

    private static boolean isPayloadTypeConnectionNode(MapElemNode connectionNode) {
        // Checks run in order: a generated AVRO payload, a missing effective rep or rep type, or a
        // rep that is not Avro each return true. An Avro rep returns true only when the root
        // element it inherits from is not multi-row. For example, an Avro rep with a multi-row
        // root returns false, so no single-column rule applies.
        if (StandardMapUtils.isGeneratedPayloadNode(connectionNode, new String[] { "AVRO" })) { //$NON-NLS-1$
            return true;
        } else {
            RepRuntime effectiveRep = connectionNode.getEffectiveRep();
            if ((effectiveRep == null) || (effectiveRep.getRepType() == null)) {
                return true;
            } else {
                if (!TDMExternalNode.isAvroRep(effectiveRep.getRepType().getName())) {
                    return true;
                } else {
                    return !StructureCreationUtils.isMultiRowElement(connectionNode.getInheritsFrom().getRootElem());
                }
            }
        }
    }

    /**
     * @return the list of problems. Empty if no problems.
     */
    private List<Problem> getSingleConnErrors(ConnectionType type, final List<? extends IConnection> mainConnections) {
        List<Problem> problems = new ArrayList<>();
        if (mainConnections.size() > 1) {
            String msg = NLS.bind(Messages.TDMExternalNodeProblemChecker_singleConnectionOnly_err, type, getComponentName());
            problems.add(error(msg));
        }

        if (!getComponent().isPayloadMapping(type) || mainConnections.size() == 0) {
            return problems;
        }

        if (mainConnections.size() == 1) {
            int columnSize = mainConnections.get(0).getMetadataTable().getListColumns().size();
            if (columnSize > 1) {
                String msg = NLS.bind(Messages.TDMExternalNodeProblemChecker_payloadModified_err,
                        mainConnections.get(0).getName(), type);
                problems.add(error(msg));
            }
        }
        return problems;
    }

    /**
     * Creates an error problem with the given message
     * 
     * @param message the message of the problem
     * @return an error problem
     */
    public static Problem error(String message) {
        // Hides the inherited static error; within this class, calls to error resolve here and
        // build the same ERROR problem.
        Problem problem = new Problem();
        problem.setDescription(message);
        problem.setStatus(Problem.ProblemStatus.ERROR);
        return problem;
    }
}
