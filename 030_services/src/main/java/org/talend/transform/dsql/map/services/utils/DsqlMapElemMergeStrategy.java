/*
 * Merges two DSQLMapElem schema trees into one by dispatching on their element type and writing
 * the result into an InternalDsqlMapElemBuilder. Nested parts (array items, map values, record
 * fields, choice alternatives) are merged into fresh builders, and each finished root is then
 * visited into the parent builder. Types that cannot be unified become a choice, and records are
 * unified only when enough of their fields are shared. The factory and the current copyListener
 * are handed to every copy and every builder this class creates, so the listener and the
 * common-fields limit should be set before merging.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapDecimal;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnumBase;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

/**
 * Strategy for merging two {@link DSQLMapElem}s into one new {@link DSQLMapElem}.
 */
public class DsqlMapElemMergeStrategy {

	/**
	 * Read each time a copy or a new builder is made, so changing it between merges affects only
	 * later calls.
	 */
	private DsqlMapElemUtils.DSQLMapElemCopyListener copyListener;
	
	public void setCopyListener(DsqlMapElemUtils.DSQLMapElemCopyListener copyListener) {
		this.copyListener = copyListener;
	}
	
	/**
	 * Minimum share of common fields for two records to be unified. See mergeRecordsFields for how
	 * the share is computed.
	 */
	private static final float DEFAULT_COMMON_FIELDS_LIMIT = 0.5f;
	private float commonFieldsLimit = DEFAULT_COMMON_FIELDS_LIMIT;

	public void setCommonFieldsLimit(float commonFieldsLimit) {
		this.commonFieldsLimit = commonFieldsLimit;
	}
	
	private DSQLMapElemFactory factory;

	public DsqlMapElemMergeStrategy(DSQLMapElemFactory factory) {
		this.factory = factory;
	}
	
	/**
	 * Merge two {@link DSQLMapElem}s.
	 * @return the merged element, or null if they could not be merged
	 */
	public DSQLMapElem merge(DSQLMapElem mapElem1, DSQLMapElem mapElem2) {
		// Create elemBuilder
		InternalDsqlMapElemBuilder dsqlMapElemBuilder = getDsqlMapElemBuilder();
		// Merge into root
		boolean merged = merge(mapElem1, mapElem2, dsqlMapElemBuilder);
		// A false result reaches here for example when both inputs are unknown references;
		// incompatible types still give a choice.
		return merged ? dsqlMapElemBuilder.getRootDsqlMapElem() : null;
	}

	public boolean merge(DSQLMapElem mapElem1, DSQLMapElem mapElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Defaults to wrapping incompatible elements in a choice.
		return merge(mapElem1, mapElem2, dsqlMapElemBuilder, true);
	}

	/**
	 * mergeInChoice passes createChoice false, so an element folds into an alternative only when
	 * it can really be merged with it, instead of producing a nested choice.
	 */
	public boolean merge(DSQLMapElem mapElem1, DSQLMapElem mapElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder, boolean createChoice) {
		// Get types
		DSQLMapElemType elemType1 = mapElem1.getElemType();
		DSQLMapElemType elemType2 = mapElem2.getElemType();
		// Try to merge
		if(elemType1 == DSQLMapElemType.REF || elemType2 == DSQLMapElemType.REF) { // ref
			return mergeRef(mapElem1, mapElem2, dsqlMapElemBuilder, createChoice);
		} else if(elemType1 != elemType2) {// incompatible types
			if(createChoice) {
				// If one side is already a choice, the other element is merged into it rather than
				// wrapped in a new choice. Two choices have equal types and reach the CHOICE case
				// instead.
				if(mapElem1 instanceof DSQLMapChoice) {
					mergeInChoice((DSQLMapChoice)mapElem1, mapElem2, dsqlMapElemBuilder);
				} else if(mapElem2 instanceof DSQLMapChoice) {
					mergeInChoice((DSQLMapChoice)mapElem2, mapElem1, dsqlMapElemBuilder);
				} else {
					createChoice(mapElem1, mapElem2, dsqlMapElemBuilder);
				}
				return true;				
			} else {
				// Tells mergeInChoice to try the next alternative.
				return false;
			}
		} else { // same elemType
			switch(elemType1) {
			case RECORD:
				// For records, we use the merge strategy specific for the record type
				return mergeRecord((DSQLMapRecord)mapElem1, (DSQLMapRecord)mapElem2, dsqlMapElemBuilder);
			case ARRAY:
				return mergeArray((DSQLMapArray)mapElem1, (DSQLMapArray)mapElem2, dsqlMapElemBuilder);
			case CHOICE:
				return mergeChoice((DSQLMapChoice)mapElem1, (DSQLMapChoice)mapElem2, dsqlMapElemBuilder);
			case MAP:
				return mergeMap((DSQLMapMap)mapElem1, (DSQLMapMap)mapElem2, dsqlMapElemBuilder);
			case ENUM:
				return mergeEnum((DSQLMapEnumBase<?, ?>)mapElem1, (DSQLMapEnumBase<?, ?>)mapElem2, dsqlMapElemBuilder);
			case DECIMAL:
				return mergeDecimal((DSQLMapDecimal)mapElem1, (DSQLMapDecimal)mapElem2, dsqlMapElemBuilder);
			default:
				// Any other same-typed element is represented by a copy of the first one; nothing
				// is taken from mapElem2.
				dsqlMapElemBuilder.visitDsqlMapElem(copy(mapElem1));
			}
		}
		// Merge successful
		return true;

	}
	
