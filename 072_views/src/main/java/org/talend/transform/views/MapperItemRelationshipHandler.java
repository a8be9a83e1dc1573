/*
 * Reports the relations of repository items that are maps, structures or namespaces. All three
 * overrides share the same type check: any other item is invalid, yields no relations and has no
 * base type. For a supported item, find resolves the item's workspace resource from its property,
 * asks a TransformItemRelationshipHelper for a relation on that resource, and returns the helper's
 * relation map for it.
 */
package org.talend.transform.views;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.talend.core.model.properties.Item;
import org.talend.core.model.relationship.IItemRelationshipHandler;
import org.talend.core.model.relationship.Relation;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.model.transform.MapsItem;
import org.talend.transform.views.model.transform.NamespaceItem;
import org.talend.transform.views.model.transform.StructuresItem;
import org.talend.transform.views.utils.TransformItemRelationshipHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class MapperItemRelationshipHandler implements IItemRelationshipHandler {

    private TransformItemRelationshipHelper transformRelationshipHandler;

    /**
     * Returns null rather than an empty map for unsupported items. A fresh helper is stored in the
     * field on each call, so the field only reflects the most recent find.
     */
    @Override
    public Map<Relation, Set<Relation>> find(Item baseItem) {
        if (!(baseItem instanceof MapsItem) && !(baseItem instanceof StructuresItem) && !(baseItem instanceof NamespaceItem)) {
            return null;
        }
        transformRelationshipHandler = new TransformItemRelationshipHelper();
        IResource resource = TransformResourceUtil.getItemResource(baseItem.getProperty());
        Relation relation = transformRelationshipHandler.createMapperRelation(resource);
        return transformRelationshipHandler.getTransformRelations(relation);
    }

    @Override
    public boolean valid(Item baseItem) {
        if (!(baseItem instanceof MapsItem) && !(baseItem instanceof StructuresItem) && !(baseItem instanceof NamespaceItem)) {
            return false;
        }
        return true;
    }

    @Override
    public String getBaseItemType(Item baseItem) {
        if (!(baseItem instanceof MapsItem) && !(baseItem instanceof StructuresItem) && !(baseItem instanceof NamespaceItem)) {
            return null;
        }
        // Every supported item, whether map, structure or namespace, reports the same base type
        // string.
        return "mapper";
    }

    /**
     * relationType is ignored. The same three types come back every time, in a List.of list that
     * cannot be modified.
     */
    @Override
    public Collection<ERepositoryObjectType> getSupportReoObjTypes(String relationType) {
        return List.of(ERepositoryObjectType.MAPS, ERepositoryObjectType.DSQL_MAPS, ERepositoryObjectType.STRUCTURES);
    }
}
