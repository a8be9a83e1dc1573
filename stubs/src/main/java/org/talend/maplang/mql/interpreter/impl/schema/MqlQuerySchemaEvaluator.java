// Stand-in for the DSQL language library (not served): types a DSQL script from the schemas of its inputs, by the rules of the
// interpreter: a block gives a record (a field under a condition without ELSE is optional), a SELECT with FROM an array of its
// content (one value when it aggregates all its iterations), SELECT ENTRY a map, paths the schemas they reach.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.function.JavaFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.hpath.HPathUtils;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.impl.MqlAggregationContextEvaluator;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractMqlNode;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BaseQueryELNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.ParameterizedWithCallNode;
import org.talend.maplang.mql.parser.model.ParameterizedWithNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.ScriptNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.WithNode;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.MqlSchema.SchemaType;

public class MqlQuerySchemaEvaluator implements ExprModelVisitor<MqlSchema> {

	/** The schemas bound at one level. */
	private static final class Types {
		final Types parent;
		final Map<String, MqlSchema> names = new HashMap<>();
		final Map<String, MqlSchema> variables = new HashMap<>();
		final Map<String, ParameterizedWithNode> paramExprs = new HashMap<>();
		/** Of a group: the types of one of its rows, where an aggregation's argument is typed. */
		Types row;

		Types(Types parent) {
			this.parent = parent;
		}

		MqlSchema name(String name) {
			for (Types t = this; t != null; t = t.parent) {
				if (t.names.containsKey(name)) {
					return t.names.get(name);
				}
			}
			return null;
		}

		MqlSchema variable(String name) {
			for (Types t = this; t != null; t = t.parent) {
				if (t.variables.containsKey(name)) {
					return t.variables.get(name);
				}
			}
			return null;
		}
	}

	private final MqlInterpreterContext context;
	private final ExprLangContext functions;
	private Types types;

	public MqlQuerySchemaEvaluator(MqlInterpreterContext context) {
		this.context = context;
		this.functions = context.getExprLangContext();
	}

	public MqlSchema getSchema(ScriptNode script, Map<String, MqlSchema> inputSchemas) {
		Types root = new Types(null);
		inputSchemas.forEach((name, schema) -> root.names.put(name,
				schema != null ? schema : MqlSchemaConstants.UNKNOWN_SCHEMA));
		return query(script.getQueryNode(), root);
	}

	private static MqlSchema orUnknown(MqlSchema schema) {
		return schema != null ? schema : MqlSchemaConstants.UNKNOWN_SCHEMA;
	}

	private static MqlSchema itemOf(MqlSchema schema) {
		return schema instanceof ArrayMqlSchema ? ((ArrayMqlSchema) schema).getItemSchema() : orUnknown(schema);
	}

	private MqlSchema query(QueryNode query, Types outer) {
		Types t = new Types(outer);
		for (ParameterizedWithNode paramExpr : query.getParameterizedWithNodes()) {
			t.paramExprs.put(paramExpr.getName().toLowerCase(), paramExpr);
		}
		query.getVarNodes().forEach(declaration -> declare(declaration, t));
		List<SelectNode> selects = query.getSelectNodes();
		boolean entries = false;
		MqlSchema item = null;
		for (SelectNode select : selects) {
			MqlSchema selectItem = select(select, t);
			if (selects.size() == 1 && isSingle(select) && !select.isMapEntry()) {
				return selectItem;
			}
			item = ChoiceMqlSchema.merge(item, selectItem);
			entries |= select.isMapEntry();
		}
		return entries ? ArrayMqlSchema.createMapSchema(valueOfEntry(item)) : new ArrayMqlSchema(item);
	}

	private static MqlSchema valueOfEntry(MqlSchema entry) {
		return entry instanceof RecordMqlSchema ? orUnknown(((RecordMqlSchema) entry).getFieldSchema("value"))
				: MqlSchemaConstants.UNKNOWN_SCHEMA;
	}

	private boolean isSingle(SelectNode select) {
		return !select.hasFromNode() || new MqlAggregationContextEvaluator(context).getAggregationContext(select).isFull();
	}

