/*
 * Fetches registry paths over HTTP: get builds the URL from host and path, opens a connection,
 * adds authentication headers and reads the body in 1024-byte chunks while reporting the
 * downloaded size. Credentials come from chained setters and are read by setAuthentication on each
 * get, so they must be set before the call. On a failed request the error body is parsed into a
 * ConfluentServerError so the thrown RuntimeException carries the registry's code and message.
 * Once opened, the connection is disconnected whether the read succeeds or fails.
 */
package org.talend.transform.confluent.schema.registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.common.utils.StringUtils;
import org.talend.transform.org.json.JSONObject;

public class ConfluentServerHttp implements ConfluentServer {

    private final String _host;
    private String _apiKey;
    private String _apiSecret;
    private String _oauthPoolId;
    private String _oauthClusterId;
    private String _oauthToken;

    public ConfluentServerHttp(String host) {
        _host = host;
    }

    @Override
    public String get(String path, ProgressMonitor monitor) {
        URL url = getURL(path);
        monitor.subTask(Messages.get("ConfluentServerHttp.OpeningConnectionSubTask", url));
        HttpURLConnection http = openConnection(url);
        // Headers must be added before getInputStream sends the request; HttpURLConnection rejects
        // request properties once connected.
        setAuthentication(http);
        try {
            monitor.subTask(Messages.get("ConfluentServerHttp.DownloadingSubTask", url));
            // getInputStream throws IOException for an unreachable host or an HTTP error status
            // such as 404, sending control to the catch block; a canceled download makes this
            // return null.
            try (InputStream is = http.getInputStream()) {
                return toString(is, monitor);
            }
        } catch (IOException e) {
            ConfluentServerError error = null;
            // getError already turns a missing or unparsable body into null, so only a failure to
            // close the stream can reach the inner catch.
            try (InputStream es = http.getErrorStream()) {
                error = getError( es );
            } catch (IOException closeError) {
                // ignore failure to close the error stream
            }
            // A parsed error gives a message with the URL, the registry's code and text; otherwise
            // only the URL is reported, and the IOException is kept as cause either way.
            if (error != null) {
                throw new RuntimeException(
                        Messages.get("ConfluentServerHttp.FailedGet", url, error.getErrorCode(), error.getMessage(), e), e);
            } else {
                throw new RuntimeException(
                        Messages.get("ConfluentServerHttp.FailedGetNoError", url), e);
            }
        } finally {
            http.disconnect();
        }
    }

    private void setAuthentication(HttpURLConnection http) {
        // Basic authentication is used only when both key and secret are non-blank; key "k" and
        // secret "s" give "Basic " followed by the Base64 of "k:s". If either is blank, each OAuth
        // header is added only when its own value is non-blank.
        if (!StringUtils.isBlank(_apiKey) && !StringUtils.isBlank(_apiSecret)) {
            String userpass = _apiKey + ":" + _apiSecret;
            // getBytes without a charset encodes the credentials with the platform default
            // charset.
            String basicAuth = "Basic " + new String(Base64.getEncoder().encode(userpass.getBytes()));
            http.setRequestProperty ("Authorization", basicAuth);
        } else { //oauth?
            if (!StringUtils.isBlank(_oauthPoolId)) {
                http.setRequestProperty ("Confluent-Identity-Pool-Id", _oauthPoolId);
            }
            if (!StringUtils.isBlank(_oauthClusterId)) {
                http.setRequestProperty ("target-sr-cluster", _oauthClusterId);
            }
            if (!StringUtils.isBlank(_oauthToken)) {
                http.setRequestProperty("Authorization", "Bearer "+_oauthToken);
            }
        }
        
    }

    private URL getURL(String path) {
        String urlString = _host + "/" + path;
        try {
            return new URI(urlString).toURL();
        } catch (Exception e) {
            throw new RuntimeException(Messages.get("ConfluentServerHttp.InvalidURL", urlString), e);
        }
    }

    
    /**
     * Only creates the connection object; no request goes out until a stream is requested.
     */
    private HttpURLConnection openConnection(URL url) {
        try {
            return (HttpURLConnection)url.openConnection();
        } catch (IOException e) {
            throw new RuntimeException(Messages.get("ConfluentServerHttp.FailedOpen", url), e);
        }
    }

    /**
     * Returns null for a null stream or a canceled monitor, otherwise all bytes read decoded as
     * UTF-8; getError also uses it with a NullProgressMonitor for error bodies.
     */
    public String toString(InputStream is, ProgressMonitor monitor) throws IOException {
        if (is == null) {
            return null;
        }
        try (ByteArrayOutputStream result = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int length;
            long size = 0;
            // The read runs before the cancel test, so a chunk read as cancellation happens is
            // dropped, which is harmless because a canceled download returns null. After reads of
            // 1024 and 300 bytes the reported size is 1324.
            while ((length = is.read(buffer)) != -1  && !monitor.isCanceled()) {
                size += length;
                monitor.subTask(Messages.get("ConfluentServerHttp.DownloadedSubTask", size));
                result.write(buffer, 0, length);
            }
            if (monitor.isCanceled()) {
                return null; // download canceled
            }
            return result.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Expects a JSON object with error_code and message; a null stream, unreadable bytes or
     * invalid JSON all give null, which makes get fall back to the URL-only message.
     */
    public ConfluentServerError getError(InputStream es) {
        if (es == null) {
            return null;
        }
        try {
            String payload = toString(es, new NullProgressMonitor());
            JSONObject json = new JSONObject(payload);
            return new ConfluentServerError(json);
        } catch (Exception e) {
            return null; //unable to read error stream
        }
    }
    
    ////////////////////////////////////////// getters & setters /////////////////////////////////////////
    
    public String getApiKey() {
        return _apiKey;
    }
    
    /**
     * Each setter returns this so the factory can chain them after the constructor.
     */
    public ConfluentServerHttp setApiKey(String apiKey) {
        _apiKey = apiKey;
        return this;
    }
    
    public String getApiSecret() {
        return _apiSecret;
    }
    
    public ConfluentServerHttp setApiSecret(String apiSecret) {
        _apiSecret = apiSecret;
        return this;
    }
    
    public String getOauthPoolId() {
        return _oauthPoolId;
    }
    
    public ConfluentServerHttp setOauthPoolId(String oauthPoolId) {
        _oauthPoolId = oauthPoolId;
        return this;
    }
    
    public String getOauthClusterId() {
        return _oauthClusterId;
    }
    
    public ConfluentServerHttp setOauthClusterId(String oauthClusterId) {
        _oauthClusterId = oauthClusterId;
        return this;
    }
    
    public String getOauthToken() {
        return _oauthToken;
    }
    
    public ConfluentServerHttp setOauthToken(String oauthToken) {
        _oauthToken = oauthToken;
        return this;
    }
    
    public String getHost() {
        return _host;
    }
}
