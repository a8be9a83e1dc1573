/*
 * Turns parsed X12 segments into SAX events through the shared EDI base reader and, when the
 * configuration enables section tracking, builds a tree of status sections alongside. Segment
 * start and end callbacks create sections, keep a stack of open ISA/GS/ST envelopes and copy their
 * header fields. Validation status items are then assigned to sections by location through
 * addItemToSection. postProcessSections links, counts and rates the sections, and exportAsXml
 * writes the tree from the main section. Element 1251 values are rewritten as date children using
 * the latest 1250 value.
 */
package org.talend.transform.io.edi.x12;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.xml.stream.XMLStreamWriter;

import org.apache.avro.Schema;
import org.talend.transform.io.edi.EdiSaxReaderBase;
import org.talend.transform.io.edi.model.EdiElement;
import org.talend.transform.io.edi.model.EdiSegment;
import org.talend.transform.io.edi.model.EdiSimpleElement;
import org.talend.transform.io.edi.parser.EdiParser;
import org.talend.transform.io.edi.x12.parser.X12Lexer;
import org.talend.transform.io.edi.x12.parser.X12Parser;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StatusSection;
import org.talend.transform.runtime.common.StatusSectionProvider;
import org.xml.sax.SAXException;

public class X12SaxReader extends EdiSaxReaderBase implements StatusSectionProvider
{
  /**
   * Header segments that open a major section; the trailers in MAJOR_SECTIONS_END each close the
   * innermost open one.
   */
  private static final List<String> MAJOR_SECTIONS_START = Arrays.asList(new String[] { "ST", "GS", "ISA" });

  private static final List<String> MAJOR_SECTIONS_END = Arrays.asList(new String[] { "SE", "GE", "IEA" });

  private final X12Configuration _config;

  /**
   * last seen element 1250 value, used as the date format for the following element 1251
   */
  private String _1250DateFormat;

  /**
   * First major section created, normally the ISA one; root for getMainSection and exportAsXml,
   * and null if tracking is off or no header segment appears.
   */
  private X12MajorSectionImpl _mainSection;

  /**
   * Open envelopes; the top is the enclosing section for every new section, pushed by headers and
   * popped by trailers.
   */
  private Stack<X12MajorSectionImpl> _majorSections;

  /**
   * Every tracked section in creation order, which is document order; addItemToSection searches it
   * backwards and postProcessSections consumes and clears it.
   */
  private List<X12SectionImpl> _allSections;

  /**
   * Segment being processed, set before and cleared after the base callbacks so setSection can
   * tell which header an element value belongs to.
   */
  private EdiSegment _currentSegment;

  public X12SaxReader(Schema schema, X12Configuration config)
  {
    super(schema, config);
    this._config = config;
  }

  @Override
  public EdiParser createParser()
  {
    return new X12Parser(_config.getLoop(), new X12Lexer(_config));
  }

  @Override
  public void startSegment(EdiSegment segment)
  {
    _currentSegment = segment;
    // The section is created before the base class handles the segment, so a new major section is
    // already on the stack for element values reported while the segment is open.
    startSection(segment.getName());
    super.startSegment(segment);
  }

  @Override
  public void endSegment(EdiSegment segment)
  {
    // A trailer pops its envelope here; other segments end without touching the stack.
    endSection(segment.getName());
    super.endSegment(segment);
    _currentSegment = null;
  }

  @Override
  protected void saxCharacters(EdiElement model, String value)
  {
    setSection(model.getSequenceId(), value);
    super.saxCharacters(model, value);
  }

  @Override
  protected void parseEpilog()
    throws SAXException
  {
    super.parseEpilog();
  }

  @Override
  public void setSimpleElementValue(EdiSimpleElement element, String value)
  {
    // A 1251 value is not passed to the base setter; handle1251 emits converted child elements in
    // its place.
    if (is1251(element)) {
      handle1251(element.getIdentifyingPath(), value);
      return;
    }
    // Remembered and still passed on as a normal value, so a following 1251 can be read in this
    // format.
    if (is1250(element)) {
      _1250DateFormat = value;
    }
    super.setSimpleElementValue(element, value);
  }

  private boolean is1250(EdiSimpleElement element)
  {
    return ("1250".equals(element.getRef()));
  }

  private boolean is1251(EdiSimpleElement element)
  {
    return ("1251".equals(element.getRef()));
  }

