package pl.jallavan.core.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static pl.jallavan.core.service.ClientServicesTest.clientWithToken;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import pl.jallavan.core.Car;
import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Department;
import pl.jallavan.core.Message;
import pl.jallavan.core.OtomotoCar;
import pl.jallavan.core.SpecialOffer;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.feed.EventEntry;
import pl.jallavan.core.feed.FeedEntry;
import pl.jallavan.core.feed.MessageEntry;
import pl.jallavan.core.serviceRecord.ServiceRecord;
import pl.jallavan.core.serviceRecord.ServiceRecordDocument;
import pl.jallavan.core.serviceRecord.ServiceRecordMileage;
import pl.jallavan.core.serviceRecord.ServiceRecordNote;
import pl.jallavan.core.serviceRecord.ServiceRecordPhoto;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.server.ServerRule;

/**
 * The services for cars, service records, feeds, offers, listings, messages and devices against
 * the replacement server.
 */
public class UserDataServicesTest {

    private static final String EMAIL = "anna@example.com";

    @Rule
    public final ServerRule server = new ServerRule();

    /** A client with the token of a newly registered customer. */
    private static AutoplusClient signedIn() throws IOException {
        new CustomerService(clientWithToken()).createCustomer(ClientServicesTest.customer(EMAIL), "secret1");
        AutoplusClient client = new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        return client.setOAuth2Token(new OAuthService(client).generateToken(EMAIL, "secret1").getAccessToken());
    }

