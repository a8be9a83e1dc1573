/*
 * Infers one JSONType describing the shape of JSON text read from a tokener. Each parsed value
 * becomes a type tree, and values that share a position (items of an array, or objects following
 * one another at top level) are folded together by joinTypes. mergeTypes widens compatible types;
 * when it returns null, combineTypes keeps both types as choice alternatives. Merging mutates and
 * returns the left-hand type, so results share objects with their inputs. Strings in BSON wrapper
 * form, such as NumberLong(...), become typed scalars.
 */
package org.talend.transform.parser.json;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;

public class JSONTypeTranslator {

  // json, bson
  private static Pattern BSON_NUMBER_DECIMAL_PATTERN = Pattern.compile("NumberDecimal\\(\"(\\d+)(\\.(\\d+))?\"\\)");

  /**
   * Returns null when the tokener has no more input; otherwise the first non-blank character picks
   * the path.
   */
  public JSONType translate(JSONTokener tokener) {
    JSONType jsonType = null;
    if (tokener.more()) {
      char c = tokener.nextClean();
      if (c == '{') {
        jsonType = translateObjectOrObjectLines(tokener);
      } else if (c == '[') {
        jsonType = translateArray(tokener);
      } else {
        // Steps back so nextValue rereads the scalar from its first character.
        tokener.back();
        jsonType = aJSONType(tokener.nextValue());
      }
    }
    return jsonType;
  }

  private JSONType translateObjectOrObjectLines(JSONTokener tokener) {
    // Steps back over the brace so nextValue parses the whole first object.
    tokener.back();
    JSONType jsonType = aJSONType(tokener.nextValue());
    // Reads further top-level objects, as in one-object-per-line input, and joins each into the
    // running type; other characters between them are skipped.
    while (tokener.more()) {
      char c = tokener.nextClean();
      if (c == '{') {
        tokener.back();
        jsonType = joinTypes(jsonType, aJSONType(tokener.nextValue()));
      }
    }
    return jsonType;
  }

  private JSONType translateArray(JSONTokener tokener) {
    // An empty top-level array gets an any-typed item.
    if (tokener.nextClean() == ']') {
      JSONArrayType emptyArrayType = new JSONArrayType();
      emptyArrayType.setItem(new JSONAnyType());
      return emptyArrayType;
    }
    tokener.back();
    JSONType itemType = aJSONType(tokener.nextValue());
    while (tokener.more()) {
      char c = tokener.nextClean();
      // Any other character, normally the comma nextClean just consumed, means another item
      // follows, so nextValue reads it.
      if (c == ']') {
        break;
      }
      itemType = joinTypes(itemType, aJSONType(tokener.nextValue()));
    }
    JSONArrayType arrayType = new JSONArrayType();
    arrayType.setItem(itemType);
    return arrayType;
  }

  private JSONType aJSONType(Object value) {
    if (value instanceof JSONObject) {
      return aJSONObject((JSONObject) value);
    } else if (value instanceof JSONArray) {
      return aJSONArray((JSONArray) value);
    } else if (value == JSONObject.NULL) {
      return new JSONAnyType();
    }
    return aJSONPrimitive(value);
  }

  private JSONObjectType aJSONObject(JSONObject object) {
    JSONObjectType jsonType = new JSONObjectType();
    object.keySet().forEach((k) -> {
      JSONType member = aJSONType(object.get(k));
      jsonType.getMembers().put(k, member);

    });
    return jsonType;
  }

  private JSONArrayType aJSONArray(JSONArray array) {
    JSONArrayType arrayType = new JSONArrayType();
    JSONType itemType = null;
    if (!array.isEmpty()) {
      itemType = aJSONType(array.get(0));
      for (int i = 1; i < array.length(); i++) {
        JSONType oJsonType = aJSONType(array.get(i));
        itemType = joinTypes(itemType, oJsonType);
      }
      // Flags the joined item when it is itself an array. For [[1,2],[3]] the two inner arrays
      // merge into one array of INTEGER, and that inner type is flagged.
      if (itemType instanceof JSONArrayType) {
        ((JSONArrayType) itemType).setDimension(true);
      }
    } else {
      // An empty array gets an any-typed item, which merges into whatever item type a later array
      // has.
      itemType = new JSONAnyType();
    }
    arrayType.setItem(itemType);
    return arrayType;
  }

