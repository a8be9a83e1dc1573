/*
 * Turns schema types, elements and attributes from an XmlSchemaCollection into model objects built
 * by the model factory. Type translation dispatches on whether a schema type object is present:
 * built-in XSD names go to the simple-type translator, other names are looked up in the collection
 * and translated again, and type objects go to the complex or simple translator. Element
 * translation handles references, substitution-group heads (turned into invisible choice elements)
 * and abstract complex types (turned into a choice of derived types). Attribute lists, including
 * nested attribute groups, are merged into a type's attribute map keyed by attribute name.
 */
package org.talend.transform.parser.xsd;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroup;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroupMember;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroupRef;
import org.apache.ws.commons.schema.XmlSchemaAttributeOrGroupRef;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaForm;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.apache.ws.commons.schema.XmlSchemaUse;
import org.talend.transform.parser.model.ModelAnyType;
import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelType;

/**
 * Responsible for top-level translation from XML Schema type to the data model.
 *
 */
public class XsdTypeTranslator {
	/**
	 * Every by-name lookup in this class queries this collection.
	 */
	private final XmlSchemaCollection _xmlSchemaCollection;
	private final XsdComplexTypeTranslator _complexTypeTranslator;
	private final XsdSimpleTypeTranslator _simpleTypeTranslator;
	private final XsdSubstitutionGroupHandler _substGroupHandler;
	private final XsdAbstractTypesHandler _abstractTypesHandler;
	private final XsdModelFactory _modelFactory;
	private final XsdParserResult _result;
	/**
	 * Compared against QName.toString(), which has the "{namespace}local" form; a matching type
	 * name always yields the any type.
	 */
	private final List<String> _ignoreTypes;

	public XsdTypeTranslator(XmlSchemaCollection xmlSchemaCollection, XsdModelFactory modelFactory, XsdParserResult result, List<String> ignoreTypes) {
		_xmlSchemaCollection=xmlSchemaCollection;
		_modelFactory=modelFactory;
		_result=result;
		_ignoreTypes=ignoreTypes;

		// The two translators are given this instance, while the two handlers below are given only
		// the collection.
		_complexTypeTranslator = new XsdComplexTypeTranslator(this);
		_simpleTypeTranslator = new XsdSimpleTypeTranslator(this);
		_substGroupHandler = new XsdSubstitutionGroupHandler(xmlSchemaCollection);
		_abstractTypesHandler = new XsdAbstractTypesHandler(xmlSchemaCollection);
	}
	
	/**
	 * Resolves a model type from a name, a schema type object, or both; an ignored name wins over
	 * everything. Example: name {ns}Foo with a null type object and no Foo in the collection
	 * records a warning and yields the string type. When Foo is found, the recursive call passes
	 * the found object, so it takes the non-null branch and does not look the name up again.
	 */
	public ModelType<?> translate(QName typeQName, XmlSchemaType type) {
		if (typeQName != null && _ignoreTypes.contains(typeQName.toString())) {
			return _modelFactory.anAnyType();
		}
		
		ModelType<?> dmType=null;
		
		// With no type object, an XSD built-in name is mapped by its local part (xs:int becomes
		// translateXsdType("int")), a null name falls back to string, and any other name is looked
		// up.
		if (type == null) {
			if (XsdUtils.isXsdType(typeQName)) {
				dmType=_simpleTypeTranslator.translateXsdType(typeQName.getLocalPart());
			} else if (typeQName == null){
				dmType=getModelFactory().aStringType();
			} else {
				XmlSchemaType refType = getTypeByName(typeQName);
				
				if (refType == null) {
					// An unresolved type is not fatal: a warning goes to the shared result and the
					// type degrades to string.
					_result.getWarnings().add(Messages.getMessage("XsdParser.UnresolvedType", typeQName));
					dmType = getModelFactory().aStringType();
				} else {
					dmType = translate(typeQName, refType);
				}
			}
		} else {
			if (type instanceof XmlSchemaComplexType) {
				dmType=_complexTypeTranslator.translate(typeQName, (XmlSchemaComplexType)type);
			} else {
				// Any type that is not complex is cast to a simple type.
				dmType=_simpleTypeTranslator.translate((XmlSchemaSimpleType)type);
			}
		}
		
		return dmType;
	}
	
