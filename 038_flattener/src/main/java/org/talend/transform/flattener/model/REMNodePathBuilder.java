package org.talend.transform.flattener.model;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.apache.avro.Schema.Type;
import org.talend.transform.flattener.path.DefaultOriginalPathProvider;
import org.talend.transform.flattener.path.OriginalPathProvider;
import org.talend.transform.flattener.path.OriginalPathStep;
import org.talend.transform.flattener.path.PathUtils;

/**
 * Builder to ease the construction of paths in both environment during driving a visitor at whatever granularity
 * required.
 * <p>
 * In addition to paths, also provides access to to each step name ( both for avroLoc and originalPath )
 * </p>
 */
public class REMNodePathBuilder {

	/** AvroLoc steps stack */
	private Stack<String> _avroLocStack = new Stack<String>();

	/**
	 * Set of already used original paths.
	 * <p>
	 * In order to recognize several path which might have the same name in a flattened condition ( eg
	 * magasin.user.element and magasir.user*_1*.element ) we maintain the list of already used and visited path to
	 * ensure uniqueness.
	 * </p>
	 */
	private Set<String> _visitedOriginalPaths = new HashSet<String>();

	/** OriginalPath stack */
	private Stack<OriginalPathStep> _originalPathStack = new Stack<OriginalPathStep>();

	private OriginalPathProvider _originalPathProvider;

	public REMNodePathBuilder() {
		this(new DefaultOriginalPathProvider());
	}

	public REMNodePathBuilder(OriginalPathProvider originalPathProvider) {
		_originalPathProvider = originalPathProvider;
	}

	/**
	 * Register original path of visited schema to ensure it's uniqueness.
	 * 
	 * @param step
	 */
	private void registerOriginalPath(String step) {
		// A path that is already registered gets a new name from PathUtils, and the final path is
		// registered too. The set is emptied only by clear, so a name is renamed even if an
		// earlier step with that name has already been popped.
		String name = step;
		// compute new path for unicity checking purpose
		final String currentOriginalPath = getOriginalPath();
		final String newPath = currentOriginalPath + "/" + name;
		if (_visitedOriginalPaths.contains(newPath)) {
			// name is duplicated
			name = PathUtils.getNewName(currentOriginalPath, name, _visitedOriginalPaths);
		}
		// push name to current stack
		_originalPathStack.push(new OriginalPathStep(name));
		// keep currently used path
		_visitedOriginalPaths.add(getOriginalPath());
	}

	/**
	 * Start processing root Record : this is the beginning of AvroLoc and originalPath
	 * 
	 * @param rootSchemaName
	 * @param originalRootName
	 * @return
	 */
	public REMNodePathBuilder startRoot(String rootSchemaName, String originalRootName) {
		_avroLocStack.push(rootSchemaName);
		registerOriginalPath(originalRootName);
		return this;
	}

	public REMNodePathBuilder endRoot() {
		return pop();
	}

	/**
	 * Start processing a field record = inside a Record
	 * 
	 * @param avroFieldName
	 * @param originalFieldName
	 * @return
	 */
	public REMNodePathBuilder startField(String avroFieldName, String originalFieldName) {
		_avroLocStack.push(avroFieldName);
		registerOriginalPath(originalFieldName);
		return this;
	}

	public REMNodePathBuilder endField() {
		return pop();
	}

	/**
	 * Start processing a union alternative : the alternative index is the avroLoc step
	 * 
	 * @param avroAlternativeIndex
	 * @param originalAlternativeName
	 * @return
	 */
	public REMNodePathBuilder startAlternative(int avroAlternativeIndex, String originalAlternativeName) {
		_avroLocStack.push(Integer.toString(avroAlternativeIndex));
		registerOriginalPath(originalAlternativeName);
		return this;
	}

	public REMNodePathBuilder endAlternative() {
		return pop();
	}

	/**
	 * These three methods act on the top original-path step. Calling them before any start method
	 * makes Stack.peek throw EmptyStackException.
	 */
	public void startType(Type type) {
		_originalPathStack.peek().addType(type);
	}

	public Type getType() {
		return _originalPathStack.peek().getType();
	}

	public void endType(Type type) {
		_originalPathStack.peek().removeType(type);
	}

	/**
	 * Pushes an avroLoc step only, so it must be closed with endTypeWrapper and never with pop.
	 */
	public REMNodePathBuilder startTypeWrapper(String avroFieldName) {
		_avroLocStack.push(avroFieldName);
		return this;
	}

	public REMNodePathBuilder endTypeWrapper() {
		_avroLocStack.pop();
		return this;
	}

	/**
	 * Removes one step from each stack. This is valid only after a start method that pushed to
	 * both stacks.
	 */
	private REMNodePathBuilder pop() {
		_avroLocStack.pop();
		_originalPathStack.pop();
		return this;
	}

	/**
	 * Each step is prefixed with "/". For example, steps Root, items, 0 give "/Root/items/0", and
	 * an empty stack gives "".
	 */
	public String getAvroLoc() {
		StringBuilder sb = new StringBuilder();
		for (String step : _avroLocStack) {
			sb.append("/" + (step));
		}
		return sb.toString();
	}

	/**
	 * @return the current original name, ie the name to display to the user, that can be still adapted
	 */
	public String getOriginalName() {
		return _originalPathStack.peek().getName();
	}

	private OriginalPathStep[] getOriginalPathSteps() {
		return _originalPathStack.toArray(new OriginalPathStep[_originalPathStack.size()]);
	}

	public String getOriginalPath() {
		return _originalPathProvider.getOriginalPath(getOriginalPathSteps());
	}

	/**
	 * Also forgets the registered paths, so renaming starts over on each build.
	 */
	public void clear() {
		_avroLocStack.clear();
		_originalPathStack.clear();
		_visitedOriginalPaths.clear();
	}

	@Override
	public String toString() {
		return getAvroLoc();
	}
}
