// Stand-in for the host's GUI helpers: gives the studio's schema columns as structure elements, for copy into a structure
package com.valtano.gui;

import java.util.List;

import com.valtano.base.BaseNode;

public interface StudioSchemaCopyProvider {

    List<BaseNode> getSchemaObjects();
}
