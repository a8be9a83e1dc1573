// Stand-in for the host studio's NodeType (org.talend.designer.core.model.utils.emf.talendfile).
package org.talend.designer.core.model.utils.emf.talendfile;

public interface NodeType {
}
