/*
 * Input context for a group-by clause that keeps each grouping key as a ContextGroupByKey, plus an
 * optional groupAs name. Paths are checked against the keys first and then fall back to the
 * inherited resolution on the context root. A path naming a key alias or matching a key's path
 * resolves to that key's map elements, which are computed lazily from the key expression and
 * cached on the key. Paths starting with the groupAs name lose that first segment and resolve
 * relative to the root. Mapping an element back to a path prefers the key alias, then the key
 * path, and defers to the parent when iterating on the group.
 */
package org.talend.transform.dsql.map.services.context;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExprEvalException;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemExpressionEvaluator;
import org.talend.transform.dsql.map.services.utils.HPathNodeCollector;

public class InputGroupByContext extends AbstractInputDsqlMapContext {

	private String groupAs;
	private Range groupAsAliasRange;

	private List<ContextGroupByKey> groupByKeys;

	public InputGroupByContext(DsqlMapServices dsqlMapServices, DSQLMapElem outputHolderElem, DSQLMapElem contextRootElem, 
			List<GroupByKeyNode> keys, String groupAs, Range groupAsAliasRange) {
		// No alias goes to the base class; group-by aliases live on the individual keys.
		super(dsqlMapServices, outputHolderElem, contextRootElem, null);
		groupByKeys = initGroupByKeys(keys);
		this.groupAs = groupAs;
		this.groupAsAliasRange = groupAsAliasRange;
		// The value passed to setKey differs between contexts with groupAs (5) and without it (4).
		setKey(getNatureKey(groupAs != null), outputHolderElem, contextRootElem, groupAs);
	}

	private final int getNatureKey(boolean groupAs) {
		return groupAs ? 5 : 4;
	}

	private List<ContextGroupByKey> initGroupByKeys(List<GroupByKeyNode> keys) {
		List<ContextGroupByKey> groupByKeys = new ArrayList<>();
		for (GroupByKeyNode keyNode : keys) {
			ContextGroupByKey groupByKey = new ContextGroupByKey(keyNode.getELNode(), keyNode.getAlias());
			groupByKeys.add(groupByKey);
		}
		return groupByKeys;
	}
	
	@Override
	public boolean isGroupBy() {
		return true;
	}
	
	public boolean hasGroupByKeyAlias() {
		return groupByKeys.stream().anyMatch(k -> k.hasAlias());
	}

	public boolean hasGroupByKeyAlias(DSQLMapElem mapElem) {
		ContextGroupByKey groupByKey = getGroupByKeyByMapElem(mapElem);
		if (groupByKey != null && groupByKey.hasAlias()) {
			return true;
		}
		return false;
	}

	public String getFirstGroupByKeyAlias() {
		for (ContextGroupByKey groupByKey : groupByKeys) {
			if (groupByKey.hasAlias()) {
				return groupByKey.getAlias();
			}
		}
		return null;
	}

	public boolean hasGroupByKeyAsPath() {
		return groupByKeys.stream().anyMatch(k -> k.hasPath());
	}

	public boolean hasGroupByKeyAsPath(String path) {
		return groupByKeys.stream().anyMatch(k -> k.hasPath() && k.getPath().equals(path));
	}	

	public String getFirstGroupByPath() {
		for (ContextGroupByKey groupByKey : groupByKeys) {
			if (groupByKey.hasPath()) {
				return groupByKey.getPath();
			}
		}
		return null;
	}

	public boolean hasGroupAs() {
		if (groupAs != null) {
			return true;
		}
		return false;
	}
	
	public String getGroupAs() {
		return groupAs;
	}

	/**
	 * Reports an alias only when exactly one key has one; with keys aliased a and b, the second
	 * hit resets the flag to false.
	 */
	@Override
	public boolean hasAlias() {
		boolean hasAlias = false;
		for (ContextGroupByKey groupByKey : groupByKeys) {
			if (groupByKey.hasAlias()) {
				if (!hasAlias) {
					hasAlias = true;
				} else {
					hasAlias = false;
					break;
				}
			}
		}
		return hasAlias;
	}

	@Override
	public String getAlias() {
		String alias = null;
		for (ContextGroupByKey groupByKey : groupByKeys) {
			if (groupByKey.hasAlias()) {
				if (alias == null) {
					alias = groupByKey.getAlias();
				} else {
					alias = null;
					break;
				}
			}
		}
		return alias;
	}

	public Range getGroupAsAliasRange() {
		return groupAsAliasRange;
	}

	public boolean hasAliases() {
		return groupByKeys.stream().anyMatch(k -> k.hasAlias());
	}

	public List<String> getAliases() {
		return groupByKeys.stream().filter(k -> k.hasAlias()).map(k -> k.getAlias()).collect(Collectors.toList());
	}
	
