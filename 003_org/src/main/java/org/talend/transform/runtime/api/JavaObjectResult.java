/*
 * A JAXP Result carrying any Java object, plus the system id the Result interface requires.
 */
package org.talend.transform.runtime.api;

import javax.xml.transform.Result;

public class JavaObjectResult<D>
    implements Result
{
    protected String _systemId;

    protected D _object;

    /**
     * Leaves the object null for the run to set; MapExecutionCommandImpl uses this form for
     * callback results.
     */
    public JavaObjectResult()
    {
    }

    public JavaObjectResult( D object )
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
