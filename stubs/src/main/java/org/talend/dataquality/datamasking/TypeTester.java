// Stand-in for the host studio's TypeTester (org.talend.dataquality.datamasking).
package org.talend.dataquality.datamasking;

public class TypeTester {
}
