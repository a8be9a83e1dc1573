/*
 * Builds every kind of DSQL map element and keeps a registry from element id to element, which the
 * factory itself serves as a DSQLMapIdResolver. Elements come from typed creation methods that
 * assign fresh ids, or from JSON through from, which registers each element under the id it
 * carries. The expand methods replace a reference element with a deep copy of the element it
 * points to: the copy keeps the reference's id and position in its parent, and the registry is
 * rewired to point at it. The unroll and split methods attach deep copies of an array's item, or
 * of the whole array, to that array.
 */
package org.talend.transform.dsql.map.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.talend.transform.dsql.map.model.utils.IDGenUtils;
import org.talend.transform.org.json.JSONObject;

public class DSQLMapElemFactory implements DSQLMapIdResolver {

    /**
     * Registry of id to element shared by create, from, get, expand and remove; ids dropped with
     * remove are no longer resolvable through get.
     */
    private final Map<String, DSQLMapElem> _idsMap = new HashMap<>();

    public DSQLMapElemFactory() {
        super();
    }

    public DSQLMapArray mapArray() {
        return create(DSQLMapArray::new);
    }

    public DSQLMapMap mapMap() {
        // Map and map-entry elements, like records, arrays and choices read from JSON, are also
        // given this factory, so they can resolve ids through it.
        return create(uid -> new DSQLMapMap(uid, this));
    }

    public DSQLMapMapEntry mapMapEntry() {
        return create(uid -> new DSQLMapMapEntry(uid, this));
    }

    public DSQLMapString mapString() {
        return create(DSQLMapString::new);
    }

    public DSQLMapRecord mapRecord() {
        return create(DSQLMapRecord::new);
    }

    public DSQLMapChoice mapChoice() {
        return create(DSQLMapChoice::new);
    }

    public DSQLMapFloat mapFloat() {
        return create(DSQLMapFloat::new);
    }

    public DSQLMapBinary mapBinary() {
        return create(DSQLMapBinary::new);
    }

    public DSQLMapBoolean mapBoolean() {
        return create(DSQLMapBoolean::new);
    }

    public DSQLMapByte mapByte() {
        return create(DSQLMapByte::new);
    }

    public DSQLMapUByte mapUByte() {
        return create(DSQLMapUByte::new);
    }

    public DSQLMapChar mapChar() {
        return create(DSQLMapChar::new);
    }

    public DSQLMapDate mapDate() {
        return create(DSQLMapDate::new);
    }

    public DSQLMapDateTime mapDateTime() {
        return create(DSQLMapDateTime::new);
    }

    public DSQLMapDecimal mapDecimal() {
        return create(DSQLMapDecimal::new);
    }

    public DSQLMapDouble mapDouble() {
        return create(DSQLMapDouble::new);
    }

    public DSQLMapDuration mapDuration() {
        return create(DSQLMapDuration::new);
    }

    public DSQLMapInt mapInt() {
        return create(DSQLMapInt::new);
    }

    public DSQLMapUInt mapUInt() {
        return create(DSQLMapUInt::new);
    }

    public DSQLMapLong mapLong() {
        return create(DSQLMapLong::new);
    }

    public DSQLMapShort mapShort() {
        return create(DSQLMapShort::new);
    }

    public DSQLMapUShort mapUShort() {
        return create(DSQLMapUShort::new);
    }

    public DSQLMapTime mapTime() {
        return create(DSQLMapTime::new);
    }

    public DSQLMapEnumString mapEnumString() {
        return create(DSQLMapEnumString::new);
    }

    public DSQLMapEnumByte mapEnumByte() {
        return create(DSQLMapEnumByte::new);
    }

    public DSQLMapEnumUByte mapEnumUByte() {
        return create(DSQLMapEnumUByte::new);
    }

    public DSQLMapEnumShort mapEnumShort() {
        return create(DSQLMapEnumShort::new);
    }

    public DSQLMapEnumUShort mapEnumUShort() {
        return create(DSQLMapEnumUShort::new);
    }

    public DSQLMapEnumInt mapEnumInt() {
        return create(DSQLMapEnumInt::new);
    }

    public DSQLMapEnumUInt mapEnumUInt() {
        return create(DSQLMapEnumUInt::new);
    }

    public DSQLMapEnumLong mapEnumLong() {
        return create(DSQLMapEnumLong::new);
    }

    public DSQLMapEnumDecimal mapEnumDecimal() {
        return create(DSQLMapEnumDecimal::new);
    }

    public DSQLMapEnumBoolean mapEnumBoolean() {
        return create(DSQLMapEnumBoolean::new);
    }

    public DSQLMapRef mapRef() {
        return create(DSQLMapRef::new);
    }

