// Stand-in for the host studio's AbstractNodeTester (org.talend.repository.tester): a property tester of repository
// nodes; a property it does not know tests false.
package org.talend.repository.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;

public abstract class AbstractNodeTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        Boolean result = testProperty(receiver, property, args, expectedValue);
        return result != null && result.booleanValue();
    }

    /** Whether the node shows the given type (its content type). */
    protected boolean isTypeNode(RepositoryNode node, ERepositoryObjectType type) {
        return node != null && node.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE) == type;
    }

    protected abstract Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue);
}
