/*
 * Checks that an explicitly bounded loop closes with the same loop number it opened with. The
 * constructor captures the first element of an opening LS segment. When an LE segment reaches
 * setCurrentIndex, its first element is compared with the LS number and error 609 goes to the
 * error handler on a mismatch. Processing continues either way: the LE number is kept and the
 * index is passed on to the parent loop context.
 */
package org.talend.transform.io.edi.parser;

import org.talend.transform.io.edi.model.EdiBoundedLoop;

public class EdiBoundedLoopContext extends EdiLoopContext
{
    private String _lsLoopNumber;
    private String _leLoopNumber;

    public EdiBoundedLoopContext(EdiBoundedLoop loop, EdiParsedSegment parsedSegment, EdiErrorHandler errorHandler)
    {
        super(loop, parsedSegment, errorHandler);
        // Only an LS segment sets the opening number; for any other segment it stays null unless
        // setLsLoopNumber is called.
        if ("LS".equals(parsedSegment.getName())) {
            _lsLoopNumber = getLoopNumber(parsedSegment);
        }
    }

    /**
     * Returns null for a null segment; otherwise it casts the first element to a simple element
     * and returns its value.
     */
    private String getLoopNumber(final EdiParsedSegment parsedSegment)
    {
        if (parsedSegment == null) {
            return null;
        }
        EdiParsedSegment.EdiParsedSimpleElement eln =
                (EdiParsedSegment.EdiParsedSimpleElement) parsedSegment.getElements().get(0);
        return eln.getValue();
    }

    @Override
    public void setCurrentIndex(final int index, final EdiParsedSegment parsedSegment)
    {
        if ("LE".equals(parsedSegment.getName())) {
            String leLoopNumber = getLoopNumber(parsedSegment);
            // If no LS number was captured, any LE number counts as a mismatch, because
            // equals(null) is false.
            if (!leLoopNumber.equals(_lsLoopNumber)) {
                getErrorHandler().error(
                        Messages.getMessage("EdiParser.ExplicitLoopNumberMismatch",
                                _lsLoopNumber,
                                getLoop().getIdentifyingPath(),
                                leLoopNumber),
                        getLoop().getIdentifyingPath(),
                        609,
                        parsedSegment.getStartLocation());
            }
            _leLoopNumber = leLoopNumber;
        }
        super.setCurrentIndex(index, parsedSegment);
    }

    public String getLsLoopNumber()
    {
        return _lsLoopNumber;
    }

    public void setLsLoopNumber(String lsLoopNumber)
    {
        _lsLoopNumber = lsLoopNumber;
    }

    public String getLeLoopNumber()
    {
        return _leLoopNumber;
    }

}
