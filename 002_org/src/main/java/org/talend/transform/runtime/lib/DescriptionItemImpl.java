/*
 * Immutable value holding one description attached to a status item: a name, a free-form
 * description object, a reason code, a priority, and optionally a container and an element, each
 * given as a model type plus a path. getReasonName turns the reason code into text through
 * ExecutionStatusReport. writeNodeReason renders the node part as "label: path" pieces, and
 * toString lists every field that is set.
 */
package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.ModelType;

public class DescriptionItemImpl implements DescriptionItem {
	private final String _name;
	/**
	 * Any object; toString prints it through its own toString only when it is non-null.
	 */
	private final Object _description;
	private final int _reason;
	private final int _priority;
	/**
	 * Null when the description is not tied to a model node. Each type field is paired with the
	 * path field of the same role.
	 */
	private final ModelType _containerType;
	private final ModelType _elementType;
	private final String _containerPath;
	private final String _elementPath;

	public DescriptionItemImpl(String name, Object description, int reason, int priority,
			ModelType containerType, String containerPath, ModelType elementType,
			String elementPath) {
		_name = name;
		_description = description;
		_reason = reason;
		_priority = priority;
		_containerType = containerType;
		_containerPath = containerPath;
		_elementType = elementType;
		_elementPath = elementPath;
	}

	/**
	 * For descriptions with no node location. All four node fields are null, so both label getters
	 * return null and writeNodeReason appends nothing and returns false.
	 */
	public DescriptionItemImpl(String name, Object description, int reason, int priority) {
		this(name, description, reason, priority, null, null, null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getName()
	 */
	public String getName() {
		return _name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getDescription()
	 */
	public Object getDescription() {
		return _description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getReason()
	 */
	public int getReason() {
		return _reason;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getReasonName()
	 */
	public String getReasonName() {
		return ExecutionStatusReport.reasonToString(_reason, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getPriority()
	 */
	public int getPriority() {
		return _priority;
	}

	/**
	 * @return the containerType
	 */
	public ModelType getContainerType() {
		return _containerType;
	}

	/**
	 * @return the elementType
	 */
	public ModelType getElementType() {
		return _elementType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getContainerPath()
	 */
	public String getContainerPath() {
		return _containerPath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getElementPath()
	 */
	public String getElementPath() {
		return _elementPath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getContainerLabel()
	 */
	public String getContainerLabel() {
		// A description without a container type yields null here instead of failing on the label
		// lookup.
		return _containerType == null ? null : _containerType.getLabel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.DescriptionItem#getElementLabel()
	 */
	public String getElementLabel() {
		return _elementType == null ? null : _elementType.getLabel();
	}

	/**
	 * Appends container and element labels with their paths to the stringbuffer
	 */
	public boolean writeNodeReason(StringBuffer sb) {
		// Returns whether anything was appended, so the caller can tell if a node location exists.
		// With both parts set, container path "/p/m" and element path "e" give "<container label>:
		// /p/m - <element label>: e". The paths are appended as they are, so a null path appears
		// as the text null.
		boolean written = false;
		if (_containerType != null) {
			sb.append(_containerType.getLabel());
			sb.append(": ");
			sb.append(_containerPath);
			// The " - " separator comes only when the element part follows.
			if (_elementType != null) {
				sb.append(" - ");
			}
			written = true;
		}
		if (_elementType != null) {
			sb.append(_elementType.getLabel());
			sb.append(": ");
			sb.append(_elementPath);
			written = true;
		}
		return written;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Name, description, types and paths appear only when non-null, while reason and priority
		// always appear. For example, a null name with reason 5 and priority 0 builds
		// "{reason:5,priority:0}".
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		if (getName() != null) {
			sb.append("name:");
			sb.append(getName());
			sb.append(",");
		}
		sb.append("reason:");
		sb.append(getReason());
		if (getDescription() != null) {
			sb.append(",");
			sb.append("description:");
			sb.append(getDescription());
		}
		sb.append(",");
		sb.append("priority:");
		sb.append(getPriority());
		if (getContainerType() != null) {
			sb.append(",");
			sb.append("containerType:");
			sb.append(getContainerType());
		}
		if (getContainerPath() != null) {
			sb.append(",");
			sb.append("containerPath:");
			sb.append(getContainerPath());
		}
		if (getElementType() != null) {
			sb.append(",");
			sb.append("elementType:");
			sb.append(getElementType());
		}
		if (getElementPath() != null) {
			sb.append(",");
			sb.append("elementPath:");
			sb.append(getElementPath());
		}
		sb.append("}");
		return sb.toString();
	}

}
