/*
 * Turns an Avro schema that describes an EDI structure into a tree of loops, segments and
 * elements. The public asLoop resets the shared state and recurses from the root record. Record
 * fields become loops or segments, invisible fields are flattened into their parent or split into
 * one loop per union alternative, and segment fields become simple or composite elements. The path
 * builder _idPath is shared across the whole walk: every builder calls startField before reading
 * _idPath.get() and endField afterwards, so each node's identifying path mirrors its nesting.
 * _qualifierIndex is one counter for the whole tree, so qualifier indexes are unique across all
 * levels, not per list.
 */
package org.talend.transform.io.edi.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiLocationBuilder;
import org.talend.transform.io.edi.Messages;
import org.talend.transform.schema.SchemaEDIConstants;
import org.talend.transform.schema.SchemaEDIConstants.EDIElementType;

public class EdiSchemaToModel
{
    /**
     * Named values for the isRoot argument; only the public entry point passes ROOT.
     */
    private static final boolean ROOT = true;
    private static final boolean NOT_ROOT = false;

    /**
     * Shared counter for qualifier indexes. -1 means none has been issued yet, so the first index
     * handed out is 0; both calc methods pre-increment it.
     */
    private int _qualifierIndex;
    /**
     * Tracks the current position in the schema while recursing. It is also used in the failure
     * message and exposed through getIdPath.
     */
    private EdiLocationBuilder _idPath;

    /**
     * 
     * @param schema assuming it's schema of the root loop
     */
    public EdiLoop asLoop(Schema schema)
    {
        try
        {
            // Resetting here makes each build on a reused instance number its qualifiers from 0
            // again.
            _qualifierIndex = -1;

            _idPath = new EdiLocationBuilder();
            String name = AvroSchemaUtils.getOriginalName(schema);
            _idPath.startRoot(name);

            // The root has no position in a parent, so pos is -1. Passing the counter's -1 means
            // no index is imposed, so the loop keeps whatever HL index its own record yields.
            EdiLoop mainLoop = asLoop(name, -1, _idPath.get(), _qualifierIndex, schema, ROOT);

            _idPath.endRoot();

            return mainLoop;
        }
        catch (Exception e)
        {
            // When an exception escapes, the endField and endRoot calls are skipped, so the path
            // builder still holds the location that was being built and identifies the failing
            // part.
            throw new RuntimeException(
                    Messages.getMessage("EdiSchemaToModel.BuildFailure", _idPath), e);
        }
    }

    /**
     * Loop for a named record field; the field's index in its parent record becomes pos.
     */
    private EdiLoop asLoop(Schema.Field field, int qualifierIndex)
    {
        String name = AvroSchemaUtils.getOriginalName(field);
        
        _idPath.startField(field.name(), name);
        EdiLoop loop = asLoop(name, field.pos(), _idPath.get(), qualifierIndex, field.schema(), NOT_ROOT);
        _idPath.endField();
        return loop;
    }

    /**
     * Loop for one union alternative. There is no Field here, so the schema name feeds the path,
     * and the caller supplies pos as the alternative's index.
     */
    private EdiLoop asLoop(Schema schema, int pos, int qualifierIndex)
    {
        String name = AvroSchemaUtils.getOriginalName(schema);
        _idPath.startField(schema.getName(), name);
        EdiLoop loop = asLoop(name, pos, _idPath.get(), qualifierIndex, schema, NOT_ROOT);
        _idPath.endField();
        return loop;
    }

    private EdiLoop asLoop(String name, int pos, String identifyingPath, int qualifierIndex, Schema schema, boolean isRoot)
    {
        List<EdiSegmentOrLoop> content = new ArrayList<EdiSegmentOrLoop>();

        // Arrays and optionals are unwrapped to their item schema first; only a record is accepted
        // as a loop body.
        Schema recordSchema = AvroSchemaUtils.getInnerSchema(schema);
        if (!AvroSchemaUtils.isRecord(recordSchema))
        {
            throw new IllegalArgumentException(
                    "Loop schema " + name + " must be of Record type");
        }
        
        // This must run before addFieldsToContent so that the loop takes its HL index before its
        // children draw from the counter. For example, with the counter at 2, a qualifying Loop-HL
        // gets 3 and its children start from 4.
        int qualifyingIndex = calcHLLoopIndexIfNeeded(name, recordSchema);
        
        addFieldsToContent(recordSchema, content);
        
        EdiLoop loop = asLoop(name, pos, identifyingPath, schema, isRoot, content); 
        // An index passed in by the caller, for a repeated sibling, wins. Otherwise the HL index
        // is used, which is -1 for loops that do not qualify.
        loop.setQualifierIndex(qualifierIndex == -1 ? qualifyingIndex : qualifierIndex);
        
        return loop;
    }
    
