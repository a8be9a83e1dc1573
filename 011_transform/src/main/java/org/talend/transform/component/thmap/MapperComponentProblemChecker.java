/*
 * Validates a mapper component's connections against its map, one direction at a time, and returns
 * the problems found as errors, warnings or info. checkConnections drives the whole check: for
 * each requested direction it stores that direction's map in the componentMap field. Every later
 * helper and subclass hook reads that field through getComponentMap, so they depend on running
 * inside that loop. For each direction, the schema and payload checks run first, then the
 * structure and representation checks, then the IO expression hooks supplied by map-specific
 * subclasses. A complete check adds warnings and info that an errors-only check leaves out.
 */
package org.talend.transform.component.thmap;

import com.valtano.base.ImportExportBase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.Problem;
import org.talend.core.model.process.Problem.ProblemStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.utils.ComponentCompatibilityUtils;

public abstract class MapperComponentProblemChecker<M> implements IComponentProblemChecker<M> {

	/**
	 * Holds the map for the direction currently being checked; it is null until checkConnections
	 * first sets it.
	 */
	private ComponentMap<M> componentMap;

	private ThMapConnectionContext connectionContext;

	private MapperComponent component;

	public MapperComponentProblemChecker(ThMapConnectionContext pConnectionContext, MapperComponent pComponent) {
		this.connectionContext = pConnectionContext;
		this.component = pComponent;
	}

	protected ThMapConnectionContext getConnectionContext() {
		return connectionContext;
	}

	protected MapperComponent getComponent() {
		return component;
	}

	protected ComponentMap<M> getComponentMap() {
		return componentMap;
	}

	@Override
	public List<Problem> checkConnections(final ConnectionType[] connectionTypes, ComponentMap<M> componentMap,
			boolean pCompleteCheck) {
		final List<Problem> problems = new ArrayList<>();

		// A null map means there is nothing to check, so the result is an empty list rather than
		// null.
		if (componentMap == null) {
			return problems;
		}

		for (ConnectionType type : connectionTypes) {
			this.componentMap = componentMap.getCorrespondingMap(type);
			List<? extends IConnection> mainConnections = this.component.getTransformConnections(type);
			boolean isMultiConnectionsSupported = componentMap.supportMultipleConnections(type);
			// Runs before the schema check, whose payload step reads getRemovedConnectionIndices
			// from the same context for this type.
			connectionContext.checkRemovedConnections(mainConnections, type);
			// Schema problems come before map problems in the result. pCompleteCheck is inverted,
			// so a complete check turns errors-only off.
			List<Problem> initialProblems = checkConnectionsSchema(type, mainConnections, isMultiConnectionsSupported);
			initialProblems.addAll(
					checkMap(type, mainConnections, isMultiConnectionsSupported, /* errorOnly */ !pCompleteCheck));
			problems.addAll(initialProblems);
			boolean hasError = initialProblems.stream().anyMatch(prob -> ProblemStatus.ERROR.equals(prob.getStatus()));
		}
		return problems;
	}

	private List<Problem> checkConnectionsSchema(ConnectionType type, List<? extends IConnection> mainConnections,
			boolean isMultiConnectionsSupported) {
		List<Problem> problems = new ArrayList<>();
		// Without a structure for the direction, the result is an empty list, and the payload
		// checks are skipped too.
		if (componentMap.getCorrespondingStruct(type) == null) {
			return problems;
		}
		// A line style with connection category 1 is what counts as main for the IN-side check
		// further down.
		boolean hasMainConnection = mainConnections.stream()
				.anyMatch(c -> c.getLineStyle().hasConnectionCategory(1));
		// Each connection without a schema adds an INFO. A connection with a schema stops the loop
		// when it is the only connection. Among several connections, the first one connected to a
		// thMap adds one ERROR and stops the loop. When multiple connections are unsupported, the
		// first connection with a schema does the same.
		for (IConnection connection : mainConnections) {
			IMetadataTable metadataTable = connection.getMetadataTable();
			if (metadataTable == null) {
				problems.add(new Problem(component,
						NLS.bind(Messages.MapperComponent_noSchema_err, connection.getName(), type), ProblemStatus.INFO));
			} else {
				// a single connection needs no further check
				if (mainConnections.size() == 1) {
					break;
				}
				if (ComponentCompatibilityUtils.isThMapConnected(component, connection)) {
					problems.add(new Problem(component,
							NLS.bind(Messages.MapperProblemChecker_thMap_multiconnection_err, type),
							ProblemStatus.ERROR));
					break;
				}
				if (!isMultiConnectionsSupported) {
					problems.add(
							new Problem(component,
									NLS.bind(Messages.MapperComponent_oldThMapToMultiOutput_err, type),
									ProblemStatus.ERROR));
					break;
				}
			}
		}
		// Input connections require at least one MAIN connection
		if (mainConnections.size() > 0 && !hasMainConnection && ConnectionType.IN.equals(type)) {
			problems.add(new Problem(component,
					NLS.bind(Messages.MapperProblemChecker_noMainConnection_err, type), ProblemStatus.ERROR));
		}

		// Check the payload connections against the map representations
		problems.addAll(checkPayloadConnections(type, mainConnections, isMultiConnectionsSupported));
		return problems;
	}

