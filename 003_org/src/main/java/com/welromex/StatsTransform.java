/*
 * Runs XSLT transformations under a rule trace listener to gather statistics and then builds a
 * report from the results. doTransform(String[], String) reads a stats XML file. When -stats is
 * absent it first copies a bundled default into the working directory. Each group element in that
 * file becomes a StatsGroup, and each of the group's case children becomes a StatsCase. Every case
 * then runs through doTransform(StatsCase, CommandLineOptions), which writes the case's output,
 * explain and stats files under the case directory. After all cases, bundled resources listed by
 * entries() are copied into a statistics directory, and doSimpleTransform applies makeStats.xsl to
 * the stats file. The processor and repeat fields inherited from Transform are shared across these
 * runs, so a processor built for one case stays in use for later cases that have no config file.
 */
package com.welromex;

import com.welromex.trans.StatsCommandLineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.Version;
import net.sf.saxon.expr.instruct.TerminationException;
import net.sf.saxon.lib.FeatureKeys;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.lib.StandardLogger;
import net.sf.saxon.lib.TraceListener;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.XsltCompiler;
import net.sf.saxon.s9api.XsltExecutable;
import net.sf.saxon.trace.AbstractTraceListener;
import net.sf.saxon.trace.RuleTraceListener;
import net.sf.saxon.trans.CommandLineOptions;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.LicenseException;
import net.sf.saxon.trans.PackageLibrary;
import net.sf.saxon.trans.XPathException;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import sun.net.www.protocol.file.FileURLConnection;

/**
 * Extends Saxon's command-line Transform to reuse its option handling, its quit and badUsage
 * exits, and processFile.
 */
public class StatsTransform extends net.sf.saxon.Transform {
    public static void main (String[] args) throws Exception {
        new StatsTransform().doTransform(args, "java com.welromex.StatsTransform");
    }

    /**
     * Registers -stats on top of the inherited options; doTransform calls this before
     * setActualOptions so the argument list may carry a -stats value.
     */
    public void setPermittedOptions(StatsCommandLineOptions options) {
        super.setPermittedOptions(options);
        options.addRecognizedOption("stats", 2, "Set statistics gathering options");
    }
    
    
    /**
     * Holds the cases of one group element in document order; doTransforms runs them one after
     * another against the same StatsTransform, so they share its processor field.
     */
    public class StatsGroup {
      List<StatsCase> scl;
      StatsGroup(XPathCompiler xpc, NodeInfo n, StatsCommandLineOptions options) throws SaxonApiException, XPathException, URISyntaxException {
        // The relative path case selects only the direct case children of the group node, so case
        // elements nested deeper are not picked up.
        XdmValue res = xpc.evaluate("case", new XdmNode(n));
        SequenceIterator si = res.getUnderlyingValue().iterate();
        scl = new ArrayList<StatsCase>();
        // Walks the underlying Saxon sequence until next() returns null; the path selects
        // elements, so each item is a node and the NodeInfo cast holds.
        for (Item i = si.next() ; i != null; i=si.next()) {
          scl.add(new StatsCase(xpc, (NodeInfo)i, options));
        }
      }

      /**
       * Fallback group holding a single case built on the default statsTransform directory.
       */
      StatsGroup(StatsCommandLineOptions options) throws URISyntaxException {
          scl = new ArrayList<StatsCase>();
          scl.add(new StatsCase(options));
      }

      public void doTransforms(StatsTransform st, StatsCommandLineOptions options) {
        for (StatsCase sc: scl) {
          sc.doTransforms(st, options); 
        }
      }
    }
    /**
     * Describes one run: the case directory and the files derived from it, plus an optional
     * stylesheet URI from the xsl attribute that overrides -xsl.
     */
    public class StatsCase {
        public URI getConfig() {
            return config;
        }

        public URI getExplain() {
            return explain;
        }

        public URI getOut() {
            return out;
        }

        public URI getStats() {
            return stats;
        }

        /**
         * Directory URI of the case; init resolves every other file URI below against it.
         */
        URI base;
        URI config;
        URI explain;
        URI out;
        URI stats;
        public URI source;
        /**
         * Stylesheet from the case's xsl attribute; null when the attribute is absent, and then
         * the -xsl option is used.
         */
        public URI xsl;
        
