// Stand-in for the host studio's HandlerUtil (org.talend.repository.items.importexport.handlers).
package org.talend.repository.items.importexport.handlers;

public class HandlerUtil {
}
