/*
 * Generated names are Anonymous_ followed by a kind hint, or Contents, and none has a namespace.
 * The tests match on an empty namespace together with the prefix, or with the exact local part.
 * The suffix helpers strip any trailing _digits counter before adding a new one, so renumbering
 * never stacks counters.
 */
package org.talend.transform.parser.xsd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * This class generates (unqualified) QNames for elements that haven't been
 * explicitly named by XmlSchema:
 * 
 * - anonymous sequence/choice/all/any elements
 * (eg. <code>&lt;xsd:sequence&gt;</code>,
 * <code>&lt;xsd:choice&gt;</code>, <code>&lt;xsd:all&gt;</code>), and
 * 
 * - contents elements.
 * 
 * The generated element names are not qualified.
 */
public class XsdNameUtils {

	private static final String CONTENTS_ELEMENT_NAME = "Contents";

	private static final String ANONYMOUS_ELEMENT_NAME_PREFIX = "Anonymous";

	private static final char ANONYMOUS_ELEMENT_NAME_SEP = '_';

	/**
	 * Used with matches(), so the whole name must end in _digits. For Anonymous_choice_3, group 1
	 * is Anonymous_choice. Anonymous_choice does not match and is returned whole.
	 */
	private static final Pattern ANONYMOUS_ELEMENT_NAME_WITH_SUFFIX_PATTERN = Pattern.compile("(.*?)(_\\d+)");

	public static QName getAnonymousSequenceElementName() {
		return getAnonymousElementName("sequence");
	}

	public static QName getAnonymousChoiceElementName() {
		return getAnonymousElementName("choice");
	}

	public static QName getAnonymousAllElementName() {
		return getAnonymousElementName("all");
	}

	public static QName getAnyElementName() {
		return getAnonymousElementName("any");
	}

	public static QName getContentsName() {
		return getUnqualifiedElementName(CONTENTS_ELEMENT_NAME);
	}

	/**
	 * Test whether the qname is contents element qname
	 *
	 * @param name
	 * @return true for the contents element , otherwise false
	 */
	public static boolean isContentName(QName name) {
		if (name.getNamespaceURI().isEmpty() && name.getLocalPart().equals(CONTENTS_ELEMENT_NAME)) {
			return true;
		}
		return false;
	}

	public static boolean isAnonymousElementName(QName name) {
		// Any name with no namespace that starts with Anonymous passes this test, not only the
		// generated ones.
		if (name.getNamespaceURI().isEmpty() && name.getLocalPart().startsWith(ANONYMOUS_ELEMENT_NAME_PREFIX)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isGenericInvisibleElementName(QName name) {
		if (isAnonymousElementName(name) || isContentName(name)) {
			return true;
		} else {
			return false;
		}
	}

	private static QName getAnonymousElementName(String hint) {
		return getUnqualifiedElementName(ANONYMOUS_ELEMENT_NAME_PREFIX + ANONYMOUS_ELEMENT_NAME_SEP + hint);
	}

	private static QName getUnqualifiedElementName(String hint) {
		return new QName(hint);
	}

	public static String getAnonymousElementNamePrefix(String name) {
		Matcher m = ANONYMOUS_ELEMENT_NAME_WITH_SUFFIX_PATTERN.matcher(name);
		return m.matches() ? m.group(1) : name;
	}

	public static String setAnonymousElementNameSuffix(String name, int suffix) {
		String prefix = getAnonymousElementNamePrefix(name);
		// A suffix of zero or less returns the input unchanged, not the stripped prefix. For
		// example, (Anonymous_all_4, 0) gives Anonymous_all_4, while (Anonymous_all_4, 2) gives
		// Anonymous_all_2.
		return suffix > 0 ? prefix + ANONYMOUS_ELEMENT_NAME_SEP + suffix : name;
	}

}
