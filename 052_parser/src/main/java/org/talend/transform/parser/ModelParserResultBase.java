/*
 * Base for parser results: holds the model folder the parse produced and a warnings list that
 * starts empty. getWarnings returns that list itself, so additions made through it are kept.
 */
package org.talend.transform.parser;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.parser.model.ModelFolder;

public abstract class ModelParserResultBase {

    private ModelFolder _targetFolder;
    private final List<String> _warnings = new ArrayList<>();

    public ModelFolder getTargetFolder() {
        return _targetFolder;
    }

    public void setTargetFolder(ModelFolder targetFolder) {
        _targetFolder = targetFolder;
    }

    public List<String> getWarnings() {
        return _warnings;
    }
}