	/**
	 * Returns null when a reference target is unresolved or the element's type translates to null,
	 * so callers must allow for null. Id and occurrence bounds come from the element passed in, so
	 * a reference carries its own minOccurs and maxOccurs rather than its target's; a cached
	 * element is returned before these are set.
	 */
	public ModelElement translate(XmlSchemaElement element) {
		ModelElement dmEl=null;
		
		if (element.isRef()) {
			XmlSchemaElement targetEl=element.getRef().getTarget();
			
			// An unresolved element reference is dropped, like an element with no type.
			if (targetEl == null) {
				return null;
			}
			
			// Targets in the XSD, XML or XHTML namespaces are not translated further; they become
			// elements of the any type.
			if (XsdUtils.isGenericNamespace(targetEl.getQName().getNamespaceURI())) {
				dmEl = _modelFactory.createElement(targetEl);
				dmEl.setType(_modelFactory.anAnyType());
			} else {
				ModelElement dmTargetEl=translate(targetEl);
				
				// A reference to a substitution group head becomes a choice over the group's
				// members instead of a plain reference.
				if (isSubstGroupHead(targetEl)) {
					dmEl=createSubstitutionGroupChoice(dmTargetEl);
				} else {
					dmEl=_modelFactory.createRefElement(dmTargetEl);
				}
			}
		} else {
			dmEl=_modelFactory.getCachedModelElement(element.getQName(), element.isTopLevel());
			
			if (dmEl != null) {
				return dmEl;
			}
			
			dmEl=_modelFactory.createElement(element);
			
			ModelType<?> dmType=null;
			
			// Abstract handling is tried first; when it yields null, for example with no known
			// derived types, the declared type is translated normally.
			if (needAbstractTypeHandling(element)) {
				dmType=translateAbstractType(dmEl,element);
			}
			
			if (dmType == null) {
				dmType=translate(getTypeName(element), element.getSchemaType());
			}
			
			if (dmType == null) {
				return null;
			}
			
			dmEl.setType(dmType);
			
			// Only top-level elements whose type is a group or the any type get a structure
			// registered under the element name.
			if (requireStructure(dmEl, element.isTopLevel())) {
				_modelFactory.createElementStructure(element.getQName(),dmEl);
			}

			// Default value and nillable are copied only for primitive types.
			if (dmEl.getType() instanceof ModelPrimitiveType) {
				dmEl.setDefaultValue(element.getDefaultValue());
				dmEl.setNillable(element.isNillable());
			}
		}
		
		dmEl.setId(element.getId());
		dmEl.setMaxOccurs(element.getMaxOccurs());
		dmEl.setMinOccurs(element.getMinOccurs());
				
		return dmEl;
	}

	/**
	 * Substitution group heads and members take the choice path instead, so only an element
	 * outside any group with an abstract complex type qualifies.
	 */
	private boolean needAbstractTypeHandling(XmlSchemaElement element) {
		
		if (isSubstGroupHead(element)) {
			return false;
		}
		
		if (element.getSubstitutionGroup() != null) {
			return false;
		}

		return XsdUtils.hasAbstractType(element);
	}

	private boolean isSubstGroupHead(XmlSchemaElement element) {
		return _substGroupHandler.isHead(element.getQName());
	}
	

