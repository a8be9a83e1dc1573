// Stand-in for the host studio's ICodeGeneratorService (org.talend.designer.codegen): generates the code of jobs.
package org.talend.designer.codegen;

import org.talend.core.IService;

public interface ICodeGeneratorService extends IService {
}
