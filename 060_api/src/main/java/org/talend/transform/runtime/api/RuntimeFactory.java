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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Create an environment for an Eclipse application (runtime or editor) to run in. Create a framework to run the
 * application in, and start the application.
 */
public class RuntimeFactory
{
	/**
	 * Plug in ID of this bundle
	 */
	public static final String RUNTIME_API_PLUGIN_ID = "org.talend.transform.runtime.api";

	/**
	 * The application to start inside the framework.
	 */
	private static final String OSDT_APPLICATION = "com.valtano.transform.runtime.engine";

	private static final String OSDT_CLASS = "com.valtano.transform.runtime.RuntimeEngine";

	/**
	 * Application used by the command line runtime
	 */
	private static final String OSDT_APP_CL_RUNTIME = "com.valtano.transform.runtime.clr";

	/**
	 * Application used by the command line editor
	 */
	private static final String OSDT_APP_CL_EDITOR = "com.valtano.transform.runtime.cle";

	private static final String OSDT_CLR_SWITCH = "-runtime";
	private static final String OSDT_CLE_SWITCH = "-editor";

	/**
	 * Set when a temporary workspace is used; holds the workspace location once the framework properties are set up
	 */
	public static final String OSDT_RESET_WORKSPACE = "valtano.resetWorkspace";

	/**
	 * If set, the framework is started with the -debug and -consoleLog arguments.
	 */
	public static final String OSDT_DEBUG = "valtano.debug";

	/**
	 * Set to the instance area when running in dev mode
	 */
	public static final String ODT_DEV_WORKSPACE_VAR = "ODT_DEV_WORKSPACE";

	public static final String ODT_DEV_INSTALL_VAR = "ODT_DEV_INSTALL";

	/**
	 * Var for the location where the code is. OSDT_HOME should be set to the *parent* directory - not the plugins
	 * directory
	 */
	public static final String OSDT_HOME_VAR = "OSDT_HOME";

	/**
	 * Var for which edition to use - community or enterprise
	 */
	public static final String OSDT_EDITION = "OSDT_EDITION";

	public static final String ODT_LICENSE_DIR = "ODT_LICENSE_DIR";

	/**
	 * Property that indicates to always install the plugins instead of using the location given by OSDT_HOME.
	 */
	public static final String OSDT_FORCE_TEMP_INSTALL = "OSDT_FORCE_TEMP_INSTALL";

	/**
	 * Use this location to install into (if not set, it is installed in a temp directory)
	 */
	public static final String OSDT_INSTALL_DIR = "ODT_INSTALL_DIR";

	/**
	 * If a temporary installation needs to be created (or recreated) - put it here.
	 */
	public static final String OSDT_TEMP_DIRECTORY = "OSDT_TEMP_DIRECTORY";

	/**
	 * Location for temporary workspace files (the eclipse framework requires a workspace). If not set, java.io.tmpdir
	 * is used.
	 */
	public static final String OSDT_TEMP_WORKSPACE_DIR = "OSDT_TEMP_WORKSPACE_DIR";
	
	/**
	 * standard java property to indicate the temp directory
	 */
	public static final String JAVA_IO_TMPDIR = "java.io.tmpdir";

	public static final String OSDT_TEST_INSTALL_AREA = "OSDT_TEST_INSTALL_AREA";

	public static final String OSDT_INIT_LOGGING_CONTENT = "OSDT_INIT_LOGGING_CONTENT";

	public static final String OSDT_INIT_LOGGING_DEST = "OSDT_INIT_LOGGING_DEST";

	public static final String OSDT_OSGI_PARENTCLASSLOADER = "OSDT_OSGI_PARENTCLASSLOADER";

	public static final String OSDT_INIT_DEBUG = "OSDT_INIT_DEBUG";

	private static String _initLoggingContent;

	private static String _initLoggingDest;

	/**
	 * Number of outstanding uses of the runtime obtained with createRuntime
	 */
	protected static int _runtimeUses;

	/**
	 * We keep track of the current runtime. This reference is "soft", meaning that we don't keep it around at the cost
	 * of running out of memory.
	 */
	protected static SoftReference _currentRuntime;

	/**
	 * Runtime injected by the Blueprint/OSGi container
	 */
	protected static RuntimeEngine _blueprintRuntime;

	/**
	 * A distinct String instance is used as the monitor; a string literal would be interned and
	 * could be shared with unrelated code that locks on the same text.
	 */
	protected static String _blueprintSyncObject = new String();

	protected static Class _eclipseStarterClass;

	private static String OSDT_JAR_ROOT = ".osdt";

	/**
	 * Location within the Jar file where the install area is contained
	 */
	private static String OSDT_JAR_ROOT_CONTENT = ".content";

	private static String OSDT_JAR_ROOT_CONTENT_DB = OSDT_JAR_ROOT_CONTENT + ".db";

	/**
	 * Location within the Jar file where the version of the software is contained
	 */
	private static String OSDT_JAR_ROOT_VERSION = ".version";

	protected static final String FRAMEWORK_BUNDLE_NAME = "org.eclipse.osgi";

	protected static final String OSGI_FRAMEWORK = "osgi.framework";

	protected static final String OSGI_FRAMEWORK_SHAPE = "osgi.framework.shape";

	protected static final String FRAMEWORK_SHAPE_FOLDER = "folder";

	protected static final String STARTER = "org.eclipse.core.runtime.adaptor.EclipseStarter";

	protected static final String ADAPTOR = "org.eclipse.osgi.baseadaptor.BaseAdaptor";

	protected static final String FRAMEWORK_UTIL = "org.osgi.framework.FrameworkUtil";

