// Stand-in for the DSQL language library (not served): evaluates a parsed DSQL script on values (records are maps, arrays
// lists). A query iterates FROM/UNNEST/JOIN sources into tuples of bindings, filters, groups, orders and builds its SELECT
// content for each; expressions are evaluated through the expression tree visitor.
package org.talend.maplang.mql.interpreter.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.common.ProgressMonitor;
import org.talend.maplang.el.interpreter.api.ExprEvalVisitor;
import org.talend.maplang.el.interpreter.api.ExprValue;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.interpreter.impl.function.JavaFunction;
import org.talend.maplang.el.parser.DSLException;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.hpath.HPathUtils;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;
import org.talend.maplang.mql.interpreter.expr.MqlExprValueFactoryImpl;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractMqlNode;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BaseQueryELNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.OrderByNode;
import org.talend.maplang.mql.parser.model.ParameterizedWithCallNode;
import org.talend.maplang.mql.parser.model.ParameterizedWithNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.WithNode;

public class MqlQueryEvaluator implements ExprEvalVisitor {

	private static final Object ABSENT = new Object();

	/** The step from a map (an object without a field of that name) to its entries, records of a key and a value. */
	private static final String ENTRY = "entry";

	/** The bindings of one level: names (inputs, aliases, group keys), $variables and parameterized expressions. */
	static final class Scope {
		final Scope parent;
		final Map<String, Object> names = new HashMap<>(4);
		final Map<String, Object> variables = new HashMap<>(4);
		final Map<String, ParameterizedWithNode> paramExprs = new HashMap<>(2);
		/** The alias iterated at this level and the position of its item, or null. */
		String iterationAlias;
		int position;
		/** The tuples aggregated at this level (a group, or all the iterations of a select), or null. */
		List<Scope> group;

		Scope(Scope parent) {
			this.parent = parent;
		}

		Object name(String name) {
			for (Scope s = this; s != null; s = s.parent) {
				if (s.names.containsKey(name)) {
					return s.names.get(name);
				}
			}
			return ABSENT;
		}

		/** A name without alias: the field of that name of the item iterated at the nearest level that has it. */
		Object field(String name) {
			for (Scope s = this; s != null; s = s.parent) {
				Object item = s.iterationAlias == null ? null : s.names.get(s.iterationAlias);
				if (item instanceof Map && ((Map<?, ?>) item).containsKey(name)) {
					return ((Map<?, ?>) item).get(name);
				}
			}
			return ABSENT;
		}

		Scope variableScope(String name) {
			for (Scope s = this; s != null; s = s.parent) {
				if (s.variables.containsKey(name)) {
					return s;
				}
			}
			return null;
		}
	}

	/** Thrown to stop a canceled run. */
	private static final class Canceled extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private final MqlInterpreterContext context;
	private final ExprLangContext functions;
	private final ProgressMonitor monitor;
	private final MqlExprValueFactoryImpl valueFactory;
	private final Deque<String> elementPath = new ArrayDeque<>();
	private Scope scope;

	public MqlQueryEvaluator(MqlInterpreterContext context, ProgressMonitor monitor) {
		this.context = context;
		this.functions = context.getExprLangContext();
		this.monitor = monitor;
		Object factory = functions.getExprValueFactory();
		this.valueFactory = factory instanceof MqlExprValueFactoryImpl ? (MqlExprValueFactoryImpl) factory
				: new MqlExprValueFactoryImpl(context);
	}

	public MqlInterpreterContext getContext() {
		return context;
	}

	/** Evaluates the script with the inputs bound under their names; null when the run was canceled. */
	public Object evaluate(ScriptNode script, Map<String, Object> inputs, String outputName) {
		Scope root = new Scope(null);
		root.names.putAll(inputs);
		elementPath.clear();
		if (outputName != null) {
			elementPath.add(outputName);
		}
		try {
			return evalQuery(script.getQueryNode(), root);
		} catch (Canceled e) {
			return null;
		}
	}

	private void checkCanceled() {
		if (monitor != null && monitor.isCanceled()) {
			throw new Canceled();
		}
	}

	private String currentElementPath() {
		return "/" + String.join("/", elementPath);
	}

	// ------------------------------------------------------------------ queries

	private Object evalQuery(QueryNode query, Scope outer) {
		Scope s = new Scope(outer);
		for (ParameterizedWithNode paramExpr : query.getParameterizedWithNodes()) {
			s.paramExprs.put(paramExpr.getName().toLowerCase(), paramExpr);
		}
		for (AbstractMqlNode declaration : query.getVarNodes()) {
			declare(declaration, s);
		}
		List<SelectNode> selects = query.getSelectNodes();
		if (selects.size() == 1 && isSingle(selects.get(0))) {
			List<Object> items = selectItems(selects.get(0), s);
			return selects.get(0).isMapEntry() ? toMap(items) : items.isEmpty() ? null : items.get(0);
		}
		List<Object> items = new ArrayList<>();
		boolean entries = false;
		for (SelectNode select : selects) {
			items.addAll(selectItems(select, s));
			entries |= select.isMapEntry();
		}
		return entries ? toMap(items) : items;
	}

