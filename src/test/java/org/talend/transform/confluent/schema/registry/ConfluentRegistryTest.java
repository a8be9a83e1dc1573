/*
 * Lists registry schemas through ConfluentServerFactory, which gives a mock server for the host
 * "mock:" and an HTTP client for an http host. The HTTP test runs a local HttpServer that answers
 * /schemas with a fixed one-schema listing and any other path with a 404 error body. The tests
 * check the fields of the listed schemas, that the key and secret travel as basic authentication,
 * and the text of the exception raised for a registry error.
 */
package org.talend.transform.confluent.schema.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.monitor.NullProgressMonitor;

import com.sun.net.httpserver.HttpServer;

/**
 * The schemas of the registry listed through the factory, from the mock and over HTTP.
 */
class ConfluentRegistryTest {

    @Test
    void mockHostListsItsSchemas() {
        ConfluentServer server = ConfluentServerFactory.get("mock:", "key", "secret", null, null, null);
        assertInstanceOf(ConfluentServerMock.class, server);
        List<ConfluentSchema> schemas = new ConfluentSchemaRegistry(server).getAllSchemas(new NullProgressMonitor());
        // The mock holds seven schemas; the one at index 1 is subject s1, version 2, id 3, with
        // three fields.
        assertEquals(7, schemas.size());
        ConfluentSchema s1v2 = schemas.get(1);
        assertEquals("s1", s1v2.getSubject());
        assertEquals(2, s1v2.getVersion());
        assertEquals(3L, s1v2.getId());
        Schema schema = new Schema.Parser().parse(s1v2.getSchema());
        assertEquals(3, schema.getFields().size());
        // Every listed schema must parse as Avro; the parser throws on one that does not.
        for (ConfluentSchema each : schemas) {
            new Schema.Parser().parse(each.getSchema());
        }
    }

    @Test
    void httpListingAndUnknownSubject() throws Exception {
        AtomicReference<String> authorization = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back to build the host.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            // Only the exact path /schemas gets the listing; any other path gets the 404 error
            // body.
            boolean listing = exchange.getRequestURI().getPath().equals("/schemas");
            byte[] body = (listing
                    ? "[{\"subject\":\"orders\",\"version\":1,\"id\":9,\"schema\":\"\\\"string\\\"\"}]"
                    : "{\"error_code\":40401,\"message\":\"Subject not found.\"}").getBytes(StandardCharsets.UTF_8);
            // Holds the header of the latest request; it is checked before the failing request is
            // sent, so it comes from the listing.
            authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            // Giving the body length makes a fixed-length response, matching the single write that
            // follows.
            exchange.sendResponseHeaders(listing ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String host = "http://localhost:" + http.getAddress().getPort();
            ConfluentServer server = ConfluentServerFactory.get(host, "k", "s", null, null, null);
            List<ConfluentSchema> schemas = new ConfluentSchemaRegistry(server).getAllSchemas(new NullProgressMonitor());
            assertEquals("orders", schemas.get(0).getSubject());
            assertEquals(9L, schemas.get(0).getId());
            // key and secret go as basic authentication
            assertEquals("Basic " + Base64.getEncoder().encodeToString("k:s".getBytes()), authorization.get());

            // The 404 response makes server.get throw, with a message that starts with the full
            // URL followed by the registry's error code and message.
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> server.get("subjects/unknown/versions", new NullProgressMonitor()));
            // the registry's error code and message, with the client's own text
            assertTrue(e.getMessage().startsWith("Failed to get " + host + "/subjects/unknown/versions: error 40401, Subject not found."),
                    e.getMessage());
        } finally {
            // Zero means the server stops at once, without waiting for open exchanges.
            http.stop(0);
        }
    }
}