	// When running in DEV mode - it uses the current workspace for eclipse
	// working
	public static final String OSGI_DEV = "osgi.dev";

	/**
	 * Set the location of the workspace area.
	 */
	public static final String OSGI_INSTANCE_AREA = "osgi.instance.area";

	/**
	 * Set the location of configuration information for the install
	 */
	protected static final String OSGI_CONFIGURATION_AREA = "osgi.configuration.area";

	/**
	 * Set the location of the install area.
	 */
	public static final String OSGI_INSTALL_AREA = "osgi.install.area";

	/**
	 * Use the BaseAdaptor
	 */
	public static final String OSGI_ADAPTOR = "osgi.adaptor";

	/**
	 * URL to our installed version of the framework
	 */
	private static URL _frameworkUrl;

	private static boolean _factoryStartupDebug = false;

	static boolean _testPluginError = false;

	public static void setInitialLogging(String content, String dest) {
		_initLoggingContent = content;
		_initLoggingDest = dest;
	}

	public static RuntimeEngine getRuntime() {
		return _blueprintRuntime;
	}

	public static void setRuntime(RuntimeEngine runtime) {
		_blueprintRuntime = runtime;
		if (_factoryStartupDebug) {
			System.out.println("Blueprint runtime injected: " + runtime);
		}
		synchronized (_blueprintSyncObject) {
			_blueprintSyncObject.notifyAll();
		}
	}

	public RuntimeEngine getRuntimeBlueprint() {
		return getRuntime();
	}

	public void setRuntimeBlueprint(RuntimeEngine runtime) {
		setRuntime(runtime);
	}

	public void run() throws Exception {

	}

	private static final int ONE_MEG = 1024 * 1024;

