// Stand-in for the host studio's ITalendProcessJavaProject (org.talend.core.runtime.process).
package org.talend.core.runtime.process;

public interface ITalendProcessJavaProject {
}
