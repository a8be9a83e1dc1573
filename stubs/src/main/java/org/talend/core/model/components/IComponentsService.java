// Stand-in for the host studio's IComponentsService (org.talend.core.model.components): the service giving the components factory.
package org.talend.core.model.components;

import org.talend.core.IService;

public interface IComponentsService extends IService {

    IComponentsFactory getComponentsFactory();
}
