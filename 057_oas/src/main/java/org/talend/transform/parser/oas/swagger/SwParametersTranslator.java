/*
 * Builds one sequence type per operation, named after the HTTP method, with one element per
 * parameter, and adds it through SwTranslator under the parameters folder supplier. A parameter's
 * type comes from its own schema, otherwise from the schema its $ref resolves to. Path and query
 * parameters with neither fall back to a string type. Any other parameter with neither raises
 * OasParserException.
 */
package org.talend.transform.parser.oas.swagger;

import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.parameters.Parameter;
import io.swagger.v3.oas.models.parameters.PathParameter;
import io.swagger.v3.oas.models.parameters.QueryParameter;

import java.util.List;

import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.oas.OasParserException;

public class SwParametersTranslator {

    private final SwTranslator _translator;

    private final SubFolderSupplier _parmsFS;

    public SwParametersTranslator(SwTranslator translator, SubFolderSupplier parmsFS) {
        _translator = translator;
        _parmsFS = parmsFS;
    }

    public void translate(String httpMethodName, String swDescription, List<Parameter> swParms) {
        ModelSequenceType dmGroupType = getDmFactory().aSequenceType()
                .setName(_translator.getValidDmName(httpMethodName));
        // A parameter whose type comes back null is left out of the sequence, but the sequence is
        // still added.
        swParms.forEach(p -> addDmElement(p, dmGroupType));
        dmGroupType.setDoc(swDescription);
        _translator.addStructureIfNeeded(dmGroupType, _parmsFS);
    }

    private void addDmElement(Parameter swParm, ModelSequenceType dmGroupType) {
        String swName = swParm.getName();
        ModelType<?> dmType = aDmType(null, swParm);
        if (dmType == null) {
            return;
        }
        ModelElement dmEl = getDmFactory().anElement(_translator.getValidDmName(swName)).setDoc(
                swParm.getDescription());
        dmEl.setType(dmType);
        setElementCardinality(dmEl, swParm);
        dmGroupType.addElement(dmEl);
    }

    /**
     * Max occurrences come from the schema when there is one, else 1. Min is 1 only when required
     * is explicitly true, so a null required counts as optional and gives 0.
     */
    private void setElementCardinality(ModelElement dmEl, Parameter swParm) {
        if (swParm.getSchema() != null) {
            _translator.setElementCardinality(dmEl, swParm.getSchema());
        } else {
            dmEl.setMaxOccurs(1L);
        }
        dmEl.setMinOccurs((swParm.getRequired() != null && swParm.getRequired()) ? 1 : 0);
    }

    /**
     * The only caller passes a null name.
     */
    private ModelType<?> aDmType(String swName, Parameter swParm) {
        if (swParm.getSchema() != null) {
            return _translator.aDmType(swName, swParm.getSchema());
        }
        if (swParm.get$ref() != null) {
            // The reference is looked up through the resolver shared by the translator, and the
            // result goes to aDmType without any check.
            Schema<?> refSchema = getResolver().resolve(swParm.get$ref());
            return _translator.aDmType(swName, refSchema);
        }
        if (swParm instanceof PathParameter) {
            return _translator.getDmFactory().aStringType();
        }
        if (swParm instanceof QueryParameter) {
            return _translator.getDmFactory().aStringType();
        }
        throw new OasParserException(Messages.getMessage("SwParametersTranslator.UnsupportedParm",
                swParm));

    }

    private SwResolver getResolver() {
        return _translator.getResolver();
    }

    private ModelFactory getDmFactory() {
        return _translator.getDmFactory();
    }

}