  private JSONPrimitiveType aJSONPrimitive(Object value) {
    JSONScalarType scalarType = null;

    if (value instanceof Boolean) {
      scalarType = JSONScalarType.BOOLEAN;
    } else if (value instanceof Double) {
      scalarType = JSONScalarType.DOUBLE;
    } else if (value instanceof BigDecimal) {
      scalarType = JSONScalarType.DOUBLE;
    } else if (value instanceof Integer) {
      scalarType = JSONScalarType.INTEGER;
    } else if (value instanceof Long) {
      scalarType = JSONScalarType.LONG;
    } else if (value instanceof String) {
      // json, bson
      return deriveTypeFromBSON((String) value);
    }
    return new JSONPrimitiveType(scalarType);
  }

  /**
   * Widening is tried first and a choice is built only on failure: INTEGER and LONG join to LONG,
   * while INTEGER and STRING become a choice of both.
   */
  private JSONType joinTypes(JSONType jsonType, JSONType oJsonType) {
    JSONType joinedType = mergeTypes(jsonType, oJsonType);
    if (joinedType == null) {
      joinedType = combineTypes(jsonType, oJsonType);
    }
    return joinedType;
  }

  /**
   * Returns null when no single type covers both; an any type yields the other side unchanged.
   */
  private JSONType mergeTypes(JSONType jsonType, JSONType oJsonType) {
    if (jsonType instanceof JSONAnyType) {
      return oJsonType;
    }
    if (oJsonType instanceof JSONAnyType) {
      return jsonType;
    }

    // An array against a non-array merges the non-array into the array's item, so 1 and [2] give
    // an array of INTEGER.
    if (jsonType instanceof JSONArrayType) {
      if (oJsonType instanceof JSONArrayType) {
        return mergeArrayWithArray((JSONArrayType) jsonType, (JSONArrayType) oJsonType);
      }
      return mergeArrayWithNonArray((JSONArrayType) jsonType, oJsonType);
    }
    if (oJsonType instanceof JSONArrayType) {
      return mergeArrayWithNonArray((JSONArrayType) oJsonType, jsonType);
    }

    // Primitives, objects and choices merge only with their own kind; any mixed pair returns null.
    if (jsonType instanceof JSONPrimitiveType) {
      if (oJsonType instanceof JSONPrimitiveType) {
        return mergePrimitiveWithPrimitive((JSONPrimitiveType) jsonType, (JSONPrimitiveType) oJsonType);
      }
    } else if (jsonType instanceof JSONObjectType) {
      if (oJsonType instanceof JSONObjectType) {
        return mergeObjectWithObject((JSONObjectType) jsonType, (JSONObjectType) oJsonType);
      }
    } else if (jsonType instanceof JSONChoiceType) {
      if (oJsonType instanceof JSONChoiceType) {
        return mergeChoiceWithChoice((JSONChoiceType) jsonType, (JSONChoiceType) oJsonType);
      }
    }
    return null;
  }

  private JSONPrimitiveType mergePrimitiveWithPrimitive(JSONPrimitiveType jsonType, JSONPrimitiveType oJsonType) {
    if (jsonType.isUpwardCompatibleWith(oJsonType)) {
      return jsonType;
    }
    if (oJsonType.isUpwardCompatibleWith(jsonType)) {
      return oJsonType;
    }
    return null;
  }

  /**
   * Objects merge only if they share a key. Missing members are then copied in and shared ones are
   * joined recursively, all into the first object. {a:1} and {a:2,b:true} give {a,b}, but {a:1}
   * and {b:1} remain separate choice alternatives.
   */
  private JSONObjectType mergeObjectWithObject(JSONObjectType jsonType, JSONObjectType oJsonType) {
    boolean match = false;
    for (String key : jsonType.getMembers().keySet()) {
      if (oJsonType.getMembers().get(key) != null) {
        match = true;
        break;
      }
    }
    if (match) {
      for (String key : oJsonType.getMembers().keySet()) {
        if (jsonType.getMembers().get(key) == null) {
          jsonType.getMembers().put(key, oJsonType.getMembers().get(key));
        } else {
          JSONType joinedType = joinTypes(jsonType.getMembers().get(key), oJsonType.getMembers().get(key));
          jsonType.getMembers().put(key, joinedType);
        }
      }
      return jsonType;
    }
    return null;
  }

