package org.talend.transform.dsql.map.editor.utils;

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
 * Main class in charge of merging two DsqlMapElem based on two samples
 */
public class DsqlMapElemMergeStrategy {

	/**
	 * Percentage of common fields between 2 samples to consider to merge
	 * 0 - no common fields, 1 - all fields are common 0<=it<=1
	 */
	private float commonFieldsLimit = DEFAULT_COMMON_FIELDS_LIMIT;
	private static final float DEFAULT_COMMON_FIELDS_LIMIT = .5f;

	/**
	 * Expected in 0..1 and not checked. At 0 every pair of records of the same type is merged
	 * field by field; above 1 only two empty records merge.
	 */
	public void setCommonFieldsLimit(float commonFieldsLimit) {
		this.commonFieldsLimit = commonFieldsLimit;
	}
	
	private DSQLMapElemFactory factory;

	public DsqlMapElemMergeStrategy(DSQLMapElemFactory factory) {
		this.factory = factory;
		
	}
	
	/**
	 * Merges the new DsqlMapElem with existing DsqlMapElem using content
	 * of existing DsqlMapElem. Providing new DsqlMapElem.
	 * 
	 * @param mapElem1 the existing elem
	 * @param mapElem2 the new elem
	 * @return  the result of merge or null if merge impossible.
	 */
	public DSQLMapElem merge(DSQLMapElem mapElem1, DSQLMapElem mapElem2) {
		InternalDsqlMapElemBuilder dsqlMapElemBuilder = new InternalDsqlMapElemBuilder(factory);
		boolean merged = merge(mapElem1, mapElem2, dsqlMapElemBuilder);
		// A fresh builder is used per call; null signals that no merge result was produced.
		return merged ? dsqlMapElemBuilder.getRootDsqlMapElem() : null;
	}

	public boolean merge(DSQLMapElem mapElem1, DSQLMapElem mapElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		return merge(mapElem1, mapElem2, dsqlMapElemBuilder, true);
	}
	
	/**
	 * Merges current Dsql elem with new Elem, giving the result to the DsqlMapElemBuilder.
	 * @param mapElem1 the current Dsql elem
	 * @param mapElem2 the new Dsql elem
	 * @param dsqlMapElemBuilder the builder is used to create a result of merge
	 * @param createChoice if creation of choice required or not
	 * @return if merge was successful
	 */
	public boolean merge(DSQLMapElem mapElem1, DSQLMapElem mapElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder, boolean createChoice) {
		
		DSQLMapElemType elemType1 = mapElem1.getElemType();
		DSQLMapElemType elemType2 = mapElem2.getElemType();
		
		// Refs are resolved first so the types compared are those of the targets.
		if((elemType1 == DSQLMapElemType.REF) || (elemType2 == DSQLMapElemType.REF)) {
			// Unwrap refs
			return merge(unref(mapElem1), unref(mapElem2), dsqlMapElemBuilder, createChoice);
		}
		else if(elemType1 != elemType2) {
			// CreateChoice required?
			if(createChoice) {
				// An existing choice absorbs the other element instead of being wrapped in another
				// choice.
				if(mapElem1 instanceof DSQLMapChoice) {
					mergeInChoice((DSQLMapChoice) mapElem1, mapElem2, dsqlMapElemBuilder);
				} else if(mapElem2 instanceof DSQLMapChoice) {
					mergeInChoice((DSQLMapChoice) mapElem2, mapElem1, dsqlMapElemBuilder);
				} else {
					createChoice(mapElem1, mapElem2, dsqlMapElemBuilder);
				}
				return true;
			}
			// Different types with choice creation disabled: the caller must handle failure.
			return false;
		}
		else {
			// Now we know both element types are equal
			switch(elemType1) {
				case RECORD: return mergeRecord((DSQLMapRecord) mapElem1, (DSQLMapRecord) mapElem2, dsqlMapElemBuilder);
				case ARRAY: return mergeArray((DSQLMapArray)mapElem1, (DSQLMapArray)mapElem2, dsqlMapElemBuilder);
				case CHOICE: return mergeChoice((DSQLMapChoice) mapElem1, (DSQLMapChoice) mapElem2, dsqlMapElemBuilder);
				case MAP: return mergeMap((DSQLMapMap)mapElem1, (DSQLMapMap)mapElem2, dsqlMapElemBuilder);
				case ENUM: return mergeEnum((DSQLMapEnumBase)mapElem1, (DSQLMapEnumBase)mapElem2, dsqlMapElemBuilder);
				case DECIMAL: return mergeDecimal((DSQLMapDecimal)mapElem1, (DSQLMapDecimal)mapElem2, dsqlMapElemBuilder);
				default:
					// Other same-type elements keep a copy of mapElem1; mapElem2 adds nothing.
					dsqlMapElemBuilder.visitDsqlMapElem(mapElem1.deepCopy(factory));
			}
		}
		
		return true;
	}

