// Stand-in for the host studio's PersistenceException (org.talend.commons.exception).
package org.talend.commons.exception;

public class PersistenceException {
}
