/*
 * Loads departments and shows them in a single-choice dialog with the current department
 * preselected. A given car brand loads only that brand's departments, and no brand loads all of
 * them. The list is cached along with the brand id it was loaded for, and show reloads when the
 * cache is empty or the brand differs. After sorting, load calls show again so the cached branch
 * opens the dialog.
 */
package pl.jallavan.mobile.ui.car;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Department;
import pl.jallavan.core.service.CarBrandService;
import pl.jallavan.core.service.DepartmentService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.ProgressDialogTask;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ToastUtils;

public class DepartmentDialog {
    private final DialogFragmentActivity activity;
    private final int requestCode;
    /**
     * Departments for lastCarBrandId; null before the first load and after a failed one.
     */
    private List<Department> departments;
    private CarBrandService carBrandService;
    private DepartmentService departmentService;

    /**
     * -1 stands for no brand and is also the starting value. A first show without a brand still
     * loads, because departments is null.
     */
    private int lastCarBrandId = -1;

    public DepartmentDialog(DialogFragmentActivity activity, int requestCode, CarBrandService carBrandService, DepartmentService departmentService) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.carBrandService = carBrandService;
        this.departmentService = departmentService;
    }

    private void load(final CarBrand carBrand, final Department selectedDepartment) {
        new ProgressDialogTask<List<Department>>(activity) {
            @Override
            public List<Department> run() throws IOException {
                // With no brand, all departments are requested instead of one brand's subset.
                return carBrand != null ? carBrandService.getDepartments(carBrand.getId()) : departmentService.getDepartments();
            }

            @Override
            protected void onSuccess(List<Department> all) throws Exception {
                super.onSuccess(all);
                departments = all;
                // Sorted once, in place, so every copy taken in show is in name order.
                Collections.sort(departments, new DepartmentComparator());
                // The cache is now filled and lastCarBrandId already matches, so this call opens
                // the dialog instead of loading again.
                show(carBrand, selectedDepartment);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The cached list is another brand's than the id stored in show, so it goes
                // and the next show loads again.
                departments = null;
                Ln.d("Exception loading car brands", e);
                ToastUtils.show(activity, e, R.string.error_departments_load);
            }

            @Override
            public void execute() {
                showIndeterminate(R.string.loading_departments);
                super.execute();
            }
        }.execute();
    }

    public void show(final CarBrand carBrand, final Department selectedDepartment) {
        // Choosing brand 5 after brand 3 gives 5 != 3, so the list reloads for the new brand.
        final int carBrandId = carBrand != null ? carBrand.getId() : -1;
        if (departments == null || carBrandId != lastCarBrandId) {
            // Recorded before loading so that the show call made from onSuccess finds a match.
            lastCarBrandId = carBrandId;
            load(carBrand, selectedDepartment);
        } else {
            final ArrayList<Department> list = new ArrayList<Department>(departments);

            int currentlySelected = -1;
            // Unlike in CarBrandDialog, the department's name is not null-checked, so it must be
            // set. With duplicate names the last match wins.
            if (selectedDepartment != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (selectedDepartment.getName().equals(list.get(i).getName())) {
                        currentlySelected = i;
                    }
                }
            }
            DepartmentDialogFragment.show(
                    activity,
                    requestCode,
                    activity.getString(R.string.select_department),
                    null,
                    list,
                    currentlySelected);
        }
    }

    /**
     * Orders departments case-insensitively by lower-casing their names; both names must be
     * non-null.
     */
    public class DepartmentComparator implements Comparator<Department> {

        @Override
        public int compare(Department firstObject, Department secondObject) {
            final String firstString = firstObject.getName();
            final String secondString = secondObject.getName();
            return firstString.toLowerCase().compareTo(secondString.toLowerCase());
        }

    }

}
