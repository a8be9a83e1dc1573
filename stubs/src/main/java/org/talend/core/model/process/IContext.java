// Stand-in for the host studio's IContext (org.talend.core.model.process): a named set of context parameters.
package org.talend.core.model.process;

import java.util.List;

public interface IContext {

    String getName();

    List<IContextParameter> getContextParameterList();

    IContextParameter getContextParameter(String parameterName);
}