	private boolean isSingle(SelectNode select) {
		return !select.hasFromNode() || new MqlAggregationContextEvaluator(context).getAggregationContext(select).isFull();
	}

	private List<Object> selectItems(SelectNode select, Scope s) {
		List<Object> items = new ArrayList<>();
		if (!select.hasFromNode()) {
			add(items, evalHolder(select, s));
			return items;
		}
		FromNode from = select.getFromNode();
		List<String> aliases = aliases(from);
		List<Scope> rows = iterate(from, Collections.singletonList(s));
		if (from.hasJoinNode()) {
			rows = join(from.getJoinNode(), rows);
		}
		if (from.hasGroupByNode()) {
			rows = group(from.getGroupByNode(), rows, aliases, s);
		} else if (isSingle(select)) {
			rows = Collections.singletonList(aggregate(rows, aliases, s));
		}
		rows = order(select, rows, s);
		for (Scope row : rows) {
			checkCanceled();
			add(items, evalHolder(select, row));
		}
		return items;
	}

	private static void add(List<Object> items, Object value) {
		if (value != null) {
			items.add(value);
		}
	}

	/** The aliases and LET variables of the iteration levels of a FROM, in their order. */
	private static List<String> aliases(FromNode from) {
		List<String> aliases = new ArrayList<>();
		for (IterationNode level = from; level != null;
				level = level instanceof NestedIterationNode ? ((NestedIterationNode) level).getUnnestNode() : null) {
			for (IterParam param = level.getIterParam(); param != null; param = param.next()) {
				aliases.add(alias(param));
			}
			for (AbstractVariableNode variable : level.getVarNodes()) {
				if (variable instanceof LetNode) {
					aliases.add(variable.getVariable());
				}
			}
		}
		if (from.hasJoinNode()) {
			aliases.add(alias(from.getJoinNode().getIterParam()));
			for (AbstractVariableNode variable : from.getJoinNode().getVarNodes()) {
				if (variable instanceof LetNode) {
					aliases.add(variable.getVariable());
				}
			}
		}
		return aliases;
	}

	/** The tuples of one iteration level (and of the levels nested in it) for each of the outer tuples. */
	private List<Scope> iterate(NestedIterationNode level, List<Scope> outers) {
		List<Scope> tuples = new ArrayList<>();
		List<Scope> current = outers;
		for (IterParam param = level.getIterParam(); param != null; param = param.next()) {
			String alias = alias(param);
			List<Scope> next = new ArrayList<>();
			for (Scope outer : current) {
				List<Object> items = MqlValues.asList(eval(param.getSourceNode(), outer));
				if (level.hasRecursionNode()) {
					expandRecursion(level, alias, items, outer, next);
					continue;
				}
				for (int i = 0; i < items.size(); i++) {
					next.add(bind(level, alias, items.get(i), i, outer));
				}
			}
			current = next;
		}
		for (Scope tuple : current) {
			checkCanceled();
			if (!keep(level, tuple)) {
				continue;
			}
			if (level.hasUnnestNode()) {
				tuples.addAll(iterate(level.getUnnestNode(), Collections.singletonList(tuple)));
			} else {
				tuples.add(tuple);
			}
		}
		return tuples;
	}

	private static String alias(IterParam param) {
		if (param.hasAlias()) {
			return param.getAlias();
		}
		String path = param.getSourceHPath();
		return path == null ? null : MqlUtils.getImplicitAlias(path);
	}

	private Scope bind(IterationNode level, String alias, Object item, int position, Scope outer) {
		Scope tuple = new Scope(outer);
		if (alias != null) {
			tuple.names.put(alias, item);
		}
		tuple.iterationAlias = alias;
		tuple.position = position;
		if (level.hasIndexVariable()) {
			ELNode start = level.getIndexVariableNode().getELNode();
			Object first = start == null ? 0 : eval(start, outer);
			tuple.variables.put(level.getIndexVariable(), MqlValues.add(first, position));
		}
		return tuple;
	}

	/** RECURSIVE ON path: each item, then the items under its path, depth first. */
	private void expandRecursion(NestedIterationNode level, String alias, List<Object> items, Scope outer,
			List<Scope> tuples) {
		Deque<Object[]> stack = new ArrayDeque<>();
		for (int i = items.size() - 1; i >= 0; i--) {
			stack.push(new Object[] { items.get(i), 0, null });
		}
		String path = level.getRecursionNode().getSourceHPath();
		while (!stack.isEmpty()) {
			Object[] entry = stack.pop();
			Scope tuple = bind(level, alias, entry[0], tuples.size(), outer);
			if (level.getRecursionNode().hasDepthVariable()) {
				tuple.variables.put(level.getRecursionNode().getDepthVariable(), entry[1]);
			}
			if (level.getRecursionNode().hasParentVariable()) {
				tuple.variables.put(level.getRecursionNode().getParentVariable(), entry[2]);
			}
			tuples.add(tuple);
			List<Object> children = MqlValues.asList(steps(entry[0], segments(path), 0));
			for (int i = children.size() - 1; i >= 0; i--) {
				stack.push(new Object[] { children.get(i), (Integer) entry[1] + 1, entry[0] });
			}
		}
	}

