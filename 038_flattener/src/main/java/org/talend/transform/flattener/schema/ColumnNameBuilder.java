/*
 * Tracks a walk over an Avro schema and turns it into column names. Each start call pushes onto up
 * to three parallel structures: the Avro location stack, the original path stack and the cursor
 * into a ColumnNameNode tree. Its matching end call pops them again, so calls must nest strictly,
 * beginning with startRoot. Original path steps are keyed by the Avro location with repetition and
 * map-value contexts left out, so every repeated element or map value reuses the step name chosen
 * the first time. Duplicate original paths get a new step name from PathUtils, and duplicate
 * choice names get a numbered suffix.
 */
package org.talend.transform.flattener.schema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.flattener.path.DefaultOriginalPathProvider;
import org.talend.transform.flattener.path.OriginalPathProvider;
import org.talend.transform.flattener.path.OriginalPathStep;
import org.talend.transform.flattener.path.PathUtils;

public class ColumnNameBuilder {

	private Stack<AvroLocStep> _avroLocs = new Stack<AvroLocStep>();
	/**
	 * Every full original path registered so far, used to detect a step that would repeat an
	 * existing path.
	 */
	private Set<String> _visitedOriginalPaths = new HashSet<String>();
	private Stack<OriginalPathStep> _originalPathStack = new Stack<OriginalPathStep>();
	/**
	 * Maps an Avro location, as given by getAvroLoc, to the original step name chosen for it, so
	 * revisiting the same location yields the same original step.
	 */
	private Map<String, String> _avroLoc2originalPathStep = new HashMap<String, String>();
	/**
	 * Cursor into the column-name tree; start methods descend into a new child and end methods
	 * climb back to its parent.
	 */
	private ColumnNameNode currentColNameNode;
	private OriginalPathProvider _originalPathProvider;
	private boolean reducedNames;

	public ColumnNameBuilder() {
		this(new DefaultOriginalPathProvider());
	}

	public ColumnNameBuilder(OriginalPathProvider originalPathProvider) {
		_originalPathProvider = originalPathProvider;
	}
	
	public boolean isReducedNames() {
		return reducedNames;
	}
	
	public void setReducedNames(boolean reducedNames) {
		this.reducedNames = reducedNames;
	}

	/**
	 * Pushes the original step for the current Avro location, so pushAvroLoc must run before it. A
	 * location already seen reuses its recorded name. Otherwise the name is renamed through
	 * PathUtils.getNewName if the parent path plus name was visited before, and both the resulting
	 * full path and the name are recorded. The parent path is read before the push and the new
	 * path after it.
	 */
	private void registerOriginalPath(String step) {
		String name = step;
		String currentOriginalPath = getOriginalPath();
		String avroLoc = getAvroLoc();
		String registeredOriginalPathStep = _avroLoc2originalPathStep.get(avroLoc);
		if (registeredOriginalPathStep != null) {
			_originalPathStack.push(new OriginalPathStep(registeredOriginalPathStep));
		} else {
			String newPath = currentOriginalPath + "/" + name;
			if (_visitedOriginalPaths.contains(newPath)) {
				name = PathUtils.getNewName(currentOriginalPath, name, _visitedOriginalPaths);
			}
			_originalPathStack.push(new OriginalPathStep(name));
			_visitedOriginalPaths.add(getOriginalPath());
			_avroLoc2originalPathStep.put(avroLoc, name);
		}
	}

	/**
	 * Starts a fresh tree whose root has no parent; the root schema name becomes both the first
	 * Avro step and the tree root, and originalRootName becomes the first original step.
	 */
	public void startRoot(String rootSchemaName, String originalRootName) {
		pushAvroLoc(rootSchemaName);
		currentColNameNode = new ColumnNameNode(rootSchemaName);
		registerOriginalPath(originalRootName);
	}

	/**
	 * full is false for contexts that pushed no original step (repetition index and map values),
	 * which keeps the original path stack aligned with the other two.
	 */
	private void end(boolean full) {
		_avroLocs.pop();
		currentColNameNode = currentColNameNode.getParent();
		if (full) {
			_originalPathStack.pop();
		}
	}
	
	public void endRoot() {
		end(true);
	}

	protected void pushName(String name) {
		pushName(name, false, false);
	}

	/**
	 * Creates a child under the current node and makes it current; this needs a current node, so
	 * startRoot must have been called first.
	 */
	protected void pushName(String name, boolean constructNode, boolean invisibleNode) {
		ColumnNameNode colNameNode = new ColumnNameNode(name, constructNode, invisibleNode);
		currentColNameNode.addChild(colNameNode);
		colNameNode.setParent(currentColNameNode);
		currentColNameNode = colNameNode;
	}

