package org.talend.transform.io.idocs;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.runtime.common.CommonTypes;

/*
 * Expected XmlModel structure :
 * 
 * Header + Data
 * 
 {
 "type": "record",
 "name": "DATAIDOCS_ORDERS05",
 "talend_original_name": "IDOCS_ORDERS05",
 "fields": [
 	{
 	"name": "Header",
 	"type": {
 		 "type": "record",
 		 "name": "SAPIDOCS",
 		 "fields": [
 			 { "name": "E1EDK01__1", ... },
 			 { "name": "EDI_DC40", ... },
 			 { "name": "E1EDK14__1", ... },
 			 ...
 		 ]
 	 	}
 	},
 	{
 	"name": "Data",
 	"type": {
 		 "type": "record",
 		 "name": "SAPIDOCS",
 		 "fields": [
 			 { "name": "E1EDK01__1", ... },
 			 { "name": "EDI_DC40", ... },
 			 { "name": "E1EDK14__1", ... },
 			 ...  
        ]
}}]}

* Examples:
* 
* Input XML (data.xml) looks like:

   <?xml version ="1.0"  encoding="iso-8859-1"?>
   <talend:tRoot xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
	<talend:tGeneratedRecord xsi:type="org.talend.SapIDocsTypes.DATAIDOCS_WPUUMS02">
		<Header xmlns:java="java" xmlns="java">
		<java:E2ADS01__2 java:SEGNAM="E2ADS01">
		<java:DOCNUM java:format="x(16)">            3043</java:DOCNUM>
		<java:SEGNUM java:format="9(6)">     000002</java:SEGNUM>
		</java:E2ADS01__2>
		<java:E2ADS01> E20000340010001006APBS02             BSAD</java:E2ADS01>
		<java:E2ADS01__1 java:SEGNAM="E2ADS01">
		<java:DOCNUM java:format="x(16)">            3043</java:DOCNUM>
		<java:SEGNUM java:format="9(6)">     000001</java:SEGNUM>
		</java:E2ADS01__1>
		<java:EDI_DC40 java:SEGNAM="EDI_DC40">
		<java:DOCNUM java:format="x(16)">            3043</java:DOCNUM>
		<java:SEGNUM java:format="9(6)">     000000</java:SEGNUM>
		<java:RCVPRT>LS</java:RCVPRT>
		<java:RCVPRN format="x(10)">IREMW2W</java:RCVPRN>
		<java:IDOCTYP format="x(30)">WPUUMS02</java:IDOCTYP>
		<java:DIRECT java:format="1(1)">2</java:DIRECT>
		<java:RCVPOR format="x(10)">SAPW46</java:RCVPOR>
		<java:CREDAT format="x(8)">0001-01-01</java:CREDAT>
		<java:CRETIM format="x(6)">000000</java:CRETIM>
		</java:EDI_DC40>
		</Header>
		<Data xmlns:java="java" xmlns="java">
		<java:E2ADS01 java:SEGNAM="E2ADS01">
		<java:CHGIND format="x(1)">N</java:CHGIND>
		<java:NAME1 format="x(35)">                                   </java:NAME1>
		<java:NAME2 format="x(35)">                                   </java:NAME2>
		<java:STREET format="x(35)">                                   </java:STREET>
		<java:POSTCOD1 format="x(10)">          </java:POSTCOD1>
		<java:CITY format="x(35)">                                   </java:CITY>
		<java:COUNTRY format="x(3)">   </java:COUNTRY>
		</java:E2ADS01>
		</Data>
	</tGeneratedRecord>
	</talend:tRoot>
   
   
* Generated flat SAP IDoc file (document.idocs):
          
-> File content -> begin
EDI_DC40     0000000 0000000006SAPW46          IREMW2W         LS       WPUUMS020001010100000000 
E2ADS01      0000001 0000000006E2ADS01     CFDR                                                                                                                                                                                                                                 
<- File content -> end
*/