	/** The schema of one item of the select. */
	private MqlSchema select(SelectNode select, Types outer) {
		if (!select.hasFromNode()) {
			return holder(select, outer);
		}
		FromNode from = select.getFromNode();
		Types tuple = new Types(outer);
		for (IterationNode level = from; level != null;
				level = level instanceof NestedIterationNode ? ((NestedIterationNode) level).getUnnestNode() : null) {
			iteration(level, tuple);
		}
		if (from.hasJoinNode()) {
			iteration(from.getJoinNode(), tuple);
		}
		if (!from.hasGroupByNode() && !isSingle(select)) {
			return holder(select, tuple);
		}
		Types group = new Types(outer);
		group.row = new Types(tuple);
		tuple.names.forEach((name, schema) -> group.names.put(name, new ArrayMqlSchema(schema)));
		tuple.variables.forEach((name, schema) -> group.variables.put(name, new ArrayMqlSchema(schema)));
		if (from.hasGroupByNode()) {
			for (GroupByKeyNode key : from.getGroupByNode().getGroupByKeys()) {
				String name = key.hasAlias() ? key.getAlias()
						: MqlUtils.isHPath(key.getELNode())
								? MqlUtils.getImplicitAlias(key.getELNode().getFirstChild().getImage())
								: null;
				if (name != null) {
					group.names.put(name, expr(key.getELNode(), tuple));
					group.row.names.put(name, group.names.get(name));
				}
			}
			if (from.getGroupByNode().hasGroupAs()) {
				RecordMqlSchema member = new RecordMqlSchema();
				tuple.names.forEach(member::addField);
				tuple.variables.forEach(member::addField);
				group.names.put(from.getGroupByNode().getGroupAs(), new ArrayMqlSchema(member));
				group.row.names.put(from.getGroupByNode().getGroupAs(), member);
			}
			from.getGroupByNode().getVarNodes().forEach(variable -> declare(variable, group));
		}
		return holder(select, group);
	}

	private void iteration(IterationNode level, Types tuple) {
		for (IterParam param = level.getIterParam(); param != null; param = param.next()) {
			String alias = param.hasAlias() ? param.getAlias()
					: param.getSourceHPath() != null ? MqlUtils.getImplicitAlias(param.getSourceHPath()) : null;
			MqlSchema source = expr(param.getSourceNode(), tuple);
			if (alias != null) {
				tuple.names.put(alias, itemOf(source));
			}
		}
		if (level.hasIndexVariable()) {
			tuple.variables.put(level.getIndexVariable(), MqlSchemaConstants.INTEGER_SCHEMA);
		}
		if (level instanceof NestedIterationNode && ((NestedIterationNode) level).hasRecursionNode()) {
			NestedIterationNode nested = (NestedIterationNode) level;
			if (nested.getRecursionNode().hasDepthVariable()) {
				tuple.variables.put(nested.getRecursionNode().getDepthVariable(), MqlSchemaConstants.INTEGER_SCHEMA);
			}
		}
		level.getVarNodes().forEach(variable -> declare(variable, tuple));
	}

	private void declare(AbstractMqlNode declaration, Types t) {
		if (declaration instanceof AbstractVariableNode) {
			AbstractVariableNode variable = (AbstractVariableNode) declaration;
			if (!variable.getVariable().contains(".")) {
				t.variables.put(variable.getVariable(), expr(variable.getELNode(), t));
			}
		} else if (declaration instanceof WithNode) {
			t.variables.put(((WithNode) declaration).getVariable(), holder((WithNode) declaration, t));
		} else if (declaration instanceof ParameterizedWithNode) {
			ParameterizedWithNode paramExpr = (ParameterizedWithNode) declaration;
			t.paramExprs.put(paramExpr.getName().toLowerCase(), paramExpr);
		}
	}

	/** The merged schema of the branches; see isOptional. */
	private MqlSchema holder(AbstractConditionalAssignHolder holder, Types t) {
		MqlSchema schema = null;
		for (ConditionalAssignContentNode branch : holder.getConditionalAssignContentNodes()) {
			schema = ChoiceMqlSchema.merge(schema, content(branch, t));
		}
		if (holder.hasAssignContentNode()) {
			schema = ChoiceMqlSchema.merge(schema, content(holder.getAssignContentNode(), t));
		}
		return orUnknown(schema);
	}

