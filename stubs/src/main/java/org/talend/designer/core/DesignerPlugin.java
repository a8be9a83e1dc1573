// Stand-in for the host studio's DesignerPlugin (org.talend.designer.core): the job designer plug-in and its services.
package org.talend.designer.core;

import org.talend.core.GlobalServiceRegister;
import org.talend.designer.runprocess.IRunProcessService;

public final class DesignerPlugin {

    private static final DesignerPlugin INSTANCE = new DesignerPlugin();

    private DesignerPlugin() {
    }

    public static DesignerPlugin getDefault() {
        return INSTANCE;
    }

    public IRunProcessService getRunProcessService() {
        return (IRunProcessService) GlobalServiceRegister.getDefault().getService(IRunProcessService.class);
    }
}