	private List<Problem> checkMap(ConnectionType type, List<? extends IConnection> mainConnections,
			boolean isMultiConnectionsSupported, boolean errorsOnly) {

		List<Problem> problems = new ArrayList<>();

		// A missing structure for the direction returns at once with that single problem, so
		// neither the XSLT check nor the IO expression checks run.
		switch (type) {
		case IN:
			if (componentMap.getInputStruct() == null) {
				problems.add(createNoStructureProblem(type));
				return problems;
			}

			if (!errorsOnly && !isMultiConnectionsSupported && componentMap.getCorrespondingRep(type) == null) {
				// it has a schema, but no rep => something weird, warn the user
				problems.add(new Problem(component,
						NLS.bind(Messages.MapperProblemChecker_noRepresentation_warn, type), ProblemStatus.INFO));
			}
			break;

		case OUT:
			if (componentMap.getOutputStruct() == null) {
				problems.add(createNoStructureProblem(type));
				return problems;
			}

			// This is only reached when an output structure exists, which isXsltMap needs because
			// it reads that structure's name. An XSLT problem also ends the check.
			if (isXsltMap()) {
				problems.add(createXsltMapProblem());
				return problems;
			}

			if (!errorsOnly && !isMultiConnectionsSupported && componentMap.getCorrespondingRep(type) == null) {
				// it has a schema, but no rep => something weird, warn the user
				problems.add(new Problem(component,
						NLS.bind(Messages.MapperProblemChecker_noRepresentation_warn, type), ProblemStatus.INFO));
			}
			break;
		default:
			break;
		}

		// Components named cMap, in any letter case, skip the IO expression checks entirely.
		if (!"cMap".equalsIgnoreCase(component.getComponent().getName())) {
			checkIoExpressions(type, mainConnections, problems, isMultiConnectionsSupported, errorsOnly);
		}
		return problems;
	}

	/**
	 * Default ERROR for a missing structure; subclasses may return a different problem.
	 */
	protected Problem createNoStructureProblem(ConnectionType type) {
		return new Problem(component, NLS.bind(Messages.MapperProblemChecker_noStruct_err, type), ProblemStatus.ERROR);
	}

	protected boolean isXsltMap() {
		// Exact, case-sensitive match on the output structure's name.
		return "ReportMapOutput".equals(componentMap.getOutputStruct().getName());
	}

	protected Problem createXsltMapProblem() {
		return new Problem(component, ImportExportBase.getXsltMapError(componentMap.getFile()), ProblemStatus.ERROR);
	}

	/**
	 * There are three cases. Without multi-connection support and with no connections, the single
	 * structure is checked. With multi-connection support and no connections, each wrapper child
	 * is checked. With multi-connection support and connections present, only the counts are
	 * compared, and only in an errors-only run. Single-connection maps that have connections get
	 * no IO expression check.
	 */
	private void checkIoExpressions(ConnectionType type, List<? extends IConnection> mainConnections,
			List<Problem> problems, boolean isMultiConnectionsSupported, boolean errorsOnly) {
		// Check for single connection, single schema
		if (!isMultiConnectionsSupported && mainConnections.isEmpty()) {
			checkNonwrapperIoExpression(type, problems, errorsOnly);
		}
		// Check ThMap with multiple connection
		else if (isMultiConnectionsSupported) {
			if (mainConnections.isEmpty()) {
				checkWrapperStructureIoExpressions(type, problems, errorsOnly);
			} else if (errorsOnly) {
				checkConnectionsWithNoIoExpr(type, problems);
			}
		}
	}

