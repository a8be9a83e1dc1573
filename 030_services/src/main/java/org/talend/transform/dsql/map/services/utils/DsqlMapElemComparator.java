/*
 * Decides whether two DSQLMapElem trees have the same shape by recursing on element type. Records
 * are matched by fields looked up by name, arrays by item, maps by their entries element, map
 * entries by value, choices by alternatives, enums by symbol type and references by ref id. Any
 * other element type counts as equal once the two types match. Both arguments must be non-null,
 * since getElemType is called on each first.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

/**
 * Utils to compare {@link DSQLMapElem}
 */
public class DsqlMapElemComparator {
	public static boolean areEqual(DSQLMapElem mapElem1, DSQLMapElem mapElem2) {
		return compareMapElems(mapElem1, mapElem2);
	}

	protected static boolean compareMapElems(DSQLMapElem mapElem, DSQLMapElem otherMapElem) {

		if (mapElem.getElemType() != otherMapElem.getElemType()) {
			return false;
		}
		switch (mapElem.getElemType()) {
		case RECORD:
			return compareMapRecords((DSQLMapRecord) mapElem, (DSQLMapRecord) otherMapElem);
		case ARRAY:
			return compareMapArrays((DSQLMapArray) mapElem, (DSQLMapArray) otherMapElem);
		case CHOICE:
			return compareMapChoices((DSQLMapChoice) mapElem, (DSQLMapChoice) otherMapElem);
		case MAP:
			return compareMapMaps((DSQLMapMap) mapElem, (DSQLMapMap) otherMapElem);
		case MAP_ENTRY:
			return compareMapEntries((DSQLMapMapEntry) mapElem, (DSQLMapMapEntry) otherMapElem);
		case ENUM:
			return compareMapEnums((DSQLMapEnum) mapElem, (DSQLMapEnum) otherMapElem);
		case REF:
			return compareMapRefs(mapElem, otherMapElem);

		default:
			return true;
		}
	}

	/**
	 * Compare the 2 references. False if one of them is unknown
	 * 
	 * @return true if both references have the same ref id
	 */
	protected static boolean compareMapRefs(DSQLMapElem mapRef, DSQLMapElem otherMapRef) {
		// Two unknown references are never equal, not even to each other. Known ones match on an
		// equal non-null ref id, so the referenced contents are not compared.
		if (DsqlMapElemUtils.isUnknownRef(mapRef) || DsqlMapElemUtils.isUnknownRef(otherMapRef)) {
			return false;
		}
		String refId = DsqlMapElemUtils.getRefId(mapRef);
		String otherRefId = DsqlMapElemUtils.getRefId(otherMapRef);
		if (refId != null && otherRefId != null && refId.equals(otherRefId)) {
			return true;
		}
		return false;

	}

	protected static boolean compareMapRecords(DSQLMapRecord record, DSQLMapRecord otherRecord) {
		List<DSQLMapElem> fields = record.getFieldsWithUnrolledSplits();
		
		// Equal field counts, plus every field found by name in the other record with the same
		// shape, make the records equal. Field order does not matter.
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

		if (alternatives.size() != otherChoice.getAlternativesWithUnrolledSplits().size()) {
			return false;
		}
		// Alternatives are looked up with hasAlternative rather than compared by position, so
		// their order does not matter once the counts agree.
		for (DSQLMapElem alternative : alternatives) {
			if (!DsqlMapElemUtils.hasAlternative(otherChoice, alternative)) {
				return false;
			}
		}
		return true;
	}

	protected static boolean compareMapMaps(DSQLMapMap map, DSQLMapMap otherMap) {
		return compareMapElems(map.getEntries(), otherMap.getEntries());
	}

	protected static boolean compareMapEntries(DSQLMapMapEntry mapEntry, DSQLMapMapEntry otherMapEntry) {
		// Only the values are compared, and entry keys are not looked at.
		return compareMapElems(mapEntry.getValue(), otherMapEntry.getValue());
	}

	protected static boolean compareMapEnums(DSQLMapEnum mapEnum, DSQLMapEnum otherMapEnum) {
		// only the symbol type is compared, not the symbols
		if (mapEnum.getSymbolType() == otherMapEnum.getSymbolType()) {
			return true;
		} else {
			return false;
		}
	}
}
