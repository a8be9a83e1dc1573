/*
 * Static helpers for naming parameterized expressions: one checks that a name is acceptable, the
 * other derives a name not already taken, ignoring case.
 */
package org.talend.transform.dsql.map.services.paramexprs;

import java.util.Optional;
import java.util.Set;

import org.talend.maplang.el.parser.DslEscapeUtils;

public class ParamExprUtils {

	private static final String DIGITS = "0123456789";

	private static final char UNDERSCORE = '_';

	public static boolean isNameValid(String name){
		// Beyond DSQL field-name validation, a name may not start with "$" or, once leading spaces
		// are trimmed, with a digit, and may not be only underscores: "_x" passes, "__" and "2a"
		// fail.
		if(DslEscapeUtils.isValidDsqlFieldName(name) && !name.startsWith("$") && !startsWithDigits(name) && !containsOnlyUnderscores(name)){
			return true;
		}
		return false;
	}


	private static boolean startsWithDigits(String name) {
		if(name == null || name.trim().isEmpty()){
			return false;
		}
		int index = DIGITS.indexOf(name.trim().charAt(0));
		if(index >= 0){
			return true;
		}
		return false;
	}

	private static boolean containsOnlyUnderscores(String name) {
		if(name == null || name.trim().isEmpty()){
			return false;
		}
		String trimName = name.trim();
		int length = trimName.length();
		for (int i = 0; i < length; i++) {
			char charAt = trimName.charAt(i);
			if(charAt != UNDERSCORE){
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Suffixes start at 2 and the loop runs until a free name is found. With names {"Total",
	 * "total_2"} and name "total", both "total" and "total_2" clash, so "total_3" is returned.
	 */
	public static String getUniqueName(String name, Set<String> names){
		if(!contains(names, name)){
			return name;
		}
		for(int i = 2; ;i++){
			String uniqueName = name + "_" + i;
			if(!contains(names, uniqueName)){
				return uniqueName;
			}
		}
	}

	private static boolean contains(Set<String> names, final String name) {
		// Lowercases each entry and the candidate, scanning the whole set for every candidate
		// tried.
		Optional<String> anyMatch = names.stream().filter(n -> n.toLowerCase()
				.equals(name.toLowerCase())).findAny();
		return anyMatch.isPresent();
	}
	

	
}
