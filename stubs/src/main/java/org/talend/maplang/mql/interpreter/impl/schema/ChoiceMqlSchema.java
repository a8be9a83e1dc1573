// Stand-in for the DSQL language library (not served): the schema of a value of one of several types; merge joins the
// schemas of the values one place may hold.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.talend.maplang.mql.schema.MqlSchema;

public class ChoiceMqlSchema extends AbstractMqlSchema {

	private final List<MqlSchema> alternatives = new ArrayList<>();

	public ChoiceMqlSchema(MqlSchema... alternatives) {
		super(SchemaType.CHOICE);
		for (MqlSchema alternative : alternatives) {
			addAlternative(alternative);
		}
	}

	/** Adds the schema (the alternatives of a choice one by one) unless an equal one is there. */
	public void addAlternative(MqlSchema alternative) {
		if (alternative instanceof ChoiceMqlSchema) {
			((ChoiceMqlSchema) alternative).alternatives.forEach(this::addAlternative);
		} else if (!alternatives.contains(alternative)) {
			alternatives.add(alternative);
		}
	}

	public List<MqlSchema> getAlternatives() {
		return alternatives;
	}

	/**
	 * The schema of a place holding values of both schemas: null and unknown give way to the other, integers widen to
	 * longs and decimals, records join their fields (optional where one lacks them), arrays join their items; else a
	 * choice of both.
	 */
	public static MqlSchema merge(MqlSchema s1, MqlSchema s2) {
		if (s1 == null || s1.getSchemaType() == SchemaType.NULL || s1.getSchemaType() == SchemaType.UNKNOWN) {
			return s2 != null ? s2 : s1;
		}
		if (s2 == null || s2.getSchemaType() == SchemaType.NULL || s2.getSchemaType() == SchemaType.UNKNOWN
				|| s1.equals(s2)) {
			return s1;
		}
		SchemaType t1 = s1.getSchemaType();
		SchemaType t2 = s2.getSchemaType();
		if (t1.isNumeric() && t2.isNumeric() && s1 instanceof PrimitiveMqlSchema && s2 instanceof PrimitiveMqlSchema) {
			return t1.ordinal() >= t2.ordinal() ? s1 : s2;
		}
		if (t1 == SchemaType.RECORD && t2 == SchemaType.RECORD && s1 instanceof RecordMqlSchema
				&& s2 instanceof RecordMqlSchema) {
			RecordMqlSchema r1 = (RecordMqlSchema) s1;
			RecordMqlSchema r2 = (RecordMqlSchema) s2;
			RecordMqlSchema merged = new RecordMqlSchema(r1.getName());
			for (RecordMqlSchema.Field f1 : r1.getFields()) {
				RecordMqlSchema.Field f2 = r2.getField(f1.getName());
				merged.addField(f1.getName(), f1.getOriginalName(),
						f2 == null ? f1.getSchema() : merge(f1.getSchema(), f2.getSchema()),
						f2 == null || f1.isOptional() || f2.isOptional());
			}
			for (RecordMqlSchema.Field f2 : r2.getFields()) {
				if (r1.getField(f2.getName()) == null) {
					merged.addField(f2.getName(), f2.getOriginalName(), f2.getSchema(), true);
				}
			}
			return merged;
		}
		if (t1 == SchemaType.ARRAY && t2 == SchemaType.ARRAY && s1 instanceof ArrayMqlSchema
				&& s2 instanceof ArrayMqlSchema
				&& ((ArrayMqlSchema) s1).isMapEntries() == ((ArrayMqlSchema) s2).isMapEntries()) {
			ArrayMqlSchema merged = new ArrayMqlSchema(
					merge(((ArrayMqlSchema) s1).getItemSchema(), ((ArrayMqlSchema) s2).getItemSchema()));
			merged.setMapEntries(((ArrayMqlSchema) s1).isMapEntries());
			return merged;
		}
		return new ChoiceMqlSchema(s1, s2);
	}

	@Override
	protected void print(StringBuilder buf, Set<String> printedRecords) {
		buf.append("choice<");
		for (int i = 0; i < alternatives.size(); i++) {
			buf.append(i > 0 ? "|" : "");
			print(alternatives.get(i), buf, printedRecords);
		}
		buf.append('>');
	}
}
