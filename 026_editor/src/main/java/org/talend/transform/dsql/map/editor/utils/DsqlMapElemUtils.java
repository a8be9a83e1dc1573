/*
 * Classifies DSQL map elements by type and derives the element type that an expression yields. The
 * has* checks look at an element's own type and, for a choice, at each of its alternatives with
 * splits unrolled. mergeNumericMapElem picks the widest numeric type of two operands, and
 * arithmeticOp turns its null result into an editor exception. get maps one or more expression
 * value types to a single element or to a choice. convertToChoiceIfNeededAndAppend merges two
 * element types into one choice, deep-copying any element that already belongs to the map. unref
 * resolves a REF element through the factory's get by the ref's id.
 */
package org.talend.transform.dsql.map.editor.utils;

import java.util.Iterator;

import org.talend.maplang.el.interpreter.api.ExprValueType;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.dsql.map.editor.DsqlMapEditorException;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRef;

public class DsqlMapElemUtils {

    public static boolean isRecord(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.RECORD) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isArray(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChoice(DSQLMapElem mapElem) {
        if (mapElem.getElemType() == DSQLMapElemType.CHOICE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasDecimal(DSQLMapElem mapElem) {
        return hasType(mapElem, DSQLMapElemType.DECIMAL);
    }

    public static boolean hasDouble(DSQLMapElem mapElem) {
        return hasType(mapElem, DSQLMapElemType.DOUBLE);
    }

    public static boolean hasFloat(DSQLMapElem mapElem) {
        return hasType(mapElem, DSQLMapElemType.FLOAT);
    }

    public static boolean hasLong(DSQLMapElem mapElem) {
        return hasType(mapElem, DSQLMapElemType.LONG);
    }

    public static boolean hasInteger(DSQLMapElem mapElem) {
        return hasType(mapElem, DSQLMapElemType.INT);
    }

    /**
     * True when the element itself has the type, or when it is a choice with an alternative of
     * that type. For example, a choice of STRING and INT has INT, but not LONG.
     */
    public static boolean hasType(DSQLMapElem mapElem, DSQLMapElemType type) {
        if (isOfType(mapElem, type)
                || (isChoice(mapElem) && hasAlternativeType((DSQLMapChoice) mapElem, type))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Each alternative is compared by its own element type only, with no recursion into the
     * alternative's children.
     */
    public static boolean hasAlternativeType(DSQLMapChoice choiceElem, DSQLMapElemType type) {
        Iterator<DSQLMapElem> iterator = choiceElem.getAlternativesWithUnrolledSplits().iterator();
        while (iterator.hasNext()) {
            DSQLMapElem altElem = iterator.next();
            if (altElem.getElemType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching uses DsqlMapElemComparator.areEqual rather than identity, so a structurally equal
     * copy counts as already present.
     */
    public static boolean hasAlternative(DSQLMapChoice choiceElem, DSQLMapElem alternative) {
        for (DSQLMapElem altElem : choiceElem.getAlternativesWithUnrolledSplits()) {
            if (DsqlMapElemComparator.areEqual(altElem, alternative)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOfType(DSQLMapElem mapElem, DSQLMapElemType type) {
        if (mapElem.getElemType() == type) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no types given the loop never runs and the result is false.
     */
    public static boolean isOneOfTypes(DSQLMapElem mapElem, DSQLMapElemType ... elemTypes) {
        for (DSQLMapElemType type : elemTypes) {
            if (isOfType(mapElem, type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Alternatives are added in argument order; with no arguments the new choice has none.
     */
    public static final DSQLMapElem choiceOf(DSQLMapElemFactory factory, DSQLMapElem ... types) {
        DSQLMapChoice mapChoice = factory.mapChoice();

        for (DSQLMapElem type : types) {
            mapChoice.addAlternative(type);
        }

        return mapChoice;
    }

    public static DSQLMapElem arithmeticOp(
            DSQLMapElemFactory factory,
            ELNodeType opType,
            DSQLMapElem mapElem1,
            DSQLMapElem mapElem2) {
        // Only DIVIDE changes the result, by turning integer results into floating types.
        DSQLMapElem mergedMapElem = mergeNumericMapElem(factory, mapElem1, mapElem2, opType == ELNodeType.DIVIDE);

        if (mergedMapElem == null) {
            throw new DsqlMapEditorException(Messages.getMessage(
                    "DsqlMapElemUtils.invalidOperandsForArithmeticOp",
                    mapElem1.getElemType(),
                    mapElem2.getElemType()));
        }

        return mergedMapElem;
    }

    /**
     * Precedence is DECIMAL, DOUBLE, FLOAT, LONG, INT, and only one operand needs the type. For
     * example, INT and LONG give LONG, or DOUBLE when dividing; INT and INT divided give FLOAT;
     * STRING and INT give INT. Null comes back only when neither operand has any of these five
     * types.
     */
    public static DSQLMapElem mergeNumericMapElem(
            DSQLMapElemFactory factory,
            DSQLMapElem mapElem1,
            DSQLMapElem mapElem2,
            boolean divide) {
        if (hasDecimal(mapElem1)
                || hasDecimal(mapElem2)) {
            return factory.mapDecimal();
        } else if (hasDouble(mapElem1)
                || hasDouble(mapElem2)) {
            return factory.mapDouble();
        } else if (hasFloat(mapElem1)
                || hasFloat(mapElem2)) {
            return factory.mapFloat();
        } else if (hasLong(mapElem1)
                || hasLong(mapElem2)) {
            return divide ? factory.mapDouble() : factory.mapLong();
        } else if (hasInteger(mapElem1)
                || hasInteger(mapElem2)) {
            return divide ? factory.mapFloat() : factory.mapInt();
        }

        return null;
    }

    public static final DSQLMapChoice convertToChoice(
            DSQLMapElemFactory factory,
            DSQLMapElem mapElem) {
        // An existing choice is returned as the same object, so alternatives appended later change
        // it; any other element is wrapped as the only alternative of a new choice.
        return mapElem.getElemType() == DSQLMapElemType.CHOICE
                ? (DSQLMapChoice) mapElem
                : factory
                .mapChoice()
                .addAlternative(mapElem);
    }

    public static final DSQLMapElem convertToChoiceIfNeededAndAppend(
            DSQLMapElemFactory factory,
            DSQLMap dsqlMap,
            DSQLMapElem model,
            DSQLMapElem element) {
        // Equal elements need no choice, so the model is returned unchanged.
        if (DsqlMapElemComparator.areEqual(model, element)) {
            return model;
        }

        DSQLMapElem copyModel = model;
        DSQLMapElem copyElement = element;

        // elements already belonging to the map are copied
        // so that building the choice leaves the map's tree unchanged
        if (DSQLMapModelUtils.isElementOfMap(dsqlMap, model)) {
            copyModel = model.deepCopy(factory);
        }

        if (DSQLMapModelUtils.isElementOfMap(dsqlMap, element)) {
            copyElement = element.deepCopy(factory);
        }

        // When the model is a choice that is not in the map, this returns the model itself, and
        // the new alternative is appended to it in place.
        DSQLMapChoice choice = convertToChoice(factory, copyModel);
        if (!hasAlternative(choice, copyElement)) {
            // only add new alternatives
            choice.addAlternative(copyElement);
        }
        return choice;
    }

    public static final DSQLMapElem get(DSQLMapElemFactory factory, ExprValueType ... types) {
        // A single type maps directly to one factory element; any type without a case here throws
        // an editor exception.
        if (types.length == 1) {
            switch (types[0]) {
                case BIGDECIMAL:
                    return factory.mapDecimal();
                case BYTES:
                    return factory.mapBinary();
                case DATETIME:
                    return factory.mapDateTime();
                case DATE:
                    return factory.mapDate();
                case TIME:
                    return factory.mapTime();
                case INTEGER:
                    return factory.mapInt();
                case LONG:
                    return factory.mapLong();
                case FLOAT:
                    return factory.mapFloat();
                case DOUBLE:
                    return factory.mapDouble();
                case STRING:
                    return factory.mapString();
                case BOOLEAN:
                    return factory.mapBoolean();
                default:
                    throw new DsqlMapEditorException(Messages.getMessage(
                            "DsqlMapElemUtils.unsupportedType",
                            types[0]));
            }
        }

        // if there are several possible types
        // build a choice which contains them
        DSQLMapElem[] choiceTypes = new DSQLMapElem[types.length];

        // Each type is resolved through the single-type branch, so one unsupported type makes the
        // whole call throw. An empty argument list skips the loop and yields an empty choice.
        for (int i = 0; i < types.length; i++) {
            choiceTypes[i] = get(factory, types[i]);
        }

        return choiceOf(factory, choiceTypes);
    }

    public static DSQLMapElem unref(
            DSQLMapElemFactory dsqlMapFactory,
            DSQLMapElem mapElem) {
        // Null in gives null out.
        if (mapElem == null) {
            return null;
        }

        DSQLMapElem elem = mapElem;
        // Only one level is resolved; if the target is itself a REF it is returned as is. An id
        // unknown to the factory throws an IllegalArgumentException with no message.
        if (mapElem.getElemType() == DSQLMapElemType.REF) {
            elem = dsqlMapFactory.get(((DSQLMapRef) mapElem).getRefId());
            if (elem == null) {
                throw new IllegalArgumentException();
            }
        }

        return elem;
    }
}
