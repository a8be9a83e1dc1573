/*
 * Simplifies a built model in place. It walks folders and structures depth first and removes
 * invisible wrapper elements whose type is a group. If a wrapper's group ends up with no elements,
 * the wrapper is dropped and its attributes move to the parent type. If the occurrence counts and
 * group kinds allow, the wrapper is replaced by the elements it holds. _cleaned remembers named
 * group types already processed, so a shared type is cleaned once. The _recurse stack of type UIDs
 * stops descent into a type that is still being cleaned. Both kinds of state persist across calls
 * on the same instance.
 */
package org.talend.transform.parser.xsd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelStructure;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.model.ModelTypeStructure;

public class XsdModelOptimizer {

	/**
	 * Holds the UIDs of the group types currently on the cleaning path, innermost on top. It is
	 * pushed and popped around each cleanUpGroupType.
	 */
	private final Stack<Long> _recurse;
	private final Map<QName, ModelGroupType<?>> _cleaned;

	public XsdModelOptimizer() {
		_recurse = new Stack<>();
		_cleaned = new HashMap<>();
	}

	public ModelFolder cleanUp(ModelFolder folder) {
		if (folder != null) {
			folder.getSubFolders().forEach((k, v) -> cleanUp(v));
			folder.getStructures().forEach((k, v) -> cleanUp(v));
		}
		return folder;
	}

	private ModelStructure cleanUp(ModelStructure structure) {
		if (structure instanceof ModelTypeStructure) {
			cleanUpType(((ModelTypeStructure) structure).getType());
		} else if (structure instanceof ModelElementStructure) {
			cleanUpElement(((ModelElementStructure) structure).getElement());
		}
		return structure;
	}

	private void cleanUpType(ModelType<?> dmType) {
		if (dmType instanceof ModelGroupType) {
			cleanUpGroupType((ModelGroupType<?>) dmType);
		}
	}

	private void cleanUpGroupType(ModelGroupType<?> dmType) {
		if (_cleaned.containsKey(dmType.getName()))
			return;
		if (_recurse.contains(dmType.getUID()))
			return; // Don't clean up recursive types
		_recurse.push(dmType.getUID());
		List<ModelElement> cleanChildren = new ArrayList<>();
		// Each child is either flattened into cleanChildren by cleanUpChildElement, or cleaned
		// itself and kept in its original position.
		for (ModelElement dmChildElement : dmType.getElements()) {
			if (!cleanUpChildElement(dmChildElement, dmType, cleanChildren))
				put(cleanChildren, cleanUpElement(dmChildElement));
		}
		// The element collection is refilled only after the loop, so it is never changed while it
		// is being iterated.
		dmType.getElements().clear();
		dmType.getElements().addAll(cleanChildren);
		// Anonymous group types have no name and are not recorded, so they are cleaned again each
		// time they are reached.
		if (dmType.getName() != null)
			_cleaned.put(dmType.getName(), dmType);
		_recurse.pop();
	}

	private boolean cleanUpChildElement(ModelElement dmChildElement, ModelGroupType<?> dmParentType, List<ModelElement> cleanChildren) {
		if (!dmChildElement.isInvisible())
			return false;
		if (!(dmChildElement.getType() instanceof ModelGroupType))
			return false;
		return cleanUpInvisibleGroupChildElement(dmChildElement, (ModelGroupType<?>) dmChildElement.getType(), dmParentType,
				cleanChildren);
	}

	private boolean cleanUpInvisibleGroupChildElement(ModelElement dmChildElement, ModelGroupType<?> dmChildType,
			ModelGroupType<?> dmParentType, List<ModelElement> cleanChildren) {
		cleanUpGroupType(dmChildType);
		// A child group with no elements left contributes only its attributes, and the wrapper
		// element is dropped.
		if (dmChildType.getElements().size() == 0) {
			dmParentType.getAttributes().putAll(dmChildType.cloneAttributes());
			return true;
		}
		// A child type that has its own structure stays wrapped.
		if (dmChildElement.getType().getStructure() != null)
			return false;

		// An invisible choice keeps its wrapper unless the wrapper has a generated Anonymous or
		// Contents name.
		if (dmChildType instanceof ModelChoiceType
				&& !XsdNameUtils.isGenericInvisibleElementName(dmChildElement.getName()))
			return false;

		return flattenInvisibleGroupChildElement(dmChildElement, dmChildType, dmParentType, cleanChildren);
	}

