package org.talend.transform.runtime.api;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Provides a way to create an instance of the runtime. It is only permissible to use this class to get access to the API.
 *
 */
public class RuntimeFactory
{
    /**
     * The Talend transformation runtime plugin id
     */
    public static final String RUNTIME_API_PLUGIN_ID = "org.talend.transform.runtime.api";

    /**
     * The id for the Eclipse application specific to the runtime. This is the application started by createRuntime().
     */
    private static final String OSDT_APPLICATION = "com.valtano.transform.runtime.engine";

    /**
     * The runtime engine class name
     */
    private static final String OSDT_CLASS = "com.valtano.transform.runtime.RuntimeEngine";

    /**
     * The Eclipse application for the command line runtime. Used when this is invoked through the main() method.
     */
    private static final String OSDT_APP_CL_RUNTIME = "com.valtano.transform.runtime.clr";

    /**
     * The Eclipse application for the command line editor. Used when this is invoked through the main() method.
     */
    private static final String OSDT_APP_CL_EDITOR = "com.valtano.transform.runtime.cle";

    /**
     * The arg used in main() specifying the runtime
     */
    private static final String OSDT_CLR_SWITCH = "-runtime";

    /**
     * The arg used in main() specifying the editor
     */
    private static final String OSDT_CLE_SWITCH = "-editor";

    /**
     * Property to indicate that the OSDT should reset it's workspace when restarted.
     */
    public static final String OSDT_RESET_WORKSPACE = "valtano.resetWorkspace";

    /**
     * Set this property to enable debug output.
     */
    public static final String OSDT_DEBUG = "valtano.debug";

    /**
     * The name of the property holding the developer workspace.
     */
    public static final String ODT_DEV_WORKSPACE_VAR = "ODT_DEV_WORKSPACE";

    /**
     * The name of the property that places the editor into developer install mode.
     */
    public static final String ODT_DEV_INSTALL_VAR = "ODT_DEV_INSTALL";

    /**
     * Define this to be a Runtime installation directory.
     */
    public static final String OSDT_HOME_VAR = "OSDT_HOME";

    /**
     * Set to provide the Edition
     */
    public static final String OSDT_EDITION = "OSDT_EDITION";

    /**
     * Directory containing the license file
     */
    public static final String ODT_LICENSE_DIR = "ODT_LICENSE_DIR";

    /**
     * Forces use of a temp install even if OSDT_HOME is set.
     */
    public static final String OSDT_FORCE_TEMP_INSTALL = "OSDT_FORCE_TEMP_INSTALL";

    /**
     * The directory where the install is located.
     */
    public static final String OSDT_INSTALL_DIR = "ODT_INSTALL_DIR";

    /**
     * The parent location of where the OSDT content will be placed if OSDT_INSTALL_DIR is not set.
     */
    public static final String OSDT_TEMP_DIRECTORY = "OSDT_TEMP_DIRECTORY";

    /**
     * The location where the OSDT workspace directory will be placed if not already defined.
     */
    public static final String OSDT_TEMP_WORKSPACE_DIR = "OSDT_TEMP_WORKSPACE_DIR";

    /**
     * The standard java temp directory property.
     */
    public static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

    /**
     * Test property. Do not use.
     */
    public static final String OSDT_TEST_INSTALL_AREA = "OSDT_TEST_INSTALL_AREA";

    /**
     * Define this to contain the log file contents to be used before EDI is operating, generally used for debugging errors
     * that happen during EDI initialization or when no plugins are available.
     */
    public static final String OSDT_INIT_LOGGING_CONTENT = "OSDT_INIT_LOGGING_CONTENT";

    /**
     * Define this to contain the destination for logging in the event there is a problem before the logging can be done into
     * an Eclipse log file.
     */
    public static final String OSDT_INIT_LOGGING_DEST = "OSDT_INIT_LOGGING_DEST";

    /**
     * Defines the parent class loader to use when using OSGi.
     */
    public static final String OSDT_OSGI_PARENTCLASSLOADER = "OSDT_OSGI_PARENTCLASSLOADER";

    /**
     * Define this to output debugging information when OSDT is being started.
     */
    public static final String OSDT_INIT_DEBUG = "OSDT_INIT_DEBUG";

    /**
     * Initial logging content and destination, used before the runtime logging is available. Setting the content also
     * turns on the factory startup debug output.
     **/
    private static String _initLoggingContent = null;
    private static String _initLoggingDest = null;

    /**
     * Sets the initial logging for use before the runtime logging is created. Parms: String content - the logging content,
     * dest - generally the name of a file to be used
     */
    public static void setInitialLogging (String content, String dest)
    {
        _initLoggingContent = content;
        _initLoggingDest = dest;
    }

    /**
     * Jar resource layout: .osdt/.version holds the version, and .osdt/.content and
     * .osdt/.content.db list the files to unpack.
     */
    private static String OSDT_JAR_ROOT = ".osdt";
    private static String OSDT_JAR_ROOT_CONTENT = ".content";
    private static String OSDT_JAR_ROOT_CONTENT_DB = OSDT_JAR_ROOT_CONTENT + ".db";
    private static String OSDT_JAR_ROOT_VERSION = ".version";

    private static URL _frameworkUrl = null;

    /**
     * For use when things go wrong at startup
     */
    private static boolean _factoryStartupDebug = false;

    /**
     * The count of how many users the runtime currently has
     */
    protected static int _runtimeUses = 0;

    /**
     * Keeps track of whether the static instance of the runtime has been started. Softly reference so dev console can be killed
     * when not needed.
     */
    protected static SoftReference _currentRuntime;

    /**
     * The reference set by the bean Spring blueprint
     */
    protected static RuntimeEngine _blueprintRuntime = null;

    /**
     * Use as a synchronization point between the threads running after the Blueprint service registered its reference of the
     * runtime and other threads waiting for that registration to complete.
     */
    protected static String _blueprintSyncObject = new String ("");

    protected static final String FRAMEWORK_BUNDLE_NAME = "org.eclipse.osgi";
    protected static final String OSGI_FRAMEWORK = "osgi.framework";

    protected static final String OSGI_FRAMEWORK_SHAPE = "osgi.framework.shape";
    protected static final String FRAMEWORK_SHAPE_FOLDER = "folder";

