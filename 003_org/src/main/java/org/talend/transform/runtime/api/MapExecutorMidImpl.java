/*
 * Keeps one execution command per map instance and calling thread, so threads that set up and run
 * the same map instance at the same time never share a command. setUp records a map location for
 * each instance id. Every setter and execute call goes through getExecutionCommand. That method
 * builds a command lazily from the stored location with createMapExecutionCommand and caches it
 * under a key made of the instance id and the current thread id. freeExecutionResources drops only
 * the calling thread's command, while cleanUp clears the locations but leaves cached commands in
 * place. The setters return self() so calls can be chained.
 */
package org.talend.transform.runtime.api;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.MapLocations;

public abstract class MapExecutorMidImpl implements MapExecutor
{
    /**
     * Keyed by getMapThreadId: for example, instance "orders" on thread 12 gives "orders_12". A
     * concurrent map is used because many threads insert and remove their own keys.
     */
    private Map<String, MapExecutionCommand> _executionCommands;  //thread id, command
    private MapLocations _mapLocations;

    protected MapExecutorMidImpl()
    {
        _executionCommands = new ConcurrentHashMap<String, MapExecutionCommand>();
        _mapLocations = new MapLocations();
    }

    public MapExecutor setUp( String mapInstanceId, MapLocation mapLocation )
    throws MapConfigurationException
    {
        _mapLocations.put( mapInstanceId, mapLocation );
        // Only the current thread's command is updated with the new location. Commands already
        // cached for other threads keep the location they were built with.
        MapExecutionCommand executionCommand =
            _executionCommands.get( getMapThreadId( mapInstanceId ) );
        if( executionCommand != null ) {
            executionCommand.setMapLocation( mapLocation );
        }
        return self();
    }

    public void cleanUp()
    {
        // Cached commands are not removed here and keep their locations. Use
        // freeExecutionResources to drop them.
        _mapLocations.clear();
    }

    public MapExecutionStatus execute( String mapInstanceId )
    throws MapConfigurationException, MapExecutionException
    {
        return getExecutionCommand( mapInstanceId ).execute();
    }

    public InputStream executeToStream( String mapInstanceId )
    throws MapConfigurationException
    {
        return getExecutionCommand( mapInstanceId ).executeToStream();
    }

    public void freeExecutionResources( String mapInstanceId )
    {
        // Removes only the entry for the calling thread. Commands that other threads created for
        // the same instance stay cached.
        _executionCommands.remove( getMapThreadId( mapInstanceId ) );
    }

    public MapExecutor setObjectResult( String mapInstanceId,
                                        MapExecutorCallback callback )
    {
        // Both calls run on the same thread, so they resolve to the same cached command. The
        // callback is therefore attached to the command that now holds the new JavaObjectResult.
        setObjectResult( mapInstanceId, new JavaObjectResult() );
        getExecutionCommand( mapInstanceId ).setResultCallback( callback );
        return self();
    }

    public MapExecutor setObjectResult( String mapInstanceId,
                                        Object objectResult )
    {
        getExecutionCommand( mapInstanceId ).setObjectResult( objectResult );
        return self();
    }

    public MapExecutor setObjectSource( String mapInstanceId,
                                        Object objectSource )
    {
        getExecutionCommand( mapInstanceId ).setObjectSource( objectSource );
        return self();
    }

    public MapExecutor setSources( String mapInstanceId,
                                   Map<String, Source> sources )
    {
        getExecutionCommand( mapInstanceId ).setSources( sources );
        return self();
    }

    public MapExecutor setResult( String mapInstanceId, javax.xml.transform.Result result )
    {
        getExecutionCommand( mapInstanceId ).setResult( result );
        return self();
    }

    public MapExecutor setResults( String mapInstanceId,
                                   Map<String, Result> result )
    {
        getExecutionCommand( mapInstanceId ).setResults( result );
        return self();
    }

    public MapExecutor setExecutionProperties( String mapInstanceId,
                                                 Map<String, Object> props )
    {
        getExecutionCommand( mapInstanceId ).setExecutionProperties( props );
        return self();
    }

    public MapExecutor setSource( String mapInstanceId, Source source )
    {
        getExecutionCommand( mapInstanceId ).setSource( source );
        return self();
    }

    public MapExecutionStatus getLastExecutionStatus( String mapInstanceId )
    {
        MapExecutionCommand command =
            _executionCommands.get( getMapThreadId( mapInstanceId ) );
        // Returns null when this thread has not yet touched the instance, instead of creating a
        // command the way getExecutionCommand would.
        if( command == null ) {
            return null;
        }

        return command.getExecutionStatus();
    }

    private MapExecutionCommand getExecutionCommand( String mapInstanceId )
    {
        String mapThreadId = getMapThreadId( mapInstanceId );
        MapExecutionCommand command = _executionCommands.get( mapThreadId );
        if( command != null ) {  //command for this thread exists
            return command;
        }

        // The location is read only when the command is first created. setUp should therefore come
        // before the first setter on each thread; later setUp calls reach the command through
        // setExecutionCommand's update. Because the key contains the current thread id, only this
        // thread ever inserts under it, so the get-then-put pair does not race with other threads.
        command = createMapExecutionCommand( getMapLocation( mapInstanceId ) );
        _executionCommands.put( mapThreadId, command );
        return command;
    }

    private MapLocation getMapLocation( String mapInstanceId )
    {
        return _mapLocations.get( mapInstanceId );
    }

    private String getMapThreadId( String mapInstanceId )
    {
        // String.valueOf turns a null instance id into "null", so null on thread 7 gives the key
        // "null_7".
        return new StringBuilder( String.valueOf( mapInstanceId ) )
            .append( "_" )
            .append( Long.toString( Thread.currentThread().getId() ) )
            .toString();
    }

    /**
     * Returned by every setter so that calls can be chained on the concrete executor type.
     */
    public abstract MapExecutor self();
}
