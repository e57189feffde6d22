/*
 * The signed-in or signed-out user's dashboard: action shortcuts, a torch, an emergency call, a
 * service book entry and a pager of contacts for the chosen car. A loader reads the stored cars
 * sorted by name and feeds the action bar's list navigation. Choosing an entry calls setCar, which
 * stores the car's local id under "carId", refreshes the panels through updateData, updates the
 * pager and tells the host activity. selectedCar is the state shared by all of this; it is kept
 * across rotation by the retained instance and the saved bundle.
 */
package pl.jallavan.mobile.ui.user;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.analytics.Tracker;
import com.linearlistview.LinearListView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import pl.jallavan.core.Department;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.persistence.DepartmentResource;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.AutoplusFragment;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;
import pl.jallavan.mobile.ui.LightAlertDialog;
import pl.jallavan.mobile.ui.car.CarAdapter;
import pl.jallavan.mobile.ui.car.EditCarActivity;
import pl.jallavan.mobile.ui.car.ServiceRecordActivity;
import pl.jallavan.mobile.ui.feed.FeedActivity;
import pl.jallavan.mobile.ui.reminders.RemindersActivity;
import pl.jallavan.mobile.ui.shop.ShopActivity;
import pl.jallavan.mobile.util.AvatarLoader;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.PreferenceUtils;
import pl.jallavan.mobile.util.SafeAsyncTask;
import pl.jallavan.mobile.util.TimeUtils;
import pl.jallavan.mobile.util.ViewUtils;

/**
 * User home fragment
 */
public class HomeFragment extends AutoplusFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        com.actionbarsherlock.app.ActionBar.OnNavigationListener {

    /**
     * Filled by HomeFragment$$InjectAdapter; sharedPreferences holds the "carId" key that setCar
     * writes and selectNavigationItem and onNavigationItemSelected read.
     */
    @Inject
    protected AvatarLoader avatars;
    @Inject
    protected SharedPreferences sharedPreferences;
    @Inject
    protected DealerResource dealerResource;
    @Inject
    protected CustomerResourceStore customerResourceStore;
    @Inject
    protected DepartmentResource departmentResource;

    /**
     * Bound by HomeFragment$$ViewInjector, except indicator, which onCreateView sets directly.
     */
    protected LinearLayout firstRunLayout;
    protected RelativeLayout contactPagerLayout;
    protected LinearLayout carActionsInfo;
    protected TextView insuranceExpirationText;
    protected TextView motExpirationText;
    protected ToggleButton torchButton;
    protected PageIndicator indicator;
    protected TextView alarmCallText;
    protected LinearListView actionList;
    protected ActionListAdapter actionsAdapter;
    protected LinearLayout serviceRecordLayout;
    protected TorchSurfaceView preview;
    protected ViewPager pager;

    /**
     * Stays null until the first load finishes while the user is signed in; onLoadFinished uses
     * this null to decide whether the action bar list still has to be built.
     */
    private CarAdapter dropdownListAdapter;
    /**
     * The chosen car, or null for none; updateData picks which panels to show from it, and
     * onSaveInstanceState stores it.
     */
    private Car selectedCar;
    CarContactPagerAdapter adapter;
    private Tracker tracker;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        // The retained instance keeps selectedCar across configuration changes, which is why
        // onActivityCreated reads the bundle only when selectedCar is still null.
        setRetainInstance(true);

        View view = inflate(inflater, R.layout.user_home, null, false);

        // The pi_indicator view is not handled by the view injector, so it is found by hand here.
        indicator = (CirclePageIndicator) view.findViewById(R.id.pi_indicator);
        return  view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a field so FirstRunDialogFragment can reset the screen name through its target
        // fragment.
        tracker = ((AutoplusApplication)getActivity().getApplication()).getTracker();

        if (selectedCar == null && savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes.
            selectedCar = (Car) savedInstanceState.get("pl.jallavan.polMotAuto.extra.CAR");
        }

