package org.talend.transform.views.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.tester.AbstractNodeTester;
import org.talend.transform.views.node.TransformRepositoryNodeType;

/**
 *
 * This is a generic tester for the repository node in view. You can add the new type below if you want.
 *
 */
public class ADMTopNodeTypeTester extends AbstractNodeTester {

    /**
     * These strings are the property names this tester answers to.
     */
    private static final String IS_HIERARCHICAL_MAPPER = "isHierarchicalMapper";

    private static final String IS_STANDARD_REFERENCE = "isStandardReference";

    @Override
    protected Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue) {
        // A receiver that is not a RepositoryNode, or a property with no matching type, gives
        // false. args and expectedValue are not used.
        if (receiver instanceof RepositoryNode) {
            RepositoryNode repositoryNode = (RepositoryNode) receiver;
            ERepositoryObjectType findType = findType(property);
            if (findType != null) {
                return isTypeNode(repositoryNode, findType);
            }
        }
        return false;
    }

    /**
     *
     * Need to add the new ADMTopType in the future if you have other new type.
     */
    protected ERepositoryObjectType findType(String property) {
        // A null property has no type.
        if (property != null) {
            if (IS_HIERARCHICAL_MAPPER.equals(property)) {
                return TransformRepositoryNodeType.HIERARCHICAL_MAPPER;
            } else if (IS_STANDARD_REFERENCE.endsWith(property)) {
                return TransformRepositoryNodeType.STANDARD_REFERENCE;
            }
        }
        return null;
    }

}
