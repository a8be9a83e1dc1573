/*
 * Compares two DSQLMapElem trees by structure. compareMapElems first requires equal element types
 * and then dispatches on the type. Records, arrays, maps and map entries recurse into their
 * fields, items, entries and values. Choices are checked by alternative membership and enums by
 * symbol type. Types without their own case count as equal once the types match, and REF elements
 * cannot be compared and raise DsqlMapEditorException.
 */
package org.talend.transform.dsql.map.editor.utils;

import java.util.List;

import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

public class DsqlMapElemComparator {

    public static boolean areEqual(DSQLMapElem mapElem1, DSQLMapElem mapElem2) {
        return compareMapElems(mapElem1, mapElem2);
    }

    protected static boolean compareMapElems(DSQLMapElem mapElem, DSQLMapElem otherMapElem) {
        if (mapElem.getElemType() != otherMapElem.getElemType()) {
            return false;
        }

        // Any type not listed here returns true as soon as the types match, without looking at any
        // other property.
        switch (mapElem.getElemType()) {
        case RECORD:
            return compareMapRecords((DSQLMapRecord)mapElem, (DSQLMapRecord)otherMapElem);
        case ARRAY:
            return compareMapArrays((DSQLMapArray)mapElem, (DSQLMapArray)otherMapElem);
        case CHOICE:
            return compareMapChoices((DSQLMapChoice)mapElem, (DSQLMapChoice)otherMapElem);
        case MAP:
            return compareMapMaps((DSQLMapMap)mapElem, (DSQLMapMap)otherMapElem);
        case MAP_ENTRY:
            return compareMapEntries((DSQLMapMapEntry)mapElem, (DSQLMapMapEntry)otherMapElem);
        case ENUM:
            return compareMapEnums((DSQLMapEnum)mapElem, (DSQLMapEnum)otherMapElem);
        case REF:
            throw new DsqlMapEditorException(Messages.getMessage("DsqlMapElemComparator.mapElemRefNotComparable"));
        default:
            return true;
        }
    }

    protected static boolean compareMapRecords(DSQLMapRecord record, DSQLMapRecord otherRecord) {
        List<DSQLMapElem> fields = record.getFieldsWithUnrolledSplits();

        // The unrolled field lists must have the same size; each field is then looked up by name
        // in the other record, so field order does not matter, and a missing name or a field that
        // differs recursively ends with false.
        if (fields.size() != otherRecord.getFieldsWithUnrolledSplits().size()) {
            return false;
        }

        for (DSQLMapElem field : fields) {
            DSQLMapElem otherField = otherRecord.getField(field.getName());

            if (otherField == null) {
                return false;
            }

            if (!compareMapElems(field, otherField)) {
                return false;
            }
        }

        return true;
    }

    protected static boolean compareMapArrays(DSQLMapArray array, DSQLMapArray otherArray) {
        return compareMapElems(array.getItem(), otherArray.getItem());
    }

    protected static boolean compareMapChoices(DSQLMapChoice choice, DSQLMapChoice otherChoice) {
        List<DSQLMapElem> alternatives = choice.getAlternativesWithUnrolledSplits();

        // The unrolled alternative counts must agree, then each alternative is matched with
        // DsqlMapElemUtils.hasAlternative rather than by position.
        if (alternatives.size() != otherChoice.getAlternativesWithUnrolledSplits().size()) {
            return false;
        }

        for (DSQLMapElem alternative : alternatives) {
            if (!DsqlMapElemUtils.hasAlternative(otherChoice, alternative)) {
                return false;
            }
        }

        return true;
    }

    protected static boolean compareMapMaps(DSQLMapMap map, DSQLMapMap otherMap) {
        // A map is compared through its entries element and an entry through its value, so both
        // reduce to the recursive comparison.
        return compareMapElems(map.getEntries(), otherMap.getEntries());
    }

    protected static boolean compareMapEntries(DSQLMapMapEntry mapEntry, DSQLMapMapEntry otherMapEntry) {
        return compareMapElems(mapEntry.getValue(), otherMapEntry.getValue());
    }

    protected static boolean compareMapEnums(DSQLMapEnum mapEnum, DSQLMapEnum otherMapEnum) {
        // Only the symbol type is compared; the enum's symbols themselves are not examined.
        if (mapEnum.getSymbolType() == otherMapEnum.getSymbolType()) {
            return true;
        }
        return false;
    }

}
