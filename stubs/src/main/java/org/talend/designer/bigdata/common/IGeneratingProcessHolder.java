// Stand-in for the host studio's IGeneratingProcessHolder (org.talend.designer.bigdata.common).
package org.talend.designer.bigdata.common;

public interface IGeneratingProcessHolder {
}
