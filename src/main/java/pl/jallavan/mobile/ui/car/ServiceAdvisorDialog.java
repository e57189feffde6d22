/*
 * Lets the user pick a service advisor of a garage (department) from a single-choice dialog,
 * loading the list from the department service only when needed. show uses the cached list when it
 * belongs to the same department as the last request. Otherwise it records the department ID and
 * starts load, whose success handler stores the list, sorts it by name and calls show again, which
 * then hits the cache. The chosen advisor comes back to the activity under the given request code.
 */
package pl.jallavan.mobile.ui.car;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.jallavan.core.Department;
import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.core.service.DepartmentService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.ProgressDialogTask;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ToastUtils;

public class ServiceAdvisorDialog {

    private final DialogFragmentActivity activity;
    private final int requestCode;
    /**
     * Advisors of the department in lastDepartmentId, sorted by name; null until the first
     * successful load.
     */
    private List<ServiceAdvisor> serviceAdvisors;
    private DepartmentService service;
    /**
     * ID of the department requested most recently; -1 matches no department, so the first show
     * always loads.
     */
    private int lastDepartmentId = -1;

    public ServiceAdvisorDialog(DialogFragmentActivity activity, int requestCode, DepartmentService service) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.service = service;
    }

    /**
     * Fetches the advisors on a background task behind an indeterminate progress dialog; on
     * failure it logs the error and shows a toast, and no dialog opens.
     */
    private void load(final Department garage, final ServiceAdvisor selectedServiceAdvisor) {
        new ProgressDialogTask<List<ServiceAdvisor>>(activity) {
            @Override
            protected List<ServiceAdvisor> run() throws IOException {
                return service.getServiceAdvisors(garage.getId());
            }

            @Override
            protected void onSuccess(List<ServiceAdvisor> all) throws Exception {
                super.onSuccess(all);
                serviceAdvisors = all;

                Collections.sort(serviceAdvisors, new ServiceAdvisorComparator());

                show(garage, selectedServiceAdvisor);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Ln.d(e);
                ToastUtils.show(activity, e, R.string.error_service_advisors_load);
            }

            @Override
            public void execute() {
                showIndeterminate(R.string.loading_service_advisors);
                super.execute();
            }

        }.execute();
    }

    public void show(Department garage, final ServiceAdvisor selectedServiceAdvisor) {
        if (serviceAdvisors != null && garage.getId() == lastDepartmentId) {
            ArrayList<ServiceAdvisor> items = new ArrayList<ServiceAdvisor>(serviceAdvisors);

            // The loop does not stop at the first hit, so if two advisors share a full name, the
            // later one in sorted order is checked; with no match the index stays -1 and nothing
            // is pre-checked.
            int checked = -1;
            if (selectedServiceAdvisor != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (selectedServiceAdvisor.getFullName().equals(items.get(i).getFullName())) {
                        checked = i;
                    }
                }
            }

            ServiceAdvisorDialogFragment.show(activity, requestCode, activity.getString(R.string.select_service_advisor), null, items, checked);
        } else {
            lastDepartmentId = garage.getId();
            load(garage, selectedServiceAdvisor);
        }

    }

    /**
     * Orders advisors by full name ignoring case by comparing the lower-cased names, for example
     * "adam" sorts before "Bart".
     */
    public class ServiceAdvisorComparator implements Comparator<ServiceAdvisor> {

        @Override
        public int compare(ServiceAdvisor o1, ServiceAdvisor o2) {

            String s1 = o1.getFullName();
            String s2 = o2.getFullName();

            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }
}
