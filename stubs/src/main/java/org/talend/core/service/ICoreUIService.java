// Stand-in for the host studio's ICoreUIService (org.talend.core.service).
package org.talend.core.service;

public interface ICoreUIService {
}
