package org.talend.transform.dsql.map.services.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.hpath.HPathUtils;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.transform.common.utils.StringUtils;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;

public class DsqlMapServicesUtils {

	/** The UTF-8 encoding, used when reading the file. */
	public static final String UTF_8 = "UTF-8";


	/**
	 * Normalize space.
	 * @param value Value to work on
	 * @return normalized String.
	 */
	public static String normalizeSpace(String value) {
		return StringUtils.normalizeSpace(value);
	}


	/**
	 * Gets the single assign sub node of specified type if present.
	 * @param dsqlMapServices Active services.
	 * @param fragment Raw fragment full text
	 * @param type searched type
	 * @return the matching node, or null if not present.
	 */
	public static ELNode getSingleAssignNodeOfType(DsqlMapServices dsqlMapServices, String fragment, ELNodeType type) {
		FragmentNode fragmentNode = null;
		// A fragment that fails to parse gives null, the same as having no matching node.
		try {
			fragmentNode = dsqlMapServices.getDsqlFragments().getFragmentParser().parse(fragment);
		} catch (FragmentParserException e) {
			return null;
		}

		return MaplangModelUtils.getSingleAssignNodeOfType(fragmentNode, type);
	}


	/**
	 * Computes an alias from an {@link ELNode}.
	 *
	 * @param exprNode expression node to alias
	 * @return the alias
	 */
	public static String generateAlias(ELNode exprNode) {

		// Computes the alias
		String alias = null;

		ELNode node = exprNode;

		// A root with a single child is unwrapped so that the alias is taken from the actual
		// expression.
		if (node.isRoot() && node.hasSingleChild()) {
			node = node.getChild(0);
		}

		if (node.getType() == ELNodeType.HPATH || node.getType() == ELNodeType.VARIABLE) {
			alias = node.getImage();
		} else if (node.getType() == ELNodeType.EXTERNAL && node instanceof HPathNodeWithPredicates) {
			HPathNodeWithPredicates hPathNodeWithPredicates = (HPathNodeWithPredicates) node;
			// Passes a renderer that yields "0" for every node handed to it.
			alias = hPathNodeWithPredicates.getPath(n -> "0");
		}

		// Simplifies the alias
		if (alias != null) {
			// Strips every bracketed predicate, keeping the text between brackets. For example
			// "$in.items[0].name" gives "$in.items.name", then "in_items_name" after the
			// replacements below.
			if (alias.contains("[")) {
				StringBuilder buf = new StringBuilder();
				String segment = alias;
				int nextOpeningSqBracketIndex = HPathUtils.nextOpeningSqBracketIndex(segment);

				while (nextOpeningSqBracketIndex >= 0) {
					if (nextOpeningSqBracketIndex > 0) {
						buf.append(segment.substring(0, nextOpeningSqBracketIndex));
					}
					int nextClosingSqBracketIndex = HPathUtils.nextClosingSqBracketIndex(segment);

					// A missing closing bracket, or one that is the last character, ends the scan
					// and drops the rest. So "a.b[0]" gives "a.b".
					if (nextClosingSqBracketIndex <= 0 || nextClosingSqBracketIndex >= segment.length() - 1) {
						segment = null;
						break;
					}

					segment = segment.substring(nextClosingSqBracketIndex + 1);

					nextOpeningSqBracketIndex = HPathUtils.nextOpeningSqBracketIndex(segment);
				}

				if (segment != null) {
					buf.append(segment);
				}
				alias = buf.toString();
			}
			alias = alias.replace('.', '_');
			if (alias.startsWith("$")) {
				alias = alias.substring(1);
			}
		}

		// Null when the node is neither an HPATH, a VARIABLE nor an external
		// HPathNodeWithPredicates.
		return alias;
	}


