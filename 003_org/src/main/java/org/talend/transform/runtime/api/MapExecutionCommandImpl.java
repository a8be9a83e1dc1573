/*
 * A map execution command tied to the MapExecutorImpl that created it. The inherited setters
 * gather sources, results and properties, and execute, executeToStream and the other run-time
 * calls hand the command back to that executor. The executor must already be set up for the
 * command's map location, or execute, executeToStream and requiresJavaOutput throw
 * MapConfigurationException.
 */
package org.talend.transform.runtime.api;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Source;

import org.talend.transform.io.ObjectSource;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionCommandBase;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;

public class MapExecutionCommandImpl
    extends MapExecutionCommandBase
{
    private final MapExecutorImpl _mapExecutor;

    public MapExecutionCommandImpl( MapExecutorImpl mapExecutor, MapLocation mapLocation )
    {
        super( mapLocation );
        _mapExecutor = mapExecutor;
    }

    @Override
    public MapExecutionCommand setSources( Map<String, Source> sources )
    {
        // A LinkedHashMap keeps the caller's source order for the named inputs later added to the
        // execution context.
        Map<String, Source> finalSources = new LinkedHashMap<>();
        for( Map.Entry<String, Source> source : sources.entrySet() )
        {
            if( source.getValue() instanceof ObjectSource<?> )
            {
                // The ObjectSource itself, not its object, becomes the wrapped value.
                finalSources.put( source.getKey(), new JavaObjectSource<Object>( source.getValue() ) );
            }
            else
            {
                finalSources.put( source.getKey(), source.getValue() );
            }
        }
        return super.setSources( finalSources );
    }

    @Override
    public MapExecutionStatus execute()
        throws MapConfigurationException, MapExecutionException
    {
        return _mapExecutor.execute( this );
    }

    @Override
    public InputStream executeToStream()
        throws MapConfigurationException
    {
        return _mapExecutor.executeToStream( this );
    }

    @Override
    public MapExecutionCommand setObjectSource( Object objectSource )
    {
        return setSource( new JavaObjectSource<>( objectSource ) );
    }

    @Override
    public MapExecutionCommand setObjectResult( Object objectResult )
    {
        return setResult( new JavaObjectResult<>( objectResult ) );
    }

    public MapExecutionCommand setObjectResult( MapExecutorCallback callback )
    {
        // An empty JavaObjectResult that the run fills; execute then passes its object to the
        // callback when severity is at most ERROR.
        setResult( new JavaObjectResult<>() );
        return setResultCallback( callback );
    }

    public MapExecutionCommand freeExecutionResources()
    {
        // MapExecutorImpl's version does nothing, so this only returns the command for chaining.
        _mapExecutor.freeExecutionResources( this );
        return this;
    }

    public MapExecutionCommand self()
    {
        return this;
    }

    public boolean requiresJavaOutput()
    {
        // Looks up the set-up runtime, so it throws as execute does for an unknown location.
        return _mapExecutor.requiresJavaOutput( this );
    }
}