	protected boolean mergeEnum(DSQLMapEnumBase<?,?> enumElem1, DSQLMapEnumBase<?,?> enumElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Enums of different classes become a choice; otherwise the result is a copy of enumElem1.
		if(!enumElem1.getClass().equals(enumElem2.getClass())) {
			return createChoice(enumElem1, enumElem2, dsqlMapElemBuilder);
		}
		
		// We merge 2 ENUM in a single enum
		dsqlMapElemBuilder.visitDsqlMapElem(enumElem1.deepCopy(factory));
		return true;
	}

	protected boolean mergeDecimal(DSQLMapDecimal decimal1, DSQLMapDecimal decimal2,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		if(decimal1.getBacking() != decimal2.getBacking()) {
			return createChoice(decimal1, decimal2, dsqlMapElemBuilder);
		}
		
		// We merge 2 decimal of same type
		DSQLMapDecimal mergedDecimal = (DSQLMapDecimal) decimal1.deepCopy(factory);
		// Scale and integer digits are each widened on their own, so (precision 10, scale 2) and (8, 4)
		// give (12, 4). A precision of 0 is unset: then the larger precision is kept.
		int scale = decimal1.getScale() > decimal2.getScale() ? decimal1.getScale() : decimal2.getScale();
		int precision = decimal1.getPrecision() > 0 && decimal2.getPrecision() > 0
				? Math.max(decimal1.getPrecision() - decimal1.getScale(), decimal2.getPrecision() - decimal2.getScale()) + scale
				: Math.max(decimal1.getPrecision(), decimal2.getPrecision());
		mergedDecimal.setScale(scale);
		mergedDecimal.setPrecision(precision);
		dsqlMapElemBuilder.visitDsqlMapElem(mergedDecimal);
		return true;
	}

	protected boolean mergeArray(DSQLMapArray array1, DSQLMapArray array2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Do not forget to pass arrays to the builder when work is finished
		InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
		boolean merged = false;
		builder.enterArray();
		merged = merge(array1.getItem(), array2.getItem(), builder);
		builder.exitArray();
		if(merged) {
			dsqlMapElemBuilder.visitDsqlMapElem(builder.getRootDsqlMapElem());
		} else {
			merged = createChoice(array1, array2, dsqlMapElemBuilder);
		}
		return merged;
	}

	protected boolean mergeMap(DSQLMapMap map1, DSQLMapMap map2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// The separate builder keeps a failed value merge out of the caller's builder.
		InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
		boolean merged = false;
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
		InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
		merged = mergeRecordsFields(record1, record2, builder);
		if(merged) {
			dsqlMapElemBuilder.visitDsqlMapElem(builder.getRootDsqlMapElem());
		} else {
			merged = createChoice(record1, record2, dsqlMapElemBuilder);
		}
		return merged;
	}

