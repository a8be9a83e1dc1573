/*
 * Exposes a JSON representation's name, preprocessing flag and matching flag by reading each one
 * from the JsonRepConfig it wraps for its whole life.
 */
package org.talend.transform.io.json;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.JsonRepConfig;

public class JsonConfiguration implements RepConfiguration {
    
    private final JsonRepConfig _avscConfig;

    public JsonConfiguration(JsonRepConfig avscConfig) {
        _avscConfig = avscConfig;
    }

    @Override
    public String getName() {
        return _avscConfig.getName();
    }

    public Boolean getPreprocessing() {
        return _avscConfig.getPreprocessing();
    }

    public Boolean getMatching() {
        return _avscConfig.getMatching();
    }

}