	private boolean flattenInvisibleGroupChildElement(ModelElement dmChildElement, ModelGroupType<?> dmChildType,
			ModelGroupType<?> dmParentType, List<ModelElement> cleanChildren) {
		// Example: a wrapper with occurrence 1..1 around a single grandchild x is replaced by x
		// unchanged. If there are several grandchildren, they are lifted only when the child group
		// has the same class as the parent, for example a sequence inside a sequence. A choice
		// inside a sequence stays wrapped.
		if (dmChildElement.getMinOccurs() == 1 && dmChildElement.getMaxOccurs() == 1) {
			if (dmChildType.getElements().size() == 1) {
				ModelElement dmElCrandChild = dmChildType.getElements().iterator().next();
				put(cleanChildren, cleanUpElement(dmElCrandChild));
				dmParentType.getAttributes().putAll(dmChildType.cloneAttributes());
				return true;
			} else {
				if (dmChildType.getClass().equals(dmParentType.getClass())) {
					for (ModelElement dmElCrandChild : dmChildType.getElements()) {
						put(cleanChildren, cleanUpElement(dmElCrandChild));
					}
					dmParentType.getAttributes().putAll(dmChildType.cloneAttributes());
					return true;
				}
			}
		} else {
			// The wrapper's counts are moved onto a single grandchild that occurs exactly once.
			// Example: a wrapper with 0..5 around x with 1..1 becomes x with 0..5. If x has any
			// other counts, the wrapper is kept.
			if (dmChildType.getElements().size() == 1) {
				ModelElement dmElCrandChild = dmChildType.getElements().iterator().next();
				if (dmElCrandChild.getMinOccurs() == 1 && dmElCrandChild.getMaxOccurs() == 1) {
					dmElCrandChild.setMinOccurs(dmChildElement.getMinOccurs());
					dmElCrandChild.setMaxOccurs(dmChildElement.getMaxOccurs());
					put(cleanChildren, cleanUpElement(dmElCrandChild));
					dmParentType.getAttributes().putAll(dmChildType.cloneAttributes());
					return true;
				}
			}
		}
		return false;
	}

	private ModelElement cleanUpElement(ModelElement dmElement) {
		if (dmElement.getType() instanceof ModelGroupType) {
			cleanUpGroupType((ModelGroupType<?>) dmElement.getType());
		} else if (dmElement.getTarget() != null) {
			ModelElement targetEl = dmElement.getTarget();
			dmElement.setTarget(null).setName(targetEl.getName())
					.setType(targetEl.getType()).setDoc(targetEl.getDoc()).setFormQualified(targetEl.isFormQualified());
		}
		return dmElement;
	}

	private void put(List<ModelElement> elements, ModelElement dmEl) {
		// Renumbers generated names by counting the children already kept that start with the same
		// prefix. Example: the first Anonymous_sequence stays as is (count 0), the second becomes
		// Anonymous_sequence_1, and the third becomes Anonymous_sequence_2.
		if (XsdNameUtils.isAnonymousElementName(dmEl.getName())) {
			String prefix = XsdNameUtils.getAnonymousElementNamePrefix(dmEl.getName().getLocalPart());
			int suffix = homonyms(elements, prefix);
			dmEl.setName(new QName(dmEl.getName().getNamespaceURI(), XsdNameUtils.setAnonymousElementNameSuffix(prefix, suffix)));
		}
		elements.add(dmEl);
	}

	private int homonyms(List<ModelElement> elements, String prefix) {
		return (int) elements.stream().filter(e -> e.getName().getLocalPart().startsWith(prefix)).count();
	}

}