  private JSONArrayType mergeArrayWithArray(JSONArrayType jsonType, JSONArrayType oJsonType) {
    // Items are merged, not joined, so [1] and ["x"] fail here and become two array alternatives
    // of a choice.
    JSONType mergedItemType = mergeTypes(jsonType.getItem(), oJsonType.getItem());
    if (mergedItemType == null) {
      return null;
    }
    jsonType.setItem(mergedItemType);
    return jsonType;
  }

  private JSONArrayType mergeArrayWithNonArray(JSONArrayType jsonType, JSONType oJsonType) {
    JSONType mergedItemType = mergeTypes(jsonType.getItem(), oJsonType);
    if (mergedItemType != null) {
      jsonType.setItem(mergedItemType);
      return jsonType;
    }
    return null;
  }

  private JSONChoiceType mergeChoiceWithChoice(JSONChoiceType jsonType, JSONChoiceType oJsonType) {
    // Each alternative of the second choice is merged into a matching one of the first, or
    // appended.
    for (JSONType oAltType : oJsonType.getAltTypes()) {
      addAltToChoice(jsonType, oAltType);
    }
    return jsonType;
  }

  /**
   * Folds a non-choice into an existing choice, or else starts a choice holding both types in
   * argument order.
   */
  private JSONChoiceType combineTypes(JSONType jsonType, JSONType oJsonType) {
    JSONChoiceType choiceType = null;
    if (jsonType instanceof JSONChoiceType) {
      choiceType = addToChoice((JSONChoiceType) jsonType, oJsonType);
    } else if (oJsonType instanceof JSONChoiceType) {
      choiceType = addToChoice((JSONChoiceType) oJsonType, jsonType);
    } else {
      choiceType = new JSONChoiceType();
      choiceType.getAltTypes().add(jsonType);
      choiceType.getAltTypes().add(oJsonType);
    }
    return choiceType;
  }

  private JSONChoiceType addToChoice(JSONChoiceType jsonType, JSONType oJsonType) {
    if (oJsonType instanceof JSONChoiceType) {
      return mergeChoiceWithChoice(jsonType, (JSONChoiceType) oJsonType);
    }
    return addAltToChoice(jsonType, oJsonType);
  }

  private JSONChoiceType addAltToChoice(JSONChoiceType jsonType, JSONType altJsonType) {
    // The first alternative that merges is replaced by the merged type, else the type is appended.
    // For example, a choice of INTEGER and STRING absorbing LONG turns INTEGER into LONG.
    for (int i = 0; i < jsonType.getAltTypes().size(); i++) {
      JSONType altType = jsonType.getAltTypes().get(i);
      JSONType mergedType = mergeTypes(altType, altJsonType);
      if (mergedType != null) {
        jsonType.getAltTypes().set(i, mergedType);
        return jsonType;
      }
    }
    jsonType.getAltTypes().add(altJsonType);
    return jsonType;
  }

  private JSONPrimitiveType deriveTypeFromBSON(String value) {
    // Recognised wrapper prefixes give typed scalars; ObjectId, empty and plain strings stay
    // STRING.
    if (value == null || value.isEmpty()) {
      return new JSONPrimitiveType(JSONScalarType.STRING);
    } else if (value.startsWith("ISODate(")) {
      return new JSONPrimitiveType(JSONScalarType.DATE_TIME);
    } else if (value.startsWith("NumberLong(")) {
      return new JSONPrimitiveType(JSONScalarType.LONG);
    } else if (value.startsWith("ObjectId(")) {
      return new JSONPrimitiveType(JSONScalarType.STRING);
    } else if (value.startsWith("NumberInt(")) {
      return new JSONPrimitiveType(JSONScalarType.INTEGER);
    } else if (value.startsWith("NumberDecimal(")) {
      JSONPrimitiveType jsonType = new JSONPrimitiveType(JSONScalarType.DECIMAL);
      Matcher m = BSON_NUMBER_DECIMAL_PATTERN.matcher(value);
      // The count is set only when the literal matches the pattern and has a fraction part, so
      // NumberDecimal("7") leaves it null.
      if (m.find()) {
        if (m.group(3) != null) {
          jsonType.setFractionDigits(m.group(3).length());
        }
      }
      return jsonType;
    }
    return new JSONPrimitiveType(JSONScalarType.STRING);
  }
}
