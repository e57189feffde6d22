package pl.jallavan.core.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import pl.jallavan.core.Department;
import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;

/**
 * Department service class used to communicate with Autoplus REST API.
 */
public class DepartmentService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public DepartmentService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public DepartmentService(AutoplusClient client) {
        super(client);
    }

    /**
     * Get list of departments available in the service
     * 
     * @return list of departments
     * @throws IOException
     */
    public List<Department> getDepartments() throws IOException {
        // Pages of 100 from page 1 until exhausted. One failed page drops the whole result.
        return getAll(pageDepartments(100));
    }

    /**
     * Create page iterator for departments of the given size
     * 
     * @param size
     * @return iterator for departments
     */
    public PageIterator<Department> pageDepartments(int size) {
        // Iteration starts at page 1, the first page.
        return pageDepartments(1, size);
    }

    /**
     * Create iterator for departments using given start and size
     * 
     * @param start
     * @param size
     * @return iterator for departments
     */
    public PageIterator<Department> pageDepartments(int start, int size) {
        PagedRequest<Department> request = createDepartmentsRequest(start, size);
        return createPageIterator(request);
    }

    /**
     * Builds the request for /dealer/departments. The TypeToken keeps the generic List<Department>
     * type at runtime for Gson.
     */
    protected PagedRequest<Department> createDepartmentsRequest(int start, int size) {
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/departments"); //$NON-NLS-1$

        PagedRequest<Department> request = createPagedRequest(start, size);
        request.setUri(uri).setType(new TypeToken<List<Department>>() {
        }.getType());
        return request;
    }

    /**
     * Get list of service advisors for department
     * 
     * @param departmentId
     * @return list of service advisors for department
     * @throws IOException
     */
    public List<ServiceAdvisor> getServiceAdvisors(final int departmentId) throws IOException {
        // Fetches in pages of 100. An error on any page discards the advisors already read.
        return getAll(pageServiceAdvisors(departmentId, 100));
    }

    /**
     * Create iterator for service advisors using given size
     * 
     * @param departmentId
     * @param size
     * @return iterator for service advisors
     */
    public PageIterator<ServiceAdvisor> pageServiceAdvisors(int departmentId, int size) {
        return pageServiceAdvisors(departmentId, 1, size);
    }

    /**
     * Create iterator for service advisors using given start and size
     * 
     * @param departmentId
     * @param start
     * @param size
     * @return iterator for service advisors
     */
    public PageIterator<ServiceAdvisor> pageServiceAdvisors(int departmentId, int start, int size) {
        PagedRequest<ServiceAdvisor> request = createServiceAdvisorsRequest(departmentId, start, size);
        return createPageIterator(request);
    }

    /**
     * The department id goes into the path unchecked. For example, department 3 gives
     * /dealer/departments/3/service_advisors.
     */
    protected PagedRequest<ServiceAdvisor> createServiceAdvisorsRequest(int departmentId, int start, int size) {
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/departments"); //$NON-NLS-1$
        uri.append("/").append(departmentId).append("/service_advisors"); //$NON-NLS-1$

        PagedRequest<ServiceAdvisor> request = createPagedRequest(start, size);
        // Without the List<ServiceAdvisor> type token, pages would not deserialize into advisors.
        request.setUri(uri).setType(new TypeToken<List<ServiceAdvisor>>() {
        }.getType());
        return request;
    }
}
