/*
 * A folder strategy that puts each namespaced structure in a subfolder of the type folder, named
 * after that namespace's unique prefix. Names for which hasNamespace is false stay in the type
 * folder itself.
 */
package org.talend.transform.parser.xsd;

import java.util.Map;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelFolder;

public class XsdNsPrefixFolderStrategy extends AbstractXsdFolderStrategy {

	private final Map<String, String> _ns2UniquePrefix;

	public XsdNsPrefixFolderStrategy(String targetFolderName, XsdNamespaces namespaces) {
		super(targetFolderName);
		// The prefix map is computed once here, so all namespaces must already be registered in
		// XsdNamespaces. A namespace added later has no entry in this map.
		_ns2UniquePrefix = namespaces.getNs2UniquePrefix();
	}

	@Override
	public ModelFolder getOrCreateFolder(XsdModelFactory modelFactory, QName xsdStructure, ModelFolder typeFolder) {
		ModelFolder subFolder = typeFolder;
		if (hasNamespace(xsdStructure)) {
			subFolder = getOrCreateSubFolder(modelFactory, subFolder, _ns2UniquePrefix.get(xsdStructure.getNamespaceURI()));
		}
		return subFolder;
	}

}
