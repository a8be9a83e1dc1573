/*
 * Declares the services behind editing parameterized expressions: a lifecycle with init and
 * dispose, attaching and reading the owning map services, and a script loaded from one definition
 * at a time. It also gives access to the parameterized expressions, their operations and
 * completion proposals, and to read-only state. Listener registration comes from the extended
 * notification provider.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotificationProvider;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations;

public interface DsqlParamExprServices extends DsqlMapUpdateNotificationProvider {

	void init();

	boolean hasDsqlMapServices();

	void setDsqlMapServices(DsqlMapServices dsqlMapServices);

	DsqlMapServices getDsqlMapServices();

	DsqlScript getParamExprScript();

	void updateParamExprScript(DSQLParamExprDefinition paramExprDef);

	DsqlParameterizedExpressions getDsqlParameterizedExpressions();

	DsqlParamExprOperations getDsqlParamExprOperations();

	DsqlCompletionProposalProvider<DSQLParamExprDefinition> getParamExprCompletionProposalProvider();
	
	boolean isReadOnly();	

	void dispose();
	
}
