/*
 * Builds model elements, attributes, group types and folder structures from XML Schema objects,
 * using the builders inherited from ModelFactory. Global elements, global attributes and the named
 * sequence, choice, all and any types are recorded in a private XsdCache as they are created, and
 * the getCached methods read from that cache. Local elements and attributes are not recorded. Each
 * structure goes into the folder that the folder strategy picks, under a name that is unique
 * within that folder.
 */
package org.talend.transform.parser.xsd;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaForm;
import org.apache.ws.commons.schema.XmlSchemaUse;
import org.talend.transform.parser.model.ModelAllType;
import org.talend.transform.parser.model.ModelAnyType;
import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.model.ModelTypeStructure;

public class XsdModelFactory extends ModelFactory {

	private static final QName XSI_TYPE_ATTR_NAME = new QName("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi");

	private final XsdCache _cache;
	private final XsdFolderStrategy _folderStrategy;
	/**
	 * One xsi:type attribute, built once per factory and returned by getXsiTypeAttr. Every caller
	 * gets the same object, so a change made through one caller is seen by all.
	 */
	private final ModelAttribute _xsiTypeAttr;

	public XsdModelFactory(XsdFolderStrategy folderStrategy) {
		super();
		_folderStrategy = folderStrategy;
		_cache = new XsdCache();
		// This attribute is built with the inherited builders, so super() must have run first. It
		// is string-typed and form-qualified, so it is always written with its namespace.
		_xsiTypeAttr = anAttribute(XSI_TYPE_ATTR_NAME);
		_xsiTypeAttr.setFormQualified(true);
		_xsiTypeAttr.setType((ModelType<?>) aStringType());
	}

	public ModelTypeStructure createTypeStructure(QName typeQName, ModelType<?> dmType) {
		// The strategy may create the folder as a side effect. The structure name is then made
		// unique against the structures already in that folder, so two QNames with the same local
		// part in one folder get distinct names.
		ModelFolder parentFolder = _folderStrategy.getOrCreateTypeFolder(this, typeQName);
		return aTypeStructure(getUniqueStructureName(parentFolder, typeQName), dmType, parentFolder);
	}

	public ModelElementStructure createElementStructure(QName elQName, ModelElement dmEl) {
		ModelFolder parentFolder = _folderStrategy.getOrCreateElementFolder(this, elQName);
		return anElementStructure(getUniqueStructureName(parentFolder, elQName), dmEl, parentFolder);
	}

	public ModelElement getCachedModelElement(QName elQName, boolean topLevel) {
		return _cache.getModelElement(elQName, topLevel);
	}

	public ModelAttribute getCachedModelAttribute(QName elQName, boolean topLevel) {
		return _cache.getModelAttribute(elQName, topLevel);
	}

	public ModelType<?> getCachedModelType(QName typeQName) {
		return _cache.getModelType(typeQName);
	}

	public void setCachedModelType(QName typeQName, ModelType<?> dmType) {
		_cache.setModelType(typeQName, dmType);
	}

	/**
	 * Appends a count of existing names that differ from the local part only by case. For example,
	 * the keys Order and ORDER with a proposed order give order_2. An exact match is counted too,
	 * and the suffix grows further while the resulting name is still taken.
	 */
	private String getUniqueStructureName(ModelFolder parentFolder, QName name) {
		String proposedName = name.getLocalPart();
		int suffix = 0;
		for (String s : parentFolder.getStructures().keySet()) {
			if (s.equals(proposedName)) {
				suffix++;
				continue;
			}
			if (s.equalsIgnoreCase(proposedName)) {
				suffix++;
			}
		}
		String uniqueName = (suffix == 0) ? proposedName : proposedName + "_" + suffix;
		// Example: the folder holds order and order_1, and order is proposed. The first loop
		// counts only the exact key order, so suffix is 1. order_1 is taken, so suffix goes to 2
		// and the result is order_2.
		while (parentFolder.getStructures().containsKey(uniqueName)) {
			suffix++;
			uniqueName = proposedName + "_" + suffix;
		}
		return uniqueName;
	}

	/**
	 * Creates a local element with no doc, flagged invisible, that wraps a group type.
	 * XsdModelOptimizer later tries to replace such wrappers with their children.
	 */
	public ModelElement createInvisibleElement(QName elName, ModelType<?> dmType, long minOccurs, long maxOccurs,
			boolean elementFormQualified) {
		return this.createLocalElement(elName, null, elementFormQualified).setType(dmType).setInvisible(true)
				.setMinOccurs(minOccurs).setMaxOccurs(maxOccurs);
	}

