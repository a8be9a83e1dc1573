// Stand-in for the host studio's IService (org.talend.core): the marker of the studio's services.
package org.talend.core;

public interface IService {
}
