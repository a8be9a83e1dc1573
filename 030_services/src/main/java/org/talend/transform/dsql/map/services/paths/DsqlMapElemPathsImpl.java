/*
 * Keeps a two-way index between the elements of a DSQL map tree and dotted path strings, held
 * separately for the input side and the output side. visitMapElem walks each side from its root
 * and appends one segment per element: the element's name, or "@n" for a choice alternative. Items
 * of an array add no segment unless they are arrays themselves, so their children sit directly
 * under the array's path. elemToPath records each visited element with its side, while the two
 * path maps keep only elements that are neither unrolled/split nor deleted. reset rebuilds the
 * index, clear and updateAfterCreate patch one subtree, and the populate methods turn a chain of
 * elements into a relative or absolute path, optionally with [i] indexes.
 */
package org.talend.transform.dsql.map.services.paths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.model.DSQLAliasElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

public class DsqlMapElemPathsImpl implements DsqlMapElemPaths {

	private DsqlMapServices dsqlMapApi;

	/**
	 * Path-to-element lookup for the input side; unrolled/split and deleted elements are left out,
	 * so a path resolves to the base element.
	 */
	private Map<String, DSQLMapElem> pathToInputElem = new HashMap<>();
	private Map<String, DSQLMapElem> pathToOutputElem = new HashMap<>();
	/**
	 * Each element given a segment on either side, with its path and side flag; getAbsolutePath,
	 * isInput and isOutput read from here, and array items visited with append false never appear.
	 */
	private Map<DSQLMapElem, PathInfo> elemToPath = new HashMap<>();

	public DsqlMapElemPathsImpl(DsqlMapServices dsqlMapApi) {
		this.dsqlMapApi = dsqlMapApi;
	}

	@Override
	public void reset(DSQLMap dsqlMap) {
		// All three maps are emptied before recomputing, so paths of elements no longer in the
		// tree cannot linger.
		pathToInputElem.clear();
		pathToOutputElem.clear();
		elemToPath.clear();
		computeAbsolutePaths(dsqlMap);
	}

	@Override
	public void reset(DSQLMap dsqlMap, Side side) {
		switch (side) {
		case INPUT:
			resetInput(dsqlMap);
			break;
		case OUTPUT:
			resetOutput(dsqlMap);
			break;
		default:
			// should never happen
		}
	}

	@Override
	public void resetInput(DSQLMap dsqlMap) {
		// reset all the input paths
		for (DSQLMapElem mapElem : pathToInputElem.values()) {
			elemToPath.remove(mapElem);
		}
		// The loop above only reaches elements registered by path; unrolled, split or deleted
		// input elements exist only in elemToPath, so this sweep removes them by their side flag.
		elemToPath.values().removeIf(pathInfo -> pathInfo.input);
		pathToInputElem.clear();
		computeInputPaths(dsqlMap);
	}

	@Override
	public void resetOutput(DSQLMap dsqlMap) {
		// reset all the output paths
		for (DSQLMapElem mapElem : pathToOutputElem.values()) {
			elemToPath.remove(mapElem);
		}
		elemToPath.values().removeIf(pathInfo -> !pathInfo.input);
		pathToOutputElem.clear();
		computeOutputPaths(dsqlMap);
	}

	protected boolean isInput(DSQLMapElem mapElem) {
		PathInfo pathInfo = elemToPath.get(mapElem);
		if (pathInfo != null && pathInfo.input) {
			return true;
		}
		return false;
	}

	protected boolean isOutput(DSQLMapElem mapElem) {
		PathInfo pathInfo = elemToPath.get(mapElem);
		if (pathInfo != null && !pathInfo.input) {
			return true;
		}
		return false;
	}

	@Override
	public void clear(DSQLMapElem mapElem) {
		Map<String, DSQLMapElem> pathToElem = null;
		// The side is taken from elemToPath, so an element that was never indexed is ignored.
		if (isInput(mapElem)) {
			pathToElem = pathToInputElem;
		} else if (isOutput(mapElem)) {
			pathToElem = pathToOutputElem;
		}
		if (pathToElem != null) {
			visitToClear(mapElem, pathToElem);
		}
	}

