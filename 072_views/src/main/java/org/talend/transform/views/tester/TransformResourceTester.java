/*
 * Lets Eclipse expressions ask which kind of transform resource a receiver is, by property name.
 * test handles the read-only and standard-reference properties directly, then, for any resource
 * that is not a standard reference, resolves its repository type once and compares it with the
 * type findType maps from the property name. Non-IResource receivers and unknown names give false.
 */
package org.talend.transform.views.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformResourceTester extends PropertyTester {

    private final String IS_STANDARD_REFERENCE_RESOURCE = "isStandardReferenceResource";

    private final String IS_MAPS_RESOURCE = "isMapsResource";

    private final String IS_STRUCTS_RESOURCE = "isStructsResoruce";

    private final String IS_NAMESPACES_RESOURCE = "isNamespacesRecource";

    private final String IS_DATABASES_RESOURCE = "isDatabasesRecource";

    private final String IS_IN_READONLY_PROJECT = "isInReadOnlyProject";

    public TransformResourceTester() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.expressions.PropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[],
     * java.lang.Object)
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof IResource) {
            IResource resource = (IResource) receiver;
            // Returns true only when the current user is not read-only on the current project and
            // the resource is in the current main project; no other property is tested after this
            // branch.
            if (IS_IN_READONLY_PROJECT.endsWith(property)) {
                if (!ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject()
                        && TransformResourceUtil.isInCurrentMainProject(resource)) {
                    return true;
                }
                return false;
            }
            if (IS_STANDARD_REFERENCE_RESOURCE.equals(property)) {
                return TransformResourceUtil.isStandardReferenceResource(resource);
            }
            // Standard reference resources never match the maps, structures, namespaces or
            // databases properties.
            if (!TransformResourceUtil.isStandardReferenceResource(resource)) {
                ERepositoryObjectType resourceType = TransformResourceUtil.getType(resource);
                if (IS_MAPS_RESOURCE.equals(property)) {
                    // The maps property accepts both MAPS and DSQL_MAPS, so it is handled before
                    // findType, which maps each name to a single type.
                    return TransformRepositoryNodeType.isOneOfMapType(resourceType);
                }
                ERepositoryObjectType findType = findType(property);
                // Example: "isDatabasesRecource" on a resource whose type is DATABASES makes
                // findType return DATABASES, so the result is true; a null findType result fails
                // the first test.
                if (findType != null && findType == resourceType) {
                    return true;
                }
            }
        }
        return false;
    }

    protected ERepositoryObjectType findType(String property) {
        if (property != null) {
            if (IS_STRUCTS_RESOURCE.endsWith(property)) {
                return TransformRepositoryNodeType.STRUCTURES;
            } else if (IS_NAMESPACES_RESOURCE.equals(property)) {
                return TransformRepositoryNodeType.NAMESPACES;
            } else if (IS_DATABASES_RESOURCE.equals(property)) {
                return TransformRepositoryNodeType.DATABASES;
            }
        }
        return null;
    }

}
