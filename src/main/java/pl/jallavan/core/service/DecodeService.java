/*
 * Posts raw content read from a car registration document to the decode endpoint and returns the
 * parsed AztecEntry.
 */
package pl.jallavan.core.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.jallavan.core.aztec.AztecEntry;
import pl.jallavan.core.client.AutoplusClient;

public class DecodeService extends AutoplusService {


    public DecodeService() {
        super();
    }


    public DecodeService(final AutoplusClient client) {
        super(client);
    }


    public AztecEntry carRegistrationDocument(final String content) throws IOException {
        // A new map per call carries content unchanged under the single key data.
        final Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("data", content);

        return client.post("/decode/car-registration-document", params, AztecEntry.class);
    }
}