    /** A JPEG as the app sends it: base64 with a line break every 76 characters. */
    private static String base64(byte[] jpeg) {
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(jpeg);
    }

    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", output);
        return output.toByteArray();
    }

    private static <R extends ServiceRecord> R record(R record, String type) {
        record.setType(type);
        return record;
    }

    @Test
    public void carServiceCreatesListsEditsAndDeletesACar() throws IOException {
        CarService service = new CarService(signedIn());
        Car car = new Car();
        car.setModel("Octavia");
        car.setCarBrand(new CarBrand().setId(1));
        car.setDepartment(new Department().setId(2));
        car.setInsuranceExpiresAt(new Date(1420070400000L));
        Car created = service.createCar(car);
        assertEquals("Skoda", created.getCarBrand().getName());
        assertEquals("Salon Krakow", created.getDepartment().getName());
        assertEquals(car.getInsuranceExpiresAt(), created.getInsuranceExpiresAt());
        created.setModel("Fabia");
        service.editCar(created);
        assertEquals("Fabia", service.getCars().get(0).getModel());
        service.deleteCar(created.getId());
        assertTrue(service.getCars().isEmpty());
    }

    @Test
    public void serviceRecordServiceUploadsAPhotoServedWithoutAToken() throws IOException {
        AutoplusClient client = signedIn();
        Car car = new CarService(client).createCar(new Car());
        ServiceRecordService service = new ServiceRecordService(client);
        byte[] jpeg = jpeg();
        ServiceRecordPhoto photo = record(new ServiceRecordPhoto(), "photo");
        photo.setNote("Rysa");
        photo.setPhoto(base64(jpeg));
        ServiceRecordPhoto created = (ServiceRecordPhoto) service.createServiceRecord(car, photo);
        assertNotNull(created.getCreatedAt());
        // an update as the app sends it: no image, no created_at
        photo.setId(created.getId());
        photo.setPhoto(null);
        photo.setNote("Rysa na drzwiach");
        ServiceRecordPhoto edited = (ServiceRecordPhoto) service.editServiceRecord(car, photo);
        assertEquals("Rysa na drzwiach", edited.getNote());
        assertEquals(created.getCreatedAt(), edited.getCreatedAt());
        assertEquals(created.getPhotoPath(), edited.getPhotoPath());
        assertArrayEquals(jpeg, HttpRequest.get(edited.getPhotoPath()).bytes());
    }

    @Test
    public void feedServiceReadsBothFeedsWithMessagesAndReminders() throws IOException {
        List<FeedEntry> dealerFeed = new FeedService(clientWithToken()).getAnonymousFeed();
        FeedService service = new FeedService(signedIn());
        JsonObject added = new JsonObject();
        added.addProperty("type", "message");
        added.addProperty("title", "Auto do odbioru");
        added.addProperty("body", "Zapraszamy.");
        server.get().addFeedEntry(EMAIL, added);
        List<FeedEntry> customerFeed = service.getCustomerFeed();
        for (List<FeedEntry> feed : Arrays.asList(dealerFeed, customerFeed)) {
            assertTrue(feed.get(0) instanceof MessageEntry);
            EventEntry reminder = (EventEntry) feed.get(1);
            assertNotNull(reminder.getEventDate());
            assertNotNull(reminder.getUpdatedAt());
        }
        assertEquals("Auto do odbioru", ((MessageEntry) customerFeed.get(2)).getTitle());
        assertEquals(5, customerFeed.get(2).getId().intValue());
    }

    @Test
    public void specialOfferServicesListDealerAndDepartmentOffers() throws IOException {
        AutoplusClient client = clientWithToken();
        List<SpecialOffer> offers = new SpecialOfferService(client).getSpecialOffers();
        assertEquals(2, offers.size());
        assertEquals(server.get().getUrl() + "/images/offer-1.png", offers.get(0).getPhotoPath());
        Collection<SpecialOffer> department = new pl.jallavan.core.service.department.SpecialOfferService(client)
                .pageSpecialOffers(new Department().setId(1), 1, -1).next();
        assertEquals("Skoda Octavia od 59 900 zl", department.iterator().next().getName());
    }

    @Test
    public void otomotoServiceListsTheListings() throws IOException {
        List<OtomotoCar> cars = new OtomotoService(clientWithToken()).getCars();
        assertEquals(2, cars.size());
        assertEquals("Golf", cars.get(1).getModelName());
        assertNotNull(cars.get(1).getModificationDatetime());
        assertNull(cars.get(1).getOdometer());
    }

    @Test
    public void messageServiceSendsAMessageTheServerHolds() throws IOException {
        Message message = new Message();
        message.setType(2);
        message.setCarId(7);
        message.setTitle("Umówienie na wizytę");
        message.setBody("Sugerowany termin wizyty serwisowej:");
        new MessageService(signedIn()).sendCustomerMessage(message);
        JsonObject received = server.get().getMessages().get(0);
        assertEquals("Umówienie na wizytę", received.get("title").getAsString());
        assertEquals(7, received.get("car").getAsInt());
    }

    @Test
    public void deviceServiceRegistersAndRemovesDevices() throws IOException {
        DeviceService anonymous = new DeviceService(clientWithToken());
        anonymous.registerAnonymousDevice("gcm-1");
        DeviceService customer = new DeviceService(signedIn());
        customer.registerCustomerDevice("gcm-2");
        assertEquals("[gcm-1]", server.get().getDevices(null).toString());
        assertEquals("[gcm-2]", server.get().getDevices(EMAIL).toString());
        anonymous.unregisterAnonymousDevice("gcm-1");
        customer.unregisterCustomerDevice("gcm-2");
        assertTrue(server.get().getDevices(null).isEmpty());
        assertTrue(server.get().getDevices(EMAIL).isEmpty());
    }

    @Test
    public void aRecordOfEachTypeComesBackAsItsOwnSubclass() throws IOException {
        AutoplusClient client = signedIn();
        Car car = new CarService(client).createCar(new Car());
        ServiceRecordService service = new ServiceRecordService(client);
        ServiceRecordDocument document = record(new ServiceRecordDocument(), "document");
        document.setPhoto(base64(jpeg()));
        ServiceRecordPhoto photo = record(new ServiceRecordPhoto(), "photo");
        photo.setPhoto(base64(jpeg()));
        for (ServiceRecord sent : Arrays.asList(record(new ServiceRecordNote(), "note"),
                record(new ServiceRecordMileage(), "mileage"), document, photo))
            service.createServiceRecord(car, sent);
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (ServiceRecord received : service.getServiceRecords(car))
            classes.add(received.getClass());
        assertEquals(Arrays.asList(ServiceRecordNote.class, ServiceRecordMileage.class,
                ServiceRecordDocument.class, ServiceRecordPhoto.class), classes);
        assertTrue(service.getServiceRecords(new Car()).isEmpty());
    }

    @Test
    public void deletingWhatIsGoneGives404() throws IOException {
        AutoplusClient client = signedIn();
        CarService cars = new CarService(client);
        Car car = cars.createCar(new Car());
        ServiceRecordService records = new ServiceRecordService(client);
        int record = records.createServiceRecord(car, record(new ServiceRecordNote(), "note")).getId();
        records.deleteServiceRecord(car, record);
        cars.deleteCar(car.getId());
        for (ThrowingRunnable delete : Arrays.<ThrowingRunnable>asList(
                () -> records.deleteServiceRecord(car, record), () -> cars.deleteCar(car.getId()),
                () -> new DeviceService(client).unregisterCustomerDevice("gcm-gone")))
            assertEquals(404, assertThrows(RequestException.class, delete).getStatus());
    }
}
