/*
 * Builds model types from XmlSchema complex types, using the factory held by the shared type
 * translator. translate returns a cached type if there is one, and otherwise dispatches on the
 * particle. A missing particle goes to content-model handling (simple content, complex extension
 * or restriction, or an any type). A group particle or group reference becomes a sequence, choice
 * or all type, or a sequence wrapping one invisible element when its occurrences are not exactly
 * one. Nested compositors and group references become invisible elements whose anonymous group
 * types are built recursively. Attributes are attached after the content, and top-level any or
 * group results also get a type structure.
 */
package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAll;
import org.apache.ws.commons.schema.XmlSchemaAny;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaComplexContent;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaContentModel;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaForm;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaGroupParticle;
import org.apache.ws.commons.schema.XmlSchemaGroupRef;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.apache.ws.commons.schema.utils.XmlSchemaObjectBase;
import org.talend.transform.parser.model.ModelAnyType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelType;

/**
 * Holds no state besides the type translator, which it calls back for elements, attributes, named
 * types and groups.
 */
public class XsdComplexTypeTranslator {

    /**
     * Shared with the caller. It also supplies the model factory, so cached types are seen by both
     * translators.
     */
    private final XsdTypeTranslator _typeTranslator;

    public XsdComplexTypeTranslator(XsdTypeTranslator xsdTypeTranslator) {
        this._typeTranslator = xsdTypeTranslator;
    }

    /**
     * Returns the cached type for the name as is, with no attributes added again. Returns null
     * when the particle is of another kind, or when complex content has neither an extension nor a
     * restriction.
     */
    public ModelType<?> translate(QName typeQName, XmlSchemaComplexType complexType) {
        ModelType<?> dmType = getModelFactory().getCachedModelType(typeQName);
        if (dmType != null) {
            return dmType;
        }

        String doc = XsdUtils.getDoc(complexType);
        XmlSchemaParticle particle = complexType.getParticle();
        if (particle == null) {
            // The form default of the schema owning this type decides whether invisible elements
            // built for a group base type are qualified.
            dmType = translateContentModel(typeQName, doc, complexType.getContentModel(),
                    complexType.getParent().getElementFormDefault() == XmlSchemaForm.QUALIFIED);
        } else if (particle instanceof XmlSchemaGroupParticle) {
            dmType = translateGroupParticle(typeQName, doc, (XmlSchemaGroupParticle) particle);
        } else if (particle instanceof XmlSchemaGroupRef) {
            dmType = translateGroupRef(typeQName, doc, (XmlSchemaGroupRef) particle);
        }

        if (dmType == null) {
            return null;
        }

        // Runs after the content is built, so these attributes land on the final type. For an
        // extension they come in addition to the extension's own attributes.
        _typeTranslator.addAttributes(dmType, complexType.getAttributes());

        if (requireStructure(dmType, complexType)) {
            getModelFactory().createTypeStructure(typeQName, dmType);
        }

        return dmType;
    }

    /**
     * Only top-level types get a structure, and only when they became an any or group type. A
     * top-level type mapped to a primitive type gets none, and local anonymous types never do.
     */
    private boolean requireStructure(ModelType<?> dmType, XmlSchemaComplexType complexType) {
        if (!complexType.isTopLevel()) {
            return false;
        }
        if (dmType instanceof ModelAnyType) {
            return true;
        }
        if (dmType instanceof ModelGroupType) {
            return true;
        }
        return false;
    }

    /**
     * A null content model also fails both checks, so a bare complex type with no particle and no
     * content becomes an any type.
     */
    private ModelType<?> translateContentModel(QName typeQName, String doc, XmlSchemaContentModel contentModel, boolean elementFormQualified) {
        if (contentModel instanceof XmlSchemaSimpleContent) {
            return translateSimpleContent(typeQName, (XmlSchemaSimpleContent) contentModel);
        } else if (contentModel instanceof XmlSchemaComplexContent) {
            return translateComplexContent(typeQName, doc, (XmlSchemaComplexContent) contentModel, elementFormQualified);
        } else {
            return getModelFactory().createAnyType(typeQName, doc);
        }
    }

