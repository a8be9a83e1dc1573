/*
 * Holds the script, lexer and completion proposal provider used to edit parameterized expression
 * content, and forwards map-level queries to the attached DsqlMapServices. init must run first: it
 * creates the script and reads back its lexer, and setDsqlMapServices and dispose then use the
 * lexer and provider it stored. Until map services are attached, the delegating getters return
 * null, isReadOnly reports true and listener registration throws IllegalStateException.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations;

public class DsqlParamExprServicesImpl implements DsqlParamExprServices {

	private DsqlMapServices dsqlMapServices;

	private FragmentLexerImpl lexer;

	private DsqlScript paramExprScript;
	
	private ParamExprCompletionProposalProvider completionProposalProvider;

	@Override
	public void init() {
		// create script and lexer
		paramExprScript = createParamExprScript();
		// The cast relies on createDsqlScript installing a FragmentLexerImpl; an override of
		// createParamExprScript that sets another lexer type would fail here with
		// ClassCastException.
		lexer = (FragmentLexerImpl) paramExprScript.getDsqlLexer();
		// completion proposal provider
		completionProposalProvider = createCompletionProposalProvider();
	}

	@Override
	public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
		// Must follow init. The lexer and provider are handed the new services because the lexer
		// was created with whatever services were set when init ran, possibly none.
		this.dsqlMapServices = dsqlMapServices;
		// update lexer
		lexer.setDsqlMapServices(dsqlMapServices);
		// update script completion proposal provider
		completionProposalProvider.setDsqlMapServices(dsqlMapServices);
	}

	@Override
	public boolean hasDsqlMapServices() {
		if (dsqlMapServices != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public DsqlMapServices getDsqlMapServices() {
		return dsqlMapServices;
	}

	@Override
	public DsqlScript getParamExprScript() {
		return paramExprScript;
	}

	protected DsqlScript createParamExprScript() {
		return createDsqlScript();
	}

	protected DsqlScript createDsqlScript() {
		DsqlScript script = new DsqlScript();
		// Built with the current dsqlMapServices field, which is null when init runs before
		// setDsqlMapServices; setDsqlMapServices later hands the services to this lexer.
		script.setLexer(new FragmentLexerImpl(dsqlMapServices));
		return script;
	}

	protected ParamExprCompletionProposalProvider createCompletionProposalProvider() {
		return new ParamExprCompletionProposalProvider(this);
	}

	@Override
	public void updateParamExprScript(DSQLParamExprDefinition paramExprDef) {
		// A null definition and null content both set the script to an empty string, so stale
		// content never stays in the script.
		if (paramExprDef == null) {
			paramExprScript.setScript("");
		} else {
			String content = paramExprDef.getContent();
			if (content != null) {
				paramExprScript.setScript(content);
			} else {
				paramExprScript.setScript("");
			}
		}
	}

	@Override
	public DsqlParameterizedExpressions getDsqlParameterizedExpressions() {
		return dsqlMapServices != null ? dsqlMapServices.getDsqlParameterizedExpressions() : null;
	}

	@Override
	public DsqlParamExprOperations getDsqlParamExprOperations() {
		return dsqlMapServices != null ? dsqlMapServices.getDsqlParamExprOperations() : null;
	}

	@Override
	public DsqlCompletionProposalProvider<DSQLParamExprDefinition> getParamExprCompletionProposalProvider() {
		return completionProposalProvider;
	}

	@Override
	public boolean isReadOnly() {
		// Without map services, editing is reported as read-only.
		return dsqlMapServices != null ? dsqlMapServices.isReadOnly() : true;
	}

	@Override
	public void addNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
		if (dsqlMapServices != null) {
			dsqlMapServices.addNotificationListener(listener);
		} else {
			// Listeners can only be registered once map services are attached.
			throw new IllegalStateException();
		}
	}

	@Override
	public void removeNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
		if (dsqlMapServices != null) {
			dsqlMapServices.removeNotificationListener(listener);
		} else {
			throw new IllegalStateException();
		}
	}

	@Override
	public void dispose() {
		// Only the provider is disposed; calling this before init throws NullPointerException.
		completionProposalProvider.dispose();
	}

}