    private EdiLoop asLoop(String name, int pos, String identifyingPath, Schema schema,
            boolean isRoot, List<EdiSegmentOrLoop> content)
    {
        // Occurrence rules: optional gives 0..1, otherwise 1..1. Arrays take their bounds from the
        // schema, and a non-array root is forced to 0..1.
        int minOccurs = (AvroSchemaUtils.isOptional(schema)) ? 0 : 1; // can be missing
        int maxOccurs = 1;
        
        if (AvroSchemaUtils.isArray(schema))
        {
            minOccurs = AvroSchemaUtils.getMinOccurs(schema);
            maxOccurs = AvroSchemaUtils.getMaxOccurs(schema);
        }
        else if (isRoot)
        {
            minOccurs = 0;
            maxOccurs = 1;
        }

        // The loop kind is chosen by the first child's name: "LS" gives a bounded loop, "HL" gives
        // an HL loop, and anything else, including empty content, gives an unbounded loop.
        if (!content.isEmpty())
        {
            if ("LS".equals(content.get(0).getName()))
            {
                return new EdiBoundedLoop(name, pos, identifyingPath, minOccurs, maxOccurs, content);
            }
            else if ("HL".equals(content.get(0).getName()))
            {
                return new EdiHLLoop(name, pos, identifyingPath, minOccurs, maxOccurs, content);
            }
        }
        
        return new EdiUnboundedLoop(name, pos, identifyingPath, minOccurs, maxOccurs, content);
    }

    /**
     * Appends children in schema field order. Recursing into invisible records adds their fields
     * to the same list, so the repeated-name check sees flattened predecessors as direct siblings.
     */
    private void addFieldsToContent(Schema recordSchema, List<EdiSegmentOrLoop> content)
    {
        for (Field segOrLoop : recordSchema.getFields())
        {
            String segOrLoopName = AvroSchemaUtils.getOriginalName(segOrLoop);
            
            if (AvroSchemaUtils.isInvisible(segOrLoop))
            {
                Schema visibleSchema = AvroSchemaUtils.getInnerSchema(segOrLoop.schema());
                
                if (AvroSchemaUtils.isRecord(visibleSchema))
                {
                    // Loop (likely)
                    addFieldsToContent(visibleSchema, content);
                    continue;
                }
                
                if (AvroSchemaUtils.isChoice(visibleSchema))
                {
                    // each alternative becomes a loop of its own
                    int pos = 0;
                    // pos counts the union alternatives from 0. An invisible field that is neither
                    // a record nor a choice adds nothing, because of the continue below.
                    for (Schema altSchema : visibleSchema.getTypes())
                    {
                        int qualifierIndex = calcQualifierIndexIfNeeded(content, AvroSchemaUtils.getOriginalName(altSchema));
                        EdiLoop loop = asLoop(altSchema, pos, qualifierIndex);

                        content.add(loop);
                        pos++;
                    }
                }
                
                continue;
            }

            // An original name with the "Loop-" prefix marks a nested loop; every other visible
            // field is treated as a segment.
            if (segOrLoopName.startsWith("Loop-"))
            {
                int qualifierIndex = calcQualifierIndexIfNeeded(content, segOrLoopName);
                EdiLoop loop = asLoop(segOrLoop, qualifierIndex);

                content.add(loop);
            }
            else
            {
                int qualifierIndex = calcQualifierIndexIfNeeded(content, segOrLoopName);
                EdiSegment segment = asSegment(segOrLoopName, segOrLoop);
                segment.setQualifierIndex(qualifierIndex);

                content.add(segment);
            }
        }
    }

