// Stand-in for the host studio's ITransformService (org.talend.core.service).
package org.talend.core.service;

public interface ITransformService {
}
