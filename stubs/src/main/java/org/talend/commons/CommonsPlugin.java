// Stand-in for the host studio's CommonsPlugin (org.talend.commons).
package org.talend.commons;

public class CommonsPlugin {
}