	private static boolean isOptional(AbstractConditionalAssignHolder holder) {
		return holder.hasConditionalAssignContentNodes() && !holder.hasAssignContentNode();
	}

	private MqlSchema content(AssignContentNode content, Types t) {
		if (content.hasExpressionNode()) {
			return expr(content.getExpressionNode().getELNode(), t);
		}
		if (content.hasBlockNode()) {
			Types block = new Types(t);
			RecordMqlSchema record = new RecordMqlSchema();
			for (AbstractMqlNode node : content.getBlockNode().getMqlNodes()) {
				if (node instanceof AssignNode) {
					AssignNode assign = (AssignNode) node;
					record.addField(assign.getTargetFieldName(), holder(assign, block), isOptional(assign));
				} else {
					declare(node, block);
				}
			}
			return record;
		}
		if (content.hasArrayNode()) {
			MqlSchema item = null;
			for (ArrayItemNode itemNode : content.getArrayNode().getItemNodes()) {
				MqlSchema itemSchema = holder(itemNode, t);
				boolean query = itemNode.hasAssignContentNode() && itemNode.getAssignContentNode().hasSubQueryNode();
				item = ChoiceMqlSchema.merge(item, query ? itemOf(itemSchema) : itemSchema);
			}
			return content.getArrayNode().getMergeType() == org.talend.maplang.mql.parser.model.ArrayNode.MergeType.UNION_ALL_ENTRY
					? ArrayMqlSchema.createMapSchema(valueOfEntry(item))
					: new ArrayMqlSchema(item);
		}
		if (content.hasSubQueryNode()) {
			return query(content.getSubQueryNode(), t);
		}
		if (content.hasMultiConditionAssignContentNode()) {
			return holder(content.getMultiCondAssignContentNode(), t);
		}
		return MqlSchemaConstants.UNKNOWN_SCHEMA;
	}

	// ------------------------------------------------------------------ expressions

	private MqlSchema expr(ELNode node, Types t) {
		if (node == null) {
			return MqlSchemaConstants.UNKNOWN_SCHEMA;
		}
		Types saved = types;
		types = t;
		try {
			return orUnknown(node.accept(this));
		} finally {
			types = saved;
		}
	}

	private MqlSchema child(ELNode node, int index) {
		return orUnknown(node.getChild(index).accept(this));
	}

	@Override
	public MqlSchema visitRoot(ELNode node) {
		return node.hasChildren() ? node.getFirstChild().accept(this) : null;
	}

	@Override
	public MqlSchema visitBlock(ELNode node) {
		MqlSchema schema = null;
		for (ELNode child : node.getChildren()) {
			schema = child.accept(this);
		}
		return schema;
	}

	@Override
	public MqlSchema visitLiteral(ELNode node) {
		switch (node.getType()) {
		case STRING_LITERAL:
			return MqlSchemaConstants.STRING_SCHEMA;
		case INTEGER_LITERAL:
			return MqlSchemaConstants.INTEGER_SCHEMA;
		case LONG_LITERAL:
			return MqlSchemaConstants.LONG_SCHEMA;
		case FLOAT_LITERAL:
			return MqlSchemaConstants.FLOAT_SCHEMA;
		case DOUBLE_LITERAL:
			return MqlSchemaConstants.DOUBLE_SCHEMA;
		case DECIMAL_LITERAL:
			return MqlSchemaConstants.DECIMAL_SCHEMA;
		case BOOLEAN_LITERAL:
			return MqlSchemaConstants.BOOLEAN_SCHEMA;
		case BYTES_LITERAL:
			return MqlSchemaConstants.BYTES_SCHEMA;
		default:
			return MqlSchemaConstants.NULL_SCHEMA;
		}
	}

	@Override
	public MqlSchema visitArray(ELNode node) {
		MqlSchema item = null;
		for (ELNode child : node.getChildren()) {
			item = ChoiceMqlSchema.merge(item, child.accept(this));
		}
		return new ArrayMqlSchema(item);
	}