	protected void visitToClear(DSQLMapElem mapElem, Map<String, DSQLMapElem> pathToElem) {
		PathInfo removedPath = elemToPath.remove(mapElem);
		if (removedPath != null) {
			// Same condition as the registration in visitMapElem, so only the entries that were
			// actually put into the path map are removed.
			if (!mapElem.isUnrolledOrSplit() && !mapElem.isDeleted()) {
				pathToElem.remove(removedPath.path);
			}
		}
		if (DSQLMapModelUtils.hasChildren(mapElem)) {
			// Unindexed children, such as non-array array items, are still descended into so their
			// own descendants get cleared.
			List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
			for (DSQLMapElem child : children) {
				visitToClear(child, pathToElem);
			}
		}
	}

	@Override
	public void updateAfterCreate(DSQLMapElem mapElem, Side side) {
		// find parent
		DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
		// getAbsolutePath already falls back to ancestors; the loop keeps climbing only while it
		// yields null.
		String path = getAbsolutePath(parent);
		while (path == null && parent != null) {
			parent = DSQLMapModelUtils.getParent(parent);
			path = getAbsolutePath(parent);
		}
		if (path != null) {
			// Mirrors visitMapElem: an element gets its own segment unless its parent is an array
			// and it is not an array itself; an element with no parent always gets one.
			boolean append = DSQLMapModelUtils.getParent(mapElem) == null
					|| DSQLMapModelUtils.getParent(mapElem).getElemType() != DSQLMapElemType.ARRAY
					|| mapElem.getElemType() == DSQLMapElemType.ARRAY;
			// A null name makes visitMapElem use the element's own name; alternatives get "@n".
			visitMapElem(mapElem, path, getNameForUpdateAfterCreate(mapElem, side), side == Side.INPUT, append);
		}
	}

	/**
	 * On input the choice's base alternative index is used, on output the index counted with
	 * unrolled splits; a deleted alternative becomes "@", and null is returned for
	 * non-alternatives or a negative index.
	 */
	protected String getNameForUpdateAfterCreate(DSQLMapElem mapElem, Side side) {
		if (DSQLMapModelUtils.isAlternative(mapElem)) {
			DSQLMapChoice parentChoice = (DSQLMapChoice) DSQLMapModelUtils.getParent(mapElem);
			int altIndex = -1;
			if (side == Side.INPUT) {
				altIndex = parentChoice.getBaseAlternativeIndex(mapElem);
			} else if (side == Side.OUTPUT) {
				altIndex = parentChoice.getBaseAlternativeIndexWithUnrolledSplits(mapElem);
			}
			if (altIndex >= 0) {
				return mapElem.isDeleted() ? "@" : "@" + altIndex;
			}
		}
		return null;
	}

	/**
	 * Used while building paths from element chains: it always takes the index counted with
	 * unrolled splits, whatever the side, and otherwise falls back to the element's own name.
	 */
	protected String getName(DSQLMapElem mapElem) {
		if (DSQLMapModelUtils.isAlternative(mapElem)) {
			DSQLMapChoice parentChoice = (DSQLMapChoice) DSQLMapModelUtils.getParent(mapElem);
			int altIndex = parentChoice.getBaseAlternativeIndexWithUnrolledSplits(mapElem);
			if (altIndex >= 0) {
				return mapElem.isDeleted() ? "@" : "@" + altIndex;
			}
		}
		return mapElem.getName();
	}

	@Override
	public String getAbsolutePath(DSQLMapElem mapElem) {
		PathInfo pathInfo = elemToPath.get(mapElem);
		if (pathInfo != null) {
			return pathInfo.path;
		}
		// mapElem is not yet in the maps (not yet created, for example)
		DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
		// Example: a record item of an array at "root.items" has no entry of its own, so it
		// reports "root.items".
		return parent != null ? getAbsolutePath(parent) : null;
	}

