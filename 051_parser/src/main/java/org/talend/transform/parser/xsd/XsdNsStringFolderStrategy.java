/*
 * Places an XSD structure in one subfolder of the type folder, named by joining the tokens of its
 * namespace URI with dots. A structure without a namespace stays in the type folder itself.
 */
package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelFolder;

public class XsdNsStringFolderStrategy extends AbstractXsdFolderStrategy {

	public XsdNsStringFolderStrategy(final String targetFolderName) {
		super(targetFolderName);
	}

	@Override
	public ModelFolder getOrCreateFolder(final XsdModelFactory modelFactory, final QName xsdStructure,
			final ModelFolder typeFolder) {
		ModelFolder subFolder = typeFolder;
		if (hasNamespace(xsdStructure)) {
			final List<String> levels = new ArrayList<>();
			XsdUtils.tokenize(xsdStructure.getNamespaceURI(), levels);
			final StringBuilder sb = new StringBuilder();
			// The length check keeps a leading dot off, so tokens a, b and c give the folder name
			// a.b.c and a single token gives just that token.
			levels.forEach(s -> {
				if (sb.length() > 0) {
					sb.append(".");
				}
				sb.append(s);
			});
			final String folderName = sb.toString();
			subFolder = getOrCreateSubFolder(modelFactory, subFolder, folderName);
		}
		return subFolder;
	}
}