	/** Evaluates the LET variables of the level in the tuple, then its WHERE. */
	private boolean keep(IterationNode level, Scope tuple) {
		for (AbstractVariableNode variable : level.getVarNodes()) {
			declare(variable, tuple);
		}
		return !level.hasWhereNode() || MqlValues.isTrue(eval(level.getWhereNode().getELNode(), tuple));
	}

	private List<Scope> join(JoinNode join, List<Scope> rows) {
		List<Scope> tuples = new ArrayList<>();
		String alias = alias(join.getIterParam());
		for (Scope row : rows) {
			boolean matched = false;
			List<Object> items = MqlValues.asList(eval(join.getSourceNode(), row));
			for (int i = 0; i < items.size(); i++) {
				Scope tuple = bind(join, alias, items.get(i), i, row);
				if (MqlValues.isTrue(eval(join.getJoinConditionNode().getELNode(), tuple)) && keep(join, tuple)) {
					tuples.add(tuple);
					matched = true;
				}
			}
			if (!matched && join.isLeftOuter()) {
				Scope tuple = bind(join, alias, null, -1, row);
				if (keep(join, tuple)) {
					tuples.add(tuple);
				}
			}
		}
		return tuples;
	}

	/** One scope for the tuples: each alias (and LET variable) holds the array of its values over them. */
	private Scope aggregate(List<Scope> tuples, List<String> aliases, Scope outer) {
		Scope group = new Scope(outer);
		group.group = tuples;
		for (String alias : aliases) {
			if (alias == null) {
				continue;
			}
			List<Object> values = new ArrayList<>();
			for (Scope tuple : tuples) {
				Object value = alias.startsWith("$") ? variable(alias, tuple) : tuple.name(alias);
				if (value != null && value != ABSENT) {
					values.add(value);
				}
			}
			(alias.startsWith("$") ? group.variables : group.names).put(alias, values);
		}
		return group;
	}

	private List<Scope> group(GroupByNode groupBy, List<Scope> rows, List<String> aliases, Scope outer) {
		Map<List<Object>, List<Scope>> groups = new LinkedHashMap<>();
		for (Scope row : rows) {
			List<Object> key = new ArrayList<>();
			for (GroupByKeyNode keyNode : groupBy.getGroupByKeys()) {
				key.add(eval(keyNode.getELNode(), row));
			}
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
		}
		List<Scope> result = new ArrayList<>();
		for (Map.Entry<List<Object>, List<Scope>> entry : groups.entrySet()) {
			Scope group = aggregate(entry.getValue(), aliases, outer);
			for (int i = 0; i < groupBy.getGroupByKeys().size(); i++) {
				GroupByKeyNode keyNode = groupBy.getGroupByKeys().get(i);
				String name = keyNode.hasAlias() ? keyNode.getAlias()
						: MqlUtils.isHPath(keyNode.getELNode())
								? MqlUtils.getImplicitAlias(keyNode.getELNode().getFirstChild().getImage())
								: null;
				if (name != null) {
					group.names.put(name, entry.getKey().get(i));
					for (Scope row : entry.getValue()) {
						row.names.put(name, entry.getKey().get(i));
					}
				}
			}
			if (groupBy.hasGroupAs()) {
				List<Object> members = new ArrayList<>();
				for (Scope row : entry.getValue()) {
					Map<String, Object> member = new LinkedHashMap<>();
					for (String alias : aliases) {
						Object value = alias == null ? null : alias.startsWith("$") ? variable(alias, row) : row.name(alias);
						if (value != null && value != ABSENT) {
							member.put(alias, value);
						}
					}
					members.add(member);
					row.names.put(groupBy.getGroupAs(), member);
				}
				group.names.put(groupBy.getGroupAs(), members);
			}
			for (AbstractVariableNode variable : groupBy.getVarNodes()) {
				declare(variable, group);
			}
			if (!groupBy.hasHavingNode() || MqlValues.isTrue(eval(groupBy.getHavingNode().getELNode(), group))) {
				result.add(group);
			}
		}
		return result;
	}

