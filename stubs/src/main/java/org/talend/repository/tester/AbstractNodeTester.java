// Stand-in for the host studio's AbstractNodeTester (org.talend.repository.tester).
package org.talend.repository.tester;

public abstract class AbstractNodeTester {
}
