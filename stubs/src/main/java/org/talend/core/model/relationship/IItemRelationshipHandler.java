// Stand-in for the host studio's IItemRelationshipHandler (org.talend.core.model.relationship).
package org.talend.core.model.relationship;

public interface IItemRelationshipHandler {
}