	/**
	 * An unknown reference on one side yields the resolved other side. Two unknown references
	 * cannot be merged. Otherwise both are resolved and merged with the same createChoice flag.
	 */
	protected boolean mergeRef(DSQLMapElem refElem1, DSQLMapElem refElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder, boolean createChoice) {
		if(DsqlMapElemUtils.isUnknownRef(refElem1) && DsqlMapElemUtils.isUnknownRef(refElem2)) {
			return false;
		} else if(DsqlMapElemUtils.isUnknownRef(refElem1)) {
			dsqlMapElemBuilder.visitDsqlMapElem(unref(refElem2));
			return true;
		} else if(DsqlMapElemUtils.isUnknownRef(refElem2)) {
			dsqlMapElemBuilder.visitDsqlMapElem(unref(refElem1));
			return true;
		} else {
			return merge(unref(refElem1), unref(refElem2), dsqlMapElemBuilder, createChoice);
		}
	}

	protected boolean mergeEnum(DSQLMapEnumBase<?, ?> enumElem1, DSQLMapEnumBase<?, ?> enumElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Enums of different concrete classes become a choice. For the same class a copy of the
		// first is kept and nothing from enumElem2 is carried over.
		if(!enumElem1.getClass().equals(enumElem2.getClass())) {
			return createChoice(enumElem1, enumElem2, dsqlMapElemBuilder);
		} else {
			dsqlMapElemBuilder.visitDsqlMapElem(copy(enumElem1));
		}
		return true;
	}

	protected boolean mergeDecimal(DSQLMapDecimal decimal1, DSQLMapDecimal decimal2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Decimals with different backings become a choice; otherwise scale and integer digits are
		// widened independently, e.g. (precision 10, scale 2) and (8, 4) give (12, 4). A precision
		// of 0 is unset: then the larger precision is kept.
		if(decimal1.getBacking() != decimal2.getBacking()) {
			return createChoice(decimal1, decimal2, dsqlMapElemBuilder);
		} else {
			// The copy keeps decimal1's backing and other attributes; only scale and precision are
			// replaced. With one precision unset, (0, 2) and (8, 4) give scale 4 and precision 8.
			DSQLMapDecimal mergedDecimal = (DSQLMapDecimal)copy(decimal1);
			int scale = decimal1.getScale() > decimal2.getScale() ? decimal1.getScale(): decimal2.getScale();
			int precision = decimal1.getPrecision() > 0 && decimal2.getPrecision() > 0
					? Math.max(decimal1.getPrecision() - decimal1.getScale(), decimal2.getPrecision() - decimal2.getScale()) + scale
					: Math.max(decimal1.getPrecision(), decimal2.getPrecision());
			mergedDecimal.setScale(scale);
			mergedDecimal.setPrecision(precision);
			dsqlMapElemBuilder.visitDsqlMapElem(mergedDecimal);
		}
		return true;
	}

