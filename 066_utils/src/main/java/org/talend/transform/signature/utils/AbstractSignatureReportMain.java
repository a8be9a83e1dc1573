package org.talend.transform.signature.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.signature.Signature;

/**
 * Base of a command-line reporter that scans one file for signature occurrences and prints record
 * statistics. Subclasses supply the signature and the jar name for the help text.
 */
public abstract class AbstractSignatureReportMain {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractSignatureReportMain.class);

    private static final String OPTION_INPUT = "input";
    private static final String OPTION_HELP = "help";

    private File _inputFile;

    /**
     * Execute.
     * 
     * @param args
     */
    public void execute(String[] args) {
        // Any failure is logged and rethrown unchecked, including a missing or nonexistent input
        // file.
        try {
            Options options = createOptions();
            if (collectOptions(options, args)) {
                report();
            }
        } catch (Exception e) {
            LOG.error("Reporter failure", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Analyze the input file and print the report on the standard output.
     */
    private void report() {
        InputStream stream = null;
        try {
            // The report reads one byte per call, so the large buffer serves most reads from
            // memory instead of going to the file each time.
            stream = new BufferedInputStream(new FileInputStream(_inputFile), //
                    16 * 1024 * 1024 // 16 Mo
            );

            SignatureReport reporter = new SignatureReport(getSignature());
            reporter.report(stream, System.out);
        } catch (IOException e) {
            // Read errors are logged and rethrown, so execute() reports the failure.
            LOG.error("Reporter failed for input file '{}'", _inputFile, e);
            throw new RuntimeException(e);
        } finally {
            // The stream is closed here because the report does not close the stream it is given.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LOG.error("Unable to close input file '{}'", _inputFile, e);
                }
            }
        }
    }

    /**
     * Populate options.
     * 
     * @return
     */
    private Options createOptions() {
        Options options = new Options();

        // print the available options
        Option help = new Option("h", OPTION_HELP, false, "print the options available");
        options.addOption(help);

        // file to analyze
        Option inputFile = new Option("i", OPTION_INPUT, true, "file to be analyzed");
        options.addOption(inputFile);

        return options;
    }

    /**
     * Collect options from command line into internal variables.
     * 
     * @param options
     * @param args
     * @throws Exception
     */
    private boolean collectOptions(Options options, String[] args) throws Exception {
        // With no arguments, only help is printed and nothing is analyzed.
        if (args != null && args.length > 0) {
            CommandLineParser parser = new DefaultParser();
            CommandLine line = parser.parse(options, args);
            return processLine(line, options);
        }
        produceHelp(options);
        return false;
    }

    /**
     * Process the command line.
     * 
     * @param line
     * @param options
     * @return false if help was requested and nothing further needs to be executed
     */
    private boolean processLine(CommandLine line, Options options) throws Exception {
        // Help is checked first, so "-h" works without the mandatory input option.
        if (line.hasOption(OPTION_HELP)) {
            produceHelp(options);
            return false;
        }

        if (line.hasOption(OPTION_INPUT)) { // file to analyze
            setInputFile(line.getOptionValue(OPTION_INPUT).trim());
        } else {
            // This throws, since the input file is mandatory.
            setInputFile(null);
        }

        return true;
    }

    /**
     * Display help information.
     * 
     * @param options
     * @throws Exception
     */
    private void produceHelp(Options options) throws Exception {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("java -jar " + getJarName() + " followed by:", options);
    }

    /**
     * Define input file to be analyzed.
     * 
     * @param inputFilePath
     */
    public void setInputFile(String inputFilePath) {
        if (inputFilePath == null) {
            throw new IllegalArgumentException("You must provide a file to analyze");
        }

        File inputFile = new File(inputFilePath);
        if (!inputFile.exists()) {
            throw new IllegalArgumentException("Input file '" + inputFile + "' not found");
        }

        this._inputFile = inputFile;
    }

    public abstract Signature getSignature();

    public abstract String getJarName();
}
