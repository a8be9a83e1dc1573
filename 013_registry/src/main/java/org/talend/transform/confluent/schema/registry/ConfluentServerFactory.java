/*
 * Chooses the ConfluentServer implementation from the host string: a mock for hosts with the mock
 * prefix, otherwise an HTTP client carrying all the given credentials.
 */
package org.talend.transform.confluent.schema.registry;

public class ConfluentServerFactory {

    public static ConfluentServer get(
            String host,
            String key,
            String secret,
            String oauthPoolId,
            String oauthClusterId,
            String oauthToken) {
        // Any "mock:" host gets the default ALL_SCHEMAS mock and every credential is ignored; a
        // null host throws NullPointerException here.
        if (host.startsWith(ConfluentServerMock.PROTOCOL)) {
            return new ConfluentServerMock();
        } else {
            return new ConfluentServerHttp(host)
                    .setApiKey(key)
                    .setApiSecret(secret)
                    .setOauthPoolId(oauthPoolId)
                    .setOauthClusterId(oauthClusterId)
                    .setOauthToken(oauthToken);
        }
    }
}
