/*
 * Runs maps by location on one statically shared runtime engine. setUp resolves the location's
 * project name against the projects found on the class path, rescanning on a miss, and caches one
 * MapRuntime per location. Commands later look that runtime up, copy their sources, results and
 * properties into an execution context and run it. A run that reaches the exception threshold
 * throws, and a result callback gets the produced object when severity is at most ERROR. cleanUp
 * forgets the cached runtimes and projects but keeps the engine.
 */
package org.talend.transform.runtime.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

public class MapExecutorImpl
    extends MapExecutorMidImpl
    implements MapExecutor
{
    /**
     * Known project names, stored as both key and value; only the key set is used, as a concurrent
     * set.
     */
    private Map<String, String> _projects = new ConcurrentHashMap<>();

    /**
     * One runtime per set-up location, shared by every command for that location.
     */
    private Map<MapLocation, MapRuntime> _mapRuntimes = new ConcurrentHashMap<>();

    /**
     * Static, so setExceptionThreshold on any executor changes the threshold for all of them; the
     * default 64 equals ExecutionStatus.STATUS_FATAL.
     */
    private static AtomicInteger _exceptionThreshold = new AtomicInteger( 64 );

    /**
     * An underscore, eight digits, an underscore and six digits, e.g. _12345678_123456, as a
     * project name suffix.
     */
    private static final Pattern PATTERN_PROJECT_TIMESTAMP = Pattern.compile( "_\\d{8}_\\d{6}" );

    @Override
    public MapExecutor setUp( String mapInstanceId, MapLocation mapLocation )
        throws MapConfigurationException
    {
        super.setUp( mapInstanceId, mapLocation );
        // Computed at most once per location; if setUpFunction throws, computeIfAbsent records
        // nothing, so a later setUp retries.
        _mapRuntimes.computeIfAbsent( mapLocation, s -> setUpFunction( s ) );
        return this;
    }

    private MapRuntime setUpFunction( MapLocation mapLocation )
        throws MapConfigurationException
    {
        String projectName = getInitialProjectName( mapLocation );
        MapPathHelper mapPathHelper = new MapPathHelper( projectName, mapLocation.getRelativePath() );
        RuntimeEngine runtimeEngine = getRuntimeEngine();
        return runtimeEngine.getMatchingMapRuntime( mapPathHelper.getMap(), _projects.keySet() );
    }

    @Override
    public MapExecutionCommand createMapExecutionCommand( MapLocation mapLocation )
    {
        return new MapExecutionCommandImpl( this, mapLocation );
    }

    protected MapExecutionStatus execute( MapExecutionCommand command )
        throws MapConfigurationException, MapExecutionException
    {
        MapRuntime mapRuntime = getMapRuntime( command );
        MapExecutionContext ec = getExecutionContext( command );
        // The status goes on the command before the threshold check, so it stays readable after a
        // MapExecutionException.
        ExecutionStatus status = mapRuntime.run( ec );
        command.setExecutionStatus( status );

        // With the default threshold of 64, only a status of 64 or more throws; the message is the
        // status's toString.
        if( status.getOverallSeverity() >= _exceptionThreshold.get() )
        {
            throw new MapExecutionException( status.toString() );
        }

        // Return result in callback if status is <= ERROR
        if( status.getOverallSeverity() <= SeverityLevel.ERROR.getNumValue()
            && command.getResultCallback() != null )
        {
            @SuppressWarnings( "unchecked" )
            JavaObjectResult<Object> javaObjectResult = (JavaObjectResult<Object>) command.getResult();
            command.getResultCallback().setResult( javaObjectResult.getObject() );
        }

        return status;
    }

    protected InputStream executeToStream( MapExecutionCommand command )
        throws MapConfigurationException
    {
        MapRuntime mapRuntime = getMapRuntime( command );
        MapExecutionContext ec = getExecutionContext( command );
        ec.setResult( new StreamResult() );
        // This path returns no status, so the command gets the context's status object before the
        // run.
        command.setExecutionStatus( ec.getExecutionStatus() );
        return mapRuntime.getResultAsInputStream( ec );
    }

    @Override
    public MapExecutor setLoggingLevel( LoggingLevel level )
    {
        String levelStr = null;
        // INFO maps to frequent, DEBUG to all, and every other level to infrequent, which is the
        // engine's starting setting.
        switch( level )
        {
            case INFO:
                levelStr = "frequent";
                break;

            case DEBUG:
                levelStr = "all";
                break;

            default:
                levelStr = "infrequent";
                break;
        }
        // The engine is shared, so this changes logging for every executor.
        getRuntimeEngine().setLogging( levelStr, "console" );

        return this;
    }

    @Override
    public MapExecutor setLoggingLevel( String level )
    {
        return setLoggingLevel( LoggingLevel.toLoggingLevel( level ) );
    }

    @Override
    public MapExecutor setExceptionThreshold( SeverityLevel status )
    {
        _exceptionThreshold.set( status.getNumValue() );
        return this;
    }

    public void freeExecutionResources( MapExecutionCommand command )
    {
    }

    @Override
    public void cleanUp()
    {
        super.cleanUp();
        // Clearing both makes the next setUp rescan the class path for projects and rebuild
        // runtimes.
        _mapRuntimes.clear();
        _projects.clear();
    }

    private MapRuntime getMapRuntime( MapExecutionCommand command )
        throws MapConfigurationException
    {
        // A location that was never set up, or was cleared by cleanUp, fails here.
        MapRuntime mapRuntime = _mapRuntimes.get( command.getMapLocation() );
        if( mapRuntime == null )
            throw new MapConfigurationException( getMessage( "MapExecutorImpl.UnknownMapRuntime",
                                                             command.getMapLocation() ) );
        if( command.ignoreSkipLines() )
            mapRuntime.ignoreSkipLinesInput();
        return mapRuntime;
    }

    private MapExecutionContext getExecutionContext( MapExecutionCommand command )
    {
        // Only non-null command values are copied, so anything the command left unset keeps the
        // context's own value.
        MapExecutionContext ec = getRuntimeEngine().getMapExecutionContext();
        if( command.getExecutionProperties() != null )
            ec.setExecutionProperties( command.getExecutionProperties() );
        if( command.getSource() != null )
            ec.setSource( command.getSource() );
        if( command.getSources() != null )
        {
            for( Map.Entry<String, Source> entry : command.getSources().entrySet() )
            {
                ec.addInputSource( entry.getKey(), entry.getValue() );
            }
        }
        if( command.getResult() != null )
            ec.setResult( command.getResult() );
        if( command.getResults() != null )
        {
            for( Map.Entry<String, Result> entry : command.getResults().entrySet() )
            {
                ec.addOutputResult( entry.getKey(), entry.getValue() );
            }
        }
        return ec;
    }

    private synchronized void setupProjects()
        throws MapConfigurationException
    {
        try
        {
            RuntimeEngine runtimeEngine = getRuntimeEngine();
            // Replaces the whole project set with what the class path holds now; synchronized so
            // that concurrent rescans do not interleave their clear and refill.
            Set<String> projects = runtimeEngine.addProjectsFromClasspath();
            _projects.clear();
            for( String project : projects )
            {
                _projects.put( project, project );
            }
        }
        catch( ZipException e )
        {
            throw new MapConfigurationException( e );
        }
        catch( IOException e )
        {
            throw new MapConfigurationException( e );
        }
        catch( URISyntaxException e )
        {
            throw new MapConfigurationException( e );
        }
    }

    private String getInitialProjectName( MapLocation mapLocation )
        throws MapConfigurationException
    {
        String projectName = getSetupProjectName( mapLocation );
        if( projectName == null )
        {
            // On a miss the class path is scanned once more and the lookup repeated before the
            // project counts as missing.
            setupProjects();
            projectName = getSetupProjectName( mapLocation );
        }
        if( projectName == null )
            throw new MapConfigurationException( getMessage( "MapExecutorImpl.ProjectNotFound", mapLocation ) );
        return projectName;
    }

    /**
     * search for the requested project and return the complete project name
     */
    private String getSetupProjectName( MapLocation mapLocation )
        throws MapConfigurationException
    {
        // check if _projects already includes the project name as is
        if( _projects.containsKey( mapLocation.getProjectName() ) )
        {
            return mapLocation.getProjectName();
        }

        // check for an available project whose name is the searched one followed by a timestamp
        for( String projectName : _projects.keySet() )
        {
            // For a requested name Proj, Proj_12345678_123456 matches, but Proj_v2, Proj_1234 and
            // ProjX_12345678_123456 do not; if several match, whichever the map iterates first
            // wins.
            if( projectName.startsWith( mapLocation.getProjectName() ) )
            {
                String ts = projectName.substring( mapLocation.getProjectName().length() );
                Matcher m = PATTERN_PROJECT_TIMESTAMP.matcher( ts );
                if( m.matches() )
                {
                    return projectName;
                }
            }
        }

        // not found
        return null;
    }

    private RuntimeEngine getRuntimeEngine()
    {
        // Touching INSTANCE first initializes the holder class, which creates the engine.
        return RuntimeEngineHolder.INSTANCE;
    }

    private String getMessage( String msgId, Object... parms )
    {
        return MessageFormat.format( MessagesApi.getString( msgId ), parms );
    }

    public boolean isEclipseRuntime()
    {
        return true;
    }

    public boolean requiresJavaOutput( MapExecutionCommand command )
    {
        MapRuntime mapRuntime = getMapRuntime( command );
        return mapRuntime.requiresJavaOutput();
    }

    public Map<MapLocation, MapRuntime> getMapRuntimes()
    {
        return _mapRuntimes;
    }

    @Override
    public MapExecutorImpl self()
    {
        return this;
    }

    @Override
    public MapExecutor createNew()
    {
        return new MapExecutorImpl();
    }

    /**
     * Lazily creates the shared runtime engine on first use.
     */
    private static class RuntimeEngineHolder
    {
        /**
         * Class initialization runs once and is thread-safe under the JVM's rules, so one engine
         * serves all executors, including those made by createNew.
         */
        public static final RuntimeEngine INSTANCE = createRuntimeEngine();

        private static synchronized RuntimeEngine createRuntimeEngine()
        {
            RuntimeEngine runtimeEngine = RuntimeFactory.createRuntime();
            runtimeEngine.setLogging( "infrequent", "console" );
            return runtimeEngine;
        }
    }
}