	@Override
	public String getRelativePath(DSQLMapElem fromMapElem, DSQLMapElem toMapElem) {
		String fromAbsPath = getAbsolutePath(fromMapElem);
		String toAbsPath = getAbsolutePath(toMapElem);
		// The dot keeps "root.ab" from counting as under "root.a". From "root.a" to "root.a.b.c"
		// gives "b.c"; the same element gives its last segment, e.g. "a"; anything else throws.
		if (toAbsPath.equals(fromAbsPath) || toAbsPath.startsWith(fromAbsPath + ".")) {
			if (toAbsPath.equals(fromAbsPath)) {
				// same element
				int lastDotIndex = toAbsPath.lastIndexOf(".");
				if (lastDotIndex >= 0) {
					return toAbsPath.substring(lastDotIndex + 1);
				}
				return toAbsPath;
			}
			return toAbsPath.substring(fromAbsPath.length() + 1);
		}
		throw new DsqlMapServicesException(
				Messages.getMessage("DsqlMapElemPaths.notAncestor", fromAbsPath, toAbsPath));
	}

	@Override
	public String getRelativePath(List<DSQLMapElem> mapElems) {
		return getPath(mapElems, false);
	}

	protected String getPath(List<DSQLMapElem> mapElems, boolean absolute) {
		StringBuilder buf = new StringBuilder();
		populatePath(buf, mapElems, 0, true, absolute, false);
		return buf.toString();
	}