	/**
	 * Returns if a path starts with another path.
	 * @param path1 path to check
	 * @param path2 supposed starting path.
	 * @return <code>true</code> if it does.
	 */
	public static boolean pathStartsWith(String path1, String path2) {
		// Compares whole dot-separated segments, so "a.bc" does not start with "a.b", unlike
		// String.startsWith. Null arguments throw.
		String[] segments1 = path1.split("\\.");
		String[] segments2 = path2.split("\\.");

		if (segments1.length < segments2.length) {
			return false;
		}

		for (int i = 0; i < segments2.length; i++) {
			if (!segments1[i].equals(segments2[i])) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Indicates whether a {@link DSQLMapElem} is primitive.
	 *
	 * @param elem         element to check
	 * @param mapIdResolver resolver that will be used
	 * @return true if the element is primitive
	 */
	public static boolean isPrimitive(final DSQLMapElem elem, DSQLMapIdResolver mapIdResolver) {
		return DSQLMapModelUtils.isPrimitive(adapt(elem), mapIdResolver);
	}


	/**
	 * @return {@code true} if given mapElem is an enum symbol.
	 */
	public static boolean isEnumSymbol(DSQLMapElem mapElem) {
		return mapElem instanceof DSQLSymbolElem;
	}


	/**
	 * Return the relatedEnum given a reference element
	 * which is supposed to target an element which is in inside a src enum or is a copy of src enum symbol.
	 * @return the enum or null.
	 */
	public static DSQLMapEnum getRelatedEnum(DSQLMapElem mapElem) {
		if (DSQLMapModelUtils.isEnum(mapElem)) {
			return (DSQLMapEnum) mapElem;
		}

		if (isEnumSymbol(mapElem)) {
			return ((DSQLSymbolElem) mapElem).getEnum();
		}

		if (DSQLMapModelUtils.isArrayOfEnum(mapElem)) {
			return (DSQLMapEnum) ((DSQLMapArray) mapElem).getItem();
		}

		return null;
	}

	/**
	 * Return the relatedEnum of the union of given elements
	 * which are supposed to target elements which are in inside a src enum or are copies of src enum symbol.
	 * @return the enum or null.
	 */
	public static DSQLMapEnum getRelatedEnum(List<DSQLMapElem> mapElems) {
		DSQLMapEnum relatedEnum = null;
		for (DSQLMapElem mapElem : mapElems) {
			DSQLMapEnum enumElem = getRelatedEnum(mapElem);
			// One element without an enum makes the whole union ambiguous.
			if (enumElem == null) {
				//if both src enum and no enum we cannot choose  the right mapping without model.
				return null;
			} else if (relatedEnum == null) {
				relatedEnum = enumElem;
			} else if (!relatedEnum.equals(enumElem)) {
				//different defs -> too confused.
				return null;
			}
		}
		// Also null for an empty list.
		return relatedEnum;
	}

	/**
	 * Verifies if map elem is a {@link DSQLMapRef}, or in case of {@link DsqlMapElementRef}, if it is not expanded.
	 *
	 * @param mapElem map element to check
	 * @return true if reference
	 */
	public static boolean isMapElemRef(DSQLMapElem mapElem) {
		// An expanded DsqlMapElementRef counts as a resolved element, not as a reference.
		if (mapElem.getElemType() == DSQLMapElemType.REF) {
			if (mapElem instanceof DSQLMapRef
					|| (mapElem instanceof DsqlMapElementRef && !((DsqlMapElementRef) mapElem).isExpanded())) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Verifies if map elem is a array of map elem references.
	 *
	 * @param mapElem map element to check
	 * @return true if array of map elem references
	 */
	public static boolean isArrayOfMapElemRef(DSQLMapElem mapElem) {
		if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
			final DSQLMapArray mapArray = (DSQLMapArray) mapElem;

			return isMapElemRef(mapArray.getItem());
		}

		return false;
	}


	/**
	 * Returns a {@link DSQLMapElem} from a {@link DsqlMapElementRef} if necessary.
	 *
	 * @param mapElem map elem to adapt
	 * @return adapted map elem
	 */
	public static DSQLMapElem adapt(DSQLMapElem mapElem) {
		if (mapElem instanceof DsqlMapElementRef) {
			final DsqlMapElementRef mapElementRef = (DsqlMapElementRef) mapElem;

			// An expanded reference resolves to its expanded target.
			return mapElementRef.isExpanded() ?
					mapElementRef.getExpandedMapElemRef() : mapElementRef.getMapElemRef();
		}

		return mapElem;
	}


	/**
	 * Returns the implicit alias or null if not in the situation to have one.
	 *
	 * @param sourcePath  source path
	 * @param sourceNode  source expression node
	 * @param mapArray    mapping array element
	 * @param idResolver  DSQL map id resolver
	 * @return the implicit alias
	 */
	public static String getImplicitAlias(final String sourcePath, final ELNode sourceNode,
	                                      final DSQLMapArray mapArray, DSQLMapIdResolver idResolver) {
		// A source path takes precedence over the node; the node is only consulted when the path
		// is null.
		if (sourcePath != null) {
			return getImplicitAlias(sourcePath, mapArray, idResolver);
		} else {
			return getImplicitAlias(sourceNode, mapArray, idResolver);
		}
	}


	/**
	 * Returns the implicit alias or null if not in the situation to have one.
	 *
	 * @param path       path of the source
	 * @param mapArray   array element
	 * @param idResolver DSQL map id resolver
	 * @return the implicit alias
	 */
	public static String getImplicitAlias(final String path, final DSQLMapArray mapArray, DSQLMapIdResolver idResolver) {
		final DSQLMapElem arrayItem = mapArray.getItem();

		// An implicit alias only exists for arrays whose item is primitive, an array or an enum.
		return arrayItem != null
				&& path != null
				&& (isPrimitive(arrayItem, idResolver)
				|| DSQLMapModelUtils.isArray(arrayItem)
				|| DSQLMapModelUtils.isEnum(arrayItem)) ?
				MqlUtils.getImplicitAlias(path) : null;
	}


	/**
	 * Returns the implicit alias or null if not in the situation to have one.
	 *
	 * @param sourceNode  source expression node
	 * @param mapArray    mapping array element
	 * @param idResolver  DSQL map id resolver
	 * @return the implicit alias
	 */
	public static String getImplicitAlias(final ELNode sourceNode, final DSQLMapArray mapArray, DSQLMapIdResolver idResolver) {
		// Only path expressions, possibly with predicates, can yield an implicit alias.
		if (MqlUtils.isHPathWithPredicates(sourceNode)) {
			final HPathNodeWithPredicates sourcePathNode = MqlUtils.getHPathNodeWithPredicates(sourceNode);
			final String sourcePath = sourcePathNode.getPath(n -> "0");

			return getImplicitAlias(sourcePath, mapArray, idResolver);
		} else {
			return null;
		}
	}


	/**
	 * Gets nearest input context for given DSQL map element.
	 *
	 * @param targetMapElem DSQL output map element
	 * @param caretOffset   editor caret offset
	 * @return input context
	 */
	public static InputDsqlMapContext getInputContext(final DsqlMapServices dsqlMapServices, final DSQLMapElem
			targetMapElem, int caretOffset) {
		return getInputContext(dsqlMapServices, dsqlMapServices.getDsqlScript(), targetMapElem, caretOffset);
	}


	/**
	 * Gets nearest input context for given DSQL map element.
	 *
	 * @param docContent   DSQL script content
	 * @param targetMapElem DSQL output map element
	 * @param caretOffset   editor caret offset
	 * @return input context
	 */
	public static InputDsqlMapContext getInputContext(final DsqlMapServices dsqlMapServices, DocContent docContent, final DSQLMapElem
			targetMapElem, int caretOffset) {
		int contextIndex = 0;
		InputDsqlMapContext inputContext = dsqlMapServices.getDsqlMapContext().getDirectInputContext(targetMapElem, contextIndex);

		if (inputContext != null) {
			int[] scopeOffsets = getInputContextScopeOffsets(docContent, inputContext);
			// Tries contexts 0, 1, 2… and keeps the first whose scope holds the caret. A context
			// with no scope never matches, so the search moves past it.
			while (!isInside(caretOffset, scopeOffsets)) {
				contextIndex++;
				inputContext = dsqlMapServices.getDsqlMapContext().getDirectInputContext(targetMapElem, contextIndex);
				if (inputContext != null) {
					scopeOffsets = getInputContextScopeOffsets(docContent, inputContext);
				} else {
					break;
				}
			}

			if (inputContext != null) {
				return inputContext;
			}
		}

		// returns parent's context if current map elem doesn't have a context yet
		return dsqlMapServices.getDsqlMapContext().getParentInputContext(targetMapElem);
	}

	/**
	 * Returns the offsets of the input context scope.
	 *
	 * @param docContent   DSQL script content
	 * @param inputContext DSQL input context
	 * @return offset array
	 */
	protected static int[] getInputContextScopeOffsets(DocContent docContent, InputDsqlMapContext inputContext) {
		final Range scope = inputContext.getScope();

		if (scope != null) {
			// Without a valid end location the scope is a single begin offset, which isInside
			// treats as open-ended.
			return scope.hasEndLocation() && scope.getEndLocation().isValid() ?
							getRangeOffsets(docContent, scope) : new int[]{getOffset(docContent, scope.getBeginLocation())};
		}

		return null;
	}


	public static int getOffset(DocContent docContent, Location loc) {
		// Location line and column are 1-based and DocContent offsets are 0-based. Returns -1 for
		// a null location.
		return loc != null ? docContent.getOffset(loc.getLine() - 1, loc.getColumn() - 1) : -1;
	}


	public static int[] getRangeOffsets(DocContent docContent, Range range) {
		final Location loc1 = range.getBeginLocation();
		final Location loc2 = range.getEndLocation();

		// since end column is exclusive, it must be incremented
		return new int[]{
				docContent.getOffset(loc1.getLine() - 1, loc1.getColumn() - 1),
				docContent.getOffset(loc2.getLine() - 1, loc2.getColumn()),
		};
	}


	protected static boolean isInside(int offset, int[] offsets) {
		if (offsets != null && offsets.length > 0) {
			if (offsets.length == 1) {
				// The begin offset is exclusive, so a caret exactly at the scope start is outside.
				// The end offset is inclusive.
				if (offset > offsets[0]) {
					return true;
				} else {
					return false;
				}
			} else if (offset > offsets[0] && offset <= offsets[1]) {
				return true;
			} else {
				return false;
			}
		} else {
			// A null or empty offset array never contains anything.
			return false;
		}
	}

	public static boolean isInside(int[] offsets1, int[] offsets2) {
		// Both arrays need at least two entries. Containment is inclusive at both ends.
		if (offsets1[0] >= offsets2[0]
				&& offsets1[1] <= offsets2[1]) {
			return true;
		}

		return false;
	}


	/**
	 * Checks if variable declaration is supported for provided DSQL map element.
	 *
	 * @param outputMapElem output DSQL map element
	 * @return true if variable declaration is supported
	 */
	public static boolean isVariableDefinitionSupported(final DSQLMapElem outputMapElem) {
		// Unrolled or split elements never accept variables. Otherwise support requires a record
		// parent.
		if (outputMapElem.isUnrolledOrSplit()) {
			return false;
		}

		final DSQLMapElem parent = DSQLMapModelUtils.getParent(outputMapElem);

		if (parent != null && DSQLMapModelUtils.isRecord(parent)) {
			return true;
		}

		return false;
	}


	public static DSQLMapElem getRefreshElement(DSQLMapElem mapElem) {
		final DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);

		if (parent == null) {
			return mapElem;
		}

		// Children of an array refresh the whole array, except nested arrays, which refresh
		// themselves.
		switch (parent.getElemType()) {
		case ARRAY:
			if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
				return mapElem;
			} else {
				return parent;
			}
		default:
		}

		return mapElem;
	}

	public static DSQLMapElem getCommonAncestor(DSQLMapElem elem1, DSQLMapElem elem2) {
		// Identity and direct ancestry are checked before the general common-ancestor search.
		if (elem1 == elem2) {
			return elem1;
		}

		if (DSQLMapModelUtils.isAncestor(elem1, elem2)) {
			return elem1;
		}
		if (DSQLMapModelUtils.isAncestor(elem2, elem1)) {
			return elem2;
		}

		return DSQLMapModelUtils.getCommonAncestor(elem1, elem2);
	}

	public static DSQLMapElem getDsqlMapElemRoot(DSQLMap dsqlMap, DSQLMap.Side side) {
		switch (side) {
		case INPUT:
			return dsqlMap.getInputMapElem();

		case OUTPUT:
			return dsqlMap.getOutputMapElem();

		default:
			return null;
		}
	}

	public static DSQLMap loadMap(IFile dsqlMapFile) {
		// A read failure throws instead of returning null. JSON syntax errors from JSONObject
		// propagate as well.
		final String source = getFileContentAsString(dsqlMapFile);

		if (source != null) {
			JSONTokener tokener = new JSONTokener(source);
			JSONObject obj = new JSONObject(tokener);
			return new DSQLMap(obj);
		}

		return null;
	}

	/** The map of its JSON text. */
	public static DSQLMap loadMap(String source) {
		return new DSQLMap(new JSONObject(new JSONTokener(source)));
	}


	/**
	 * Reads all content from provided file and return it as a string.
	 *
	 * @param file     file to read
	 * @param encoding dsqlScript encoding
	 * @return file content
	 */
	public static String getFileContentAsString(final IFile file, final String encoding) {
		try {
			// Read errors and workspace errors both surface as DsqlMapServicesException with the
			// load-error message.
			return readFile(file.getContents(),encoding);
		} catch (IOException | CoreException e) {
			throw new DsqlMapServicesException(Messages.getMessage("DsqlMapServicesUtils.loadError"));
		}
	}

	/**
	 * Reads all content from provided file and return it as a UTF-8 encoded string.
	 *
	 * @param file file to read.
	 * @return a file content
	 */
	public static String getFileContentAsString(final IFile file) {
		return getFileContentAsString(file, UTF_8);
	}


	/**
	 * Reads all content from provided file using given encoding.
	 *
	 * @param inputStream to read.
	 * @param encoding   dsqlScript encoding
	 * @return file content
	 * @throws IOException Problem during the reading
	 */
	public static String readFile(InputStream inputStream, final String encoding)
			throws IOException {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			final byte[] buffer = new byte[1024];

			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}

			// Decoding happens once after all bytes are buffered, so multi-byte characters split
			// across 1024-byte reads stay intact.
			return outputStream.toString(encoding);
		} finally {
			// The caller's stream is always closed, even when reading fails.
			inputStream.close();
			outputStream.close();
		}
	}


	public static boolean hasEnumSymbolMapping(DsqlMapServices dsqlMapServices, DSQLMapElem mapElem) {
		// True only when the MODEL fragment's single assignment is a SWITCH holding at least one
		// CASE.
		if (dsqlMapServices.getDsqlFragments().hasFragmentNode(mapElem, DsqlFragments.FragmentType.MODEL)) {
			FragmentNode fragmentNode = dsqlMapServices.getDsqlFragments().getFragmentNode(
					mapElem, DsqlFragments.FragmentType.MODEL);
			ELNode switchNode = MaplangModelUtils.getSingleAssignNodeOfType(fragmentNode, ELNodeType.SWITCH);
			if (switchNode != null && switchNode.hasChildOfType(ELNodeType.CASE)) {
				return true;
			}
			return false;
		}
		return false;
	}


	public static boolean hasNestedVirtualFragment(DsqlMapServices dsqlMapServices, DSQLMapElem mapElem) {
		if (dsqlMapServices.getDsqlFragments().hasFragmentNode(mapElem, DsqlFragments.FragmentType.VIRTUAL_NESTED)) {
			return true;
		}
		return false;
	}


	public static String getFunctionLabel(ExprLangFunction function) {
		StringBuilder buf = new StringBuilder();
		buf.append(function.getName());
		buf.append("(");
		// functions params are separated by ',' so there is nbrOfArgs - 1 instances of ','
		for (int i = 0; i < getDefaultNbrOfArgs(function) - 1; i++) {
			buf.append(",");
		}
		buf.append(")");
		return buf.toString();
	}

	public static int getDefaultNbrOfArgs(ExprLangFunction function) {
		int defaultNbrOfArguments = function.getDefaultNbrOfArguments();
		// A negative default count is clamped to 0 so that the label loop never runs backwards.
		return defaultNbrOfArguments >= 0 ? defaultNbrOfArguments : 0;
	}
}
