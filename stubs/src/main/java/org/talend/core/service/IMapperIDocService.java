// Stand-in for the host studio's IMapperIDocService (org.talend.core.service).
package org.talend.core.service;

public interface IMapperIDocService {
}
