package org.talend.transform.flattener.model.multi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.flattener.model.FlatteningModel;
import org.talend.transform.flattener.model.REMNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

/**
 * Groups a main model with one model per output node. Output models sit in a map keyed by output
 * node. A parallel list keeps nodes in registration order, so index access and getOutputModels
 * follow the order of registerOutputModel calls. The multi-output flag is only stored and returned
 * here.
 */
public class MultiOutputModel implements FlatteningModel {

	private RepeatableElementModel _mainModel;
	/**
	 * Keyed using REMNode's equals and hashCode. Registering the same node twice replaces the map
	 * value but adds a second list entry, so the list can grow longer than the map.
	 */
	private Map<REMNode, RepeatableElementModel> _outputModels = new HashMap<REMNode, RepeatableElementModel>();
	private List<REMNode> _outputNodes = new ArrayList<REMNode>();
	
	boolean _multiOutputEnable = false;
	public boolean isMultiOutputEnable() {
		return _multiOutputEnable;
	}

	public void setMultiOutputEnable(boolean enable) {
		_multiOutputEnable = enable;
	}

	public MultiOutputModel() {
		this(null);
	}
	
	public MultiOutputModel(RepeatableElementModel mainModel) {
		_mainModel = mainModel;
	}

	public void setMainModel(RepeatableElementModel mainModel) {
		_mainModel = mainModel;
	}
	
	public boolean hasMainModel() {
		if (_mainModel != null) {
			return true;
		}
		return false;
	}
	
	public RepeatableElementModel getMainModel() {
		return _mainModel;
	}	
	
	public int getNumberOfOutputs() {
		// Counts map entries, not list entries.
		return _outputModels.size();
	}
	
	public boolean hasOutputModels() {
		return (_outputModels.isEmpty() ? false : true);
	}
	
	public List<RepeatableElementModel> getOutputModels() {
		// Built fresh on each call in list order; a node with no map entry would yield null.
		List<RepeatableElementModel> outputModels = new ArrayList<RepeatableElementModel>();
		for (REMNode node : _outputNodes) {
			outputModels.add(_outputModels.get(node));
		}
		return outputModels;
	}
	
	public RepeatableElementModel getOutputModel(int index) {
		// Index into registration order. An out-of-range index throws IndexOutOfBoundsException.
		return _outputModels.get(_outputNodes.get(index));
	}

	public List<REMNode> getOutputNodes() {
		// A read-only view that still shows later registrations and clears.
		return Collections.unmodifiableList(_outputNodes);
	}

	public Map<REMNode, RepeatableElementModel> getReferenceOutputModels() {
		// Returns the live map; changing it directly leaves _outputNodes out of step.
		return _outputModels;
	}
	
	public void registerOutputModel(REMNode node, RepeatableElementModel rem) {
		_outputModels.put(node, rem);
		_outputNodes.add(node);
	}
	
	public void clearOutputModels() {
		// Both collections are cleared together so the map and the order list stay in step.
		_outputModels.clear();
		_outputNodes.clear();
	}
}
