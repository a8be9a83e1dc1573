// Stand-in for the host studio's ICodeGeneratorService (org.talend.designer.codegen).
package org.talend.designer.codegen;

public interface ICodeGeneratorService {
}
