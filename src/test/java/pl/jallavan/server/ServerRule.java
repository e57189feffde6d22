package pl.jallavan.server;

import org.junit.rules.ExternalResource;

import pl.jallavan.core.client.AutoplusClient;

/**
 * Starts the replacement server on a free loopback port for each test and points the app's
 * server setting at it.
 */
public class ServerRule extends ExternalResource {

    private AutoplusServer server;

    @Override
    protected void before() throws Throwable {
        server = new AutoplusServer(0).start();
        System.setProperty(AutoplusClient.PROPERTY_URL, server.getUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public AutoplusServer get() {
        return server;
    }
}
