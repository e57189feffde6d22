package pl.jallavan.core.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.jallavan.core.Message;
import pl.jallavan.core.client.AutoplusClient;

/**
 * Message service class used to communicate with Autoplus REST API.
 */
public class MessageService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public MessageService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public MessageService(AutoplusClient client) {
        super(client);
    }

    /**
     * A null message gives an empty map. Otherwise all four keys are put, even with null values,
     * and the car is sent by its id.
     */
    protected Map<Object, Object> createMessageMap(Message message) {
        Map<Object, Object> params = new HashMap<Object, Object>();

        if (message != null) {
            params.put("title", message.getTitle()); //$NON-NLS-1$
            params.put("body", message.getBody()); //$NON-NLS-1$
            params.put("type", message.getType()); //$NON-NLS-1$
            params.put("car", message.getCarId()); //$NON-NLS-1$
        }

        return params;
    }

    /**
     * Send a customer message
     * 
     * @param message
     * @return sent message
     * @throws IOException
     */
    public Message sendCustomerMessage(final Message message) throws IOException {
        StringBuilder uri = new StringBuilder("/customer"); //$NON-NLS-1$
        // The path is the singular /customer/message.
        uri.append("/message"); //$NON-NLS-1$

        Map<Object, Object> params = createMessageMap(message);

        return client.post(uri.toString(), params, Message.class);
    }
}
