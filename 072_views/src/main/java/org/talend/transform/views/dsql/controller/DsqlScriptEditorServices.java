/*
 * Forwards the DsqlMapServices calls to a delegate that is attached and detached at runtime, while
 * keeping its own reference to the map being edited. Callers must attach a delegate with
 * setDsqlMapServices before calling any forwarding method, because each one first runs
 * checkInternalServices and throws while no delegate is attached. Only one delegate can be
 * attached at a time: it has to be cleared before another one is attached. The map field is
 * independent of the delegate, so getDsqlMap and hasDsqlMap keep working after the delegate is
 * cleared.
 */
package org.talend.transform.views.dsql.controller;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationRegistry;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.model.DsqlMapModelListener;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.operations.DsqlMapOperations;
import org.talend.transform.dsql.map.services.operations.DsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.dsql.map.services.symbols.DsqlEnumSymbols;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;
import org.talend.transform.dsql.viewer.DsqlScript;

/**
 * A proxy implementation of DsqlMapServices that can be configured on the fly with actual services.
 */
public class DsqlScriptEditorServices implements DsqlMapServices {

	/**
	 * Delegate that receives the forwarded calls; it is null while detached, and in that state
	 * every forwarding method fails in checkInternalServices.
	 */
	private DsqlMapServices internalServices;
	
	/**
	 * Taken from the delegate when it is attached and replaced by setup or setDsqlMap;
	 * clearDsqlMapServices does not reset it, so the map stays readable after the delegate is
	 * detached.
	 */
	private DSQLMap dsqlMap;
	
