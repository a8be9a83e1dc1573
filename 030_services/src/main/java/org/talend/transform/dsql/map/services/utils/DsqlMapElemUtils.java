package org.talend.transform.dsql.map.services.utils;

import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprValueType;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;

public class DsqlMapElemUtils
{
	/**
	 * Sentinel ref id marking an element whose real target is unknown. It is checked with equals,
	 * not identity.
	 */
	public final static String UNKNOWN_ELEM_REF_ID = "UNKNOWN_ELEM_REF_ID";
	
	/**
	 * returns a ref object that represents an unknown object
	 * 
	 * @param factory the factory used to build the ref object
	 * @return the unknown ref object
	 */
	public static DSQLMapRef getUnknownRef(final DSQLMapElemFactory factory)
	{
		return factory.mapRef().setRefId(UNKNOWN_ELEM_REF_ID);
	}
	
	/**
	 * checks if the mapElem is a ref to an unknown object
	 * 
	 * @param mapElem the object to check
	 * @return true if the mapElem is a ref to an unknown object, false otherwise
	 */
	public static boolean isUnknownRef(final DSQLMapElem mapElem)
	{
		if (mapElem instanceof DSQLMapRef && UNKNOWN_ELEM_REF_ID.equals(((DSQLMapRef) mapElem).getRefId()))
		{
			return true;
		}
		else if (mapElem instanceof DSQLMapRefOrExpanded && !((DSQLMapRefOrExpanded) mapElem).isExpanded()
				&& UNKNOWN_ELEM_REF_ID.equals(((DSQLMapRefOrExpanded) mapElem).getMapElemRef().getRefId()))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * checks if the refId is a ref to an unknown object
	 * 
	 * @param refId the refId like object to check
	 * @return true if the refId is a ref to an unknown object, false otherwise
	 */
	public static boolean isUnknownRefId(final String refId)
	{
		return UNKNOWN_ELEM_REF_ID.equals(refId);
	}
	
	/**
	 * returns the mapElem ref id value if it is a ref
	 * 
	 * @param mapElem the mapElem base object
	 * @return the mapElem ref id if it is a ref, null otherwise
	 */
	public static String getRefId(final DSQLMapElem mapElem)
	{
		if (mapElem instanceof DSQLMapRef)
		{
			return ((DSQLMapRef) mapElem).getRefId();
		}
		else if (mapElem instanceof DSQLMapRefOrExpanded)
		{
			// An expanded ref-or-expanded yields null, the same as a non-ref element.
			return ((DSQLMapRefOrExpanded) mapElem).isExpanded() ? null
					: ((DSQLMapRefOrExpanded) mapElem).getMapElemRef().getRefId();
		}
		
		return null;
	}
	
	public static boolean isRecord(final DSQLMapElem mapElem)
	{
		if (mapElem.getElemType() == DSQLMapElemType.RECORD)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isArray(final DSQLMapElem mapElem)
	{
		if (mapElem.getElemType() == DSQLMapElemType.ARRAY)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isChoice(final DSQLMapElem mapElem)
	{
		if (mapElem.getElemType() == DSQLMapElemType.CHOICE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean hasDecimal(final DSQLMapElem mapElem)
	{
		return DsqlMapElemUtils.hasType(mapElem, DSQLMapElemType.DECIMAL);
	}

	public static boolean hasDouble(final DSQLMapElem mapElem)
	{
		return DsqlMapElemUtils.hasType(mapElem, DSQLMapElemType.DOUBLE);
	}

	public static boolean hasFloat(final DSQLMapElem mapElem)
	{
		return DsqlMapElemUtils.hasType(mapElem, DSQLMapElemType.FLOAT);
	}

	public static boolean hasLong(final DSQLMapElem mapElem)
	{
		return DsqlMapElemUtils.hasType(mapElem, DSQLMapElemType.LONG);
	}

	public static boolean hasInteger(final DSQLMapElem mapElem)
	{
		return DsqlMapElemUtils.hasType(mapElem, DSQLMapElemType.INT);
	}
	
	public static boolean hasString(final DSQLMapElem mapElem)
	{
		return DsqlMapElemUtils.hasType(mapElem, DSQLMapElemType.STRING);
	}
	
	public static boolean hasType(final DSQLMapElem mapElem, final DSQLMapElemType type)
	{
		// This is true when the element has the type itself, or is a choice with any alternative
		// of that type.
		if (!DsqlMapElemUtils.isOfType(mapElem, type) && 
				!(DsqlMapElemUtils.isChoice(mapElem) && DsqlMapElemUtils.hasAlternativeType((DSQLMapChoice) mapElem, type)))
		{
			return false;
		}
		
		return true;
	}
	
	public static boolean hasAlternativeType(final DSQLMapChoice choiceElem, final DSQLMapElemType type)
	{
		// Split alternatives are unrolled first, so types nested inside a split still match.
		for (DSQLMapElem altElem : choiceElem.getAlternativesWithUnrolledSplits())
	    {
			if (altElem.getElemType() == type)
			{
				return true;
			}
	    }
		
		return false;
	}
	
	public static boolean hasAlternative(final DSQLMapChoice choiceElem, final DSQLMapElem alternative)
	{
		for (DSQLMapElem altElem : choiceElem.getAlternativesWithUnrolledSplits())
	    {
			// Alternatives are matched by structural equality through the comparator, not by
			// identity.
			if (DsqlMapElemComparator.areEqual(altElem, alternative))
			{
				return true;
			}
	    }
		
		return false;
	}
	
	public static boolean isOfType(final DSQLMapElem mapElem, final DSQLMapElemType type)
	{
		if (mapElem.getElemType() == type)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isOneOfTypes(final DSQLMapElem mapElem, final DSQLMapElemType... types)
	{
		// With an empty types list, this returns false.
		for (final DSQLMapElemType type : types)
		{
			if (DsqlMapElemUtils.isOfType(mapElem, type))
			{
				return true;
			}
		}
		
		return false;
	}

	public final static DSQLMapElem choiceOf(final DSQLMapElemFactory factory, final DSQLMapElem... alternatives)
	{
		final DSQLMapChoice mapChoice = factory.mapChoice();
		
		for (final DSQLMapElem alternative : alternatives)
		{
			mapChoice.addAlternative(alternative);
		}
		
		return mapChoice;
	}

	/**
	 * create a type that can contain the result of 
	 * an arithmetic operation on two datatypes (with a specific error message)
	 * 
	 * @param factory
	 * @param opType
	 * @param mapElem1
	 * @param mapElem2
	 * @return
	 */
	public static DSQLMapElem arithmeticOp(final DSQLMapElemFactory factory, final ELNodeType opType, final DSQLMapElem mapElem1, final DSQLMapElem mapElem2)
	{
		// Only DIVIDE changes the result type; every other operator merges the same way.
		final DSQLMapElem mergedMapElem = mergeNumericMapElem(factory, mapElem1, mapElem2, (opType == ELNodeType.DIVIDE));
		
		if (mergedMapElem == null)
		{
			// The message names both operand element types, not the operator.
			throw new DsqlMapServicesException(Messages.getMessage("DsqlMapElemUtils.invalidOperandsForArithmeticOp", mapElem1.getElemType(), mapElem2.getElemType()));
		}
		
		return mergedMapElem;
	}
	
	/**
	 * get a data type that can contain an arithmetic operation between the two provided types
	 * 
	 * @param factory
	 * @param mapElem1
	 * @param mapElem2
	 * @param divide
	 * @return
	 */
	public static DSQLMapElem mergeNumericMapElem(final DSQLMapElemFactory factory, final DSQLMapElem mapElem1, final DSQLMapElem mapElem2, final boolean divide) 
	{
		// Precedence runs decimal, double, float, long, int, string, and the first type found in
		// either operand wins. A choice counts if any alternative has the type, so INT|STRING with
		// INT gives INT. Division widens whole numbers: LONG/INT gives DOUBLE and INT/INT gives
		// FLOAT, while INT+LONG stays LONG. A string operand yields DECIMAL. Null means neither
		// operand has a numeric or string type.
		if (DsqlMapElemUtils.hasDecimal(mapElem1) || DsqlMapElemUtils.hasDecimal(mapElem2)) return factory.mapDecimal();
		
		if (DsqlMapElemUtils.hasDouble(mapElem1) || DsqlMapElemUtils.hasDouble(mapElem2)) return factory.mapDouble();
		
		if (DsqlMapElemUtils.hasFloat(mapElem1) || DsqlMapElemUtils.hasFloat(mapElem2)) return factory.mapFloat();
		
		if (DsqlMapElemUtils.hasLong(mapElem1) || DsqlMapElemUtils.hasLong(mapElem2)) return ((divide) ? factory.mapDouble(): factory.mapLong());
		
		if (DsqlMapElemUtils.hasInteger(mapElem1) || DsqlMapElemUtils.hasInteger(mapElem2)) return ((divide) ? factory.mapFloat() : factory.mapInt());
		
		if (DsqlMapElemUtils.hasString(mapElem1) || DsqlMapElemUtils.hasString(mapElem2)) return factory.mapDecimal();
		
		return null;
	}
	
	/**
	 * convert and return the provided datatype to a choice
	 * if  the provided datatype is a choice it will be returned as is
	 * otherwise it will be turned into a choice with as a single choice the provided datatype 
	 * 
	 * @param factory
	 * @param mapElem
	 * @return the new or existing choice object
	 */
	public final static DSQLMapChoice convertToChoice(final DSQLMapElemFactory factory, final DSQLMapElem mapElem)
	{
		// An existing choice is returned as the same instance, so adding alternatives to the
		// result also changes the argument.
		if (mapElem.getElemType() == DSQLMapElemType.CHOICE)
		{
			return (DSQLMapChoice) mapElem;
		}
		else
		{
			return factory.mapChoice().addAlternative(mapElem);
		}
	}
	
	/**
	 * will convert first argument into a choice if the two arguments datatypes are different
	 * by using convertToChoice method and then add the second argument in the choice alternatives 
	 * if it doesn't exist yet
	 * 
	 * @param factory
	 * @param dsqlMap
	 * @param mapElem1
	 * @param mapElem2
	 * @return
	 */
	public final static DSQLMapElem convertToChoiceIfNeededAndAppend(final DSQLMapElemFactory factory, final DSQLMap dsqlMap, final DSQLMapElem mapElem1, final DSQLMapElem mapElem2)
	{
		// both elements are equal, nothing to merge
		if (DsqlMapElemComparator.areEqual(mapElem1, mapElem2))
		{
			// When equal, the original mapElem1 is returned uncopied, even if it belongs to the
			// map.
			return mapElem1;
		}
		
		DSQLMapElem elem1 = mapElem1;
		
		DSQLMapElem elem2 = mapElem2;
		
		// elements already belonging to the map are copied before being used in the choice
		if (DSQLMapModelUtils.isElementOfMap(dsqlMap, mapElem1))
		{
			elem1 = mapElem1.deepCopy(factory);
		}
		
		if (DSQLMapModelUtils.isElementOfMap(dsqlMap, mapElem2))
		{
			elem2 = mapElem2.deepCopy(factory);
		}
		
		final DSQLMapChoice choice = DsqlMapElemUtils.convertToChoice(factory, elem1);
		
		// append elem2 in the choice if it is not already present
		if (!DsqlMapElemUtils.hasAlternative(choice,  elem2))
		{
			choice.addAlternative(elem2);
		}
		
		return choice;
	}
	
	public final static DSQLMapElem get(final DSQLMapElemFactory factory, final ExprValueType... types)
	{
		if (types.length == 1)
		{
			switch (types[0])
			{
				case BIGDECIMAL:
					return factory.mapDecimal();
				
				case BYTES:
					return factory.mapBinary();
				
				case DATETIME:
					return factory.mapDateTime();
				
				case DATE:
					return factory.mapDate();
				
				case TIME:
					return factory.mapTime();
				
				case INTEGER:
					return factory.mapInt();
				
				case LONG:
					return factory.mapLong();
				
				case FLOAT:
					return factory.mapFloat();
				
				case DOUBLE:
					return factory.mapDouble();
				
				case STRING:
					return factory.mapString();
				
				case BOOLEAN:
					return factory.mapBoolean();
				
				default:
					// Any value type not listed above is rejected. In the multi-type case, one
					// unsupported entry fails the whole call.
					throw new DsqlMapServicesException(Messages.getMessage("DsqlMapElemUtils.unsupportedType", types[0]));
			}
		}
		else
		{
			// With several types, the result is a choice with one alternative per type, in
			// argument order. With no types, the result is a choice with no alternatives.
			final DSQLMapElem[] choiceTypes = new DSQLMapElem[types.length];
			
			for (int i = 0; i < types.length; i++)
			{
				choiceTypes[i] = DsqlMapElemUtils.get(factory, types[i]);
			}
			
			return choiceOf(factory, choiceTypes);
		}
	}
	
	/**
	 * returns the real source object from a ref if it is a ref or the original
	 * source object if it is not a ref
	 * if the ref points to an element that doesn't exist in the factory it raises
	 * an exception
	 * 
	 * @param factory	the map factory used to resolve the ref
	 * @param mapElem	the object to unref if it is a ref
	 * @return the unref value in case of a Ref, the original object otherwise 
	 */
	public static DSQLMapElem unref(final DSQLMapElemFactory factory, final DSQLMapElem mapElem)
	{
		if (mapElem == null)
		{
			return null;
		}
		
		DSQLMapElem elem = mapElem;
		
		// Only a REF element is resolved, and only one level deep; any other element, including a
		// ref-or-expanded, is returned unchanged.
		if (mapElem.getElemType() == DSQLMapElemType.REF)
		{
			elem = factory.get(((DSQLMapRef) mapElem).getRefId());
			
			if (elem == null)
			{
				// A ref id unknown to the factory fails here instead of returning null, so a null
				// result only ever means a null input.
				throw new IllegalArgumentException();
			}
		}
		
		return elem;
	}
	
	/**
	 * create a deep copy of the provided mapElem with the provided factory 
	 * and notify a provided listener to give the analog between the input and result 
	 * elements
	 * 
	 * @param mapElem the element to copy
	 * @param factory the target factory
	 * @param listener
	 * @return the copy
	 */
	public static DSQLMapElem copy(final DSQLMapElem mapElem, final DSQLMapElemFactory factory, final DSQLMapElemCopyListener listener) 
	{
		final DSQLMapElem copy = mapElem.deepCopy(factory);
		
		// A null listener skips the walk and just returns the copy.
		if (listener != null)
		{
			notifyCopyListener(mapElem, copy, listener);
		}
		
		return copy;
	}

	/**
	 * navigate in the source and new objects to notify the call back about 
	 * all copied objects
	 * 
	 * @param source	the original object
	 * @param copy		the copy object
	 * @param listener	the callback listener to notify
	 */
	private static void notifyCopyListener(final DSQLMapElem source, final DSQLMapElem copy, final DSQLMapElemCopyListener listener)
	{
		// The parent is reported before its children, so the listener sees a pre-order walk.
		listener.onDSQLMapElemCopied(source, copy);
		
		if (DSQLMapModelUtils.hasChildren(source))
		{
			// This pairs children by index and assumes deepCopy keeps the same child count and
			// order as the source.
			final List<DSQLMapElem> sourceChildren = DSQLMapModelUtils.getChildren(source);
			
			final List<DSQLMapElem> copyChildren = DSQLMapModelUtils.getChildren(copy);
			
			for (int i = 0; i < sourceChildren.size(); i++)
			{
				DsqlMapElemUtils.notifyCopyListener(sourceChildren.get(i), copyChildren.get(i), listener);
			}
		}
	}
	
	/**
	 * listener used to read copied objects
	 */
	public static interface DSQLMapElemCopyListener
	{
		void onDSQLMapElemCopied(DSQLMapElem source, DSQLMapElem copy);
	}
}
