package org.talend.transform.avro.flattener;

import java.util.List;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.flattener.analysis.AnalysisModel;
import org.talend.transform.avro.flattener.analysis.AnalysisModelNode;
import org.talend.transform.avro.flattener.rules.FlatteningRules;
import org.talend.transform.avro.flattener.schema.FirstValuesContext;

/**
 * We have a schema and an analysis model.
 * The schema can be very large and it is not interesting to fully generate the columns.
 * The goal of this class is to compute the number of columns with an estimation algorithm :
 * efficient and appropriate if the number is big.
 */
public class FlattenerSimulation {

    /**
     * A config fits only if fewer than 10000 columns are counted. Counting stops once this cap is
     * reached, so large schemas are never walked in full.
     */
    private static final int MAX_NBR_OF_COLUMNS = 10000;

    /**
     * Holds the location of the node being visited, and findNode looks nodes up by it, so every
     * start call needs its matching end. It is cleared at each estimate, so one instance runs one
     * estimation at a time.
     */
    private AvroLocationBuilder _avroLocBuilder = new AvroLocationBuilder();
    private FlattenerConfig _config;
    
    /**
     * Constructor
     */
    public FlattenerSimulation(FlattenerConfig config) {
        _config = config;
    }

    /**
     * Find the best config for the schema following the analysis.
     * This algorithm will try (in that specific order) :
     * <li> 1. increasing main branch max loop depth, from 1 to the model max loop depth
     * <li> 2. no main branch max loop depth
     * <li> 3. 10 first values without priority to max occurs
     * <li> 4. 5 first values without priority to max occurs
     * If none fits, multi output, generated parent column and concat are allowed.
     */
    public FlattenerConfig estimateBestConfig(Schema schema, AnalysisModel model) {
        // Works on a copy so the config given to the constructor is never changed.
        FlattenerConfig config = _config.getACopy();
        int maxLoopDepth = model.getMaxLoopDepth();

        // with increasing main branch max loop depth
        boolean estimation = false;
        // Stops at the first depth that fits. Settings pile up across the steps: if nothing fits,
        // later steps keep the last depth tried. With a model max loop depth below 1, this step
        // tries nothing.
        for (int i = 1; (! estimation) && i <= maxLoopDepth; i++) {
            config.setMainBranchMaxLoopDepth(i);
            estimation = estimate(schema, model, config);
        }
        
        // without main branch max loop depth
        if (! estimation) {
            // Keeps the last depth value but turns its use off.
            config.setAllowMainBranchMaxLoopDepth(false);
            estimation = estimate(schema, model, config);
        }
        
        // with first values, ignoring max occurs
        if (! estimation) {
            // Ignoring max occurs caps each array at min(10, maxOccurs) instead of maxOccurs. For
            // a max occurs of 50, that counts 10 copies, not 50.
            config.setPriorityToMaxOccursIfDefined(false);
            config.setNbrOfFirstValues(10);
            estimation = estimate(schema, model, config);
        }
        
        // with fewer first values
        if (! estimation) {
            config.setNbrOfFirstValues(5);
            estimation = estimate(schema, model, config);
        }
        // This last config is never estimated; it is returned even if it still passes the cap.
        if (! estimation) {
            // allow multi output, generated parent column and concat
            config.setAllowMultiOutputForLoop(true);
            config.setAllowMultiOutputForUnion(true);
            config.setOutputParentColumns(FlattenerConfig.OutputParentColumns.AUTO_GEN_FIELD);
            config.setAllowConcat(true);
        }

        // Returns a fresh copy, so the working config used during estimation is not handed out.
        return config.getACopy();
    }
    
    /**
     * Estimate the number of columns and returns true or false if below max nbr of columns
     */
    private boolean estimate(Schema schema, AnalysisModel model, FlattenerConfig config) {
        // Parameters left by the previous attempt must be cleared before the rules for this config
        // are applied.
        model.resetFlatteningParams();
        FlatteningRules rules = FlatteningRules.getDefaultFlatteningRules(config);
        rules.applyRules(model);
        
        // A location left over from an earlier run would make findNode look up the wrong node.
        _avroLocBuilder.clear();
        _avroLocBuilder.startRoot(schema.getName());
        
        Columns columns = new Columns();
        // There is no first-values context at the root.
        visitSchema(schema, columns, model, config, null);
        
        _avroLocBuilder.endRoot();

        return columns.isValid();
    }