	protected boolean mergeRecordsFields(DSQLMapRecord record1, DSQLMapRecord record2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {

		// init fields values
		List<DSQLMapElem> fields1 = record1.getFields();
		List<DSQLMapElem> fields2 = record2.getFields();
		int total = fields1.size();
		List<DSQLMapElem> commonFields = new ArrayList<>();

		for(DSQLMapElem field2: fields2) {
			String fieldName = field2.getName();
			DSQLMapElem field = record1.getField(fieldName);
			// A name present in both records with a different type counts as a separate field, not
			// a common one.
			if((field == null)|| (field.getElemType() != field2.getElemType())) {
				// fields are differents - increment total
				total++;
			}
			else {
				// fields are in common
				commonFields.add(field2);
			}
		}
		int common = commonFields.size();
		

		// Share of matching fields over all distinct fields. For example, record1 with 4 fields
		// and record2 with 3, of which 2 match, gives total 4 + 1 = 5 and p = 2/5 = 0.4, below the
		// 0.5 default, so the records are not merged. If both records are empty, 0f/0 is NaN, NaN
		// < limit is false, and an empty record is built.
		float p = (float) common/total;
		if(p < commonFieldsLimit) {
			// If common fields are not enough
			return false;
		}
		// Create the record in builder
		dsqlMapElemBuilder.enterRecord();

		// Common fields come first, in record2's order; then record1's unique fields, then
		// record2's.
		for(DSQLMapElem commonField: commonFields) {
			DSQLMapElem field1 = record1.getField(commonField.getName());

			InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
			boolean merged = merge(field1, commonField, builder);
			// mergeRecord passes a fresh builder, so returning here leaves only that discarded
			// builder half built, and the caller falls back to a choice.
			if(!merged) {
				// At least one of fields can not be merged 
				return false;
			}
			// Merged common field goes to new builder
			dsqlMapElemBuilder.enterField(builder.getRootDsqlMapElem(), field1.isNullable() || commonField.isNullable(), field1.isMandatory() && commonField.isMandatory());
			dsqlMapElemBuilder.exitField();
		}

		// Here we passed on all common fields - then add all unique fields nullable (optional) in the end
		// It does not help to determine which field of a record on a verge of choice is actually mandatory
		populateNoCommonFields(record1, commonFields, dsqlMapElemBuilder);
		populateNoCommonFields(record2, commonFields, dsqlMapElemBuilder);

		return true;
	}

	protected void populateNoCommonFields(DSQLMapRecord record, List<DSQLMapElem> commonFields,
			InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		for(DSQLMapElem field: record.getFields()) {
			// Define whether the current field is not common
			boolean find = false;
			for(DSQLMapElem commonField: commonFields) {
				// A field counts as common only when both name and type match, so a name shared
				// with different types is copied once from each record.
				if(field.getName().equals(commonField.getName()) && field.getElemType() == commonField.getElemType()) {
					find = true;
					break;
				}
			}
			// If not find it is not common and we copy it as nullable field
			if(!find) {
				// Fields found on one side only are added as nullable and not mandatory.
				dsqlMapElemBuilder.enterField(field, true, false);
				dsqlMapElemBuilder.exitField();
			}
		}
	}

	protected boolean mergeChoice(DSQLMapChoice choice1, DSQLMapChoice choice2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {

		InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
		// Here we at the most cautious case and compare alternatives on every level in this case
		// Compares alternatives on the level of type
		DsqlMapElemCompatibility dsqlMapElemCompatibility = new DsqlMapElemCompatibility(factory);
		// Compare exactly types to satisfy merge strategy.
		dsqlMapElemCompatibility.setPrimitiveAreConvertible(false);

		// Add all alternatives in choice1
		builder.enterChoice();
		// All of choice1's alternatives are kept unchanged, at their original indices.
		for(int i=0; i<choice1.getAlternatives().size(); i++) {
			builder.enterAlternative(i, choice1.getAlternative(i));
			builder.exitAlternative();
		}

		// Add all non compatible alternatives in choice2
		int altIndex = choice1.getAlternatives().size();
		for(int i=0; i<choice2.getAlternatives().size(); i++) {
			boolean found = false;
			// Look for compatible alternative in choice1
			for(int j=0; j<choice1.getAlternatives().size(); j++) {
				if(dsqlMapElemCompatibility.areCompatible(choice1.getAlternative(j), choice2.getAlternative(i))) {
					found = true;
					break;
				}
			}
			// none compatible alternative in choice1 - add alternative from choice2 to the merged choice
			if(!found) {
				builder.enterAlternative(altIndex, choice2.getAlternative(i));
				builder.exitAlternative();
				altIndex++;
			}
		}

		builder.exitChoice();
		// Commit choice
		dsqlMapElemBuilder.visitDsqlMapElem(builder.getRootDsqlMapElem());
		return true;
	}

	
	protected boolean createChoice(DSQLMapElem mapElem1, DSQLMapElem mapElem2, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {
		// Always builds two alternatives, mapElem1 at 0 and mapElem2 at 1, and always reports
		// success.
		dsqlMapElemBuilder.enterChoice();
		dsqlMapElemBuilder.enterAlternative(0, mapElem1);
		dsqlMapElemBuilder.exitAlternative();
		dsqlMapElemBuilder.enterAlternative(1, mapElem2);
		dsqlMapElemBuilder.exitAlternative();
		dsqlMapElemBuilder.exitChoice();
		return true;
	}

	protected void mergeInChoice(DSQLMapChoice choice, DSQLMapElem mapElem, InternalDsqlMapElemBuilder dsqlMapElemBuilder) {

		// Begin choice
		dsqlMapElemBuilder.enterChoice();

		List<DSQLMapElem> alternatives = choice.getAlternatives();
		boolean found = false;
		int alternativeIndex = -1;
		
		// Commit all found alternatives
		for(int i = 0; i < alternatives.size(); i++) {

			DSQLMapElem alt = alternatives.get(i);
			
			// Search for first compatible alternative and commit merged branch of choice
			if(!found) {
				InternalDsqlMapElemBuilder builder = new InternalDsqlMapElemBuilder(factory);
				// Passing false makes a type mismatch fail instead of nesting a new choice. Only
				// the first alternative that merges is replaced; later alternatives are copied
				// unchanged.
				boolean merged = merge(alt, mapElem, builder, false);
				if(merged) {
					// When a merged alternative is found, it must be the only one
					alt = builder.getRootDsqlMapElem();
					found = true;
					alternativeIndex = i;
				}
			}
			
			// Commiting
			dsqlMapElemBuilder.enterAlternative(i, alt);
			dsqlMapElemBuilder.exitAlternative();
			
		}

		if(!found) {
			// The case when no merged alternatives found:
			// Adding the new element as the last alternative [choice size]
			alternativeIndex = alternatives.size();
			// Nothing merged, so the element is appended after the existing alternatives.
			dsqlMapElemBuilder.enterAlternative(alternativeIndex, mapElem);
			dsqlMapElemBuilder.exitAlternative();
		}

		// Finish choice
		dsqlMapElemBuilder.exitChoice();
	}
	
	private DSQLMapElem unref(DSQLMapElem mapElem) {
		return DsqlMapElemUtils.unref(factory, mapElem);
	}
	
}
