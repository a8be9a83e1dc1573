/*
 * Problem checker for DSQL maps that overrides two decisions of TDMExternalNodeProblemChecker. A
 * connection at a map element counts as a multi-connection payload type when the map reports a
 * representation other than exactly "AVRO". A missing structure becomes a warning only for
 * components that can resynchronize.
 */
package org.talend.transform.components.spark;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.process.Problem;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.dsql.map.model.DSQLMap;

public class TDMExternalNodeDSQLMapProblemChecker extends TDMExternalNodeProblemChecker<DSQLMap> {

	public TDMExternalNodeDSQLMapProblemChecker(TDMSparkComponentConnectionContext pConnectionContext,
			TDMExternalNode<?, ?> pExternalNode, String pComponentName) {
		super(pConnectionContext, pExternalNode, pComponentName);
	}

	@Override
	protected boolean isMultiConnPayloadTypeConnectionNode(ConnectionType type, ComponentMap<DSQLMap> componentMap,
			int mapElemIndex) {
		String correspondingRep = componentMap.getCorrespondingRep(type, mapElemIndex);
		if (correspondingRep != null && !"AVRO".equals(correspondingRep)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected Problem createNoStructureProblem(ConnectionType type) {
		// When the component cannot resynchronize, null is returned and no missing-structure
		// problem is built.
		if (getComponent().canResynchronize()) {
			return createProblem(NLS.bind(Messages.TDMExternalNodeDSQLMapProblemChecker_noStruct_msg, type),
					Problem.ProblemStatus.WARNING);
		}
		return null;
	}
}