    /*
     * <xs:choice minOccurs="0" maxOccurs="unbounded">
     * </xs:choice>
     */
    private ModelType<?> translateGroupParticle(QName typeQName, String doc, XmlSchemaGroupParticle particle) {
        // At exactly 1..1 the compositor's children go straight into the type. For a choice at
        // 0..unbounded, as above, the result is a sequence holding one invisible element that
        // carries the 0..unbounded bounds.
        if (particle.getMinOccurs() == 1 && particle.getMaxOccurs() == 1) {
            return createGroupTypeWithChildren(typeQName, doc, particle);
        } else {
            return createSequenceWrapper(typeQName, doc, () -> createInvisibleElement(particle));
        }
    }

    /**
     * At exactly 1..1 the referenced group's particle is inlined and the group name disappears.
     * Otherwise the wrapper's invisible element is named after the group and takes the reference's
     * bounds.
     */
    private ModelType<?> translateGroupRef(QName typeQName, String doc, XmlSchemaGroupRef groupRef) {
        if (groupRef.getMinOccurs() == 1 && groupRef.getMaxOccurs() == 1) {
            XmlSchemaGroup group = _typeTranslator.getGroupByName(groupRef.getRefName());
            return createGroupTypeWithChildren(typeQName, doc, group.getParticle());
        } else {
            return createSequenceWrapper(typeQName, doc, () -> createInvisibleElement(groupRef));
        }
    }

    /**
     * The supplier is invoked exactly once, after the sequence type has been created, and its
     * element becomes the wrapper's single child.
     */
    public ModelGroupType<?> createSequenceWrapper(QName typeQName, String doc, Supplier<ModelElement> elSuppier) {
        ModelGroupType<?> dmType = getModelFactory().createSequenceType(typeQName, doc);
        dmType.addElement(elSuppier.get());
        return dmType;
    }

    /**
     * Children are added in schema order. Members that produce no element are skipped by
     * addElement.
     */
    private ModelType<?> createGroupTypeWithChildren(QName typeQName, String doc, XmlSchemaGroupParticle particle) {
        ModelGroupType<?> dmType = createGroupTypeFromParticle(typeQName, doc, particle);
        getItems(particle).forEach(m -> addElement(dmType, m));
        return dmType;
    }

    /**
     * Anything that is not a sequence or a choice is built as an all type, matching the cast in
     * getItems.
     */
    private ModelGroupType<?> createGroupTypeFromParticle(QName typeQName, String doc, XmlSchemaGroupParticle particle) {
        if (particle instanceof XmlSchemaSequence) {
            return getModelFactory().createSequenceType(typeQName, doc);
        } else if (particle instanceof XmlSchemaChoice) {
            return getModelFactory().createChoiceType(typeQName, doc);
        } else {
            return getModelFactory().createAllType(typeQName, doc);
        }
    }

    /**
     * The three compositors expose item lists of different member types, so their items are copied
     * into one common list that the callers can iterate.
     */
    private List<XmlSchemaObjectBase> getItems(XmlSchemaGroupParticle particle) {
        List<XmlSchemaObjectBase> res = new ArrayList<>();
        if (particle instanceof XmlSchemaSequence) {
            ((XmlSchemaSequence) particle).getItems().forEach(item -> res.add(item));
        } else if (particle instanceof XmlSchemaChoice) {
            ((XmlSchemaChoice) particle).getItems().forEach(item -> res.add(item));
        } else {
            ((XmlSchemaAll) particle).getItems().forEach(item -> res.add(item));
        }
        return res;
    }

