/*
 * Shows a single-choice dialog of car brands, loading the list lazily on the first show. A
 * ProgressDialogTask fetches the brands, caches and sorts them, and then calls show again, which
 * now takes the cached branch. That branch finds the selected brand's index by name and opens
 * CarBrandDialogFragment with a copy of the list. A failed load leaves the cache empty, so the
 * next show tries again.
 */
package pl.jallavan.mobile.ui.car;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.service.CarBrandService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.ProgressDialogTask;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ToastUtils;

public class CarBrandDialog {
    private final DialogFragmentActivity activity;
    private final int requestCode;
    /**
     * Null until the first successful load; after that it is reused by every show without
     * reloading.
     */
    private List<CarBrand> carBrands;
    private CarBrandService service;

    public CarBrandDialog(DialogFragmentActivity activity, int requestCode, CarBrandService service) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.service = service;
    }

    private void load(final CarBrand selectedCarBrand) {
        new ProgressDialogTask<List<CarBrand>>(activity) {
            @Override
            public List<CarBrand> run() throws IOException {
                return service.getCarBrands();
            }

            @Override
            protected void onSuccess(List<CarBrand> all) throws Exception {
                super.onSuccess(all);
                carBrands = all;
                // Sorted once, in place, so every copy taken later in show is already in name
                // order.
                Collections.sort(carBrands, new CarBrandComparator());
                show(selectedCarBrand);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Ln.d(e, "Exception loading car brands");
                // carBrands stays null here, so the next show call repeats the load.
                ToastUtils.show(activity, e, R.string.error_car_brands_load);
            }

            @Override
            public void execute() {
                // The progress dialog appears before the background work starts, and the super
                // calls in onSuccess or onException dismiss it.
                showIndeterminate(R.string.loading_car_brands);
                super.execute();
            }
        }.execute();
    }

    public void show(CarBrand selectedCarBrand) {
        if (carBrands == null) {
            load(selectedCarBrand);
        } else {
            // The dialog gets a copy, so the bundle does not hold the cached list itself.
            final ArrayList<CarBrand> list = new ArrayList<CarBrand>(carBrands);

            // -1 means no preselection. The loop has no break, so with duplicate names the last
            // match wins: sorted [Audi, Fiat, Fiat] with Fiat selected gives 2.
            int currentlySelected = -1;
            if (selectedCarBrand != null && selectedCarBrand.getName() != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (selectedCarBrand.getName().equals(list.get(i).getName())) {
                        currentlySelected = i;
                    }
                }
            }

            CarBrandDialogFragment.show(
                    activity,
                    requestCode,
                    activity.getString(R.string.select_car_brand),
                    null,
                    list,
                    currentlySelected);
        }
    }

    /**
     * Orders brands by lower-cased name, so "audi" sorts before "BMW", whereas plain compareTo
     * would put uppercase first. Both names must be non-null.
     */
    public class CarBrandComparator implements Comparator<CarBrand> {

        @Override
        public int compare(CarBrand firstObject, CarBrand secondObject) {
            String firstString = firstObject.getName();
            String secondString = secondObject.getName();
            return firstString.toLowerCase().compareTo(secondString.toLowerCase());
        }

    }
}