        /**
         * Returns null for the default case, whose config is cleared after init, so doTransform
         * builds or reuses a processor instead of reading a configuration file.
         */
        public String getConfigFile(){
          if (config==null) {return null;}
            return config.toString();
        }

        /**
         * Resolves fixed file names against base by URI resolution, so base needs a trailing
         * slash: base runs/a/ gives runs/a/config.xml, while runs/a gives runs/config.xml because
         * the last segment is replaced. The -o value names the output file relative to base and
         * defaults to out.xml.
         */
        public void init(URI base, StatsCommandLineOptions options) {
            this.base = base;
            config = base.resolve("config.xml");
            explain = base.resolve("explain.xml");
            String o = options.getOptionValue("o");
            out = base.resolve(o==null ? "out.xml" : o);
            stats = base.resolve("stats.xml");
        }
  
        /**
         * Builds a case from a case element: dir is required and gives the base directory, and xsl
         * is optional. Both strings are parsed as URIs, so a malformed value raises
         * URISyntaxException out of the StatsGroup constructor.
         */
        StatsCase(XPathCompiler xpc, NodeInfo n, StatsCommandLineOptions options) throws SaxonApiException, XPathException, URISyntaxException {
          XdmValue res = xpc.evaluate("@dir", new XdmNode(n));
          // A case without dir has no directory for its files, so construction fails with an
          // XPathException that doTransform(String[], String) catches and prints.
          if (res.size() == 0) {
            throw new XPathException("no @dir on <case> element");
          }
          XdmValue xslN = xpc.evaluate("@xsl",  new XdmNode(n));
          if (xslN.size() != 0) {
              xsl = new URI(xslN.itemAt(0).getStringValue());
          }
          String u = res.itemAt(0).getStringValue();
          init(new URI(u), options);
        }
  
        /**
         * Default case rooted at the relative directory statsTransform under the current
         * directory, created if missing; the trailing slash in the URI keeps the resolved files
         * inside it.
         */
        StatsCase(StatsCommandLineOptions options) throws URISyntaxException {
            String fname = "statsTransform";
            File f = new File(fname);
            if (!f.exists()) {
                f.mkdir();
            }
            init(new URI(fname+"/"), options);
            // Cleared after init so getConfigFile returns null and no configuration file is read
            // for this case.
            config = null; 
        }

        /**
         * Delegates to the outer StatsTransform so the case runs with that object's shared
         * processor and option state.
         */
        public void doTransforms(StatsTransform st, CommandLineOptions options) {
          st.doTransform(this, options);
        }
    }
    

