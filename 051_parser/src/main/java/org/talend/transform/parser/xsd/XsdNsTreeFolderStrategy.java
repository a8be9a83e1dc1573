/*
 * Places an XSD structure in a chain of nested subfolders under the type folder, one subfolder per
 * token of its namespace URI, in token order.
 */
package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelFolder;

public class XsdNsTreeFolderStrategy extends AbstractXsdFolderStrategy {

	public XsdNsTreeFolderStrategy(final String targetFolderName) {
		super(targetFolderName);
	}

	@Override
	public ModelFolder getOrCreateFolder(final XsdModelFactory modelFactory, final QName xsdStructure,
			final ModelFolder typeFolder) {
		final List<String> levels = new ArrayList<>();
		if (hasNamespace(xsdStructure)) {
			XsdUtils.tokenize(xsdStructure.getNamespaceURI(), levels);
		}
		ModelFolder subFolder = typeFolder;
		// Each level is created or reused under the one before it, so tokens a and b give
		// typeFolder/a/b. An empty token list returns typeFolder unchanged.
		for (final String level : levels) {
			subFolder = getOrCreateSubFolder(modelFactory, subFolder, level);
		}
		return subFolder;
	}
}
