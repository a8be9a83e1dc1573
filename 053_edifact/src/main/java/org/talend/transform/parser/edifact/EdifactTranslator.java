/*
 * Converts parsed EDIFACT messages into model types. A message becomes a TRANSACTION sequence,
 * segments become SEGMENT sequences, groups become LOOP sequences, composites become COMPOSITE
 * sequences and elements become decimal or string primitives. The aDmType overloads recurse down
 * the tree, and addElement attaches each child under a name unique among its siblings. Composites,
 * and elements with codes, that are not message-specific are registered once as named structures
 * in their folder and cached by tag, so later uses share them.
 */
package org.talend.transform.parser.edifact;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import org.talend.transform.parser.edifact.specs.model.Common;
import org.talend.transform.parser.edifact.specs.model.Composite;
import org.talend.transform.parser.edifact.specs.model.CompositeOrElement;
import org.talend.transform.parser.edifact.specs.model.Element;
import org.talend.transform.parser.edifact.specs.model.Group;
import org.talend.transform.parser.edifact.specs.model.Message;
import org.talend.transform.parser.edifact.specs.model.Segment;
import org.talend.transform.parser.edifact.specs.model.SegmentOrGroup;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.model.ModelTypeStructure;

public class EdifactTranslator {

	private final ModelFactory _dmFactory;

	/**
	 * Holds only types for which a shared structure was registered; message-specific cores and
	 * elements without codes are never stored, so they are rebuilt on every use.
	 */
	private final Map<String, ModelType<?>> _cachedTypes = new TreeMap<>();

	private final ModelFolder _msgFolder;

	private final ModelFolder _compFolder;

	private final ModelFolder _elFolder;

	public EdifactTranslator(ModelFactory dmFactory, ModelFolder msgFolder, ModelFolder compFolder, ModelFolder elFolder) {
		_dmFactory = dmFactory;
		_msgFolder = msgFolder;
		_compFolder = compFolder;
		_elFolder = elFolder;
	}

	/**
	 * The result is registered in the messages folder under the message type name.
	 */
	public ModelTypeStructure translate(Message msg) {
		ModelType<?> dmType = aDmType(msg);
		return _dmFactory.aTypeStructure(msg.getType(), dmType, _msgFolder);
	}

	private ModelType<?> aDmType(Message msg) {
		ModelSequenceType dmType = _dmFactory.aSequenceType().setName(createQName(msg.getType())).setDoc(msg.getLabel())
				.setEdiType(ModelType.EdiType.TRANSACTION);
		msg.getChildren().forEach(k -> {
			addElement(dmType, k, aDmType(k));
		});
		return dmType;
	}

	private ModelType<?> aDmType(SegmentOrGroup<?> sorg) {
		ModelSequenceType dmType = _dmFactory.aSequenceType().setName(createQName(sorg.getTag())).setDoc(sorg.getName())
				.setEdiSequence(sorg.getPos());
		if (sorg instanceof Segment) {
			dmType.setEdiType(ModelType.EdiType.SEGMENT);
			((Segment) sorg).getChildren().forEach(k -> {
				addElement(dmType, k, aDmType(k));
			});
		} else {
			dmType.setEdiType(ModelType.EdiType.LOOP);
			((Group) sorg).getChildren().forEach(k -> {
				addElement(dmType, k, aDmType(k));
			});
		}
		return dmType;
	}

	private ModelType<?> aDmType(CompositeOrElement<?> core) {
		ModelType<?> dmType = null;
		// Message-specific cores skip the lookup, so they get a fresh type even when a shared type
		// with the same tag exists.
		if (!core.isMsgSpecific())
			dmType = _cachedTypes.get(core.getTag());
		if (dmType == null) {
			boolean structCreated = false;
			if (core instanceof Composite) {
				dmType = aDmSequenceType((Composite) core);
				structCreated = addStructureIfNeeded((Composite) core, dmType);
			} else {
				dmType = aDmPrimitiveType((Element) core);
				structCreated = addStructureIfNeeded((Element) core, dmType);
			}
			// Caching only when a structure was created keeps the cache in step with the
			// Composites and Elements folders.
			if (structCreated)
				_cachedTypes.put(core.getTag(), dmType);
		} else if (!core.getPos().equals(dmType.getEdiSequence())) {
			// Same shared type at another position: build a new type that points to the shared structure
			ModelTypeStructure struct = dmType.getStructure();
			// A cached type keeps the position of its first use; a reuse at another position, for
			// example first at 010 and now at 020, gets a fresh uncached type with the new
			// position that reuses the cached structure. A reuse at the same position returns the
			// cached instance itself.
			if (core instanceof Composite) {
				dmType = aDmSequenceType((Composite) core);
			} else {
				dmType = aDmPrimitiveType((Element) core);
			}
			dmType.setStructure(struct);
		}
		return dmType;
	}

