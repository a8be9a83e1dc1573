// Stand-in for the host studio's TalendTextUtils (org.talend.core.model.utils).
package org.talend.core.model.utils;

public class TalendTextUtils {
}
