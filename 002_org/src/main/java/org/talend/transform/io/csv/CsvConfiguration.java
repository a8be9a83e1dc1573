package org.talend.transform.io.csv;

import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.QuoteMode;

/**
 * The settings of the CSV representation, with their defaults where the settings record leaves them
 * unset: "," as delimiter, '"' as quote, quoting when needed.
 */
public class CsvConfiguration {

    private final CsvRepConfig _repConfig;

    public CsvConfiguration(CsvRepConfig repConfig) {
        _repConfig = repConfig;
    }

    public String getDelimiter() {
        return _repConfig.getDelimiter() == null ? "," : _repConfig.getDelimiter();
    }

    public String getQuoteCharacter() {
        return _repConfig.getQuoteCharacter() == null ? "\"" : _repConfig.getQuoteCharacter();
    }

    public QuoteMode getQuoteMode() {
        return _repConfig.getQuoteMode() == null ? QuoteMode.MINIMAL : _repConfig.getQuoteMode();
    }
}
