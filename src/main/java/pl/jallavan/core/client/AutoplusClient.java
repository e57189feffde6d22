package pl.jallavan.core.client;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.jallavan.core.OAuthError;
import pl.jallavan.core.RequestError;
import pl.jallavan.core.error.FormError;
import pl.jallavan.core.feed.EventEntry;
import pl.jallavan.core.feed.FeedEntry;
import pl.jallavan.core.feed.MessageEntry;
import pl.jallavan.core.serviceRecord.ServiceRecord;
import pl.jallavan.core.serviceRecord.ServiceRecordDocument;
import pl.jallavan.core.serviceRecord.ServiceRecordMileage;
import pl.jallavan.core.serviceRecord.ServiceRecordNote;
import pl.jallavan.core.serviceRecord.ServiceRecordPhoto;

/**
 * Client that talks JSON to the Autoplus REST API over HttpURLConnection. The server's base URL
 * is the system property {@value #PROPERTY_URL}, this machine by default.
 */
public class AutoplusClient {

    public static final String PROPERTY_URL = "autoplus.url"; //$NON-NLS-1$

    public static final String DEFAULT_URL = "http://localhost:8080"; //$NON-NLS-1$

    /**
     * The one date form on the wire, e.g. 2014-06-01T10:00:00+0200. Dates without a time or
     * offset are read too.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"; //$NON-NLS-1$

    private static final String[] READ_DATE_FORMATS = { DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", //$NON-NLS-1$
            "yyyy-MM-dd" }; //$NON-NLS-1$

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(FeedEntry.class, new TypedDeserializer(FeedEntry.TYPE_MESSAGE,
                    MessageEntry.class, FeedEntry.TYPE_EVENT, EventEntry.class))
            .registerTypeAdapter(ServiceRecord.class, new TypedDeserializer("note", //$NON-NLS-1$
                    ServiceRecordNote.class, "mileage", ServiceRecordMileage.class, //$NON-NLS-1$
                    "document", ServiceRecordDocument.class, "photo", ServiceRecordPhoto.class)) //$NON-NLS-1$ //$NON-NLS-2$
            .create();

    private final String baseUrl;

    private String clientId;

    private String clientSecret;

    private String oauth2Token;

    public AutoplusClient() {
        String url = System.getProperty(PROPERTY_URL, DEFAULT_URL);
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url; //$NON-NLS-1$
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * The app's client id and secret, which token requests send.
     */
    public AutoplusClient setCredentials(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * The bearer token every later request carries.
     */
    public AutoplusClient setOAuth2Token(String token) {
        oauth2Token = token;
        return this;
    }

    /**
     * Runs for every request before it is sent and writes its headers.
     */
    protected HttpURLConnection configureRequest(HttpURLConnection request) {
        request.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
        if (oauth2Token != null)
            request.setRequestProperty("Authorization", "Bearer " + oauth2Token); //$NON-NLS-1$ //$NON-NLS-2$
        return request;
    }

    public AutoplusResponse get(AutoplusRequest request) throws IOException {
        HttpURLConnection connection = open(request.generateUri(), "GET"); //$NON-NLS-1$
        Object body = read(connection, request.getType());
        String link = connection.getHeaderField("Link"); //$NON-NLS-1$
        return new AutoplusResponse(body, link != null && link.contains("rel=\"next\"")); //$NON-NLS-1$
    }

    /**
     * Posts the params as a JSON body; a null type reads no response body and gives null.
     */
    public <V> V post(String uri, Object params, Type type) throws IOException {
        return send(uri, "POST", params, type); //$NON-NLS-1$
    }

    public <V> V put(String uri, Object params, Type type) throws IOException {
        return send(uri, "PUT", params, type); //$NON-NLS-1$
    }

    public void delete(String uri) throws IOException {
        read(open(uri, "DELETE"), null); //$NON-NLS-1$
    }

    private <V> V send(String uri, String method, Object params, Type type) throws IOException {
        HttpURLConnection connection = open(uri, method);
        if (params != null) {
            byte[] data = GSON.toJson(params).getBytes("UTF-8"); //$NON-NLS-1$
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
            OutputStream output = connection.getOutputStream();
            try {
                output.write(data);
            } finally {
                output.close();
            }
        }
        return read(connection, type);
    }

    private HttpURLConnection open(String uri, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + uri).openConnection();
        connection.setRequestMethod(method);
        return configureRequest(connection);
    }

    /**
     * Reads the body into the type on 2xx; any other status becomes a RequestException carrying
     * the error the body describes.
     */
    private <V> V read(HttpURLConnection connection, Type type) throws IOException {
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300)
                throw new RequestException(parseError(readText(connection.getErrorStream())), status);
            String body = readText(connection.getInputStream());
            if (type == null || status == HttpURLConnection.HTTP_NO_CONTENT || body.length() == 0)
                return null;
            try {
                return GSON.fromJson(body, type);
            } catch (JsonParseException e) {
                throw new IOException("Unreadable response: " + e.getMessage()); //$NON-NLS-1$
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Picks the error class from the body's shape: form errors have children, OAuth errors a
     * string error, the rest an error object.
     */
    protected RequestError parseError(String body) {
        try {
            JsonElement element = new JsonParser().parse(body);
            if (!element.isJsonObject())
                return null;
            JsonObject object = element.getAsJsonObject();
            JsonElement error = object.get("error"); //$NON-NLS-1$
            if (object.has("children")) //$NON-NLS-1$
                return GSON.fromJson(object, FormError.class);
            if (error != null && error.isJsonPrimitive())
                return GSON.fromJson(object, OAuthError.class);
            if (error != null && error.isJsonObject())
                return GSON.fromJson(object, pl.jallavan.core.error.RequestError.class);
        } catch (JsonParseException e) {
            // Not JSON: the status alone describes the error.
        }
        return null;
    }

    private static String readText(InputStream input) throws IOException {
        if (input == null)
            return ""; //$NON-NLS-1$
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1;)
                output.write(buffer, 0, read);
            return output.toString("UTF-8"); //$NON-NLS-1$
        } finally {
            input.close();
        }
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
        }

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            String text = json.getAsString();
            for (String format : READ_DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(text);
                } catch (ParseException e) {
                    // Try the next, shorter form.
                }
            }
            throw new JsonParseException("Unparseable date: " + text); //$NON-NLS-1$
        }
    }

    /**
     * Reads a list element into the subclass its type field names, given as name, class pairs.
     */
    private static class TypedDeserializer implements JsonDeserializer<Object> {

        private final Object[] types;

        TypedDeserializer(Object... types) {
            this.types = types;
        }

        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonElement name = json.getAsJsonObject().get("type"); //$NON-NLS-1$
            for (int i = 0; i < types.length; i += 2)
                if (name != null && types[i].equals(name.getAsString()))
                    return context.deserialize(json, (Type) types[i + 1]);
            throw new JsonParseException("Unknown type: " + name); //$NON-NLS-1$
        }
    }
}
