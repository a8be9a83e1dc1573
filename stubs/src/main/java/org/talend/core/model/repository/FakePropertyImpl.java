// Stand-in for the host studio's FakePropertyImpl (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class FakePropertyImpl {
}
