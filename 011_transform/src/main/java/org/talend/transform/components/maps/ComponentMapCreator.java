package org.talend.transform.components.maps;

import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IProject;

/**
 * Interface for a map creator that will create resources associated with a transformation map
 */
public interface ComponentMapCreator {
	
	
	/**
	 * Method that will create a map
	 * 
	 * @return the map
	 */
	public ComponentMap<?> createMap (IProject project,
			String nodeName,
			StructNode inputStruct,
			RepNode inputRep,
			boolean inputRepIsInLoop,
			StructNode outputStruct,
			RepNode outputRep,
			boolean outputRepIsInLoop);
}
