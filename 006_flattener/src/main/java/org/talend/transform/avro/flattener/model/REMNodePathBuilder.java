/*
 * Tracks the current position while walking an Avro schema, using two parallel stacks: Avro
 * location steps (schema name, field name or union index) and original-name steps. Original names
 * are renamed when they collide with any path seen so far. Each start call pushes onto both stacks
 * and each end call pops both, so starts and ends must be strictly nested. startType and endType
 * only annotate the top original step. getAvroLoc and getOriginalPath read the stacks at any
 * moment, and clear resets everything, including the visited-path set.
 */
package org.talend.transform.avro.flattener.model;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.apache.avro.Schema;
import org.talend.transform.avro.flattener.path.DefaultOriginalPathProvider;
import org.talend.transform.avro.flattener.path.OriginalPathProvider;
import org.talend.transform.avro.flattener.path.OriginalPathStep;
import org.talend.transform.avro.flattener.path.PathUtils;

public class REMNodePathBuilder {

	private Stack<String> _avroLocStack = new Stack<>();

	/**
	 * Every original path registered since construction or the last clear; entries stay after
	 * their step is popped, so a later sibling with the same name gets renamed.
	 */
	private Set<String> _visitedOriginalPaths = new HashSet<String>();
	private Stack<OriginalPathStep> _originalPathStack = new Stack<>();
	/**
	 * Turns the original step stack into a path string; the no-argument constructor uses
	 * DefaultOriginalPathProvider.
	 */
	private OriginalPathProvider _originalPathProvider;

	public REMNodePathBuilder() {
		this(new DefaultOriginalPathProvider());
	}

	public REMNodePathBuilder(OriginalPathProvider originalPathProvider) {
		_originalPathProvider = originalPathProvider;
	}

	private void registerOriginalPath(String step) {
		String name = step;
		String currentOriginalPath = getOriginalPath();
		// The collision test appends the step to the current path with a slash; on a hit,
		// PathUtils.getNewName picks a replacement name from the current path and the visited set.
		String newPath = currentOriginalPath + "/" + name;
		if (_visitedOriginalPaths.contains(newPath)) {
			name = PathUtils.getNewName(currentOriginalPath, name, _visitedOriginalPaths);
		}

		_originalPathStack.push(new OriginalPathStep(name));
		// Records the full path as the provider builds it, after the push, so later steps are
		// checked against it.
		_visitedOriginalPaths.add(getOriginalPath());
	}

	public REMNodePathBuilder startRoot(String rootSchemaName, String originalRootName) {
		_avroLocStack.push(rootSchemaName);
		registerOriginalPath(originalRootName);
		return this;
	}

	public REMNodePathBuilder endRoot() {
		return pop();
	}

	public REMNodePathBuilder startField(String avroFieldName, String originalFieldName) {
		_avroLocStack.push(avroFieldName);
		registerOriginalPath(originalFieldName);
		return this;
	}

	public REMNodePathBuilder endField() {
		return pop();
	}

	public REMNodePathBuilder startAlternative(int avroAlternativeIndex, String originalAlternativeName) {
		// The index is stored as text, so alternative 1 pushes "1".
		_avroLocStack.push(Integer.toString(avroAlternativeIndex));
		registerOriginalPath(originalAlternativeName);
		return this;
	}

	public REMNodePathBuilder endAlternative() {
		return pop();
	}

	/**
	 * Ignore this step for avro localisation
	 */
	public void startType(Schema.Type type) {
		// Requires an open root, field or alternative, since peek on an empty stack throws
		// EmptyStackException; the type touches only the original step, never the Avro location.
		_originalPathStack.peek().addType(type);
	}

	/**
	 * Ignore this step for avro localisation
	 */
	public void endType(Schema.Type type) {
		_originalPathStack.peek().removeType(type);
	}

	/**
	 * Pops both stacks together to keep them the same depth; with nothing open, Stack.pop throws
	 * EmptyStackException.
	 */
	private REMNodePathBuilder pop() {
		_avroLocStack.pop();
		_originalPathStack.pop();
		return this;
	}

	public String getAvroLoc() {
		StringBuilder sb = new StringBuilder();
		// Stack iterates bottom to top, so the root comes first: root "Person", field "address",
		// alternative 1 gives "/Person/address/1"; an empty builder gives an empty string.
		for (String step : _avroLocStack) {
			sb.append("/" + step);
		}
		return sb.toString();
	}

	public String getOriginalName() {
		// May differ from the name passed to the start call if registerOriginalPath renamed it.
		return _originalPathStack.peek().getName();
	}

	private OriginalPathStep[] getOriginalPathSteps() {
		// The array is ordered root first, matching the stack's bottom-to-top order.
		return _originalPathStack.toArray(new OriginalPathStep[_originalPathStack.size()]);
	}

	public String getOriginalPath() {
		return _originalPathProvider.getOriginalPath(getOriginalPathSteps());
	}

	public void clear() {
		_avroLocStack.clear();
		_originalPathStack.clear();
		// Clearing the visited set lets a reused builder start a new walk without renaming against
		// old paths.
		_visitedOriginalPaths.clear();
	}

	@Override
	public String toString() {
		return getAvroLoc();
	}
}