	@Override
	public MqlSchema visitCompOp(ELNode node) {
		return MqlSchemaConstants.BOOLEAN_SCHEMA;
	}

	@Override
	public MqlSchema visitAddOp(ELNode node) {
		if (node.getNbrOfChildren() == 1) {
			return child(node, 0);
		}
		MqlSchema s1 = child(node, 0);
		MqlSchema s2 = child(node, 1);
		if (node.getType() == ELNodeType.PLUS
				&& (s1.getSchemaType() == SchemaType.STRING || s2.getSchemaType() == SchemaType.STRING)) {
			return MqlSchemaConstants.STRING_SCHEMA;
		}
		return numeric(s1, s2, false);
	}

	@Override
	public MqlSchema visitMultOp(ELNode node) {
		return numeric(child(node, 0), child(node, 1), node.getType() == ELNodeType.DIVIDE);
	}

	/** The wider of two numeric schemas; an integral division gives a decimal. */
	private static MqlSchema numeric(MqlSchema s1, MqlSchema s2, boolean division) {
		if (!s1.getSchemaType().isNumeric() || !s2.getSchemaType().isNumeric()) {
			return MqlSchemaConstants.UNKNOWN_SCHEMA;
		}
		SchemaType wider = s1.getSchemaType().ordinal() >= s2.getSchemaType().ordinal() ? s1.getSchemaType()
				: s2.getSchemaType();
		if (division && (wider == SchemaType.INTEGER || wider == SchemaType.LONG)) {
			wider = SchemaType.DECIMAL;
		}
		return MqlSchemaConstants.getPrimitiveSchema(wider);
	}

	@Override
	public MqlSchema visitLogicalOp(ELNode node) {
		return MqlSchemaConstants.BOOLEAN_SCHEMA;
	}

	@Override
	public MqlSchema visitNot(ELNode node) {
		return MqlSchemaConstants.BOOLEAN_SCHEMA;
	}

	@Override
	public MqlSchema visitAssignment(ELNode node) {
		MqlSchema value = child(node, 1);
		types.variables.put(node.getChild(0).getImage(), value);
		return value;
	}

	@Override
	public MqlSchema visitVariable(ELNode node) {
		return types.variable(node.getImage());
	}

	@Override
	public MqlSchema visitHPath(ELNode node) {
		return path(node.getImage());
	}

	private MqlSchema path(String path) {
		int dot = HPathUtils.nextDotIndex(path, 0);
		String first = unquote(dot < 0 ? path : path.substring(0, dot));
		MqlSchema schema = first.startsWith("$") ? types.variable(first) : types.name(first);
		return dot < 0 ? schema : steps(schema, path.substring(dot + 1));
	}

	private static String unquote(String segment) {
		return segment.length() >= 2 && segment.startsWith("`") && segment.endsWith("`")
				? segment.substring(1, segment.length() - 1)
				: segment;
	}

	/** Steps into record fields; a step into an array gives the array of what the step reaches in its items. */
	private static MqlSchema steps(MqlSchema schema, String rest) {
		MqlSchema current = schema;
		int begin = 0;
		while (current != null && begin <= rest.length()) {
			int dot = HPathUtils.nextDotIndex(rest, begin);
			String segment = unquote(dot < 0 ? rest.substring(begin) : rest.substring(begin, dot));
			current = step(current, segment);
			if (dot < 0) {
				break;
			}
			begin = dot + 1;
		}
		return current;
	}

	private static MqlSchema step(MqlSchema schema, String name) {
		if (schema instanceof RecordMqlSchema) {
			return ((RecordMqlSchema) schema).getFieldSchema(name);
		}
		if (schema instanceof ArrayMqlSchema) {
			MqlSchema item = step(((ArrayMqlSchema) schema).getItemSchema(), name);
			return item == null ? null : new ArrayMqlSchema(itemOf(item));
		}
		return schema == null || schema.getSchemaType().isUnknown() ? MqlSchemaConstants.UNKNOWN_SCHEMA : null;
	}

