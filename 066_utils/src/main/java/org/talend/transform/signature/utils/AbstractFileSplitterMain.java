/*
 * Parses command-line arguments into an input file, output folder, split size, read buffer length
 * and output file name parts, then runs a FileSplitter over the input with those settings. execute
 * drives the flow: createOptions builds the option set, then collectOptions and processLine parse
 * the arguments and pass each value through a validating setter into the fields. Only when they
 * return true does split run. Subclasses supply the Signature that marks where a split may begin
 * and the jar name shown in the usage text, and any failure is logged and rethrown unchecked.
 */
package org.talend.transform.signature.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.signature.Signature;

public abstract class AbstractFileSplitterMain {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractFileSplitterMain.class);

    /**
     * These long option names are the keys processLine uses to look up values, so each must match
     * the long name given in createOptions.
     */
    private static final String OPTION_MAX_SPLIT_SIZE = "splitsize";
    private static final String OPTION_READ_BUF_LEN = "buflen";
    private static final String OPTION_OUTPUT = "output";
    private static final String OPTION_INPUT = "input";
    private static final String OPTION_OUTPUT_FILENAME_PFX = "filenamepfx";
    private static final String OPTION_OUTPUT_FILENAME_EXT = "filenameext";
    private static final String OPTION_HELP = "help";

    /**
     * Kept as a string because the default goes through the same parsing setter as a value typed
     * on the command line.
     */
    private static final String DEFAULT_READ_BUF_LEN = "65535";
    private static final String DEFAULT_OUTPUT_FOLDER = "output";

    private File _inputFile;
    private File _outputFolder;
    /**
     * Has no default and must be given; FileSplitter searches for the signature once the current
     * split plus the bytes just read would exceed it.
     */
    private long _maxSplitSize;
    private int _bufferLength;
    private String _outputFileNamePrefix;
    private String _outputFileNameExtension;

    /**
     * Execute.
     * 
     * @param args
     */
    public void execute(String[] args) {
        try {
            Options options = createOptions();
            // False when there are no arguments or help was requested, so nothing is split in
            // those cases.
            if (collectOptions(options, args)) {
                split();
            }
        } catch (Exception e) {
            // This catches parse errors, IllegalArgumentException from the setters and
            // NumberFormatException from numeric parsing, and wraps each of them unchecked.
            LOG.error("Splitter failure", e);
            throw new RuntimeException(e);
        }
    }

    private void split() {
        try {
            // forceMkdir creates the folder and any missing parents, since setOutputFolder only
            // rejects a path that exists and is not a directory.
            FileUtils.forceMkdir(_outputFolder);
            // The provider names files prefix, then index, then dot and extension; prefix global
            // with extension tff gives global0.tff, global1.tff and so on.
            FileSplitter splitter = new FileSplitter( //
                    _inputFile, getSignature(), //
                    new FileSplitterOutputProvider(_outputFolder, _outputFileNamePrefix, _outputFileNameExtension), //
                    _maxSplitSize, _bufferLength);
            splitter.split();
        } catch (IOException e) {
            // The splitter logs its own read and write errors. Only folder creation errors reach
            // this handler, and they are rethrown unchecked.
            LOG.error("Splitter failed for input file '{}'", _inputFile, e);
            throw new RuntimeException(e);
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
        Option help = new Option("h", "help", false, "print the options available");
        options.addOption(help);

        // file to split
        Option inputFile = new Option("i", OPTION_INPUT, true, "file to be split");
        options.addOption(inputFile);

        // folder receiving the split files
        Option outputFolder = new Option("o", OPTION_OUTPUT, true, "folder receiving the split files");
        options.addOption(outputFolder);

        // split size
        Option maxSplitSize = new Option("s", OPTION_MAX_SPLIT_SIZE, true, "split size in bytes");
        options.addOption(maxSplitSize);

        // read buffer length
        Option bufferLen = new Option("bl", OPTION_READ_BUF_LEN, true, "read buffer length in bytes");
        options.addOption(bufferLen);

        // output file name prefix
        Option outputFileNamePrefix = new Option("pfx", OPTION_OUTPUT_FILENAME_PFX, true,
                "prefix for output file names created");
        options.addOption(outputFileNamePrefix);

        // output file name extension
        Option outputFileNameExtension = new Option("ext", OPTION_OUTPUT_FILENAME_EXT, true,
                "extension for output file names created");
        options.addOption(outputFileNameExtension);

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
        // Null or empty args prints the usage and returns false.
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
        // Help is checked before any setter runs, so a missing or bad input path is not reported
        // when help is asked for.
        if (line.hasOption(OPTION_HELP)) {
            produceHelp(options);
            return false;
        }

        // The option is not marked required, so presence is enforced here: with no input,
        // setInputFile(null) throws.
        if (line.hasOption(OPTION_INPUT)) { // file to split
            setInputFile(line.getOptionValue(OPTION_INPUT).trim());
        } else {
            setInputFile(null);
        }

        if (line.hasOption(OPTION_OUTPUT)) { // folder receiving split files
            setOutputFolder(line.getOptionValue(OPTION_OUTPUT).trim());
        } else {
            setOutputFolder(DEFAULT_OUTPUT_FOLDER);
        }

        // Likewise mandatory, because setMaxSplitSize(null) throws.
        if (line.hasOption(OPTION_MAX_SPLIT_SIZE)) { // max split size
            setMaxSplitSize(line.getOptionValue(OPTION_MAX_SPLIT_SIZE).trim());
        } else {
            setMaxSplitSize(null);
        }

        if (line.hasOption(OPTION_READ_BUF_LEN)) { // read buffer length
            setReadBufferLength(line.getOptionValue(OPTION_READ_BUF_LEN).trim());
        } else {
            setReadBufferLength(DEFAULT_READ_BUF_LEN);
        }

        // This must come after the input is set, because both defaults read _inputFile; input
        // data/global.tff gives prefix global and extension tff.
        if (line.hasOption(OPTION_OUTPUT_FILENAME_PFX)) { // output file name prefix
            setOutputFileNamePrefix(line.getOptionValue(OPTION_OUTPUT_FILENAME_PFX).trim());
        } else {
            setOutputFileNamePrefix(FilenameUtils.getBaseName(_inputFile.toString()));
        }

        if (line.hasOption(OPTION_OUTPUT_FILENAME_EXT)) { // output file name extension
            setOutputFileNameExtension(line.getOptionValue(OPTION_OUTPUT_FILENAME_EXT).trim());
        } else {
            // An input with no extension yields an empty string, and the provider then adds no dot
            // to the file names.
            setOutputFileNameExtension(FilenameUtils.getExtension(_inputFile.toString()));
        }

        return true;
    }

    /**
     * Display help information.
     * 
     * @param options
     */
    private void produceHelp(Options options) throws Exception {
        HelpFormatter formatter = new HelpFormatter();
        // Prints a usage line built from the subclass jar name, followed by the table of options.
        formatter.printHelp("java -jar " + getJarName() + " followed by:", options);
    }

    /**
     * @param inputFilePath path of the file to split
     */
    public void setInputFile(String inputFilePath) {
        if (inputFilePath == null) {
            throw new IllegalArgumentException("You must provide a a file to split");
        }

        File inputFile = new File(inputFilePath);
        // Only existence is checked, so a directory path also passes here.
        if (!inputFile.exists()) {
            throw new IllegalArgumentException("Input file '" + inputFile + "' not found");
        }

        this._inputFile = inputFile;
    }

    /**
     * @param outputFolderPath path of the folder receiving the split files
     */
    public void setOutputFolder(String outputFolderPath) {
        if (outputFolderPath == null) {
            throw new IllegalArgumentException("You must provide a target folder");
        }

        File outputFolderFile = new File(outputFolderPath);
        // A folder that does not exist yet is accepted, because split creates it.
        if (outputFolderFile.exists() && !outputFolderFile.isDirectory()) {
            throw new IllegalArgumentException("Output file '" + outputFolderFile + "' is not a directory");
        }

        this._outputFolder = outputFolderFile;
    }

    /**
     * @param maxSplitSize to set as maxSplitSize
     */
    public void setMaxSplitSize(String maxSplitSize) {
        if (maxSplitSize == null) {
            throw new IllegalArgumentException("You must provide a split size");
        }
        // Non-numeric text throws NumberFormatException; there is no range check, so zero or a
        // negative value is stored as given.
        this._maxSplitSize = Long.parseLong(maxSplitSize);
    }

    /**
     * @param readBufferLength to set as readBufferLength
     */
    public void setReadBufferLength(String readBufferLength) {
        if (readBufferLength == null) {
            throw new IllegalArgumentException("You must provide a read buffer length");
        }
        // This becomes the length of the byte array FileSplitter reads into.
        this._bufferLength = Integer.parseInt(readBufferLength);
    }

    /**
     * @param outputFileNamePrefix to set as outputFileNamePrefix
     */
    public void setOutputFileNamePrefix(String outputFileNamePrefix) {
        if (outputFileNamePrefix == null) {
            throw new IllegalArgumentException("You must provide an output file name prefex");
        }
        this._outputFileNamePrefix = outputFileNamePrefix;
    }

    /**
     * @param outputFileNameExtension to set as outputFileNameExtension
     */
    public void setOutputFileNameExtension(String outputFileNameExtension) {
        // Null or blank is allowed; the provider then leaves off both the dot and the extension.
        this._outputFileNameExtension = outputFileNameExtension;
    }

    /**
     * Called once per split run and handed to FileSplitter to detect where a new split file
     * starts.
     */
    public abstract Signature getSignature();

    /**
     * Used only in the usage line printed by produceHelp.
     */
    public abstract String getJarName();
}
