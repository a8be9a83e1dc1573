// Stand-in for the host's GUI helpers: a command handler whose enablement the studio sets
package com.valtano.gui;

import org.eclipse.core.commands.AbstractHandler;

public abstract class DynamicHandler extends AbstractHandler {

    public void setEnabled(boolean enabled) {
        setBaseEnabled(enabled);
    }
}
