// Stand-in for the host studio's TalendQuoteUtils (org.talend.core.utils): quotes of the values of job parameters.
package org.talend.core.utils;

import org.talend.core.model.utils.TalendTextUtils;

public final class TalendQuoteUtils {

    private TalendQuoteUtils() {
    }

    public static String removeQuotes(String text) {
        return TalendTextUtils.removeQuotes(text);
    }
}
