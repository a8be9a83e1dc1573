package org.talend.transform.io.idocs;

import java.io.IOException;
import java.util.Map;

import org.apache.avro.Schema;

/*
 *  The IDoc (flat file) is represented as a set of segment records.
 *  IDoc segment is represented in terms of a pattern diagnosis, i. e.
 *  without detailed field descriptions.
 *
 *  Whil the IDoc control segment is just a special segment according to
 *  our IDoc view, it is specially tracked by another class.
 */
public abstract class SapIDocsSegment
{
    /* IDoc segment is a fixed records text line - ends with LF */
    public final static char TERMINATOR = '\n';

    // Allocation size of the segment buffer.
    private static final int MAX_BUFFER_LEN = 1256;

    // internal buffer to collect record data.
    private final char[] _buffer;
    /**
     * Number of characters that write() emits. It grows only through set; reset and setFrom
     * reassign it.
     */
    private int _highestPos; // index of greatest filled position.

    private String _elemName;
    private int _docnum;
    // Converter to NetWeaver representation formats
    private final SapIDocsConverter _converter;
    // Information about current IDoc
    private final SapIDocsIDoc _idoc;
    // Information about current environment
    private final SapIDocsEnvironment _environment;
    /* 
     * Optimization: here we keep a reference of the field coordinates map
     * related to the segment elemName (obfuscated name of the structure)
     */
    private Map<String, SapIDocsIDoc.Coordinates> _fieldsCoordinates;
    /* 
     * Optimization: final array representing list of char to consider
     * as trimmable when trim these character is around the segment
     */
    private final char[] _trimmable;

    // ------------------------------------ contructors

    /**
     * Creates an instance to serialize a segment.
     */
    public SapIDocsSegment(SapIDocsIDoc idoc, SapIDocsEnvironment environment) {
        // Every field must fit inside these 1256 characters: pos + len must not exceed 1256.
        _buffer = new char[MAX_BUFFER_LEN];
        _converter = new SapIDocsConverter();
        _idoc = idoc;
        _environment = environment;
        // Define if some characters are "trimmable" or not around the segment
        // Useful to avoid to generate trims in the segment information if the policy from the schema is to remove these characters
        if (getConfig().isTrimTrailingEmptyFields()) {
            // Both flags trim spaces and zeros, one flag trims only its own character, and neither
            // leaves the line exactly as filled.
            if (getConfig().isTrimTrailingZeroFields()) {
                _trimmable = new char[] { ' ', '0' };
            } else {
                _trimmable = new char[] { ' ' };
            }
        } else {
            if (getConfig().isTrimTrailingZeroFields()) {
                _trimmable = new char[] { '0' };
            } else {
                _trimmable = null;
            }
        }
    }

    // ------------------------------------ entry points

    public void reset(String segmentName) {
        // A segment reset without a document number gets -1.
        reset(segmentName, -1);
    }

    /**
     * Resets a segment.
     *
     * Resetting a segment does the following:
     * <ul>
     * <li>Retrieving segment name
     * <li>Retrieving field coordinates from cache for segment
     * <li>Cleaning up the segment value
     * <li>Initializing highest position to zero
     * </ul>
     *  
     * @param segElemName  segment element name
     * @param docnum       number of doc
     */
    public void reset(String segElemName, int docnum) {
        _elemName = segElemName;
        _docnum = docnum;
        setCoordinates(segElemName);
        clearBuffer();
    }

    // Set fiel coordinates map from fields coordinates cache
    private void setCoordinates(String segElemName) {
        // Optimization to find quickly the map of field/coordinates
        _fieldsCoordinates = _idoc.getCoordinates().get(segElemName);
        // A name that starts with EDI_DC40 and has no entry of its own uses the EDI_DC40
        // coordinates. Any other unknown name throws, with _elemName and _docnum already replaced.
        if (_fieldsCoordinates == null && segElemName.startsWith("EDI_DC40")) {
            _fieldsCoordinates = _idoc.getCoordinates().get("EDI_DC40");
        }
        if (_fieldsCoordinates == null) {
            throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.UnknownSegment", segElemName, _idoc.getIdoctyp()));
        }
    }

    // Fill the buffer with spaces
    private void clearBuffer() {
        // With 0 here, a segment that is never set is written as an empty line holding only the
        // terminator.
        _highestPos = 0;
        // Spaces, so that unset fields lying between set ones come out blank.
        for (int i = 0; i < _buffer.length; i++) {
            _buffer[i] = ' ';
        }
    }
    

