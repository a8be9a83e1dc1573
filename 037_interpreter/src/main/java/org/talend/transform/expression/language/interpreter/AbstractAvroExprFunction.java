/*
 * Base class for expression functions that keeps the name given at construction and offers
 * argument checks that subclasses can run inside call before using their parameters. Each check
 * throws AvroExprException with a localized message naming the function and the expected count or
 * class.
 */
package org.talend.transform.expression.language.interpreter;

public abstract class AbstractAvroExprFunction implements AvroExprFunction {

	private String _name;
	
	protected AbstractAvroExprFunction(String name) {
		_name = name;
	}
	
	@Override
	public String getName() {
		return _name;
	}
	
	
	/**
	 * Requires exactly size arguments; with size 2, three arguments fail.
	 */
	protected void checkNbrOfArguments(Object[] params, int size) {
		if(params.length!=size) {
			throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidNbrOfArguments", getName(), size));
		}
	}
	
	protected void checkMinimalNbrOfArguments(Object[] params, int min) {
		if(params.length<min) {
			throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidMinimalNbrOfArguments", getName(), min));
		}
	}
	
	/**
	 * Both bounds are inclusive: with min 1 and max 3, one to three arguments pass, while zero or
	 * four fail.
	 */
	protected void checkNbrOfArguments(Object[] params, int min, int max) {
		if((params.length<min)||(params.length>max)) {
			throw new AvroExprException(Messages.getMessage("AvroExprFunction.nbrOfArgumentsNotValidInRange", getName(), min, max));
		}
	}
	
	
	/**
	 * Passes when the argument's runtime class is expectedClass or a subtype, so an Integer passes
	 * a Number check.
	 */
	@SuppressWarnings("unchecked")
	protected void checkArgumentClass(Object[] params, int index, Class<?> expectedClass) {
		Object param = params[index];
		Class<? extends Object> paramClass = param.getClass();
		if(!expectedClass.isAssignableFrom(paramClass)) {
			throw new AvroExprException(Messages.getMessage("AvroExprFunction.invalidArgumentClass", getName(), index, paramClass.getSimpleName(), expectedClass.getSimpleName()));			
		}
	}
	
}
