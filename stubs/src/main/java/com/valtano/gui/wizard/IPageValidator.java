// Stand-in for the host's wizard framework: checks the node selected in a node page
package com.valtano.gui.wizard;

import com.valtano.base.BaseNode;

public interface IPageValidator {

    boolean validate(BaseNode selectedNode);

    String getErrorMessage();
}
