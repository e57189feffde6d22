/*
 * Screen for creating or editing a car. The car comes from saved state, then from the launch
 * intent, and otherwise is a new Car. Brand, department and service advisor are chosen through
 * dialogs whose results arrive in onDialogResult under request codes 4, 6 and 7. Dates are chosen
 * in date pickers, and a scan from DecoderActivity can pre-fill fields and match a brand by name.
 * The two expiry dates and the chosen department are held in fields apart from the car until save.
 * On save the VIN is validated, the car is inserted or updated through the content provider, and a
 * sync is requested unless one is already active or pending. The save menu item is enabled only
 * while every required value is present.
 */
package pl.jallavan.mobile.ui.car;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Department;
import pl.jallavan.core.aztec.AztecEntry;
import pl.jallavan.core.service.CarBrandService;
import pl.jallavan.core.service.DepartmentService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.auth.ClientActivityTask;
import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.core.Intents;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.ProgressDialogTask;
import pl.jallavan.mobile.ui.TextWatcherAdapter;
import pl.jallavan.mobile.ui.car.aztec.DecoderActivity;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ToastUtils;
import pl.jallavan.mobile.util.ViewUtils;

public class EditCarActivity extends DialogFragmentActivity {
    /**
     * Null until onCreateOptionsMenu runs, and updateSaveMenu does nothing while it is null.
     */
    private MenuItem saveItem;
    /**
     * These view fields are assigned by EditCarActivity$$ViewInjector.
     */
    protected RelativeLayout scanCode;
    protected TextView carBrandText;
    protected RelativeLayout nameRow;
    protected EditText nameText;
    protected EditText modelText;
    protected EditText engineText;
    protected EditText vinNumberText;
    protected TextView insuranceToText;
    protected TextView motToText;
    protected TextView departmentText;
    protected RelativeLayout serviceAdvisorRow;
    protected TextView serviceAdvisorText;

    /**
     * Each dialog is created on its first click and reused afterwards.
     */
    private CarBrandDialog carBrandDialog;
    private DepartmentDialog departmentDialog;
    private ServiceAdvisorDialog serviceAdvisorDialog;

    /**
     * Never null once onCreate has run.
     */
    private Car car;
    /**
     * Working copies of the expiry dates. They are written into the car only on save, so
     * cancelling leaves the car's dates untouched.
     */
    private Date insuranceToDate;
    private Date motToDate;
    /**
     * When non-null it overrides the car's own department, as seen through getSelectedDepartment.
     */
    private Department selectedDepartment;

    @Inject
    protected CarBrandService carBrandService;
    @Inject
    protected DepartmentService departmentService;
    @Inject
    protected CustomerResourceStore customerResourceStore;

