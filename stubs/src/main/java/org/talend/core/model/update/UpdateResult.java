// Stand-in for the host studio's UpdateResult (org.talend.core.model.update).
package org.talend.core.model.update;

public class UpdateResult {
}