	@Override
	public MqlSchema visitFunctionCall(ELNode node) {
		String name = node.getImage();
		if (JavaFunction.isJavaCall(name) || JavaFunction.isJavaNew(name)) {
			return MqlSchemaConstants.STRING_SCHEMA;
		}
		ExprLangFunction function = functions.getFunction(name);
		Types row = null;
		if (function instanceof QueryLangFunction
				&& ((QueryLangFunction) function).isAggregation(node.getChildren().toArray(new ELNode[0]))) {
			for (Types t = types; t != null && row == null; t = t.parent) {
				row = t.row;
			}
		}
		MqlSchema[] args = new MqlSchema[node.getNbrOfChildren()];
		for (int i = 0; i < args.length; i++) {
			args[i] = row != null ? expr(node.getChild(i), row) : child(node, i);
		}
		if (function instanceof QueryLangFunction) {
			QueryLangFunction queryLangFunction = (QueryLangFunction) function;
			return queryLangFunction.isResultSchemaConstant() ? queryLangFunction.getResultSchema()
					: queryLangFunction.getResultSchema(args);
		}
		if (function != null && function.getResultClass() != null) {
			return MqlSchemaConstants.getSchema(function.getResultClass());
		}
		MqlSchema merged = null;
		for (MqlSchema arg : args) {
			merged = ChoiceMqlSchema.merge(merged, arg);
		}
		return merged;
	}

	@Override
	public MqlSchema visitExternal(ELNode node) {
		if (node instanceof BaseQueryELNode) {
			return query(((BaseQueryELNode) node).getQueryNode(), types);
		}
		if (node instanceof HPathNodeWithPredicates) {
			HPathNodeWithPredicates path = (HPathNodeWithPredicates) node;
			MqlSchema schema = path(path.getPathParts().get(0));
			for (int p = 0; p < path.getPredicatesSize(); p++) {
				ELNode predicate = path.getPredicates().get(p);
				Types itemTypes = new Types(types);
				MqlSchema item = itemOf(schema);
				if (item instanceof RecordMqlSchema) {
					((RecordMqlSchema) item).getFields().forEach(f -> itemTypes.names.put(f.getName(), f.getSchema()));
				}
				if (expr(predicate, itemTypes).getSchemaType().isNumeric()) {
					schema = item;
				}
				String rest = p + 1 < path.getPathParts().size() ? path.getPathParts().get(p + 1) : "";
				if (!rest.isEmpty()) {
					schema = steps(schema, rest.substring(1));
				}
			}
			return schema;
		}
		if (node instanceof ParameterizedWithCallNode) {
			ParameterizedWithCallNode call = (ParameterizedWithCallNode) node;
			ParameterizedWithNode definition = null;
			for (Types t = types; t != null && definition == null; t = t.parent) {
				definition = t.paramExprs.get(call.getName().toLowerCase());
			}
			if (definition == null) {
				return MqlSchemaConstants.UNKNOWN_SCHEMA;
			}
			Types callTypes = new Types(types);
			for (int i = 0; i < call.getNbrOfChildren() && i < definition.getNbrOfParameters(); i++) {
				callTypes.names.put(definition.getParameters().get(i), child(call, i));
			}
			return holder(definition, callTypes);
		}
		return MqlSchemaConstants.UNKNOWN_SCHEMA;
	}

	@Override
	public MqlSchema visitIfThenElse(ELNode node) {
		ELNode then = node.getFirstChild(ELNodeType.THEN);
		ELNode otherwise = node.getFirstChild(ELNodeType.ELSE);
		return ChoiceMqlSchema.merge(then == null ? null : child(then, 0), otherwise == null ? null : child(otherwise, 0));
	}

	@Override
	public MqlSchema visitSwitchCases(ELNode node) {
		MqlSchema schema = null;
		for (ELNode caseNode : node.getChildren(ELNodeType.CASE)) {
			schema = ChoiceMqlSchema.merge(schema, child(caseNode, 1));
		}
		ELNode defaultNode = node.getFirstChild(ELNodeType.DEFAULT);
		return ChoiceMqlSchema.merge(schema, defaultNode == null ? null : child(defaultNode, 0));
	}
}
