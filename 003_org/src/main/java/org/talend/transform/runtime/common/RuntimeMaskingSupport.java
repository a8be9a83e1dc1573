/*
 * Static entry points that mask or generate values by handing them to data-quality masking
 * functions. Each public method chooses a FunctionType and an extra-parameter string, then calls
 * the private mask. mask obtains a function matched to the value's runtime class, configures it
 * with those parameters and a shared Random, and returns the masked row. The factory, type tester
 * and Random are static, so every call shares them.
 */
package org.talend.transform.runtime.common;

import java.util.Date;
import java.util.Random;

import org.talend.dataquality.datamasking.FunctionFactory;
import org.talend.dataquality.datamasking.FunctionType;
import org.talend.dataquality.datamasking.TypeTester;
import org.talend.dataquality.datamasking.functions.Function;

public class RuntimeMaskingSupport {

	private static final String EMPTY_VALUE = "";

	/**
	 * The public generate method selects a constant by its ordinal, so reordering the constants
	 * changes which generator a given number picks. For example, "1" currently selects GEN_CC.
	 * toString returns the display string rather than the constant name.
	 */
	public enum GenerateFunction {
		GEN_ACCTNUM(Messages.RuntimeMaskingSupport_genAcctNo, FunctionType.GENERATE_ACCOUNT_NUMBER), GEN_CC(
				Messages.RuntimeMaskingSupport_genCc, FunctionType.GENERATE_CREDIT_CARD), GEN_PHONE_FR(
				Messages.RuntimeMaskingSupport_genFrPhoneNo, FunctionType.GENERATE_PHONE_NUMBER_FRENCH), GENERATE_PHONE_US(
				Messages.RuntimeMaskingSupport_genUsPhoneNo, FunctionType.GENERATE_PHONE_NUMBER_US), GEN_SSN_FR(
				Messages.RuntimeMaskingSupport_genSsnFr, FunctionType.GENERATE_SSN_FRENCH), GENERATE_SSN_US(
				Messages.RuntimeMaskingSupport_genSsnUs, FunctionType.GENERATE_SSN_US);

		String _displayStr;
		FunctionType _fnType;

		private GenerateFunction(String displayStr, FunctionType fnType) {
			_displayStr = displayStr;
			_fnType = fnType;
		}

		public FunctionType getFunctionType() {
			return _fnType;
		}

		@Override
		public String toString() {
			return _displayStr;
		}

	}

	public static final String GENERATE = "generate"; // $NON-NLS-$
	public static final String MASK_ADDRESS = "maskAddress";
	public static final String MASK_EMAIL = "maskEmail";
	public static final String REMOVE_FIRST = "removeFirstChars";
	public static final String REPLACE_ALL = "replaceAll";

	private static FunctionFactory fFactory = new FunctionFactory();

	private static TypeTester typeTester = new TypeTester();

	/**
	 * Every function's parse receives this one unseeded Random, so all masking calls draw from a
	 * single sequence, and results differ from run to run.
	 */
	private static Random maskSeed = new Random();

	private static final String EMPTY_EXTRAPARAMETERS = ""; //$NON-NLS-1$

	/**
	 * A null value becomes the empty string before masking. Integer.valueOf throws
	 * NumberFormatException on non-numeric text. An ordinal outside the range, such as "-1" or "6"
	 * with six constants, returns the value unchanged.
	 */
	public static String generate(String value, String genFunctionOrdinal) {
		if (value == null) {
			value = EMPTY_VALUE;
		}
		GenerateFunction[] functions = GenerateFunction.values();
		int intOrdinal = Integer.valueOf(genFunctionOrdinal);
		if (intOrdinal >= 0 && intOrdinal < functions.length) {
			return (String) mask(value, EMPTY_EXTRAPARAMETERS,
					functions[intOrdinal]._fnType);
		}
		return value;
	}

	public static String maskAddress(String addressValue) {
		return (String) mask(addressValue, EMPTY_EXTRAPARAMETERS,
				FunctionType.MASK_ADDRESS);
	}

	public static String maskEmail(String emailAddress) {
		return (String) mask(emailAddress, EMPTY_EXTRAPARAMETERS,
				FunctionType.MASK_EMAIL);
	}

	/**
	 * A length of zero or less returns the input untouched. A positive length is re-stringified
	 * before it is passed on, so "03" reaches the function as "3".
	 */
	public static String removeFirstChars(String inputStr, String length) {
		int lengthInt = Integer.valueOf(length);
		if (lengthInt <= 0) {
			return inputStr;
		}
		return (String) mask(inputStr, String.valueOf(lengthInt),
				FunctionType.REMOVE_FIRST_CHARS);
	}

	public static String replaceAll(String inputStr, String replacement) {
		return (String) mask(inputStr, replacement, FunctionType.REPLACE_ALL);
	}

	/**
	 * A null value or null type yields the empty string, not null. Only the exact classes String,
	 * Integer, Long, Float, Double and Date are handled. Any other class, including a Date
	 * subclass, falls through and returns null. In each branch, parse runs before
	 * generateMaskedRow so the function holds its parameters and seed before it masks.
	 */
	private static Object mask(Object value, String extraParameters,
			FunctionType functionType) {
		if (value == null || functionType == null) {
			return EMPTY_VALUE;
		}
		Object maskedValue = null;
		try {
			Class<? extends Object> valueClass = value.getClass();
			if (String.class.equals(valueClass)) {
				Function<String> function = fFactory.getFunction(functionType,
						typeTester.getType((String) value));
				function.parse(extraParameters, false, maskSeed);
				maskedValue = function.generateMaskedRow((String) value);
			} else if (Integer.class.equals(valueClass)) {
				Function<Integer> function = fFactory.getFunction(functionType,
						typeTester.getType((Integer) value));
				function.parse(extraParameters, false, maskSeed);
				maskedValue = function.generateMaskedRow((Integer) value);
			} else if (Long.class.equals(valueClass)) {
				Function<Long> function = fFactory.getFunction(functionType,
						typeTester.getType((Long) value));
				function.parse(extraParameters, false, maskSeed);
				maskedValue = function.generateMaskedRow((Long) value);
			} else if (Float.class.equals(valueClass)) {
				Function<Float> function = fFactory.getFunction(functionType,
						typeTester.getType((Float) value));
				function.parse(extraParameters, false, maskSeed);
				maskedValue = function.generateMaskedRow((Float) value);
			} else if (Double.class.equals(valueClass)) {
				Function<Double> function = fFactory.getFunction(functionType,
						typeTester.getType((Double) value));
				function.parse(extraParameters, false, maskSeed);
				maskedValue = function.generateMaskedRow((Double) value);
			} else if (Date.class.equals(valueClass)) {
				Function<Date> function = fFactory.getFunction(functionType,
						typeTester.getType((Date) value));
				function.parse(extraParameters, false, maskSeed);
				maskedValue = function.generateMaskedRow((Date) value);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return maskedValue;
	}

}
