/*
 * Shows a banner with the car's service advisor: an avatar, the first name and the last name.
 * Tapping the banner opens an action dialog whose rows start a phone call, a messaging screen or
 * an appointment screen for that car. The car comes from onCarChanged, saved state or the fragment
 * arguments, in that order of precedence, and updateView redraws the banner from it. The nested
 * dialog reads the car straight from this fragment through its target fragment, so the target must
 * be set before the dialog is shown.
 */
package pl.jallavan.mobile.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import javax.inject.Inject;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.ui.AutoplusFragment;
import pl.jallavan.mobile.ui.message.ServiceAdvisorAppointmentActivity;
import pl.jallavan.mobile.ui.message.ServiceAdvisorMessageActivity;
import pl.jallavan.mobile.util.AvatarLoader;

/**
 * Fragment showing and allowing to communicate with the service advisor of the car.
 */
public class ServiceAdvisorContactFragment extends AutoplusFragment implements OnCarChangedListener {

    @Inject
    protected DealerResource dealerResource;
    @Inject
    protected AvatarLoader avatars;

    /**
     * Null until onActivityCreated or onCarChanged supplies one; updateView draws nothing while it
     * is null.
     */
    private Car car;

    /**
     * Assigned by ServiceAdvisorContactFragment$$ViewInjector; protected gives that same-package
     * class access.
     */
    protected RelativeLayout detailsLayout;
    protected TextView nameText;
    protected TextView subnameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, R.layout.contact_banner, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerTask.trackClickEvent("DashboardScreen", "DashboardAdvisor");
                // The dialog dispatches on each action's icon id, not its position, so this list
                // can be reordered without changing what each row does.
                ArrayList<ActionListAdapter.Action> actions = new ArrayList<>();
                actions.add(new ActionListAdapter.Action(R.drawable.ic_phone, getString(R.string.call)));
                actions.add(new ActionListAdapter.Action(R.drawable.ic_message, getString(R.string.send_message)));
                actions.add(new ActionListAdapter.Action(R.drawable.ic_appointment, getString(R.string.make_appointment)));
                // The dialog reads this fragment's car through its target fragment.
                CallDepartmentDialogFragment dialog = new ActionsDialogFragment();
                dialog.setTargetFragment(ServiceAdvisorContactFragment.this, 0);
                CallDepartmentDialogFragment.show(getActivity(), 0, actions, dialog);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A car already set by onCarChanged wins; otherwise the saved state is tried, then the
        // arguments, which must exist when both earlier sources are empty.
        if (car == null && savedInstanceState != null)
            car = (Car) savedInstanceState.get("pl.jallavan.polMotAuto.extra.CAR");
        if (car == null)
            car = (Car) getArguments().getSerializable("pl.jallavan.polMotAuto.extra.CAR");
        updateView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onActivityCreated reads, so the car survives recreation.
        if (car != null)
            outState.putSerializable("pl.jallavan.polMotAuto.extra.CAR", car);
    }

    private void updateView() {
        if (car != null) {
            // Needs the fragment's view to exist and a non-null service advisor on the car.
            avatars.bind((ImageView) getView().findViewById(R.id.iv_avatar), car.getServiceAdvisor());
            nameText.setText(car.getServiceAdvisor().getFirstName());
            subnameText.setText(car.getServiceAdvisor().getLastName());
        }
    }

    @Override
    public void onCarChanged(Car car) {
        this.car = car;
        updateView();
    }

    /**
     * The advisor's actions: call, message or appointment. A public static class, so that the
     * fragment manager can create it again when the screen turns.
     */
    public static class ActionsDialogFragment extends CallDepartmentDialogFragment {
        @Override
        public void onResume() {
            super.onResume();
            TrackerTask.trackScreen("ServiceAdvisorListScreen");
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // BUTTON_NEGATIVE does nothing here; BUTTON_NEUTRAL is reported as a positive result;
            // any other value is a row index into the choices.
            super.onClick(dialog, which);
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    onResult(DialogInterface.BUTTON_POSITIVE);
                    break;
                default:
                    ActionListAdapter.Action action =
                            getChoices().get(which);
                    // The cast needs the target fragment to be a ServiceAdvisorContactFragment, as
                    // set when the banner is tapped.
                    Car car = ((ServiceAdvisorContactFragment) getTargetFragment()).car;
                    Intent intent = null;
                    boolean slide = false;
                    switch (action.getIconResourceId()) {
                        case R.drawable.ic_phone:
                            TrackerTask.trackClickEvent("ServiceAdvisorListScreen", "ServiceAdvisorCall");
                            intent = new Intent(Intent.ACTION_CALL);
                            // car is the banner's, read at tap time, so a car set through
                            // onCarChanged is the one called. The car and its service
                            // advisor must be non-null here.
                            intent.setData(Uri.parse("tel:" + car.getServiceAdvisor().getPhoneNumber()));
                            break;
                        case R.drawable.ic_message:
                            TrackerTask.trackClickEvent("ServiceAdvisorListScreen", "ServiceAdvisorMessage");
                            intent = new Intent();
                            // Messaging and appointment both identify the car by its source id
                            // under the same extra key.
                            intent.putExtra("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", car.getSourceId());
                            intent.setClass(getActivity(), ServiceAdvisorMessageActivity.class);
                            slide = true;
                            break;
                        case R.drawable.ic_appointment:
                            TrackerTask.trackClickEvent("ServiceAdvisorListScreen", "ServiceAdvisorAppointment");
                            intent = new Intent();
                            intent.putExtra("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", car.getSourceId());
                            intent.setClass(getActivity(), ServiceAdvisorAppointmentActivity.class);
                            slide = true;
                            break;
                    }
                    // intent stays null when the icon matches no case, and then nothing starts.
                    if (intent != null) startActivity(intent);
                    // The slide applies only to an activity just started.
                    if (slide) getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
            }
        }
    }
}
