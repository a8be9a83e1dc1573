/*
 * Holds the status of an X12 envelope-level section, which the reader creates for ISA, GS and ST
 * segments. It keeps the sender, receiver and control-number fields copied from that segment,
 * counters of child sections and rejected children, the child sections worth exporting, and the
 * worst severity found beneath it. X12SectionImpl.countSection drives the counters and
 * X12SaxReader.postProcessSections attaches children and raises severity. exportAsXml then writes
 * everything as nested XML. A severity raised here climbs to every enclosing major section through
 * setOverallSeverityLevel.
 */
package org.talend.transform.io.edi.x12;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusMajorSection;
import org.talend.transform.runtime.common.StatusSection;
import org.xml.sax.Locator;

public class X12MajorSectionImpl extends X12SectionImpl implements StatusMajorSection
{
  /**
   * Child sections kept for export; stays null until addSection is first called, so getSections
   * returns null for a section with no kept children.
   */
  private List<StatusSection> _sections;

  /**
   * Counts every direct child passed to countSection, rejected or not; a child's 1-based position
   * is read from this right after its own increment.
   */
  private int _childSectionCount;

  private int _rejectStructureValidationCount;

  private int _rejectOtherValidationCount;

  private int _rejectValidationGroupFilterCount;

  private List<String> _additionalIdentifiers;

  private String _senderQualifier;

  private String _sender;

  private String _receiverQualifier;

  private String _receiver;

  private String _controlNumber;

  /**
   * Starts at OK; raised by postProcessSections and by severity propagated up from nested major
   * sections.
   */
  private SeverityLevel _overallSeverityLevel = SeverityLevel.OK;

  public X12MajorSectionImpl(String identifier, X12MajorSectionImpl enclosingSection, Locator locator)
  {
    super(identifier, enclosingSection, locator);
  }

  public void addSection(X12SectionImpl section)
  {
    if (_sections == null) {
      _sections = new ArrayList<>();
    }
    _sections.add(section);
  }

  @Override
  public List<StatusSection> getSections()
  {
    return _sections;
  }

  @Override
  public int exportAsXml(XMLStreamWriter xmlWriter, int xmlId)
  {
    // Base fields come first, and the returned id is carried on so ids keep increasing across all
    // nested elements.
    xmlId = super.exportAsXml(xmlWriter, xmlId);
    if ((_additionalIdentifiers != null) && !_additionalIdentifiers.isEmpty()) {
      _additionalIdentifiers.forEach(additionalIdentifier -> write(xmlWriter, "AdditionalIdentifiers", additionalIdentifier));
    }
    // write omits null or empty strings, so an unset sender, receiver or control number leaves no
    // element, while the four counters below are always written, even as 0.
    write(xmlWriter, "SenderQualifier", _senderQualifier);
    write(xmlWriter, "Sender", _sender);
    write(xmlWriter, "ReceiverQualifier", _receiverQualifier);
    write(xmlWriter, "Receiver", _receiver);
    write(xmlWriter, "ControlNumber", _controlNumber);
    write(xmlWriter, "ChildSectionCount", _childSectionCount);
    write(xmlWriter, "RejectOtherValidationCount", _rejectOtherValidationCount);
    write(xmlWriter, "RejectStructureValidationCount", _rejectStructureValidationCount);
    write(xmlWriter, "RejectValidationGroupFilterCount", _rejectValidationGroupFilterCount);
    write(xmlWriter, "OverallSeverity", _overallSeverityLevel.name());
    // Each kept child is wrapped in a Sections element whose id is taken before the child writes
    // its own nested elements; e.g. with xmlId 4 on reaching the loop, the first wrapper gets 5,
    // that child's status items 6, 7 and so on, and the next wrapper follows the last id the child
    // returned.
    if (_sections != null) {
      for (StatusSection section : _sections) {
        ++xmlId;
        writeStart(xmlWriter, "Sections", xmlId);
        xmlId = section.exportAsXml(xmlWriter, xmlId);
        writeEnd(xmlWriter);
      }
    }
    return xmlId;
  }

  public void incrementChildSectionCount()
  {
    ++_childSectionCount;
  }

  public void incrementRejectStructureValidationCount()
  {
    ++_rejectStructureValidationCount;
  }

  public void incrementRejectOtherValidationCount()
  {
    ++_rejectOtherValidationCount;
  }

  public void incrementRejectValidationGroupFilterCount()
  {
    ++_rejectValidationGroupFilterCount;
  }

  public void addAdditionalIdentifier(String value)
  {
    if (_additionalIdentifiers == null) {
      _additionalIdentifiers = new ArrayList<>();
    }
    _additionalIdentifiers.add(value);
  }

  public List<String> getAdditionalIdentifiers()
  {
    return _additionalIdentifiers;
  }

  public void setAdditionalIdentifiers(List<String> additionalIdentifiers)
  {
    _additionalIdentifiers = additionalIdentifiers;
  }

  public String getSenderQualifier()
  {
    return _senderQualifier;
  }

  public void setSenderQualifier(String senderQualifier)
  {
    _senderQualifier = senderQualifier;
  }

  public String getSender()
  {
    return _sender;
  }

  public void setSender(String sender)
  {
    _sender = sender;
  }

  public String getReceiverQualifier()
  {
    return _receiverQualifier;
  }

  public void setReceiverQualifier(String receiverQualifier)
  {
    _receiverQualifier = receiverQualifier;
  }

  public String getReceiver()
  {
    return _receiver;
  }

  public void setReceiver(String receiver)
  {
    _receiver = receiver;
  }

  public String getControlNumber()
  {
    return _controlNumber;
  }

  public void setControlNumber(String controlNumber)
  {
    _controlNumber = controlNumber;
  }

  public int getChildSectionCount()
  {
    return _childSectionCount;
  }

  public int getRejectStructureValidationCount()
  {
    return _rejectStructureValidationCount;
  }

  public int getRejectOtherValidationCount()
  {
    return _rejectOtherValidationCount;
  }

  public int getRejectValidationGroupFilterCount()
  {
    return _rejectValidationGroupFilterCount;
  }

  @Override
  public SeverityLevel getOverallSeverityLevel()
  {
    return _overallSeverityLevel;
  }

  /**
   * Sets this section's level unconditionally, then pushes it to the enclosing section only when
   * strictly higher, which recurses upward; e.g. an ST raised to ERROR under a GS and ISA at OK
   * leaves all three at ERROR, while a lower level never lowers an ancestor.
   */
  public void setOverallSeverityLevel(SeverityLevel overallSeverityLevel)
  {
    _overallSeverityLevel = overallSeverityLevel;
    if (getEnclosingSection() != null) {
      if (overallSeverityLevel.isGreaterThan(getEnclosingSection().getOverallSeverityLevel())) {
        getEnclosingSection().setOverallSeverityLevel(overallSeverityLevel);
      }
    }
  }
}