	private List<Scope> order(SelectNode select, List<Scope> rows, Scope outer) {
		List<Scope> ordered = rows;
		if (select.hasOrderByNode()) {
			Map<Scope, List<Object>> keys = new HashMap<>();
			for (Scope row : rows) {
				List<Object> key = new ArrayList<>();
				for (OrderByNode orderBy : select.getOrderByNodes()) {
					key.add(eval(orderBy.getELNode(), row));
				}
				keys.put(row, key);
			}
			ordered = new ArrayList<>(rows);
			ordered.sort((r1, r2) -> {
				for (int i = 0; i < select.getOrderByNodes().size(); i++) {
					int c = MqlValues.compare(keys.get(r1).get(i), keys.get(r2).get(i));
					if (c != 0) {
						return select.getOrderByNodes().get(i).isReversed() ? -c : c;
					}
				}
				return 0;
			});
		}
		int offset = select.hasOffsetNode() ? toInt(eval(select.getOffsetNode().getELNode(), outer)) : 0;
		int limit = select.hasLimitNode() ? toInt(eval(select.getLimitNode().getELNode(), outer)) : Integer.MAX_VALUE;
		int from = Math.min(Math.max(offset, 0), ordered.size());
		return ordered.subList(from, (int) Math.min((long) from + Math.max(limit, 0), ordered.size()));
	}

	private static int toInt(Object value) {
		return MqlValues.toDecimal(value).intValue();
	}

	// ------------------------------------------------------------------ declarations and contents

	private void declare(AbstractMqlNode declaration, Scope s) {
		if (declaration instanceof SetNode) {
			set((SetNode) declaration, s);
		} else if (declaration instanceof AbstractVariableNode) {
			AbstractVariableNode variable = (AbstractVariableNode) declaration;
			s.variables.put(variable.getVariable(), eval(variable.getELNode(), s));
		} else if (declaration instanceof WithNode) {
			WithNode with = (WithNode) declaration;
			s.variables.put(with.getVariable(), evalHolder(with, s));
		} else if (declaration instanceof ParameterizedWithNode) {
			ParameterizedWithNode paramExpr = (ParameterizedWithNode) declaration;
			s.paramExprs.put(paramExpr.getName().toLowerCase(), paramExpr);
		}
	}

	/** SET $v = e changes the variable where it is declared; SET $v.a.b = e changes a field of its record. */
	@SuppressWarnings("unchecked")
	private void set(SetNode set, Scope s) {
		if (set.getHpathNodeWithPredicates() != null) {
			throw new MqlInterpreterException("SET of a path with predicates is not supported", set.getRange());
		}
		Object value = eval(set.getELNode(), s);
		List<String> segments = segments(set.getVariable());
		String name = segments.get(0);
		Scope owner = s.variableScope(name);
		if (owner == null) {
			owner = s;
		}
		if (segments.size() == 1) {
			owner.variables.put(name, value);
			return;
		}
		Object target = owner.variables.get(name);
		if (!(target instanceof Map)) {
			target = new LinkedHashMap<String, Object>();
			owner.variables.put(name, target);
		}
		for (int i = 1; i < segments.size() - 1; i++) {
			Map<String, Object> record = (Map<String, Object>) target;
			target = record.get(segments.get(i));
			if (!(target instanceof Map)) {
				target = new LinkedHashMap<String, Object>();
				record.put(segments.get(i), target);
			}
		}
		((Map<String, Object>) target).put(segments.get(segments.size() - 1), value);
	}

	private Object evalHolder(AbstractConditionalAssignHolder holder, Scope s) {
		for (ConditionalAssignContentNode branch : holder.getConditionalAssignContentNodes()) {
			if (branch.getConditionNode() == null || MqlValues.isTrue(eval(branch.getConditionNode(), s))) {
				return evalContent(branch, s);
			}
		}
		return holder.hasAssignContentNode() ? evalContent(holder.getAssignContentNode(), s) : null;
	}

	private Object evalContent(AssignContentNode content, Scope s) {
		if (content.hasExpressionNode()) {
			return eval(content.getExpressionNode().getELNode(), s);
		}
		if (content.hasBlockNode()) {
			return evalBlock(content.getBlockNode(), s);
		}
		if (content.hasArrayNode()) {
			return evalArray(content.getArrayNode(), s);
		}
		if (content.hasSubQueryNode()) {
			return evalQuery(content.getSubQueryNode(), s);
		}
		if (content.hasMultiConditionAssignContentNode()) {
			return evalHolder(content.getMultiCondAssignContentNode(), s);
		}
		return null;
	}

	private Map<String, Object> evalBlock(BlockNode block, Scope s) {
		Scope blockScope = new Scope(s);
		Map<String, Object> record = new LinkedHashMap<>();
		for (AbstractMqlNode node : block.getMqlNodes()) {
			if (node instanceof AssignNode) {
				AssignNode assign = (AssignNode) node;
				elementPath.addLast(assign.getTargetFieldName());
				try {
					Object value = evalHolder(assign, blockScope);
					if (value != null) {
						record.put(assign.getTargetFieldName(), value);
					}
				} finally {
					elementPath.removeLast();
				}
			} else {
				declare(node, blockScope);
			}
		}
		return record;
	}