	/**
	 * The Avro step is pushed before registerOriginalPath because registration is keyed on the
	 * current Avro location.
	 */
	public void startField(String avroFieldName, String originalFieldName, boolean invisible) {
		String name = checkName(avroFieldName, originalFieldName);
		pushName(name, false, invisible);
		pushAvroLoc(avroFieldName);
		registerOriginalPath(originalFieldName);
	}

	/**
	 * Rewrites Avro names made unique with a single underscore and number into a double-underscore
	 * form. If toAvroName(originalFieldName) gives 'item' and avroFieldName is 'item_2', the
	 * suffix '_2' parses to 2 and the column name becomes 'item__2'. A suffix like '_x' fails to
	 * parse, giving -1, and the Avro name is kept.
	 */
	private String checkName(String avroFieldName, String originalFieldName) {
		String name = avroFieldName;
		String originalAvroName = AvroUtils.toAvroName(originalFieldName);
		if (!originalAvroName.equals(avroFieldName) && avroFieldName.contains(originalAvroName)) {
			String suffix = avroFieldName.substring(originalAvroName.length());
			if (suffix.startsWith("_")) {
				String indexStr = suffix.substring(1);
				int index;
				try {
					index = Integer.parseInt(indexStr);
				} catch (NumberFormatException e) {
					index = -1;
				}
				if (index >= 0) {
					StringBuilder buf = new StringBuilder();
					buf.append(originalAvroName);
					buf.append("__");
					buf.append(index);
					name = buf.toString();
				}
			}
		}
		return name;
	}
	
	public void endField() {
		end(true);
	}

	/**
	 * alternativeNames is the caller's set of names already used by sibling choices and is updated
	 * here. Index 0 gives the Avro step 'choice1', which is also the fallback name when
	 * alternativeName is null. If 'choice1' is taken the name becomes 'choice1__2', or
	 * 'choice1__3' if that is taken too. The step also keeps the index, so default locations show
	 * '0' rather than 'choice1'.
	 */
	public void startAlternative(int avroAlternativeIndex, String alternativeName, String originalAlternativeName, Set<String> alternativeNames) {
		String altIndexStr = new StringBuilder("choice").append(Integer.toString(avroAlternativeIndex + 1)).toString();
		pushAvroLoc(altIndexStr, avroAlternativeIndex);
		String name = alternativeName != null ? alternativeName : altIndexStr;
		if (alternativeNames.contains(name)) {
			name = getNextFreeName(name, alternativeNames);
		}
		pushName(name);
		registerOriginalPath(originalAlternativeName);
		alternativeNames.add(name);
	}

	public void endAlternative() {
		end(true);
	}

	/**
	 * Pushes the index as a construct node and as a location step flagged as a values context,
	 * which default locations skip; no original step is pushed, hence end(false).
	 */
	public void startRepeatableElementLimitContext(int index) {
		String indexStr = Integer.toString(index);
		pushAvroLoc(indexStr, true);
		pushName(indexStr, true, false);
	}

	/**
	 * Works like the repetition context but with the fixed step 'value', so all map values share
	 * one Avro location.
	 */
	public void startMapValuesContext() {
		pushAvroLocMap("value", true);
		pushName("value", true, false);
	}
	
	public void endRepeatableElementLimitContext() {
		end(false);
	}

	public void endMapValuesContext() {
		end(false);
	}

	/**
	 * Adds a tree node only, with no location or original step, so the end call just climbs to the
	 * parent and ignores its argument.
	 */
	public void startMapKeyValueCtx(String name) {
		pushName(name);
	}

	public void endMapKeyValueCtx(String name) {
		currentColNameNode = currentColNameNode.getParent();;
	}

	/**
	 * Marks the type on the innermost original step; endType must later remove the same type.
	 */
	public void startType(Schema.Type type) {
		_originalPathStack.peek().addType(type);
	}

	public void endType(Schema.Type type) {
		_originalPathStack.peek().removeType(type);
	}

	/**
	 * Adds an Avro location step without any column node or original step, so endTypeWrapper pops
	 * only the location stack.
	 */
	public void startTypeWrapper(String avroFieldName) {
		pushAvroLoc(avroFieldName);
	}

	public void endTypeWrapper() {
		_avroLocs.pop();
	}