    /*
     * Create
     * <xs:sequence/>
     * <xs:choice/>
     * <xs:all/>
     * <xs:group/>
     * <xs:element>
     * <xs:element ref/>
     * <xs:any/>
     */
    private void addElement(ModelGroupType<?> dmType, XmlSchemaObjectBase member) {
        // Nested group definitions and any wildcards yield null, so they add nothing to the model.
        ModelElement dmElement = createElement(member);
        if (dmElement != null) {
            dmType.addElement(dmElement);
        }
    }

    /**
     * Also receives the extension particle from the two create-from-base methods. That particle
     * may be null, which falls through every branch and returns null.
     */
    private ModelElement createElement(XmlSchemaObjectBase member) {
        ModelElement dmElement = null;
        if (member instanceof XmlSchemaElement) {
            dmElement = _typeTranslator.translate((XmlSchemaElement) member);
        } else if (member instanceof XmlSchemaChoice) {
            dmElement = createInvisibleElement((XmlSchemaChoice) member);
        } else if (member instanceof XmlSchemaSequence) {
            dmElement = createInvisibleElement((XmlSchemaSequence) member);
        } else if (member instanceof XmlSchemaAll) {
            dmElement = createInvisibleElement((XmlSchemaAll) member);
        } else if (member instanceof XmlSchemaGroup) {
            // Do nothing
        } else if (member instanceof XmlSchemaGroupRef) {
            dmElement = createInvisibleElement((XmlSchemaGroupRef) member);
        } else if (member instanceof XmlSchemaAny) {
            // Do nothing
        }
        return dmElement;
    }

    /**
     * Each compositor kind gets its own anonymous name from XsdNameUtils and is never qualified;
     * any other particle gives null.
     */
    private ModelElement createInvisibleElement(XmlSchemaGroupParticle particle) {
        if (particle instanceof XmlSchemaChoice) {
            return createInvisibleElement(XsdNameUtils.getAnonymousChoiceElementName(), particle, false);
        } else if (particle instanceof XmlSchemaSequence) {
            return createInvisibleElement(XsdNameUtils.getAnonymousSequenceElementName(), particle, false);
        } else if (particle instanceof XmlSchemaAll) {
            return createInvisibleElement(XsdNameUtils.getAnonymousAllElementName(), particle, false);
        } else {
            return null;
        }
    }

    /**
     * Example: a reference at 0..3 to a group whose sequence is 1..1 first gets an element at
     * 1..1, which is then reset to 0..3. A group without a particle yields null.
     */
    private ModelElement createInvisibleElement(XmlSchemaGroupRef groupRef) {
        XmlSchemaGroup group = _typeTranslator.getGroupByName(groupRef.getRefName());
        XmlSchemaGroupParticle particle = group.getParticle();
        if (particle == null) return null;

        // Named after the referenced group and qualified according to the form default of the
        // schema that defines the group.
        ModelElement dmEl = createInvisibleElement(groupRef.getRefName(), particle,
            group.getParent().getElementFormDefault() == XmlSchemaForm.QUALIFIED);
        if (dmEl == null) return null;

        dmEl.setMinOccurs(groupRef.getMinOccurs());
        dmEl.setMaxOccurs(groupRef.getMaxOccurs());
        return dmEl;
    }

    /**
     * The group type is anonymous, with a null name and doc. Its children recurse through
     * createElement, so nesting depth follows the schema.
     */
    private ModelElement createInvisibleElement(QName name, XmlSchemaGroupParticle particle, boolean qualified) {
        ModelType<?> dmType = createGroupTypeWithChildren(null, null, particle);
        return getModelFactory().createInvisibleElement(name, dmType, particle.getMinOccurs(), particle.getMaxOccurs(), qualified);
    }

