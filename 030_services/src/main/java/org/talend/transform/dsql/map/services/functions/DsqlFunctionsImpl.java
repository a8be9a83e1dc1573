/*
 * Checks functions against the expression-language context that the constructor fetches once, and
 * builds result types through the factory of the DSQL map that the services hold. Simple functions
 * are typed from their Java result classes. Query functions are typed by converting their argument
 * elements to MQL schemas, asking the function for a result schema and converting that schema
 * back. Any type that can't be determined becomes a string element. dispose nulls both fields, so
 * any later call fails, either with a NullPointerException or with the DsqlMapServicesException
 * thrown by getFactory.
 */
package org.talend.transform.dsql.map.services.functions;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.api.ExprValueType;
import org.talend.maplang.el.interpreter.impl.function.JavaFunction;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.interpreter.function.QueryLangFunction;
import org.talend.maplang.mql.interpreter.function.QueryLangFunctionException;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.services.DSLContextProvider;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.schema.DsqlMapElemToMqlSchemaGenerator;
import org.talend.transform.dsql.map.services.schema.MqlSchemaToDsqlMapElemGenerator;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;

public class DsqlFunctionsImpl implements DsqlFunctions {

	private DsqlMapServices dsqlMapServices;
	private ExprLangContext exprLangContext;
	
	public DsqlFunctionsImpl(DsqlMapServices dsqlMapServices) {
		this.dsqlMapServices = dsqlMapServices;
		this.exprLangContext = DSLContextProvider.getDselContext();
	}
	
	/**
	 * Fetches the factory again on each call, and throws a localized DsqlMapServicesException once
	 * the services are null, for example after dispose.
	 */
	private DSQLMapElemFactory getFactory() {
		if (this.dsqlMapServices == null) {
			throw new DsqlMapServicesException(Messages.getMessage("DsqlFunctions.getDSQLMapElemFactoryFailed")); //$NON-NLS-1$
		}
		return this.dsqlMapServices.getDsqlMap().getFactory();
	}
	
	/**
	 * Scans every registered function and compares names case-insensitively, so "SUM" and "sum"
	 * both match. A null name throws a NullPointerException.
	 */
	@Override
	public boolean isFunction(String functionName) {
		return exprLangContext.getFunctions().
				values().
				stream().
				anyMatch(f -> f.getName().toLowerCase().equals(functionName.toLowerCase()));
	}
	
	/**
	 * True only when a function with the node's name, ignoring case, is a QueryLangFunction that
	 * reports itself as an aggregation for the node's child nodes, passed as its argument array.
	 */
	@Override
	public boolean isAggregationFunction(ELNode functionNode) {
		String functionName = functionNode.getImage();
		return exprLangContext.getFunctions().
				values().
				stream().
				filter(function -> function.getName().toLowerCase().equals(functionName.toLowerCase())).
				filter(function -> function instanceof QueryLangFunction).
				anyMatch(function -> ((QueryLangFunction) function).
						isAggregation(functionNode.getChildren().toArray(new ELNode[functionNode.getChildren().size()])));
	}

	/**
	 * Looks up the lower-cased name as a map key. It finds the function only if the key has that
	 * form, whereas isFunction compares the functions' own names.
	 */
	@Override
	public ExprLangFunction getFunction(String functionName) {
		return exprLangContext.getFunctions().get(functionName.toLowerCase());
	}
	
	@Override
	public DSQLMapElem getFunctionReturnedType(ExprLangFunction function) {
		// With a single result class, the function's type is the element built from that class's
		// ExprValueType.
		if (function.isSingleClassResult()) {
			Class<?> resultClass = function.getResultClass();
	        ExprValueType exprValueType = ExprValueType.getType(resultClass);
	        return DsqlMapElemUtils.get(this.getFactory(), exprValueType);
		}
		// Result classes with no ExprValueType are dropped. For example, three classes of which
		// one is unmapped pass two types to DsqlMapElemUtils.get.
		Class[] resultClasses = function.getResultClasses();
		List<ExprValueType> returnedTypes = new ArrayList<>();
		for (Class<?> resultClass : resultClasses) {
			ExprValueType exprValueType = ExprValueType.getType(resultClass);
			if (exprValueType != null) {
				returnedTypes.add(exprValueType);
			} 
		}
		return DsqlMapElemUtils.get(this.getFactory(), 
				returnedTypes.toArray(new ExprValueType[returnedTypes.size()]));
	}
	
	@Override
	public DSQLMapElem getFunctionReturnedType(QueryLangFunction function, 
			DSQLMapElem[] argTypes,
			ELNode[] argNodes) {
		// Stays null for functions whose result schema is constant, since they need no argument
		// schemas.
		MqlSchema[] argSchemas = null;
		if (!function.isResultSchemaConstant()) {
			DsqlMapElemToMqlSchemaGenerator mqlSchemaBuilder = new DsqlMapElemToMqlSchemaGenerator(this.getFactory());
			// Sized from argNodes but filled from argTypes, so argTypes must be at least as long
			// as argNodes. Any null argument type abandons all the schemas.
			argSchemas = new MqlSchema[argNodes.length]; 
			for (int i=0; i<argSchemas.length; i++) {
				if (argTypes[i] == null) {
					argSchemas = null;
					break;
				} else {
					argSchemas[i] = mqlSchemaBuilder.getMqlSchema(argTypes[i]);
				}
			}
		}
		if (argSchemas != null && !function.isResultSchemaConstant()) {
			int defaultNbrOfArguments = function.getDefaultNbrOfArguments();
			// Too few arguments also yields no schemas. For example, with a default of 2 and one
			// argument, argSchemas becomes null and the result falls back to string.
			if (argSchemas.length < defaultNbrOfArguments) {
				argSchemas = null;
			}
		}
		MqlSchema resultSchema = null;
        if (function.isResultSchemaConstant() ||
	        	 argSchemas != null) {
	        	// A constant-schema function is asked with null arguments. A
	        	// QueryLangFunctionException is treated as an unknown result rather than passed
	        	// on.
	        	try {
					resultSchema = function.getResultSchema(argSchemas);
				} catch (QueryLangFunctionException e) {
					resultSchema = null;
				}
        }
		
		if (resultSchema != null) {
			MqlSchemaToDsqlMapElemGenerator dsqlMapElemGenerator = new MqlSchemaToDsqlMapElemGenerator(this.getFactory());
        	return dsqlMapElemGenerator.getDsqlMapElem(resultSchema);
		} else {
	        return this.getFactory().mapString(); // because unknown
		}
	}
		

	@Override
	public boolean isJavaCall(String name) {
		return JavaFunction.isJavaCall(name);
	}

	@Override
	public boolean isJavaNew(String name) {
		return JavaFunction.isJavaNew(name);
	}

	@Override
	public DSQLMapElem getJavaFunctionReturnedType(String name) {
		return this.getFactory().mapString();
	}

	@Override
	public void dispose() {
		this.exprLangContext = null;
		this.dsqlMapServices = null;
	}
}
