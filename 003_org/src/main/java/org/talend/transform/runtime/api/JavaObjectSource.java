/*
 * A JAXP Source carrying any Java object, with a system id that stays null until set.
 */
package org.talend.transform.runtime.api;

import javax.xml.transform.Source;

public class JavaObjectSource<D>
    implements Source
{
    protected String _systemId;

    protected D _object;

    /**
     * Stores the object as given; MapExecutionCommandImpl also wraps whole ObjectSource instances
     * with it.
     */
    public JavaObjectSource( D object )
    {
        super();
        this._object = object;
    }

    public D getObject()
    {
        return _object;
    }

    public void setObject( D object )
    {
        this._object = object;
    }

    public String getSystemId()
    {
        return _systemId;
    }

    public void setSystemId( String systemId )
    {
        this._systemId = systemId;
    }
}