    /*****************************************************************************************************
     * ALGORITHM
     */

    /**
     * Visit the schema and count its columns, stopping once the max nbr of columns is reached.
     */
    private void visitSchema(Schema schema, Columns columns, AnalysisModel model, FlattenerConfig config, FirstValuesContext currentContext) {

        // Lets the whole recursion unwind once the cap is reached.
        if (columns.stop()) {
            return;
        }

        Schema.Type type = schema.getType();
        switch (type) {
            case RECORD:  visitRecord(schema, columns, model, config, currentContext);  break;
            case ENUM:    visitEnum(columns);    break;
            case ARRAY:   visitArray(schema, columns, model, config, currentContext);   break;
            case MAP:     visitMap(schema, columns, model, config, currentContext);     break;
            case UNION:   visitUnion(schema, columns, model, config, currentContext);   break;
            case FIXED:   visitFixed(columns);   break;
            // A null type adds no column.
            case NULL:    break;
            default: visitPrimitive(columns); break;
        }
    }

    /**
     * Visit an Avro array type
     */
    private void visitArray(Schema schema, Columns columns, AnalysisModel model, FlattenerConfig config, FirstValuesContext currentContext) {
        
        Schema elementType = schema.getElementType();
        // An optional element, a union of null and one type, is counted as that type.
        if (AvroSchemaUtils.isOptional(elementType)) {
            elementType = AvroSchemaUtils.getOptionalSchema(elementType);
        }

        AnalysisModelNode currentNode = model.findNode(_avroLocBuilder.get());
        FlatteningParams flatteningParams = currentNode.getFlatteningParams();
        // Concat turns the whole array into one column, whatever the element type.
        if (flatteningParams.isConcat()) {
            columns.increment();
        }
        else {
            if (flatteningParams.isFirstValues()) {
                // Number of copies to count. With 5 first values, a max occurs of 3 gives 3 either
                // way, and a max occurs of 12 gives 12 with priority or 5 without. A negative max
                // occurs means undefined and keeps 5. A max occurs of 0 with priority gives no
                // columns.
                int size = config.getNbrOfFirstValues();
                if (currentNode.getMaxOccurs() >= 0) {
                    if (config.isPriorityToMaxOccursIfDefined()) {
                        size = currentNode.getMaxOccurs();
                    }
                    else {
                        size = Math.min(size, currentNode.getMaxOccurs());
                    }
                }

                FirstValuesContext context = new FirstValuesContext();
                // Indexes run from 1 to size inclusive, and each index visits a non-primitive
                // element again. A record of 4 primitive fields with size 5 adds 20 columns. The
                // cap is not checked between primitive increments, so the count can pass it here.
                for (int i=1; i<size+1; i++) {
                    context.setCurrentIndex(i);
                    if (isPrimitiveType(elementType)) {
                        columns.increment();
                    }
                    else {
                        visitSchema(elementType, columns, model, config, context);
                    }
                }
            }
            else {
                // With neither concat nor first values, the element is counted once with the
                // caller's context.
                visitSchema(elementType, columns, model, config, currentContext);
            }
        }
    }
    
    /**
     * Visit an Avro map type
     */
    private void visitMap(Schema schema, Columns columns, AnalysisModel model, FlattenerConfig config, FirstValuesContext currentContext) {
        
        Schema valueType = schema.getValueType();
        if (AvroSchemaUtils.isOptional(valueType)) {
            valueType = AvroSchemaUtils.getOptionalSchema(valueType);
        }

        AnalysisModelNode currentNode = model.findNode(_avroLocBuilder.get());
        FlatteningParams flatteningParams = currentNode.getFlatteningParams();

        boolean handled = false;
        if (flatteningParams.isConcat()) {
            columns.increment();
            handled = true;
        }

        else if (flatteningParams.isFirstValues()) {
            // Unlike arrays, maps ignore max occurs and always use the configured number of first
            // values.
            int size = config.getNbrOfFirstValues();
            FirstValuesContext context = new FirstValuesContext();
            for (int i=1; i<size+1; i++) {
                context.setCurrentIndex(i);
                // Each index adds a key column plus the value columns: a primitive value with 5
                // first values gives 10 columns.
                addKeyValueColumns(schema, valueType, columns, model, config, context);
            }
            handled = true;
        }
        
        // Reached only when neither concat nor first values applies, so the entry is counted once.
        if (! handled) {
            addKeyValueColumns(schema, valueType, columns, model, config, currentContext);
        }
    }
    
