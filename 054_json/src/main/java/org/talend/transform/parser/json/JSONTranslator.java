/*
 * Turns JSON text into a model type structure. JSONTypeTranslator first infers one JSONType for
 * the whole input, then aDmType walks that tree recursively, mapping objects to sequences, choices
 * to choice types, primitives to scalar model types and arrays to repeating elements or, when
 * nested, to wrapped sequences. A stack of element names tracks the innermost element being built
 * so that a nested array can be wrapped under its name. The result is named after the given name
 * and registered with the factory in the folder.
 */
package org.talend.transform.parser.json;

import java.util.List;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.talend.transform.org.json.JSONTokener;
import org.talend.transform.parser.XMLNameUtils;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelType;

public class JSONTranslator {
  private final ModelFactory _dmFactory;
  private final ModelFolder _folder;
  /**
   * The innermost element name is on top; every push is matched by a pop once its subtree is
   * built.
   */
  private final Stack<QName> _elementNames = new Stack<>();

  public JSONTranslator(ModelFactory dmFactory, ModelFolder folder) {
    this._dmFactory = dmFactory;
    this._folder = folder;
  }

  public void translate(String name, JSONTokener tokener) {
    JSONType jsonType = new JSONTypeTranslator().translate(tokener);
    ModelType<?> dmType;
    // Pushing the root name gives a top-level nested array a parent name to wrap under, and the
    // finally keeps the stack balanced if translation throws.
    _elementNames.push(getValidDmName(name));
    try {
      dmType = aDmType(jsonType);
    } finally {
      _elementNames.pop();
    }
    if (dmType != null) {
      dmType.setName(getValidDmName(name));
      _dmFactory.aTypeStructure(name, dmType, _folder);
    }
  }

  private ModelType<?> aDmType(JSONType jsonType) {
    if (jsonType instanceof JSONObjectType) {
      return aDmSequenceType((JSONObjectType) jsonType);
    } else if (jsonType instanceof JSONChoiceType) {
      return aDmChoiceType((JSONChoiceType) jsonType);
    } else if (jsonType instanceof JSONPrimitiveType) {
      return aDmPrimitiveType((JSONPrimitiveType) jsonType);
    } else if (jsonType instanceof JSONArrayType) {
      return aDmArrayType((JSONArrayType) jsonType);
    }
    // Covers JSONAnyType and the null type that empty input yields; both map to string.
    return _dmFactory.aStringType();
  }

  private ModelSequenceType aDmSequenceType(JSONObjectType jsonType) {
    ModelSequenceType dmType = _dmFactory.aSequenceType();
    jsonType.getMembers().forEach((k, v) -> dmType.addElement(aDmElement(k, v)));
    return dmType;
  }

  private ModelElement aDmElement(String jsonName, JSONType jsonType) {
    QName elName = getValidDmName(jsonName);
    _elementNames.push(elName);
    ModelElement dmEl = _dmFactory.anElement(elName).setType(aDmType(jsonType));
    // Records the original key when escaping turned it into a different local name.
    if (!jsonName.equals(dmEl.getLocalName())) {
      dmEl.setExternalName(jsonName);
    }
    // Array members get maxOccurs -1, the same value used for array alternatives in a choice;
    // other members are optional and nillable.
    if (jsonType instanceof JSONArrayType) {
      dmEl.setMinOccurs(0);
      dmEl.setMaxOccurs(-1);
    } else {
      dmEl.setMinOccurs(0);
      dmEl.setNillable(true);
    }
    _elementNames.pop();
    return dmEl;
  }

  private ModelType<?> aDmChoiceType(JSONChoiceType jsonType) {
    ModelChoiceType dmType = _dmFactory.aChoiceType();
    jsonType.getAltTypes().forEach((v) -> dmType.addElement(aDmChoiceElement(dmType, v)));
    return dmType;
  }

  private ModelElement aDmChoiceElement(ModelChoiceType dmChoiceType, JSONType altType) {
    ModelType<?> dmType = aDmType(altType);
    String typeName = dmType.getTypeName();
    int maxOccurs = 1;
    if (altType instanceof JSONArrayType) {
      typeName = typeName + "_array";
      maxOccurs = -1;
    }
    // Names come from the model type name, so two alternatives with the same type name become name
    // and name_1.
    typeName = makeUnique(dmChoiceType.getElements(), typeName);
    return _dmFactory.anElement(getValidDmName(typeName)).setType(dmType).setMinOccurs(0).setMaxOccurs(maxOccurs);
  }

  /**
   * Retries until no element has the name. A name not ending in a digit gets _1; otherwise its
   * last digit is bumped, so foo_1 becomes foo_2 and foo_9 becomes foo_10. Only one character is
   * read, so a taken foo_10 then becomes foo_11.
   */
  private String makeUnique(List<ModelElement> elements, String typeName) {
    if (elements.stream().anyMatch(el -> el.getLocalName().equals(typeName))) {
      char last = typeName.charAt(typeName.length() - 1);
      if (Character.isDigit(last)) {
        int suffix = Character.getNumericValue(last);
        String s = typeName.substring(0, typeName.length() - 1);
        suffix++;
        String newTypeName = s + suffix;
        return makeUnique(elements, newTypeName);
      }
      return makeUnique(elements, typeName + "_1");
    }
    return typeName;
  }

  private ModelType<?> aDmPrimitiveType(JSONPrimitiveType jsonType) {
    switch (jsonType.getScalarType()) {
      case STRING:
        return _dmFactory.aStringType();
      case DOUBLE:
        return _dmFactory.aFloatType(true);
      case INTEGER:
        return _dmFactory.anIntegerType(true, 4);
      case LONG:
        return _dmFactory.anIntegerType(true, 8);
      case BOOLEAN:
        return _dmFactory.aBooleanType();
      case DATE_TIME:
        return _dmFactory.aDateType().setFormat("CCYY-MM-DDThh:mm:ss.sss");
      case DECIMAL:
        // The digit count may be null when the literal had no fraction part.
        return _dmFactory.aDecimalType().setFractionDigits(jsonType.getFractionDigits());
    }
    return _dmFactory.aStringType();
  }

  private ModelType<?> aDmArrayType(JSONArrayType jsonType) {
    JSONType itemType = jsonType.getItem();
    // Only an array flagged as the item of another array is wrapped in a sequence under the
    // current element's name. Any other array becomes its item's type, and repetition is set on
    // the element instead.
    if (jsonType.isDimension()) {
      return aDmArrayWrapper(aDmType(itemType));
    }
    return aDmType(itemType);
  }

  private ModelType<?> aDmArrayWrapper(ModelType<?> type) {
    // The stack top is the innermost element, pushed by aDmElement or translate.
    QName parentName = _elementNames.get(_elementNames.size() - 1);
    return anArrayInArray(parentName, type);
  }

  private ModelSequenceType anArrayInArray(QName parentName, ModelType<?> type) {
    return (ModelSequenceType) _dmFactory.asArrayInArray(parentName, type, 0, -1);
  }

  private QName getValidDmName(String jsonName) {
    String xmlName = XMLNameUtils.escape(jsonName);
    return new QName(xmlName);
  }
}