    /**
     * Issues an index only when the previous entry in the same list has the same name and
     * minOccurs 0. The first such entry is indexed first, then the new one. For example, with the
     * counter at -1 and content ending in an optional N1 with index -1, a new N1 makes the earlier
     * one 0 and returns 1. A third optional N1 then gets only 2.
     */
    private <T extends EdiModel> int calcQualifierIndexIfNeeded(List<T> content, String name)
    {
        if (content.size() < 1)
            return -1;
        
        EdiModel preceding = content.get(content.size()-1);
        if (!preceding.getName().equals(name) || preceding.getMinOccurs() > 0)
            return -1;
        
        if (preceding.getQualifierIndex() == -1)
        {
            preceding.setQualifierIndex(++_qualifierIndex);
        }
        
        return ++_qualifierIndex;
    }
    
    /**
     * Only a loop named exactly "Loop-HL" whose record carries the LOOP_OPT_FIRST_SEG element type
     * takes an index; all others return -1.
     */
    private int calcHLLoopIndexIfNeeded(String name, Schema recordSchema)
    {
        if (name.equals("Loop-HL") &&
            SchemaEDIConstants.EDIElementType.LOOP_OPT_FIRST_SEG.equals(getEDIElemType(recordSchema)))
        {
            return ++_qualifierIndex;
        }
        return -1;
    }

    private EdiSegment asSegment(String name, Field field)
    {
        Schema schema = field.schema();
        // A segment whose inner schema is not a record ends up with an empty element list.
        Schema recordSchema = AvroSchemaUtils.getInnerSchema(schema);
        
        _idPath.startField(field.name(), name);
        List<EdiElement> elements = new ArrayList<EdiElement>();
        
        if (AvroSchemaUtils.isRecord(recordSchema))
        {
        	for (Field elementField : recordSchema.getFields())
        	{
        	    if (AvroSchemaUtils.getRealURLRep(elementField) != null ||
        	        AvroSchemaUtils.getWriteURLRep(elementField) != null)
        	    {
        	        // fields with URL representations are skipped
        	        continue;
        	    }
        	    
    			String elementName = AvroSchemaUtils.getOriginalName(elementField);
    	        // Repeats are checked against this segment's own element list, but the index comes
    	        // from the tree-wide counter.
    	        int qualifierIndex = calcQualifierIndexIfNeeded(elements, elementName);
                EdiElement element = asElement(elementName, qualifierIndex, elementField);
    
                elements.add(element);
        	}
        }
    
        EdiSegment segment = null;
        // Only a segment named "HL" becomes an EdiHLSegment. Both branches share the same
        // cardinality rules.
        if ("HL".equals(name))
        {
            segment = asHLSegment(name, field.pos(), _idPath.get(), schema, elements);
        }
        else
        {
            segment = asSegment(name, field.pos(), _idPath.get(), schema, elements);
        }
    
        _idPath.endField();
    
        return segment;
    }

    private EdiSegment asSegment(String name, int pos, String identifyingPath,
            Schema schema, List<EdiElement> elements)
    {
        // Array bounds come from the schema; otherwise optional gives 0..1 and required gives
        // 1..1. Unlike loops, there is no root override.
        if (AvroSchemaUtils.isArray(schema))
        {
            return new EdiSegment(name, pos, identifyingPath,
                    AvroSchemaUtils.getMinOccurs(schema),
                    AvroSchemaUtils.getMaxOccurs(schema),
                    elements);
        }
        if (AvroSchemaUtils.isOptional(schema)) // can be missing
            return new EdiSegment(name, pos, identifyingPath, 0, 1, elements);
        else
            return new EdiSegment(name, pos, identifyingPath, 1, 1, elements);
    }

    private EdiHLSegment asHLSegment(String name, int pos, String identifyingPath,
            Schema schema, List<EdiElement> elements)
    {
        if (AvroSchemaUtils.isArray(schema))
        {
            return new EdiHLSegment(name, pos, identifyingPath,
                    AvroSchemaUtils.getMinOccurs(schema),
                    AvroSchemaUtils.getMaxOccurs(schema),
                    elements);
        }
        if (AvroSchemaUtils.isOptional(schema)) // can be missing
            return new EdiHLSegment(name, pos, identifyingPath, 0, 1, elements);
        else
            return new EdiHLSegment(name, pos, identifyingPath, 1, 1, elements);
    }