	private boolean addStructureIfNeeded(Composite comp, ModelType<?> dmType) {
		if (comp.isMsgSpecific())
			return false;
		_dmFactory.aTypeStructure(comp.getTag(), dmType, _compFolder);
		return true;
	}

	private boolean addStructureIfNeeded(Element el, ModelType<?> dmType) {
		// Elements without codes get no shared structure, so only coded elements become reusable
		// types.
		if (el.getCodeSet().isEmpty() || el.isMsgSpecific())
			return false;
		_dmFactory.aTypeStructure(el.getTag(), dmType, _elFolder);
		return true;
	}

	private ModelType<?> aDmSequenceType(Composite comp) {
		ModelSequenceType dmGroupType = _dmFactory.aSequenceType().setName(createQName(comp.getTag())).setDoc(comp.getName())
				.setEdiType(ModelType.EdiType.COMPOSITE).setEdiSequence(comp.getPos()).setEdiRef(comp.getTag());
		comp.getChildren().forEach(k -> {
			addElement(dmGroupType, k, aDmType(k));
		});
		return dmGroupType;
	}

	private ModelType<?> aDmPrimitiveType(Element el) {
		ModelPrimitiveType<?> dmType = null;
		switch (el.getType()) {
		case NUMERIC:
			dmType = _dmFactory.aDecimalType();
			break;
		default:
			dmType = _dmFactory.aStringType();
			break;
		}
		// Minimum length is always 1 and maximum comes from the element; every type other than
		// NUMERIC falls to the default string case.
		dmType.setName(createQName(el.getTag())).setMinLength(1).setMaxLength(el.getLength())
				.setEdiType(ModelType.EdiType.ELEMENT).setEdiSequence(el.getPos()).setEdiRef(el.getTag());
		if (!el.getCodeSet().isEmpty()) {
			Map<String, String> enums = new LinkedHashMap<>();
			// The LinkedHashMap keeps code order; a repeated code value keeps its first position
			// but takes the last name.
			el.getCodeSet().forEach(c -> {
				enums.put(c.getValue(), c.getName());
			});
			dmType.setEnumeration(enums);
		}
		return dmType;
	}

	private void addElement(ModelSequenceType dmGroupType, Common<?> child, ModelType<?> dmType) {
		QName qname = uniqueQName(dmGroupType, child);
		// Mandatory children get minOccurs 1 and optional ones 0, while maxOccurs is the repeat
		// count.
		ModelElement dmEl = _dmFactory.anElement(qname).setDoc(child.getName()).setType(dmType)
				.setMinOccurs(child.isMandatory() ? 1 : 0).setMaxOccurs(child.getRepeats());
		dmGroupType.addElement(dmEl);
	}

	// Appends _1, _2, ... to the name until it is not used by a sibling
	private <T extends Common<T>> QName uniqueQName(ModelSequenceType dmGroupType, Common<?> child) {
		// For example, with siblings C506 and C506_1 already present, a third C506 becomes C506_2;
		// a numeric tag such as 1004 is first turned into E1004. Each probe scans all siblings, so
		// many duplicates cost quadratic time.
		String name = normalizeName(child.getTag());
		String curName = name;
		int index = 0;
		while (nameTaken(dmGroupType, curName)) {
			curName = name + "_" + ++index;
		}
		return makeQName(curName);
	}

	private boolean nameTaken(ModelSequenceType dmGroupType, String name) {
		return dmGroupType.getElements().stream().anyMatch(e -> e.getLocalName().equals(name));
	}

	// Purely numeric tags get an "E" prefix
	private String normalizeName(String localName) {
		if (localName.matches("\\d+")) {
			localName = "E" + localName;
		}
		return localName;
	}

	private QName makeQName(String localName) {
		return new QName("", localName);
	}

	/**
	 * Type names use the same normalization as element names, so both carry the E prefix for a
	 * numeric tag.
	 */
	private QName createQName(String localName) {
		return makeQName(normalizeName(localName));
	}

}