    /**
     * Any other content returns null, and translate then returns null without adding attributes.
     */
    public ModelType<?> translateComplexContent(QName typeQName, String doc, XmlSchemaComplexContent contentModel, boolean elementFormQualified) {
        XmlSchemaContent content = contentModel.getContent();
        if (content instanceof XmlSchemaComplexContentExtension) {
            return translateExtension(typeQName, doc, (XmlSchemaComplexContentExtension) content, elementFormQualified);
        } else if (content instanceof XmlSchemaComplexContentRestriction) {
            return translateRestriction(typeQName, doc, (XmlSchemaComplexContentRestriction) content);
        }
        return null;
    }

    /*
     * <xs:complexType name="Gdp-alignment-method" final="#all">
     * <xs:complexContent>
     * <xs:extension base="method:Method">
     * <xs:sequence/>
     * </xs:extension>
     * </xs:complexContent>
     * </xs:complexType>
     */
    private ModelType<?> translateExtension(QName typeQName, String doc, XmlSchemaComplexContentExtension contentExt, boolean elementFormQualified) {
        final QName baseTypeName = contentExt.getBaseTypeName();
        XmlSchemaType baseType = _typeTranslator.getTypeByName(baseTypeName);

        // The base is translated first. The cache is then checked again, because that translation
        // can reach this type again. A type cached by then is returned without applying this
        // extension's particle or attributes.
        ModelType<?> dmBaseType = _typeTranslator.translate(baseTypeName, baseType);
        ModelType<?> dmDerivedType = getModelFactory().getCachedModelType(typeQName);
        if (dmDerivedType != null) {
            return dmDerivedType;
        }

        XmlSchemaParticle particle = contentExt.getParticle();
        // The derived type's own documentation wins; the base type's documentation is used only
        // when the derived type has none.
        String effectiveDoc = (doc == null) ? XsdUtils.getDoc(baseType) : doc;

        if (dmBaseType instanceof ModelGroupType) {
            dmDerivedType = createFromGroupBase(typeQName, effectiveDoc, (ModelGroupType<?>) dmBaseType, particle, elementFormQualified);
        } else {
            dmDerivedType = createFromNonGroupBase(typeQName, effectiveDoc, dmBaseType, particle);
        }

        // The caller translate later adds the complex type's own attribute list on top of these.
        _typeTranslator.addAttributes(dmDerivedType, contentExt.getAttributes());

        return dmDerivedType;
    }

    /**
     * Case 1: base type is a group.
     *
     * When a base type is a 'group' we create a sub element with a name and type of the base type.
     */
    private ModelSequenceType createFromGroupBase(QName typeQName, String typeDoc, ModelGroupType<?> dmBaseType, XmlSchemaParticle particle, boolean elementFormQualified) {
        // Example: a base group type Method extended by a sequence containing c gives a sequence
        // of an invisible 1..1 element named Method, typed by Method, then an element holding c
        // that is renamed to the contents name.
        ModelSequenceType dmSequenceType = getModelFactory().createSequenceType(typeQName, typeDoc);

        ModelElement dmElement = getModelFactory().createInvisibleElement(dmBaseType.getName(), dmBaseType, 1, 1, elementFormQualified);
        dmSequenceType.addElement(dmElement);

        ModelElement particleEl = createElement(particle);
        if (particleEl != null) {
            particleEl = makeBackwardCompatible(particleEl);
            dmSequenceType.addElement(particleEl);
        }

        return dmSequenceType;
    }

    /**
     * Only elements with an anonymous compositor name are renamed to XsdNameUtils' contents name.
     * Elements from a group reference or a plain element keep their names.
     */
    private ModelElement makeBackwardCompatible(ModelElement el) {
        if (XsdNameUtils.isAnonymousElementName(el.getName())) {
            el.setName(XsdNameUtils.getContentsName());
        }
        return el;
    }

