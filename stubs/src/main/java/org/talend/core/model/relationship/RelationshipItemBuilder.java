// Stand-in for the host studio's RelationshipItemBuilder (org.talend.core.model.relationship).
package org.talend.core.model.relationship;

public class RelationshipItemBuilder {
}