        // The click handler below switches on each action's icon id, so every action needs a
        // distinct icon that matches one of its cases; any other icon does nothing.
        List<ActionListAdapter.Action> actions = new ArrayList<ActionListAdapter.Action>();
        actions.add(new ActionListAdapter.Action(R.drawable.ic_shop, getString(R.string.shop)));
        actions.add(new ActionListAdapter.Action(R.drawable.ic_news, getString(R.string.news)));
        actions.add(new ActionListAdapter.Action(R.drawable.ic_reminders, getString(R.string.reminders)));
        actionsAdapter = new ActionListAdapter(getActivity(), actions.toArray(new ActionListAdapter.Action[actions.size()]));
        actionList.setAdapter(actionsAdapter);
        actionList.setOnItemClickListener(new LinearListView.OnItemClickListener() {

            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                ActionListAdapter.Action action = (ActionListAdapter.Action) parent.getAdapter().getItem(position);
                Intent intent;

                switch (action.getIconResourceId()) {
                    case R.drawable.ic_news:
                        TrackerTask.trackClickEvent("DashboardScreen", "DashboardMessages");
                        intent = new Intent();
                        intent.setClass(getActivity(), FeedActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case R.drawable.ic_shop:
                        TrackerTask.trackClickEvent("DashboardScreen", "DashboardShop");
                        intent = new Intent();
                        intent.setClass(getActivity(), ShopActivity.class);

                        // The shop gets the selected car's department. With no car it gets the
                        // stored preferred department, and an id of 0 counts as none, so the extra
                        // is then null.
                        Department dept = null;
                        if (selectedCar != null) {
                            dept = selectedCar.getDepartment();
                        } else {
                            dept = departmentResource.load();
                            if (dept.getId() == 0) {
                                dept = null;
                            }
                        }

                        intent.putExtra("pl.jallavan.polMotAuto.extra.DEPARTMENT", dept);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;

                    case R.drawable.ic_reminders:
                        TrackerTask.trackClickEvent("DashboardScreen", "DashboardReminders");
                        intent = new Intent();
                        intent.setClass(getActivity(), RemindersActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;

                    default:
                        break;
                }
            }
        });

        // A signed-in user goes straight to adding a car, with request code 2, which
        // onActivityResult handles. A signed-out user gets the first-run dialog, whose target
        // fragment is set so it can reach this fragment's tracker.
        firstRunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customerResourceStore.getIsAuthenticated()) {
                    TrackerTask.trackClickEvent("DashboardScreen", "DashboardFirstRunAddCar");
                    startActivityForResult(EditCarActivity.createIntent(null), 2);

                } else {
                    TrackerTask.trackClickEvent("DashboardScreen", "DashboardFirstRun");
                    DialogFragment dialog = new FirstRunDialogFragment();
                    dialog.setTargetFragment(HomeFragment.this, 0);
                    dialog.show(getActivity().getSupportFragmentManager(), "first_run_actions");
                }
            }
        });

        torchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TrackerTask.trackClickEvent("DashboardScreen", "DashboardTorch");
                // The checked state drives the camera light; onResume syncs the button back from
                // preview.isLightOn().
                preview.toggleLed(isChecked);
            }
        });

        alarmCallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host activity is a HomeActivity; any other host throws
                // ClassCastException here.
                TrackerTask.trackClickEvent("DashboardScreen", "Dashboard112");
                ((HomeActivity)getActivity()).showAccidentScreen();
            }
        });


        serviceRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no car, the service book is offered through sign-in; with a car,
                // ServiceRecordActivity opens with the car as an extra.
                if(selectedCar == null) {
                    TrackerTask.trackClickEvent("DashboardScreen", "DashboardServiceBook");
                    AlertDialog dialog = LightAlertDialog.create(getActivity());
                    dialog.setTitle(getResources().getString(R.string.title_info));
                    dialog.setMessage(getResources().getString(R.string.serive_book_info));
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TrackerTask.trackClickEvent("ServiceBookScreen", "ServiceBookSignIn");
                            // Runs off the main thread because AccountManagerFuture.getResult
                            // blocks until the add-account flow ends.
                            new SafeAsyncTask<Integer>() {
                                @Override
                                public Integer call() throws Exception {
                                    AccountManagerFuture<Bundle> amFuture;
                                    try {
                                        amFuture = AccountManager.get(getActivity()).addAccount(
                                                "pl.jallavan.polMotAuto", null, null, null, getActivity(), null, null);
                                        amFuture.getResult();
                                        // After the account is added, the app's launch intent is
                                        // started with FLAG_ACTIVITY_CLEAR_TOP. If any of the
                                        // three caught exceptions is thrown first, this step is
                                        // skipped and only the stack trace is printed; call
                                        // returns 1 in every case.
                                        Intent i = getActivity().getBaseContext().getPackageManager()
                                                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    } catch (OperationCanceledException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (AuthenticatorException e) {
                                        e.printStackTrace();
                                    }
                                    return 1;
                                }
                            }.execute();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                }else {
                    TrackerTask.trackClickEvent("DashboardScreen", "DashboardServiceRecord");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ServiceRecordActivity.class);
                    intent.putExtra("pl.jallavan.polMotAuto.extra.CAR", selectedCar);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        // The pager starts with no car and the current sign-in state; setCar and onResume bring
        // both up to date later.
        adapter = new CarContactPagerAdapter(getResources(), ((AutoplusFragmentActivity)getActivity()).getSupportFragmentManager(), null, customerResourceStore.getIsAuthenticated());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // Loader id 0 with this fragment as callbacks; onCreateLoader, onLoadFinished and
        // onLoaderReset handle it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null car is not written, so a restore then finds no entry and selectedCar stays null.
        if (selectedCar != null) {
            outState.putSerializable("pl.jallavan.polMotAuto.extra.CAR", selectedCar);
        }
    }

    @Override
    public void onResume() {
        Ln.d("onResume");
        // The preview is started here and its camera released in onPause, so the camera is held
        // only while the fragment is resumed.
        preview.startPreview();
        super.onResume();
        // Refreshes the panels and the expiry counts each time the screen returns, since days may
        // have passed.
        updateData();
        torchButton.setChecked(preview.isLightOn());
        adapter.setAuthenticated(customerResourceStore.getIsAuthenticated());
    }

    @Override
    public void onPause() {
        Ln.d("onPause");
        preview.releaseCamera();
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] projection = UserDataContentDescriptor.Car.projection;
        Uri uri = UserDataContentDescriptor.Car.CONTENT_URI;
        // All car rows, ordered by name ascending; this order sets the positions in the navigation
        // list.
        return new CursorLoader(getActivity(), uri, projection, null, null, "name" + " ASC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> listLoader) {
        // Drops the cursor that is about to close; there is nothing to drop if the list was never
        // built.
        if (dropdownListAdapter != null)
            dropdownListAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> listLoader, Cursor data) {

        // Signed out: the car list is turned off, if it was ever set up, and the selection is
        // cleared even though car rows may exist.
        if (!customerResourceStore.getIsAuthenticated()) {
            if (dropdownListAdapter != null)
                ((AutoplusFragmentActivity) getActivity()).getSupportActionBar().setNavigationMode(
                        ActionBar.NAVIGATION_MODE_STANDARD);
            setCar(null);
        } else {
            // The list adapter is built once, on the first signed-in load, and later loads only
            // swap the cursor.
            if (dropdownListAdapter == null) {
                Ln.d("OnLoadFinished configure + " + data.getCount());

                configureActionBar();
            }
            dropdownListAdapter.swapCursor(data);

            // With zero cars there is nothing to list, so standard navigation is used and no car
            // stays selected, not even one just deleted.
            if (data.getCount() == 0) {
                ((AutoplusFragmentActivity) getActivity()).getSupportActionBar().setNavigationMode(
                        ActionBar.NAVIGATION_MODE_STANDARD);
                setCar(null);
            } else {
                ((AutoplusFragmentActivity) getActivity()).getSupportActionBar().setNavigationMode(
                        ActionBar.NAVIGATION_MODE_LIST);
                Ln.d("OnLoadFinished active");
                setListNavigationCallback();
                selectNavigationItem();
            }
        }
    }

    private void configureActionBar() {
        Ln.d("configureActionBar");
        // The adapter starts without a cursor and gets one through swapCursor in onLoadFinished;
        // rows use the car_navigation_item layout.
        dropdownListAdapter = new CarAdapter(getActivity(), null) {

            @Override
            protected View inflateNewView(int resourceId, ViewGroup parent, boolean attachToRoot) {
                return inflater.inflate(R.layout.car_navigation_item, parent, false);
            }
        };
        Ln.d("setCallbacks configureActionBar");
        setListNavigationCallback();
    }

    private void setListNavigationCallback() {
        Ln.d("setListNavigationCallbacks");
        com.actionbarsherlock.app.ActionBar actionBar = ((AutoplusFragmentActivity) getActivity()).getSupportActionBar();
        actionBar.setListNavigationCallbacks(dropdownListAdapter, this);
    }

    /**
     * Chooses the list position to show. The target is the selected car's local id, or the stored
     * "carId" (-1 if absent) when no car is selected. Example: stored 7, no selected car, rows
     * with ids 3 and 7 gives position 1; with no match it falls back to position 0. Nothing
     * happens outside list navigation mode.
     */
    private void selectNavigationItem() {
        int carId = sharedPreferences.getInt("carId", -1);
        Ln.d(carId);
        int targetCarId;
        if (selectedCar == null) {
            targetCarId = carId;
        } else {
            targetCarId = selectedCar.getLocalId();
        }
        com.actionbarsherlock.app.ActionBar actionBar = ((AutoplusFragmentActivity) getActivity()).getSupportActionBar();
        if (actionBar.getNavigationMode() == com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_LIST) {
            boolean selected = false;
            for (int i = 0; i < dropdownListAdapter.getCount(); i++) {
                // Builds a Car from each row in turn, a linear scan that stops at the first
                // matching local id.
                if (UserDataContentDescriptor.Car.populate((Cursor) dropdownListAdapter.getItem(i)).getLocalId() == targetCarId) {
                    Ln.d("selected item " + targetCarId + " i: " + i);
                    actionBar.setSelectedNavigationItem(i);
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                // select first car on the list
                actionBar.setSelectedNavigationItem(0);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 comes from the add-car launch above; for it and code 3 the reverse slide
        // animation plays on return.
        if (requestCode == 3 || requestCode == 2) {
          getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // A click is tracked only when an earlier car id is stored (above -1) and differs from the
        // chosen one. Example: stored 4, choosing car 5 is tracked; stored -1, no id yet, is not
        // tracked.
        int id = sharedPreferences.getInt("carId", -1);
        Car car = UserDataContentDescriptor.Car.populate((Cursor) dropdownListAdapter.getItem(itemPosition));
        if(id > -1 && id != car.getLocalId()){
            TrackerTask.trackClickEvent("DashboardScreen","DashboardCarListItem");
        }
        Ln.d("OnNavigationItemSelected position: " + itemPosition + " id: " + itemId);
        setCar(car);
        return true;
    }

    /**
     * Stores the car's local id, or 0 for none, then updates the panels, the pager and a host
     * activity that listens for car changes.
     */
    private void setCar(Car car) {
        if (car != null) {
            Ln.d("setCar : " + car.getName());
            PreferenceUtils.save(sharedPreferences.edit().putInt("carId", car.getLocalId()));
        } else {
            Ln.d("setCar : null");
            PreferenceUtils.save(sharedPreferences.edit().putInt("carId", 0));
        }
        // Must be set before updateData and the pager update, since both read selectedCar.
        selectedCar = car;
        updateData();
        
        adapter.setCar(selectedCar);

       // Hosts that do not implement OnCarChangedListener are simply not notified.
       if(getActivity() instanceof OnCarChangedListener){
       ((OnCarChangedListener) getActivity()).onCarChanged(selectedCar);
       }
    }

    private void updateData() {
        // With no car, the carActionsInfo panel is always hidden. A signed-in user sees the
        // first-run panel with its logged-in text. A signed-out user sees the contact pager when a
        // preferred department with id above 0 is stored, and the first-run panel otherwise.
        if (selectedCar == null) {
            // no car selected

            if (customerResourceStore.getIsAuthenticated()) {

                ((TextView)firstRunLayout.findViewById(R.id.tv_first_run_description)).setText(R.string.first_run_description_logged);

                ViewUtils.setGone(firstRunLayout, false);
                ViewUtils.setGone(contactPagerLayout, true);
            } else {

                if (departmentResource.load().getId() > 0) {
                    ViewUtils.setGone(firstRunLayout, true);
                    ViewUtils.setGone(contactPagerLayout, false);

                } else {
                    ViewUtils.setGone(firstRunLayout, false);
                    ViewUtils.setGone(contactPagerLayout, true);
                }
            }

            ViewUtils.setGone(carActionsInfo, true);
        } else {
            // Whole days from now to insurance expiry, cast to int. A positive count gives the
            // plural text, for example 3 gives the "3 days" form; 0 or less shows the expired text
            // in bold red at 0.9 size.
            int days = (int) TimeUtils.daysBetween(Calendar.getInstance().getTime(), selectedCar.getInsuranceExpiresAt());
            if (days > 0) {
                insuranceExpirationText.setText(getResources().getQuantityString(R.plurals.expiration_day, days, days));
            } else {
                SpannableString ssb = new SpannableString(getString(R.string.insurance_expired));
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nice_red)), 0, ssb.length(), 0);
                ssb.setSpan(new RelativeSizeSpan(0.9f), 0, ssb.length(), 0);
                insuranceExpirationText.setText(ssb, TextView.BufferType.SPANNABLE);
            }

            // The same rule for the MOT date, with the expired text drawn at 0.95 size.
            days = (int) TimeUtils.daysBetween(Calendar.getInstance().getTime(), selectedCar.getMotExpiresAt());
            if (days > 0) {
                motExpirationText.setText(getResources().getQuantityString(R.plurals.expiration_day, days, days));
            } else {
                SpannableString ssb = new SpannableString(getString(R.string.mot_expired));
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), 0);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nice_red)), 0, ssb.length(), 0);
                ssb.setSpan(new RelativeSizeSpan(0.95f), 0, ssb.length(), 0);
                motExpirationText.setText(ssb, TextView.BufferType.SPANNABLE);
            }

            // With a car, the contact pager and the expiry panel are shown and the first-run panel
            // is hidden.
            ViewUtils.setGone(firstRunLayout, true);
            ViewUtils.setGone(contactPagerLayout, false);
            ViewUtils.setGone(carActionsInfo, false);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, not only on first creation.
        TrackerTask.trackScreen("DashboardScreen");
    }

    /**
     * The first-run choices of a signed-out user. A public static class, so that the fragment
     * manager can create it again when the screen turns; it reaches the tracker through its
     * target fragment.
     */
    public static class FirstRunDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            TrackerTask.trackScreen("FirstRunScreen");
            // The order of these items gives the indexes 0 and 1 that the switch below tests.
            final CharSequence[] items = {
                    getString(R.string.set_up_account),
                    getString(R.string.set_preferred_department)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.first_run)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    TrackerTask.trackClickEvent("FirstRunScreen", "FirstRunNewAccount");
                                    // Adds the account on a background thread because getResult
                                    // blocks. Unlike the service book path, the app is not
                                    // relaunched; failures only print their stack trace.
                                    new SafeAsyncTask<Integer>() {
                                        @Override
                                        public Integer call() throws Exception {
                                            AccountManagerFuture<Bundle> amFuture;
                                            try {
                                                amFuture = AccountManager.get(getActivity()).addAccount(
                                                        "pl.jallavan.polMotAuto", null, null, null, getActivity(), null, null);
                                                amFuture.getResult();
                                            } catch (OperationCanceledException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } catch (AuthenticatorException e) {
                                                e.printStackTrace();
                                            }
                                            return 1;
                                        }
                                    }.execute();
                                    break;
                                case 1:
                                    TrackerTask.trackClickEvent("FirstRunScreen", "FirstRunChooseDepartment");
                                    // Started from the activity with code 11, so the result goes
                                    // to the activity rather than to this dialog or HomeFragment.
                                    getActivity().startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 11);
                                    break;
                                default:
                                    break;
                            }
                            ((HomeFragment) getTargetFragment()).tracker.setScreenName("DashboardScreen");
                        }
                    });
            return builder.create();
        }
    }

}