    @Override
    public DSQLMapElem get(String id) {
        // Returns null for an id that was never registered or has been removed.
        return _idsMap.get(id);
    }

    public DSQLMapElem unroll(DSQLMapArray base) {
        // Copies only the array's item; the copy is inserted at index 0 of the array's
        // unrolled/split list, so the newest copy comes first.
        DSQLMapElem unrolled = base.getItem().deepCopy(this);
        base.addUnrolledSplitElem(0, unrolled);
        unrolled.setUnrolledOrSplit(DSQLMapElem.UnrolledOrSplit.UNROLLED);
        return unrolled;
    }

    public DSQLMapElem split(DSQLMapArray base) {
        // Unlike unroll, this copies the whole array, not just its item.
        DSQLMapElem split = base.deepCopy(this);
        base.addUnrolledSplitElem(0, split);
        split.setUnrolledOrSplit(DSQLMapElem.UnrolledOrSplit.SPLIT);
        return split;
    }

    public DSQLMapElem expand(DSQLMapRecord parent, DSQLMapRef ref) {
        // The index is taken before the field is removed so that the expanded element goes back
        // into the same slot and field order is kept.
        int fieldIndex = parent.getFieldIndex(ref);
        DSQLMapElem expanded = expand(ref);
        parent.removeField(fieldIndex);
        parent.addField(fieldIndex, expanded);
        return expanded;
    }

    public DSQLMapElem expand(DSQLMapChoice parent, DSQLMapRef ref) {
        // Same remove-then-insert pattern as the record case, keeping the alternative's position
        // in the choice.
        int alternativeIndex = parent.getAlternativeIndex(ref, false);
        DSQLMapElem expanded = expand(ref);
        parent.removeAlternative(alternativeIndex);
        parent.addAlternative(alternativeIndex, expanded);
        return expanded;
    }

    public DSQLMapArray expand(DSQLMapArray array) {
        // Only an array whose item is a reference can be expanded; the array object itself is kept
        // and returned with its new item.
        if (array.getItem().getElemType() != DSQLMapElemType.REF) {
            throw new IllegalArgumentException(Messages.getMessage("DsqlMapModel.expandedArrayItemNotARef", array.toString()));
        }
        DSQLMapRef ref = (DSQLMapRef) array.getItem();
        DSQLMapElem expanded = expand(ref);
        array.setItem(expanded);
        return array;
    }

    private DSQLMapElem expand(DSQLMapRef ref) {
        String refId = ref.getRefId();
        DSQLMapElem src = get(refId);
        if (src == null) {
            throw new IllegalArgumentException(Messages.getMessage("DsqlMapModel.unresolvedReference", refId));
        }
        // Whatever id the copy carries is dropped from the registry and replaced by the
        // reference's id, so that id now resolves to the expanded element rather than the
        // reference. For example, a reference with id r1 pointing to t1 yields a copy registered
        // as r1 whose expanded-from id is t1.
        DSQLMapElemBase<?> expanded = (DSQLMapElemBase<?>) src.deepCopy(this);
        _idsMap.remove(expanded.getId());
        expanded.setId(ref.getId());
        _idsMap.put(ref.getId(), expanded);
        expanded.setExpandedFromId(refId);
        expanded.copyCoreProperties(ref);
        // A deleted reference yields a deleted expansion, marked on the copy and its whole
        // subtree.
        if (ref.isDeleted()) {
            markAsDeleted(expanded);
        }
        return expanded;
    }

