package pl.jallavan.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Customer;
import pl.jallavan.core.Department;
import pl.jallavan.core.OAuthError;
import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.core.Token;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.error.FormError;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.server.ServerRule;

/**
 * The first commit's services and OAuthService against the replacement server.
 */
public class ClientServicesTest {

    @Rule
    public final ServerRule server = new ServerRule();

    static AutoplusClient clientWithToken() throws IOException {
        AutoplusClient client = new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        return client.setOAuth2Token(new OAuthService(client).generateToken().getAccessToken());
    }

    static Customer customer(String email) {
        Customer customer = new Customer();
        customer.setFirstName("Jan");
        customer.setLastName("Nowak");
        customer.setEmail(email);
        customer.setPhoneNumber("600100200");
        return customer;
    }

    @Test
    public void dealerServiceReadsTheDealer() throws IOException {
        assertEquals("Auto Centrum Demo", new DealerService(clientWithToken()).getDealer().getName());
    }

    @Test
    public void carBrandServiceListsBrandsAndTheirDepartments() throws IOException {
        CarBrandService service = new CarBrandService(clientWithToken());
        List<CarBrand> brands = service.getCarBrands();
        assertEquals(5, brands.size());
        assertEquals("Audi", brands.get(2).getName());
        List<Department> departments = service.getDepartments(3);
        assertEquals(1, departments.size());
        assertTrue(departments.get(0).getPhotoPath().startsWith(server.get().getUrl()));
    }

    @Test
    public void departmentServiceListsDepartmentsAndAdvisors() throws IOException {
        DepartmentService service = new DepartmentService(clientWithToken());
        assertEquals(3, service.getDepartments().size());
        List<ServiceAdvisor> advisors = service.getServiceAdvisors(1);
        assertEquals(2, advisors.size());
        assertEquals("Jan", advisors.get(0).getFirstName());
    }

    @Test
    public void customerServiceRegistersReadsEditsAndResets() throws IOException {
        new CustomerService(clientWithToken()).createCustomer(customer("jan@example.com"), "secret1");
        AutoplusClient client = new DefaultClient().setCredentials("CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER");
        Token token = new OAuthService(client).generateToken("jan@example.com", "secret1");
        CustomerService service = new CustomerService(client.setOAuth2Token(token.getAccessToken()));
        Customer customer = service.getCustomer();
        assertEquals("Nowak", customer.getLastName());
        customer.setEmail("jan.nowak@example.com");
        assertEquals("jan.nowak@example.com", service.editCustomer(customer).getEmail());
        assertEquals(null, service.resetCustomerPassword("jan.nowak@example.com"));
        assertEquals("[jan.nowak@example.com]", server.get().getPasswordResets().toString());
    }

    @Test
    public void oauthServiceRefreshesATokenAndRejectsABadPassword() throws IOException {
        AutoplusClient client = new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        Token token = new OAuthService(client).generateToken();
        Token refreshed = new OAuthService(client).refreshToken(token.getRefreshToken());
        assertNotNull(refreshed.getAccessToken());
        assertFalse(refreshed.getAccessToken().equals(token.getAccessToken()));
        try {
            new OAuthService(client).generateToken("nobody@example.com", "wrong");
            fail();
        } catch (RequestException e) {
            assertEquals("invalid_grant", e.getError().getError());
        }
    }

    @Test
    public void aListLongerThanOnePageComesBackWholeWithoutAnEmptyPageRequest() throws IOException {
        PageIterator<CarBrand> pages = new CarBrandService(clientWithToken()).pageCarBrands(2);
        List<CarBrand> brands = new ArrayList<CarBrand>();
        int requests = 0;
        while (pages.hasNext()) {
            Collection<CarBrand> page = pages.next();
            assertFalse(page.isEmpty());
            brands.addAll(page);
            requests++;
        }
        assertEquals(3, requests);
        assertEquals("Toyota", brands.get(4).getName());
    }

    @Test
    public void a401BodyBecomesAnOAuthErrorWithTheServersDescription() throws IOException {
        try {
            new DealerService(new DefaultClient()).getDealer();
            fail();
        } catch (RequestException e) {
            assertEquals(401, e.getStatus());
            assertTrue(e.getError() instanceof OAuthError);
            assertEquals("OAuth2 authentication required", ((OAuthError) e.getError()).getErrorDescription());
        }
        server.get().setTokenLifetimes(-1, 60000);
        try {
            new DealerService(clientWithToken()).getDealer();
            fail();
        } catch (RequestException e) {
            assertEquals("The access token provided has expired.", e.getMessage());
        }
    }

    @Test
    public void aFailedRegistrationBecomesAFormErrorWithFieldMessages() throws IOException {
        CustomerService service = new CustomerService(clientWithToken());
        service.createCustomer(customer("taken@example.com"), "secret1");
        Customer bad = customer("taken@example.com");
        bad.setFirstName(" ");
        try {
            service.createCustomer(bad, "abc");
            fail();
        } catch (RequestException e) {
            assertEquals(400, e.getStatus());
            FormError error = (FormError) e.getError();
            assertEquals("[This value is already used.]", error.getChildren().get("email").getErrors().toString());
            assertNotNull(error.getChildren().get("first_name").getErrors());
            assertNotNull(error.getChildren().get("password").getErrors());
            assertFalse(error.getChildren().containsKey("last_name"));
        }
    }

    @Test
    public void a404GivesARequestExceptionWithThatStatus() throws IOException {
        try {
            new DepartmentService(clientWithToken()).getServiceAdvisors(99);
            fail();
        } catch (RequestException e) {
            assertEquals(404, e.getStatus());
            assertEquals("Not Found", e.getMessage());
        }
    }
}