    /**
     * With a null car the intent carries no car extra, so onCreate falls through to a new Car.
     */
    public static Intent createIntent(Car car) {
        Intents.Builder builder = new Intents.Builder("car.edit.VIEW");
        if (car != null) {
            builder.car(car);
        }
        return builder.toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_edit);
        Intent intent = getIntent();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.car_specification);

        // Sources are tried in order: the saved instance state, then the intent extra, then a new
        // empty Car.
        if (savedInstanceState != null) {
            car = (Car) savedInstanceState.getSerializable("pl.jallavan.polMotAuto.extra.CAR");
        }

        if (car == null) {
            car = (Car) intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.CAR");
        }

        if (car == null) {
            car = new Car();
        }

        if (car.getInsuranceExpiresAt() != null) {
            // Cloned so this field does not share the Date object held by the car.
            insuranceToDate = (Date) car.getInsuranceExpiresAt().clone();
        }

        if (car.getMotExpiresAt() != null) {
            motToDate = (Date) car.getMotExpiresAt().clone();
        }

        // After a rotation the dates come back as picked, since the car gets them only on save.
        if (savedInstanceState != null) {
            insuranceToDate = (Date) savedInstanceState.getSerializable("insuranceTo");
            motToDate = (Date) savedInstanceState.getSerializable("motTo");
        }

        findViewById(R.id.rl_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerTask.trackClickEvent("CarsEditScreen", "CarsEditScreenAztec");
                // Request code 1234 is the one matched in onActivityResult.
                startActivityForResult(new Intent(EditCarActivity.this, DecoderActivity.class), 1234);
            }
        });

        findViewById(R.id.rl_model).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelText.requestFocus();
                ViewUtils.showKeyboard(EditCarActivity.this, modelText);
            }
        });

        // Every edit re-evaluates whether saving is allowed.
        modelText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveMenu();
            }
        });

        findViewById(R.id.rl_engine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engineText.requestFocus();
                ViewUtils.showKeyboard(EditCarActivity.this, engineText);
            }
        });

        engineText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveMenu();
            }
        });

        findViewById(R.id.rl_vin_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vinNumberText.requestFocus();
                ViewUtils.showKeyboard(EditCarActivity.this, vinNumberText);
            }
        });

        vinNumberText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveMenu();
            }
        });

        findViewById(R.id.rl_car_brand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(EditCarActivity.this);
                if (carBrandDialog == null) {
                    // Request code 4 is handled in the first case of onDialogResult.
                    carBrandDialog = new CarBrandDialog(EditCarActivity.this, 4, carBrandService);
                }

                carBrandDialog.show(car.getCarBrand());
            }
        });

        findViewById(R.id.rl_department).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(EditCarActivity.this);
                if (departmentDialog == null) {
                    departmentDialog = new DepartmentDialog(EditCarActivity.this, 6, carBrandService, departmentService);
                }

                // Departments are offered per brand, so without a brand the user only gets a
                // toast.
                if (car.getCarBrand() != null) {
                    departmentDialog.show(car.getCarBrand(), getSelectedDepartment());
                } else {
                    ToastUtils.show(EditCarActivity.this, R.string.select_car_brand_first);
                }
            }
        });

        // The name and service advisor rows are shown and wired only for an authenticated user.
        // This matches updateSaveMenu, which requires those two values only in that case.
        if (customerResourceStore.getIsAuthenticated()) {
            ViewUtils.setGone(nameRow, false);
            ViewUtils.setGone(serviceAdvisorRow, false);
            ViewUtils.setGone(findViewById(R.id.v_name_divider), false);
            ViewUtils.setGone(findViewById(R.id.v_service_advisor_divider), false);

            nameRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameText.requestFocus();
                    ViewUtils.showKeyboard(EditCarActivity.this, nameText);
                }
            });

            nameText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    updateSaveMenu();
                }
            });

            serviceAdvisorRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.hideKeyboard(EditCarActivity.this);
                    if (serviceAdvisorDialog == null) {
                        serviceAdvisorDialog = new ServiceAdvisorDialog(EditCarActivity.this, 7, departmentService);
                    }

                    // Advisors are offered per department, so a department must be chosen first.
                    if (getSelectedDepartment() != null) {
                        serviceAdvisorDialog.show(getSelectedDepartment(), car.getServiceAdvisor());
                    } else {
                        ToastUtils.show(EditCarActivity.this, R.string.select_department_first);
                    }
                }
            });
        }

        findViewById(R.id.rl_insurance_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from today when no date is set, and otherwise from the stored
                // date.
                final Calendar newInsuranceToDate = Calendar.getInstance();
                if (insuranceToDate != null) {
                    newInsuranceToDate.setTime(insuranceToDate);
                }
                // Calendar and DatePickerDialog both count months from zero, so the month passes
                // through unchanged; March is 2 in both.
                int year = newInsuranceToDate.get(Calendar.YEAR);
                int month = newInsuranceToDate.get(Calendar.MONTH);
                int day = newInsuranceToDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(EditCarActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day are replaced. The time of day stays that of the
                        // starting Calendar.
                        newInsuranceToDate.set(Calendar.YEAR, year);
                        newInsuranceToDate.set(Calendar.MONTH, monthOfYear);
                        newInsuranceToDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        insuranceToDate = newInsuranceToDate.getTime();
                        // updateView without init refreshes labels only, so typed text is not
                        // overwritten.
                        updateView();
                        updateSaveMenu();
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        findViewById(R.id.rl_mot_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar newMotToDate = Calendar.getInstance();
                if (motToDate != null) {
                    newMotToDate.setTime(motToDate);
                }
                int year = newMotToDate.get(Calendar.YEAR);
                int month = newMotToDate.get(Calendar.MONTH);
                int day = newMotToDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(EditCarActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        newMotToDate.set(Calendar.YEAR, year);
                        newMotToDate.set(Calendar.MONTH, monthOfYear);
                        newMotToDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        motToDate = newMotToDate.getTime();
                        updateView();
                        updateSaveMenu();
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        // updateSaveMenu does nothing here if the menu is not yet created. updateView(true) copies
        // the car's text values into the fields once.
        updateSaveMenu();
        updateView(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan result with code 200 is used, and data is read without a null check in that
        // case.
        if ((requestCode == 1234) && (resultCode == 200)) {
            final AztecEntry aztecEntry = (AztecEntry) data.getSerializableExtra("aztec");
            new ProgressDialogTask<List<CarBrand>>(this) {
                @Override
                public List<CarBrand> run() throws IOException {
                    return carBrandService.getCarBrands();
                }

                @Override
                protected void onSuccess(List<CarBrand> all) throws Exception {
                    super.onSuccess(all);
                    // Matching removes spaces and lower-cases both sides, then tests containment.
                    // A scanned "Land Rover" becomes "landrover" and matches a brand named "Land
                    // Rover". Every brand that matches is applied in turn, so the last match in
                    // list order wins. With no match the brand stays as it was.
                    String aztecCarBrand = aztecEntry.getCarBrand().replace(" ", "").toLowerCase();
                    // -1 stands for no previous brand, for the change check below.
                    int prevId = car.getCarBrand() != null ? car.getCarBrand().getId() : -1;
                    for(CarBrand carBrand : all) {
                        if(carBrand.getName().replace(" ", "").toLowerCase().contains(aztecCarBrand)) {
                            carBrandText.setText(carBrand.getName());
                            car.setCarBrand(carBrand);
                            updateCarBrand();
                        }
                    }
                    // As with a brand picked by hand, a new brand clears the department and advisor.
                    if (car.getCarBrand() != null && car.getCarBrand().getId() != prevId) {
                        selectedDepartment = null;
                        car.setDepartment(selectedDepartment);
                        updateDepartment();

                        car.setServiceAdvisor(null);
                        updateServiceAdvisor();
                    }
                    updateSaveMenu();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    Ln.d(e, "Exception loading car brands");
                    ToastUtils.show(EditCarActivity.this, e, R.string.error_car_brands_load);
                }

                @Override
                public void execute() {
                    showIndeterminate(R.string.loading_car_brands);
                    super.execute();
                }
            }.execute();
            // These fields are filled at once, while the brand lookup is still running in its
            // task. The name field is filled even when its row is hidden.
            nameText.setText(aztecEntry.getLicensePlateNumber());
            modelText.setText(aztecEntry.getModel());
            vinNumberText.setText(aztecEntry.getVin());
            engineText.setText(aztecEntry.getEngine());
            // This runs before the brand is matched; onSuccess re-evaluates the save item
            // afterwards.
            updateSaveMenu();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pl.jallavan.polMotAuto.extra.CAR", car);
        // The working dates are saved separately because they are not copied into the car until
        // save.
        outState.putSerializable("insuranceTo", insuranceToDate);
        outState.putSerializable("motTo", motToDate);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Results other than RESULT_OK leave every selection as it was.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 4: {
                    CarBrand selectedBrand = CarBrandDialogFragment.getSelected(arguments);

                    // A null brand on either side counts as -1. So changing from brand id 3 to id
                    // 5 clears the department and advisor, while re-picking id 3 keeps them.
                    int prevId = car.getCarBrand() != null ? car.getCarBrand().getId() : -1;
                    int newId = selectedBrand != null ? selectedBrand.getId() : -1;

                    car.setCarBrand(selectedBrand);
                    updateCarBrand();

                    if (newId != prevId) {
                        selectedDepartment = null;
                        car.setDepartment(selectedDepartment);
                        updateDepartment();

                        car.setServiceAdvisor(null);
                        updateServiceAdvisor();
                    }

                    updateSaveMenu();

                }
                break;

                case 6: {
                    // The previous id comes through getSelectedDepartment, so it falls back to the
                    // car's own department when none was chosen on this screen.
                    int prevId = getSelectedDepartment() != null ? getSelectedDepartment().getId() : -1;
                    selectedDepartment = DepartmentDialogFragment.getSelected(arguments);
                    int newId = selectedDepartment != null ? selectedDepartment.getId() : -1;

                    car.setDepartment(selectedDepartment);
                    updateDepartment();

                    // A different department invalidates the chosen advisor. Picking the same
                    // department keeps it.
                    if (newId != prevId) {
                        car.setServiceAdvisor(null);
                        updateServiceAdvisor();
                    }

                    updateSaveMenu();
                }
                break;

                case 7: {
                    car.setServiceAdvisor(ServiceAdvisorDialogFragment.getSelected(arguments));
                    updateServiceAdvisor();
                    updateSaveMenu();
                }
                break;
            }
        }
    }

    private void updateSaveMenu() {
        if (saveItem != null) {
            // Saving needs model, engine, VIN, both dates, a brand and a department.
            boolean enabled = !TextUtils.isEmpty(modelText.getText())
                    && !TextUtils.isEmpty(engineText.getText())
                    && !TextUtils.isEmpty(vinNumberText.getText())
                    && insuranceToDate != null
                    && motToDate != null
                    && car.getCarBrand() != null
                    && getSelectedDepartment() != null;

            // Authenticated users must also have an advisor and a name.
            if (customerResourceStore.getIsAuthenticated()) {
                enabled = enabled && car.getServiceAdvisor() != null
                        && !TextUtils.isEmpty(nameText.getText());
            }

            saveItem.setEnabled(enabled);
        }
    }

    private void updateView() {
        updateView(false);
    }

    /**
     * init is true only from onCreate. Later calls refresh the date, brand, department and advisor
     * labels without touching the text fields.
     */
    private void updateView(boolean init) {
        if (init) {
            if (customerResourceStore.getIsAuthenticated()) {
                nameText.setText(car.getName());
            }
            modelText.setText(car.getModel());
            engineText.setText(car.getEngine());
            vinNumberText.setText(car.getVinNumber());
        }

        if (insuranceToDate != null) {
            // The date pattern comes from resources, and a formatter is built for each call.
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format));
            insuranceToText.setText(dateFormat.format(insuranceToDate.getTime()));
        } else {
            insuranceToText.setText(R.string.expiration_date);
        }

        if (motToDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format));
            motToText.setText(dateFormat.format(motToDate.getTime()));
        } else {
            motToText.setText(R.string.expiration_date);
        }

        updateCarBrand();
        updateDepartment();

        if (customerResourceStore.getIsAuthenticated()) {
            // The advisor label is refreshed only for authenticated users, whose advisor row is
            // visible.
            updateServiceAdvisor();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        getSupportMenuInflater().inflate(R.menu.car_edit, options);
        // The save item is captured here and evaluated at once, because onCreate may have run
        // before it existed.
        saveItem = options.findItem(R.id.m_apply);
        updateSaveMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                TrackerTask.trackClickEvent("CarsEditScreen", "HomeButtton");
                finish();
                break;
            case R.id.m_apply:
                TrackerTask.trackClickEvent("CarsEditScreen", "CarsEditScreenSave");
                boolean isValid = true;
                // The VIN is trimmed and upper-cased before the check. The pattern needs exactly
                // 17 letters or digits, with no underscore and no I, O or Q. So
                // "1hgcm82633a004352" passes, while a 16-character value or one containing "o"
                // fails.
                String vinNumber = vinNumberText.getText().toString().trim().toUpperCase();
                if (!vinNumber.matches("^[^\\W_IOQ]{17}$")) {
                    ToastUtils.show(this, R.string.vin_must_be_17_characters);
                    vinNumberText.setError(getString(R.string.vin_must_be_17_characters));
                    isValid = false;
                }

                // If the VIN is invalid the screen stays open with the error shown on the VIN
                // field.
                if (isValid) {
                    if (customerResourceStore.getIsAuthenticated()) {
                        car.setName(nameText.getText().toString());
                    }
                    car.setModel(modelText.getText().toString());
                    car.setEngine(engineText.getText().toString());
                    car.setVinNumber(vinNumber);
                    car.setInsuranceExpiresAt(insuranceToDate);
                    car.setMotExpiresAt(motToDate);

                    ContentValues values = UserDataContentDescriptor.Car.toContentValues(car);

                    // A positive local id updates the row at CONTENT_URI/id. A null or
                    // non-positive id inserts a new row.
                    if (car.getLocalId() != null && car.getLocalId() > 0) {
                        Uri localUri = Uri.parse(UserDataContentDescriptor.Car.CONTENT_URI + "/" + car.getLocalId());
                        getContentResolver().update(localUri, values, null, null);
                    } else {
                        getContentResolver().insert(UserDataContentDescriptor.Car.CONTENT_URI, values);
                    }

                    Account account = AccountUtils.getAccount(this);
                    // A sync is requested only when none is active or pending for this account and
                    // authority. The expedited and manual extras ask for it to run now.
                    if (!ContentResolver.isSyncActive(account, "pl.jallavan.polMotAuto.userData") &&
                            !ContentResolver.isSyncPending(account, "pl.jallavan.polMotAuto.userData")) {
                        new ClientActivityTask<Void>(this) {
                            @Override
                            protected Void run(Account account) throws IOException {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                                ContentResolver.requestSync(account, "pl.jallavan.polMotAuto.userData", bundle);

                                return null;
                            }
                        }.execute();
                    }

                    // The screen finishes right after starting the sync task, without waiting for
                    // it.
                    finish();
                }

                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void updateCarBrand() {
        if (car.getCarBrand() == null) {
            carBrandText.setText(R.string.select_car_brand);
        } else {
            carBrandText.setText(car.getCarBrand().getName());
        }
    }

    private void updateDepartment() {
        if (getSelectedDepartment() == null) {
            departmentText.setText(R.string.select_department);
        } else {
            departmentText.setText(getSelectedDepartment().getName());
        }
    }

    private void updateServiceAdvisor() {
        if (car.getServiceAdvisor() == null) {
            serviceAdvisorText.setText(R.string.select_service_advisor);
        } else {
            serviceAdvisorText.setText(car.getServiceAdvisor().getFullName());
        }
    }

    private Department getSelectedDepartment() {
        // Returns the department chosen on this screen, else the car's own department, which may
        // itself be null.
        return selectedDepartment != null ? selectedDepartment : car.getDepartment() != null ? car.getDepartment() : null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen view is tracked on every start, including returns from the scanner.
        TrackerTask.trackScreen("CarsEditScreen");
    }
}