    protected static Class _eclipseStarterClass;
    protected static final String STARTER = "org.eclipse.core.runtime.adaptor.EclipseStarter";
    protected static final String ADAPTOR = "org.eclipse.osgi.baseadaptor.BaseAdaptor";
    protected static final String FRAMEWORK_UTIL = "org.osgi.framework.FrameworkUtil";
    public static final String OSGI_DEV = "osgi.dev";
    public static final String OSGI_INSTANCE_AREA = "osgi.instance.area";
    protected static final String OSGI_CONFIGURATION_AREA = "osgi.configuration.area";
    public static final String OSGI_INSTALL_AREA = "osgi.install.area";
    public static final String OSGI_ADAPTOR = "osgi.adaptor";

    /**
     * Returns the Spring/Blueprint injected reference
     *
     * @return the injected runtime, or null if none was injected
     */
    public static RuntimeEngine getRuntime ()
    {
        return _blueprintRuntime;
    }

    /**
     * Spring/Blueprint injected reference
     *
     * @param runtime
     *            the runtime (which should already be initialized)
     */
    public static void setRuntime (RuntimeEngine runtime)
    {
        RuntimeFactory._blueprintRuntime = runtime;

        if (_factoryStartupDebug)
        {
            System.out.println ("Blueprint runtime injected: " + runtime);
        }

        synchronized (_blueprintSyncObject)
        {
            // The field is written before this block, and a waiter rereads it only after getting
            // this lock back, so it sees the new value.
            _blueprintSyncObject.notifyAll();
        }
    }

    /**
     * Spring/Blueprint method
     *
     */
    public RuntimeFactory ()
    {

    }

    /**
     * Spring/Blueprint getter for the injected runtime
     */
    public RuntimeEngine getRuntimeBlueprint ()
    {
        return getRuntime ();
    }

    /**
     * Spring/Blueprint setter for the injected runtime
     */
    public void setRuntimeBlueprint (RuntimeEngine runtime)
    {
        setRuntime (runtime);
    }

    /**
     * Spring/Blueprint method
     *
     */
    public void run () throws Exception
    {
        // Called by Blueprint -- do nothing
    }

    private static final int ONE_MEG = 1024 * 1024;

    /**
     * Copies until end of stream through a 1 MB buffer and returns the byte count. Neither stream
     * is closed.
     */
    private static final int copyStreams (InputStream inputStream, OutputStream outputStream) throws IOException
    {
        byte[] buffer = new byte [ONE_MEG];
        int nb = 0, total = 0;
        while ((nb = inputStream.read (buffer)) != -1)
        {
            total += nb;
            outputStream.write (buffer, 0, nb);
        }
        return total;

    }

    /**
     * Reads the whole stream into memory and closes it.
     */
    private static final String getStringFromInputStream (InputStream inStr, String encoding) throws IOException
    {
        String ret;
        ByteArrayOutputStream outStr = new ByteArrayOutputStream ();
        try
        {
            copyStreams (inStr, outStr);
        }
        finally
        {
            inStr.close ();
        }
        if (encoding == null)
        {
            // With no encoding given, the platform default charset is used.
            ret = new String (outStr.toByteArray ());
        }
        else
        {
            ret = new String (outStr.toByteArray (), encoding);
        }
        outStr.close ();
        return ret;
    }

    private static File createTempWorkspace () throws IOException
    {
        String tempFileDirStr = System.getProperty (OSDT_TEMP_WORKSPACE_DIR);
        if (tempFileDirStr == null)
        {
            tempFileDirStr = System.getProperty (JAVA_IO_TMPDIR);
        }
        if (tempFileDirStr == null)
        {
            throw new RuntimeException (
                                        "Cannot create temporary workspace. Set either the OSDT_TEMP_WORKSPACE_DIR property or use the java.io.tmpdir property (which should be automatically set).");
        }
        File tempFileDir = new File (tempFileDirStr);

        if (_factoryStartupDebug)
        {
            System.out.println ("Temp workspace location: " + tempFileDir);
        }

        String workspaceFile = "osdtWorkspace_" + System.getProperty ("user.name");

        // Create it within the default temp dir (assumed can be deleted if
        // needed)
        try
        {
            // With a null suffix, createTempFile uses ".tmp". The prefix is well over the
            // three-character minimum it requires.
            return File.createTempFile (workspaceFile, null, tempFileDir);
        }
        catch (Exception ex)
        {
            // Make some debug output and rethrow
            StringBuffer errorString = new StringBuffer ();
            errorString.append ("Error creating temp workspace file: '" + workspaceFile + "' in dir: '" + tempFileDir + "'; ");
            errorString.append (OSDT_TEMP_WORKSPACE_DIR + ": " + System.getProperty (OSDT_TEMP_WORKSPACE_DIR));
            errorString.append ("; ");
            errorString.append (JAVA_IO_TMPDIR + ": " + System.getProperty (JAVA_IO_TMPDIR));
            IOException ioEx = new IOException (errorString.toString ());
            ioEx.initCause (ex);
            throw ioEx;
        }
    }

    private static String getJarVersion () throws IOException
    {
        ClassLoader cl = RuntimeFactory.class.getClassLoader ();
        String versionPath = OSDT_JAR_ROOT + "/" + OSDT_JAR_ROOT_VERSION;
        InputStream is = cl.getResourceAsStream (versionPath);
        if (is == null)
        {
            throw new RuntimeException (MessageFormat.format (MessagesApi.getString ("RuntimeFactory.CantFindVersion"),
                                                              versionPath));
        }
        String content = getStringFromInputStream (is, null);
        StringTokenizer st = new StringTokenizer (content, "\n");
        // The version is the first line of the .version resource. An empty resource makes
        // nextToken throw NoSuchElementException.
        return st.nextToken ();
    }