    /**
     * Cardinality is derived as for segments. The element reference and the qualifier index are
     * set after construction, so they apply to both composite and simple elements.
     */
    private EdiElement asElement(String name, int qualifierIndex, Field field)
    {
        Schema schema = field.schema();
        Schema innerSchema = AvroSchemaUtils.getInnerSchema(schema);
        _idPath.startField(field.name(), name);

        int sequenceId = getSequenceId(field);
        
        int minOccurs = (AvroSchemaUtils.isOptional(schema)) ? 0 : 1; // can be missing
        int maxOccurs = 1;

        if (AvroSchemaUtils.isArray(schema))
        {
            minOccurs = AvroSchemaUtils.getMinOccurs(schema);
            maxOccurs = AvroSchemaUtils.getMaxOccurs(schema);
        }
        
        EdiElement element = null;

        // This is read from the unwrapped schema and is null when the property is absent.
        String ref = getEDIElemRef(innerSchema);

        if (AvroSchemaUtils.isRecord(innerSchema) &&
            !"1251".equals(ref)) // a record with ref 1251 is read as a simple element
        {
            element = asComposite(name, field.pos(), _idPath.get(), innerSchema, sequenceId, minOccurs, maxOccurs);
        }
        else
        {
            element = asSimpleElement(name, field.pos(), _idPath.get(), innerSchema, sequenceId, minOccurs, maxOccurs );
        }

        element.setRef(ref);
        element.setQualifierIndex(qualifierIndex);
        
        _idPath.endField();

        return element;
    }

    /**
     * Each component goes through asElement and is cast to EdiSimpleElement. A component whose
     * schema is a record without ref 1251 would come back as a composite, and the cast would throw
     * ClassCastException.
     */
    private EdiCompositeElement asComposite(String name, int pos, String identifyingPath,
            Schema recordSchema, int sequenceId, int minOccurs, int maxOccurs)
    {
        List<EdiSimpleElement> components = new ArrayList<EdiSimpleElement>();

        for (Field componentField : recordSchema.getFields())
        {
            String componentName = AvroSchemaUtils.getOriginalName(componentField);
            int qualifierIndex = calcQualifierIndexIfNeeded(components, componentName);
            
            EdiElement element = asElement(componentName, qualifierIndex, componentField);
            components.add((EdiSimpleElement)element);
        }

        return new EdiCompositeElement(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs, components);
    }

    /**
     * The checks run in order: enum, then date, timestamp-millis and time-millis, with a plain
     * simple element as the fallback. Enum symbols are copied into the qualifier list that
     * segments use for matching.
     */
    public static EdiSimpleElement asSimpleElement(String name, int pos, String identifyingPath,
            Schema primitiveSchema, int sequenceId, int minOccurs, int maxOccurs)
    {
        if (AvroSchemaUtils.isEnum(primitiveSchema))
        {
            List<String> qualifiers = new ArrayList<String>();
            for (String symbol : AvroSchemaUtils.getEnumSymbols(primitiveSchema))
                qualifiers.add(symbol);
            return new EdiEnumElement(
                    name,
                    pos, identifyingPath, sequenceId, minOccurs, maxOccurs, 
                    qualifiers);
        }
        else if (AvroSchemaUtils.isDate(primitiveSchema))
        {
            return new EdiDateElement(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
        }
        else if (AvroSchemaUtils.isTimestampMillis(primitiveSchema))
        {
            return new EdiDateTimeElement(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
        }
        else if (AvroSchemaUtils.isTimeMillis(primitiveSchema))
        {
            return new EdiTimeElement(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
        }
        else
            return new EdiSimpleElement(name, pos, identifyingPath, sequenceId, minOccurs, maxOccurs);
    }

    /**
     * Returns null when the schema has no element reference property.
     */
    public static String getEDIElemRef(Schema schema)
    {
        return schema.getProp("talend.edi.element.ref");
    }

    /**
     * Returns -1 when no sequence number is set. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getSequenceId(Field field)
    {
        String s = field.getProp("talend.field.seqno");
        return s == null ? -1 : Integer.parseInt(s);
    }
    
    /**
     * EDIElementType.valueOf throws IllegalArgumentException if the property text is not a
     * constant name.
     */
    private EDIElementType getEDIElemType(Schema schema)
    {
    	String typeStr = schema.getProp("talend.edi.element.type");
    	return typeStr == null ? null : EDIElementType.valueOf(typeStr);
    }

    /**
     * After a successful build this is the builder in its state after endRoot. After a failure it
     * still holds the partial path.
     */
    public EdiLocationBuilder getIdPath()
    {
        return _idPath;
    }
}