    /**
     * Sets the segment field buffer with NUMC value.
     */
    public int setNUMC(String value, int pos, int len) {
        set(_converter.toNUMC(value, len), pos, len);
        // set runs before the error is read, so the converted value is stored even when an error
        // is reported; 0 means no error.
        return _converter.getLastError();
    }

    /**
     * Sets the segment field buffer with DEC value.
     */
    public int setDEC(String value, int pos, int len) {
        set(_converter.toDEC(value, len), pos, len);
        return _converter.getLastError();
    }

    /**
     * Sets the segment field buffer with DATS value.
     */
    public int setDATS(String value, int pos, int len) {
        set(_converter.toDATS(value, len), pos, len);
        return _converter.getLastError();
    }

    /**
     * Sets the segment field buffer with TIMS value.
     */
    public int setTIMS(String value, int pos, int len) {
        set(_converter.toTIMS(value, len), pos, len);
        return _converter.getLastError();
    }

    /**
     * Sets the segment field buffer with RAW value.
     */
    public int setRAW(String value, int pos, int len) {
        set(_converter.toRAW(value, len), pos, len);
        return _converter.getLastError();
    }

    /**
     * Sets the segment field buffer with CHAR value.
     */
    public int setCHAR(String value, int pos, int len) {
        set(_converter.toCHAR(value, len), pos, len);
        return _converter.getLastError();
    }

    /**
     * Gets the CHAR field value of the Data Segment at the specified field position.
     */
    public String getCHAR(String fieldName) {
        // Trims both ends of the fixed-width field.
        return new String(getCharArray(fieldName)).trim();
    }

    /**
     * Returns the highest position to be written by segment.
     */
    public int getHighestPos() {
        return _highestPos;
    }

    /**
     * Write whole segment to the writer and trim trailing fields if needed and add a
     * line break.
     */
    public void write(SapIDocsOutputHandler writer) throws IOException {
        // Trimming lowers _highestPos for good, until the next reset or set.
        trimTrailingFieldsIfNeeded();
        writer.write(_buffer, 0, _highestPos);
        writer.write(TERMINATOR); // line break
    }

    /*
     * Remove some characters around the segment regarding current configuration
     */
    private void trimTrailingFieldsIfNeeded() {
        if (_trimmable == null) {
            return;
        }
        // Start right and change limit of the segment size to the last relevant character on the right
        int i = _highestPos;
        // E.g. with only spaces trimmable, "AB   " with _highestPos 5 drops to 2 and writes "AB".
        while (i > 0 && isTrimmable(_buffer[i - 1])) {
            --i;
        }
        // Then skip forward over any '0' characters that follow that limit
        while (i < _highestPos && _buffer[i] == '0') {
            ++i;
        }
        _highestPos = i;
    }

