// Stand-in for the host studio's ILocalProviderService (org.talend.designer.core): a plug-in's message bundles.
package org.talend.designer.core;

import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.talend.core.IService;

public interface ILocalProviderService extends IService {

    ResourceBundle getResourceBundle(String resourceName);

    AbstractUIPlugin getPlugin();
}