	/**
	 * The chain starts at a root; only the root reads the absolute flag, and recursion always
	 * passes false. A name is written when append is true or the element is an alias, with a dot
	 * before it once something has been written.
	 */
	protected void populatePath(StringBuilder buf, List<DSQLMapElem> mapElems, int elemIndex, boolean append,
			boolean absolute, boolean addDot) {
		DSQLMapElem mapElem = mapElems.get(elemIndex);
		boolean nextAppend = true;
		boolean nextAddDot = addDot;
		if (elemIndex == 0) {
			// root
			if (absolute) {
				buf.append(elemToPath.get(mapElem).path);
				nextAddDot = true;
			}
		} else {
			String name = getName(mapElem);
			if (name != null) {
				if (append || mapElem instanceof DSQLAliasElem) {
					if (addDot) {
						buf.append(".");
					}
					buf.append(name);
					nextAddDot = true;
				}
			}
		}
		// After an array, the next element only adds a segment if it is an array too. Example:
		// [root, items(array), item(record), name] gives "items.name".
		if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
			DSQLMapElem arrayItem = getArrayItem(mapElem, mapElems, elemIndex);
			nextAppend = arrayItem != null && arrayItem.getElemType() == DSQLMapElemType.ARRAY;
		}
		if (elemIndex < mapElems.size() - 1) {
			populatePath(buf, mapElems, elemIndex + 1, nextAppend, false, nextAddDot);
		}
	}

	@Override
	public String getRelativePathWithIndexes(DSQLMapElem fromMapElem, DSQLMapElem toMapElem, int... indexes) {
		return getPathWithIndexes(fromMapElem, toMapElem, false, indexes);
	}

	@Override
	public String getRelativePathWithIndexes(List<DSQLMapElem> mapElems, int... indexes) {
		return getPathWithIndexes(mapElems, false, indexes);
	}

	@Override
	public String getAbsolutePathWithIndexes(DSQLMapElem fromMapElem, DSQLMapElem toMapElem, int... indexes) {
		return getPathWithIndexes(fromMapElem, toMapElem, true, indexes);
	}

	@Override
	public String getAbsolutePathWithIndexes(List<DSQLMapElem> mapElems, int... indexes) {
		return getPathWithIndexes(mapElems, true, indexes);
	}

	protected String getPathWithIndexes(DSQLMapElem fromMapElem, DSQLMapElem toMapElem, boolean absolute, int... indexes) {
		// fromMapElem is put at index 0 as the chain's root and toMapElem at the end.
		List<DSQLMapElem> mapElems = DSQLMapModelUtils.getAncestorsTo(toMapElem, fromMapElem);
		mapElems.add(0, fromMapElem);
		mapElems.add(toMapElem);
		return getPathWithIndexes(mapElems, absolute, indexes);
	}

	protected String getPathWithIndexes(List<DSQLMapElem> mapElems, boolean absolute, int... indexes) {
		StringBuilder buf = new StringBuilder();
		populatePathWithIndexes(buf, mapElems, 0, indexes, 0, true, absolute, false);
		return buf.toString();
	}

	/**
	 * Like populatePath, but each array after the root uses the next entry of indexes, with pos
	 * tracking how many have been used; arrays beyond the supplied indexes get no brackets.
	 */
	protected void populatePathWithIndexes(StringBuilder buf, List<DSQLMapElem> mapElems, int elemIndex, int[] indexes,
			int pos, boolean append, boolean absolute, boolean addDot) {
		DSQLMapElem mapElem = mapElems.get(elemIndex);
		int nextPos = pos;
		boolean nextAppend = true;
		boolean nextAddDot = addDot;
		if (elemIndex == 0) {
			// root
			if (absolute) {
				buf.append(elemToPath.get(mapElem).path);
				nextAddDot = true;
			}
		} else {
			String name = getName(mapElem);
			if (name != null) {
				if (append || mapElem instanceof DSQLAliasElem) {
					if (addDot) {
						buf.append(".");
					}
					buf.append(name);
					nextAddDot = true;
				}
			}
			// The bracket is written even when the array's name was skipped. Example: [root,
			// items(array), item(record), name] with index 3 gives "items[3].name".
			if (mapElem.getElemType() == DSQLMapElemType.ARRAY && pos < indexes.length) {
				buf.append("[");
				buf.append(indexes[pos]);
				buf.append("]");
				nextPos++;
				nextAddDot = true;
			}
		}
		if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
			DSQLMapElem arrayItem = getArrayItem(mapElem, mapElems, elemIndex);
			// A nested array item that shares its array's name gets no segment of its own, so its
			// index follows directly: [root, m, m] with indexes 1, 2 gives "m[1][2]".
			nextAppend = arrayItem != null && arrayItem.getElemType() == DSQLMapElemType.ARRAY
					&& !arrayItem.getName().equals(mapElem.getName());
		}
		if (elemIndex < mapElems.size() - 1) {
			populatePathWithIndexes(buf, mapElems, elemIndex + 1, indexes, nextPos, nextAppend, false, nextAddDot);
		}
	}

	/**
	 * Returns null when the array is the last element of the chain.
	 */
	protected DSQLMapElem getArrayItem(DSQLMapElem arrayElem, List<DSQLMapElem> mapElems, int elemIndex) {
		// mapElems[0] is the root
		// arrayElem is mapElems[elemIndex], is an array
		// the item, if not empty, is mapElems[elemIndex + 1]
		return elemIndex + 1 < mapElems.size() ? mapElems.get(elemIndex + 1) : null;
	}

	@Override
	public DSQLMapElem getInputMapElem(String absolutePath) {
		return pathToInputElem.get(absolutePath);
	}

	@Override
	public DSQLMapElem getOutputMapElem(String absolutePath) {
		return pathToOutputElem.get(absolutePath);
	}

	protected void computeAbsolutePaths(DSQLMap dsqlMap) {
		computeInputPaths(dsqlMap);
		computeOutputPaths(dsqlMap);
	}

	protected void computeInputPaths(DSQLMap dsqlMap) {
		DSQLMapElem inputMapElem = dsqlMap.getInputMapElem();
		if (inputMapElem != null) {
			// The root starts from an empty path with no name override, so its own name becomes
			// the first segment.
			visitMapElem(inputMapElem, "", null, true, true);
		}
	}

	protected void computeOutputPaths(DSQLMap dsqlMap) {
		DSQLMapElem outputMapElem = dsqlMap.getOutputMapElem();
		if (outputMapElem != null) {
			visitMapElem(outputMapElem, "", null, false, true);
		}
	}

	protected void visitMapElem(DSQLMapElem mapElem, String path, String name, boolean input, boolean append) {
		String mapElemPath = path;
		// If the segment is null, the element gets no entry and its children inherit the parent's
		// path unchanged.
		String segment = name == null ? mapElem.getName() : name;
		if (segment != null) {
			if (append) {
				// An empty parent path means this is the root, so no leading dot is added.
				mapElemPath = mapElemPath.isEmpty() ? segment : mapElemPath + "." + segment;
				elemToPath.put(mapElem, new PathInfo(mapElemPath, input));
				if (!mapElem.isUnrolledOrSplit() && !mapElem.isDeleted()) {
					if (input) {
						pathToInputElem.put(mapElemPath, mapElem);
					} else {
						pathToOutputElem.put(mapElemPath, mapElem);
					}
				}
			}
		}
		switch (mapElem.getElemType()) {
		case RECORD:
			DSQLMapRecord record = (DSQLMapRecord) mapElem;
			for (DSQLMapElem field : record.getFieldsWithUnrolledSplits()) {
				visitMapElem(field, mapElemPath, null, input, true); // append anyway for a record
			}
			break;
		case ARRAY:
			DSQLMapArray array = (DSQLMapArray) mapElem;
			DSQLMapElem arrayItem = array.getItem();
			boolean itemIsArray = arrayItem.getElemType() == DSQLMapElemType.ARRAY;
			// Primitive items are not visited at all. Non-array items are visited with append
			// false, so their children hang off the array's path directly.
			if (!DsqlMapServicesUtils.isPrimitive(arrayItem, dsqlMapApi.getDsqlMapIdResolver())) {
				if (input) {
					visitMapElem(arrayItem, mapElemPath, null, input, itemIsArray);
				} else {
					// output => navigate all splits
					for (DSQLMapElem itemUs : array.getItemsWithUnrolledSplits()) {
						visitMapElem(itemUs, mapElemPath, null, input, itemIsArray);
					}
				}
			}
			break;
		case CHOICE:
			DSQLMapChoice choice = (DSQLMapChoice) mapElem;
			if (input) {
				int altIndex = -1;
				for (DSQLMapElem alt : choice.getAlternatives()) {
					// The counter advances only for alternatives that are not deleted: [a, deleted
					// b, c] gives "@0", "@", "@1".
					altIndex = alt.isDeleted() ? altIndex : altIndex + 1;
					String altSeg = alt.isDeleted() ? "@" : "@" + altIndex;
					visitMapElem(alt, mapElemPath, altSeg, input, true); // append anyway for a union
				}
			} else {
				for (DSQLMapElem alt : choice.getAlternativesWithUnrolledSplits()) {
					// A negative base index gives the bare "@" segment.
					int baseAltIndex = DSQLMapModelUtils.getBaseAlternativeIndex(choice, alt);
					String altSeg = baseAltIndex >= 0 ? "@" + baseAltIndex : "@";
					visitMapElem(alt, mapElemPath, altSeg, input, true); // append anyway for a union
				}
			}
			break;
		case MAP:
			DSQLMapMap map = (DSQLMapMap) mapElem;
			for (DSQLMapElem entries : map.getEntriesWithUnrolledSplits()) {
				visitMapElem(entries, mapElemPath, null, input, true); // append anyway for a map
			}
			break;
		case MAP_ENTRY:
			DSQLMapMapEntry mapEntry = (DSQLMapMapEntry) mapElem;
			// Key and value are both indexed under the entry's own path.
			visitMapElem(mapEntry.getKey(), mapElemPath, null, input, true); // append anyway for a map
			visitMapElem(mapEntry.getValue(), mapElemPath, null, input, true); // append anyway for a map
			break;
		default:
			// nothing
		}
	}

	@Override
	public void dispose() {
		pathToInputElem.clear();
		pathToOutputElem.clear();
		elemToPath.clear();
		// Drops the services reference as well as the index; visiting an array reads the id
		// resolver from it.
		dsqlMapApi = null;
	}

	/**
	 * Path string plus side flag: true for input, false for output.
	 */
	private static class PathInfo {
		public String path;
		public boolean input;

		public PathInfo(String path, boolean input) {
			this.path = path;
			this.input = input;
		}
	}

}
