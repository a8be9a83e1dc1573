/*
 * Maps functions of the expression and query languages to the DSQL map element model, for type
 * checking function calls. Implementations resolve functions by name, tell aggregations and Java
 * calls apart, and derive result types as DSQLMapElem objects. The static helpers read argument
 * counts and types straight from an ExprLangFunction, and convertToArgType turns a map element
 * into the loose type names that function signatures use. dispose is declared for releasing
 * whatever an implementation holds.
 */
package org.talend.transform.dsql.map.services.functions;

import java.util.HashSet;
import java.util.Set;

import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapSymbolType;

public interface DsqlFunctions {
	
	String VOID = "void"; //$NON-NLS-1$
	
	/**
	 * Asks the function for its argument types when it is called with the given number of
	 * arguments.
	 */
	static String[] getArgsTypes(ExprLangFunction function, int nbrOfArgs) {
		return function.getArgumentsTypes(nbrOfArgs);
	}
	
	/**
	 * Returns the function's versions, which this interface treats as the argument counts the
	 * function accepts.
	 */
	static int[] getNbrOfArgs(ExprLangFunction function) {
		return function.getVersions();
	}
	
	static int getMinNbrOfArgs(ExprLangFunction function) {
		return function.getDefaultNbrOfArguments();
	}
	
	boolean isFunction(String name);
	
	boolean isAggregationFunction(ELNode node);
	
	ExprLangFunction getFunction(String name);
	
	DSQLMapElem getFunctionReturnedType(ExprLangFunction function);  
	
	DSQLMapElem getFunctionReturnedType(QueryLangFunction function, 
			DSQLMapElem[] argTypes, 
			ELNode[] argNodes);  
	
	boolean isJavaCall(String name);
	boolean isJavaNew(String name);
	DSQLMapElem getJavaFunctionReturnedType(String className);

	/**
	 * Returns a set, so several cases that give the same name collapse to one entry, and an
	 * element type with no case here gives an empty set. For example, a choice of INT and LONG
	 * gives {"number"}.
	 */
	static Set<String> convertToArgType(DSQLMapElem dsqlElem) {
		Set<String> argTypes = new HashSet<>();
		DSQLMapElemType elemType = dsqlElem.getElemType();
		switch (elemType) {
			case INT:
			case SHORT:
			case USHORT:
			case UINT:
			case LONG:
			case DECIMAL:
			case FLOAT:
			case DOUBLE:
			case DURATION:
				argTypes.add("number"); //$NON-NLS-1$
				break;
			case BYTE:
			case UBYTE:
			case BINARY:
				argTypes.add("bytes"); //$NON-NLS-1$
				break;
			case STRING:
				argTypes.add("string"); //$NON-NLS-1$
				break;
			case BOOLEAN:
				argTypes.add("boolean"); //$NON-NLS-1$
				break;
			case DATE_TIME:
				argTypes.add("datetime"); //$NON-NLS-1$
				break;
			case DATE:
				argTypes.add("date"); //$NON-NLS-1$
				break;
			case TIME:
				argTypes.add("time"); //$NON-NLS-1$
				break;
			case RECORD:
				argTypes.add("record"); //$NON-NLS-1$
				break;
			case ARRAY:
				argTypes.add("array"); //$NON-NLS-1$
				break;
			case MAP: 
			case MAP_ENTRY:
				argTypes.add("map"); //$NON-NLS-1$
				break;
			// The enum's symbol type picks the name: integer and decimal symbols give "number",
			// BOOLEAN gives "boolean", and any other symbol type keeps "string".
			case ENUM:
				String argType = "string"; //$NON-NLS-1$
				DSQLMapSymbolType type = ((DSQLMapEnum)dsqlElem).getSymbolType();
				switch (type) {
					case NUMBER:
					case DECIMAL:
					case LONG:
					case UINT:
					case INT:
					case USHORT:
					case SHORT:
						argType = "number"; //$NON-NLS-1$
						break;
					case BOOLEAN:
						argType = "boolean"; //$NON-NLS-1$
						break;
					default:
						break;
				}
				argTypes.add(argType);
				break;
			// Collects the names of every alternative, recursing so that nested choices are
			// flattened into the one set.
			case CHOICE: 
				DSQLMapChoice choice = (DSQLMapChoice) dsqlElem;
				for (DSQLMapElem alter : choice.getAlternatives()) {
					argTypes.addAll(convertToArgType(alter));
				}
				break;
			default:
				break;
			
		}
		return argTypes;
	}
	
	void dispose(); 
}