	/**
	 * Runs first in each forwarding method and throws the localized error1 message when no
	 * delegate is attached, so nothing is forwarded to a null reference.
	 */
	protected void checkInternalServices() {
		if (internalServices == null) {
			throw new DsqlMapServicesException(Messages.getMessage("DsqlScriptEditorServices.init.error1")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Looks only at the local map field, so it can return true even when no delegate is attached.
	 */
	public boolean hasDsqlMap() {
		if (dsqlMap != null)
			return true;
		return false;
	}
	
	/**
	 * Replaces the map without touching the delegate; a later setup or setDsqlMapServices call
	 * overwrites this value.
	 */
	public void setDsqlMap(DSQLMap dsqlMap) {
		this.dsqlMap = dsqlMap;
	}
	
	/**
	 * Attaching a second delegate without clearing the first throws the error2 message. On success
	 * the map is copied from the new delegate, which discards any map set earlier through
	 * setDsqlMap.
	 */
	public void setDsqlMapServices(DsqlMapServices dsqlMapServices) {
		if (internalServices != null) {
			throw new DsqlMapServicesException(Messages.getMessage("DsqlScriptEditorServices.init.error2")); //$NON-NLS-1$
		}
		this.internalServices = dsqlMapServices;
		this.dsqlMap = dsqlMapServices.getDsqlMap();
	}
	
	/**
	 * Detaching when nothing is attached throws the same error1 message as the forwarding guard;
	 * the map field is left as it is.
	 */
	public void clearDsqlMapServices() {
		if (internalServices == null) {
			throw new DsqlMapServicesException(Messages.getMessage("DsqlScriptEditorServices.init.error1")); //$NON-NLS-1$
		}
		this.internalServices = null;
	}
	
	/**
	 * The proxy keeps no copy of listeners, so a listener stays with the delegate that received it
	 * and is not moved to one attached later.
	 */
	@Override
	public void addNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener updateNotificationListener) {
		checkInternalServices();
		internalServices.addNotificationListener(updateNotificationListener);
	}

	@Override
	public void removeNotificationListener(DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener updateNotificationListener) {
		checkInternalServices();
		internalServices.removeNotificationListener(updateNotificationListener);
	}

	/**
	 * The map is recorded only after the delegate's setup returns, so if the delegate throws, the
	 * proxy keeps its previous map.
	 */
	@Override
	public void setup(IProject project, DSQLMap dsqlMap, Map<String, IFile> inputSampleFiles) {
		checkInternalServices();
		internalServices.setup(project, dsqlMap, inputSampleFiles);
		this.dsqlMap = dsqlMap;
	}

	@Override
	public void initContent() {
		checkInternalServices();
		internalServices.initContent();
	}

	@Override
	public IProject getProject() {
		checkInternalServices();
		return internalServices.getProject();
	}

	/**
	 * Returns the local field without the delegate guard, so it works while detached and returns
	 * null until a map has been set.
	 */
	@Override
	public DSQLMap getDsqlMap() {
		return this.dsqlMap;
	}

	@Override
	public DsqlScript getDsqlScript() {
		checkInternalServices();
		return internalServices.getDsqlScript();
	}

	@Override
	public void updateDsqlScript(DSQLMapElem dsqlMapMainElem) {
		checkInternalServices();
		internalServices.updateDsqlScript(dsqlMapMainElem);
	}

	/**
	 * Like the other getters here, this returns whatever the currently attached delegate supplies.
	 * The proxy caches nothing, so each call reflects the delegate attached at that moment.
	 */
	@Override
	public DSQLMapIdResolver getDsqlMapIdResolver() {
		checkInternalServices();
		return internalServices.getDsqlMapIdResolver();
	}

	@Override
	public DsqlOperationHistory getDsqlOperationHistory() {
		checkInternalServices();
		return internalServices.getDsqlOperationHistory();
	}

	@Override
	public DsqlOperations getDsqlOperations() {
		checkInternalServices();
		return internalServices.getDsqlOperations();
	}

	@Override
	public DsqlMapOperations getDsqlMapOperations() {
		checkInternalServices();
		return internalServices.getDsqlMapOperations();
	}

	@Override
	public DsqlParamExprOperations getDsqlParamExprOperations() {
		checkInternalServices();
		return internalServices.getDsqlParamExprOperations();
	}

	@Override
	public DsqlMapContentUpdater getDsqlContentUpdater() {
		checkInternalServices();
		return internalServices.getDsqlContentUpdater();
	}

	@Override
	public DsqlParameterizedExpressions getDsqlParameterizedExpressions() {
		checkInternalServices();
		return internalServices.getDsqlParameterizedExpressions();
	}

	@Override
	public DsqlFragments getDsqlFragments() {
		checkInternalServices();
		return internalServices.getDsqlFragments();
	}

	@Override
	public DsqlMapContext getDsqlMapContext() {
		checkInternalServices();
		return internalServices.getDsqlMapContext();
	}
	
	@Override
	public DsqlMapping getDsqlMapping() {
		checkInternalServices();
		return internalServices.getDsqlMapping();
	}

	@Override
	public DsqlVariables getDsqlVariables() {
		checkInternalServices();
		return internalServices.getDsqlVariables();
	}

	@Override
	public DsqlFunctions getDsqlFunctions() {
		checkInternalServices();
		return internalServices.getDsqlFunctions();
	}
	
	@Override
	public DsqlMapElemPaths getDsqlMapElemPaths() {
		checkInternalServices();
		return internalServices.getDsqlMapElemPaths();
	}

	@Override
	public ExprLangContext getExprLangContext() {
		checkInternalServices();
		return internalServices.getExprLangContext();
	}

	@Override
	public MqlInterpreterContext getDsqlInterpreterContext() {
		checkInternalServices();
		return internalServices.getDsqlInterpreterContext();
	}

	@Override
	public DsqlCompletionProposalProvider<DSQLMapElem> getCompletionProposalProvider() {
		checkInternalServices();
		return internalServices.getCompletionProposalProvider();
	}

	@Override
	public DsqlEnumSymbols getDsqlEnumSymbols() {
		checkInternalServices();
		return internalServices.getDsqlEnumSymbols();
	}

	@Override
	public DsqlAnnotationRegistry getDsqlAnnotationRegistry() {
		checkInternalServices();
		return internalServices.getDsqlAnnotationRegistry();
	}

	@Override
	public DsqlMapServicesPreferences getPreferences() {
		checkInternalServices();
		return internalServices.getPreferences();
	}

	/**
	 * The main element and side are passed to the delegate unchanged; the proxy does not touch the
	 * expanded result.
	 */
	@Override
	public DSQLMapElem expand(DSQLMapElem dsqlMapMainElem, DSQLMap.Side side) {
		checkInternalServices();
		return internalServices.expand(dsqlMapMainElem, side);
	}

	/**
	 * The before flag is handed on as given, and the delegate alone decides which siblings come
	 * back.
	 */
	@Override
	public List<DSQLMapElem> getSiblings(DSQLMapElem dsqlMapElem, boolean before) {
		checkInternalServices();
		return internalServices.getSiblings(dsqlMapElem, before);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.talend.transform.dsql.map.services.DsqlMapServices#addDsqlMapModelListener(org.talend.transform.dsql.map.services.model.DsqlMapModelListener)
	 */
	@Override
	public void addDsqlMapModelListener(DsqlMapModelListener dsqlMapModelListener) {
		// As with notification listeners, registration lives only in the delegate and is lost from
		// the proxy's view when another delegate is attached.
		checkInternalServices();
		internalServices.addDsqlMapModelListener(dsqlMapModelListener);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.talend.transform.dsql.map.services.DsqlMapServices#removeDsqlMapModelListener(org.talend.transform.dsql.map.services.model.DsqlMapModelListener)
	 */
	@Override
	public void removeDsqlMapModelListener(DsqlMapModelListener dsqlMapModelListener) {
		checkInternalServices();
		internalServices.removeDsqlMapModelListener(dsqlMapModelListener);
	}

	/**
	 * @see org.talend.transform.dsql.map.services.DsqlMapServices#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() {
		// Read-only state is decided entirely by the delegate; while detached this throws rather
		// than returning a default.
		checkInternalServices();
		return internalServices.isReadOnly();
	}

	@Override
	public boolean isVirtualFragmentEnabled() {
		checkInternalServices();
		return internalServices.isVirtualFragmentEnabled();
	}

	/**
	 * @see org.talend.transform.dsql.map.services.DsqlMapServices#getInputSampleFiles()
	 */
	@Override
	public Map<String, IFile> getInputSampleFiles() {
		checkInternalServices();
		return internalServices.getInputSampleFiles();
	}

	/**
	 * @see org.talend.transform.dsql.map.services.DsqlMapServices#setInputSampleFiles(java.util.Map)
	 */
	@Override
	public void setInputSampleFiles(Map<String, IFile> inputSampleFiles) {
		// Unlike setup, this keeps nothing locally; the sample files exist only in the delegate
		// that receives them.
		checkInternalServices();
		internalServices.setInputSampleFiles(inputSampleFiles);
	}

	/**
	 * This proxy is never considered disposed.
	 */
	public boolean isDisposed() {
		return false;
	}
	
	/**
	 * Disposal is refused with UnsupportedOperationException, and the delegate is left untouched.
	 */
	public void dispose() {
		throw new UnsupportedOperationException();
	}
	
}