	protected boolean mergeArray(DSQLMapArray array1, DSQLMapArray array2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Create elemBuilder
		InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
		// Merge array
		boolean merged = false;
		// The item is merged between enterArray and exitArray, so the builder's root is an array.
		// Item types that differ become a choice item rather than a failure.
		builder.enterArray();
		merged = merge(array1.getItem(), array2.getItem(), builder);
		builder.exitArray();
		
		if(merged) {
			dsqlMapElemBuilder.visitDsqlMapElem(builder.getRootDsqlMapElem());
		} else {
			// Only reached when the items could not be merged, for example two unknown references.
			merged = createChoice(array1, array2, dsqlMapElemBuilder);
		}
		
		return merged;
	}

	protected boolean mergeMap(DSQLMapMap map1, DSQLMapMap map2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Create elemBuilder
		InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
		// Merge map
		boolean merged = false;
		// Same pattern as mergeArray, applied to the map's value type.
		builder.enterMap();
		merged = merge(map1.getValue(), map2.getValue(), builder);
		builder.exitMap();
		
		if(merged) {
			dsqlMapElemBuilder.visitDsqlMapElem(builder.getRootDsqlMapElem());
		} else {
			merged = createChoice(map1, map2, dsqlMapElemBuilder);
		}
		
		return merged;
	}

	protected boolean mergeRecord(DSQLMapRecord record1, DSQLMapRecord record2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		boolean merged = false;
		
		// Create elemBuilder
		InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
		// Merge fields
		merged = mergeRecordsFields(record1, record2, builder);
		
		if(merged) {
			dsqlMapElemBuilder.visitDsqlMapElem(builder.getRootDsqlMapElem());
		} else {
			merged = createChoice(record1, record2, dsqlMapElemBuilder);
		}
		return merged;
	}
	
	protected boolean mergeRecordsFields(DSQLMapRecord record1, DSQLMapRecord record2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		List<DSQLMapElem> fields1 = record1.getFields();
		List<DSQLMapElem> fields2 = record2.getFields();
		
		
		// Extract common fields
		int total = fields1.size();
		List<DSQLMapElem> commonFields = new ArrayList<DSQLMapElem>();
		for (final DSQLMapElem field2 : fields2) {
			String fieldName = field2.getName();
			// A name match with a different type counts as different. Both versions are later
			// added by populateNoCommonFields.
			DSQLMapElem field = record1.getField(fieldName);
			if(field != null && field.getElemType() == field2.getElemType()) { // same field
				commonFields.add(field2);
			} else { // different fields
				// Count fields with one but not another
				total++;
			}
		}
		
		int common = commonFields.size();
		
		// Check stat
		float p = ((float)common) / total;
		// With two empty records, 0f/0 is NaN. The comparison is then false, and an empty record
		// is built.
		if(p < commonFieldsLimit) {
			return false;
		}
		
		// build resulting record according to common and different fields
		dsqlMapElemBuilder.enterRecord();
		for (DSQLMapElem commonField : commonFields) {
			DSQLMapElem field1 = record1.getField(commonField.getName());
			InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
			// Each common field is merged in its own builder. One failure aborts the record while
			// this builder is mid-record.
			boolean merged = merge(field1, commonField, builder);
			if(!merged) {
				return false;
			}
			// preserve name, optional flag and mandatory flag	
			dsqlMapElemBuilder.enterField(builder.getRootDsqlMapElem(), field1.isNullable() || commonField.isNullable(), field1.isMandatory() && commonField.isMandatory()); 
			dsqlMapElemBuilder.exitField();
		}
		// Fields are matched by name and type together, the same test used to build commonFields,
		// so a field that was not shared is added from whichever record holds it.
		populateNoCommonFields(record1, commonFields, dsqlMapElemBuilder);
		populateNoCommonFields(record2, commonFields, dsqlMapElemBuilder);
		dsqlMapElemBuilder.exitRecord();
		
		return true;
	}
	
	/**
	 * Adds the fields of the record that are not among the common fields, as nullable and not mandatory.
	 */
	protected void populateNoCommonFields(DSQLMapRecord record, List<DSQLMapElem> commonFields, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		for (DSQLMapElem field : record.getFields()) {
			boolean found = false;
			for (DSQLMapElem commonField : commonFields) {
				if(field.getName().equals(commonField.getName()) && field.getElemType() == commonField.getElemType()) {
					found = true;
					break;
				}
			}
			if(!found) {
				dsqlMapElemBuilder.enterField(field, true, false);
				dsqlMapElemBuilder.exitField();
			}
		}
	}

