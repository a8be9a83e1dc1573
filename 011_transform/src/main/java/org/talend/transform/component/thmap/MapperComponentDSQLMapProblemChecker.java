/*
 * Checks DSQL maps by filling in the base checker's hooks for IO expressions and for a missing
 * structure. Each hook finds the DSQL map element for the direction through ComponentDSQLMapUtils.
 * It then asks DSQLMapModelUtils whether that element has a file argument for an IO expression,
 * passing the IN/OUT choice as a boolean. Problems are appended to the list the base class passes
 * in, so their order follows the base class's call order.
 */
package org.talend.transform.component.thmap;

import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.Problem;
import org.talend.core.model.process.Problem.ProblemStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.utils.ComponentDSQLMapUtils;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class MapperComponentDSQLMapProblemChecker extends MapperComponentProblemChecker<DSQLMap> {

	public MapperComponentDSQLMapProblemChecker(ThMapConnectionContext pConnectionContext, MapperComponent pComponent) {
		super(pConnectionContext, pComponent);
	}

	@Override
	protected void checkNonwrapperNonSchemaIoExpression(ConnectionType type, List<Problem> problems, boolean errorsOnly) {
		// This check only produces warnings, so an errors-only run adds nothing here. A missing IO
		// expression file argument yields one WARNING for the direction.
		if (!errorsOnly) {
			ComponentMap<DSQLMap> map = getComponentMap().getCorrespondingMap(type);
			DSQLMapElem dsqlMapElem = ComponentDSQLMapUtils.getCorrespondingMapElem(map.getMap(), type);
			boolean hasIOEDefined = DSQLMapModelUtils.getFileArgForIOExpression(dsqlMapElem, ConnectionType.IN.equals(type)) != null;
			if (!hasIOEDefined) {
				problems.add(new Problem(getComponent(),
						NLS.bind(Messages.MapperProblemChecker_nonwrapper_payload_noConns_err, type),
						ProblemStatus.WARNING));
			}
		}
	}

	@Override
	protected void checkWrapperStructureIoExpressions(ConnectionType type, List<Problem> problems, boolean errorsOnly) {
		DSQLMap map = getComponentMap().getMap();
		DSQLMapElem rootDsqlMapElem = ComponentDSQLMapUtils.getCorrespondingMapElem(map, type);
		// Get rep elements children
		List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, ConnectionType.IN.equals(type));
		// The first child with a schema representation adds a single ERROR and ends the scan, so
		// later children get no warnings. Before that, in a complete check, each child without an
		// IO expression adds its own WARNING. For example, two such children followed by a schema
		// child give two warnings and one error.
		for (DSQLMapElem dsqlMapElem : dsqlMapElems) {
			String rep = DSQLMapModelUtils.getRepresentationName(dsqlMapElem);
			if (isSchemaRep(rep)) {
				problems.add(
						new Problem(getComponent(),
								NLS.bind(Messages.MapperProblemChecker_mapRep_requiresConnection_err, type),
								ProblemStatus.ERROR));
				break;
			} else if (!errorsOnly) {
				boolean hasIOEDefined = DSQLMapModelUtils
						.getFileArgForIOExpression(dsqlMapElem, ConnectionType.IN.equals(type)) != null;
				if (!hasIOEDefined) {
					problems.add(new Problem(getComponent(),
							NLS.bind(Messages.MapperProblemChecker_wrapper_noConns_err, type), ProblemStatus.WARNING));
				}
			}
		}
	}

	@Override
	protected void checkConnectionsWithNoIoExpr(ConnectionType type, List<Problem> problems) {
		DSQLMap map = getComponentMap().getMap();
		List<? extends IConnection> connections = getComponent().getTransformConnections(type);
		DSQLMapElem rootDsqlMapElem = ComponentDSQLMapUtils.getCorrespondingMapElem(map, type);
		// Get rep elements children
		List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, ConnectionType.IN.equals(type));
		// Warns only when the map has more representation children than there are connections,
		// e.g. 3 children and 2 connections. Having fewer children than connections is not
		// reported here.
		if (dsqlMapElems.size() > connections.size()) {
			problems.add(new Problem(getComponent(),
					NLS.bind(Messages.MapperProblemChecker_noOfConnections_sync_err, type), ProblemStatus.WARNING));
		}
	}

	@Override
	protected Problem createNoStructureProblem(ConnectionType type) {

		ComponentMap<DSQLMap> map = getComponentMap().getCorrespondingMap(type);
		DSQLMapElem dsqlMapElem = ComponentDSQLMapUtils.getCorrespondingMapElem(map.getMap(), type);

		// Overrides the base ERROR: a missing map element for the direction is still an ERROR, but
		// an element that exists without a structure is only a WARNING.
		if (dsqlMapElem == null) {
			return new Problem(getComponent(),
					NLS.bind(Messages.MapperProblemChecker_noMapElement_err, type),
					ProblemStatus.ERROR);
		}
		return new Problem(getComponent(),
				NLS.bind(Messages.MapperComponentDSQLMapProblemChecker_noStruct_msg, type), ProblemStatus.WARNING);
	}
}