/**
 * This class represents a XML writer which is able to write IDoc files, by using the
 * character position mechanism of IDoc and then serializes segments in flat file.
 */
public class SapIDocsSaxWriter extends AbstractSaxWriter {

    /** Logger. */
    private static final Logger _log = LoggerFactory.getLogger(SapIDocsSaxWriter.class);

    // Writer of IDocs
    private final SapIDocsOutputHandler _writer;
    // IDoc information
    private final SapIDocsIDoc _idoc;
    // Control (EDI_DC40) segment generated
    private final SapIDocsControlSegment _controlSegment;
    // Data segment generated
    private final SapIDocsDataSegment _dataSegment;
    // Document number of current IDoc writen
    private int _docnum;
    // Sequence number of current data segment
    private int _segnum;
    // Stack to compute the hierarchy
    private final Stack<SegmentLevel> _levelStack;
    // Stack to memorize some info about the data model at each level
    private final Stack<DMRecordNode> _dmRecordNodes;
    // Indicates if a loop has been started since the last segment added
    private boolean _loopStarted;
    // State of the writer
    private State _state = State.NO_SEGMENT;
    // Buffer used to concatenate raw characters before set a value 
    private final CharArrayWriter _dataBuffer;
    // Time when start writing IDoc
    private long _startTime;

    /*
     * 
     * The State class causes the finite-state machine, represented by following diagram to run (square represents states and arrow transitions) 
     * 
     *           -----------------------------
     *           V                           |
     *      NO_SEGMENT -> CONTROL_HEADER -> DATA_HEADER -
     *                                          |        |
     *                                          |-> (loop)
     *                                          |        |
     *                                          ---------
     * 
     */
    private enum State {
        // On start, or between end of the previous Idoc and the start of the new one
        NO_SEGMENT,
        // After start segment, it's a segment but it's a control segment, we have to fill this current segment
        CONTROL_HEADER,
        // After start segment, it's a segment but it's not a control segment, all values are added to the current segment
        DATA_HEADER
    };

    /**
     * Private writer constructor that initializes internals of the writer.
     */
    private SapIDocsSaxWriter(final Schema schema, final SapIDocsOutputHandler writer, SapIDocsConfiguration config, Map<String, Object> props) {
        // The control and data segments share this one IDoc object and environment, so the
        // document number counter and the field coordinates are common to both.
        super(schema);
        _writer = writer;
        _idoc = new SapIDocsIDoc(schema, config);
        SapIDocsEnvironment environment = new SapIDocsEnvironment(props);
        _controlSegment = new SapIDocsControlSegment(_idoc, environment);
        _dataSegment = new SapIDocsDataSegment(_idoc, environment);
        _levelStack = new Stack<SegmentLevel>();
        _dmRecordNodes = new Stack<DMRecordNode>();
        _dataBuffer = new CharArrayWriter();
    }
    
    /**
     * Creates a SapIDocsSaxWriter that writes to a Writer.
     */
    public SapIDocsSaxWriter(final Schema schema, Writer writer, SapIDocsConfiguration config, Map<String, Object> props) {
        // Both public constructors wrap the target in a SapIDocsOutputHandler with the same
        // configuration that the IDoc object gets.
        this(schema, new SapIDocsOutputHandler(writer, config), config, props);
    }

    /**
     * Creates a SapIDocsSaxWriter that writes to an OutputStream.
     */
    public SapIDocsSaxWriter(final Schema schema, OutputStream outputStream, SapIDocsConfiguration config, Map<String, Object> props) {
        this(schema, new SapIDocsOutputHandler(outputStream, config), config, props);
    }