	/**
	 * Replaces an abstract complex type with its concrete derivations, each translated and given
	 * the abstract type's own attributes. No derived set or no results gives null; one result is
	 * returned directly; several become a choice with one local element per type, named by the
	 * type's local part and given the xsi-type attribute, and dmEl is made invisible. Example:
	 * abstract Shape derived by Circle and Square gives a choice of elements Circle then Square.
	 * The element's schema type must be complex, since it is cast.
	 */
	public ModelType<?> translateAbstractType(ModelElement dmEl,XmlSchemaElement element) {
		QName abstractTypeQName=getTypeName(element);
		XmlSchemaComplexType abstractType=(XmlSchemaComplexType)element.getSchemaType();

		Set<XmlSchemaComplexType> derivedTypes=_abstractTypesHandler.getDerivedTypes(abstractTypeQName);
		
		if (derivedTypes == null) {
			return null;
		}
		
		// Sort types by name for stable model
		Set<ModelType<?>> derivedDMTypes = new TreeSet<ModelType<?>>(new Comparator<ModelType<?>>() {
			@Override
			public int compare(ModelType<?> o1, ModelType<?> o2) {
				return o1.getName().toString().compareTo(o2.getName().toString());
			}
		});
		for (XmlSchemaComplexType derivedType : derivedTypes) {
			ModelType<?> dmType=translate(derivedType.getQName(), derivedType);
			addAttributes(dmType, abstractType.getAttributes());
			derivedDMTypes.add(dmType);
		}

		if (derivedDMTypes.size() == 0) {
			return null;
		}
		
		if (derivedDMTypes.size() == 1) {
			return derivedDMTypes.iterator().next();
		}
		
		ModelGroupType<?> dmChoiceType=_modelFactory.createChoiceTypeNoCache(abstractTypeQName, XsdUtils.getDoc(abstractType));
		
		for (ModelType<?> derivedDMType : derivedDMTypes) {
			ModelElement el=_modelFactory.createLocalElement(element.getQName(), derivedDMType.getName().getLocalPart(), dmEl.isFormQualified());
			el.setType(derivedDMType);
			addXsiType(derivedDMType);
			dmChoiceType.addElement(el);
		}
		
		dmEl.setInvisible(true);
		
		return dmChoiceType;
	}

	/**
	 * Stores the factory's xsi-type attribute under its name, replacing any entry of that name,
	 * and returns the same type.
	 */
	private ModelType<?> addXsiType(ModelType<?> derivedDMType) {
		ModelAttribute attr=getModelFactory().getXsiTypeAttr();
		derivedDMType.getAttributes().put(attr.getName(), attr);
		return derivedDMType;
	}

