/*
 * Keeps a baseline of the names of a node's incoming and outgoing connections and records how the
 * live connections differ from it in six parameters of the external node, as comma-joined name
 * lists for updated, added and removed connections on each side. The constructor and the validate
 * methods store the baseline, the schema-change callbacks append to the update lists, and
 * checkValidity compares the current names with the baseline and rewrites the added and removed
 * lists. The is, get and need methods read those parameters back, and validating clears them
 * again, so the usual order is record, check, read, validate.
 */
package org.talend.transform.components.spark.thmaprecord;

import com.valtano.transform.map.MapNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.commons.utils.StringUtils;
import org.talend.core.model.components.IODataComponent;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalNode;
import org.talend.core.model.process.INode;
import org.talend.designer.core.DesignerPlugin;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TDMSparkComponentConnectionContext {
    /**
     * Passed as the incoming flag to getConnectionNames and storeConnectionNames; OUTGOING is its
     * false counterpart.
     */
    public static final boolean INCOMING = true;

    public static final boolean OUTGOING = false;

    /**
     * Names of the external node's parameters that hold the pending change lists; this class
     * writes either null or a comma-joined list of connection names into them, and any non-blank
     * value counts as dirty.
     */
    private static final String I_CONNECTION_UPDATE = "I_CONNECTION_UPDATE";

    private static final String O_CONNECTION_UPDATE = "O_CONNECTION_UPDATE";

    public static final String I_CONNECTION_ADDED = "I_CONNECTION_ADDED";

    public static final String O_CONNECTION_ADDED = "O_CONNECTION_ADDED";

    private static final String I_CONNECTION_REMOVED = "I_CONNECTION_REMOVED";

    private static final String O_CONNECTION_REMOVED = "O_CONNECTION_REMOVED";

    private static final char SEP = ',';

    /**
     * Parameter whose value is a map path, resolved in needToCheckValidity.
     */
    private static final String MAP_PARAM = "MAP";

    private IExternalNode externalNode;

    /**
     * Baseline names, in connection order; only storeConnectionNames and loadPreviousContext
     * change these lists, so checkValidity always compares against the last stored baseline rather
     * than against the result of its own previous run.
     */
    private List<String> inConnectionNames = new ArrayList<String>();

    private List<String> outConnectionNames = new ArrayList<String>();

    /**
     * Select which side is tracked; init, checkValidity, loadPreviousContext and validate each
     * skip the side whose flag is false.
     */
    private boolean checkIncoming, checkOutgoing;

    /**
     * The baseline is taken at once from the node's current connections, so the flags matter here;
     * turning a side on later with a setter leaves its baseline empty until it is stored by a
     * validate call.
     */
    public TDMSparkComponentConnectionContext(final IExternalNode externalNode, boolean checkIncoming, boolean checkOutgoing) {
        this.externalNode = externalNode;
        this.checkIncoming = checkIncoming;
        this.checkOutgoing = checkOutgoing;
        init(externalNode);
    }

    public void setCheckIncoming(boolean pCheckIncoming) {
        this.checkIncoming = pCheckIncoming;
    }

    public void setCheckOutgoing(boolean pCheckOutgoing) {
        this.checkOutgoing = pCheckOutgoing;
    }

    private void init(final IExternalNode externalNode) {
        if (checkIncoming) {
            storeConnectionNames(inConnectionNames, externalNode, INCOMING);
        }
        if (checkOutgoing) {
            storeConnectionNames(outConnectionNames, externalNode, OUTGOING);
        }
    }

    /**
     * Refills the given list in place instead of replacing it, so the field keeps the same list
     * object.
     */
    private void storeConnectionNames(List<String> connectionNames, final INode node, boolean incoming) {
        connectionNames.clear();
        connectionNames.addAll(getConnectionNames(node, incoming));
    }

    /**
     * True when that side's update list holds any non-blank text; getChangedSchemaNames returns
     * the raw comma-joined value, which may be null.
     */
    public boolean isSchemaChanged(boolean incoming) {
        if (incoming) {
            return isParamDirty(I_CONNECTION_UPDATE);
        } else {
            return isParamDirty(O_CONNECTION_UPDATE);
        }
    }

    public String getChangedSchemaNames(boolean incoming) {
        if (incoming) {
            return (String) getExternalParameter(I_CONNECTION_UPDATE).getValue();
        } else {
            return (String) getExternalParameter(O_CONNECTION_UPDATE).getValue();
        }
    }

    public boolean isSchemaAdded(boolean incoming) {
        if (incoming) {
            return isParamDirty(I_CONNECTION_ADDED);
        } else {
            return isParamDirty(O_CONNECTION_ADDED);
        }
    }

    public String getAddedSchemaNames(boolean incoming) {
        if (incoming) {
            return (String) getExternalParameter(I_CONNECTION_ADDED).getValue();
        } else {
            return (String) getExternalParameter(O_CONNECTION_ADDED).getValue();
        }
    }

    public boolean isSchemaRemoved(boolean incoming) {
        if (incoming) {
            return isParamDirty(I_CONNECTION_REMOVED);
        } else {
            return isParamDirty(O_CONNECTION_REMOVED);
        }
    }

    public String getRemovedSchemaNames(boolean incoming) {
        if (incoming) {
            return (String) getExternalParameter(I_CONNECTION_REMOVED).getValue();
        } else {
            return (String) getExternalParameter(O_CONNECTION_REMOVED).getValue();
        }
    }

    /**
     * True when any of the three incoming lists is dirty; needOutputSynchro is the same test on
     * the outgoing lists.
     */
    public boolean needInputSynchro() {
        if (isParamDirty(I_CONNECTION_UPDATE) || isParamDirty(I_CONNECTION_ADDED) || isParamDirty(I_CONNECTION_REMOVED)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean needOutputSynchro() {
        if (isParamDirty(O_CONNECTION_UPDATE) || isParamDirty(O_CONNECTION_ADDED) || isParamDirty(O_CONNECTION_REMOVED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the connection name to the incoming update list, keeping the names already recorded
     * there.
     */
    public void incomingSchemaChanged(IODataComponent dataComponent, String incomingConnectionName) {
        updateParam(getExternalParameter(I_CONNECTION_UPDATE), true, incomingConnectionName);
    }

    public void outgoingSchemaChanged(IODataComponent dataComponent, String outgoingConnectionName) {
        updateParam(getExternalParameter(O_CONNECTION_UPDATE), true, outgoingConnectionName);
    }

    /**
     * Merges names through a HashSet, so duplicates collapse and the joined order is not kept. For
     * example a value of a,b with append true and names b and c becomes a, b and c in set order;
     * with append false only b and c remain.
     */
    protected void updateParam(IElementParameter param, boolean append, String... connectionNames) {
        String iUpdateConnections = (String) param.getValue();
        Set<String> connectionNameSet = new HashSet<String>();
        // Keep old updated values
        if (iUpdateConnections != null && append) {
            connectionNameSet.addAll(StringUtils.splitAsList(iUpdateConnections, SEP));
        }
        // Add new updated values
        for (String connectionName : connectionNames) {
            connectionNameSet.add(connectionName);
        }
        // Set parameter new value
        String value = StringUtils.join(connectionNameSet.toArray(), String.valueOf(SEP));
        param.setValue(value);
    }

    /**
     * Returns a fresh mutable list so callers can remove from it without touching the parameter; a
     * null value gives an empty list.
     */
    private List<String> getConnectionsList(IElementParameter param) {
        String iConnections = (String) param.getValue();
        if (iConnections != null) {
            return new ArrayList<>(StringUtils.splitAsList(iConnections, SEP));
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Removes every name listed in checkFrom from each removeFrom parameter and writes the rest
     * back, or null when nothing is left; a parameter with no matching name is not rewritten.
     */
    private void disjointLists(IElementParameter checkFrom, IElementParameter... removeFrom) {
		List<String> checkFromList = getConnectionsList(checkFrom);
		for (IElementParameter remove : removeFrom) {
			List<String> removeFromList = getConnectionsList(remove);
			boolean removed = removeFromList.removeAll(checkFromList);
			if (removed) {
				if (removeFromList.isEmpty()) {
					remove.setValue(null);
				} else {
					remove.setValue(StringUtils.join(removeFromList.toArray(), String.valueOf(SEP)));
				}
			}
		}
    }

    private IElementParameter getExternalParameter(String paraName) {
        return externalNode.getElementParameter(paraName);
    }

	/**
	 * True only when the MAP parameter's path resolves to a map node.
	 */
	public boolean needToCheckValidity() {
		IElementParameter mapParam = getExternalParameter(MAP_PARAM);
		String mapPath = (String) mapParam.getValue();
		MapNode mapNode = TransformResourceUtil.getMapNode(mapPath);
		if (mapNode != null) {
			return true;
		}
		return false;
	}

	/**
	 * The added and removed lists are cleared and rebuilt on each call, while the update lists
	 * persist between calls. Example: baseline a,b and current a,c give added c and removed b, and
	 * both c and b are then dropped from the update list.
	 */
	public void checkValidity(INode node) {
		// When the node is not in the active process, the baseline is first rebuilt from the
		// stored lists, see loadPreviousContext.
		if (isInitializing(node)) {
			// Initialize with previous connection names
			loadPreviousContext(node);
		}
		// Check incoming connections
		if (checkIncoming) {
			List<String> currentIncomingConnectionNames = getConnectionNames(node, INCOMING);
			clearParams(I_CONNECTION_ADDED, I_CONNECTION_REMOVED);
			// This order-sensitive check only gates the work; a pure reordering passes it but
			// yields empty added and removed arrays, so nothing is recorded.
			if (areNamesUpdated(inConnectionNames, currentIncomingConnectionNames)) {
				String[] addedNames = getUnknownNames(inConnectionNames, currentIncomingConnectionNames);
				if (addedNames.length > 0) {
					updateParam(getExternalParameter(I_CONNECTION_ADDED), false, addedNames);
					// Created connections are removed from updated connections
					disjointLists(getExternalParameter(I_CONNECTION_ADDED), getExternalParameter(I_CONNECTION_UPDATE));
					// Quick connections remove/add
					disjointLists(getExternalParameter(I_CONNECTION_ADDED), getExternalParameter(I_CONNECTION_REMOVED));
				}
				// Swapping the arguments yields the baseline names that no longer exist among the
				// current connections.
				String[] removedNames = getUnknownNames(currentIncomingConnectionNames, inConnectionNames);
				if (removedNames.length > 0) {
					updateParam(getExternalParameter(I_CONNECTION_REMOVED), false, removedNames);
					// Removed connections are removed from updated connections
					disjointLists(getExternalParameter(I_CONNECTION_REMOVED), getExternalParameter(I_CONNECTION_UPDATE));
				}
			}
		}
		// Check outgoing connections
		if (checkOutgoing) {
			// Same steps as the incoming side, applied to the outgoing baseline and parameters.
			List<String> currentOutgoingConnectionNames = getConnectionNames(node, OUTGOING);
			clearParams(O_CONNECTION_ADDED, O_CONNECTION_REMOVED);
			if (areNamesUpdated(outConnectionNames, currentOutgoingConnectionNames)) {
				String[] addedNames = getUnknownNames(outConnectionNames, currentOutgoingConnectionNames);
				if (addedNames.length > 0) {
					updateParam(getExternalParameter(O_CONNECTION_ADDED), false, addedNames);
					// Created connections are removed from updated connections
					disjointLists(getExternalParameter(O_CONNECTION_ADDED), getExternalParameter(O_CONNECTION_UPDATE));
					// Quick connections remove/add
					disjointLists(getExternalParameter(O_CONNECTION_ADDED), getExternalParameter(O_CONNECTION_REMOVED));
				}
				String[] removedNames = getUnknownNames(currentOutgoingConnectionNames, outConnectionNames);
				if (removedNames.length > 0) {
					updateParam(getExternalParameter(O_CONNECTION_REMOVED), false, removedNames);
					// Removed connections are removed from updated connections
					disjointLists(getExternalParameter(O_CONNECTION_REMOVED), getExternalParameter(O_CONNECTION_UPDATE));
				}
			}
		}
	}

    /**
     * True when the run-process service has no active process or when that process differs from
     * the node's process.
     */
    private static boolean isInitializing(INode node) {
        IRunProcessService service = DesignerPlugin.getDefault().getRunProcessService();
		if ((service.getActiveProcess() != null) && service.getActiveProcess().equals(node.getProcess())) {
			return false;
		} else {
			return true;
		}
    }

    /**
     * Turns a baseline that already includes recorded changes back into the earlier one: with
     * baseline a,c, added c and removed b, it becomes a and then a,b. Restored names are appended
     * at the end, so their position can differ from the earlier order.
     */
    private void loadPreviousContext(INode node) {
        if (checkIncoming) {
            inConnectionNames.removeAll(getConnectionsList(getExternalParameter(I_CONNECTION_ADDED)));
            inConnectionNames.addAll(getConnectionsList(getExternalParameter(I_CONNECTION_REMOVED)));// Restore removed
        }
        if (checkOutgoing) {
            outConnectionNames.removeAll(getConnectionsList(getExternalParameter(O_CONNECTION_ADDED)));
            outConnectionNames.addAll(getConnectionsList(getExternalParameter(O_CONNECTION_REMOVED)));// Restore removed
        }
    }

    /**
     * Accepts the current connections as the new baseline and clears all three change lists for
     * each checked side.
     */
    public void validate(INode node) {
        if (checkIncoming) {
            validateIncomingConnections(node);
        }
        if (checkOutgoing) {
            validateOutgoingConnections(node);
        }
    }

    public void validateIncomingConnections(INode node) {
        storeConnectionNames(inConnectionNames, node, INCOMING);
        clearParams(I_CONNECTION_UPDATE, I_CONNECTION_ADDED, I_CONNECTION_REMOVED);
    }

    public void validateOutgoingConnections(INode node) {
        storeConnectionNames(outConnectionNames, node, OUTGOING);
        clearParams(O_CONNECTION_UPDATE, O_CONNECTION_ADDED, O_CONNECTION_REMOVED);
    }

    /**
     * Unlike validate, reads the connections from the node given to the constructor and clears
     * only the named parameters, which may be any of the six.
     */
    public void validateConnections(boolean incoming, boolean outgoing, String... connectionEvents) {
        if (incoming) {
            storeConnectionNames(inConnectionNames, externalNode, INCOMING);
        }
        if (outgoing) {
            storeConnectionNames(outConnectionNames, externalNode, OUTGOING);
        }
        clearParams(connectionEvents);
    }


	// ---------------------------------
	// --------- UTILS --------
	// ---------------------------------
	
    protected List<String> getConnectionNames(INode node, boolean incoming) {
        // Names are collected in the order StudioUtils returns the connections, which
        // areNamesUpdated relies on for its position-by-position comparison.
        List<? extends IConnection> connections = incoming ? StudioUtils.getIncomingConnections(node)
                                                       : StudioUtils.getOutgoingConnections(node);
        List<String> connectionNames = new ArrayList<>();
        for (IConnection connection : connections) {
            connectionNames.add(connection.getName());
        }
        return connectionNames;
    }

    /**
     * Null-aware inequality: two nulls count as unchanged, a single null as changed, and otherwise
     * equals decides.
     */
    protected boolean isNameUpdated(String oldName, String newName) {
        boolean updated = oldName != null || newName != null;
        if (updated) {
            if (oldName == null || newName == null) {
                return true;
            } else {
                return updated = (!oldName.equals(newName));
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the names in newNames that are missing from oldNames, in newNames order; each test
     * is a linear contains, so the cost grows with the product of the two sizes.
     */
    protected String[] getUnknownNames(List<String> oldNames, List<String> newNames) {
        List<String> unknownNames = new ArrayList<>();
        for (String newName : newNames) {
            if (!oldNames.contains(newName)) {
                unknownNames.add(newName);
            }
        }
        return unknownNames.toArray(new String[unknownNames.size()]);
    }

    /**
     * Any size difference counts as updated; with equal sizes, the first position whose names
     * differ ends the loop. Example: a,b against b,a is updated even though no name was added or
     * removed.
     */
    protected boolean areNamesUpdated(List<String> oldNames, List<String> newNames) {
        boolean updated = false;
        if (oldNames.size() == newNames.size()) {
            for (int i = 0; i < oldNames.size(); i++) {
                if (isNameUpdated(oldNames.get(i), newNames.get(i))) {
                    updated = true;
                    break;
                }
            }
        } else {
            updated = true;
        }
        return updated;
    }

    /**
     * Whitespace-only values count as clean, so a blank list never makes needInputSynchro or
     * needOutputSynchro return true.
     */
    private boolean isParamDirty(String parameterName) {
        Object paramValue = externalNode.getElementParameter(parameterName).getValue();
        if (paramValue != null && !paramValue.toString().trim().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After this the getters return null for these parameters and their is and need checks report
     * them as clean.
     */
    private void clearParams(String... parameterNames) {
        for (String parameterName : parameterNames) {
            getExternalParameter(parameterName).setValue(null);
        }
    }

}
