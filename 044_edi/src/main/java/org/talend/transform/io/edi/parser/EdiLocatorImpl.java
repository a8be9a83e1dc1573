/*
 * Mutable position holder used as the lexer's base class and for position snapshots. It stores a
 * 64-bit offset, line and column plus SAX system and public ids. The int line and column required
 * by Locator are clamped from the long values.
 */
package org.talend.transform.io.edi.parser;

public class EdiLocatorImpl
    implements EdiLocator
{
    private long _offset;
    private long _longLine;
    private long _longColumn;
    private String _systemId;
    private String _publicId;

    public EdiLocatorImpl()
    {
        super();
    }

    /**
     * Copies only the offset, line and column, so the system and public ids of the copy start as
     * null; this freezes a moving locator such as the lexer.
     */
    public EdiLocatorImpl(EdiLocator o)
    {
        _offset = o.getOffset();
        _longLine = o.getLongLine();
        _longColumn = o.getLongColumn();
    }

    @Override
    public long getOffset()
    {
        return _offset;
    }

    @Override
    public long getLongLine()
    {
        return _longLine;
    }

    @Override
    public long getLongColumn()
    {
        return _longColumn;
    }

    @Override
    public void setOffset(long offset)
    {
        _offset = offset;
    }

    @Override
    public void setLongLine(long line)
    {
        _longLine = line;
    }

    @Override
    public void setLongColumn(long column)
    {
        _longColumn = column;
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
    public void setSystemId(String systemId)
    {
        _systemId = systemId;
    }

    @Override
    public void setPublicId(String publicId)
    {
        _publicId = publicId;
    }

    @Override
    public int getLineNumber()
    {
        return _longLine > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) _longLine;
    }

    @Override
    public int getColumnNumber()
    {
        return _longColumn > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) _longColumn;
    }

    @Override
    public String asString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(_longLine);
        sb.append(":");
        sb.append(_longColumn);
        sb.append(")");
        return sb.toString();
    }

}