	private Object evalArray(ArrayNode array, Scope s) {
		List<Object> items = new ArrayList<>();
		for (ArrayItemNode item : array.getItemNodes()) {
			Object value = evalHolder(item, s);
			boolean query = item.hasAssignContentNode() && item.getAssignContentNode().hasSubQueryNode();
			if (query && value instanceof List) {
				items.addAll((List<?>) value);
			} else if (query && value instanceof Map && array.getMergeType() == ArrayNode.MergeType.UNION_ALL_ENTRY) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					items.add(entry(entry.getKey(), entry.getValue()));
				}
			} else {
				add(items, value);
			}
		}
		return array.getMergeType() == ArrayNode.MergeType.UNION_ALL_ENTRY ? toMap(items) : items;
	}

	private static Map<String, Object> entry(Object key, Object value) {
		Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("key", key);
		entry.put("value", value);
		return entry;
	}

	/** The map of the entries: records of a key and a value. */
	private static Map<String, Object> toMap(List<Object> entries) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Object entry : entries) {
			if (!(entry instanceof Map) || !((Map<?, ?>) entry).containsKey("key")) {
				throw new MqlInterpreterException("an entry of a map must be a record of a key and a value: " + entry);
			}
			map.put(String.valueOf(((Map<?, ?>) entry).get("key")), ((Map<?, ?>) entry).get("value"));
		}
		return map;
	}

	// ------------------------------------------------------------------ expressions

	/** The value of the expression in the scope; an error gets the range of the expression and the output element. */
	private Object eval(ELNode node, Scope s) {
		if (node == null) {
			return null;
		}
		Scope saved = scope;
		scope = s;
		try {
			return node.accept(this).getValue();
		} catch (MqlInterpreterException e) {
			if (e.getElementPath() == null) {
				e.setElementPath(currentElementPath());
			}
			throw e;
		} catch (DSLException e) {
			throw located(e.getMessage(), e.hasRange() ? e.getRange() : node.getFullRange(), e);
		} catch (Canceled e) {
			throw e;
		} catch (RuntimeException e) {
			throw located(e.getMessage() != null ? e.getMessage() : e.toString(), node.getFullRange(), e);
		} finally {
			scope = saved;
		}
	}

	private MqlInterpreterException located(String message, Range range, Throwable cause) {
		MqlInterpreterException e = new MqlInterpreterException(message, range);
		e.initCause(cause);
		e.setElementPath(currentElementPath());
		return e;
	}

	private Object value(ELNode node) {
		return node.accept(this).getValue();
	}

	private ExprValue result(Object value) {
		return valueFactory.createExprValue(value);
	}

	@Override
	public ExprValue visitRoot(ELNode node) {
		return node.hasChildren() ? node.getFirstChild().accept(this) : result(null);
	}

	@Override
	public ExprValue visitBlock(ELNode node) {
		Object value = null;
		for (ELNode child : node.getChildren()) {
			value = value(child);
		}
		return result(value);
	}

	@Override
	public ExprValue visitLiteral(ELNode node) {
		String image = node.getImage();
		switch (node.getType()) {
		case STRING_LITERAL:
			return result(ExprValueUtils.unQuote(image));
		case INTEGER_LITERAL:
			long integer = Long.parseLong(image);
			return result(integer == (int) integer ? (Object) (int) integer : (Object) integer);
		case LONG_LITERAL:
			return result(Long.parseLong(image.substring(0, image.length() - 1)));
		case FLOAT_LITERAL:
			return result(Float.parseFloat(image.substring(0, image.length() - 1)));
		case DOUBLE_LITERAL:
			return result(Double.parseDouble(image.substring(0, image.length() - 1)));
		case DECIMAL_LITERAL:
			return result(new BigDecimal(Character.isDigit(image.charAt(image.length() - 1)) ? image
					: image.substring(0, image.length() - 1)));
		case BOOLEAN_LITERAL:
			return result(Boolean.valueOf(image.toLowerCase()));
		case BYTES_LITERAL:
			String hex = image.substring(2);
			byte[] bytes = new byte[(hex.length() + 1) / 2];
			for (int i = 0; i < bytes.length; i++) {
				int end = hex.length() - 2 * (bytes.length - 1 - i);
				bytes[i] = (byte) Integer.parseInt(hex.substring(Math.max(0, end - 2), end), 16);
			}
			return result(bytes);
		default:
			return result(null);
		}
	}

	@Override
	public ExprValue visitArray(ELNode node) {
		List<Object> items = new ArrayList<>();
		for (ELNode child : node.getChildren()) {
			items.add(value(child));
		}
		return result(items);
	}

	/** An array compared with a single value holds when one of its items does. */
	@Override
	public ExprValue visitCompOp(ELNode node) {
		Object v1 = value(node.getChild(0));
		Object v2 = value(node.getChild(1));
		if (v1 instanceof List != v2 instanceof List) {
			for (Object item : MqlValues.asList(v1 instanceof List ? v1 : v2)) {
				if (MqlValues.isTrue(compare(node.getType(), v1 instanceof List ? item : v1, v1 instanceof List ? v2 : item))) {
					return result(true);
				}
			}
			return result(false);
		}
		return result(compare(node.getType(), v1, v2));
	}

	private static boolean compare(ELNodeType type, Object v1, Object v2) {
		switch (type) {
		case EQUAL:
			return MqlValues.equal(v1, v2);
		case NOT_EQUAL:
			return !MqlValues.equal(v1, v2);
		default:
			if (v1 == null || v2 == null) {
				return false;
			}
			int c = MqlValues.compare(v1, v2);
			return type == ELNodeType.LOWER_THAN ? c < 0
					: type == ELNodeType.LOWER_OR_EQUAL ? c <= 0 : type == ELNodeType.GREATER_THAN ? c > 0 : c >= 0;
		}
	}

	@Override
	public ExprValue visitAddOp(ELNode node) {
		if (node.getNbrOfChildren() == 1) {
			Object value = value(node.getChild(0));
			return result(node.getType() == ELNodeType.MINUS ? MqlValues.negate(value) : value);
		}
		Object v1 = value(node.getChild(0));
		Object v2 = value(node.getChild(1));
		return result(node.getType() == ELNodeType.PLUS ? MqlValues.add(v1, v2) : MqlValues.subtract(v1, v2));
	}

	@Override
	public ExprValue visitMultOp(ELNode node) {
		Object v1 = value(node.getChild(0));
		Object v2 = value(node.getChild(1));
		switch (node.getType()) {
		case MULTIPLY:
			return result(MqlValues.multiply(v1, v2));
		case DIVIDE:
			return result(MqlValues.divide(v1, v2));
		default:
			return result(MqlValues.modulo(v1, v2));
		}
	}

	@Override
	public ExprValue visitLogicalOp(ELNode node) {
		boolean and = node.getType() == ELNodeType.AND;
		for (ELNode child : node.getChildren()) {
			if (MqlValues.isTrue(value(child)) != and) {
				return result(!and);
			}
		}
		return result(and);
	}

	@Override
	public ExprValue visitNot(ELNode node) {
		return result(!MqlValues.isTrue(value(node.getChild(0))));
	}

	@Override
	public ExprValue visitAssignment(ELNode node) {
		String name = node.getChild(0).getImage();
		Object value = value(node.getChild(1));
		Scope owner = scope.variableScope(name);
		(owner != null ? owner : scope).variables.put(name, value);
		return result(value);
	}

	@Override
	public ExprValue visitVariable(ELNode node) {
		return result(variable(node.getImage(), scope));
	}

	private Object variable(String name, Scope s) {
		Scope owner = s.variableScope(name);
		return owner != null ? owner.variables.get(name) : context.getGlobalVariableValue(name);
	}

	@Override
	public ExprValue visitHPath(ELNode node) {
		return result(evalPath(node.getImage(), scope, node.getRange()));
	}

	/** The value of a path written as text, in the current scope (evalPath). */
	public Object evalPath(String path) {
		return evalPath(path, scope, null);
	}

	private Object evalPath(String path, Scope s, Range range) {
		List<String> segments = segments(path);
		String first = segments.get(0);
		Object value;
		if (first.startsWith("$")) {
			value = variable(first, s);
		} else {
			value = s.name(first);
			if (value == ABSENT) {
				value = s.field(first);
			}
			if (value == ABSENT) {
				throw new MqlInterpreterException("unknown name '" + first + "' in path '" + path + "'", range);
			}
		}
		return steps(value, segments, 1);
	}

	private static List<String> segments(String path) {
		List<String> segments = new ArrayList<>();
		int begin = 0;
		int dot;
		while ((dot = HPathUtils.nextDotIndex(path, begin)) >= 0) {
			segments.add(unquote(path.substring(begin, dot)));
			begin = dot + 1;
		}
		segments.add(unquote(path.substring(begin)));
		return segments;
	}

	private static String unquote(String segment) {
		return segment.length() >= 2 && segment.startsWith("`") && segment.endsWith("`")
				? segment.substring(1, segment.length() - 1)
				: segment;
	}

	/**
	 * Steps into records by field name, and from a map to its entries; a step on an array steps into each item (nested
	 * arrays are flattened).
	 */
	private static Object steps(Object value, List<String> segments, int from) {
		Object current = value;
		for (int i = from; i < segments.size() && current != null; i++) {
			current = step(current, segments.get(i));
		}
		return current;
	}

	private static Object step(Object value, String name) {
		if (value instanceof Map && ENTRY.equals(name) && !((Map<?, ?>) value).containsKey(name)) {
			List<Object> entries = new ArrayList<>();
			((Map<?, ?>) value).forEach((key, item) -> entries.add(entry(key, item)));
			return entries;
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).get(name);
		}
		if (value instanceof List) {
			List<Object> items = new ArrayList<>();
			for (Object item : (List<?>) value) {
				Object child = step(item, name);
				if (child instanceof List) {
					items.addAll((List<?>) child);
				} else if (child != null) {
					items.add(child);
				}
			}
			return items;
		}
		return null;
	}

	@Override
	public ExprValue visitFunctionCall(ELNode node) {
		String name = node.getImage();
		ELNode[] args = node.getChildren().toArray(new ELNode[0]);
		if (JavaFunction.isJavaCall(name) || JavaFunction.isJavaNew(name)) {
			return result(javaCall(JavaFunction.isJavaNew(name), args));
		}
		ExprLangFunction function = functions.getFunction(name);
		if (function == null) {
			throw new MqlInterpreterException("unknown function '" + name + "'", node.getRange());
		}
		if (function instanceof QueryLangFunction && ((QueryLangFunction) function).needExtendedCall(args)) {
			return result(((QueryLangFunction) function).extendedCall(context, this, args));
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = value(args[i]);
		}
		return result(function.call(values));
	}

	/** The number of tuples of the innermost group (count()). */
	public int getAggregationSize() {
		Scope group = group();
		if (group == null) {
			throw new MqlInterpreterException("count() is used outside of an aggregation");
		}
		return group.group.size();
	}

	/**
	 * The values of an aggregation's argument: its value in each tuple of the innermost group (where the group keys are
	 * names and the GROUP AS name is that tuple's member), else its value here.
	 */
	public Object evalAggregated(ELNode node) {
		Scope group = group();
		if (group == null) {
			return value(node);
		}
		List<Object> values = new ArrayList<>();
		for (Scope tuple : group.group) {
			values.add(eval(node, tuple));
		}
		return values;
	}

	private Scope group() {
		for (Scope s = scope; s != null; s = s.parent) {
			if (s.group != null) {
				return s;
			}
		}
		return null;
	}

	/** The position of the current item of the iteration of that alias (the innermost one for null). */
	public int getLoopIndex(String alias) {
		for (Scope s = scope; s != null; s = s.parent) {
			if (s.iterationAlias != null && (alias == null || alias.equals(s.iterationAlias))) {
				return s.position;
			}
		}
		throw new MqlInterpreterException("loopIndex: no iteration" + (alias == null ? "" : " of '" + alias + "'"));
	}

	@Override
	public ExprValue visitExternal(ELNode node) {
		if (node instanceof BaseQueryELNode) {
			return result(evalQuery(((BaseQueryELNode) node).getQueryNode(), scope));
		}
		if (node instanceof HPathNodeWithPredicates) {
			return result(evalPathWithPredicates((HPathNodeWithPredicates) node));
		}
		if (node instanceof ParameterizedWithCallNode) {
			return result(callParamExpr((ParameterizedWithCallNode) node));
		}
		throw new MqlInterpreterException("unexpected expression " + node, node.getRange());
	}

	/**
	 * a.b[p].c: in a predicate the fields of the item are names; a number selects the item at that (0-based) position, a
	 * condition keeps the items it holds for.
	 */
	private Object evalPathWithPredicates(HPathNodeWithPredicates node) {
		List<String> parts = node.getPathParts();
		Object value = evalPath(parts.get(0), scope, node.getRange());
		for (int p = 0; p < node.getPredicatesSize(); p++) {
			List<Object> items = MqlValues.asList(value);
			List<Object> kept = new ArrayList<>();
			boolean indexed = false;
			for (int i = 0; i < items.size(); i++) {
				Scope itemScope = new Scope(scope);
				if (items.get(i) instanceof Map) {
					((Map<?, ?>) items.get(i)).forEach((k, v) -> itemScope.names.put(String.valueOf(k), v));
				}
				itemScope.iterationAlias = "";
				itemScope.position = i;
				Object predicate = eval(node.getPredicates().get(p), itemScope);
				if (predicate instanceof Number) {
					indexed = true;
					if (MqlValues.toDecimal(predicate).intValue() == i) {
						kept.add(items.get(i));
					}
				} else if (MqlValues.isTrue(predicate)) {
					kept.add(items.get(i));
				}
			}
			value = indexed ? (kept.isEmpty() ? null : kept.get(0)) : kept;
			String rest = p + 1 < parts.size() ? parts.get(p + 1) : "";
			if (!rest.isEmpty()) {
				value = steps(value, segments(rest.substring(1)), 0);
			}
		}
		return value;
	}

	private Object callParamExpr(ParameterizedWithCallNode call) {
		ParameterizedWithNode definition = null;
		for (Scope s = scope; s != null && definition == null; s = s.parent) {
			definition = s.paramExprs.get(call.getName().toLowerCase());
		}
		if (definition == null) {
			throw new MqlInterpreterException("unknown parameterized expression '" + call.getName() + "'",
					call.getNameRange());
		}
		ELNode[] args = call.getParameterNodes();
		if (args.length != definition.getNbrOfParameters()) {
			throw new MqlInterpreterException(call.getName() + ": " + definition.getNbrOfParameters()
					+ " argument(s) expected, " + args.length + " given", call.getRange());
		}
		Scope callScope = new Scope(scope);
		for (int i = 0; i < args.length; i++) {
			callScope.names.put(definition.getParameters().get(i), value(args[i]));
		}
		return evalHolder(definition, callScope);
	}

	@Override
	public ExprValue visitIfThenElse(ELNode node) {
		ELNode condition = node.getFirstChild(ELNodeType.CONDITION);
		ELNode branch = MqlValues.isTrue(value(condition.getFirstChild())) ? node.getFirstChild(ELNodeType.THEN)
				: node.getFirstChild(ELNodeType.ELSE);
		return result(branch == null ? null : value(branch.getFirstChild()));
	}

	@Override
	public ExprValue visitSwitchCases(ELNode node) {
		Object value = value(node.getFirstChild(ELNodeType.CONDITION).getFirstChild());
		for (ELNode caseNode : node.getChildren(ELNodeType.CASE)) {
			if (MqlValues.equal(value, value(caseNode.getChild(0)))) {
				return result(value(caseNode.getChild(1)));
			}
		}
		ELNode defaultNode = node.getFirstChild(ELNodeType.DEFAULT);
		return result(defaultNode == null ? null : value(defaultNode.getFirstChild()));
	}

	// ------------------------------------------------------------------ java:call and java:new

	/**
	 * java:call(target, 'method', args...): a method of the target object, or a static one when the target names a class;
	 * java:new('class', args...): a new instance. Only when the expression context allows Java calls.
	 */
	private Object javaCall(boolean create, ELNode[] args) {
		String name = create ? JavaFunction.JAVA_NEW : JavaFunction.JAVA_CALL;
		if (!functions.isJavaCallAllowed()) {
			throw new MqlInterpreterException(name + " is not allowed in this run");
		}
		int fixed = create ? 1 : 2;
		if (args.length < fixed) {
			throw new MqlInterpreterException(name + ": at least " + fixed + " argument(s) expected");
		}
		Object target = value(args[0]);
		Object[] values = new Object[args.length - fixed];
		for (int i = 0; i < values.length; i++) {
			values[i] = value(args[i + fixed]);
		}
		try {
			if (create) {
				Class<?> type = loadClass(String.valueOf(target));
				for (Constructor<?> constructor : type.getConstructors()) {
					Object[] converted = convert(constructor, values);
					if (converted != null) {
						return constructor.newInstance(converted);
					}
				}
				throw new MqlInterpreterException(name + ": no constructor of " + type.getName() + " takes those arguments");
			}
			String methodName = String.valueOf(value(args[1]));
			Class<?> type = target == null ? null : target.getClass();
			Object instance = target;
			if (target instanceof String) {
				try {
					type = loadClass((String) target);
					instance = null;
				} catch (ClassNotFoundException e) {
					// a method of the string itself
				}
			}
			if (type == null) {
				return null;
			}
			for (Method method : type.getMethods()) {
				if (method.getName().equals(methodName) && (instance != null || Modifier.isStatic(method.getModifiers()))) {
					Object[] converted = convert(method, values);
					if (converted != null) {
						return method.invoke(instance, converted);
					}
				}
			}
			throw new MqlInterpreterException(name + ": no method " + methodName + " of " + type.getName()
					+ " takes those arguments");
		} catch (InvocationTargetException e) {
			throw new MqlInterpreterException(name + ": " + e.getTargetException(), e.getTargetException());
		} catch (ReflectiveOperationException e) {
			throw new MqlInterpreterException(name + ": " + e, e);
		}
	}

	private Class<?> loadClass(String className) throws ClassNotFoundException {
		ClassLoader loader = functions.getJavaClassLoader() != null ? functions.getJavaClassLoader()
				: Thread.currentThread().getContextClassLoader();
		return Class.forName(className, true, loader != null ? loader : getClass().getClassLoader());
	}

	/** The values converted to the parameter types (numbers between number types), or null when they do not fit. */
	private static Object[] convert(Executable executable, Object[] values) {
		Class<?>[] types = executable.getParameterTypes();
		if (types.length != values.length) {
			return null;
		}
		Object[] converted = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			Class<?> type = box(types[i]);
			Object value = values[i];
			if (value == null ? types[i].isPrimitive() : !type.isInstance(value) && !(value instanceof Number
					&& Number.class.isAssignableFrom(type))) {
				return null;
			}
			if (value instanceof Number && !type.isInstance(value)) {
				BigDecimal d = MqlValues.toDecimal(value);
				value = type == Integer.class ? (Object) d.intValue() : type == Long.class ? (Object) d.longValue()
						: type == Double.class ? (Object) d.doubleValue() : type == Float.class ? (Object) d.floatValue()
								: type == Short.class ? (Object) d.shortValue() : type == Byte.class ? (Object) d.byteValue()
										: type == BigDecimal.class ? (Object) d : null;
				if (value == null) {
					return null;
				}
			}
			converted[i] = value;
		}
		return converted;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		return type == int.class ? Integer.class : type == long.class ? Long.class : type == double.class ? Double.class
				: type == float.class ? Float.class : type == boolean.class ? Boolean.class
						: type == short.class ? Short.class : type == byte.class ? Byte.class : Character.class;
	}
}
