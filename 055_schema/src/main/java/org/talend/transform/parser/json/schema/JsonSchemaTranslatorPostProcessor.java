/*
 * Walks the model folder produced by translation and rewrites element types in place: placeholder
 * types for recursive references are swapped for the real types, any-types become strings, and
 * empty sequences become string maps. Anonymous group types with more than ten members are counted
 * by UID as they are met. After each type structure, those used more than five times, plus the
 * non-primitive alternatives of a top-level choice, are made into type structures of their own in
 * the schemas folder. A stack of group UIDs on the current path keeps cyclic types from being
 * walked forever.
 */
package org.talend.transform.parser.json.schema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelAllType;
import org.talend.transform.parser.model.ModelAnyType;
import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelBinaryType;
import org.talend.transform.parser.model.ModelBooleanType;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelDateType;
import org.talend.transform.parser.model.ModelDecimalType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelMapType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelStructure;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.model.ModelTypeStructure;
import org.talend.transform.parser.model.visitor.Visitor;

public class JsonSchemaTranslatorPostProcessor implements Visitor {

    /**
     * A large type needs strictly more uses than this, so 6 qualify and 5 do not.
     */
    private final static int LARGE_TYPE_MIN_USAGE_COUNT = 5;

    /**
     * A group needs strictly more elements than this to count as large, e.g. 11.
     */
    private final static int LARGE_TYPE_MIN_MEMBER_COUNT = 10;

    /**
     * Real types for recursive references, keyed by the doc string of the placeholder type.
     */
    private final Map<String, ModelType<?>> _recursiveRefs;

    private final QName _refsPlaceHolder;

    /**
     * UIDs of the group types on the current descent path.
     */
    private final Stack<Long> _recurse = new Stack<>();

    private final ModelFactory _dmFactory;

    private final Supplier<ModelFolder> _schemasFS;

    /**
     * Uses per large type UID; never reset, so counts accumulate over every structure in the
     * folder.
     */
    private final Map<Long, Long> _usageCount = new HashMap<>();

    private final Map<Long, ModelType<?>> _largeTypes = new HashMap<>();

    public static void postProcess(ModelFactory dmFactory, Supplier<ModelFolder> fs, Map<String, ModelType<?>> recursiveRefs,
            QName refsPlaceHolder) {
        // The constructor is private, so this is the only entry; the walk starts at the folder the
        // supplier returns.
        new JsonSchemaTranslatorPostProcessor(dmFactory, fs, recursiveRefs, refsPlaceHolder).visit(fs.get());
    }

    private JsonSchemaTranslatorPostProcessor(ModelFactory dmFactory, Supplier<ModelFolder> schemasFS,
            Map<String, ModelType<?>> recursiveRefs, QName placeHolder) {
        this._dmFactory = dmFactory;
        this._schemasFS = schemasFS;
        this._recursiveRefs = recursiveRefs;
        this._refsPlaceHolder = placeHolder;
    }

    @Override
    public Visitor visit(ModelFolder dmFolder) {
        dmFolder.getSubFolders().values().forEach(f -> f.accept(this));
        dmFolder.getStructures().values().forEach(f -> f.accept(this));
        return this;
    }

    @Override
    public Visitor visit(ModelTypeStructure dmTypeStructure) {
        // The type is walked first so its elements are already counted when large types are
        // checked below.
        dmTypeStructure.getType().accept(this);
        if (dmTypeStructure.getType() instanceof ModelChoiceType) {
            // Each non-primitive alternative of a top-level choice becomes a structure named after
            // its element; the returned list is not used.
            addAlternativeStructures((ModelChoiceType) dmTypeStructure.getType());
        }
        // Every large type seen so far is rechecked after each type structure, not only those
        // reached from this one.
        addLargeOftenReferencedStructures();
        return this;
    }

    private List<ModelTypeStructure> addAlternativeStructures(ModelChoiceType choiceType) {
        return choiceType.getElements().stream()//
                .map(el -> toStructureIfNeeded(el.getName(), el.getType()))//
                .filter(Objects::nonNull)//
                .collect(Collectors.toList());
    }

    private List<ModelTypeStructure> addLargeOftenReferencedStructures() {
        return this._largeTypes.entrySet().stream()//
                .filter(e -> this._usageCount.get(e.getKey()) > LARGE_TYPE_MIN_USAGE_COUNT)//
                .map(e -> toStructureIfNeeded(e.getValue().getName(), e.getValue()))//
                .collect(Collectors.toList());
    }

