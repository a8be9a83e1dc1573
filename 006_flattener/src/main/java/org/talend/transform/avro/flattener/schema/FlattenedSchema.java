/*
 * Collects the output columns of one flattened Avro record, keeping parent nodes ahead of the
 * record's own nodes, so a position passed to getNode first runs over the parent list and then
 * over the rest. Each schema is tied to an analysis model node, whose root flag it reports. It may
 * also carry a main branch, whose final node's avro loc serves as its path. Once nodes are added,
 * simplifyNames rebuilds their names from their steps. It drops segments shared between successive
 * steps, gives clashing names numeric suffixes, and strips a prefix common to the own nodes when
 * every name can lose it safely.
 */
package org.talend.transform.avro.flattener.schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;
import org.talend.transform.avro.flattener.rules.Branch;

public class FlattenedSchema {
	
	public static final String MAIN_BRANCH_PATH = "talend.main.branch.path";

	private String _name;
	
	private String _rowName;
	
	private AnalysisModelNode _modelNode;
	
	private List<Node> _parentNodes = new ArrayList<Node>();
	
	private List<Node> _nodes = new ArrayList<Node>();
	
	private Branch _mainBranch;
	
 	public FlattenedSchema(AnalysisModelNode modelNode) {
		_modelNode = modelNode;
	}
	
 	public boolean isRoot() {
	 return _modelNode.isRoot();
 	}
	
 	public AnalysisModelNode getModelNode() {
 		return _modelNode;
 	}
	
	public String getRowName() {
		return _rowName;
	}