  /**
   * Converts the value with the last 1250 format and writes Date, an EndDate only when the
   * converter gives one, and String, each under the element's identifying path. If conversion
   * throws, the exception message is reported through error and nothing is written for the
   * element.
   */
  private void handle1251(String identifyingPath, String value)
  {
    C1251Date date;
    try {
      date = X12DateConverter.c1251Datefrom(value, _1250DateFormat);
    } catch (Exception e) {
      error(e.getMessage(), identifyingPath, 336, this);
      return;
    }
    startSaxElement("Date", identifyingPath);
    saxCharacters("Date", identifyingPath, date.date);
    endSaxElement("Date", identifyingPath);
    if (date.endDate != null) {
      startSaxElement("EndDate", identifyingPath);
      saxCharacters("EndDate", identifyingPath, date.endDate);
      endSaxElement("EndDate", identifyingPath);
    }
    startSaxElement("String", identifyingPath);
    saxCharacters("String", identifyingPath, date.string);
    endSaxElement("String", identifyingPath);
  }

  private void startSection(String name)
  {
    if (!_config.isTrackSections()) {
      return;
    }
    if (_allSections == null) {
      _allSections = new ArrayList<>();
    }
    if (_majorSections == null) {
      _majorSections = new Stack<>();
    }
    syncWithParserLocation();
    // Sections opened before any header, or after all envelopes closed, get a null enclosing
    // section and are skipped by postProcessSections.
    X12MajorSectionImpl enclosingSection = _majorSections.isEmpty() ? null : _majorSections.peek();
    if (MAJOR_SECTIONS_START.contains(name)) {
      X12MajorSectionImpl majorSection = new X12MajorSectionImpl(name, enclosingSection, this);
      if (_mainSection == null) {
        _mainSection = majorSection;
      }
      _majorSections.push(majorSection);
      _allSections.add(majorSection);
    } else if (MAJOR_SECTIONS_END.contains(name)) {
      // trailer segments do not create sections
    } else {
      X12SectionImpl section = new X12SectionImpl(name, enclosingSection, this);
      _allSections.add(section);
    }
  }

  private void endSection(String name)
  {
    if (!_config.isTrackSections()) {
      return;
    }
    if (MAJOR_SECTIONS_END.contains(name)) {
      popSection();
    }
  }

  private void popSection()
  {
    // A trailer with no open envelope is ignored rather than failing on an empty stack.
    if (_majorSections.isEmpty()) {
      return;
    }
    _majorSections.pop();
  }

  private void setSection(int sequenceId, String value)
  {
    if (!_config.isTrackSections()) {
      return;
    }
    // Requires an open segment, since _currentSegment is dereferenced; the top of the stack is the
    // header just pushed by startSection.
    String segmentName = _currentSegment.getName();
    if (MAJOR_SECTIONS_START.contains(segmentName) && !_majorSections.isEmpty()) {
      X12MajorSectionImpl section = _majorSections.peek();
      // Only header segments feed fields, chosen by element sequence id, e.g. ISA 6 sets the
      // interchange sender and GS 2 a group's sender; each value is trimmed first, so space-padded
      // fixed-width ISA values lose their padding.
      if ("ISA".equals(segmentName)) {
        if (sequenceId == 5) {
          section.setSenderQualifier(value.trim());
        } else if (sequenceId == 6) {
          section.setSender(value.trim());
        }
        else if (sequenceId == 7) {
          section.setReceiverQualifier(value.trim());
        }
        else if (sequenceId == 8) {
          section.setReceiver(value.trim());
        }
        else if (sequenceId == 13) {
          section.setControlNumber(value.trim());
        }
      } else if ("GS".equals(segmentName)) {
        // GS and ST fill no qualifier fields; their first element is collected as an additional
        // identifier instead.
        if (sequenceId == 1) {
          section.addAdditionalIdentifier(value.trim());
        } else if (sequenceId == 2) {
          section.setSender(value.trim());
        } else if (sequenceId == 3) {
          section.setReceiver(value.trim());
        } else if (sequenceId == 6) {
          section.setControlNumber(value.trim());
        }
      } else if ("ST".equals(segmentName)) {
        if (sequenceId == 1) {
          section.addAdditionalIdentifier(value.trim());
        } else if (sequenceId == 2) {
          section.setControlNumber(value.trim());
        }
      }

    }
  }

