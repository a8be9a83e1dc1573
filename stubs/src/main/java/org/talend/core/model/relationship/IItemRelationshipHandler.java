// Stand-in for the host studio's IItemRelationshipHandler (org.talend.core.model.relationship): a plug-in's
// relations of its own items to others.
package org.talend.core.model.relationship;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;

public interface IItemRelationshipHandler {

    Map<Relation, Set<Relation>> find(Item baseItem);

    boolean valid(Item baseItem);

    String getBaseItemType(Item baseItem);

    Collection<ERepositoryObjectType> getSupportReoObjTypes(String relationType);
}