    /**
     * Case 2: base type is simple type or anyType.
     *
     * When a base is a simple type or anyType, we copy the base type's content to the derived type.
     */
    private ModelType<?> createFromNonGroupBase(QName typeQName, String typeDoc, ModelType<?> dmBaseType, XmlSchemaParticle particle) {
        // If the extension adds content, the result is a sequence holding it. Without content, a
        // primitive base is cloned, and any other base becomes a fresh any type.
        ModelType<?> dmDerivedType = null;
        ModelSequenceType dmSequenceType = getModelFactory().createSequenceType(typeQName, typeDoc);

        ModelElement particleEl = createElement(particle);
        if (particleEl != null) {
            particleEl = makeBackwardCompatible(particleEl);
            dmSequenceType.addElement(particleEl);
            dmDerivedType = dmSequenceType;
        } else if (dmBaseType instanceof ModelPrimitiveType) {
            dmDerivedType = ((ModelPrimitiveType) dmBaseType).clone();
        } else {
            dmDerivedType = getModelFactory().createAnyType(typeQName, typeDoc);
        }

        // The base's attributes are cloned onto the result in all three cases, before the
        // extension's own attributes are added by the caller.
        dmDerivedType.getAttributes().putAll(dmBaseType.cloneAttributes());

        return dmDerivedType;
    }

    @SuppressWarnings("deprecation")
    private ModelType<?> translateRestriction(QName typeQName, String doc, XmlSchemaComplexContentRestriction contentRes) {
        ModelType<?> dmDerivedType;
        XmlSchemaParticle resParticle = contentRes.getParticle();
        if (resParticle != null && (resParticle instanceof XmlSchemaGroupParticle)) {
            dmDerivedType = createGroupTypeWithChildren(typeQName, doc, (XmlSchemaGroupParticle) resParticle);
            _typeTranslator.addAttributes(dmDerivedType, contentRes.getAttributes());
            return dmDerivedType;
        }

        // Without a group particle the result is an any type named after this type, built through
        // the factory's builder.
        dmDerivedType = getModelFactory().anAnyType().setName(typeQName);

        // 'resParticle == null' may happen, see
        // <xs:complexType name="Body">
        //     <xs:complexContent>
        //         <xs:restriction base="xs:anyType"/>
        //     </xs:complexContent>
        // </xs:complexType>

        _typeTranslator.addAttributes(dmDerivedType, contentRes.getAttributes());
        return dmDerivedType;
    }

    /**
     * Extensions derive from the base type looked up by name. Restrictions pass the base name, the
     * inline base type and the facets. Other content returns null without adding attributes.
     */
    public ModelType<?> translateSimpleContent(QName typeQName, XmlSchemaSimpleContent contentModel) {
        final XsdSimpleTypeTranslator simpleTypeTranslator = _typeTranslator.getSimpleTypeTranslator();

        ModelType<?> dmType = null;
        XmlSchemaContent content = contentModel.getContent();
        if (content instanceof XmlSchemaSimpleContentExtension) {
            XmlSchemaSimpleContentExtension extension = (XmlSchemaSimpleContentExtension) content;
            dmType = simpleTypeTranslator.deriveFromBase(typeQName, extension.getBaseTypeName(), _typeTranslator.getTypeByName(extension.getBaseTypeName()));
            _typeTranslator.addAttributes(dmType, extension.getAttributes());
        } else if (content instanceof XmlSchemaSimpleContentRestriction) {
            XmlSchemaSimpleContentRestriction restriction = (XmlSchemaSimpleContentRestriction) content;
            dmType = simpleTypeTranslator.deriveFromRestriction(typeQName, restriction.getBaseTypeName(), restriction.getBaseType(), restriction.getFacets());
            _typeTranslator.addAttributes(dmType, restriction.getAttributes());
        }
        return dmType;
    }

    protected ModelType<?> translate(XmlSchemaComplexType type) {
        // Uses the type's own QName as the name and cache key.
        return translate(type.getQName(), type);
    }

    /**
     * Fetched on every call rather than stored, so this class always works through whatever
     * factory the type translator currently holds.
     */
    public XsdModelFactory getModelFactory() {
        return _typeTranslator.getModelFactory();
    }
}