	/**
	 * Walks the stack from bottom to top, joining steps with '/'. For a stack of root, item,
	 * repetition 0 and choice index 1, both flags false give '/root/item/1' and both flags true
	 * give '/root/item/0/choice2'.
	 */
	private String getFullAvroLoc(boolean withFirstValuesCtx, boolean fullAlternativeStep) {
		StringBuilder sb = new StringBuilder();
		Iterator<AvroLocStep> it = _avroLocs.iterator();
		while (it.hasNext()) {
			AvroLocStep avroLocStep = it.next();
			if (!withFirstValuesCtx && avroLocStep.isFirstValuesCtx()) {
				continue;
			}
			sb.append("/").append(avroLocStep.getStep(!fullAlternativeStep));
		}
		return sb.toString();
	}

	public String getAvroLoc() {
		return getAvroLoc(false, false);
	}

	public String getAvroLoc(boolean withFirstValuesCtx, boolean fullAlternativeStep) {
		return getFullAvroLoc(withFirstValuesCtx, fullAlternativeStep);
	}

	public String getOriginalName() {
		return _originalPathStack.peek().getName();
	}

	private OriginalPathStep[] getOriginalPathSteps() {
		return _originalPathStack.toArray(new OriginalPathStep[_originalPathStack.size()]);
	}

	/**
	 * The provider formats the whole original path from the steps, bottom step first.
	 */
	public String getOriginalPath() {
		return _originalPathProvider.getOriginalPath(getOriginalPathSteps());
	}
	
	public ColumnNameNode getCurrentColumnNameNode() {
		return currentColNameNode;
	}

	/**
	 * Counts up from suffix __2 until the name is absent; the caller adds the result to the set.
	 */
	private String getNextFreeName(String name, Set<String> names) {
		int index = 2;
		String nextName = name + "__" + index;
		while (names.contains(nextName)) {
			index++;
			nextName = name + "__" + index;
		}
		return nextName;
	}

	/**
	 * Joins the non-empty steps with '_', skipping null and empty ones, so {"a", null, "", "b"}
	 * gives "a_b".
	 */
	public static String build(String[] steps) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String step : steps) {
			if (step != null && !step.isEmpty()) {
				sb.append(first ? step : ("_" + step));
				first = false;
			}
		}
		return sb.toString();
	}

	/**
	 * Resets both stacks and both lookup maps so the builder can start again; the current column
	 * node and reducedNames are left as they are.
	 */
	public void clear() {
		_avroLocs.clear();
		_originalPathStack.clear();
		_visitedOriginalPaths.clear();
		_avroLoc2originalPathStep.clear();
	}

	private void pushAvroLoc(String step) {
		_avroLocs.push(new AvroLocStep(step));
	}

	private void pushAvroLoc(String step, int alternativeIndex) {
		_avroLocs.push(new AvroLocStep(step, alternativeIndex));
	}

	private void pushAvroLoc(String step, boolean firstValuesCtx) {
		_avroLocs.push(new AvroLocStep(step, firstValuesCtx));
	}

	private void pushAvroLocMap(String step, boolean mapValuesCtx) {
		_avroLocs.push(new AvroLocStep(step, mapValuesCtx));
	}

	/**
	 * One Avro location step: a name plus either a values-context flag or a non-negative choice
	 * index, where -1 means not a choice.
	 */
	private static class AvroLocStep {

		private String step;
		private boolean repeatableElementLimitCtx;
		private int alternativeIndex;

		public AvroLocStep(String step) {
			this(step, false, -1);
		}

		public AvroLocStep(String step, boolean firstValuesCtx) {
			this.step = step;
			this.repeatableElementLimitCtx = firstValuesCtx;
			this.alternativeIndex = -1;
		}

		public AvroLocStep(String step, int alternativeIndex) {
			this.step = step;
			this.repeatableElementLimitCtx = false;
			this.alternativeIndex = alternativeIndex;
		}

		protected AvroLocStep(String step, boolean firstValuesCtx, int alternativeIndex) {
			this.step = step;
			this.repeatableElementLimitCtx = firstValuesCtx;
			this.alternativeIndex = alternativeIndex;
		}

		public String getStep(boolean onlyAlternativeIndex) {
			if (isAlternativeCtx() && onlyAlternativeIndex) {
				return Integer.toString(alternativeIndex);
			} else {
				return step;
			}
		}

		public boolean isFirstValuesCtx() {
			return repeatableElementLimitCtx;
		}
		
		public boolean isAlternativeCtx() {
			if (alternativeIndex >= 0) {
				return true;
			} else {
				return false;
			}
		}

	}
	
}