	private void checkNonwrapperIoExpression(ConnectionType type, List<Problem> problems, boolean errorsOnly) {
		// A schema representation with no connection is an ERROR whatever errorsOnly says; any
		// other representation goes to the subclass hook.
		boolean isSchemaMapping = MapperComponentProblemChecker
				.isSchemaRep(componentMap.getCorrespondingRep(type));
		if (isSchemaMapping) {
			problems.add(new Problem(getComponent(),
					NLS.bind(Messages.MapperProblemChecker_mapRep_requiresConnection_err, type), ProblemStatus.ERROR));
		} else {
			checkNonwrapperNonSchemaIoExpression(type, problems, errorsOnly);
		}
	}

	/**
	 * Case-insensitive membership test against MapperComponent.THMAP_SCHEMA_REPS. A null name
	 * matches nothing and gives false.
	 */
	public static boolean isSchemaRep(String representationName) {
		return findIgnoreCase(MapperComponent.THMAP_SCHEMA_REPS, representationName);
	}

	protected abstract void checkNonwrapperNonSchemaIoExpression(ConnectionType type, List<Problem> problems,
			boolean errorsOnly);

	protected abstract void checkWrapperStructureIoExpressions(ConnectionType type, List<Problem> problems,
			boolean errorsOnly);

	protected abstract void checkConnectionsWithNoIoExpr(ConnectionType type, List<Problem> problems);


	/**
	 * Walks the representation indices and pairs each index not listed as removed with the next
	 * connection in order. For example, with 3 representations and index 1 removed, index 0 goes
	 * to connection 0 and index 2 goes to connection 1. Without multi-connection support, only one
	 * representation is considered.
	 */
	private List<Problem> checkPayloadConnections(ConnectionType type, List<? extends IConnection> mainConnections,
			boolean isMultiConnectionsSupported) {
		List<Problem> problems = new ArrayList<>();
		List<Integer> removedConnections = connectionContext.getRemovedConnectionIndices(type);
		int connectionIndex = 0;
		int repSize = isMultiConnectionsSupported ? componentMap.getChildrenWithRepSize(type) : 1;
		for (int index = 0; index < repSize; index++) {
			if (removedConnections.contains(index)) {
				continue;
			}
			String connectionRep = null;
			if (isMultiConnectionsSupported) {
				connectionRep = componentMap.getCorrespondingRep(type, index);

				// Check top representation map configuration
				if (connectionRep == null) {
					// In multi-connection mode, a missing representation means the map and the
					// connections are out of step: it adds one WARNING and ends the whole check.
					problems.add(new Problem(component,
							NLS.bind(Messages.MapperProblemChecker_noOfConnections_sync_err, type),
							ProblemStatus.WARNING));
					return problems;
				}
			} else {
				connectionRep = componentMap.getCorrespondingRep(type);
			}
			boolean isSchemaRep = isSchemaRep(connectionRep);
			// Null or schema representations are not matched against a connection, but they still
			// use up a connection slot through the increment below.
			if (connectionRep != null && !isSchemaRep) {
				// Having more representations than connections ends the check without adding a
				// problem.
				if (connectionIndex >= mainConnections.size()) {
					return problems;
				}
				IConnection connection = mainConnections.get(connectionIndex);
				if (connection.getMetadataTable() == null) {
					// A connection without a schema is reported as info by the schema check.
				} else if (connection.getMetadataTable().getListColumns().size() == 1) {
					if (type.equals(ConnectionType.OUT)) {
						if (isMultiConnectionsSupported) {
							problems.addAll(checkTypeCompatibilityWrapperStructure(connection, connectionRep));
						} else {
							problems.addAll(checkTypeCompatibility(connection));
						}
					}
				} else {
					problems.add(new Problem(component,
							NLS.bind(Messages.MapperProblemChecker_modificationRep_warning, type, connection.getName()),
							ProblemStatus.ERROR));
				}
			}
			connectionIndex++;
			// For non-multiple connection wrapper we break the loop
			if (!isMultiConnectionsSupported) {
				break;
			}
		}
		return problems;
	}