    /**
     * Recursively flags the element and all its children, including unrolled and split copies, as
     * deleted.
     */
    private void markAsDeleted(DSQLMapElem mapElem) {
        ((DSQLMapElemBase<?>) mapElem).setDeleted(true);
        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
            for (DSQLMapElem child : children) {
                markAsDeleted(child);
            }
        }
    }

    /**
     * Dispatches on the parent's type; a parent of any other type, or no parent at all, raises
     * IllegalStateException.
     */
    public void expand(DSQLMapRefOrExpanded refOrExpanded) {
        if (refOrExpanded.isExpanded()) {
            throw new IllegalStateException(Messages.getMessage("DsqlMapModel.referenceAlreadyExpanded", refOrExpanded));
        }
        DSQLMapRef ref = refOrExpanded.getMapElemRef();
        DSQLMapElem parent = refOrExpanded.getParent();
        if (parent instanceof DSQLMapRecord) {
            DSQLMapRecord record = (DSQLMapRecord) parent;
            if (record.hasField(ref)) {
                DSQLMapElem newField = expand(record, ref);
                refOrExpanded.setExpandedMapElemRef(newField);
            } else {
                // A record that no longer holds this reference is left untouched, and parents are
                // not rewired.
                return;
            }
        } else if (parent instanceof DSQLMapChoice) {
            DSQLMapChoice choice = (DSQLMapChoice) parent;
            if (choice.hasAlternative(ref)) {
                DSQLMapElem newAlternative = expand(choice, ref);
                refOrExpanded.setExpandedMapElemRef(newAlternative);
            } else {
                return;
            }
        } else if (parent instanceof DSQLMapArray) {
            // There is no presence check for arrays; expand(array) throws if the item is not a
            // reference.
            DSQLMapArray array = (DSQLMapArray) parent;
            DSQLMapArray expandedArray = expand(array);
            refOrExpanded.setExpandedMapElemRef(expandedArray.getItem());
        } else {
            throw new IllegalStateException(Messages.getMessage("DsqlMapModel.parentNotExpandable", refOrExpanded));
        }
        // Runs only when an expansion happened: the new element takes over the parent and the old
        // reference is detached from it.
        refOrExpanded.getExpandedMapElemRef().setParent(parent);
        refOrExpanded.getMapElemRef().setParent(null); // Remove this parent
    }

    private <T extends DSQLMapElem> T create(Function<String, T> f) {
        // The generator receives the currently registered ids; the new element is registered under
        // the generated uid before it is returned.
        String uid = IDGenUtils.generateUid(_idsMap.keySet());
        T o = f.apply(uid);
        _idsMap.put(uid, o);
        return o;
    }

    public DSQLMapElem from(JSONObject json) {
        // Registers the top element under its JSON id, replacing any element already registered
        // under that id.
        DSQLMapElem o = fromInternal(json);
        _idsMap.put(o.getId(), o);
        return o;
    }

    private DSQLMapElem fromInternal(JSONObject json) {
        DSQLMapElemType type = DSQLMapElemType.from(json);
        switch (type) {
        case RECORD:
            return new DSQLMapRecord(json, this);
        case ARRAY:
            return new DSQLMapArray(json, this);
        case CHOICE:
            return new DSQLMapChoice(json, this);
        // The inner switch returns for each listed symbol type; any other symbol type leaves the
        // block and reaches the float fallback below.
        case ENUM: {
            DSQLMapSymbolType symbolType = DSQLMapSymbolType.from(json);
            switch (symbolType) {
            case STRING:
                return new DSQLMapEnumString(json);
            case BOOLEAN:
                return new DSQLMapEnumBoolean(json);
            case BYTE:
                return new DSQLMapEnumByte(json);
            case UBYTE:
                return new DSQLMapEnumUByte(json);
            case SHORT:
                return new DSQLMapEnumShort(json);
            case USHORT:
                return new DSQLMapEnumUShort(json);
            case INT:
                return new DSQLMapEnumInt(json);
            case UINT:
                return new DSQLMapEnumUInt(json);
            case LONG:
                return new DSQLMapEnumLong(json);
            case NUMBER:
            case DECIMAL:
                return new DSQLMapEnumDecimal(json);
            }
        }
            // Unhandled symbol types fall back to a float element
            return new DSQLMapFloat(json);
        case STRING:
            return new DSQLMapString(json);
        case BOOLEAN:
            return new DSQLMapBoolean(json);
        case LONG:
            return new DSQLMapLong(json);
        case INT:
            return new DSQLMapInt(json);
        case SHORT:
            return new DSQLMapShort(json);
        case BYTE:
            return new DSQLMapByte(json);
        case UINT:
            return new DSQLMapUInt(json);
        case USHORT:
            return new DSQLMapUShort(json);
        case UBYTE:
            return new DSQLMapUByte(json);
        case CHAR:
            return new DSQLMapChar(json);
        case FLOAT:
            return new DSQLMapFloat(json);
        case DOUBLE:
            return new DSQLMapDouble(json);
        case DECIMAL:
            return new DSQLMapDecimal(json);
        case DURATION:
            return new DSQLMapDuration(json);
        case DATE_TIME:
            return new DSQLMapDateTime(json);
        case DATE:
            return new DSQLMapDate(json);
        case TIME:
            return new DSQLMapTime(json);
        case BINARY:
            return new DSQLMapBinary(json);
        case REF:
            return new DSQLMapRef(json);
        case MAP:
            return new DSQLMapMap(json, this);
        case MAP_ENTRY:
            return new DSQLMapMapEntry(json, this);
        }

        // Every DSQLMapElemType constant has a case above; Java still needs a statement here
        // because the switch has no default.
        throw new IllegalArgumentException();
    }

    /**
     * Only unregisters the id; the element stays wherever it sits in the tree.
     */
    public void remove(String elemId) {
        _idsMap.remove(elemId);
    }

}