    /*
     * Test if a character is trimmable
     */
    private boolean isTrimmable(char c) {
        if (_trimmable == null) {
            return false;
        }
        for (int j = 0; j < _trimmable.length; j++) {
            if (_trimmable[j] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal array itself, so changes made through it change the segment.
     */
    public char[] getBuffer() {
        return _buffer;
    }

    /**
     * Copies the string data into the buffer at the given position.
     */
    private void set(String data, int pos, int len) {
        // data must hold at least len characters, or System.arraycopy throws
        // IndexOutOfBoundsException; characters past len are ignored.
        check(pos, len);
        System.arraycopy(data.toCharArray(), 0, _buffer, pos, len);
        setHighestPos(pos, len);
    }

    // Receives data as byte and convert it in character array to set it with offset
    private void set(byte[] data, int pos, int len) {
        check(pos, len);
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (data[i]);
        }
        System.arraycopy(chars, 0, _buffer, pos, len);
        setHighestPos(pos, len);
    }

    // Check that position is inside the bounds of the segment
    private void check(int pos, int len) {
        // E.g. pos 1250 with len 10 ends at 1260, which exceeds 1256 and throws SegmentOverflow.
        if (pos < 0) {
            throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.NegativePosition", _elemName));
        }
        if ((pos + len) > _buffer.length) {
            throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.SegmentOverflow", _elemName));
        }
    }

    // calculate last filled position
    private void setHighestPos(int pos, int len) {
        // Only ever raises it: after a set at pos 63 with len 10 it is 73, and a later set at pos
        // 10 with len 5 keeps 73.
        if (pos + len > _highestPos) {
            _highestPos = pos + len;
        }
    }

    /**
     * Unlike the private overload, this one overwrites the value and may lower it.
     */
    public void setHighestPos(int pos) {
        _highestPos = pos;
    }

    /**
     * Returns the segment name (element name in model).
     */
    public String getElemName() {
        return _elemName;
    }

    /**
     * Method to set the name of the segment in its native form from the content of the buffer.
     * Useful in the read process.
     */
    public abstract void setNativeNameFromBuffer();

    /**
     * Test if current schema is representing that kind of segment.
     */
    public abstract boolean is(Schema schema);

    /**
     * From a conform name given, return the native name.
     */
    public abstract String getNativeName(Schema schema);

    /**
     * Returns the segment name (Native name in IDoc).
     */
    public abstract String getNativeName();
    
    /**
     * Gets the position of the specified field within the segment.
     */
    public int getPosition(String fieldName) {
        return getCoordinates(fieldName).getPos();
    }

    /**
     * Gets the length of the specified field within the segment.
     */
    public int getLength(String fieldName) {
        return getCoordinates(fieldName).getLen();
    }

    /**
     * Gets the part of the field value of the segment at the specified field position
     * and of the specified length.
     */
    public char[] getCharArray(String fieldName) {
        SapIDocsIDoc.Coordinates coordinates = getCoordinates(fieldName);
        char[] value = new char[coordinates.getLen()];
        System.arraycopy(_buffer, coordinates.getPos(), value, 0, coordinates.getLen());
        return value;
    }

    /**
     * Set the value for the field with the fieldname indicated.
     */
    public void setValue(String fieldName, String value) {
        SapIDocsIDoc.Coordinates coordinates = getCoordinates(fieldName);
        setCHAR(value, coordinates.getPos(), coordinates.getLen());
    }

    /**
     * Sets the NUMC value for a field in the segment by field name.
     */
    public void setValue(String fieldName, int value) {
        SapIDocsIDoc.Coordinates coordinates = getCoordinates(fieldName);
        // The int is written through the NUMC conversion with the field's own length.
        setNUMC(Integer.toString(value), coordinates.getPos(), coordinates.getLen());
    }
    
    /**
     * Indicates if the segment contains the field specified
     */
    public boolean contains(String fieldName) {
        // Returns false before any reset, where getCoordinates would throw.
        return _fieldsCoordinates != null && _fieldsCoordinates.containsKey(fieldName);
    }

    /**
     * Gets the coordinates of the specified field within the segment.
     */
    public SapIDocsIDoc.Coordinates getCoordinates(String fieldName) {
        // Throws if the segment was never reset or set from a line, or if the field is not in this
        // segment.
        if (_fieldsCoordinates == null) {
            throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.SegmentNotReset"));
        }
        SapIDocsIDoc.Coordinates coordinates = _fieldsCoordinates.get(fieldName);
        if (coordinates == null) {
            throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsSaxReader.UnknownField", fieldName, _elemName));
        }
        return coordinates;
    }

    /**
     * The line must fit into 1256 characters, or System.arraycopy throws. _highestPos becomes the
     * line length, so write() gives back the same line apart from trimming.
     */
    public void setFrom(String line) {
        clearBuffer();
        _highestPos = line.length();
        System.arraycopy(line.toCharArray(), 0, _buffer, 0, _highestPos);

        // The native name is read from the buffer first, because the element name and the
        // coordinates are derived from it. An unknown segment throws here.
        setNativeNameFromBuffer();
        _elemName = SapIDocsNamingUtils.toValidStructName(getNativeName());
        setCoordinates(_elemName);
    }
    
    /**
     * Method to get the environment of this segment.
     * @return Enviroment of this segment.
     */
    public SapIDocsEnvironment getEnvironment() {
        return _environment;
    }
    
    /**
     * Method to get the IDoc related to this segment.
     * @return IDoc related to this segment.
     */
    public SapIDocsIDoc getIDoc() {
        return _idoc;
    }
    
    /**
     * Method to get the document number of the IDoc related to this segment.
     * @return IDoc document number of the IDoc related to this segment.
     */
    public int getDocnum() {
        return _docnum;
    }
    
    /**
     * Indicates if segment is empty
     */
    public boolean isEmpty() {
        // True only when nothing has been set since the last reset, or after setFrom with an empty
        // line.
        if (_highestPos == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Indicates current configuration to use.
     */
    public SapIDocsConfiguration getConfig() {
        return _idoc.getConfig();
    }
    
}
