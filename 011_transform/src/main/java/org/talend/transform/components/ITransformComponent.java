package org.talend.transform.components;

import java.util.List;

import org.talend.core.model.process.IProcess;
import org.talend.transform.components.utils.ComponentUtils;

/**
 * Describes a transform component's map, its structure and which runtime libraries it needs.
 */
public interface ITransformComponent {

    // Return the full path to the map (if specific)
    String getMapPath();

    // Return the full path to the structure (if specific)
    String getStructurePath();

    default String getStructureInputRepName() {
        return null;
    }

    default String getStructureOutputRepName() {
        return null;
    }

    // Return true if there is a map variable defined
    boolean isMapVariableDefined();

    // Returns the list of paths related to map variables
    List<String> getMapVariablePaths(IProcess process);

    // Determine if this component requires the DSQL runtime library
    default boolean requiresDSQLRuntime() {
        // By default the DSQL decision rests only on the map path.
        return ComponentUtils.isDSQLMap(getMapPath());
    }

    // Determine if this component requires the Standard runtime library
    default boolean requiresStandardRuntime() {
        // By default the standard and DSQL runtimes exclude each other, so exactly one of them is
        // required unless a component overrides this.
        return !requiresDSQLRuntime();
    }

    // Returns true if the Eclipse based runtime library is required
    default boolean requiresEclipseRuntime() {
        // By default no component needs the Eclipse based runtime.
        return false;
    }

}
