/*
 * Part of the replacement REST server (see AutoplusServer): what customers send and the server
 * keeps for them — cars, service records with their uploaded images, the customer feed, messages
 * and devices. Its routes run under the server's lock, like the others.
 */
package pl.jallavan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.jallavan.server.AutoplusServer.Access;
import pl.jallavan.server.AutoplusServer.Call;
import pl.jallavan.server.AutoplusServer.HttpError;

class UserData {

    private static final String CAR = "/customer/cars/(\\d+)";
    private static final List<String> CAR_FIELDS = Arrays.asList("name", "engine", "model", "vin_number");
    private static final List<String> CAR_DATES = Arrays.asList("insurance_expires_at", "mot_expires_at");
    private static final List<String> RECORD_TYPES = Arrays.asList("note", "mileage", "document", "photo");

    private final AutoplusServer server;
    /** Cars by customer id, then car id. */
    private final Map<Integer, Map<Integer, JsonObject>> cars = new HashMap<Integer, Map<Integer, JsonObject>>();
    /** Service records by car id, then record id. */
    private final Map<Integer, Map<Integer, JsonObject>> records = new HashMap<Integer, Map<Integer, JsonObject>>();
    /** Feed entries added for one customer, after the catalogue's entries every customer gets. */
    private final Map<Integer, JsonArray> feeds = new HashMap<Integer, JsonArray>();
    final List<JsonObject> messages = new ArrayList<JsonObject>();
    final Set<String> dealerDevices = new LinkedHashSet<String>();
    final Map<Integer, Set<String>> customerDevices = new HashMap<Integer, Set<String>>();
    private int lastFeedId;

    UserData(AutoplusServer server) {
        this.server = server;
        for (String feed : new String[] { "dealer_feed", "customer_feed" })
            for (JsonElement entry : server.catalogueList(feed))
                lastFeedId = Math.max(lastFeedId, entry.getAsJsonObject().get("id").getAsInt());
        addCarRoutes();
        addRecordRoutes();
        server.route("GET", "/customer/feed", Access.CUSTOMER, call -> {
            JsonArray feed = new JsonArray();
            feed.addAll(server.catalogueList("customer_feed"));
            feed.addAll(feed(call.grant.customerId));
            return server.page(call, feed);
        });
        server.route("POST", "/customer/message", Access.CUSTOMER, call -> {
            required(call, "title", "body");
            JsonObject message = new JsonObject();
            message.addProperty("id", server.nextId());
            for (String field : new String[] { "title", "body", "type", "car" })
                message.add(field, value(call, field));
            message.addProperty("customer_id", call.grant.customerId);
            message.addProperty("created_at", AutoplusServer.now());
            messages.add(message);
            return message;
        });
        server.route("POST", "/dealer/devices", Access.CLIENT, call -> addDevice(call, dealerDevices));
        server.route("DELETE", "/dealer/devices/([^/]+)", Access.CLIENT, call -> removeDevice(call, dealerDevices));
        server.route("POST", "/customer/devices", Access.CUSTOMER, call -> addDevice(call, devices(call)));
        server.route("DELETE", "/customer/devices/([^/]+)", Access.CUSTOMER,
                call -> removeDevice(call, devices(call)));
    }

    // ---- cars: ids in requests, catalogue objects in responses

    private void addCarRoutes() {
        server.route("GET", "/customer/cars", Access.CUSTOMER, call -> server.page(call, list(cars(call))));
        server.route("POST", "/customer/cars", Access.CUSTOMER, call -> {
            JsonObject car = car(call, server.nextId());
            cars(call).put(car.get("id").getAsInt(), car);
            return car;
        });
        server.route("PUT", CAR, Access.CUSTOMER, call -> {
            ownCar(call);
            JsonObject car = car(call, call.id(1));
            cars(call).put(call.id(1), car);
            return car;
        });
        server.route("DELETE", CAR, Access.CUSTOMER, call -> {
            ownCar(call);
            cars(call).remove(call.id(1));
            records.remove(call.id(1));
            return null;
        });
    }

    private Map<Integer, JsonObject> cars(Call call) {
        return cars.computeIfAbsent(call.grant.customerId, id -> new LinkedHashMap<Integer, JsonObject>());
    }

    /** The customer's car of the path's first id; 404 when it is not theirs. */
    private JsonObject ownCar(Call call) throws HttpError {
        JsonObject car = cars(call).get(call.id(1));
        if (car == null)
            throw AutoplusServer.error(404, "Car not found");
        return car;
    }

    private JsonObject car(Call call, int id) throws HttpError {
        JsonObject car = new JsonObject();
        car.addProperty("id", id);
        for (String field : CAR_FIELDS)
            car.add(field, value(call, field));
        for (String field : CAR_DATES)
            car.add(field, date(call, field));
        car.add("car_brand", related(call, "car_brand", "brands"));
        car.add("department", related(call, "department", "departments"));
        car.add("service_advisor", related(call, "service_advisor", "service_advisors"));
        return car;
    }

