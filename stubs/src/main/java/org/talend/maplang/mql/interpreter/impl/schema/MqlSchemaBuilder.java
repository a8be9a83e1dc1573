// Stand-in for the DSQL language library (not served): types a schema of another kind as an MqlSchema, reading it through
// its content provider. Named records are typed once, so a recursive record refers to itself.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;
import org.talend.maplang.mql.schema.MqlSchema.SchemaType;

public class MqlSchemaBuilder<T> {

	private final MqlInterpreterContext context;
	private final SchemaContentProvider<T> provider;
	private final Deque<MqlSchema> results = new ArrayDeque<>();
	private final Map<String, RecordMqlSchema> namedRecords = new HashMap<>();

	public MqlSchemaBuilder(MqlInterpreterContext context, SchemaContentProvider<T> provider) {
		this.context = context;
		this.provider = provider;
	}

	public MqlInterpreterContext getContext() {
		return context;
	}

	public MqlSchema buildMqlSchema(T schema) {
		return buildMqlSchema(schema, null);
	}

	public MqlSchema buildMqlSchema(T schema, ProgressMonitor monitor) {
		results.clear();
		namedRecords.clear();
		visitSchema(schema, monitor);
		return results.pop();
	}

	private MqlSchema visit(T schema, ProgressMonitor monitor) {
		visitSchema(schema, monitor);
		return results.pop();
	}

	/** Types the schema and pushes the result for the caller to take. */
	protected void visitSchema(T schema, ProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			results.push(MqlSchemaConstants.UNKNOWN_SCHEMA);
			return;
		}
		T s = provider.clean(schema);
		MqlSchema result;
		if (s == null) {
			result = MqlSchemaConstants.UNKNOWN_SCHEMA;
		} else if (provider.isRecord(s)) {
			result = visitRecord(s, monitor);
		} else if (provider.isArray(s)) {
			result = new ArrayMqlSchema(visit(provider.getElementType(s), monitor));
		} else if (provider.isMap(s)) {
			result = ArrayMqlSchema.createMapSchema(visit(provider.getValueType(s), monitor));
		} else if (provider.isChoice(s)) {
			ChoiceMqlSchema choice = new ChoiceMqlSchema();
			for (int i = 0; i < provider.getNbrOfAlternatives(s); i++) {
				choice.addAlternative(visit(provider.getAlternativeSchema(s, i), monitor));
			}
			result = choice;
		} else if (provider.isEnum(s)) {
			List<String> symbols = provider.getSymbols(s);
			result = new EnumMqlSchema(provider.hasName(s) ? provider.getName(s, true) : null,
					visit(provider.getSymbolType(s), monitor), symbols);
		} else if (provider.isPrimitive(s)) {
			SchemaType type = provider.getPrimitiveType(s);
			result = type == SchemaType.DECIMAL ? MqlSchemaConstants.createDecimalSchema(provider.getDecimalScale(s))
					: MqlSchemaConstants.getPrimitiveSchema(type);
		} else {
			result = MqlSchemaConstants.UNKNOWN_SCHEMA;
		}
		results.push(result);
	}

	private MqlSchema visitRecord(T record, ProgressMonitor monitor) {
		String name = provider.hasName(record) ? provider.getName(record, true) : null;
		if (name != null && namedRecords.containsKey(name)) {
			return namedRecords.get(name);
		}
		RecordMqlSchema result = new RecordMqlSchema(name);
		if (name != null) {
			namedRecords.put(name, result);
		}
		for (String fieldName : provider.getFieldNames(record)) {
			MqlSchema fieldSchema = visit(provider.getFieldSchema(record, fieldName), monitor);
			result.addField(provider.getDsqlFieldName(record, fieldName), provider.getOriginalFieldName(record, fieldName),
					fieldSchema, provider.isOptionalField(record, fieldName));
		}
		return result;
	}
}