	/**
	 * Reads through a 1,048,576-byte buffer until end of stream and returns the byte count, which
	 * callers ignore.
	 */
	private static final int copyStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[ONE_MEG];
		int nb = 0, total = 0;
		while ((nb = inputStream.read(buffer)) != -1) {
			total = total + nb;
			outputStream.write(buffer, 0, nb);
		}
		return total;
	}

	private static final String getStringFromInputStream(InputStream inStr, String encoding) throws IOException {
		ByteArrayOutputStream outStr = new ByteArrayOutputStream();
		try {
			RuntimeFactory.copyStreams(inStr, outStr);
		} finally {
			inStr.close();
		}
		String ret;
		// A null encoding decodes with the platform default charset. The input stream is closed
		// even on failure.
		if (encoding == null)
			ret = new String(outStr.toByteArray());
		else
			ret = new String(outStr.toByteArray(), encoding);
		outStr.close();
		return ret;
	}

	private static File createTempWorkspace() throws IOException {
		// Create a workspace
		String tempFileDirStr = System.getProperty(OSDT_TEMP_WORKSPACE_DIR);
		if (tempFileDirStr == null) {
			tempFileDirStr = System.getProperty(JAVA_IO_TMPDIR);
		}
		if (tempFileDirStr == null) {
			throw new RuntimeException(
					"Cannot create temporary workspace. Set either the "
							+ OSDT_TEMP_WORKSPACE_DIR
							+ " property or use the "
							+ JAVA_IO_TMPDIR
							+ " property (which should be automatically set).");
		}
		File tempFileDir = new File(tempFileDirStr);
		if (_factoryStartupDebug)
			System.out.println("Temp workspace location: " + tempFileDir);
		String workspaceFile = "osdtWorkspace_" + System.getProperty("user.name");
		try {
			// A null suffix gives ".tmp". The prefix is always longer than the three characters
			// createTempFile requires.
			return File.createTempFile(workspaceFile, null, tempFileDir);
		} catch (Exception ex) {
			StringBuffer errorString = new StringBuffer();
			errorString.append("Error creating temp workspace file: '" + workspaceFile + "' in dir: '" + tempFileDir
					+ "'; ");
			errorString.append(OSDT_TEMP_WORKSPACE_DIR + ": " + System.getProperty(OSDT_TEMP_WORKSPACE_DIR));
			errorString.append("; ");
			errorString.append(JAVA_IO_TMPDIR + ": " + System.getProperty(JAVA_IO_TMPDIR));
			IOException ioEx = new IOException(errorString.toString());
			ioEx.initCause(ex);
			throw ioEx;
		}
	}

	/**
	 * Only the first line of ".osdt/.version" is used. An empty file makes nextToken throw
	 * NoSuchElementException.
	 */
	private static String getJarVersion() throws IOException {

		// Open the version file, read it, and return its first line,
		// which is used to name the install area.
		ClassLoader cl = RuntimeFactory.class.getClassLoader();
		String versionPath = OSDT_JAR_ROOT + "/" + OSDT_JAR_ROOT_VERSION;
		InputStream is = cl.getResourceAsStream(versionPath);

		if (is == null) {
			throw new RuntimeException(MessageFormat.format(MessagesApi.getString("RuntimeFactory.CantFindVersion"), //$NON-NLS-1$
					versionPath));
		}

		String content = getStringFromInputStream(is, null);
		StringTokenizer st = new StringTokenizer(content, "\n");
		return st.nextToken();
	}

	private static boolean copyJarContent(File installFile, String contentDir) throws IOException {

		//
		// Copy the content from the Jar to a real file system area
		//
		if (_factoryStartupDebug)
			System.out.println("Unpacking contentDir: " + contentDir);

		ClassLoader cl = RuntimeFactory.class.getClassLoader();
		InputStream is = cl.getResourceAsStream(OSDT_JAR_ROOT + "/" + contentDir);

		//
		// If the content listing isn't there, nothing is copied
		// (the database content is optional).
		//
		if (is == null) {
			return false;
		}

		String content = getStringFromInputStream(is, null);

		if (_factoryStartupDebug)
			System.out.println("Jar content directory: " + content);
		StringTokenizer st = new StringTokenizer(content, "\n");
		while (st.hasMoreElements()) {
			String object = st.nextToken();

			File outputFile = new File(installFile, object);
			// Files already present are skipped. A forced reinstall into an existing area
			// therefore only adds missing files and never overwrites existing ones.
			if (outputFile.exists()) {
				// This file has already been installed
				if (_factoryStartupDebug)
					System.out.println("Object already exists: " + OSDT_JAR_ROOT + object);
				continue;
			}

			// Each listed entry is expected to look like "/plugins/x.jar": it is read from
			// ".osdt/plugins/x.jar" in the jar, and the text between the leading slash and the
			// last slash ("plugins") becomes the subdirectory to create.
			int lastSlash = object.lastIndexOf('/');
			String dir = object.substring(1, lastSlash);
			File installSubDir = new File(installFile, dir);
			if (!installSubDir.exists()) {
				if (_factoryStartupDebug)
					System.out.println("Jar content directory: creating subdir: " + installSubDir);
				if (!installSubDir.mkdirs()) {
					throw new RuntimeException(MessageFormat.format(MessagesApi.getString("RuntimeFactory.CantCreateDirectory"), //$NON-NLS-1$
							installSubDir.toString()));
				}
			}

			if (_factoryStartupDebug)
				System.out.println("Installing object: " + OSDT_JAR_ROOT + object);
			is = cl.getResourceAsStream(OSDT_JAR_ROOT + object);
			if (is == null) {
				throw new RuntimeException("Missing expected file in Jar: " + OSDT_JAR_ROOT + object + "\nContent: "
						+ content);
			}
			OutputStream os = null;
			boolean copied = false;
			try {
				os = new BufferedOutputStream(new FileOutputStream(outputFile), ONE_MEG);
				copyStreams(is, os);
				os.close();
				copied = true;
			} finally {
				is.close();
				if (!copied) {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
						}
					}
					outputFile.delete();
				}
			}
		}

		return true;
	}

	/*
	 * Create a new separate runtime
	 */
	public static RuntimeEngine createRuntime() {
		return createRuntime(0);
	}

	/*
	 * Create a separate runtime, with the given API options
	 */
	public static RuntimeEngine createRuntime(int options) {
		return createRuntime(OSDT_APPLICATION, new String[] {}, options);
	}

	/**
	 * Shutdown the OSGi environment. It will get restarted the next time a runtime is requested
	 */
	public static void shutdownEclipse() {
		synchronized (RuntimeFactory.class) {
			try {
				// _frameworkUrl is set only when a framework bundle was located, so null means no
				// private framework was started. The finally block still runs on this return and
				// clears the cached runtimes and starter class.
				if (_frameworkUrl == null) {
					return;
				}

				Method shutdownMethod = getEclipseStarterClass().getMethod("shutdown");
				shutdownMethod.invoke(null);
			} catch (Throwable ex) {
				RuntimeException newEx = new RuntimeException(
						MessagesApi.getString("RuntimeFactory.FailedToShutdownRuntime") + ex.getMessage(), ex);
				throw newEx;
			} finally {
				// Cleared even when shutdown fails, so the next createRuntime loads the starter
				// through a new class loader.
				_blueprintRuntime = null;
				_currentRuntime = null;
				_eclipseStarterClass = null;
			}
		}
	}

	/**
	 * Reset the utility to start with a fresh framework. This is primarily used for debugging or unit tests.
	 */
	public static void reset() {
		// Zeroes the use count even if runtimes are still held. The nested lock on the same class
		// is reentrant.
		synchronized (RuntimeFactory.class) {
			_runtimeUses = 0;
			shutdownEclipse();
		}
	}

	/**
	 * Release a reference to the runtime that was obtained with createRuntime and return the number of remaining uses
	 */
	public static int closeRuntime() {
		synchronized (RuntimeFactory.class) {
			return --_runtimeUses;
		}
	}

	public static int getRuntimeUses() {
		synchronized (RuntimeFactory.class) {
			return _runtimeUses;
		}
	}

	public static void bundleShutdown() {
		RuntimeEngine runtime = getRuntime();
		if (runtime != null) {
			runtime.close();
		}

		_blueprintRuntime = null;
		_currentRuntime = null;
		_eclipseStarterClass = null;
		_runtimeUses = 0;
	}

	/**
	 * Cached after the first load. _frameworkUrl must already be set by getFrameworkBundleFile;
	 * each load builds a new loader over that single bundle URL with the context class loader as
	 * parent.
	 */
	protected static Class getEclipseStarterClass() throws ClassNotFoundException {
		if (_eclipseStarterClass != null) {
			return _eclipseStarterClass;
		}
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		ChildFirstURLClassLoader frameworkClassLoader = null;
		URL[] osgiURLArray = { _frameworkUrl };
		frameworkClassLoader = new ChildFirstURLClassLoader(osgiURLArray, original);
		_eclipseStarterClass = frameworkClassLoader.loadClass(STARTER);
		return _eclipseStarterClass;
	}

	/**
	 * Create the runtime engine through an internal runtime factory visible to the given class loader, without
	 * starting OSGi
	 */
	protected static RuntimeEngine findRuntimeOnClasspath(ClassLoader cl) {
		try {
			Class reFactoryInternal = null;
			reFactoryInternal = cl.loadClass("com.valtano.transform.runtime.RuntimeFactoryInternal");
			Method m = reFactoryInternal.getMethod("createRuntime");
			// createRuntime is invoked as a static method, so the receiver argument is ignored.
			// Any failure, including the class being absent, yields null.
			return (RuntimeEngine) m.invoke(reFactoryInternal);
		} catch (Exception e) {
		}
		return null;
	}

	protected static RuntimeEngine findRuntimeOnClasspath() {
		// If we find a runtime factory on the classpath, then we start it in
		// that environment
		RuntimeEngine re = findRuntimeOnClasspath(Thread.currentThread().getContextClassLoader());
		if (re != null) {
			return re;
		}

		// Otherwise try the class loader of this class
		return findRuntimeOnClasspath(RuntimeFactory.class.getClassLoader());
	}

	/**
	 * FrameworkUtil is reached by reflection so that this class still loads without OSGi. A
	 * non-null bundle means this class was loaded by a bundle. Any Throwable counts as not in
	 * OSGi.
	 */
	public static boolean inOsgi() {
		try {
			Class fu = RuntimeFactory.class.getClassLoader().loadClass(FRAMEWORK_UTIL);
			Method getBundle = fu.getMethod("getBundle", Class.class);
			Object bundle = getBundle.invoke(null, RuntimeFactory.class);
			if (bundle != null) {
				if (_factoryStartupDebug)
					System.out.println("In Blueprint environment");
				return true;
			}
		} catch (Throwable e) {
		}

		if (_factoryStartupDebug)
			System.out.println("Not in Blueprint environment");
		return false;
	}

	/**
	 * Create a new runtime instance, or return the current one if there is one.
	 */
	protected static RuntimeEngine createRuntime(String application, String[] args, int options) {
		synchronized (RuntimeFactory.class) {
			// System properties are read only when setInitialLogging gave no value. An empty
			// string from either source counts as unset.
			if (_initLoggingContent == null) {
				_initLoggingContent = System.getProperty(OSDT_INIT_LOGGING_CONTENT);
			}
			if (_initLoggingDest == null) {
				_initLoggingDest = System.getProperty(OSDT_INIT_LOGGING_DEST);
			}
			if ((_initLoggingContent != null) && (_initLoggingContent.equals(""))) {
				_initLoggingContent = null;
			}
			if ((_initLoggingDest != null) && (_initLoggingDest.equals(""))) {
				_initLoggingDest = null;
			}
			
			// Turn on startup debug output if OSDT_INIT_DEBUG is set or
			// initial logging content was given
			if (((System.getProperty(OSDT_INIT_DEBUG) != null) && (System.getProperty(OSDT_INIT_DEBUG).length() > 0))
					|| (_initLoggingContent != null)) {
				// Once switched on, startup debug output stays on for the life of the class.
				_factoryStartupDebug = true;
			}

			RuntimeEngine runtime = null;
			// Counted on every call, before any runtime is looked up and whichever path returns
			// it, including the cached one. Each call is meant to be balanced by one closeRuntime.
			_runtimeUses++;

			// Use a current runtime if we have one.
			if (_currentRuntime != null) {
				runtime = (RuntimeEngine) _currentRuntime.get();
				if (_factoryStartupDebug)
					System.out.println("Using current runtime: " + runtime);
			}

			// A cached runtime is reused while the soft reference still holds it; after collection
			// a new one is found or started.
			if (runtime != null) {
				return runtime;
			}

			// Check if there is a runtime on the classpath already
			runtime = findRuntimeOnClasspath();
			if (runtime != null) {
				if (_factoryStartupDebug)
					System.out.println("Created runtime from current Eclipse environment (running tests)");
				return runtime;
			}

			// If we are running inside OSGi, use the runtime that was
			// injected by the Blueprint container.
			if (inOsgi()) {
				// The injection of the runtime may not have happened yet,
				// so we wait a bit.
				int waitCount = 0;
				// Polls for up to 60 rounds of at most 1000 ms each, so about one minute. The
				// notifyAll in setRuntime ends a wait early, and a spurious wakeup just starts
				// another round. setRuntime locks only _blueprintSyncObject and not
				// RuntimeFactory.class, so injection can proceed while this thread holds the class
				// lock.
				while (waitCount++ < 60) {
					runtime = _blueprintRuntime;
					if (runtime == null) {
						// Wait a bit
						synchronized (_blueprintSyncObject) {
							try {
								if (_factoryStartupDebug)
									System.out.println("Waiting for 1000ms for Blueprint runtime to start "
											+ waitCount);
								_blueprintSyncObject.wait(1000);
							} catch (InterruptedException e) {
								// Bail
								if (_factoryStartupDebug)
									System.out.println("Blueprint wait interrupted - throwing");
								throw new RuntimeException(e);
							}
							continue;
						}
					} else {
						if (_factoryStartupDebug)
							System.out.println("Using OSGi/Blueprint started runtime: " + runtime);
						break;
					}
				}

				// Inside OSGi a private framework is never started; a missing injection after the
				// wait is an error.
				if (runtime == null) {
					throw new RuntimeException(
							"Blueprint runtime server did not register, check the status of the bundle: " + RUNTIME_API_PLUGIN_ID);
				}
			}

			if (runtime == null) {
				if (_factoryStartupDebug)
					System.out.println("Starting private OSGi environment");

				runtime = initEclipseEnvironment(application, args, options);

			}

			// May be null if the runtime object could not be created
			_currentRuntime = new SoftReference<RuntimeEngine>(runtime);

			return runtime;
		}
	}

	/**
	 * The numeric order of the states is relied on by the "<" and "<=" checks in
	 * getFrameworkBundleFile and initEclipseEnvironment, so the values must stay ascending.
	 */
	private static class InstallStatus {
		public static final int NOT_KNOWN = 0;

		public static final int NEED_FORCE_INSTALL = 1;

		public static final int INSTALLED = 2;

		public int _installState;

		@Override
		public String toString() {
			switch (_installState) {
			case NOT_KNOWN:
				return "NOT_KNOWN";
			case NEED_FORCE_INSTALL:
				return "NEED_FORCE_INSTALL";
			case INSTALLED:
				return "INSTALLED";
			}
			return "??? invalid install status: " + _installState;
		}
	}

	/**
	 * Install the framework if needed
	 */
	private static File doInstall(String homeVar, InstallStatus installStatus) throws Exception {
		String jarVersion = getJarVersion();

		if (_factoryStartupDebug)
			System.out.println("JAR version: " + jarVersion);

		// Lookup order for the install directory: the ODT_INSTALL_DIR property, then
		// OSDT_TEMP_DIRECTORY, then the default temp directory. The homeVar assignments are local
		// to this method.
		String tempDirProp = OSDT_INSTALL_DIR;
		String tempDirString = System.getProperty(tempDirProp);
		if (tempDirString == null) {
			// Not found, use the temp directory if any
			tempDirProp = OSDT_TEMP_DIRECTORY;
			tempDirString = System.getProperty(tempDirProp);
			homeVar = OSDT_TEMP_DIRECTORY;
		} else {
			homeVar = OSDT_INSTALL_DIR;
		}

		File tempDir;
		if (tempDirString != null) {
			if (_factoryStartupDebug)
				System.out.println("Using install directory (" + tempDirProp + "): " + tempDirString);
			tempDir = new File(tempDirString);

			if (!tempDir.exists()) {
				if (!tempDir.mkdirs()) {
					throw new RuntimeException("Unable to create install directory specified (" + tempDirProp
							+ "): " + tempDirString);
				}
			}
		} else {
			homeVar = "<default location>";
			// The temp file only serves to find the default temp directory; it is deleted at once.
			File tempFile = File.createTempFile("osdtInstallJunk_" + System.getProperty("user.name"), null);
			tempDir = tempFile.getParentFile();
			tempFile.delete();
			if (_factoryStartupDebug)
				System.out.println("Using install directory: " + tempDir);
		}

		// Look to see there is a content_db. If there is, the install area
		// gets a "db" suffix.
		String installSuffix = "";
		ClassLoader cl = RuntimeFactory.class.getClassLoader();
		InputStream is = cl.getResourceAsStream(OSDT_JAR_ROOT + "/" + OSDT_JAR_ROOT_CONTENT_DB);
		if (is != null) {
			is.close();
			installSuffix = "db";
		}

		// For example user "u", jar version "3.2" and a present content_db give
		// "osdtInstall_u_3.2db" under the chosen directory.
		File installFile = new File(tempDir, "osdtInstall_" + System.getProperty("user.name") + "_" + jarVersion
				+ installSuffix);

		String installArea = installFile.toURI().toURL().toString();
		// An existing area for the same user, version and suffix is reused as is, unless the
		// framework could not be found there earlier (NEED_FORCE_INSTALL).
		if (installFile.exists() && (installStatus._installState != InstallStatus.NEED_FORCE_INSTALL)) {
			// The framework version is already installed
			if (_factoryStartupDebug)
				System.out.println("Assuming install area exists at: " + installArea + " is: " + installStatus);
			installStatus._installState = InstallStatus.INSTALLED;
		} else {
			// The framework either needs to be installed, or reinstalled
			// because we couldn't find the framework files in it.

			installFile.mkdirs();

			long startTime = System.currentTimeMillis();

			if (_factoryStartupDebug)
				System.out.println("Creating install area at: " + installArea);

			// Copy all the Jar files out
			if (!copyJarContent(installFile, OSDT_JAR_ROOT_CONTENT)) {
				throw new RuntimeException(MessagesApi.getString("RuntimeFactory.CantFindClasses")); //$NON-NLS-1$
			}

			copyJarContent(installFile, OSDT_JAR_ROOT_CONTENT_DB);

			installStatus._installState = InstallStatus.INSTALLED;
			if (_factoryStartupDebug)
				System.out.println("Completed install into: " + installArea + " time used: "
						+ (System.currentTimeMillis() - startTime));
			if (_factoryStartupDebug)
				System.out.println("is: " + installStatus);
		}

		return installFile;
	}

	/**
	 * Determine the actual framework bundle to use
	 */
	private static boolean getFrameworkBundleFile(String home, String homeVar, InstallStatus installStatus,
			String installArea) throws IOException {
		// Locate the plugin directory, the location of the framework
		// jar (org.eclipse.osgi*.jar) is required.

		File fileHome;
		// home is either a plain path or a "file:" URL; doInstall yields the URL form, for example
		// "file:/tmp/osdtInstall_u_3.2/".
		if (!home.toLowerCase().startsWith("file:")) {
			fileHome = new File(home);
		} else {
			URL url = new URL(home);
			fileHome = new File(url.getFile());
		}

		if (_factoryStartupDebug)
			System.out.println("Looking for installation at: " + fileHome);
		File plugins = new File(fileHome.getCanonicalPath() + File.separator + "plugins");
		// When home has no plugins directory, the install area's plugins directory is tried
		// instead, if one was given.
		if (!plugins.exists()) {
			//
			// Find plugins in install area
			//
			if (installArea != null) {
				plugins = new File(installArea + File.separator + "plugins");
			}
		}

		String framework = null;
		// If the home directory was specified, it must have the plugins for
		// any software that gets installed there.
		File[] files = plugins.listFiles();
		// listFiles returns null when the directory is missing. Before an install this asks the
		// caller to install; afterwards it is fatal.
		if (files == null) {
			if (installStatus._installState < InstallStatus.INSTALLED) {
				return false;
			} else {
				// If we are in this state, then we are going to fail
				throw new RuntimeException(MessageFormat.format(MessagesApi.getString("RuntimeFactory.UnableFindPluginsFor"), //$NON-NLS-1$
						homeVar, home));
			}
		}

		for (int i = 0; i < files.length; i++) {
			// The first file whose name starts with "org.eclipse.osgi_" wins. listFiles has no
			// defined order, so with several versions present the choice is not fixed. As a side
			// effect _frameworkUrl is set for getEclipseStarterClass.
			if (files[i].getName().startsWith(FRAMEWORK_BUNDLE_NAME + "_")) {
				try {
					framework = files[i].getAbsolutePath();
					_frameworkUrl = files[i].toURL();
					if (_factoryStartupDebug) {
						System.out.println("OSGI framework location: " + framework);
						System.out.println("OSGI framework location URL: " + _frameworkUrl);
					}
					// found it - done
					return true;
				} catch (MalformedURLException e) {
					throw new RuntimeException("Error converting file to URL: " + files[i], e);
				}
			}
		}

		// Can't find the framework
		// Try once more with an install if not done yet
		if ((framework == null) || (_testPluginError)) {
			if (installStatus._installState < InstallStatus.INSTALLED) {
				return false;
			}
			// Already installed - give up
			throw new RuntimeException(MessageFormat.format(MessagesApi.getString("RuntimeFactory.UnableFindPluginsAt"), //$NON-NLS-1$
					homeVar, home));
		}

		return false;
	}

	/**
	 * Initialize the OSGi environment: locate or install the framework, set up the startup properties, start the
	 * framework in a new class loader and create the runtime object.
	 */
	private static RuntimeEngine initEclipseEnvironment(String application, String[] args, int options) {
		try {
			
			// Dump the startup environment
			if (_factoryStartupDebug) {
				System.out.println(RuntimeFactory.ODT_DEV_WORKSPACE_VAR + ": "
						+ System.getProperty(RuntimeFactory.ODT_DEV_WORKSPACE_VAR));
				System.out.println(RuntimeFactory.OSDT_HOME_VAR + ": " + System.getProperty(RuntimeFactory.OSDT_HOME_VAR));
				System.out.println(RuntimeFactory.ODT_LICENSE_DIR + ": "
						+ System.getProperty(RuntimeFactory.ODT_LICENSE_DIR));
				System.out.println(RuntimeFactory.OSGI_INSTANCE_AREA + ": "
						+ System.getProperty(RuntimeFactory.OSGI_INSTANCE_AREA));
				System.out.println(RuntimeFactory.OSGI_INSTALL_AREA + ": "
						+ System.getProperty(RuntimeFactory.OSGI_INSTALL_AREA));
				System.out.println(RuntimeFactory.OSGI_DEV + ": "
						+ System.getProperty(RuntimeFactory.OSGI_DEV));
				System.out.println(RuntimeFactory.OSGI_ADAPTOR + ": "
						+ System.getProperty(RuntimeFactory.OSGI_ADAPTOR));
				System.out.println(RuntimeFactory.OSDT_INSTALL_DIR + ": "
						+ System.getProperty(RuntimeFactory.OSDT_INSTALL_DIR));
				System.out.println(RuntimeFactory.OSDT_TEMP_WORKSPACE_DIR + ": "
						+ System.getProperty(RuntimeFactory.OSDT_TEMP_WORKSPACE_DIR));
				System.out.println(RuntimeFactory.JAVA_IO_TMPDIR + ": "
						+ System.getProperty(RuntimeFactory.JAVA_IO_TMPDIR));
				System.out.println("user.dir: " + System.getProperty("user.dir"));
				System.out.println("Classpath: " + System.getProperty("java.class.path"));
			}

			List<String> osgiList = new ArrayList<String>();
			Enumeration<String> it = (Enumeration<String>) System.getProperties().propertyNames();
			while (it.hasMoreElements()) {
				String propKey = it.nextElement();
				if (propKey.startsWith("osgi")) {
					if (_factoryStartupDebug)
						System.out.println(propKey + ": " + System.getProperty(propKey));
					osgiList.add(propKey);
				}
			}

			// Set up the startup properties according to whatever we were
			// passed and the standard eclipse properties

			String workspace = null;
			// In dev mode the given instance area is only passed on through ODT_DEV_WORKSPACE, and
			// a temporary workspace is used for the framework itself.
			if (System.getProperty(OSGI_INSTANCE_AREA) != null) {
				// A location for the workspace was specified.
				if (System.getProperty(OSGI_DEV) != null) {
					// We are running from the IDE in dev mode.
					System.setProperty(RuntimeFactory.ODT_DEV_WORKSPACE_VAR,
							System.getProperty(OSGI_INSTANCE_AREA));
				} else {
					// A workspace was specified, but it wasn't in dev mode.
					// Use the workspace specified.
					workspace = System.getProperty(OSGI_INSTANCE_AREA);
				}
			}

			// Only set again below if a temporary workspace is used
			System.clearProperty(RuntimeFactory.OSDT_RESET_WORKSPACE);
			if (workspace == null) {
				// We had no workspace location or we had specified dev mode
				// so we need a temp workspace
				File tempWorkspace = null;
				// createTempFile reserves a unique name such as "osdtWorkspace_<user>NNNN.tmp".
				// The file is deleted so that only the path is kept as the workspace location.
				tempWorkspace = createTempWorkspace();
				tempWorkspace.delete();
				workspace = tempWorkspace.toURI().toURL().toString();
				// Mark the workspace as temporary
				System.setProperty(RuntimeFactory.OSDT_RESET_WORKSPACE, "true");

				if (_factoryStartupDebug)
					System.out.println("Creating temporary workspace: " + workspace);
			}

			// See if OSDT_HOME was specified
			String homeVar = RuntimeFactory.OSDT_HOME_VAR;
			String home = System.getProperty(RuntimeFactory.OSDT_HOME_VAR);

			String configurationArea = null;

			// Without OSDT_HOME, use the test install area as home if one is given

			if (home == null && System.getProperty(RuntimeFactory.OSDT_TEST_INSTALL_AREA) != null) {
				System.out.println(MessageFormat.format(MessagesApi.getString("RuntimeFactory.UsingOsgiInstall"), //$NON-NLS-1$
						OSDT_HOME_VAR, OSDT_TEST_INSTALL_AREA));
				home = System.getProperty(RuntimeFactory.OSDT_TEST_INSTALL_AREA);
				homeVar = RuntimeFactory.OSDT_TEST_INSTALL_AREA;
			}

			// We remember if we have done the install and if we have
			// found the framework. If we discover that the framework is not
			// available we will reinstall it.
			InstallStatus installStatus = new InstallStatus();

			// Find the framework that we need
			while (installStatus._installState != InstallStatus.INSTALLED) {

				if (_factoryStartupDebug)
					System.out.println("is (top of loop): " + installStatus);

				String installArea = null;
				if (System.getProperty(OSDT_TEST_INSTALL_AREA) != null) {
					installArea = System.getProperty(RuntimeFactory.OSDT_TEST_INSTALL_AREA);
					if (_factoryStartupDebug)
						System.out.println("Looking for installation at OSDT_TEST_INSTALL_AREA: "
								+ installArea);
				}
				
				// If there is no home location set, then we need to install.
				// OSDT_FORCE_TEMP_INSTALL overrides OSDT_HOME for the install if it is specified.
				if (home == null
						|| System.getProperty(RuntimeFactory.OSDT_FORCE_TEMP_INSTALL) != null) {
					// Do an install to a temp directory
					File installFile = doInstall(homeVar, installStatus);

					home = installFile.toURI().toURL().toString();

					if (_factoryStartupDebug)
						System.out.println("is (after doInstall): " + installStatus);

					// The full path to the actual install area
					installArea = new File(installFile.toURI().getSchemeSpecificPart()).getAbsolutePath();
					// Create a temp directory to use for configuration files
					File configurationAreaFile = RuntimeFactoryHelper.createTempConfigurationArea(installFile);
					// An URL to the configuration area
					configurationArea = configurationAreaFile.toURI().toURL().toString();
				}

				// Find the framework bundle; if it is not found, install
				// again and retry
				if (!getFrameworkBundleFile(home, homeVar, installStatus, installArea)) {
					if (installStatus._installState <= InstallStatus.INSTALLED) {
						// The framework couldn't be located, install again
						home = null;
						installStatus._installState = InstallStatus.NEED_FORCE_INSTALL;

						if (_factoryStartupDebug)
							System.out.println("is (after getFramework): " + installStatus);
						// Try again
						continue;
					} else {
						// Should not be here
						throw new RuntimeException("Bug - should not be here");
					}
				}

				// This will cause use to exit this while loop
				installStatus._installState = InstallStatus.INSTALLED;
				if (_factoryStartupDebug)
					System.out.println("is (done): " + installStatus);
			}

			// Setup initial properties to start the framework
			Map p = new HashMap();

			// Clear out the OSGi properties that were set in the environment
			for (String s1 : osgiList) {
				if (_factoryStartupDebug)
					System.out.println("Ignoring OSGI property: " + s1
							+ " which was specified in the environment (this is normal)");
				p.put(s1, null);
			}

			// Keep the framework running after the application returns
			p.put("osgi.noShutdown", "true");

			// The main application.
			p.put("eclipse.application", application);

			if (workspace != null) {
				p.put(OSGI_INSTANCE_AREA, workspace);
				p.put(RuntimeFactory.ODT_DEV_WORKSPACE_VAR, System
						.getProperty(RuntimeFactory.ODT_DEV_WORKSPACE_VAR));

				// If valtano.resetWorkspace has a value, the workspace is
				// temporary, so set it to the workspace location
				if (System.getProperty(RuntimeFactory.OSDT_RESET_WORKSPACE) != null) {
					// Replaces the "true" marker with the workspace URL, so readers see either no
					// value or the temporary location.
					System.setProperty(RuntimeFactory.OSDT_RESET_WORKSPACE, workspace);
				}
			} else {
				p.put(OSGI_INSTANCE_AREA, null);
			}

			if (home != null) {
				p.put(OSGI_INSTALL_AREA, home);
			} else {
				p.put(OSGI_INSTALL_AREA, null);
			}

			if (configurationArea != null) {
				p.put(OSGI_CONFIGURATION_AREA, configurationArea);
			}

			// Location of the framework code
			p.put(OSGI_FRAMEWORK, _frameworkUrl.toString());

			// Specify the framework is not running packaged as jars
			p.put(OSGI_FRAMEWORK_SHAPE, FRAMEWORK_SHAPE_FOLDER);

			// Use the base adaptor
			p.put(OSGI_ADAPTOR, ADAPTOR);

			if (System.getProperty(OSDT_OSGI_PARENTCLASSLOADER) != null) {
				// Use the parent class loader that was specified
				p.put("osgi.parentClassloader", System.getProperty(OSDT_OSGI_PARENTCLASSLOADER));
			} else {
				// By default use the framework class loader as parent
				p.put("osgi.parentClassloader", "fwk");
			}

			// Asks the framework to start with a clean configuration cache on every start.
			p.put("osgi.clean", "true");

			// Don't look at system properties
			p.put("osgi.framework.useSystemProperties", "false");

			if (_factoryStartupDebug)
				System.out.println("Starting with properties: " + p);

			ClassLoader original = Thread.currentThread().getContextClassLoader();
			try {
				// The context class loader is restored once the framework is started

				Class eclipseStarterClass = getEclipseStarterClass();

				// Set the startup properties
				Method setInitialProperties = eclipseStarterClass.getMethod("setInitialProperties", Map.class);
				setInitialProperties.invoke(null, p);
				if (_factoryStartupDebug)
					System.out.println("setInitialProperties completed");

				// Start the framework
				Method runMethod = eclipseStarterClass.getMethod("startup", new Class[] { String[].class, Runnable.class });
				String[] startArgs;
				if (System.getProperty(RuntimeFactory.OSDT_DEBUG) != null) {
					// Debug flags are appended after the caller's arguments; for example ["-x"]
					// becomes ["-x", "-debug", "-consoleLog"].
					startArgs = new String[args.length + 2];
					int i;
					for (i = 0; i < args.length; i++) {
						startArgs[i] = args[i];
					}
					startArgs[i++] = "-debug";
					startArgs[i++] = "-consoleLog";
				} else {
					startArgs = args;
				}
				// The second argument is startup's Runnable parameter; null is passed.
				runMethod.invoke(null, new Object[] { startArgs, null });
				if (_factoryStartupDebug)
					System.out.println("Eclipse started");
				runMethod = eclipseStarterClass.getMethod("run", new Class[] { Object.class });

				RuntimeEngine runtime = createRuntimeObject(runMethod, options);
				if (_factoryStartupDebug)
					System.out.println("Started: " + runtime);
				return runtime;

			} catch (InvocationTargetException ite) {
				// This is the real exception
				Throwable t = ite.getTargetException();
				if (t == null) {
					t = ite;
				}
				RuntimeException rt = new RuntimeException(t.getMessage());
				rt.initCause(t);
				throw rt;
			} catch (Throwable e) {
				if (_factoryStartupDebug) {
					System.out.println("Failed to start: " + e);
					e.printStackTrace(System.out);
				}
				RuntimeException ex = new RuntimeException(
						MessageFormat.format(MessagesApi.getString("RuntimeFactory.FailedToStart"), homeVar, home), e); //$NON-NLS-1$
				if (ex.getCause() == null) {
					ex.initCause(e);
				}
				throw ex;
			} finally {
				// Restored whatever happens, so the calling thread keeps its own context class
				// loader after starting the framework or failing to.
				Thread.currentThread().setContextClassLoader(original);
			}
		} catch (Exception ex) {
			RuntimeException newEx = new RuntimeException(
					MessagesApi.getString("RuntimeFactory.UnableToStartRuntime") + ex.getMessage(), ex);
			throw newEx;
		}
	}

	/**
	 * Create a runtime instance by running the started framework's application.
	 */
	private static RuntimeEngine createRuntimeObject(Method starterRunMethod, int options) {
		ClassLoader original = Thread.currentThread().getContextClassLoader();
		try {
			Object obj = null;
			RuntimeEngine rti = null;

			// Runs the application named by "eclipse.application", with a null argument; its
			// return value is expected to be the runtime.
			obj = starterRunMethod.invoke(null, new Object[] { null });
			if (obj == null) {
				return null;
			}

			// The check fails if the returned object's class was loaded by a
			// different class loader than RuntimeEngine here
			if (!(obj instanceof RuntimeEngine)) {
				return null;
			}

			rti = (RuntimeEngine) obj;
			// Initial logging is applied only when both content and destination are set.
			if ((_initLoggingContent != null) && (_initLoggingDest != null)) {
				rti.setLogging(_initLoggingContent, _initLoggingDest);
			}				
			rti.initRuntimeApi(options);

			return rti;

		} catch (Exception ex) {
			RuntimeException newEx = new RuntimeException(
					MessagesApi.getString("RuntimeFactory.UnableToStartRuntime") + ex.getMessage(), ex);
			throw newEx;
		} finally {
			Thread.currentThread().setContextClassLoader(original);
		}
	}

	/**
	 * Main method that can be used to start the editor or runtime in an OSGi environment
	 */
	public static void main(String[] args) {

		// See if they've specified either the editor or the runtime.
		String app = null;
		String foundArg = null;
		for (String arg : args) {
			// If both switches are given, the last one decides the application. For example
			// ["-runtime", "a"] starts the command line runtime with ["a"].
			if (arg.equals(OSDT_CLR_SWITCH)) {
				app = OSDT_APP_CL_RUNTIME;
				foundArg = arg;
			} else if (arg.equals(OSDT_CLE_SWITCH)) {
				app = OSDT_APP_CL_EDITOR;
				foundArg = arg;
			}
		}
		if (app == null) {
			System.out.println("Specify either -editor for command line editor or -runtime for command line runtime");
			System.exit(-1);
		}

		// Strip off the above arguments from the argument list
		// so they don't get passed into the OSGi environment
		String[] newArgs = new String[args.length - 1];
		int output = 0;
		for (int i = 0; i < args.length; i++) {
			if (!args[i].equals(foundArg)) {
				newArgs[output++] = args[i];
			}
		}

		createRuntime(app, Arrays.copyOf(newArgs, output), 0);
	}
}
