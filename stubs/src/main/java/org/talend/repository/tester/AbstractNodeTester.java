// Stand-in for the host studio's AbstractNodeTester (org.talend.repository.tester): a property tester of repository
// nodes; a property it does not know tests false.
package org.talend.repository.tester;

import org.eclipse.core.expressions.PropertyTester;

public abstract class AbstractNodeTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        Boolean result = testProperty(receiver, property, args, expectedValue);
        return result != null && result.booleanValue();
    }

    protected abstract Boolean testProperty(Object receiver, String property, Object[] args, Object expectedValue);
}