	private boolean requireStructure(ModelElement dmEl, boolean topLevel) {
		if (topLevel && (dmEl.getType() instanceof ModelGroupType || dmEl.getType() instanceof ModelAnyType)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * An unresolved reference becomes a string-typed local attribute named by the target QName,
	 * qualified when the form is QUALIFIED; a resolved one translates its target and wraps it as a
	 * reference. A declaration returns the cached attribute if there is one, otherwise it is
	 * created, typed and given its default value.
	 */
	public ModelAttribute translate(XmlSchemaAttribute attr) {
		ModelAttribute dmAttr=null;
		
		if (attr.isRef()) {
			if (attr.getRef().getTarget() == null) {
				// Create generic attribute
				dmAttr=_modelFactory.createLocalAttribute(attr.getRef().getTargetQName(), null, attr.getForm() == XmlSchemaForm.QUALIFIED, false);
				dmAttr.setType(getModelFactory().aStringType());
			} else {
				ModelAttribute dmTargetAttr=translate(attr.getRef().getTarget());
				
				dmAttr=_modelFactory.createRefAttribute(dmTargetAttr);
			}
		} else {
			dmAttr=_modelFactory.getCachedModelAttribute(attr.getQName(), attr.isTopLevel());
			if (dmAttr != null) {
				return dmAttr;
			}
			
			dmAttr=_modelFactory.createAttribute(attr);
			
			ModelType<?> dmType=translate(getTypeName(attr), attr.getSchemaType());
			
			dmAttr.setType(dmType);
			dmAttr.setDefaultValue(attr.getDefaultValue());
		}
		
		return dmAttr;
	}

	/**
	 * Direct attributes and attribute group references are merged into dmType; references are
	 * resolved in the collection by target name.
	 */
	public void addAttributes(ModelType<?> dmType, List<XmlSchemaAttributeOrGroupRef> attrs) {
		for (XmlSchemaAttributeOrGroupRef att : attrs) {
			if (att instanceof XmlSchemaAttribute) {
				addAttribute(dmType, (XmlSchemaAttribute)att);
			} else if (att instanceof XmlSchemaAttributeGroupRef) {
				XmlSchemaAttributeGroupRef groupRef = ((XmlSchemaAttributeGroupRef)att);
				XmlSchemaAttributeGroup group=getAttributeGroupByName(groupRef.getTargetQName());
				addGroupAttributes(dmType, group.getAttributes());
			}
		}
	}
	
	/**
	 * Members may be attributes, nested groups or group references; recursion flattens all of them
	 * into the same type.
	 */
	public void addGroupAttributes(ModelType<?> dmType, List<XmlSchemaAttributeGroupMember> attrs) {
		for (XmlSchemaAttributeGroupMember att : attrs) {
			if (att instanceof XmlSchemaAttribute) {
				addAttribute(dmType, (XmlSchemaAttribute)att);
			} else if (att instanceof XmlSchemaAttributeGroup) {
				XmlSchemaAttributeGroup group = ((XmlSchemaAttributeGroup)att);
				addGroupAttributes(dmType, group.getAttributes());
			} else if (att instanceof XmlSchemaAttributeGroupRef) {
				XmlSchemaAttributeGroupRef groupRef = ((XmlSchemaAttributeGroupRef)att);
				XmlSchemaAttributeGroup group=getAttributeGroupByName(groupRef.getTargetQName());
				addGroupAttributes(dmType, group.getAttributes());
			}
		}
	}

	/**
	 * Null and prohibited attributes are skipped; any other is translated and stored under its
	 * name, replacing an earlier entry of that name.
	 */
	public void addAttribute(ModelType<?> dmType, XmlSchemaAttribute att) {
		ModelAttribute dmAttr=null;

		if (att == null) {
			return;
		}
		
		if (att.getUse() == XmlSchemaUse.PROHIBITED) {
			return;
		}
		
		dmAttr=translate(att);
		
		dmType.getAttributes().put(dmAttr.getName(), dmAttr);
	}

	/**
	 * Builds an unnamed, undocumented choice holding every member of the head's group, each
	 * translated, and wraps it in an invisible element with the head's name, occurrence bounds and
	 * form.
	 */
	private ModelElement createSubstitutionGroupChoice(
			ModelElement headElement) {
		ModelChoiceType dmChoice = _modelFactory.createChoiceType(null, null);
		
		_substGroupHandler.getAllMembers(headElement.getName()).forEach(m -> dmChoice.addElement(translate(m)));
		
		QName choiceName = headElement.getName();
		return _modelFactory.createInvisibleElement(choiceName, dmChoice, headElement.getMinOccurs(), headElement.getMaxOccurs(), headElement.isFormQualified());
	}

	/**
	 * Prefers the explicit type name; otherwise uses the attached type object's QName, which gives
	 * null for an anonymous type.
	 */
	private QName getTypeName(XmlSchemaAttribute attr) {
		if (attr.getSchemaTypeName() == null) {
			if (attr.getSchemaType() == null) {
				return null;
			} else {
				if (attr.getSchemaType().getQName() == null) {
					return null;
				}
				return attr.getSchemaType().getQName();
			}
		}

		return attr.getSchemaTypeName();
	}

	/**
	 * Same rule as for attributes: explicit type name first, then the type object's QName, else
	 * null.
	 */
	private QName getTypeName(XmlSchemaElement el) {
		if (el.getSchemaTypeName() == null) {
			if (el.getSchemaType() == null) {
				return null;
			} else {
				if (el.getSchemaType().getQName() == null) {
					return null;
				}
				return el.getSchemaType().getQName();
			}
		}
		
		return el.getSchemaTypeName();
	}
	
	/**
	 * Each lookup passes straight to the collection; translate relies on a null result for an
	 * unknown type name.
	 */
	public XmlSchemaElement getElementByName(QName baseTypeName) {
		return _xmlSchemaCollection.getElementByQName(baseTypeName);
	}
	
	public XmlSchemaType getTypeByName(QName baseTypeName) {
		return _xmlSchemaCollection.getTypeByQName(baseTypeName);
	}
	
	public XmlSchemaGroup getGroupByName(QName refName) {
		return _xmlSchemaCollection.getGroupByQName(refName);
	}
	
	public XmlSchemaAttributeGroup getAttributeGroupByName(QName name) {
		return _xmlSchemaCollection.getAttributeGroupByQName(name);
	}
	
	public XmlSchemaAttribute getAttributeByName(QName name) {
		return _xmlSchemaCollection.getAttributeByQName(name);
	}

	public XsdSimpleTypeTranslator getSimpleTypeTranslator() {
		return _simpleTypeTranslator;
	}
	
	public XsdModelFactory getModelFactory() {
		return _modelFactory;
	}
}