  /**
   * Must run after all status items were added, because it clears _allSections, after which
   * addItemToSection places nothing and a second call does nothing. Sections are handled in
   * document order, so each child's position is the enclosing count just after its own increment:
   * the third child of a GS gets 3. Non-major children are kept only if they carry status items;
   * major ones are always kept.
   */
  public void postProcessSections()
  {
    if (_allSections == null) {
      return;
    }
    for (X12SectionImpl section : _allSections) {
      X12MajorSectionImpl enclosingSection = section.getEnclosingSection();
      if (enclosingSection == null) {
        continue;
      }
      section.countSection();
      section.setPosition(enclosingSection.getChildSectionCount());
      if ((section.getStatusItems() != null) || (section instanceof X12MajorSectionImpl)) {
        enclosingSection.addSection(section);
      }
      // Only the child's own item severity is compared here; levels from deeper envelopes arrive
      // through setOverallSeverityLevel's upward propagation.
      if (section.getSeverityLevel().isGreaterThan(enclosingSection.getOverallSeverityLevel())) {
        enclosingSection.setOverallSeverityLevel(section.getSeverityLevel());
      }
    }
    _allSections = null;
  }

  /**
   * Gives the item to the latest-starting section at or before its line and column; e.g. with
   * sections at 2:1 and 2:40, an item at 2:10 goes to the 2:1 section. Items at 0:0, or arriving
   * when no sections are tracked, are not placed and yield null.
   */
  @Override
  public TypePosition addItemToSection(StatusItem statusItem)
  {
    StatusSectionProvider.TypePosition tp = null;
    if (_allSections == null) {
      return tp;
    }
    int line = statusItem.getLineNumber();
    int col = statusItem.getColumnNumber();
    if ((line == 0) && (col == 0)) {
      return tp;
    }
    for (int i = _allSections.size() - 1; i >= 0; --i) {
      X12SectionImpl section = _allSections.get(i);
      if (section.isOnOrBefore(line, col)) {
        section.addItem(statusItem);
        tp = getTypePosition(statusItem);
        return tp;
      }
    }
    return tp;
  }

  /**
   * Uses the first description item that has an element path; null when none does.
   */
  private TypePosition getTypePosition(StatusItem statusItem)
  {
    if (statusItem.getDescriptionItems() == null) {
      return null;
    }
    for (DescriptionItem di: statusItem.getDescriptionItems()) {
      if (di.getElementPath() == null) {
       continue;
      }
      return getTypePosition(di.getElementPath());
    }
    return null;
  }

  /**
   * Classifies the last path step: a step starting with C and containing '-' is a composite
   * component of type 23 whose parent step is classified recursively, and a 4 or 5 character step
   * is a simple element of type 21; a path without '/' or any other step gives null. In both kept
   * cases the position is the step's last two characters, e.g. BEG03 gives 03.
   */
  private TypePosition getTypePosition(String elementPath)
  {
    int pos = elementPath.lastIndexOf("/");
    if (pos == -1) {
      return null;
    }
    TypePositionImpl tp = new TypePositionImpl();
    String nodeName = elementPath.substring(pos+1);
    if ((nodeName.startsWith("C")) && (nodeName.indexOf('-') >= 0)) {
      // composite component
      tp._type = 23;
      tp._position = nodeName.substring(nodeName.length() - 2, nodeName.length());
      String parentPath = elementPath.substring(0, pos);
      tp._parentTypePosition = getTypePosition(parentPath);
    } else if ((nodeName.length() == 4) || (nodeName.length() == 5)) {
      // simple element
      tp._type = 21;
      tp._position = nodeName.substring(nodeName.length() - 2, nodeName.length());
    } else {
      return null;
    }
    return tp;
  }

  private class TypePositionImpl implements StatusSectionProvider.TypePosition
  {
    private int _type;

    private String _position;

    private StatusSectionProvider.TypePosition _parentTypePosition;

    @Override
    public int getType()
    {
      return _type;
    }

    @Override
    public String getPosition()
    {
      return _position;
    }

    @Override
    public TypePosition getParentTypePosition()
    {
      return _parentTypePosition;
    }
  }

  @Override
  public StatusSection getMainSection()
  {
    return _mainSection;
  }

  /**
   * Does nothing when no main section exists. The tree is first written to a string, with the
   * wrapping Section element taking id xmlIdStart + 1, then pretty-printed into the caller's
   * writer.
   */
  @Override
  public void exportAsXml(Writer writer, int xmlIdStart)
  {
    if (_mainSection == null) {
      return;
    }
    int xmlId = xmlIdStart;
    StringWriter sw = new StringWriter();
    XMLStreamWriter xmlWriter = X12SectionImpl.createXmlWriter(sw);
    ++xmlId;
    X12SectionImpl.writeStart(xmlWriter, "Section", xmlId);

    _mainSection.exportAsXml(xmlWriter, xmlId);

    X12SectionImpl.writeEnd(xmlWriter);
    X12SectionImpl.prettyPrintXml(sw.toString(), writer);
  }
}