    /**
     * Count the key column and the value columns of a map entry
     */
    private void addKeyValueColumns(Schema schema, Schema valueType, Columns columns, AnalysisModel model, FlattenerConfig config, FirstValuesContext currentContext) {
        columns.increment();
        if (AvroSchemaUtils.isPrimitiveType(valueType, false)) {
            columns.increment();
        }
        else {
            // Other values are visited here; an enum or fixed value still adds exactly one column
            // there.
            visitSchema(valueType, columns, model, config, currentContext);
        }
    }
    
    /**
     * Visit an Avro record type
     */
    private void visitRecord(Schema schema, Columns columns, AnalysisModel model, FlattenerConfig config, FirstValuesContext currentContext) {

        List<Schema.Field> fields = schema.getFields();
        for (Schema.Field field : fields) {
            Schema fieldSchema = field.schema();
            String fieldName = field.name();
            
            // Start and end must pair so the location stays right for later findNode calls, which
            // is why the early return below comes after endField.
            _avroLocBuilder.startField(fieldName);
            visitSchema(fieldSchema, columns, model, config, currentContext);
            _avroLocBuilder.endField();
            
            if (columns.stop()) {
                return;
            }
        }
    }

    /**
     * Visit an Avro union type
     */
    private void visitUnion(Schema schema, Columns columns, AnalysisModel model, FlattenerConfig config, FirstValuesContext currentContext) {

        // An optional union is counted as its single non-null type, with no alternative added to
        // the location. Other unions visit every branch under its index, in getTypes order.
        if (AvroSchemaUtils.isOptional(schema)) {
            schema = AvroSchemaUtils.getOptionalSchema(schema);
            visitSchema(schema, columns, model, config, currentContext);
        }
        else {
            int altIndex = 0;
            for (Schema altschema : schema.getTypes()) {
                _avroLocBuilder.startAlternative(altIndex);
                visitSchema(altschema, columns, model, config, currentContext);
                _avroLocBuilder.endAlternative();
                altIndex++;
                
                if (columns.stop()) {
                    return;
                }
            }
        }
        
    }

    /*****************************************************************************************************
     * COLUMNS GENERATION
     */

    /**
     * Maps an Avro enum type
     */
    private void visitEnum(Columns columns) {
        columns.increment();
    }

    /**
     * Maps an Avro fixed type
     */
    private void visitFixed(Columns columns) {
        columns.increment();
    }

    /**
     * Maps an Avro primitive type
     */
    private void visitPrimitive(Columns columns) {
        columns.increment();
    }

    /**
     * Check if Avro schema is a primitive, enum or fixed type
     */
    private boolean isPrimitiveType(Schema schema) {
        // Enum and fixed also take one column, so array copies count them directly without a
        // visit.
        if (AvroSchemaUtils.isPrimitiveType(schema, false)
        || AvroSchemaUtils.isOfType(schema, Schema.Type.ENUM)
        || AvroSchemaUtils.isOfType(schema, Schema.Type.FIXED)) {
            return true;
        }
        return false;
    }

    /*****************************************************************************************************
     * INNER CLASSES
     */
    
    private static class Columns {
        /**
         * Counts columns. stop is true from 10000 on, and isValid is true only below that. The
         * count may pass the cap inside a loop and then still reads as invalid.
         */
        private int nbr = 0;
        public void increment() {
            nbr = nbr + 1;
        }
        public boolean stop() {
            if (nbr >= MAX_NBR_OF_COLUMNS) {
                return true;
            }
            
            return false;
        }
        public boolean isValid() {
            return ! stop();
        }
    }
}
