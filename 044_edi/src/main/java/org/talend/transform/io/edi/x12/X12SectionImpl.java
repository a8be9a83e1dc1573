/*
 * Records one tracked X12 segment as a status section. It keeps the location copied from the
 * locator at creation, the status items assigned to it, and the worst severity among its
 * error-level items. countSection folds those items into counters on the enclosing major section,
 * and exportAsXml writes the section and its items as XML. The static helpers create, write and
 * pretty-print the XML, rethrow stream errors as RuntimeException, and are reused by X12SaxReader
 * and X12MajorSectionImpl.
 */
package org.talend.transform.io.edi.x12;

import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StatusSection;
import org.talend.transform.runtime.common.XmlTransformUtils;
import org.xml.sax.Locator;

/**
 * A segment / enclosure
 */
public class X12SectionImpl implements StatusSection
{
  /**
   * One factory shared by all instances; createXmlWriter asks it for a new writer each time.
   */
  private static final XMLOutputFactory XML_OUTPUT_FACTORY = XMLOutputFactory.newInstance();

  private final String _identifier;

  private final int _columnNumber;

  private final int _lineNumber;

  private final String _publicId;

  private final String _systemId;

  private final X12MajorSectionImpl _enclosingSection;

  /**
   * Zero until postProcessSections sets a 1-based index within the enclosing section; sections
   * left at zero export no Position.
   */
  private int _position;

  private List<StatusItem> _statusItems;

  /**
   * Raised only by countSection, from error-level items.
   */
  private SeverityLevel _severityLevel = SeverityLevel.OK;

  /**
   * Line and column are read once here, so the locator must already point at the segment; they
   * never change afterwards and drive isOnOrBefore.
   */
  public X12SectionImpl(String identifier, X12MajorSectionImpl enclosingSection, Locator locator)
  {
    this._identifier = identifier;
    this._lineNumber = locator.getLineNumber();
    this._columnNumber = locator.getColumnNumber();
    this._systemId = locator.getSystemId();
    this._publicId = locator.getPublicId();
    this._enclosingSection = enclosingSection;
  }

  @Override
  public String getIdentifier()
  {
    return _identifier;
  }

  @Override
  public int getColumnNumber()
  {
    return _columnNumber;
  }

  @Override
  public int getLineNumber()
  {
    return _lineNumber;
  }

  @Override
  public String getPublicId()
  {
    return _publicId;
  }

  @Override
  public String getSystemId()
  {
    return _systemId;
  }

  @Override
  public X12MajorSectionImpl getEnclosingSection()
  {
    return _enclosingSection;
  }

  @Override
  public int getPosition()
  {
    return _position;
  }

  public void setPosition(int position)
  {
    _position = position;
  }

  /**
   * Compares line first, then column on the same line, inclusively: a section at 3:5 is on or
   * before 3:5 and 4:1 but not 3:4.
   */
  public boolean isOnOrBefore(int line, int column)
  {
    if (_lineNumber < line) {
      return true;
    } else if (_lineNumber > line) {
      return false;
    }
    if (_columnNumber <= column) {
      return true;
    }
    return false;
  }

  /**
   * Meant to run once per section. It always adds one to the enclosing child count. Each reject
   * counter rises by at most one, however many items match. Items whose severity is below ERROR's
   * numeric value affect neither the severity nor the counters.
   */
  public void countSection()
  {
    _enclosingSection.incrementChildSectionCount();
    if (_statusItems == null) {
      return;
    }
    boolean structVal = false;
    boolean otherVal = false;
    boolean filterVal = false;
    for (int i = 0, len = _statusItems.size(); i < len; i++) {
      StatusItem statusItem = _statusItems.get(i);
      if (statusItem.getSeverityLevel().getNumValue() >= SeverityLevel.ERROR.getNumValue()) {
        if (statusItem.getSeverityLevel().isGreaterThan(_severityLevel)) {
          _severityLevel = statusItem.getSeverityLevel();
        }
        if (isStructureValidationCode(statusItem)) {
          structVal = true;
        } else {
          otherVal = true;
        }
        // Code 333 is not in the structure list, so such an item counts as an other-validation
        // reject as well as a filter reject.
        if (statusItem.getCode() == 333) {
          filterVal = true;
        }
      }
    }
    if (structVal) {
      _enclosingSection.incrementRejectStructureValidationCount();
    }
    if (otherVal) {
      _enclosingSection.incrementRejectOtherValidationCount();
    }
    if (filterVal) {
      _enclosingSection.incrementRejectValidationGroupFilterCount();
    }
  }

  @Override
  public List<StatusItem> getStatusItems()
  {
    return _statusItems;
  }

  public void addItem(StatusItem statusItem)
  {
    if (_statusItems == null) {
      _statusItems = new ArrayList<>();
    }
    _statusItems.add(statusItem);
  }

