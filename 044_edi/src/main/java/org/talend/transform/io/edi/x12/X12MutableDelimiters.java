/*
 * Mutable set of the four X12 delimiters (segment terminator, element, component and repetition
 * separators), built either from the interface defaults or as a copy of another X12Delimiters;
 * self() returns this so the generic base can hand back this concrete type.
 */
package org.talend.transform.io.edi.x12;

import org.talend.transform.io.edi.MutableEdiDelimitersBase;
import org.talend.transform.io.edi.x12.parser.X12Delimiters;

public class X12MutableDelimiters extends MutableEdiDelimitersBase<X12MutableDelimiters> implements X12Delimiters
{

  public X12MutableDelimiters()
  {
    setSegmentTerminator(DEFAULT_SEGMENT_TERMINATOR);
    setElementSeparator(DEFAULT_ELEMENT_SEPARATOR);
    setComponentSeparator(DEFAULT_COMPONENT_SEPARATOR);
    setRepetitionSeparator(DEFAULT_REPETITION_SEPARATOR);
  }

  public X12MutableDelimiters(X12Delimiters source)
  {
    setSegmentTerminator(source.getSegmentTerminator());
    setElementSeparator(source.getElementSeparator());
    setComponentSeparator(source.getComponentSeparator());
    setRepetitionSeparator(source.getRepetitionSeparator());
  }

  @Override
  public X12MutableDelimiters self()
  {
    return this;
  }

}
