package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.parser.model.ModelFolder;

/**
 * Filled by XsdParser. The target folder stays null when parsing is cancelled or finds no schema.
 */
public class XsdParserResult {

	private final XsdNamespaces _namespaces = new XsdNamespaces();
	private ModelFolder _targetFolder;
	private final List<String> _warnings = new ArrayList<>();

	/** XML namespaces registered during the parsing */
	public XsdNamespaces getNamespaces() {
		return _namespaces;
	}

	/** Generated root folder of data model containing metamodel classes */
	public ModelFolder getTargetFolder() {
		return _targetFolder;
	}

	public void setTargetFolder(final ModelFolder targetFolder) {
		_targetFolder = targetFolder;
	}

	public List<String> getWarnings() {
		// Returns the live list, so callers add warnings to it directly.
		return _warnings;
	}

}
