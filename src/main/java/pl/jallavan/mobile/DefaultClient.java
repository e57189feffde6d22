package pl.jallavan.mobile;

import pl.jallavan.core.client.AutoplusClient;

/**
 * The app's client of the Autoplus REST API, on the server the core client is set up for.
 */
public class DefaultClient extends AutoplusClient {
}