    @Override
    public void startWriter() {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" started").toString());
        }
        // Kept only so that endWriter can log the duration at debug level.
        _startTime = System.currentTimeMillis();
    }

    @Override
    public void startRecord(final Schema schema, final SaxWriterEventInfo.ParentInfo parentInfo) {
        // Save information about parent node to be able to retrieve it later
        String elemName = null;
        boolean isRepeatable = false;
        // The root record has no parent field, so its name comes from the type, and it counts as
        // repeatable so that a loop directly under it yields level 2 segments.
        if (parentInfo == null || parentInfo.getField() == null) {
            // For the root node, we do not have parent info
            // But for the root node, we take as element name the name of the type (here, un-obfuscated current type is the root of the tree so the good one)
            elemName = AvroSchemaUtils.getOriginalName(schema);
            // Here, we say that current schema is repeatable, so if this kind is in a loop, next level in model will also be in element of the loop
            isRepeatable = true;
        } else {
            if (parentInfo.getField() == null) {
                elemName = AvroSchemaUtils.getOriginalName(schema);
            } else {
                // Below the root, the node is named after the field holding the type, and it is
                // repeatable only when that field's schema is an array.
                elemName = AvroSchemaUtils.getOriginalName(parentInfo.getField());
                // If we are in a loop, so all type and children of this type are repeatable too
                isRepeatable = AvroSchemaUtils.isArray(parentInfo.getField().schema());
            }
        }
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Start element ").append(elemName).toString());
        }
        // Peeked before the push, so this is the enclosing node; right after a loop start it is
        // the loop's own node.
        DMRecordNode parentRecordNode = _dmRecordNodes.isEmpty() ? null : _dmRecordNodes.peek();
        // We push a new node with info about current schema
        _dmRecordNodes.push(new DMRecordNode(elemName, isRepeatable));
        // Test if it's a segment to set it up
        if (_idoc.isSegment(schema)) {
            // A control segment opens a new IDoc: segment numbering, the level hierarchy and the
            // document number all restart here.
            if (_controlSegment.is(schema)) {
                // Restarts at 0 so the first data segment gets SEGNUM 1 through the pre-increment
                // below, as in EDI_DC40 000000 followed by E2ADS01 000001.
                _segnum = 0;
                _levelStack.clear();
                // The counter lives in the shared IDoc object, so successive IDocs in one output
                // get consecutive document numbers.
                _docnum = _idoc.getAndIncrementDocnum();
                // Root level: parent segment number 0 and hierarchy level 2.
                _levelStack.push(new SegmentLevel(0, 2));
                _controlSegment.reset(_docnum);
                // Cursor in state "CONTROL_HEADER", next end record will set up the control segment 
                _state = State.CONTROL_HEADER;
            } else {
                // No level yet (no control segment seen), start from the root level
                if (_levelStack.isEmpty()) {
                    // A data segment with no control segment before it uses the same root level,
                    // and keeps the current document number (0 if none was taken yet).
                    _levelStack.push(new SegmentLevel(0, 2));
                }
                SegmentLevel parentLevel = _levelStack.peek();
                // When the enclosing level is 2, the segment gets level 2 if repeatable and 1
                // otherwise. Any deeper level is taken as is, e.g. every segment inside a loop
                // whose level has hlevel 3 gets level 3.
                int level = parentLevel._hlevel;
                // If parent segment in level stack is in level 2 => means that we are in the record node
                if (level == 2) {
                    /*
                     * Compute the level of the segment :
                     * - if last saved record node indicates that current type is repeatable => level 2
                     *  OR 
                     * - if current record node is repeatable => level 2 (because if loop is started, type has to be a children of type with level 2)
                     * else => level 1
                     */
                    level = (_loopStarted ? parentRecordNode._isRepeatable : isRepeatable) ? 2 : 1;
                }
                // Reset segment with info
                _dataSegment.reset(elemName, _dataSegment.getNativeName(schema), _docnum, ++_segnum, parentLevel._psgnum, level);
                // If a loop has just been started, new parent added will be the current data segment
                if (_loopStarted) {
                    // Only the first segment after a loop start pushes a level. Its SEGNUM becomes
                    // the parent number for the following segments until the loop's endRecord pops
                    // it. E.g. with SEGNUM 4 and hlevel 2, the later segments carry parent 4 and
                    // level 3.
                    _levelStack.push(new SegmentLevel(_segnum, parentLevel._hlevel + 1));
                    // Cleared so that later segments in the same loop do not push another level.
                    _loopStarted = false;
                }
                // Update state
                _state = State.DATA_HEADER;
            }
        } else if (_idoc.isLoop(schema)) {
            // Do nothing just memorize that a loop has been started
            _loopStarted = true;
        } else if (parentInfo != null) {
            // If it's not a segment and not a loop, so it should be the root node of the document, if it's not, so the datamodel is invalid
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.NotAValidIdoc", _idoc.getIdoctyp()), this);
        }
    }

    @Override
    public void endRecord(final Schema schema, final SaxWriterEventInfo.ParentInfo parentInfo) {
        // Retrieve the last node
        DMRecordNode dmRecordNode = _dmRecordNodes.pop();
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("End element ").append(dmRecordNode._name).toString());
        }
        try {
            // Test if is a Segment
            if (_idoc.isSegment(schema)) {
                // Get the current state and act consequently
                switch (_state) {
                // The control segment is written only when its record closes, after all its
                // primitives have filled it. Later segments go through the data segment.
                case CONTROL_HEADER:
                    // Write the control segment in the flat file and update state to go to record the data segment
                    _controlSegment.write(_writer);
                    _state = State.DATA_HEADER;
                    break;
                // Each data segment is written at its own end. Starting another segment resets and
                // clears the shared buffer, so a segment's values must arrive between its start
                // and its end.
                case DATA_HEADER:
                    // At the end of a segment, we simply write information saved in the current data segment
                    _dataSegment.write(_writer);
                    break;
                // In NO_SEGMENT a segment end writes nothing.
                default:
                }
            } else if (_idoc.isLoop(schema)) {
                // For a Loop, we pop the last level to get the previous one, unless no segment pushed one
                if (_loopStarted) {
                    _loopStarted = false;
                } else {
                    _levelStack.pop();
                }
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked as SaxWriterException.
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.IOException"), this, e);
        }
    }

    @Override
    public void startPrimitive(final Schema schema, final SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endPrimitive(final Schema schema, final SaxWriterEventInfo.ParentInfo parentInfo) {
        // Primitives are expected to always have a parent field; its original name selects the
        // position inside the segment.
        Schema.Field field = parentInfo.getField();
        String elemName = AvroSchemaUtils.getOriginalName(field);
        // Holds every chunk received by writePrimitive since the last reset, joined together.
        String value = _dataBuffer.toString();
        // According to the state of the writer, write the value in good information storage
        switch (_state) {
        // Outside any segment the value goes straight to the output, with no padding and no line
        // terminator.
        case NO_SEGMENT:
            // Outside of any segment, the value is written as is
            writeRawValue(value);
            break;
        case CONTROL_HEADER:
            setValue(_controlSegment, elemName, schema, value);
            break;
        case DATA_HEADER:
            setValue(_dataSegment, elemName, schema, value);
            break;
        default:
        }
        // Reset in every state, including when setValue dropped the value, so the next primitive
        // starts empty.
        _dataBuffer.reset();
    }

    private void writeRawValue(String raw) {
        try {
            _writer.write(raw);
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.IOException"), this, e);
        }
    }

    @Override
    public void writePrimitive(final Schema schema, final char[] chars, final int start, final int len, final SaxWriterEventInfo.ParentInfo parentInfo) {
        // May be called several times for one value; the chunks are joined until endPrimitive.
        _dataBuffer.write(chars, start, len);
    }

    @Override
    public void endWriter() {
        long endTime = System.currentTimeMillis();
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" end. Duration ").append(endTime - _startTime)
                    .append("ms").toString());
        }
        try {
            // Closes the output handler, so no write may follow endWriter.
            _writer.close();
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("SapIDocsSaxWriter.IOException"), this, e);
        }
    }
    
    @Override
    public void writeAttribute(Schema attrSchema, String value, Schema.Field attrField) {
    }
    
    //
    // Internals
    //

    private void setValue(SapIDocsSegment segment, String elemName, Schema schema, String value) {
        // The position is looked up by the segment's element name and the field's original name.
        // -1 means the field is not part of that segment: the value is dropped with warning 1600,
        // and the segment is left as it was.
        int pos = _idoc.getPosition(segment.getElemName(), elemName);
        if (pos == -1) {
            signalWarning(1600,
                    Messages.getMessage("SapIDocsSaxWriter.UnknownField", elemName, segment.getElemName()));
            return;
        }
        int type = CommonTypes.toDataType(schema);
        // The schema's maximum length is the field width: it is passed to the converter and is
        // also the number of characters copied into the segment.
        int maxSize = AvroSchemaUtils.getMaxLength(schema);
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Set element ").append(getCurrentLocation()).append(" (").append(CommonTypes.typeToXsdType(type)).append("[")
                    .append(maxSize).append("])").append(" to value '").append(value).append("', at position ").append(pos).toString());
        }
        int convertError = 0;
        // The type code from CommonTypes.toDataType picks the converter; any code not listed here
        // is written as CHAR.
        if (10 <= type && type <= 17) {
            convertError = segment.setNUMC(value, pos, maxSize);
        } else if (type == 22) {
            convertError = segment.setDEC(value, pos, maxSize);
        } else if (type == 31) {
            convertError = segment.setDATS(value, pos, maxSize);
        } else if (type == 32) {
            convertError = segment.setTIMS(value, pos, maxSize);
        } else if (type == 3) {
            convertError = segment.setRAW(value, pos, maxSize);
        } else {
            convertError = segment.setCHAR(value, pos, maxSize);
        }
        // The converted value is already in the segment buffer when the error is returned, so a
        // non-zero result only adds a warning.
        if (convertError == 0) {
            return;
        }

        String message = Messages.getMessage("SapIDocsSaxWriter.ConversionError", value, elemName, segment.getElemName());
        // Error codes 1, 2 and 3 each have their own warning; any other non-zero code gets warning
        // 1602.
        switch (convertError) {
        case 0:
            // Throw no warning
            break;
        case 1:
            signalWarning(1601, message);
            break;
        case 2:
            signalWarning(1603, message);
            break;
        case 3:
            signalWarning(1604, message);
            break;
        default:
            signalWarning(1602, message);
            break;
        }
    }
    
    //
    // Dummy methods (not used)
    //

    @Override
    public void startDimension(Schema dimensionSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }
    
    @Override
    public void endDimension(Schema dimensionSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void startMap(Schema mapSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    @Override
    public void endMap(Schema mapSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
    }

    
    //
    // POJO
    //
    
    /*
     * Class to memorize info at each level, info used when there are loops
     */
    private static class SegmentLevel {
        
        // Sequence number of the segment at that level
        private final int _psgnum;
        /**
         * Hierarchy level given to segments whose enclosing level is this one.
         */
        private final int _hlevel;
        
        public SegmentLevel(int psgnum, int hlevel) {
            _psgnum = psgnum;
            _hlevel = hlevel;
        }
        
        @Override
        public String toString() {
            return new StringBuilder().append("SegmentLevel [_psgnum=").append(_psgnum).append(", _hlevel=").append(_hlevel).append("]").toString();
        }
        
    }
    
    /*
     * Class to keep info about the structure of current document
     * Is simply a stack of node, parent being last pushed node in the stack
     */
    private static class DMRecordNode {

        // Original name of the node, so after retrieving the name of type we get the name of field containing this type, or root type if it's the root type
        private final String _name;
        // Is this node contained in a loop 
        private final boolean _isRepeatable;

        public DMRecordNode(String name, boolean repeatable) {
            _name = name;
            _isRepeatable = repeatable;
        }

        @Override
        public String toString() {
            return new StringBuilder("DMNode [_name=").append(_name).append(", _isRepeatable=").append(_isRepeatable).append("]").toString();
        }

    }

}