    /**
     * Gathers statistics for every configured case and then builds the report. An exception while
     * building or running the cases is printed, and post-processing still runs afterwards.
     */
    public void doTransform (String[] args, String command) {

        File dir = new File(System.getProperty("user.dir"));
        dir.toURI();

        // Options are parsed with the stats-aware subclass, and a parse error quits with exit code
        // 2.
        StatsCommandLineOptions options = new StatsCommandLineOptions();
        setPermittedOptions(options);

        try {
            options.setActualOptions(args);
        } catch (XPathException err) {
            quit(err.getMessage(), 2);
        }
        Processor p = new Processor(true);
        XPathCompiler xpc = p.newXPathCompiler();
        new Controller(p.getUnderlyingConfiguration());

        String stats = null;
        InputStream inputStream = null;
        
        List<StatsGroup> sgl = new ArrayList<StatsGroup>();
        List<String> messages = new ArrayList<String>();
        List<ClassLoader> classLoaders = new ArrayList<ClassLoader>();

        // Quits with code 2 unless the default processor passes this licence check, so no case
        // runs without it.
        if (!p.getUnderlyingConfiguration().isLicensedFeature(2)) {
            quit("StatsTransform requires a licenced Saxon-EE", 2);
        }
        // A separate option set holding only the -xsl value is built for the post-processing
        // transform, so the other options given for the cases are not passed to doSimpleTransform.
        CommandLineOptions postOptions = new CommandLineOptions();
        try {
            String xsl = options.getOptionValue("xsl");
            postOptions.setActualOptions(new String[]{"xsl=" + xsl});
        } catch (XPathException e) {
            e.printStackTrace();
        }
        
        try {
            // Without -stats, the bundled stats/stats.default.xml is copied to the working
            // directory and the bundled statsTransform/config.xml into statsTransform/, and that
            // default file drives the run; copy failures are printed and the run goes on.
            stats = options.getOptionValue("stats");
            if(stats == null) {
                stats = "stats.default.xml";
                try {
                    inputStream = Configuration.locateResource("stats/"+stats, messages, classLoaders);
                    copyFile(stats, inputStream);
                    
                    String dest = "statsTransform";
                    File dirF = new File(dir, dest).getCanonicalFile();
                    dirF.mkdirs();
                    String config = dest+"/config.xml";
                    inputStream = Configuration.locateResource("stats/"+config, messages, classLoaders);
                    copyFile( config, inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if(stats!=null) {
                // Parses the stats file. The first child node of the document carries the stats
                // options, and every group element anywhere in the document becomes a StatsGroup
                // in document order.
                NodeInfo n = getConfiguration().buildDocumentTree(new StreamSource(stats)).getRootNode();
                options.setStatsOptions(n.iterateAxis(AxisInfo.CHILD).next());
                XdmValue res = xpc.evaluate("//group", new XdmNode(n));
                SequenceIterator si = res.getUnderlyingValue().iterate();
                for (Item i = si.next() ; i != null; i=si.next()) {
                    sgl.add(new StatsGroup(xpc, (NodeInfo)i, options));
                }
            }
            else {
                sgl.add(new StatsGroup(options));
            }
            
            
            // All groups and cases are built before any of them runs, so one bad case element
            // stops every run, not only its own group.
            for (StatsGroup sg: sgl) {
                sg.doTransforms(this, options);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (XPathException e) {
            e.printStackTrace();
        } catch (SaxonApiException e) {
            e.printStackTrace();
        }        
        System.err.println("****STATUS: Statistics gathering runs completed; beginning post-processing");
        
        try {
            // Report resources go to statistics/ under the working directory: graphics.css, every
            // entry under the Saxonce resource root with its path kept, and every entry under
            // stats/style with the leading stats/ removed.
            File root = new File(System.getProperty("user.dir"), "statistics/");
            root.mkdirs();
            
           InputStream ins = Configuration.locateResource("stats/graphics.css", messages, classLoaders);
            
            copyFile(new File(root, "graphics.css"), ins);
            List<String> saxonCE = entries("Saxonce");
            
            for(String s : saxonCE) {
                // Entry names ending in / are directories and are created. When reading from disk,
                // entries() lists a directory before its files, so the folder exists before
                // copyFile writes into it.
                if(s.endsWith("/")) {
                    File dirF = new File(root, s).getCanonicalFile();
                    dirF.mkdirs();
                }
                else {
                    InputStream ins1 = Configuration.locateResource(s, messages, classLoaders);
                    copyFile(new File(root, s), ins1);
                }
            }
            
            List<String> statsStyle = entries("stats/style");
            for(String s : statsStyle) {
                // Example: stats/style/report.xsl becomes statistics/style/report.xsl.
                String fName = s.replaceAll("^stats/", "");
                if(s.endsWith("/")) {
                    File dirF = new File(root, fName).getCanonicalFile();
                    dirF.mkdirs();
                }
                else {
                    InputStream ins1 = Configuration.locateResource(s, messages, classLoaders);
                    copyFile(new File(root, fName), ins1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.err.println("**: Runtime resources copied successfully");

        boolean usePackage = false;
        // With usePackage false, stats/makeStats.xsl is the report stylesheet.
        String sheet = (usePackage ? "stats/makeStatsPackage.xml" : "stats/makeStats.xsl");
        StreamSource ins = Configuration.locateResourceSource(sheet, messages, classLoaders);
        // The report goes next to the stats file with a trailing .xml replaced, so
        // stats.default.xml gives stats.default.out.xml; a name that does not end in .xml is left
        // unchanged by the pattern.
        String out = stats.replaceAll("\\.xml$", ".out.xml");
        doSimpleTransform(stats, ins, out, postOptions);
    }

    /**
     * Overload that takes a file name, which is resolved against the working directory.
     */
    private void copyFile(String out, InputStream inputStream) throws IOException{
        copyFile(new File(out),inputStream);
    }

    /** Copy the whole of <code>inputStream</code> into <code>destFile</code>. */
    private void copyFile(File destFile, InputStream inputStream) throws IOException {
        // Creates the file if it is absent; FileOutputStream then truncates any existing content,
        // so the result holds exactly the bytes read.
        destFile.createNewFile();
        int len = 20000;
        byte[] buf = new byte[len];
        FileOutputStream fos = new FileOutputStream(destFile);
        int read;
        // Copies in chunks of up to 20000 bytes, writing only the count actually read, until read
        // returns -1 at the end of the stream.
        while ((read = inputStream.read(buf, 0, len)) != -1) {
            fos.write(buf, 0, read);
        }
        // Both streams are closed here, so each call needs a fresh input stream.
        fos.close();
        inputStream.close();
    }

    /** Path are separated by <code>/</code>.
     * @throws IOException */
    private List<String> entries(String root) throws IOException {
        List<String> result = new ArrayList<String>();
        URL url;
        URLConnection urlConnection;
        
        // Looks up every classpath location named root through the system class loader, so one
        // name can yield entries from several jars or directories.
        for(Enumeration<URL> en = ClassLoader.getSystemResources(root); en.hasMoreElements();)
        {
            url = en.nextElement();
            urlConnection = url.openConnection();
            // For a jar, every entry of the whole jar whose name starts with root is taken. The
            // match is on the text prefix, and jar entry names already use / with directory
            // entries ending in /.
            if (urlConnection instanceof JarURLConnection) {
                JarURLConnection urlcon = (JarURLConnection) (urlConnection);
                JarFile jar = urlcon.getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(root)) //filter according to the path
                    {
                        result.add(entry);
                    }
                }
            } else if (urlConnection instanceof FileURLConnection){
                // For a directory on disk, paths are made relative by cutting the canonical prefix
                // and putting root in front. With root stats/style and f at /app/stats/style, the
                // file /app/stats/style/a.css becomes stats/style/a.css, and the directory itself
                // becomes stats/style/.
                String furl = urlConnection.getURL().getFile();
                File f;
                try {
                    // toURI decodes escapes such as %20 that getFile would leave in place; the raw
                    // getFile path is used only when the URL is not a valid URI.
                    f = new File(urlConnection.getURL().toURI());
                } catch (URISyntaxException e) {
                    f = new File(furl);
                }
                List<String> all = listFilesRecursive(f);

                int remove = f.getCanonicalPath().length();
                for(String s : all) {
                    // Backslashes are turned into / so names on Windows take the same form as jar
                    // entry names.
                    result.add((root + s.substring(remove)).replace('\\', '/'));
                }
            }
        }
        return result;
    }

    /** Return path to all of the files underneath <code>root</code>. */
    private List<String> listFilesRecursive(File root) throws IOException {
        List<String> result = new ArrayList<String>();
        // The root comes first, marked with a trailing / when it is a directory, followed by its
        // files and the recursive listing of each subdirectory, so every directory precedes its
        // contents.
        result.add(root.getCanonicalPath() + (root.isDirectory() ? "/" : ""));
        for (File f : root.listFiles())
        {
            String path = f.getCanonicalPath();
            if (f.isDirectory())
            {
                result.addAll(listFilesRecursive(f));
            }
            else
            {
                result.add(path);
            }
        }
        return result;
    }
    
    /**
     * Runs one case: builds or reuses the processor, points the rule trace at the case's stats
     * file, compiles the stylesheet repeat times, writes the explain output and transforms the
     * source into the case's output file. Every error ends in quit.
     */
    public void doTransform(StatsCase sc, CommandLineOptions options) {
        String sourceFileName = null;
        String styleFileName = null;

        String packageCatalogName = null;
        File outputFile = null;
        String outputFileName = null;

        boolean wholeDirectory = false;
        boolean dtdValidation = false;

        String styleParserName = null;

        boolean explain = false;
        String explainOutputFileName = null;

        String additionalSchemas = null;
        Logger traceDestination = null;
        TraceListener traceListener = null;
        boolean closeTraceDestination = false;
        int threadCount = 0;
        // Reset for each case, then taken from the case's configuration when there is one, or from
        // the options when no processor exists yet.
        schemaAware = false;
        
        String configFile = sc.getConfigFile();
        if (configFile != null) {
          try {
            // A case-specific configuration replaces the processor field, so later cases without
            // their own config.xml keep using this processor.
            Configuration config = Configuration.readConfiguration(new StreamSource(configFile));
            initializeConfiguration(config);
            processor = new Processor(config);
            schemaAware = config.isLicensedFeature(2);
          } catch (XPathException e) {
            quit(e.getMessage(), 2);
          }
        }
        if (processor == null && !schemaAware) {
          schemaAware = options.testIfSchemaAware();
        }
        // Reached only when no config file was read and no earlier run left a processor in the
        // field.
        if (processor == null) {
            processor = new Processor(true);
            Configuration config = processor.getUnderlyingConfiguration();
            initializeConfiguration(config);
            config.setVersionWarning(true);
            try {
                setFactoryConfiguration(schemaAware, null);
                CompilerInfo defaultCompilerInfo = config.getDefaultXsltCompilerInfo();
                if (schemaAware) {
                    // Checked before the compiler is marked schema-aware, so a failed licence
                    // check throws here and quits with code 2.
                    config.checkLicensedFeature(2, "schema-aware XSLT", -1);
                    defaultCompilerInfo.setSchemaAware(true);
                } else {
                    defaultCompilerInfo.setSchemaAware(false);
                }

            } catch (Exception err) {
                err.printStackTrace();
                quit(err.getMessage(), 2);
            }
        }
              
        Configuration config = processor.getUnderlyingConfiguration();
        try {
            options.applyToConfiguration(processor);
            // Explain output always goes to the case's explain.xml and the result to its out URI;
            // options do not redirect them here.
            explainOutputFileName = sc.explain.toASCIIString(); 
            explain = true;
            
            outputFileName = sc.out.toASCIIString(); 
            
            // The rule trace listener writes to the case's stats.xml and is installed as a
            // configuration property before newXsltCompiler is called below.
            traceListener = new RuleTraceListener();
            traceDestination = new StandardLogger(new File(sc.stats.toASCIIString()));
            traceListener.setOutputDestination(traceDestination);
            processor.setConfigurationProperty(FeatureKeys.TRACE_LISTENER, traceListener);
            // The trace logger was opened here, so it is closed once processFile returns or the run fails.
            closeTraceDestination = true;
            try {
            
            compiler = processor.newXsltCompiler();
            // Any -quit value other than off leaves allowExit true.
            allowExit = !"off".equals(options.getOptionValue("quit"));

            String value = options.getOptionValue("repeat");
            if (value != null) {
                try {
                    // repeat sets how many times the stylesheet is compiled and is also passed to
                    // the trace listener; a non-numeric value ends in badUsage.
                    repeat = Integer.parseInt(value);
                } catch (NumberFormatException err) {
                    badUsage("Bad number after -repeat");
                }
            }

            value = options.getOptionValue("s");
            if (value != null) {
                sourceFileName = value;
            }
            
            value = options.getOptionValue("t");
            if (value != null) {
                System.err.println(config.getProductTitle());
                System.err.println(Version.platform.getPlatformVersion());
                processor.setConfigurationProperty(FeatureKeys.TIMING, true);
                
                showTime = true;                
            }

            value = options.getOptionValue("xsl");
            if (value != null) {
                styleFileName = value;
            }
            
            // A case's xsl attribute takes precedence over -xsl.
            if (sc.xsl != null) {
                styleFileName = sc.xsl.toString();
            }

            value = options.getOptionValue("?");
            if (value != null) {
                badUsage("");
            }

            // apply any options that are specific to the command line interface
            applyLocalOptions(options, config);

            config.displayLicenseMessage();
            if (schemaAware) {
                config.checkLicensedFeature(2, "schema-aware XSLT", -1);
            }

            if (traceListener instanceof AbstractTraceListener && traceDestination != null) {
                traceListener.setOutputDestination(traceDestination);
            }

            List<Source> sources = new ArrayList<Source>();
            if (sourceFileName != null) {
                // A SAXSource is used only when a source parser is named. Only the first loaded
                // document is transformed.
                boolean useSAXSource = (sourceParserName != null || dtdValidation);
                wholeDirectory = CommandLineOptions.loadDocuments(sourceFileName, useURLs, processor, useSAXSource, sources);
                // This Transform class does the preprocessing
                sources = preprocess(sources);
            }

            // With a single source, the output path must name a file rather than a directory.
            if (outputFileName != null && !wholeDirectory) {
                outputFile = new File(outputFileName);
                if (outputFile.isDirectory()) {
                    quit("Output is a directory, but input is not", 2);
                }
            }

            long startTime = now();

            // -xsl may expand to several stylesheet names, and each is resolved below, but only
            // the first resolved source is compiled.
            List<String> styleFileNames = CommandLineOptions.buildStylesheetFileList(config, styleFileName);
            List<Source> stylesheetSources = new ArrayList<Source>();
            XsltExecutable sheet = null;

            // LOAD STYLESHEET(S)

            if (styleFileNames.size() == 0) {
                quit("No stylesheet file supplied", 2);
            }
            XMLReader styleParser = null;
            for (String sn : styleFileNames) {
                Source styleSource;
                styleFileName = sn;
                // Names that are URIs go through the configured URIResolver, falling back to the
                // system resolver when it returns null. The name - reads from standard input, and
                // any other name must be an existing file.
                if (useURLs || CommandLineOptions.isImplicitURI(styleFileName)) {
                    styleSource = config.getURIResolver().resolve(styleFileName, null);
                    if (styleSource == null) {
                        styleSource = config.getSystemURIResolver().resolve(styleFileName, null);
                    }
                } else if (styleFileName.equals("-")) {
                    if (styleParserName == null) {
                        styleSource = new StreamSource(System.in);
                    } else {
                        if (Version.platform.isJava()) {
                            styleParser = config.getStyleParser();
                            styleSource = new SAXSource(styleParser, new InputSource(System.in));
                        } else {
                            styleSource = new StreamSource(System.in);
                        }
                    }
                } else {
                    File sheetFile = new File(styleFileName);
                    if (!sheetFile.exists()) {
                        quit("Stylesheet file " + sheetFile + " does not exist", 2);
                    }
                    if (styleParserName == null) {
                        styleSource = new StreamSource(sheetFile.toURI().toString());
                    } else {
                        InputSource eis = new InputSource(sheetFile.toURI().toString());
                        styleParser = config.getStyleParser();
                        styleSource = new SAXSource(styleParser, eis);
                    }
                }
                if (styleSource == null) {
                    quit("URIResolver for stylesheet file must return a Source", 2);
                }
                stylesheetSources.add(styleSource);
            }

            compiler.newPackageLibrary();
            PackageLibrary pl = compiler.getPackageLibrary();
            Source styleSource = stylesheetSources.get(0);

            // COMPILE THE STYLESHEET

            for (int j = 0; j < repeat; j++) {
                // With showTime set, each compilation prints one timing line, measured from the
                // end of the previous one.
                if (repeat > 1) {
                    // flush the previously compiled stylesheet out of the cache
                    compiler.setPackageLibrary(pl.copy());
                }

                options.applyStaticParams(compiler);
                sheet = compiler.compile(styleSource);

                if (styleParser != null) {
                    config.reuseStyleParser(styleParser);
                }
                if (showTime) {
                    long endTime = now();
                    System.err.println("Stylesheet compilation time: " + CommandLineOptions.showExecutionTimeNano(endTime - startTime));
                    startTime = endTime;
                }
            }

            if (explain) {
                // Serializes the explanation of the compiled stylesheet as indented XML with
                // two-space indentation and no XML declaration.
                Serializer out;
                if (explainOutputFileName == null) {
                    out = processor.newSerializer(System.err);
                } else {
                    out = processor.newSerializer(new File(explainOutputFileName));
                }

                out.setOutputProperty(Serializer.Property.METHOD, "xml");
                out.setOutputProperty(Serializer.Property.INDENT, "yes");
                out.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
                out.setOutputProperty(Serializer.Property.SAXON_INDENT_SPACES, "2");
                sheet.explain(out);
            }
            
            // With no -s option, the transformation runs with a null source.
            Source source = (sources == null || sources.isEmpty()) ? null : sources.get(0);
            
            ((RuleTraceListener)traceListener).setSourceId(source == null ? null : source.getSystemId());
            ((RuleTraceListener)traceListener).setXslId(styleSource.getSystemId());
            ((RuleTraceListener)traceListener).setRepeat(repeat);

            // The trace listener has been given the source and stylesheet system IDs and the
            // repeat count, and processFile now runs the transformation into outputFile.
            processFile(source, sheet, outputFile, options, traceDestination);
            } finally {
                if (closeTraceDestination) {
                    traceDestination.close();
                }
            }
        } catch (TerminationException err) {
            // TerminationException exits with code 1; every other caught failure exits with code
            // 2.
            quit(err.getMessage(), 1);
        } catch (SaxonApiException err) {
            quit(err.getMessage(), 2);
        } catch (TransformerException err) {
            quit("Transformation failed: " + err.getMessage(), 2);
        } catch (TransformerFactoryConfigurationError err) {
            quit("Transformation failed: " + err.getMessage(), 2);
        } catch (LicenseException err) {
            quit("Transformation failed: " + err.getMessage(), 2);
        } catch (Exception err2) {
            err2.printStackTrace();
            quit("Fatal error during transformation: " + err2.getClass().getName() + ": " +
                    (err2.getMessage() == null ? " (no message)" : err2.getMessage()), 2);
        }
    }
    
    /**
     * Runs the report stylesheet on the stats file with a fresh processor that carries neither the
     * case trace listener nor a case configuration. It replaces the processor field, so that field
     * no longer holds a case's processor.
     */
    public void doSimpleTransform(String sourceFileName, StreamSource styleSource, String outputFileName, CommandLineOptions options) {
        File outputFile = null;
        boolean wholeDirectory = false;

        XsltCompiler compiler = null;
            processor = new Processor(true);
            Configuration config = processor.getUnderlyingConfiguration();

      try {
            // Line numbering is switched on for parsed documents, and bytecode generation is
            // switched off for the compiled stylesheet.
            config.getParseOptions().setLineNumbering(true);
            new CommandLineOptions();

            compiler = processor.newXsltCompiler();
            compiler.setGenerateByteCode(false);
            
            config.displayLicenseMessage();

            List<Source> sources = new ArrayList<Source>();
            if (sourceFileName != null) {
                // The source is loaded as a file name rather than a URL, and without a SAX parser.
                wholeDirectory = CommandLineOptions.loadDocuments(sourceFileName, false, processor, false, sources);
                // This Transform class does the preprocessing
                sources = preprocess(sources);
            }

            if (outputFileName != null && !wholeDirectory) {
                outputFile = new File(outputFileName);
                if (outputFile.isDirectory()) {
                    quit("Output is a directory, but input is not", 2);
                }
            }

            XsltExecutable sheet = null;

            compiler.newPackageLibrary();

            // COMPILE THE STYLESHEET

              sheet = compiler.compile(styleSource);

            // repeat is forced to 1 so processFile transforms once, and the case value is restored
            // after processFile returns normally.
            int savedRepeat = repeat;
            
            repeat = 1;

            Source source = (sources == null || sources.isEmpty()) ? null : sources.get(0);
            processFile(source, sheet, outputFile, options, null);
            repeat = savedRepeat;
        } catch (TerminationException err) {
            quit(err.getMessage(), 1);
        } catch (SaxonApiException err) {
            quit(err.getMessage(), 2);
        } catch (TransformerException err) {
            quit("Transformation failed: " + err.getMessage(), 2);
        } catch (TransformerFactoryConfigurationError err) {
            quit("Transformation failed: " + err.getMessage(), 2);
        } catch (LicenseException err) {
            quit("Transformation failed: " + err.getMessage(), 2);
        } catch (Exception err2) {
            err2.printStackTrace();
            quit("Fatal error during transformation: " + err2.getClass().getName() + ": " +
                    (err2.getMessage() == null ? " (no message)" : err2.getMessage()), 2);
        }
      }
}
