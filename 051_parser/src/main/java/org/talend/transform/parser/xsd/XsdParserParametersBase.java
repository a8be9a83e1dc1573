package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.parser.ModelParserParametersBase;

/**
 * T is the concrete subclass, so every setter returns it for chaining. Defaults are the TREE
 * folder layout, optimizing on, and no ignored types.
 */
public abstract class XsdParserParametersBase<T extends XsdParserParametersBase<T>>
		extends ModelParserParametersBase<T> {

	public static final XsdFolderHandlerType DEFAULT_FOLDER_HANDLER_TYPE = XsdFolderHandlerType.TREE;

	private String _baseUri;
	private XsdFolderHandlerType _folderHandlerType = DEFAULT_FOLDER_HANDLER_TYPE;
	private List<String> _ignoreTypes = new ArrayList<>();
	private boolean _optimized = true;

	public String getBaseUri() {
		return _baseUri;
	}

	/**
	 * @param baseUri Sets the base XSD Schema URI used by default xsd:imports and
	 *                xsd:includes in case those do not have one specified.
	 */
	public T setBaseUri(final String baseUri) {
		_baseUri = baseUri;
		return self();
	}

	public XsdFolderHandlerType getFolderHandlerType() {
		return _folderHandlerType;
	}

	/** Sets folder structure strategy in case of complex schemas */
	public T setFolderHandlerType(final XsdFolderHandlerType folderHandlerType) {
		// Null falls back to the default, so the getter never returns null.
		_folderHandlerType = folderHandlerType == null ? DEFAULT_FOLDER_HANDLER_TYPE : folderHandlerType;
		return self();
	}

	public boolean isOptimized() {
		return _optimized;
	}

	/**
	 * Sets optimization upon parsed XML schemas, i.e. remove unused elements for a
	 * given object tree.
	 */
	public T setOptimized(final boolean optimized) {
		_optimized = optimized;
		return self();
	}

	public List<String> getIgnoreTypes() {
		// Returns the live list, so changes to it change these parameters.
		return _ignoreTypes;
	}

	/** Adds a type name to be skipped upon schema parsing */
	public T addToIgnoreTypes(final String type) {
		// Duplicates are kept.
		_ignoreTypes.add(type);
		return self();
	}

	/** Sets a list of type names to be skipped upon schema parsing */
	public T setIgnoreTypes(final List<String> ignoreTypes) {
		// The entries are copied, so later changes to the argument do not affect this list. A null
		// argument throws after the old entries were already cleared.
		_ignoreTypes.clear();
		_ignoreTypes.addAll(ignoreTypes);
		return self();
	}

}