  @Override
  public SeverityLevel getSeverityLevel()
  {
    return _severityLevel;
  }

  /**
   * Codes 500 to 505 and the listed 601 to 610 values count as structure codes; every other code
   * falls to the other-validation counter in countSection.
   */
  public boolean isStructureValidationCode(StatusItem si)
  {
    switch (si.getCode()) {
    case 500:
    case 501:
    case 502:
    case 503:
    case 504:
    case 505:
    case 601:
    case 604:
    case 606:
    case 607:
    case 608:
    case 609:
    case 610:
      return true;
    default:
      return false;
    }
  }

  @Override
  public int exportAsXml(XMLStreamWriter xmlWriter, int xmlId)
  {
    write(xmlWriter, "Identifier", _identifier);
    // Position, line and column are written only when non-zero, unlike the counters a major
    // section adds.
    if (_position != 0) {
      write(xmlWriter, "Position", _position);
    }
    if (_lineNumber != 0) {
      write(xmlWriter, "LineNumber", _lineNumber);
    }
    if (_columnNumber != 0) {
      write(xmlWriter, "ColumnNumber", _columnNumber);
    }
    if (_statusItems != null) {
      for (StatusItem statusItem : _statusItems) {
        // Each StatusItems and DescriptionItems element takes the next id before its contents, and
        // the last id used is returned for the caller to continue from.
        ++xmlId;
        writeStart(xmlWriter, "StatusItems", xmlId);
        write(xmlWriter, "SequenceNumber", statusItem.getSequenceNumber());
        write(xmlWriter, "Severity", statusItem.getSeverity());
        write(xmlWriter, "SeverityName", statusItem.getSeverityLevel().name());
        write(xmlWriter, "Code", statusItem.getCode());
        write(xmlWriter, "CodeMessage", statusItem.getCodeName());
        // The description item list is iterated without a null check, so each exported status item
        // needs one, even if empty.
        for (DescriptionItem descriptionItem : statusItem.getDescriptionItems()) {
          ++xmlId;
          writeStart(xmlWriter, "DescriptionItems", xmlId);
          if (descriptionItem.getDescription() != null) {
            write(xmlWriter, "Description", descriptionItem.getDescription().toString());
          }
          if (descriptionItem.getContainerLabel() != null) {
            // Container and element paths are written under a tag made from their label's last
            // word.
            write(xmlWriter, toXmlTagName(descriptionItem.getContainerLabel()), descriptionItem.getContainerPath());
          }
          if (descriptionItem.getElementLabel() != null) {
            write(xmlWriter, toXmlTagName(descriptionItem.getElementLabel()), descriptionItem.getElementPath());
          }
          write(xmlWriter, "Reason", descriptionItem.getReason());
          write(xmlWriter, "ReasonName", descriptionItem.getReasonName());
          writeEnd(xmlWriter);
        }
        writeEnd(xmlWriter);
      }
    }
    return xmlId;
  }

  /**
   * Returns the text after the last space, or the whole label if it has none, e.g. a label "Loop
   * Segment" gives "Segment".
   */
  private static String toXmlTagName(String label)
  {
    return label.lastIndexOf(" ") == -1 ? label : label.substring(label.lastIndexOf(" ") + 1);
  }

  public static void writeStart(XMLStreamWriter xmlWriter, String tagName, int xmlId)
  {
    try {
      xmlWriter.writeStartElement(tagName);
      xmlWriter.writeAttribute("id", Integer.toString(xmlId));
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  public static void writeEnd(XMLStreamWriter xmlWriter)
  {
    try {
      xmlWriter.writeEndElement();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  public static void write(XMLStreamWriter xmlWriter, String tagName, int value)
  {
    write(xmlWriter, tagName, Integer.toString(value));
  }

  /**
   * Null or empty values write nothing at all, not an empty element; the int overload always
   * writes, since a number's text is never empty.
   */
  public static void write(XMLStreamWriter xmlWriter, String tagName, String value)
  {
    try {
      if ((value == null) || (value.length() == 0)) {
        return;
      }
      xmlWriter.writeStartElement(tagName);
      xmlWriter.writeCharacters(value);
      xmlWriter.writeEndElement();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Reparses the buffered XML and writes a pretty-printed copy through XmlTransformUtils; any
   * failure becomes a RuntimeException.
   */
  public static void prettyPrintXml(String xml, Writer writer)
  {
    try {
      XmlTransformUtils.prettyPrintXml(new StreamSource(new StringReader(xml)), new StreamResult(writer));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static XMLStreamWriter createXmlWriter(Writer writer)
  {
    try {
      return XML_OUTPUT_FACTORY.createXMLStreamWriter(writer);
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }
}
