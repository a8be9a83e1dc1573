// Stand-in for the CWM Package (orgomg.cwm.objectmodel.core) of the host studio's metadata model: a named
// group of model elements and the data managers (connections) that hold it.
package orgomg.cwm.objectmodel.core;

import java.util.List;

public interface Package {

    String getName();

    List<Object> getOwnedElement();

    List<Object> getDataManager();
}
