// Stand-in for the host studio's ILocalProviderService (org.talend.designer.core).
package org.talend.designer.core;

public interface ILocalProviderService {
}
