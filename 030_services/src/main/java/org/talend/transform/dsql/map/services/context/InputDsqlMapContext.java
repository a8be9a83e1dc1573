/*
 * Contract for a node of the input-context tree used when resolving paths. Each node knows its
 * holder and root elements, its parent and children, its scope ranges and an optional alias or
 * source path. It spawns child contexts for iteration, recursion, join and group-by, and resolves
 * paths into InputDsqlMapElements through the getInputMapElements overloads.
 */
package org.talend.transform.dsql.map.services.context;

import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.RecursionNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface InputDsqlMapContext {

	/**
	 * Bit flags for the options argument of getInputMapElements; ALL_OPTIONS combines both as 3.
	 */
	int NO_OPTION = 0;
	int CHECK_INDEXES = 1;
	int AUTO_EXPAND_REF = 2;
	int ALL_OPTIONS = CHECK_INDEXES | AUTO_EXPAND_REF;

	/**
	 * Named booleans for call sites: FROM and UNNEST for the from argument of
	 * enterIterationContext, RECURSIVE for the recursive flag of
	 * InputContextUtils.isRangeInsideContextScope.
	 */
	boolean FROM = true;
	boolean UNNEST = false;
	boolean RECURSIVE = true;

	String getKey();

	boolean isRoot();
	
	boolean isIter();

	boolean isFrom();

	boolean isUnnest();

	boolean isMultiIter();
	
	boolean isJoin();
	
	boolean isGroupBy();
	
	boolean isGroupIter();
	
	DSQLMapElem getContextHolder();
	
	boolean hasContextRootElem();

	DSQLMapElem getContextRootElem();

	boolean hasParent();
	
	InputDsqlMapContext getParent();

	List<InputDsqlMapContext> getChildren();
	
	boolean hasChildren();

	/**
	 * The holder-specific overloads restrict children to those created for the given context
	 * holder.
	 */
	boolean hasChildren(DSQLMapElem contextHolder);
	
	List<InputDsqlMapContext> getChildren(DSQLMapElem contextHolder);
	
	InputDsqlMapContext enterIterationContext(boolean from, DSQLMapElem holderElem, IterParam iterParam, Range range);

	InputDsqlMapContext enterRecursiveIterationContext(boolean parallel, DSQLMapElem holderElem, RecursionNode recursion, Range range);

	InputDsqlMapContext enterJoinContext(DSQLMapElem holderElem, ELNode joinKey, String alias, String sourceHPath, Range range, Range scope);

	InputDsqlMapContext enterGroupByContext(DSQLMapElem holderElem, List<GroupByKeyNode> keys, String groupAs, Range groupAsAliasRange, Range range);

	InputDsqlMapElements getInputMapElements(String path, int options);

	InputDsqlMapElements getInputMapElements(String path);

	InputDsqlMapElements getInputMapElements(ELNode expr);
	
	String getMapElementPath(DSQLMapElem mapElem);
	
	Range getContextDefRange();

	Range getScope();
	
	boolean hasSourceHPath();
	
	String getSourceHPath();

	boolean hasAlias();

	String getAlias();

}