	private static boolean findIgnoreCase(String[] values, String valueToFind) {
		for (String value : values) {
			if (value.equalsIgnoreCase(valueToFind)) {
				return true;
			}
		}
		return false;
	}

	private List<Problem> checkTypeCompatibilityWrapperStructure(IConnection connection, String outputRepName) {
		List<Problem> problems = new ArrayList<>();
		String metadataType = (connection.getMetadataTable().getListColumns().get(0)).getTalendType();
		// Accepted types are id_Object and id_byte[] always, id_String unless the output uses a
		// binary stream, and id_Document only with an XML representation (in any letter case).
		// Every other type falls through to an ERROR. The message drops the id_ prefix, so
		// id_Integer shows as Integer.
		switch (metadataType) {
		case "id_Object":
			return problems;
		case "id_String":
			if (componentMap.isOutputUsingBinaryStream()) {
				problems.add(new Problem(component,
						NLS.bind(Messages.MapperProblemChecker_thMap_payload_incompatibleType_err,
								connection.getName(),
								metadataType.replace("id_", "")),
						ProblemStatus.ERROR));
			}
			return problems;
		case "id_byte[]":
			return problems;

		case "id_Document":
			// A Document payload requires an XML representation
			if (!"XML".equalsIgnoreCase(outputRepName)) {
				problems.add(new Problem(component,
						NLS.bind(Messages.MapperProblemChecker_thMap_payload_incompatibleType_err,
								connection.getName(),
								metadataType.replace("id_", "")),
						ProblemStatus.ERROR));
			}
			return problems;
		}
		problems.add(new Problem(component,
				NLS.bind(Messages.MapperProblemChecker_thMap_payload_incompatibleType_err,
						connection.getName(),
						metadataType.replace("id_", "")),
				ProblemStatus.ERROR));
		return problems;
	}

	/**
	 * Check the type compatibility between the metadata type and the defined ThMap java type. Cases where the schema
	 * contains a single column of type id_object are not checked
	 *
	 * @param connection
	 */
	private List<Problem> checkTypeCompatibility(IConnection connection) {
		List<Problem> problems = new ArrayList<>();
		String metadataType = (connection.getMetadataTable().getListColumns().get(0)).getTalendType();
		String selectedType = component.getSelectedType("AS_MAP", "AS_STRING", "AS_BYTEARRAY", "AS_INPUTSTREAM", //$NON-NLS-1$ //$NON-NLS-2$
				"AS_DOCUMENT", "AS_OBJECT"); //$NON-NLS-1$ //$NON-NLS-2$

		// AS_STRING requires id_String, AS_BYTEARRAY and AS_INPUTSTREAM require id_byte[], and
		// AS_DOCUMENT requires id_Document. AS_MAP and AS_OBJECT never fail. For example,
		// AS_STRING with id_Integer is an ERROR.
		if (!metadataType.equalsIgnoreCase("id_Object") && (//$NON-NLS-1$
				(selectedType.equalsIgnoreCase("AS_STRING") && !metadataType.equalsIgnoreCase("id_String")) //$NON-NLS-1$ //$NON-NLS-2$
						|| ((selectedType.equalsIgnoreCase("AS_BYTEARRAY") || selectedType.equalsIgnoreCase("AS_INPUTSTREAM")) //$NON-NLS-1$ //$NON-NLS-2$
								&& !metadataType.equalsIgnoreCase("id_byte[]")) //$NON-NLS-1$
						|| (selectedType.equalsIgnoreCase("AS_DOCUMENT") && !metadataType.equalsIgnoreCase("id_Document")))) {//$NON-NLS-1$ //$NON-NLS-2$
			problems.add(new Problem(component,
					NLS.bind(Messages.MapperProblemChecker_thMap_payload_incompatibleType_err, connection.getName(),
							metadataType.replace("id_", "")),//$NON-NLS-1$
					ProblemStatus.ERROR));
		}
		return problems;
	}
}