    /** A date of the body in the one wire form; 400 when it is in another. */
    private static JsonElement date(Call call, String field) throws HttpError {
        String text = call.string(field);
        if (text == null)
            return JsonNull.INSTANCE;
        try {
            return new JsonPrimitive(AutoplusServer.dateFormat().format(AutoplusServer.dateFormat().parse(text)));
        } catch (ParseException e) {
            throw invalid(field, "This value is not a valid datetime.");
        }
    }

    /** The catalogue object whose id the body sends under the key; 400 for an unknown id. */
    private JsonElement related(Call call, String field, String list) throws HttpError {
        JsonElement id = call.body.get(field);
        if (id == null || id.isJsonNull())
            return JsonNull.INSTANCE;
        try {
            return server.find(server.catalogueList(list), id.getAsInt());
        } catch (HttpError | NumberFormatException e) {
            throw invalid(field, "This value is not valid.");
        }
    }

    // ---- service records per car; photo and document images served at photo_path

    private void addRecordRoutes() {
        server.route("GET", CAR + "/service-records", Access.CUSTOMER, call -> server.page(call,
                cars(call).containsKey(call.id(1)) ? list(records(call)) : new JsonArray()));
        server.route("POST", CAR + "/service-records", Access.CUSTOMER, call -> {
            ownCar(call);
            String type = call.string("type");
            if (!RECORD_TYPES.contains(type))
                throw invalid("type", "This value is not valid.");
            JsonObject record = new JsonObject();
            int id = server.nextId();
            record.addProperty("id", id);
            record.addProperty("type", type);
            record.addProperty("created_at", AutoplusServer.now());
            copyRecord(call, record);
            if (type.equals("photo") || type.equals("document")) {
                String name = "records/" + id + ".jpg";
                server.images.put(name, jpeg(call.string("photo")));
                record.addProperty("photo_path", server.getUrl() + "/images/" + name);
            }
            records(call).put(id, record);
            return record;
        });
        server.route("PUT", CAR + "/service-records/(\\d+)", Access.CUSTOMER, call -> {
            JsonObject record = ownRecord(call);
            copyRecord(call, record);
            return record;
        });
        server.route("DELETE", CAR + "/service-records/(\\d+)", Access.CUSTOMER, call -> {
            ownRecord(call);
            records(call).remove(call.id(2));
            return null;
        });
    }

    private Map<Integer, JsonObject> records(Call call) {
        return records.computeIfAbsent(call.id(1), id -> new LinkedHashMap<Integer, JsonObject>());
    }

    private JsonObject ownRecord(Call call) throws HttpError {
        ownCar(call);
        JsonObject record = records(call).get(call.id(2));
        if (record == null)
            throw AutoplusServer.error(404, "Service record not found");
        return record;
    }

    /** The text field of the record's type; id, type, created_at and the image stay as stored. */
    private static void copyRecord(Call call, JsonObject record) {
        String field = record.get("type").getAsString().equals("mileage") ? "mileage" : "note";
        record.add(field, value(call, field));
    }

    /** The image of base64 text with line breaks; 400 unless it is a JPEG. */
    private static byte[] jpeg(String base64) throws HttpError {
        try {
            byte[] image = Base64.getMimeDecoder().decode(String.valueOf(base64));
            if (image.length > 2 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8)
                return image;
        } catch (IllegalArgumentException e) {
            // Not base64: reported below.
        }
        throw invalid("photo", "This value is not a valid JPEG image.");
    }

    // ---- feed, messages, devices

    JsonArray feed(int customerId) {
        return feeds.computeIfAbsent(customerId, id -> new JsonArray());
    }

    /** Adds the entry to the customer's feed with a new id, unique across both feeds. */
    JsonObject addFeedEntry(int customerId, JsonObject entry) {
        entry.addProperty("id", ++lastFeedId);
        for (String field : new String[] { "created_at", "updated_at" })
            if (!entry.has(field))
                entry.addProperty(field, AutoplusServer.now());
        feed(customerId).add(entry);
        return entry;
    }

    private Set<String> devices(Call call) {
        return customerDevices.computeIfAbsent(call.grant.customerId, id -> new LinkedHashSet<String>());
    }

    private static JsonObject addDevice(Call call, Set<String> devices) throws HttpError {
        required(call, "device_id");
        devices.add(call.string("device_id"));
        JsonObject device = new JsonObject();
        device.addProperty("device_id", call.string("device_id"));
        return device;
    }

    private static Object removeDevice(Call call, Set<String> devices) throws HttpError {
        if (!devices.remove(call.path.group(1)))
            throw AutoplusServer.error(404, "Device not found");
        return null;
    }

    // ---- helpers

    private static JsonArray list(Map<Integer, JsonObject> map) {
        JsonArray list = new JsonArray();
        for (JsonObject value : map.values())
            list.add(value);
        return list;
    }

    private static JsonElement value(Call call, String field) {
        JsonElement value = call.body.get(field);
        return value == null ? JsonNull.INSTANCE : value;
    }

    private static void required(Call call, String... fields) throws HttpError {
        for (String field : fields)
            if (call.string(field) == null || call.string(field).trim().isEmpty())
                throw invalid(field, "This value should not be blank.");
    }

    private static HttpError invalid(String field, String message) {
        return AutoplusServer.formError(Collections.singletonMap(field, Collections.singletonList(message)));
    }
}
