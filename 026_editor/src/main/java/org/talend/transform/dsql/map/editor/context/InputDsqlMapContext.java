/*
 * Contract for one node in a tree of input contexts: root, iteration, join or group-by. Each node
 * holds a definition range and a scope, resolves names to input map elements, and creates child
 * contexts through its enter methods.
 */
package org.talend.transform.dsql.map.editor.context;

import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public interface InputDsqlMapContext {
	/**
	 * Option flags combine by bitwise OR: CHECK_INDEXES is 1, AUTO_EXPAND_REF is 2, and
	 * ALL_OPTIONS is 3.
	 */
	int NO_OPTION = 0;
	int CHECK_INDEXES = 1;
	int AUTO_EXPAND_REF = 1 << 1;
	int ALL_OPTIONS = CHECK_INDEXES | AUTO_EXPAND_REF;
	/**
	 * Values for the from argument of enterIterationContext, telling a FROM iteration from an
	 * UNNEST.
	 */
	boolean FROM = true;
	boolean UNNEST = false;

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

	boolean hasChildren(DSQLMapElem mapElem);

	List<InputDsqlMapContext> getChildren(DSQLMapElem mapElem);

	/**
	 * Each enter method returns a new child context; the generator uses the returned context as
	 * the parent of the next one it enters.
	 */
	InputDsqlMapContext enterIterationContext(boolean from, DSQLMapElem mapElem, IterParam iterParam, Range range);

	InputDsqlMapContext enterJoinContext(DSQLMapElem mapElem, ELNode sourceNode, String sourceHPath, String alias, Range sourceHPathRange,
			Range range);
	
	InputDsqlMapContext enterGroupByContext(DSQLMapElem mapElem, List<GroupByKeyNode> groupByKeys, String groupAs, Range groupAsAliasRange, Range range);

	InputDsqlMapElements getInputMapElements(String name, int options);

	InputDsqlMapElements getInputMapElements(String name);

	InputDsqlMapElements getInputMapElements(ELNode node);

	String getMapElementPath(DSQLMapElem mapElem);

	Range getContextDefRange();

	Range getScope();

	boolean hasSourceHPath();

	String getSourceHPath();

	boolean hasAlias();

	String getAlias();
}
