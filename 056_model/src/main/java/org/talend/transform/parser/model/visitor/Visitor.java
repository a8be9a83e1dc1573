/*
 * Declares one visit overload per model node kind, seventeen in all; the visitors here reach child
 * nodes by calling accept on them and implement each overload separately. Each overload returns a
 * Visitor, and every implementation shown returns itself, so calls can be chained.
 */
package org.talend.transform.parser.model.visitor;

import org.talend.transform.parser.model.ModelAllType;
import org.talend.transform.parser.model.ModelAnyType;
import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelBinaryType;
import org.talend.transform.parser.model.ModelBooleanType;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelDateType;
import org.talend.transform.parser.model.ModelDecimalType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelMapType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelTypeStructure;

public interface Visitor {

    /**
     * Adding a node kind means adding an overload here and implementing it in every visitor,
     * including those that ignore it, as SummaryPrintingVisitor does for scalar types.
     */
    Visitor visit(ModelFolder folder);

    Visitor visit(ModelTypeStructure type);

    Visitor visit(ModelElementStructure type);

    Visitor visit(ModelAllType type);

    Visitor visit(ModelAnyType type);

    Visitor visit(ModelBinaryType type);

    Visitor visit(ModelBooleanType type);

    Visitor visit(ModelChoiceType type);

    Visitor visit(ModelDateType type);

    Visitor visit(ModelDecimalType type);

    Visitor visit(ModelIntegerType type);

    Visitor visit(ModelFloatType type);

    Visitor visit(ModelSequenceType type);

    Visitor visit(ModelStringType type);

    Visitor visit(ModelAttribute attribute);

    Visitor visit(ModelElement element);

    Visitor visit(ModelMapType type);

}