	public void setRowName(String rowName) {
		_rowName = rowName;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
	
	public int getSize() {
		return _nodes.size() + _parentNodes.size();
	}
	
	/**
	 * Positions 0 to parentCount-1 map to parent nodes and the rest to own nodes; with 2 parents
	 * and 3 nodes, index 3 returns _nodes.get(1) and index 5 throws.
	 */
	public Node getNode(int index) {
		if ((index < 0) || (index >= getSize())) {
			throw new IllegalArgumentException(Messages.getMessage("FlattenedSchema.InvalidNodeIndex"));
		}
		else if ((index >= 0) && (index < _parentNodes.size())) {
			return _parentNodes.get(index);
		}
		else {
			return _nodes.get(index - _parentNodes.size());
		}
	}
	
	public void addNode(Node node) {
		_nodes.add(node);
	}
	
	public void addParentNode(Node node) {
		_parentNodes.add(node);
	}
	
	public Branch getMainBranch() {
		return _mainBranch;
	}

	public void setMainBranch(Branch mainBranch) {
		_mainBranch = mainBranch;
	}
	
	/**
	 * Null when no main branch was set; otherwise the avro loc of that branch's final node.
	 */
	public String getMainBranchPath() {
		if (_mainBranch != null) {
			return _mainBranch.getFinalNode().getAvroLoc();
		}
		else {
			return null;
		}
	}
	
	public void simplifyNames() {
		
		// Parent names are deduplicated among themselves only, apart from the own nodes, and no
		// shared prefix is computed or stripped for them.
		reduceNames(_parentNodes, false);
		String[] commonPrefixSteps = reduceNames(_nodes, true); 
		
		// re-do without redundant prefix
		if ((commonPrefixSteps != null) && (commonPrefixSteps.length > 0) && (_nodes.size() > 1)) {
			
			// The strip is all or nothing: any name no longer than prefix plus separator, or whose
			// remainder would start with a digit, cancels it for every node. With prefix "rec",
			// names "rec_a" and "rec_b" become "a" and "b", but adding "rec_1" keeps all names as
			// they were.
			String prefix = NodeNameBuilder.build(commonPrefixSteps);
			boolean cleanup = true;
			for (Node node : _nodes) {
				String name = node.getName();
				if (name.length() <= prefix.length() + 1) {
					cleanup = false;
					break;
				}
				String cleanedName = name.substring(prefix.length() + 1);
				if (Character.isDigit(cleanedName.charAt(0))) {
					cleanup = false;
					break;
				}
			}
			if (cleanup) {
				for (Node node : _nodes) {
					String name = node.getName();
					String cleanedName = name.substring(prefix.length() + 1);
					node.setName(cleanedName);
				}
			}
		}
	}
	
	/**
	 * Returns the name unchanged on first use, otherwise the first free one of name_2, name_3 and
	 * so on, and records the chosen name in the set.
	 */
	private String validateCleanedName(String cleanedName, Set<String> cleanedNames) {
		String validatedCleanedName = cleanedName;
		int index = 1;
		while (cleanedNames.contains(validatedCleanedName)) {
			index ++;
			validatedCleanedName = cleanedName + "_" + index;
		}
		cleanedNames.add(validatedCleanedName);
		return validatedCleanedName;
	}
	
	
	// use the steps to reduce names
	private String[] reduceNames(List<Node> nodes, boolean checkCommonPrefix) {
		
		// Nodes without steps keep their names and take no part in deduplication or in the common
		// prefix; the result stays null when no node has steps.
		String[] commonPrefixSteps = null;
		Set<String> cleanedNames = new HashSet<String>();
		
		for (Node node : nodes) {
			String[] steps = node.getSteps();
			if (steps != null) {
				String[] cleanedSteps = cleanUpSteps(steps);
				
				String cleanedName = NodeNameBuilder.build(cleanedSteps);
				cleanedName = validateCleanedName(cleanedName, cleanedNames);
				node.setName(cleanedName);
				
				if (checkCommonPrefix) {
					commonPrefixSteps = updateCommonPrefixSteps(cleanedName, commonPrefixSteps);
				}
			}
		}
		
		return commonPrefixSteps;
	}
	
	/**
	 * Starts from the first name's "_" segments, then cuts them back to the leading segments the
	 * next name shares. For example, "a_b_c" then "a_b_d" leaves [a, b]; once empty, the prefix
	 * stays empty.
	 */
	private String[] updateCommonPrefixSteps(String name, String[] commonPrefixSteps) {
		String[] updatedCommonPrefixSteps = commonPrefixSteps;
		if (commonPrefixSteps == null) {
			String[] steps = name.split(NodeNameBuilder.NAME_SEPARATOR);
			updatedCommonPrefixSteps = new String[steps.length];
			System.arraycopy(steps, 0, updatedCommonPrefixSteps, 0, steps.length);
		}
		else if (commonPrefixSteps.length > 0) {
			String[] steps = name.split(NodeNameBuilder.NAME_SEPARATOR);
			int index = 0;
			for (int i = 0; i < commonPrefixSteps.length; i++) {
				if ((steps.length > i) && (steps[i].equals(commonPrefixSteps[i]))) {
					index ++;
				}
				else {
					break;
				}
			}
			if (index < commonPrefixSteps.length) {
				updatedCommonPrefixSteps = new String[index];
				System.arraycopy(steps, 0, updatedCommonPrefixSteps, 0, index);
			}
			return updatedCommonPrefixSteps;
		}
		return updatedCommonPrefixSteps;
	}
	
	/**
	 * Each step after the first loses the leading segments it shares with the raw previous step,
	 * and becomes empty, which build then skips, when it equals that shared part; [a, a_b, a_b_c]
	 * becomes [a, b, c] and [a, a] becomes [a, ""].
	 */
	private String[] cleanUpSteps(String[] steps) {
		String[] cleanedSteps = new String[steps.length];
		cleanedSteps[0] = steps[0];
		for (int i = 0; i < steps.length - 1; i++) {
			String refStep = steps[i];
			String nextStep = steps[i + 1];
			String commonPrefix = getCommonPrefix(refStep, nextStep);
			if (commonPrefix == null) {
				cleanedSteps[i + 1] = nextStep;
			}
			else if (commonPrefix.length() < nextStep.length()) {
				// The +1 also removes the "_" that follows the shared part.
				cleanedSteps[i + 1] = nextStep.substring(commonPrefix.length() + 1);
			}
			else {
				cleanedSteps[i + 1] = "";
			}
		}
		return cleanedSteps;
	}
	
	private String getCommonPrefix(String firstName, String secondName) {
		String[] steps1 = firstName.split(NodeNameBuilder.NAME_SEPARATOR);
		String[] steps2 = secondName.split(NodeNameBuilder.NAME_SEPARATOR);
		// Yields the longest run of equal leading "_" segments, rejoined by build, or null when
		// even the first segments differ.
		int index = -1;
		for (int i = 0; i < steps1.length; i++) {
			if ((i < steps2.length) && (steps1[i].equals(steps2[i]))) {
				index = i;
			}
			else {
				break;
			}
		}
		if (index >= 0) {
			String[] commonSteps = new String[index + 1];
			System.arraycopy(steps1, 0, commonSteps, 0, index + 1);
			return NodeNameBuilder.build(commonSteps);
		}
		else {
			return null;
		}
	}

}
