/*
 * Holds a complete map and serializes it as a root element. The root carries inStruct and
 * outStruct attributes and contains the input and output element trees, one inputNsList element
 * per namespace, and the document-bindings and inherits-from children. Map.Builder creates
 * instances and numbers every part: the map is 1, document bindings 2 and inherits-from 3,
 * followed by the input tree, the output tree and the namespaces in that order.
 */
package org.talend.transform.map.api.builder.internal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Map extends Named implements XmlSerializable {

	private static final String TYPE = "190";
	private static final String VERSION = "11";

	private static final String ELEMENT_NAME = "root";
	private static final String INPUT_MAP_ELEMENT_NAME = "inputMapElem";
	private static final String OUTPUT_MAP_ELEMENT_NAME = "outputMapElem";
	private static final String INPUT_NS_LIST = "inputNsList";

	final MapElem inputMapElem;
	final MapElem outputMapElem;
	final List<Namespace> inputNsList;
	final DocumentBindings documentBindings;
	final InheritsFrom inheritsFrom;
	final String inStruct;
	final String outStruct;

	// unused fields:
	String inputRep;
	String outputRep;
	String nextMap;
	String inputStructUserName;
	String outputStructUserName;
	int _incarnation;

	protected Map(String name, String inStruct, String outStruct, MapElem inputMapElem, MapElem outputMapElem,
			List<Namespace> inputNsList, DocumentBindings documentBindings, InheritsFrom inheritsFrom) {
		// Named receives a null description plus this class's fixed type and version strings.
		super(name, null, TYPE, VERSION);
		this.inStruct = inStruct;
		this.outStruct = outStruct;
		this.inputMapElem = inputMapElem;
		this.outputMapElem = outputMapElem;
		this.inputNsList = inputNsList;
		this.documentBindings = documentBindings;
		this.inheritsFrom = inheritsFrom;
	}

	@Override
	public void toXml(XMLStreamWriter xmlWriter) {
		try {
			xmlWriter.writeStartElement(ELEMENT_NAME);
			addAttributes(xmlWriter);
			addElements(xmlWriter);
			xmlWriter.writeEndElement();
		} catch (XMLStreamException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void addNamedAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
		xmlWriter.writeAttribute("inStruct", inStruct);
		xmlWriter.writeAttribute("outStruct", outStruct);
	}

	/**
	 * The order is fixed: input tree, output tree, namespaces, document bindings, then
	 * inherits-from. Each tree element gets its attributes before its nested elements because StAX
	 * attributes attach only to the start tag that is still open.
	 */
	protected void addElements(XMLStreamWriter xmlWriter) throws XMLStreamException {
		// inputMapElem
		xmlWriter.writeStartElement(INPUT_MAP_ELEMENT_NAME);
		inputMapElem.addAttributes(xmlWriter);
		inputMapElem.addElements(xmlWriter);
		xmlWriter.writeEndElement();
		// outputMaElem:
		xmlWriter.writeStartElement(OUTPUT_MAP_ELEMENT_NAME);
		outputMapElem.addAttributes(xmlWriter);
		outputMapElem.addElements(xmlWriter);
		xmlWriter.writeEndElement();
		// inputNsList:
		populateNamespaces(xmlWriter, inputNsList);
		// documentBindings:
		documentBindings.toXml(xmlWriter);
		// inheritesFrom:
		inheritsFrom.toXml(xmlWriter);
	}

	protected void populateNamespace(XMLStreamWriter xmlWriter, Namespace ns) throws XMLStreamException {
		xmlWriter.writeStartElement(INPUT_NS_LIST);
		ns.addAttributes(xmlWriter);
		xmlWriter.writeEndElement();
	}

	protected void populateNamespaces(XMLStreamWriter xmlWriter, List<Namespace> namespaces) throws XMLStreamException {
		// An empty list writes nothing, so the output then has no inputNsList element.
		if (!namespaces.isEmpty()) {
			for (Namespace ns : namespaces) {
				populateNamespace(xmlWriter, ns);
			}
		}
	}

	public static class Builder {

		String name;

		MapElem inputMapElem;

		MapElem outputMapElem;

		List<Namespace> inputNsList = new ArrayList<>();

		String inStruct;

		String outStruct;

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder outStruct(String outStruct) {
			this.outStruct = outStruct;
			return this;
		}

		public Builder inStruct(String inStruct) {
			this.inStruct = inStruct;
			return this;
		}

		public Builder inputMapElem(MapElem inputMapElem) {
			this.inputMapElem = inputMapElem;
			return this;
		}

		public Builder outputMapElem(MapElem outputMapElem) {
			this.outputMapElem = outputMapElem;
			return this;
		}

		public Builder inputNsList(Namespace namespace) {
			inputNsList.add(namespace);
			return this;
		}

		/**
		 * The given element trees are changed in place, because fixup overwrites each element's id
		 * and input flag. Elements shared between two builds end up with the ids of the last
		 * build.
		 */
		public Map build() {
			Map map = new Map(name, inStruct, outStruct, inputMapElem, outputMapElem, inputNsList,
					new DocumentBindings(), new InheritsFrom());

			// ==> Starting ID == 1 !!!!
			// Increment ID
			int id = 0;
			// The pre-increment makes the map's id 1, which is the idref that every MapRef writes.
			map.id = ++id;
			map.documentBindings.id = ++id;
			map.inheritsFrom.id = ++id;

			// Fixups: fix input, id... of MapElems
			id = fixup(inputMapElem, ++id, true);
			id = fixup(outputMapElem, ++id, false);
			for (Namespace ns : inputNsList) {
				// Namespaces take the ids that follow the last output element, in list order.
				ns.id = ++id;
			}
			return map;
		}

		/**
		 * Assigns ids depth first in pre-order. The element takes id, each child takes the next id
		 * after its predecessor's whole subtree, and the return value is the last id used, so
		 * callers pre-increment before the next tree. A leaf returns id unchanged.
		 */
		private int fixup(MapElem mapElem, int id, boolean input) {
			mapElem.id = id;
			mapElem.input = input;
			if (mapElem instanceof Group) {
				Group group = (Group) mapElem;
				for (MapElem child : group.children) {
					id++;
					id = fixup(child, id, input);
				}
				return id;
			} else {
				return id;
			}
		}
	}
}