    private static boolean copyJarContent (File installFile, String contentDir) throws IOException
    {
        if (_factoryStartupDebug)
        {
            System.out.println ("Unpacking contentDir: " + contentDir);
        }
        ClassLoader cl = RuntimeFactory.class.getClassLoader ();

        InputStream is = cl.getResourceAsStream (OSDT_JAR_ROOT + "/" + contentDir);
        if (is == null)
        {
            // This content is optional
            return false;
        }
        String content = getStringFromInputStream (is, null);
        if (_factoryStartupDebug)
        {
            System.out.println ("Jar content directory: " + content);
        }

        StringTokenizer st = new StringTokenizer (content, "\n");
        while (st.hasMoreElements ())
        {
            String object = st.nextToken ();

            File outputFile = new File (installFile, object);

            // Existing files are never overwritten, so a forced install only fills in missing
            // files. Damaged files already in the area stay as they are.
            if (outputFile.exists ())
            {
                if (_factoryStartupDebug)
                {
                    System.out.println ("Object already exists: " + OSDT_JAR_ROOT + object);
                }
                continue;
            }

            // Each entry in the content list is expected to be a path starting with "/" and
            // containing a directory. For example, "/plugins/a.jar" gives the resource
            // ".osdt/plugins/a.jar" and the subdirectory "plugins".
            int lastSlash = object.lastIndexOf ('/');
            String dir = object.substring (1, lastSlash);
            File installSubDir = new File (installFile, dir);
            if (!installSubDir.exists ())
            {
                if (_factoryStartupDebug)
                {
                    System.out.println ("Jar content directory: creating subdir: " + installSubDir);
                }
                if (!installSubDir.mkdirs ())
                {
                    throw new RuntimeException (
                                                MessageFormat.format (MessagesApi.getString ("RuntimeFactory.CantCreateDirectory"),
                                                                      installSubDir.toString ()));
                }
            }

            if (_factoryStartupDebug)
            {
                System.out.println ("Installing object: " + OSDT_JAR_ROOT + object);
            }
            is = cl.getResourceAsStream (OSDT_JAR_ROOT + object);
            if (is == null)
            {
                throw new RuntimeException ("Missing expected file in Jar: " + OSDT_JAR_ROOT + object + "\nContent: "
                                            + content);
            }

            try
            {
                OutputStream os = new BufferedOutputStream (new FileOutputStream (outputFile), ONE_MEG);
                try
                {
                    copyStreams (is, os);
                }
                finally
                {
                    os.close ();
                }
            }
            catch (IOException e)
            {
                // A partly written file would be taken as installed by the next start
                outputFile.delete ();
                throw e;
            }
            finally
            {
                is.close ();
            }
        }

        return true;
    }

    public static RuntimeEngine createRuntime ()
    {
        return (createRuntime (0));
    }

    /**
     * Creates a runtime with the specified options.
     *
     * @param options
     *            Options to permit conversion optimizations in the runtime. Specify only if you understand what these do.
     * @return a runtime
     */
    public static RuntimeEngine createRuntime (int options)
    {
        return (createRuntime (OSDT_APPLICATION, new String[0], options));
    }

    /**
     * Shuts down ALL of the runtimes and the Eclipse framework completely.
     *
     */
    public static void shutdownEclipse ()
    {
        synchronized (RuntimeFactory.class)
        {
            try
            {
                // _frameworkUrl is set only when a framework bundle has been found, so null means
                // no private framework was started. The finally block still runs on this early
                // return.
                if (_frameworkUrl == null)
                {
                    return;
                }

                Method shutdownMethod = getEclipseStarterClass ().getMethod ("shutdown");
                shutdownMethod.invoke (null);
            }
            catch (Throwable ex)
            {
                RuntimeException newEx = new RuntimeException (
                                                               MessagesApi.getString ("RuntimeFactory.FailedToShutdownRuntime")
                                                                       + ex.getMessage (),
                                                               ex);
                throw newEx;
            }
            finally
            {
                // Clearing these three fields makes the next createRuntime search again and build
                // a new starter class loader. The install directory is kept, and only the
                // per-start configuration areas are deleted.
                _blueprintRuntime = null;
                _currentRuntime = null;
                _eclipseStarterClass = null;
                // don't delete the actual install as someone else might still
                // be using it
                Iterator it = _configurationFolders.iterator ();
                while (it.hasNext ())
                {
                    File file = (File) it.next ();
                    deleteDirectory (file);
                }
            }
        }
    }

