/*
 * Decides whether two DSQLMapElem schema trees are compatible by walking both in parallel.
 * areCompatible enters visitDsqlMapElem, which resolves REF elements through the factory and
 * matches a CHOICE against its alternatives. It then descends into array items, map values and
 * record fields, and finally compares primitives and enums under the configured
 * PrimitiveCompatibilityType. refsInProgress is mutable state shared across the whole recursion,
 * and concurrent calls on one instance would see each other's entries.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnumBase;
import org.talend.transform.dsql.map.model.DSQLMapEnumBoolean;
import org.talend.transform.dsql.map.model.DSQLMapEnumByte;
import org.talend.transform.dsql.map.model.DSQLMapEnumDecimal;
import org.talend.transform.dsql.map.model.DSQLMapEnumInt;
import org.talend.transform.dsql.map.model.DSQLMapEnumLong;
import org.talend.transform.dsql.map.model.DSQLMapEnumShort;
import org.talend.transform.dsql.map.model.DSQLMapEnumString;
import org.talend.transform.dsql.map.model.DSQLMapEnumUByte;
import org.talend.transform.dsql.map.model.DSQLMapEnumUInt;
import org.talend.transform.dsql.map.model.DSQLMapEnumUShort;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

public class DsqlMapElemCompatibility {
	
	/**
	 * Defaults to PARTIAL; it is read on every primitive or enum comparison, so changing it
	 * between calls changes later results.
	 */
	private PrimitiveCompatibilityType primitiveCompatibilityType = PrimitiveCompatibilityType.PARTIAL;
	
	private DSQLMapElemFactory factory;
	
	/**
	 * Acts as a stack of the ref pairs currently being expanded. A pair is pushed just before
	 * unref and popped in a finally block, so the last entry always belongs to the innermost
	 * expansion, even when a nested call throws.
	 */
	private final List<DSQLMapElem[]> refsInProgress = new ArrayList<>();
	
	public DsqlMapElemCompatibility( DSQLMapElemFactory factory ) {
		this.factory = factory;
	}

	public PrimitiveCompatibilityType getPrimitiveCompatibilityType() {
		return primitiveCompatibilityType;
	}

	public void setPrimitiveCompatibilityType(PrimitiveCompatibilityType primitiveCompatibilityType) {
		this.primitiveCompatibilityType = primitiveCompatibilityType;
	}

	/**
	 * STRICT accepts only equal primitive types or enums of the same class. PARTIAL applies
	 * isPrimitiveConvertible and isEnumPartialCompatible. FULL accepts any two differing
	 * primitives, and any enum paired with whatever reaches isEnumCompatible.
	 */
	public enum PrimitiveCompatibilityType {
		STRICT,
		PARTIAL,
		FULL
	}
	
	public boolean areCompatible( DSQLMapElem dsqlMapElem1, DSQLMapElem dsqlMapElem2 ) {
		return visitDsqlMapElem( dsqlMapElem1, dsqlMapElem2 );
	}
	
	private boolean visitDsqlMapElem( DSQLMapElem dsqlMapElem1, DSQLMapElem dsqlMapElem2 ) {
		// A null item, value or field type on either side makes the pair incompatible rather than
		// failing.
		if (dsqlMapElem1 == null || dsqlMapElem2 == null) {
			return false;
		}
		
		DSQLMapElemType mapElemType1 = dsqlMapElem1.getElemType();
		DSQLMapElemType mapElemType2 = dsqlMapElem2.getElemType();
		
		// Without the in-progress check, a recursive schema such as a record whose field refers
		// back to itself would expand forever.
		if (mapElemType1 == DSQLMapElemType.REF || mapElemType2 == DSQLMapElemType.REF) {
			// A pair of references already being compared higher up is assumed to match.
			if (isRefPairInProgress( dsqlMapElem1, dsqlMapElem2 )) {
				return true;
			}
			refsInProgress.add( new DSQLMapElem[] { dsqlMapElem1, dsqlMapElem2 } );
			try {
				return visitDsqlMapElem( unref( dsqlMapElem1), unref( dsqlMapElem2) );
			}
			finally {
				refsInProgress.remove( refsInProgress.size() - 1 );
			}
		}
		
		// If only one side is a CHOICE, the other side must match at least one alternative. Both
		// branches keep the original argument order, which matters because visitRecord only checks
		// the first record's fields against the second.
		if (mapElemType1 != mapElemType2) {
			if (mapElemType1 == DSQLMapElemType.CHOICE || mapElemType2 == DSQLMapElemType.CHOICE) {
				DSQLMapChoice choice = (mapElemType1 == DSQLMapElemType.CHOICE) ? (DSQLMapChoice) dsqlMapElem1 : (DSQLMapChoice) dsqlMapElem2;
				DSQLMapElem alt = (mapElemType1 == DSQLMapElemType.CHOICE) ? dsqlMapElem2 : dsqlMapElem1;
				
				if (mapElemType1 == DSQLMapElemType.CHOICE) {
					return checkInchoice( choice, alt );
				}
				for (DSQLMapElem item : choice.getAlternatives()) {
					if (areCompatible( alt, item )) {
						return true;
					}
				}
				return false;
			}
		}

		// If the types differ and neither is a CHOICE, the container visitors reject the pair
		// through their own type checks. A differing primitive or enum pair goes on to the default
		// branch.
		switch (mapElemType1) {
		case ARRAY:
			return visitArray( (DSQLMapArray) dsqlMapElem1, dsqlMapElem2 );

		case CHOICE:
			return visitChoice( (DSQLMapChoice) dsqlMapElem1, (DSQLMapChoice) dsqlMapElem2 );

		case MAP:
			return visitMap( (DSQLMapMap) dsqlMapElem1, dsqlMapElem2 );
	
		case RECORD:
			return visitRecord( (DSQLMapRecord) dsqlMapElem1, dsqlMapElem2 );

		default:
			return isPrimitiveOrEnumCompatible( dsqlMapElem1, dsqlMapElem2 );
		}
	}
	
	private boolean checkInchoice( DSQLMapChoice choice, DSQLMapElem elem ) {
		for (DSQLMapElem alt : choice.getAlternatives()) {
			if (areCompatible( alt, elem )) {
				return true;
			}
		}
		return false;
	}
	
	private boolean visitArray( DSQLMapArray dsqlMapElem1, DSQLMapElem dsqlMapElem2 ) {
		if (dsqlMapElem2.getElemType() != DSQLMapElemType.ARRAY){
			return false;
		}
			
		DSQLMapArray array1 = dsqlMapElem1;
		DSQLMapArray array2 = (DSQLMapArray) dsqlMapElem2;
		
		return visitDsqlMapElem( array1.getItem(), array2.getItem() );
	}
	
	/**
	 * Only the value types are compared; map keys are not inspected.
	 */
	private boolean visitMap( DSQLMapMap dsqlMapElem1, DSQLMapElem dsqlMapElem2 ) {
		if (dsqlMapElem2.getElemType() != DSQLMapElemType.MAP){
			return false;
		}
			
		DSQLMapMap map1 = dsqlMapElem1;
		DSQLMapMap map2 = (DSQLMapMap) dsqlMapElem2;
		
		return visitDsqlMapElem( map1.getValue(), map2.getValue() );
	}
	
	/**
	 * The check is one-directional: every field of the first record must exist by name in the
	 * second with the same elem type and a compatible definition, while extra fields in the second
	 * are ignored. An empty first record therefore matches any record.
	 */
	private boolean visitRecord( DSQLMapRecord dsqlMapElem1, DSQLMapElem dsqlMapElem2 ) {
		if (dsqlMapElem2.getElemType() != DSQLMapElemType.RECORD){
			return false;
		}
			
		DSQLMapRecord record1 = dsqlMapElem1;
		DSQLMapRecord record2 = (DSQLMapRecord) dsqlMapElem2;
		
		for (DSQLMapElem field1 : record1.getFields()) {
			if (field1.getName() == null) {
				return false;
			}
			
			DSQLMapElem field2 = record2.getField( field1.getName() );
			
			// The elem types must match exactly before recursing, so an INT field against a LONG
			// field fails even under FULL. A REF field against an inline RECORD field also fails
			// here, before unref gets a chance to resolve it.
			if (field2 == null || field2.getElemType() != field1.getElemType()) {
				return false;
			}
			
			if (!visitDsqlMapElem( field1, field2 )) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Two choices match when any pair of their alternatives matches; a choice with no alternatives
	 * matches nothing.
	 */
	private boolean visitChoice( DSQLMapChoice dsqlMapElem1, DSQLMapChoice dsqlMapElem2 ) {
		for (DSQLMapElem item1 : dsqlMapElem1.getAlternatives()) {
			for (DSQLMapElem item2 : dsqlMapElem2.getAlternatives()) {
				if (areCompatible( item1, item2 )) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isPrimitiveOrEnumCompatible( DSQLMapElem dsqlMapElem1, DSQLMapElem dsqlMapElem2 ) {
		// The enum is always passed first, so isEnumCompatible does not depend on which side it
		// came from.
		if (dsqlMapElem1.getElemType() == DSQLMapElemType.ENUM || dsqlMapElem2.getElemType() == DSQLMapElemType.ENUM) {
			DSQLMapEnumBase<?,?> enum1 = (dsqlMapElem1.getElemType() == DSQLMapElemType.ENUM) ? (DSQLMapEnumBase<?,?>) dsqlMapElem1 : (DSQLMapEnumBase<?,?>) dsqlMapElem2;
			DSQLMapElem elem2 = (dsqlMapElem1.getElemType() == DSQLMapElemType.ENUM) ? dsqlMapElem2 : dsqlMapElem1;
			
			return isEnumCompatible( enum1, elem2 );
		}
		else if (dsqlMapElem1.getElemType().isPrimitive() && dsqlMapElem2.getElemType().isPrimitive()) {
			if (dsqlMapElem1.getElemType() == dsqlMapElem2.getElemType()) {
				return true;
			}
			
			switch (primitiveCompatibilityType) {
				case FULL:
					return true;
				case PARTIAL:
					return isPrimitiveConvertible(dsqlMapElem1, dsqlMapElem2);
				default:
					return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Two enums of the same concrete class match without their values being compared.
	 */
	private boolean isEnumCompatible( DSQLMapEnumBase<?,?> enum1, DSQLMapElem elem2 ) {
		if (elem2.getElemType() == DSQLMapElemType.ENUM && elem2.getClass().equals( enum1.getClass() )) {
			return true;
		}
		
		switch (primitiveCompatibilityType) {
			case FULL:
				return true;
			case PARTIAL:
				return isEnumPartialCompatible( enum1, elem2 );
			default:
				return false;
		}
	}
	
	/**
	 * A String enum against INT gives false, because only the six numeric enum classes are
	 * accepted for numeric targets, while any enum is accepted against BYTE, UBYTE, BINARY, CHAR
	 * and STRING.
	 */
	private boolean isEnumPartialCompatible( DSQLMapEnumBase<?,?> enum1, DSQLMapElem elem2 ) {
		switch (elem2.getElemType()) {

		case BOOLEAN:
			return enum1 instanceof DSQLMapEnumBoolean;
	
		case BYTE:
		case UBYTE:
		case BINARY:
			return true;
			
		case CHAR:
		case STRING:
			return true;
	
		case SHORT:
		case USHORT:
		case INT:
		case UINT:
		case LONG:
		case FLOAT:
		case DOUBLE:
		case DECIMAL:
			return isNumericEnum( enum1 );
			
		case TIME:
		case DATE:
		case DATE_TIME:
		case DURATION:
			// Temporal targets accept numeric enums and the byte-based enums.
			return isNumericEnum( enum1 ) || isBinaryEnum( enum1 );
			
		case ENUM:
			return areEnumsCompatible( enum1, (DSQLMapEnumBase<?,?>) elem2 );
			
		case ARRAY:
		case CHOICE:
		case MAP:
		case RECORD:
		case REF:
		default:
			return false;
		}
	}
	
	private boolean isNumericEnum( DSQLMapEnumBase<?,?> enum1 ) {
		return (enum1 instanceof DSQLMapEnumShort) || (enum1 instanceof DSQLMapEnumUShort) ||
			(enum1 instanceof DSQLMapEnumInt) || (enum1 instanceof DSQLMapEnumUInt) ||
			(enum1 instanceof DSQLMapEnumLong) || (enum1 instanceof DSQLMapEnumDecimal);
	}
	
	private boolean isBinaryEnum( DSQLMapEnumBase<?,?> enum1 ) {
		return (enum1 instanceof DSQLMapEnumByte) || (enum1 instanceof DSQLMapEnumUByte);
	}
	
	/**
	 * A String enum or a byte-based enum on either side accepts the pair, as do two numeric enums.
	 * A Boolean enum against an Int enum, for example, gives false.
	 */
	private boolean areEnumsCompatible( DSQLMapEnumBase<?,?> enum1, DSQLMapEnumBase<?,?> enum2 ) {
		if ((enum1 instanceof DSQLMapEnumString) || (enum2 instanceof DSQLMapEnumString) ) {
			return true;
		}
		
		if (isBinaryEnum( enum1 ) || isBinaryEnum( enum2 )) {
			return true;
		}

		if (isNumericEnum( enum1 ) && isNumericEnum( enum2 )) {
			return true;
		}
		
		return false;
	}

	/**
	 * Runs only for two differing primitive types. The checks run in order: string or char, then
	 * byte/binary, then temporal, then numeric, and the first one that applies decides the result.
	 */
	private boolean isPrimitiveConvertible( DSQLMapElem dsqlMapElem1, DSQLMapElem dsqlMapElem2 ) {
		DSQLMapElemType type1 = dsqlMapElem2.getElemType();
		DSQLMapElemType type2 = dsqlMapElem1.getElemType();
		
		// string conversion
		if (type1 == DSQLMapElemType.STRING || type2 == DSQLMapElemType.STRING) {
			return true;
		}
		
		if (type1 == DSQLMapElemType.CHAR || type2 == DSQLMapElemType.CHAR) {
			return true;
		}
		
		// binary conversion
		if (type1.isByteOrBinary() || type2.isByteOrBinary()) {
			return true;
		}
		
		// temporal type conversion
		if (type1.isTemporal() || type2.isTemporal()) {
			// a temporal type converts only to temporal, binary, long, decimal or int types
			if (type1.isTemporal()) {
				if (type2.isTemporal() || type2.isByteOrBinary() || (type2 == DSQLMapElemType.LONG) || (type2 == DSQLMapElemType.DECIMAL) || (type2 == DSQLMapElemType.INT)) {
					return true;
				}
			}
			else if (type1.isTemporal() || type1.isByteOrBinary() || (type1 == DSQLMapElemType.LONG) || (type1 == DSQLMapElemType.DECIMAL) || (type1 == DSQLMapElemType.INT)) {
				return true;
			}
			
			return false;
		}
		
		// A numeric type accepts another numeric type or BOOLEAN. The byte/binary test cannot
		// succeed here, since such pairs already returned true above.
		if (type1.isNumeric() || type2.isNumeric()) {
			if (type1.isNumeric()) {
				// allow numeric to boolean conversion, and partial byte
				return ( type2.isNumeric() || (type2 == DSQLMapElemType.BOOLEAN) || type2.isByteOrBinary() );
			}
			else {
				// allow numeric to boolean conversion, and partial byte
				return ( type1.isNumeric() || (type1 == DSQLMapElemType.BOOLEAN) || type1.isByteOrBinary() );
			}
		}
	
		// Reached only when neither type is string, char, byte/binary, temporal or numeric.
		return false;
	}

	/**
	 * Compares by identity and by position, so (a, b) does not match an entry stored as (b, a).
	 * The scan is linear in the current nesting depth.
	 */
	private boolean isRefPairInProgress( DSQLMapElem elem1, DSQLMapElem elem2 ) {
		for (DSQLMapElem[] pair : refsInProgress) {
			if (pair[0] == elem1 && pair[1] == elem2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If the factory lookup yields null, the recursive call returns false at its null check.
	 */
	private DSQLMapElem unref( DSQLMapElem mapElem ) {
		return DsqlMapElemUtils.unref( factory, mapElem );
	}
}