    /*
     * Assume each "global element" is an entry point that should be checked for sub structures
     */
    @Override
    public Visitor visit(ModelElementStructure dmElementStructure) {
        dmElementStructure.getElement().accept(this);
        return this;
    }

    @Override
    public Visitor visit(ModelElement dmElement) {
        ModelType<?> dmType = dmElement.getType();
        // Placeholder types are recognized by their QName, and the placeholder's doc string is the
        // key into the recursive refs.
        if (_refsPlaceHolder.equals(dmType.getName())) {
            dmElement.setType(_recursiveRefs.get(dmType.getDoc()));
        } else if (dmType instanceof ModelAnyType) {
            dmElement.setType(_dmFactory.aStringType());
        } else if ((dmType instanceof ModelSequenceType) && (((ModelSequenceType) dmType).getElements().size() == 0)) {
            dmElement.setType(_dmFactory.aMapType(_dmFactory.aStringType()));
        } else if (dmType.getStructure() == null) {
            checkIfLarge(dmElement.getName(), dmType);
            dmType.accept(this);
        } // else reference to global structure
        return this;
    }

    @Override
    public Visitor visit(ModelSequenceType dmSequenceType) {
        return visitGroup(dmSequenceType);
    }

    @Override
    public Visitor visit(ModelChoiceType dmChoiceType) {
        return visitGroup(dmChoiceType);
    }

    @Override
    public Visitor visit(ModelAllType dmAllType) {
        return visitGroup(dmAllType);
    }

    @Override
    public Visitor visit(ModelMapType dmMapType) {
        dmMapType.getValueType().accept(this);
        return this;
    }

    @Override
    public Visitor visit(ModelAnyType dmAnyType) {
        return this;
    }

    @Override
    public Visitor visit(ModelBinaryType dmBinaryType) {
        return this;
    }

    @Override
    public Visitor visit(ModelBooleanType dmBooleanType) {
        return this;
    }

    @Override
    public Visitor visit(ModelDateType dmDateType) {
        return this;
    }

    @Override
    public Visitor visit(ModelDecimalType dmDecimalType) {
        return this;
    }

    @Override
    public Visitor visit(ModelIntegerType dmIntegerType) {
        return this;
    }

    @Override
    public Visitor visit(ModelFloatType dmFloatType) {
        return this;
    }

    @Override
    public Visitor visit(ModelStringType dmStringType) {
        return this;
    }

    @Override
    public Visitor visit(ModelAttribute dmAttribute) {
        return this;
    }

    private Visitor visitGroup(ModelGroupType<?> groupType) {
        // A group already on the path is skipped: for A containing B containing A, the inner A is
        // not walked again. The same group reached through two separate paths is still walked each
        // time.
        if (!_recurse.contains(groupType.getUID())) {
            _recurse.push(groupType.getUID());
            groupType.getElements().forEach(el -> el.accept(this));
            _recurse.pop();
        }
        return this;
    }

    private ModelTypeStructure toStructureIfNeeded(QName name, ModelType<?> dmType) {
        // Primitive types never get a structure; addAlternativeStructures filters out this null.
        if (dmType instanceof ModelPrimitiveType) {
            return null;
        }
        // An unnamed type takes the element's name; an existing name is kept.
        if (dmType.getName() == null) {
            dmType.setName(name);
        }
        return toStructure(name, dmType);
    }

    private ModelTypeStructure toStructure(QName name, ModelType<?> dmType) {
        // Only the local part of the QName names the structure, which goes into the schemas
        // folder.
        return _dmFactory.aTypeStructure(name.getLocalPart(), dmType, _schemasFS.get());
    }

    private void checkIfLarge(QName name, ModelType<?> dmType) {
        if (isLargeType(dmType)) {
            long key = dmType.getUID();
            Long count = _usageCount.get(key);
            // The first use stores 1, and each later use adds one.
            count = (count == null) ? 1 : ++count;
            _usageCount.put(key, count);
            _largeTypes.put(key, dmType);
            // The name of the first element found with this type sticks.
            if (dmType.getName() == null) {
                dmType.setName(name);
            }
        }
    }

    private boolean isLargeType(ModelType<?> dmType) {
        if (dmType instanceof ModelGroupType) {
            if (((ModelGroupType<?>) dmType).getElements().size() > LARGE_TYPE_MIN_MEMBER_COUNT) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
