// Stand-in for the host studio's TalendQuoteUtils (org.talend.core.utils).
package org.talend.core.utils;

public class TalendQuoteUtils {
}
