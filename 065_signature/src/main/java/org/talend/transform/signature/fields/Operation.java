/*
 * Lists the operations a field can apply, each with a display name and a flag for whether it takes
 * an operand value.
 */
package org.talend.transform.signature.fields;

public enum Operation {
	
	EQUALS("Equals"),
	INRANGE("InRange"),
	ISVALID("IsValid", false),
	MATCHES("Matches"),
	ISALLDIGITS("IsAllDigit", false),
	NOTEQUALS("Not equals"),
	OUTRANGE("Out of range"),
	ISALLNONDIGITS("IsAllNonDigit", false);
	
	private String name;
	
	private boolean requiresValue;
	
	Operation(String name) {
		this.name = name;
		this.requiresValue = true;
	}
	
	Operation(String name, boolean pRequiresValue) {
		this.name = name;
		this.requiresValue = pRequiresValue;
	}

	public String getName() {
		return name;
	}

	
	public boolean isValueRequired() {
		return requiresValue;
	}
	
	public static Operation fromString(String operationStr) {
		for (Operation operation : Operation.values()) {
			// Lookup is by display name and is case-sensitive: "Not equals" gives NOTEQUALS, while
			// "NOTEQUALS" or any unknown text gives null.
			if (operation.getName().equals(operationStr)) {
				return operation;
			}
		}
		return null;
	}
	
	public static String[] getValues() {
		// Display names in declaration order, in the form that fromString accepts.
		String[] result = new String[Operation.values().length];
		int i = 0;
		for (Operation operation : Operation.values()) {
			result[i] = operation.getName();
			i++;
		}
		return result;
	}
	
}