	/**
	 * alias must be non-null, because equals is called on the argument; keys without an alias
	 * never match.
	 */
	public boolean hasAlias(String alias) {
		return groupByKeys.stream().anyMatch(k -> alias.equals(k.getAlias()));
	}
	
	protected ContextGroupByKey getGroupByKeyByAlias(String alias) {
		for (ContextGroupByKey groupByKey : groupByKeys) {
			if (alias.equals(groupByKey.getAlias())) {
				return groupByKey;
			}
		}
		return null;
	}

	protected ContextGroupByKey getGroupByKeyByPath(String path) {
		for (ContextGroupByKey groupByKey : groupByKeys) {
			if (path.equals(groupByKey.getPath())) {
				return groupByKey;
			}
		}
		return null;
	}

	@Override
	protected InputDsqlMapElements getInputMapElements(String path, PathContext pathContext) {
		if (hasAlias(path)) {
			return getGroupKeyMapElementsByAlias(path);
		} else if (hasGroupByKeyAsPath(path)) {
			return getGroupKeyMapElementsByPath(path);
		}

		// check if path concerns groupAs part and adjust path relative to the context root
		String relativePath = path;
		if (groupAs != null && MqlUtils.isFirstSegmentOf(groupAs, relativePath)) {
			// relative path of segment in groupAs
			int nextDotIndex = relativePath.indexOf(".");
			String segment = nextDotIndex > 0 ? relativePath.substring(0, nextDotIndex) : relativePath;
			int nextOpeningSqBracketIndex = segment.indexOf("[");
			if (nextOpeningSqBracketIndex > 0) {
				if (nextDotIndex > 0) {
					relativePath = relativePath.substring(nextDotIndex + 1);
					return super.getInputMapElements(relativePath, pathContext);
				} 
				return getContextRootElements();
			}
			if (nextDotIndex > 0) {
				relativePath = relativePath.substring(nextDotIndex + 1);
				return super.getInputMapElements(relativePath, pathContext);
			} 
			if (groupAs.equals(relativePath)) {
				return getContextRootElements();
			} 
			throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.invalidPathInGroupByContexts", path, 
					dsqlMapServices.getDsqlMapElemPaths().getAbsolutePath(getContextRootElem())));
		}

		// Paths unrelated to the keys or to groupAs resolve through the base class unchanged.
		return super.getInputMapElements(relativePath, pathContext);
	}

	protected InputDsqlMapElements getGroupKeyMapElementsByAlias(String path) {
		ContextGroupByKey groupByKey = getGroupByKeyByAlias(path);
		return groupByKey != null ? getGroupKeyMapElements(groupByKey) : null;
	}

	protected InputDsqlMapElements getGroupKeyMapElementsByPath(String path) {
		ContextGroupByKey groupByKey = getGroupByKeyByPath(path);
		return groupByKey != null ? getGroupKeyMapElements(groupByKey) : null;
	}

	/**
	 * The first call evaluates the key and caches the result on it; later calls return the cache,
	 * so a key's elements are computed once. An expression that resolves to no element throws
	 * instead of caching an empty result.
	 */
	protected InputDsqlMapElements getGroupKeyMapElements(ContextGroupByKey groupByKey) {
		if (!groupByKey.hasElements()) {
			List<DSQLMapElem> mapElems = computeGroupKeyMapElems(groupByKey.getExpr());
			InputDsqlMapElements elements = null;
			if (mapElems.size() == 1) {
				elements = new InputDsqlMapElements(mapElems.get(0));
			} else if (mapElems.size() > 1) {
				elements = new InputDsqlMapElements(mapElems);
			} else {
				throw new DsqlMapContextException(Messages.getMessage("DsqlMapContext.cannotEvaluateElementsForGroupBy"));
			}
			groupByKey.setElements(elements);
		}
		return groupByKey.getElements();
	}

	/**
	 * If the key expression contains hpath nodes, each is resolved by the base implementation
	 * against the context root, bypassing this class's alias handling. The results are
	 * concatenated in node order. Only when there are no such nodes is the whole expression
	 * evaluated into one element, which may be null and then gives an empty list.
	 */
	protected List<DSQLMapElem> computeGroupKeyMapElems(ELNode expr) {
		List<DSQLMapElem> groupKeyMapElems = new ArrayList<>();

		HPathNodeCollector pathNodeCollector = new HPathNodeCollector();
		expr.accept(pathNodeCollector);
		if (pathNodeCollector.hasPathNodes()) {
			List<ELNode> pathNodes = pathNodeCollector.getPathNodes();
			for (ELNode node : pathNodes) {
				String path = node.getImage();
				InputDsqlMapElements inputMapElements = super.getInputMapElements(path, new PathContext(contextRootElem));
				if (inputMapElements.isMultipleElements()) {
					groupKeyMapElems.addAll(inputMapElements.getMapElems());
				} else {
					groupKeyMapElems.add(inputMapElements.getMapElem());
				}
			}
			return groupKeyMapElems;
		}

		DSQLMapElem mapElem = null;
		DsqlMapElemExpressionEvaluator exprEval = new DsqlMapElemExpressionEvaluator(dsqlMapServices, this);
		try {
			mapElem = expr.accept(exprEval);
		} catch (DsqlMapElemExprEvalException e) {
			// Rewraps the evaluator error as a context exception and copies its range, so the
			// error still points at the source text.
			DsqlMapContextException ctxtException = new DsqlMapContextException(e.getMessage(), e);
			ctxtException.setRange(e.getRange());
			throw ctxtException;
		}
		if (mapElem != null) {
			groupKeyMapElems.add(mapElem);
		}
		return groupKeyMapElems;
	}

	/**
	 * Matches, by identity, only keys that resolve to exactly one element. A key whose elements
	 * cannot be computed is skipped because its exception is swallowed. Keys that do resolve have
	 * their cache filled as a side effect.
	 */
	public ContextGroupByKey getGroupByKeyByMapElem(DSQLMapElem mapElem) {
		for (ContextGroupByKey groupByKey : groupByKeys) {
			try {
				InputDsqlMapElements groupKeyMapElements = getGroupKeyMapElements(groupByKey);
				if (groupKeyMapElements != null && groupKeyMapElements.isSingleElement()) {
					DSQLMapElem groupKeyMapElem = groupKeyMapElements.getMapElem();
					if (groupKeyMapElem == mapElem) {
						return groupByKey;
					}
				}
			} catch (DsqlMapContextException e) {
			}
		}
		return null;
	}

	public boolean isGroupKeyMapElem(DSQLMapElem mapElem) {
		if (getGroupByKeyByMapElem(mapElem) != null) {
			return true;
		}
		return false;
	}

	protected boolean isGroupKeyAlias(String path) {
		if (alias != null && alias.equals(path)) {
			return true;
		}
		return false;
	}
	
	@Override
	public InputDsqlMapContext enterIterationContext(boolean from, DSQLMapElem holderElem, IterParam iterParam, Range range) {
		InputIterationContext iterContext = (InputIterationContext) super.enterIterationContext(from, holderElem, iterParam, range);
		if (groupAs != null && groupAs.equals(iterParam.getSourceHPath())) {
			iterContext.setGroupIter(true);
		}
		return iterContext;
	}
	
	@Override
	protected String getPath(DSQLMapElem mapElem, PathContext pathContext) {
		ContextGroupByKey groupByKey = getGroupByKeyByMapElem(mapElem);
		if (groupByKey != null) {
			if (groupByKey.hasAlias()) {
				return groupByKey.getAlias();
			} 
			if (groupByKey.hasPath()) {
				return groupByKey.getPath();
			}
		} 
		
		if (pathContext.isIterOnGroup(contextRootElem)) {
			return getParent().getPath(mapElem, pathContext);
		} 

		if (hasGroupAs()) {
			return null;
		}

		return null;
	}

	/**
	 * One grouping key: its expression, an optional alias, a path derived when the expression is a
	 * bare path or variable, and the lazily cached resolved elements.
	 */
	public class ContextGroupByKey {
		
		private ELNode expr;
		private String path;
		private String alias;
		
		private InputDsqlMapElements elements;
		
		public ContextGroupByKey(ELNode expr, String alias) {
			this.expr = expr;
			this.alias = alias;
			this.path = initGroupByPath(expr);
		}

		/**
		 * Unwraps a root node that has a single child, then keeps the node image only for HPATH or
		 * VARIABLE nodes. A key like customer.id gets the path "customer.id", while a function
		 * call gets null and is found only by alias or evaluation.
		 */
		private String initGroupByPath(ELNode groupByExpr) {
			String path = null;
			ELNode node = groupByExpr;
			if (node.isRoot() && node.hasSingleChild()) {
				node = node.getChild(0);
			} 
			if (node.getType() == ELNodeType.HPATH || node.getType() == ELNodeType.VARIABLE) {
				path = node.getImage();
			}
			return path;
		}
		
		public ELNode getExpr() {
			return expr;
		}
		
		public boolean hasAlias() {
			if (alias != null) {
				return true;
			}
			return false;
		}

		public String getAlias() {
			return alias;
		}

		public boolean hasPath() {
			if (path != null) {
				return true;
			}
			return false;
		}

		public String getPath() {
			return path;
		}

		public boolean hasElements() {
			if (elements != null) {
				return true;
			}
			return false;
		}
		
		public InputDsqlMapElements getElements() {
			return elements;
		}
		
		public void setElements(InputDsqlMapElements elements) {
			this.elements = elements;
		}				
	}

}
