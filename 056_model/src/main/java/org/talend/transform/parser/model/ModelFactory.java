/*
 * Creates model objects, each with an id drawn from one counter, so objects from the same factory
 * get distinct ids in creation order, starting at 0. Each factory method takes the next id and
 * passes the factory itself into the new object, which lets the types' clone methods call back
 * here for a fresh id. asArrayInArray combines these methods to wrap an item type in a one-element
 * sequence.
 */
package org.talend.transform.parser.model;

import java.util.concurrent.atomic.AtomicLong;

import javax.xml.namespace.QName;

/**
 * Creates identified resources.
 *
 */
public class ModelFactory {

	/**
	 * All creation methods share this counter, and AtomicLong stops increments from separate
	 * threads from handing out the same id. A second factory starts again at 0, so ids are
	 * distinct only within one factory.
	 */
	private final AtomicLong next_id = new AtomicLong(0L);

	private long getNextId() {
		// Returns the current value and then advances it: the first call gives 0 and the second
		// gives 1.
		return next_id.getAndIncrement();
	}

	public ModelAllType anAllType() {
		return new ModelAllType(this, getNextId());
	}

	public ModelAnyType anAnyType() {
		return new ModelAnyType(this, getNextId());
	}

	public ModelAttribute anAttribute(QName name) {
		return new ModelAttribute(this, getNextId(), name);
	}

	public ModelAttribute anAttribute(ModelAttribute target) {
		return new ModelAttribute(this, getNextId(), target);
	}

	public ModelBinaryType aBinaryType(ModelBinaryType.SerializationFormat serializationFormat) {
		return new ModelBinaryType(this, getNextId(), serializationFormat);
	}

	public ModelBooleanType aBooleanType() {
		return new ModelBooleanType(this, getNextId());
	}

	public ModelChoiceType aChoiceType() {
		return new ModelChoiceType(this, getNextId());
	}

	public ModelDateType aDateType() {
		return new ModelDateType(this, getNextId());
	}

	public ModelDateType aDateType(String format) {
		return new ModelDateType(this, getNextId(), format);
	}

	public ModelDecimalType aDecimalType() {
		return new ModelDecimalType(this, getNextId());
	}

	public ModelElement anElement(QName name) {
		return new ModelElement(this, getNextId(), name);
	}

	public ModelElement anElement(ModelElement target) {
		return new ModelElement(this, getNextId(), target);
	}

	public ModelElementStructure anElementStructure(String name, ModelElement element, ModelFolder folder) {
		return new ModelElementStructure(this, getNextId(), name, element, folder);
	}

	public ModelFloatType aFloatType(boolean doublePrecision) {
		return new ModelFloatType(this, getNextId(), doublePrecision);
	}

	public ModelFolder aFolder(String name) {
		return new ModelFolder(this, getNextId(), name);
	}

	public ModelFolder aFolder(String name, ModelFolder parentFolder) {
		return new ModelFolder(this, getNextId(), name, parentFolder);
	}

	public ModelIntegerType anIntegerType() {
		return new ModelIntegerType(this, getNextId());
	}

	public ModelIntegerType anIntegerType(boolean signed, int byteSize) {
		return new ModelIntegerType(this, getNextId(), signed, byteSize);
	}

	public ModelMapType aMapType(ModelType<?> valueType) {
		return new ModelMapType(this, getNextId(), valueType);
	}

	public ModelSequenceType aSequenceType() {
		return new ModelSequenceType(this, getNextId());
	}

	public ModelStringType aStringType() {
		return new ModelStringType(this, getNextId());
	}

	public ModelTypeStructure aTypeStructure(String name, ModelType<?> type, ModelFolder folder) {
		return new ModelTypeStructure(this, getNextId(), name, type, folder);
	}

	/**
	 * Takes two ids, the sequence first and then the element. For a parent name of list and bounds
	 * 1 and 5, the result is a sequence holding one element named list, typed by the item type,
	 * marked as array wrapper, with minOccurs 1 and maxOccurs 5.
	 */
	public ModelType<?> asArrayInArray(QName parentName, ModelType<?> dmItemType, int minOccurs, int maxOccurs) {
		ModelSequenceType dmGroupType = aSequenceType();
		ModelElement dmEl = anElement(parentName).setType(dmItemType);
		dmEl.setArrayWrapper(true);
		dmEl.setMinOccurs(minOccurs);
		dmEl.setMaxOccurs(maxOccurs);
		dmGroupType.addElement(dmEl);
		return (dmGroupType);
	}
}
