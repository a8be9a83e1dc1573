package org.talend.transform.components.maps;

import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * This interface represents a transformation map associated with a TOS component
 *
 * @param <M> map wrapper
 */
public interface ComponentMap<M> {

	/**
	 * @return the file that stores the map
	 */
	IFile getFile();
	
	/**
	 * @return the in-memory map
	 */
	M getMap();
	
	/**
	 * @return the structure of the input of the map
	 */
	StructNode getInputStruct();
	
	/**
	 * @return the structure of the output of the map
	 */
	StructNode getOutputStruct();
	
	/**
	 * @return the structure that corresponds to the specified io-type
	 */
	StructNode getCorrespondingStruct(ConnectionType ioType);

	/**
	 * Get the representation that corresponds to an input/output of a component
	 * @return the representation
	 */
	String getCorrespondingRep(ConnectionType ioType);
	
	/**
	 * Get the representation that corresponds to an input/output of a component
	 * @return the representation
	 */
	SchemaExternalConstants.Representation getCorrespondingRepresentation(ConnectionType ioType);

	/**
	 * Get the representation that corresponds to an input/output of a
	 * component at a specific index.
	 * 
	 * @param ioType connection type
	 * @param index index of the map element child
	 * @return the representation for the specified io-type and index
	 */
	String getCorrespondingRep(ConnectionType ioType, int index);
	
	/**
	 * Get the representation that corresponds to an input/output of a
	 * component at a specific index of the related map element children collection.
	 * 
	 * @return the representation
	 */
	SchemaExternalConstants.Representation getCorrespondingRepresentation(ConnectionType ioType, int index);

	/**
	 * Get number of the children with representation for the specified io-type
	 * @return the count
	 */
	int getChildrenWithRepSize(ConnectionType ioType);
	
	/**
	 * This method returns the corresponding map of the specified type
	 * 
	 * @param type connection type
	 * @return corresponding map
	 */
	ComponentMap<M> getCorrespondingMap(final ConnectionType type);
	
	/**
	 * @return true if the output of the map uses a binary stream
	 */
	boolean isOutputUsingBinaryStream();
	
	/**
	 * @param ioType	connection type
	 * @returns true if the map can support multiple connections of the specified io-type
	 */
	boolean supportMultipleConnections(ConnectionType ioType);
	
	/**
	 * method that will open the file associated with the map
	 */
	void openEditor();
	
	/**
	 * Method that will close the editor, with or without saving any changes
	 */
	void closeEditor(boolean save);
	
	/**
	 * This method takes care of re-synchronization of the data done on the inputs and outputs
	 * of a node.
	 *  
	 * @param nodeName		name of the node
	 * @param connectionContext 	context associated with the node
	 * @param node					node that needs to be synchronized
	 * @param problemChecker		problem checker for the map
	 * @param pDefaultRep			default rep for a component
	 * @param pProject				project in which dsql part resides
	 * @param pResyncElementParameter element parameter
	 * @return status flag showing the actions that were taken during re-synchronization
	 */
	EnumSet<ConnectionSyncStatus> resynchronize(String nodeName,
			IConnectionContext connectionContext, INode node,
			IComponentProblemChecker<M> problemChecker,
			RepTypeNode pDefaultRep, IProject pProject,
			String pResyncElementParameter);
	
	
	/**
	 * This method takes care of re-synchronization of the data done on the inputs and outputs
	 * of a node.
	 *  
	 * @param nodeName		name of the node
	 * @param connectionContext 	context associated with the node
	 * @param node					node that needs to be synchronized
	 * @param problemChecker		problem checker for the map
	 * @param pDefaultRep			default rep for a component
	 * @param pProject				project in which dsql part resides
	 * @param pResyncElementParameter element parameter
	 * @param recordStructCreator creator for structures for main/schema connections
	 * @return status flag showing the actions that were taken during re-synchronization
	 */
	EnumSet<ConnectionSyncStatus> resynchronize(String nodeName,
			IConnectionContext connectionContext, INode node,
			IComponentProblemChecker<M> problemChecker,
			RepTypeNode pDefaultRep, IProject pProject,
			String pResyncElementParameter,
			MultiConnectionStructCreator.IRecordStructCreator recordStructCreator);
	
	/**
	 * This method searches for a connection's record path based on the specified connection.
	 * 
	 * @param connections list of connections that will be searched for the path
	 * @param dataConnection one of the connections in the component
	 * @return path of the connection in the input structure
	 */
	String findInputConnectionRecordPath(List<? extends IConnection> connections, IConnection dataConnection);
	
	/**
	 * This method searches for a connection's record path based on the specified connection.
	 * 
	 * @param connections list of connections that will be searched for the path
	 * @param dataConnection one of the connections in the component
	 * @return path of the connection in the output structure
	 */
	String findOutputConnectionRecordPath(List<? extends IConnection> connections, IConnection dataConnection);
	
	/**
	 * Returns TRUE if the Single Schema Type input nodes are present as per the Schema types metadata information.
	 * FALSE Otherwise.
	 * @param schemaTypes
	 */
	boolean isSingleSchemaTypeInputConnection(String[] schemaTypes);
	
	/**
	 * Returns TRUE if the Single Schema Type output nodes are present as per the Schema types metadata information.
	 * FALSE Otherwise.
	 * @param schemaTypes
	 */
	boolean isSingleSchemaTypeOutputConnection(String[] schemaTypes);
	
	/**
	 * Returns TRUE if the Single Schema Type connection nodes
	 * are present for the passed type as per the Schema types metadata information.
	 * 
	 * FALSE Otherwise.
	 * @param type ConnectionType.IN or ConnectionType.OUT
	 * @param schemaTypes
	 */
	boolean isSingleSchemaTypeConnection(ConnectionType type, String[] schemaTypes);
	
	/** 
	 * This method determines if the provided connection should be rendered as a schema connection 
	 * or as a multiple connection
	 * 
	 * @param type in or out connections
	 * @param connections collection of all connections of the specified type
	 * @param connection connection to be rendered
	 * @param schemaTypes schema types
	 * 
	 * @return true if the rendering should use the schema definition of the component
	 */
	boolean isSchemaConnection(ConnectionType type, List<? extends IConnection> connections, IConnection connection, String[] schemaTypes);
	
	
	/** 
	 * This method determines if the provided node needs a map with multiple sources
	 * 
	 * @param node the node
	 * @return true if the node requires a map with multiple sources
	 */
	boolean requiresMultipleSources(final INode node);
	
	/** 
	 * This method determines if the provided node needs a map with multiple results
	 * 
	 * @param node the node
	 * @return true if the node requires a map with multiple results
	 */
	boolean requiresMultipleResults(final INode node);
	

	/** 
	 * This method determines the dataType for an output connection.
	 * 
	 * @param connections collection of all connections of the specified type
	 * @param connection connection to be rendered
	 * @param dataType original data type
	 * 
	 * @return final dataType
	 */
	String getDataTypeForOutputConnection(List<? extends IConnection> connections, IConnection connection, String dataType);
	
	/**
	 * Gets the record path of the input connection with the specified structure id
	 * 
	 * @param structId structure id
	 * @return path of the connection in the input structure
	 */
	String findInputConnectionRecordPath(int structId);
}
