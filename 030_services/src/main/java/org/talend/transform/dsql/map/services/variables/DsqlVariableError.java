/*
 * Describes a problem with a variable, in one of two forms. Built from a DsqlVariable, it is an
 * error that a variable repeats an immutable one of the same name. Built from a name, range and
 * message, it is a warning. Callers tell the forms apart with isVariableDefError and the type
 * checks.
 */
package org.talend.transform.dsql.map.services.variables;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;

public class DsqlVariableError
{
    private DsqlVariable variable;
    private String name;
    private Range range;
    private String message;
    private DsqlExprAnnotationType type;

    /**
     * Copies the name and range from the variable, so the error points at its definition; the
     * variable must not be null.
     */
    public DsqlVariableError(DsqlVariable variable)
    {
        this.variable = variable;
        this.name = variable.getName();
        this.range = variable.getRange();
        this.message = Messages.getMessage("DsqlVariables.duplicatedImmutableVariable", name);
        this.type = DsqlExprAnnotationType.ERROR;
    }

    /**
     * Leaves variable null, so isVariableDefError() returns false for anything built here.
     */
    public DsqlVariableError(String name, Range range, String message)
    {
        this.name = name;
        this.range = range;
        this.message = message;
        this.type = DsqlExprAnnotationType.WARNING;
    }

    public boolean isVariableDefError()
    {
        if (variable != null)
            return true;
        else
            return false;
    }

    /**
     * Compares by identity, so only the exact instance given to the first constructor matches; a
     * warning matches a null argument.
     */
    public boolean isVariableDefError(DsqlVariable variable)
    {
        if (this.variable == variable)
            return true;
        else
            return false;
    }

    public String getName()
    {
        return name;
    }

    public Range getRange()
    {
        return range;
    }

    public Location getBeginLocation()
    {
        return (range != null ? range.getBeginLocation() : null);
    }

    public String getMessage()
    {
        return message;
    }

    public DsqlExprAnnotationType getType()
    {
        return type;
    }

    public boolean isWarning()
    {
        if (type == DsqlExprAnnotationType.WARNING)
            return true;
        else
            return false;
    }

    public boolean isError()
    {
        if (type == DsqlExprAnnotationType.ERROR)
            return true;
        else
            return false;
    }

}