	protected boolean mergeChoice(DSQLMapChoice choice1, DSQLMapChoice choice2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Create elemBuilder
		InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
		
		DsqlMapElemCompatibility dsqlMapElemCompatibility = new DsqlMapElemCompatibility(factory);
		dsqlMapElemCompatibility.setPrimitiveCompatibilityType(DsqlMapElemCompatibility.PrimitiveCompatibilityType.STRICT);
		
		// Merge alternatives
		// Add all existing from choice 1
		builder.enterChoice();
		// Every alternative of choice1 is kept at its original index.
		for (int i = 0; i < choice1.getAlternatives().size(); i++) {
			builder.enterAlternative(i, choice1.getAlternative(i));
			builder.exitAlternative();
		}
		// Try to merge all others
		int altIndex = choice1.getAlternatives().size();
		for (int i = 0; i < choice2.getAlternatives().size(); i++) {
			boolean found = false;
			for (int j = 0; j < choice1.getAlternatives().size(); j++) {
				// STRICT compatibility decides duplicates. An alternative of choice2 that is
				// compatible with any alternative of choice1 is dropped, not merged.
				if(dsqlMapElemCompatibility.areCompatible(choice1.getAlternative(j), choice2.getAlternative(i))) {
					// Similar element
					found = true;
					break;
				}
			}
			
			if(!found) {
				builder.enterAlternative(altIndex, choice2.getAlternative(i));
				builder.exitAlternative();
				// New alternatives are numbered after choice1's.
				altIndex++;
			}
		}
		builder.exitChoice();
		
		dsqlMapElemBuilder.visitDsqlMapElem(builder.getRootDsqlMapElem());
		return true;
	}

	protected boolean createChoice(DSQLMapElem mapElem1, DSQLMapElem mapElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		dsqlMapElemBuilder.enterChoice();
		// The two elements become alternatives 0 and 1 unchanged. The method always returns true,
		// so callers use it as a fallback that cannot fail.
		dsqlMapElemBuilder.enterAlternative(0, mapElem1);
		dsqlMapElemBuilder.exitAlternative();
		dsqlMapElemBuilder.enterAlternative(1, mapElem2);
		dsqlMapElemBuilder.exitAlternative();
		dsqlMapElemBuilder.exitChoice();
		return true;
	}
	
	protected void mergeInChoice(DSQLMapChoice choice, DSQLMapElem mapElem, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		dsqlMapElemBuilder.enterChoice();
		List<DSQLMapElem> alternatives = choice.getAlternatives();
		boolean found = false;
		int alternativeIndex = -1;
		// Simple merge of new element with first encountered alternative.
		for (int i = 0; i < alternatives.size(); i++) {
			DSQLMapElem alt = alternatives.get(i);
			if(!found) {
				InternalDsqlMapElemBuilder builder = getDsqlMapElemBuilder();
				boolean merged = merge(alt, mapElem, builder, false);
				if(merged) {
					alt = builder.getRootDsqlMapElem();
					found = true;
					alternativeIndex = i;
				}
			}
			dsqlMapElemBuilder.enterAlternative(i, alt);
			dsqlMapElemBuilder.exitAlternative();
		} // i
		if(!found) {
			// When no alternative accepted the element, it is appended as a new last alternative.
			alternativeIndex = alternatives.size();
			dsqlMapElemBuilder.enterAlternative(alternativeIndex, mapElem);
			dsqlMapElemBuilder.exitAlternative();
		}
		dsqlMapElemBuilder.exitChoice();
	}
	
	private DSQLMapElem unref(DSQLMapElem mapElem) {
		return DsqlMapElemUtils.unref(factory, mapElem);
	}

	private DSQLMapElem copy(DSQLMapElem mapElem) {
		return DsqlMapElemUtils.copy(mapElem, factory, copyListener);
	}
	
	private InternalDsqlMapElemBuilder getDsqlMapElemBuilder() {
		// Create elemBuilder
		InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
		builder.setCopyListener(copyListener);
		return builder;
	}

}