    /**
     * Delete a directory and all subdirectories
     *
     * @param directory
     *            The directory.
     * @return Whether the operation was successful.
     */
    private static boolean deleteDirectory (File directory)
    {
        // Deletion is depth first. Failures on children are ignored, so a directory that still has
        // content makes the final delete return false.
        if (directory.exists ())
        {
            File[] files = directory.listFiles ();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory ())
                    {
                        deleteDirectory (files[i]);
                    }
                    else
                    {
                        files[i].delete ();
                    }
                }
            }
        }
        return (directory.delete ());
    }

    public static void reset ()
    {
        synchronized (RuntimeFactory.class)
        {
            // The count is zeroed before shutdown. The nested lock on the same class is reentrant.
            _runtimeUses = 0;
            shutdownEclipse ();
        }
    }

    /**
     * Decrements the number of uses of the runtime, and if there are no uses left closes it. Users of this class should call
     * this when they are done with the runtime to decrement the number of uses. If the static runtime is closed, then startup
     * time will be reincurred on the next use.
     *
     * @param runtime
     *            a runtime instance
     */
    public static int countdownCloseRuntime (RuntimeEngine runtime)
    {
        // A count of zero is left as it is. The runtime is shut down only on the call that brings
        // the count from 1 to 0.
        if (_runtimeUses != 0)
        {
            synchronized (RuntimeFactory.class)
            {
                if (--_runtimeUses == 0)
                {
                    runtime.shutdownRuntimeApi ();
                    _currentRuntime = null;
                    // A private framework is stopped too: the next createRuntime starts it again
                    // rather than failing on the running one
                    if (_frameworkUrl != null)
                    {
                        shutdownEclipse ();
                    }
                }
            }
        }
        return (_runtimeUses);
    }

    /**
     * Decrements the number of uses of the runtime, and is only to be used if the static runtime instance is being used.
     * Returns the count of uses remaining.
     */
    public static int closeRuntime ()
    {
        synchronized (RuntimeFactory.class)
        {
            // This only decrements the count. It does not shut anything down.
            return (--_runtimeUses);
        }
    }

    public static int getRuntimeUses ()
    {
        synchronized (RuntimeFactory.class)
        {
            return (_runtimeUses);
        }
    }

    /**
     * SpringDM specific - Spring/Blueprint DM will call this on shutdown, clear the runtime.
     */
    public static void bundleShutdown ()
    {
        // Unlike shutdownEclipse, this only forgets the references. It takes no lock and stops no
        // framework.
        _blueprintRuntime = null;
        _currentRuntime = null;
        _eclipseStarterClass = null;
        _runtimeUses = 0;
    }

    protected static Class getEclipseStarterClass () throws ClassNotFoundException
    {

        // The starter class stays cached until shutdownEclipse or bundleShutdown clears it. After
        // that, a new class loader loads it again.
        if (_eclipseStarterClass != null)
        {
            return _eclipseStarterClass;
        }

        ClassLoader original = Thread.currentThread ().getContextClassLoader ();

        // Launch the framework using a class loader that will
        // delegate to the "our" code instead of our parent.
        ChildFirstURLClassLoader frameworkClassLoader = null;

        URL[] osgiURLArray =
        {
            _frameworkUrl
        };

        // The child-first loader sees only the framework bundle URL. It uses the current context
        // loader as its parent, so the framework's own classes win over copies on the caller's
        // classpath.
        frameworkClassLoader = new ChildFirstURLClassLoader (osgiURLArray, original, engineApiClasses ());

        _eclipseStarterClass = (Class)frameworkClassLoader.loadClass (STARTER);
        return _eclipseStarterClass;
    }

    /**
     * The engine's API as the caller has it: RuntimeEngine and, transitively, the supertypes and the types of the public
     * methods of each, those that this class's loader defines.
     */
    static Set<String> engineApiClasses ()
    {
        Set<String> names = new TreeSet<String> ();
        Deque<Class<?>> todo = new ArrayDeque<Class<?>> (List.of (RuntimeEngine.class));
        while (!todo.isEmpty ())
        {
            Class<?> c = todo.pop ();
            if (c.getClassLoader () == RuntimeFactory.class.getClassLoader () && names.add (c.getName ()))
            {
                todo.addAll (Arrays.asList (c.getInterfaces ()));
                if (c.getSuperclass () != null)
                {
                    todo.add (c.getSuperclass ());
                }
                for (Method m : c.getMethods ())
                {
                    todo.add (m.getReturnType ());
                    todo.addAll (Arrays.asList (m.getParameterTypes ()));
                    todo.addAll (Arrays.asList (m.getExceptionTypes ()));
                }
            }
        }
        return names;
    }

    protected static RuntimeEngine findRuntimeOnClasspath (ClassLoader cl)
    {
        try
        {
            Class reFactoryInternal = null;
            reFactoryInternal = cl.loadClass ("com.valtano.transform.runtime.RuntimeFactoryInternal");

            Method m = reFactoryInternal.getMethod ("createRuntime");

            // createRuntime is static, so the class object passed as receiver is ignored.
            return ((RuntimeEngine)m.invoke (reFactoryInternal));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    protected static RuntimeEngine findRuntimeOnClasspath ()
    {
        // The context class loader is tried first, then this class's own loader. Any failure in
        // either lookup yields null and falls through to the next option.
        RuntimeEngine re = findRuntimeOnClasspath (Thread.currentThread ().getContextClassLoader ());
        if (re != null)
        {
            return re;
        }
        return findRuntimeOnClasspath (RuntimeFactory.class.getClassLoader ());
    }

    public static boolean inOsgi ()
    {
        try
        {
            // getBundle returns non-null only when this class was loaded by a bundle. Any
            // Throwable, including a missing FrameworkUtil class, is treated as not in OSGi.
            Class fu = RuntimeFactory.class.getClassLoader ().loadClass (FRAMEWORK_UTIL);
            Method getBundle = fu.getMethod ("getBundle",
                                             new Class []
                                             {
                                                 Class.class
                                             });
            Object bundle = getBundle.invoke (null,
                                              new Object []
                                              {
                                                  RuntimeFactory.class
                                              });

            if (bundle != null)
            {
                if (_factoryStartupDebug)
                {
                    System.out.println ("In Blueprint environment");
                }
                return true;
            }
        }
        catch (Throwable e)
        {
            // Eat the error
        }
        if (_factoryStartupDebug)
        {
            System.out.println ("Not in Blueprint environment");
        }
        return (false);
    }

    /**
     * Order of lookup: the cached runtime, a runtime already on the classpath, the
     * Blueprint-injected one inside OSGi, and finally a private framework start.
     */
    protected static RuntimeEngine createRuntime (String application, String[] args, int options)
    {
        synchronized (RuntimeFactory.class)
        {
            // set the debug and dest from the environment (they might be
            // already
            // set)
            if (_initLoggingContent == null)
            {
                // Values given through setInitialLogging take precedence over the system
                // properties. Empty strings count as unset.
                _initLoggingContent = System.getProperty (OSDT_INIT_LOGGING_CONTENT);
            }

            if (_initLoggingDest == null)
            {
                _initLoggingDest = System.getProperty (OSDT_INIT_LOGGING_DEST);
            }

            if (_initLoggingContent != null && _initLoggingContent.equals (""))
            {
                _initLoggingContent = null;
            }

            if (_initLoggingDest != null && _initLoggingDest.equals (""))
            {
                _initLoggingDest = null;
            }
            // end of logging initialization

            // Turn on factory startup debug if requested
            String tmp = System.getProperty (OSDT_INIT_DEBUG);
            // Once turned on, startup debug output stays on for the life of the JVM. No code path
            // sets it back to false.
            if (tmp != null && tmp.length () > 0 || _initLoggingContent != null)
            {
                _factoryStartupDebug = true;
            }

            RuntimeEngine runtime = null;

            // The use count goes up once per call. That includes calls that return a cached
            // runtime and calls that then throw. Each call must be matched by
            // countdownCloseRuntime or closeRuntime.
            _runtimeUses++;

            // Check to see if we created one already
            if (_currentRuntime != null)
            {
                // The garbage collector may clear the soft reference when memory is short. In that
                // case get() returns null and a new runtime is found or started below.
                runtime = (RuntimeEngine)_currentRuntime.get ();
                if (_factoryStartupDebug)
                {
                    System.out.println ("Using current runtime: " + runtime);
                }
            }

            if (runtime != null)
            {
                // We already have a reference, use that
                return runtime;
            }

            // Use the runtime from the Eclipse classloader to get the
            // runtime from the currently running tests.
            runtime = findRuntimeOnClasspath ();
            if (runtime != null)
            {
                if (_factoryStartupDebug)
                {
                    System.out.println ("Created runtime from current Eclipse environment (running tests)");
                }
                return runtime;
            }

            if (inOsgi ())
            {
                // We are in an OSGi/Blueprint environment and there is no test
                // environment options - the Blueprint start code registers the
                // runtime with Blueprint, then injects it
                // with the RuntimeFactory

                // NORMAL RETURN FROM BLUEPRINT

                int waitCount = 0;
                // This allows up to 60 attempts of at most 1000 ms, about one minute in total. A
                // wakeup from notifyAll, or a spurious one, simply rechecks _blueprintRuntime.
                while (waitCount++ < 60) {
                    // Blueprint will call setRuntime() which puts the current reference
                    runtime = _blueprintRuntime;
                    if (runtime == null)
                    {
                        synchronized (_blueprintSyncObject)
                        {
                            try
                            {
                                if (_factoryStartupDebug)
                                {
                                    System.out.println ("Waiting for 1000ms for Blueprint runtime to start " + waitCount);
                                }
                                // Waits up to 1000ms per attempt
                                _blueprintSyncObject.wait (1000);
                            }
                            catch (InterruptedException e)
                            {
                                if (_factoryStartupDebug)
                                {
                                    System.out.println ("Blueprint wait interrupted - throwing");
                                }
                                throw new RuntimeException (e);
                            }
                        }
                        continue;
                    }

                    if (_factoryStartupDebug)
                    {
                        System.out.println ("Using OSGi/Blueprint started runtime: " + runtime);
                    }
                    break;
                }
                if (runtime == null)
                {
                    throw new RuntimeException ("Blueprint runtime server did not register, check the status of the bundle: org.talend.transform.runtime.api");
                }
            }

            if (runtime == null)
            {
                if (_factoryStartupDebug)
                {
                    System.out.println ("Starting private OSGi environment");
                }
                // Start the private Eclipse environment
                runtime = initEclipseEnvironment (application, args, options);
            }

            // Only the factory holds this reference, and softly, so the runtime can be collected
            // when no caller still refers to it.
            _currentRuntime = new SoftReference (runtime);
            return runtime;
        }
    }

    /**
     * Progress of the install loop. The numeric order NOT_KNOWN < NEED_FORCE_INSTALL < INSTALLED
     * is relied on by the < and <= tests.
     */
    private static class InstallStatus
    {
        public static final int NOT_KNOWN = 0;
        public static final int NEED_FORCE_INSTALL = 1;
        public static final int INSTALLED = 2;
        public int _installState;

        @Override
        public String toString ()
        {
            switch (_installState)
            {
            case NOT_KNOWN:
                return "NOT_KNOWN";
            case NEED_FORCE_INSTALL:
                return "NEED_FORCE_INSTALL";
            case INSTALLED:
                return "INSTALLED";
            default:
                return "??? invalid install status: " + _installState;
            }
        }
    }

    /**
     * Unpacks the jar content into a per-user, per-version directory when it is missing or a
     * forced install is requested, and returns that directory.
     */
    private static File doInstall (String homeVar, InstallStatus installStatus) throws Exception
    {
        // Installation of the content is done when the installation area
        // (whose name contains the jar version) does not exist, or when a
        // forced install has been requested.

        // Create the temp location
        String jarVersion = getJarVersion ();
        if (_factoryStartupDebug)
        {
            System.out.println ("JAR version: " + jarVersion);
        }

        // First see if it all exists
        File tempDir = null;
        String installDirProp = OSDT_INSTALL_DIR;
        String tempDirString = System.getProperty (installDirProp);
        // The install parent is chosen in this order: ODT_INSTALL_DIR, then OSDT_TEMP_DIRECTORY,
        // then the default temp directory. homeVar only names that source in messages.
        if (tempDirString == null)
        {
            installDirProp = OSDT_TEMP_DIRECTORY;
            tempDirString = System.getProperty (installDirProp);
            homeVar = OSDT_TEMP_DIRECTORY;
        }
        else
        {
            homeVar = OSDT_INSTALL_DIR;
        }
        if (tempDirString != null)
        {
            if (_factoryStartupDebug)
            {
                System.out.println ("Using install directory (" + installDirProp + "): " + tempDirString);
            }
            tempDir = new File (tempDirString);
            if (!tempDir.exists ())
            {
                if (!tempDir.mkdirs ())
                {
                    throw new RuntimeException ("Unable to create install directory specified (" + installDirProp + "): "
                                                + tempDirString);
                }
            }
        }
        else
        {
            homeVar = "<default location>";
            File tempFile = File.createTempFile ("osdtInstallJunk_" + System.getProperty ("user.name"), null);
            tempDir = tempFile.getParentFile ();

            // The temp file is created only to find the default temp directory through its parent,
            // then deleted straight away.
            tempFile.delete ();

            if (_factoryStartupDebug)
            {
                System.out.println ("Using install directory: " + tempDir);
            }
        }

        String installSuffix = "";
        ClassLoader cl = RuntimeFactory.class.getClassLoader ();
        InputStream is = cl.getResourceAsStream (OSDT_JAR_ROOT + "/" + OSDT_JAR_ROOT_CONTENT_DB);
        // Only whether the resource exists matters. It selects the "db" suffix, so the stream is
        // closed unread.
        if (is != null)
        {
            is.close ();
            installSuffix = "db";
        }

        // The directory name ties the install to the user and the jar version. For user "build",
        // version "7.1" and a .content.db resource present, it is "osdtInstall_build_7.1db". A
        // different version therefore unpacks into a new directory.
        File installFile = new File (tempDir, "osdtInstall_" + System.getProperty ("user.name") + "_" + jarVersion
                                              + installSuffix);

        String installArea = installFile.toURI ().toURL ().toString ();
        if (!installFile.exists () || installStatus._installState == InstallStatus.NEED_FORCE_INSTALL)
        {
            installFile.mkdirs ();

            long startTime = System.currentTimeMillis ();
            if (_factoryStartupDebug)
            {
                System.out.println ("Creating install area at: " + installArea);
            }
            // The main content list is required. The .db list is optional, and its return value is
            // ignored.
            if (!copyJarContent (installFile, OSDT_JAR_ROOT_CONTENT))
            {
                throw new RuntimeException (MessagesApi.getString ("RuntimeFactory.CantFindClasses"));

            }
            // Optional content
            copyJarContent (installFile, OSDT_JAR_ROOT_CONTENT_DB);
            installStatus._installState = InstallStatus.INSTALLED;

            if (_factoryStartupDebug)
            {
                System.out.println ("Completed install into: " + installArea + " time used: "
                                    + (System.currentTimeMillis () - startTime));
                System.out.println ("is: " + installStatus);
            }
        }
        else
        {
            if (_factoryStartupDebug)
            {
                System.out.println ("Assuming install area exists at: " + installArea + " is: " + installStatus);
            }
            // An existing install area is reused without copying anything. Marking it
            // NEED_FORCE_INSTALL means that if no framework bundle is found there, the caller
            // retries once with a forced copy into the same directory.
            installStatus._installState = InstallStatus.NEED_FORCE_INSTALL;
        }

        return installFile;

    }

    /**
     * Looks for the framework bundle under home or installArea. True means _frameworkUrl is set.
     * False asks the caller for a forced install.
     */
    private static boolean getFrameworkBundleFile (String home, String homeVar, InstallStatus installStatus,
                                                   String installArea) throws IOException
    {
        File fileHome = null;

        // OSDT_HOME can be file: or URL with no protocol
        if (!home.toLowerCase ().startsWith ("file:"))
        {
            fileHome = new File (home);
        }
        else
        {
            URL url = new URL (home);
            fileHome = new File (url.getFile ());
        }

        if (_factoryStartupDebug)
        {
            System.out.println ("Looking for installation at: " + fileHome);
        }

        File plugins = new File (fileHome.getCanonicalPath () + File.separator + "plugins");

        // If there is no plugins folder under home, the test install area or the unpacked install
        // path is tried instead.
        if (!plugins.exists () && installArea != null)
        {
            plugins = new File (installArea + File.separator + "plugins");
        }

        // Look for the eclipse osgi
        String framework = null;
        File[] files = plugins.listFiles ();
        if (files == null)
        {
            // Returning false while the state is below INSTALLED asks the caller for a forced
            // install. After a forced install, the same condition throws instead.
            if (installStatus._installState < InstallStatus.INSTALLED)
            {
                // Request a force install and retry
                return false;
            }
            throw new RuntimeException (
                                        MessageFormat.format (MessagesApi.getString ("RuntimeFactory.UnableFindPluginsFor"),
                                                              homeVar, home));
        }

        for (int i = 0; i < files.length; i++)
        {
            // The underscore means sibling bundles such as org.eclipse.osgi.services_... do not
            // match. listFiles has no defined order, so if several framework versions are present,
            // which one is picked is not fixed.
            if (files[i].getName ().startsWith (FRAMEWORK_BUNDLE_NAME + "_"))
            {
                try
                {
                    framework = files[i].getAbsolutePath ();
                    // This URL is used later by getEclipseStarterClass and for the osgi.framework
                    // property. It also marks that a framework was found.
                    _frameworkUrl = files[i].toURL ();
                    if (_factoryStartupDebug)
                    {
                        System.out.println ("OSGI framework location: " + framework);
                        System.out.println ("OSGI framework location URL: " + _frameworkUrl);
                    }
                }
                catch (MalformedURLException e)
                {
                    throw new RuntimeException ("Error converting file to URL: " + files[i], e);
                }
                return true;
            }
        }
        // By default we can not continue without eclipse
        if (framework == null || _testPluginError)
        {
            if (installStatus._installState < InstallStatus.INSTALLED)
            {
                // Request a force install and retry
                return false;
            }
            throw new RuntimeException (MessageFormat.format (MessagesApi.getString ("RuntimeFactory.UnableFindPluginsAt"),
                                                              homeVar, home));
        }

        return false;
    }

    /**
     * For testing to test this error case
     */
    static boolean _testPluginError = false;

    /**
     * Resolves the workspace and install area, then starts the framework through reflection and
     * returns the application's runtime. Every failure comes out as a RuntimeException.
     */
    private static RuntimeEngine initEclipseEnvironment (String application, String[] args, int options)
    {
        try
        {
            if (_factoryStartupDebug)
            {
                System.out.println (ODT_DEV_WORKSPACE_VAR + ": " + System.getProperty (ODT_DEV_WORKSPACE_VAR));
                System.out.println (OSDT_HOME_VAR + ": " + System.getProperty (OSDT_HOME_VAR));
                System.out.println (ODT_LICENSE_DIR + ": " + System.getProperty (ODT_LICENSE_DIR));
                System.out.println (OSGI_INSTANCE_AREA + ": " + System.getProperty (OSGI_INSTANCE_AREA));
                System.out.println (OSGI_INSTALL_AREA + ": " + System.getProperty (OSGI_INSTALL_AREA));
                System.out.println (OSGI_DEV + ": " + System.getProperty (OSGI_DEV));
                System.out.println (OSGI_ADAPTOR + ": " + System.getProperty (OSGI_ADAPTOR));
                System.out.println (OSDT_INSTALL_DIR + ": " + System.getProperty (OSDT_INSTALL_DIR));
                System.out.println (OSDT_TEMP_WORKSPACE_DIR + ": " + System.getProperty (OSDT_TEMP_WORKSPACE_DIR));
                System.out.println (JAVA_IO_TMPDIR + ": " + System.getProperty (JAVA_IO_TMPDIR));
                System.out.println ("user.dir: " + System.getProperty ("user.dir"));
                System.out.println ("Classpath: " + System.getProperty ("java.class.path"));
            }

            List<String> osgiList = new ArrayList<String> ();
            for (Enumeration<String> it = (Enumeration<String>)System.getProperties ().propertyNames (); it.hasMoreElements ();)
            {
                String propKey = it.nextElement ();
                if (propKey.startsWith ("osgi"))
                {
                    if (_factoryStartupDebug)
                    {
                        System.out.println (propKey + ": " + System.getProperty (propKey));
                    }
                    osgiList.add (propKey);
                }
            }

            String workspace = null;

            if (System.getProperty (OSGI_INSTANCE_AREA) != null)
            {
                // Under osgi.dev, the instance area is handed on as the developer workspace
                // instead of being used as the workspace. A temporary workspace is then created.
                if (System.getProperty (OSGI_DEV) != null)
                {
                    // Provide the workspace in this case in case the user is
                    // developing
                    System.setProperty (ODT_DEV_WORKSPACE_VAR, System.getProperty (OSGI_INSTANCE_AREA));
                }
                else
                {
                    workspace = System.getProperty (OSGI_INSTANCE_AREA);
                }
            }

            System.clearProperty (OSDT_RESET_WORKSPACE);

            if (workspace == null)
            {
                File tempWorkspace = null;

                tempWorkspace = createTempWorkspace ();

                // OSGi wants to create it
                tempWorkspace.delete ();

                workspace = tempWorkspace.toURI ().toURL ().toString ();
                // "true" marks a workspace created here. It is replaced by the workspace URL
                // below, and it was cleared beforehand so an earlier start's value does not carry
                // over.
                System.setProperty (OSDT_RESET_WORKSPACE, "true");

                if (_factoryStartupDebug)
                {
                    System.out.println ("Creating temporary workspace: " + workspace);
                }
            }

            // Eclipse home
            String home;
            // home is not automatically set by eclipse
            String homeVar = OSDT_HOME_VAR;
            home = System.getProperty (OSDT_HOME_VAR);

            String configurationArea = null;

            // This is supported for testing the install
            if (home == null && System.getProperty (OSDT_TEST_INSTALL_AREA) != null)
            {
                System.out.println (MessageFormat.format (MessagesApi.getString ("RuntimeFactory.UsingOsgiInstall"),
                                                          OSDT_HOME_VAR, OSDT_TEST_INSTALL_AREA));
                home = System.getProperty (OSDT_TEST_INSTALL_AREA);
                homeVar = OSDT_TEST_INSTALL_AREA;
            }

            InstallStatus installStatus = new InstallStatus ();

            while (true)
            {
                // The install loop runs at most twice. A first pass that finds no framework
                // requests one forced copy, and a second failure throws inside
                // getFrameworkBundleFile because the state is then INSTALLED.
                if (installStatus._installState == InstallStatus.INSTALLED)
                {
                    break;
                }

                if (_factoryStartupDebug)
                {
                    System.out.println ("is (top of loop): " + installStatus);
                }

                String installArea = null;
                if (System.getProperty (OSDT_TEST_INSTALL_AREA) != null)
                {
                    installArea = System.getProperty (OSDT_TEST_INSTALL_AREA);
                    if (_factoryStartupDebug)
                    {
                        System.out.println ("Looking for installation at OSDT_TEST_INSTALL_AREA: " + installArea);
                    }
                }

                // If home is not set, then we create the area. Also when
                // OSDT_FORCE_TEMP_INSTALL is specified.
                if (home == null || System.getProperty (OSDT_FORCE_TEMP_INSTALL) != null)
                {
                    File installFile = doInstall (homeVar, installStatus);
                    home = installFile.toURI ().toURL ().toString ();

                    if (_factoryStartupDebug)
                    {
                        System.out.println ("is (after doInstall): " + installStatus);
                    }
                    installArea = new File (installFile.toURI ().getSchemeSpecificPart ()).getAbsolutePath ();

                    // Create a temp configuration area for this install
                    File configurationAreaFile = RuntimeFactoryHelper.createTempConfigurationArea (installFile);
                    configurationArea = configurationAreaFile.toURI ().toURL ().toString ();
                    // Configuration areas are recorded so that shutdownEclipse can delete them.
                    _configurationFolders.add (configurationAreaFile);
                }

                if (getFrameworkBundleFile (home, homeVar, installStatus, installArea))
                {
                    installStatus._installState = InstallStatus.INSTALLED;
                    if (_factoryStartupDebug)
                    {
                        System.out.println ("is (done): " + installStatus);
                    }
                    // All is well
                    break;
                }

                // The state values are 0, 1 and 2, so this branch is taken whenever
                // getFrameworkBundleFile returns false. Clearing home sends the next pass through
                // doInstall with a forced copy.
                if (installStatus._installState <= InstallStatus.INSTALLED)
                {
                    // Force an install to see if that works
                    home = null;
                    installStatus._installState = InstallStatus.NEED_FORCE_INSTALL;
                    if (_factoryStartupDebug)
                    {
                        System.out.println ("is (after getFramework): " + installStatus);
                    }
                }
                else
                {
                    throw new RuntimeException ("Bug - should not be here");
                }
            }

            // Set the properties in this class, and clear out any osgi ones
            // that came from the environment (ie -osgi.instance.area)

            Map p = new HashMap ();

            // Clear the passed in ones
            for (Iterator it = osgiList.iterator (); it.hasNext ();)
            {
                String s = (String)it.next ();
                if (_factoryStartupDebug)
                {
                    System.out.println ("Ignoring OSGI property: " + s + " which was specified in the environment (this is normal)");
                }
                // Every osgi* property found in the JVM is entered with a null value first. The
                // explicit puts below come later, so they replace the nulls for the keys this
                // class sets itself.
                p.put (s, null);
            }

            p.put ("osgi.noShutdown", "true");
            p.put ("eclipse.application", application);

            if (workspace != null)
            {
                // Note - this will always have a URL,
                p.put (OSGI_INSTANCE_AREA, workspace);
                p.put (ODT_DEV_WORKSPACE_VAR, System.getProperty (ODT_DEV_WORKSPACE_VAR));
                if (System.getProperty (OSDT_RESET_WORKSPACE) != null)
                {
                    System.setProperty (OSDT_RESET_WORKSPACE, workspace);
                }
            }
            else
            {
                p.put (OSGI_INSTANCE_AREA, null);
            }

            // install should ALWAYS be set
            p.put (OSGI_INSTALL_AREA, home);

            if (configurationArea != null)
            {
                p.put (OSGI_CONFIGURATION_AREA, configurationArea);
            }

            // This is never null here, because the loop above exits only after
            // getFrameworkBundleFile has returned true.
            p.put (OSGI_FRAMEWORK, _frameworkUrl.toString ());
            p.put (OSGI_FRAMEWORK_SHAPE, FRAMEWORK_SHAPE_FOLDER);
            p.put (OSGI_ADAPTOR, ADAPTOR);

            if (System.getProperty (OSDT_OSGI_PARENTCLASSLOADER) != null)
            {
                p.put ("osgi.parentClassloader", System.getProperty (OSDT_OSGI_PARENTCLASSLOADER));
            }
            else
            {
                p.put ("osgi.parentClassloader", "fwk");
            }

            if (OSDT_APPLICATION.equals (application))
            {
                // The engine that the application returns must be a RuntimeEngine of the caller: the bundles take
                // the engine API's classes from the framework's class loader, which hands on the caller's (and no
                // other class of their packages).
                p.put ("org.osgi.framework.bootdelegation",
                       String.join (",", ChildFirstURLClassLoader.packagesOf (engineApiClasses ())));
            }

            // If we have a home, we guarantee it is clean
            p.put ("osgi.clean", "true");

            // The framework is given its own property map instead of reading the JVM system
            // properties. That is why the osgi* entries above have to be cleared and set here.
            p.put ("osgi.framework.useSystemProperties", "false");

            if (_factoryStartupDebug)
            {
                System.out.println ("Starting with properties: " + p);
            }

            ClassLoader original = Thread.currentThread ().getContextClassLoader ();
            try
            {
                // This is done in reflection since the OSGi framework is
                // loaded by its own class loader
                Class eclipseStarterClass = getEclipseStarterClass ();

                Method setInitialProperties = eclipseStarterClass.getMethod ("setInitialProperties",
                                                                             new Class []
                                                                             {
                                                                                 Map.class
                                                                             });

                setInitialProperties.invoke (null,
                                             new Object []
                                             {
                                                 p
                                             });

                if (_factoryStartupDebug)
                {
                    System.out.println ("setInitialProperties completed");
                }

                Method runMethod = eclipseStarterClass.getMethod ("startup",
                                                                  new Class []
                                                                  {
                                                                      String[].class,
                                                                      Runnable.class
                                                                  });

                // If the debug property is set, we put out the debug dest as
                // well (as well as the command line args specified)
                String[] startArgs = null;
                if (System.getProperty (OSDT_DEBUG) != null)
                {
                    // The two debug switches are appended after the caller's arguments. For
                    // example, 3 arguments give 5.
                    startArgs = new String [args.length + 2];
                    int i = 0;
                    for (; i < args.length; i++)
                    {
                        startArgs[i] = args[i];
                    }
                    startArgs[i++] = "-debug";
                    startArgs[i++] = "-consoleLog";
                }
                else
                {
                    startArgs = args;
                }

                // invokes EclipseStarter.startup(startArgs)
                runMethod.invoke (null,
                                  new Object []
                                  {
                                      startArgs,
                                      null
                                  });

                if (_factoryStartupDebug)
                {
                    System.out.println ("Eclipse started");
                }

                // We've started Eclipse at this point - create the runtime
                Method starterRunMethod = eclipseStarterClass.getMethod ("run",
                                                                         new Class []
                                                                         {
                                                                             Object.class
                                                                         });
                // The object returned by run(null) must be a RuntimeEngine. Otherwise null comes
                // back, and createRuntime caches and returns that null.
                RuntimeEngine runtime = createRuntimeObject (starterRunMethod, options);

                if (_factoryStartupDebug)
                {
                    System.out.println ("Started: " + runtime);
                }
                return runtime;
            }
            catch (InvocationTargetException ite)
            {
                // The reflective wrapper is replaced by the exception thrown inside the framework.
                // The enclosing catch then wraps it once more with the start-failure message.
                Throwable t = ite.getTargetException ();
                if (t == null)
                {
                    t = ite;
                }
                RuntimeException rt = new RuntimeException (t.getMessage ());
                rt.initCause (t);
                throw rt;
            }
            catch (Throwable e)
            {
                if (_factoryStartupDebug)
                {
                    System.out.println ("Failed to start: " + e);
                    e.printStackTrace (System.out);
                }

                RuntimeException ex = new RuntimeException (MessageFormat.format (MessagesApi.getString ("RuntimeFactory.FailedToStart"),
                                                                                  homeVar, home), e);

                // Make sure the original exception is kept as the cause
                if (ex.getCause () == null)
                {
                    ex.initCause (e);
                }
                throw ex;
            }
            finally
            {
                // Framework startup may change the context class loader, so the caller's loader is
                // put back on every path.
                Thread.currentThread ().setContextClassLoader (original);
            }
        }
        catch (Exception ex)
        {
            RuntimeException newEx = new RuntimeException (MessagesApi.getString ("RuntimeFactory.UnableToStartRuntime")
                                                                   + ex.getMessage (),
                                                           ex);
            throw newEx;
        }
    }

    private static RuntimeEngine createRuntimeObject (Method starterRunMethod, int options)
    {
        ClassLoader original = Thread.currentThread ().getContextClassLoader ();
        try
        {
            Object obj = null;

            RuntimeEngine rti = null;

            obj = starterRunMethod.invoke (null,
                                           new Object []
                                           {
                                               null
                                           });
            if (obj == null)
            {
                return null;
            }
            if (!(obj instanceof RuntimeEngine))
            {
                return null;
            }
            rti = (RuntimeEngine)obj;
            // Early logging is passed on only when both content and destination are set.
            if (_initLoggingContent != null && _initLoggingDest != null)
            {
                rti.setLogging (_initLoggingContent, _initLoggingDest);
            }
            rti.initRuntimeApi (options);
            return rti;
        }
        catch (Exception ex)
        {
            RuntimeException newEx = new RuntimeException (MessagesApi.getString ("RuntimeFactory.UnableToStartRuntime")
                                                                   + ex.getMessage (),
                                                           ex);
            throw newEx;
        }
        finally
        {
            Thread.currentThread ().setContextClassLoader (original);
        }
    }

    private static List<File> _configurationFolders = new ArrayList<File> ();

    /**
     * The main entry point for the runtime. This code enables the runtime to be invoked from the command line and is intended
     * to be used during development only. One argument selects the application - either the command line runtime (-runtime)
     * or the command line editor (-editor).
     */
    public static void main (String[] args)
    {
        // Will set the OSGi environment for Eclipse and start it
        String app = null;
        String foundArg = null;
        for (String arg : args)
        {
            // If both switches are given, the last one wins. Only that one is removed from the
            // arguments passed on.
            if (arg.equals (OSDT_CLR_SWITCH))
            {
                app = OSDT_APP_CL_RUNTIME;
                foundArg = arg;
            }
            else if (arg.equals (OSDT_CLE_SWITCH))
            {
                app = OSDT_APP_CL_EDITOR;
                foundArg = arg;
            }
        }

        // For now they have to specify one to avoid confusion
        if (app == null)
        {
            System.out.println ("Specify either " + OSDT_CLE_SWITCH + " for command line editor or " + OSDT_CLR_SWITCH
                                + " for command line runtime");
            System.exit (-1);
        }

        // Remove the application switch from the args passed on
        String[] newArgs = new String [args.length - 1];
        int output = 0;
        for (int i = 0; i < args.length; i++)
        {
            if (!args[i].equals (foundArg))
            {
                newArgs[output++] = args[i];
            }
        }

        createRuntime (app, Arrays.copyOf (newArgs, output), 0);
    }
}
