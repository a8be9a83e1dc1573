/*
 * Base for map elements that hold child elements. It adds a groupType attribute and writes each
 * child as a nested child element using the child's own attribute and element writers, so
 * serialization recurses through the whole tree. Its Builder collects children in the order
 * addChild is called.
 */
package org.talend.transform.map.api.builder.internal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public abstract class Group extends MapElem {

	private static final String CHILD_ELEMENT_NAME = "child";

	final int groupType;

	final List<MapElem> children;

	public Group(String name, String description, int groupType, int occurMinTimes, int occurMaxTimes, int minSize,
			int maxSize, int usedCount, int namespaceIndex, String inheritsFrom, List<MapElem> children,
			List<Expression> expressions) {
		super(name, description, occurMinTimes, occurMaxTimes, minSize, maxSize, usedCount, namespaceIndex, inheritsFrom,
				expressions);
		this.groupType = groupType;
		// The list is stored as given, and Map.Builder's fixup walks this same list to number the
		// children in order.
		this.children = children;
	}

	@Override
	protected void addMapElemAttributes(XMLStreamWriter xmlWriter) throws XMLStreamException {
		xmlWriter.writeAttribute("groupType", Integer.toString(groupType));
	}

	@Override
	protected void toMapElemElements(XMLStreamWriter xmlWriter) throws XMLStreamException {
		for (MapElem mapElem : children) {
			xmlWriter.writeStartElement(CHILD_ELEMENT_NAME);
			mapElem.addAttributes(xmlWriter);
			mapElem.addElements(xmlWriter);
			xmlWriter.writeEndElement();
		}
	}

	/**
	 * B is the concrete builder type, so chained calls such as groupType and addChild return it
	 * without casts.
	 */
	public static abstract class Builder<B extends MapElem.Builder<B>> extends MapElem.Builder<B> {

		int groupType;

		List<MapElem> children = new ArrayList<>();

		public B groupType(int groupType) {
			this.groupType = groupType;
			return self();
		}

		public B addChild(MapElem child) {
			children.add(child);
			return self();
		}
	}
}