	public ModelElement createElement(XmlSchemaElement element) {
		String doc = XsdUtils.getDoc(element);
		boolean qualified = element.getForm() == XmlSchemaForm.QUALIFIED;
		// A top-level element is always created as qualified, whatever its form. Only local
		// elements take the qualified flag from getForm.
		if (element.isTopLevel())
			return createGlobalElement(element.getQName(), doc, true);
		return createLocalElement(element.getQName(), doc, qualified);
	}

	public ModelAttribute createAttribute(XmlSchemaAttribute attr) {
		String doc = XsdUtils.getDoc(attr);
		boolean qualified = attr.getForm() == XmlSchemaForm.QUALIFIED;
		boolean required = attr.getUse() == XmlSchemaUse.REQUIRED;
		// A top-level attribute ignores the use setting, so only local attributes carry the
		// required flag.
		if (attr.isTopLevel())
			return createGlobalAttribute(attr.getQName(), doc, true);
		if (qualified)
			return createLocalAttribute(attr.getQName(), doc, true, required);
		// An unqualified local attribute is named by its wire name instead of its full QName.
		return createLocalAttribute(attr.getWireName(), doc, false, required);
	}

	public ModelElement createRefElement(ModelElement dmTargetEl) {
		return anElement(dmTargetEl);
	}

	public ModelAttribute createRefAttribute(ModelAttribute dmTargetEl) {
		return anAttribute(dmTargetEl);
	}

	public ModelElement createLocalElement(QName elQName, String doc, boolean formQualified) {
		return anElement(elQName).setDoc(doc).setFormQualified(formQualified);
	}

	public ModelElement createGlobalElement(QName elQName, String doc, boolean formQualified) {
		ModelElement dmEl = anElement(elQName).setDoc(doc).setFormQualified(formQualified);
		// Registers the element under elQName so that getCachedModelElement can return it later.
		// createLocalElement does no such registration.
		_cache.setModelElement(elQName, dmEl);
		return dmEl;
	}

	public ModelAttribute createLocalAttribute(QName attrQName, String doc, boolean formQualified, boolean required) {
		return anAttribute(attrQName).setDoc(doc).setFormQualified(formQualified)
				.setRequired(required);
	}

	public ModelAttribute createGlobalAttribute(QName attrQName, String doc, boolean formQualified) {
		ModelAttribute dmAttr = anAttribute(attrQName).setDoc(doc)
				.setFormQualified(formQualified);
		_cache.setModelAttribute(attrQName, dmAttr);
		return dmAttr;
	}

	public ModelSequenceType createSequenceType(QName typeQName, String doc) {
		// A name already present in the cache is rejected with an exception. A null (anonymous)
		// name skips this check but is still passed to setModelType.
		if (typeQName != null && _cache.getModelType(typeQName) != null)
			throw new IllegalArgumentException(Messages.getMessage("XsdModelFactory.SequenceTypeAlreadyExists", typeQName));
		ModelSequenceType dmType = aSequenceType().setName(typeQName).setDoc(doc);
		_cache.setModelType(typeQName, dmType);
		return dmType;
	}

	public ModelChoiceType createChoiceType(QName typeQName, String doc) {
		if (typeQName != null && _cache.getModelType(typeQName) != null)
			throw new IllegalArgumentException(Messages.getMessage("XsdModelFactory.ChoiceTypeAlreadyExists", typeQName));
		ModelChoiceType dmType = aChoiceType().setName(typeQName).setDoc(doc);
		_cache.setModelType(typeQName, dmType);
		return dmType;
	}

	/**
	 * Unlike createChoiceType, this method does no duplicate check and does not register the type.
	 * getCachedModelType will not find it.
	 */
	public ModelChoiceType createChoiceTypeNoCache(QName typeQName, String doc) {
		return aChoiceType().setName(typeQName).setDoc(doc);
	}

	public ModelAllType createAllType(QName typeQName, String doc) {
		if (typeQName != null && _cache.getModelType(typeQName) != null)
			throw new IllegalArgumentException(Messages.getMessage("XsdModelFactory.AllTypeAlreadyExists", typeQName));
		ModelAllType dmType = anAllType().setName(typeQName).setDoc(doc);
		_cache.setModelType(typeQName, dmType);
		return dmType;
	}

	/**
	 * This method has no duplicate-name check, so each call passes a fresh any type to the cache,
	 * even for a name that is already present.
	 */
	public ModelAnyType createAnyType(QName typeQName, String doc) {
		ModelAnyType dmType = anAnyType().setName(typeQName).setDoc(doc);
		_cache.setModelType(typeQName, dmType);
		return dmType;
	}

	public ModelAttribute getXsiTypeAttr() {
		return _xsiTypeAttr;
	}

}
