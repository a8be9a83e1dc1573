/*
 * Rewrites references to a renamed project inside serialized map text. Java call class names have
 * their lower-cased project package segment renamed, and database column paths have their project
 * segment swapped. Both methods loop with find, appendReplacement and appendTail, so text between
 * and after matches is copied unchanged.
 */
package org.talend.transform.runtime.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MigrationUtils {

    // java call pattern matches:
    // 1st group: Java([className="
    // 2nd group: <className>
    // 3rd group: ",methodName="<methodName>"])
    private static final Pattern JAVA_CALL_PATTERN = Pattern
            .compile("(Java\\(\\[className=\")(.*?)(\",methodName=\"(.*?)\"\\])"); //$NON-NLS-1$

    // db col ref pattern matches:
    // 1st group: [column="/
    // 2nd group: <project>
    // 3rd group: /Databases/<colRef>"]
    private static final Pattern DB_COLUMN_REF_PATTERN = Pattern.compile("(\\[column=\"/)(.*?)(/Databases/(.*?)\"\\])"); //$NON-NLS-1$

    public static String migrateMapJavaCalls(final String xml, final String oldProjectName, final String newProjectName) {
        final StringBuffer sb = new StringBuffer();
        final Matcher m = JAVA_CALL_PATTERN.matcher(xml);
        while (m.find()) {
            // Only the first ".<old>." segment is renamed, in lower case; e.g. with old "OldProj"
            // and new "NewProj", "com.oldproj.Util" becomes "com.newproj.Util". A class name
            // without that segment is kept as it is.
            final String newClassName = m.group(2).replaceFirst("\\." + oldProjectName.toLowerCase() + "\\.", //$NON-NLS-1$ //$NON-NLS-2$
                    "." + newProjectName.toLowerCase() + "."); //$NON-NLS-1$ //$NON-NLS-2$
            // quoteReplacement makes any $ or \ in the rebuilt text literal instead of a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + newClassName + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String migrateMapDatabaseColRefs(final String xml, final String oldProjectName, final String newProjectName) {
        final StringBuffer sb = new StringBuffer();
        final Matcher m = DB_COLUMN_REF_PATTERN.matcher(xml);
        while (m.find()) {
            // The match is exact and case-sensitive. When it fails, appendReplacement is skipped,
            // and that span is copied unchanged by the next appendReplacement or by appendTail.
            if (oldProjectName.contentEquals(m.group(2))) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + newProjectName + m.group(3)));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
