/*
 * Banner fragment showing a dealer department's avatar, name and address, with a two-step menu for
 * reaching it. The department comes from the car if one is set, otherwise from departmentResource.
 * Tapping the banner opens a dialog offering the map or a call; choosing call opens a second
 * dialog listing the showroom, service, sales, insurance and parts numbers and an e-mail option.
 * The car arrives in the fragment arguments, is kept in saved state, and is replaced through
 * onCarChanged; each change redraws the banner.
 */
package pl.jallavan.mobile.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.inject.Inject;

import pl.jallavan.core.Department;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.persistence.DepartmentResource;
import pl.jallavan.mobile.ui.AutoplusFragment;
import pl.jallavan.mobile.util.AvatarLoader;

public class DepartmentContactFragment extends AutoplusFragment implements
		OnCarChangedListener {
	@InjectView(R.id.rl_details)
	RelativeLayout detailsLayout;

	@InjectView(R.id.tv_name)
	TextView nameText;

	@InjectView(R.id.tv_subname)
	TextView subnameText;

	@Inject
	protected DealerResource dealerResource;

	@Inject
	protected DepartmentResource departmentResource;

	@Inject
	protected AvatarLoader avatars;

	/**
	 * Null until onActivityCreated reads it, and still null if neither saved state nor the
	 * arguments hold a car; the department is then loaded from departmentResource.
	 */
	private Car car;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflate(inflater, R.layout.contact_banner, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		detailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TrackerTask.trackClickEvent("DashboardScreen",
						"DashboardAdvisorChoose");
				ArrayList<ActionListAdapter.Action> choices = new ArrayList<ActionListAdapter.Action>();
				choices.add(new ActionListAdapter.Action(
						R.drawable.ic_map, getString(R.string.show_on_map)));
				choices.add(new ActionListAdapter.Action(
						R.drawable.ic_phone, getString(R.string.call)));

				// The first dialog offers map or call. Choosing call opens a second dialog with
				// one entry per department contact.
				// The dialogs read this fragment's car through their target fragment.
				CallDepartmentDialogFragment dialog = new ActionsDialogFragment();
				dialog.setTargetFragment(DepartmentContactFragment.this, 0);
				CallDepartmentDialogFragment.show(getActivity(), 0, choices, dialog);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lookup order is a car already set, then saved state, then the arguments, since the saved
		// car may be newer than the one the fragment was made with.
		if (this.car == null && savedInstanceState != null) {
			this.car = (Car) (savedInstanceState
					.get("pl.jallavan.polMotAuto.extra.CAR"));
		}

		if (car == null) {
			// Needs the arguments to be set, as CarContactPagerAdapter does when it makes the
			// fragment.
			car = (Car) getArguments().getSerializable(
					"pl.jallavan.polMotAuto.extra.CAR");
		}

		// Size in scaled pixels, so the address text follows the user's font-size setting.
		subnameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		updateView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on each resume as well as on creation, so the banner matches the current car or
		// stored department whenever the fragment comes back.
		updateView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Skipped when no car is known, so a restore then falls back to the arguments.
		if (car != null) {
			outState.putSerializable("pl.jallavan.polMotAuto.extra.CAR", car);
		}
	}

	/**
	 * Icon ids double as action keys: CallDialogFragment picks the number to dial by the icon of
	 * the chosen row, so each entry needs a distinct icon.
	 */
	private void showCallDialog() {
		ArrayList<ActionListAdapter.Action> choices = new ArrayList<ActionListAdapter.Action>();
		choices.add(new ActionListAdapter.Action(R.drawable.ic_phone,
				getString(R.string.call_car_showroom)));
		choices.add(new ActionListAdapter.Action(R.drawable.ic_service,
				getString(R.string.call_service_station)));
		choices.add(new ActionListAdapter.Action(R.drawable.ic_shop,
				getString(R.string.call_sales)));
		choices.add(new ActionListAdapter.Action(R.drawable.ic_help,
				getString(R.string.call_insurance)));
		choices.add(new ActionListAdapter.Action(R.drawable.ic_parts,
				getString(R.string.call_parts)));
		choices.add(new ActionListAdapter.Action(R.drawable.ic_message,
				getString(R.string.send_message)));

		CallDepartmentDialogFragment dialog = new CallDialogFragment();
		dialog.setTargetFragment(this, 0);
		CallDepartmentDialogFragment.show(getActivity(), 0, choices, dialog);
	}

	/**
	 * Builds a geo URI with coordinates 0,0 and the address as a search query, URL-encoded so that
	 * spaces and commas survive; for example "Main 1, Town" becomes geo:0,0?q=Main+1%2C+Town.
	 * Returns null only if UTF-8 encoding is unsupported.
	 */
	public static Intent viewOnMap(String address) {
		Intent intent = null;
		try {
			intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
					.parse(String.format("geo:0,0?q=%s", URLEncoder.encode(
							address, "UTF-8"))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return intent;
	}

	private void updateView() {
		Department department;
		// The same choice the dialogs make: the car's department when a car is set, else the one
		// loaded from departmentResource.
		if (car != null) {
			department = car.getDepartment();
		} else {
			department = departmentResource.load();
		}

		avatars.bind((ImageView) getView().findViewById(R.id.iv_avatar),
				department);
		nameText.setText(department.getName());
		// Shown as zip code, city, then address; zip 00-001, city Town and address Main 1 give
		// "00-001 Town, Main 1".
		subnameText.setText(department.getZipCode() + " "
				+ department.getCity() + ", " + department.getAddress());
	}

	@Override
	public void onCarChanged(Car car) {
		// Called by CarContactPagerAdapter.setCar on the live fragment; the new car is also what
		// onSaveInstanceState keeps.
		this.car = car;
		updateView();
	}

	/**
	 * The department's actions: map or call. A public static class, so that the fragment manager
	 * can create it again when the screen turns.
	 */
	public static class ActionsDialogFragment extends CallDepartmentDialogFragment {
		@Override
		public void onResume() {
			super.onResume();
			TrackerTask
					.trackScreen("DepartmentAdvisorChooseScreen");
		}

		@Override
		public void onClick(DialogInterface dialog,
				int which) {
			super.onClick(dialog, which);
			// which is either a dialog button constant (negative) or a list row position, and row
			// positions fall through to the default case.
			switch (which) {
			case DialogInterface.BUTTON_NEUTRAL:
				onResult(Activity.RESULT_OK);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				break;

			default:
				Intent intent;
				// Row positions follow the order of the choices list built in onViewCreated.
				ActionListAdapter.Action action = getChoices().get(which);

				DepartmentContactFragment host = (DepartmentContactFragment) getTargetFragment();
				Department department;
				if (host.car != null) {
					department = host.car.getDepartment();
				} else {
					department = host.departmentResource.load();
				}

				// Unboxes the icon id, so each choice needs an icon; the actions are told apart by
				// icon rather than by position.
				switch (action.getIconResourceId()) {
				case R.drawable.ic_map:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorChooseScreen",
									"DepartmentAdvisorMap");
					intent = viewOnMap(department
							.getAddress()
							+ ", "
							+ department.getCity());
					// viewOnMap returns null if encoding fails, and then nothing starts.
					if (intent != null) {
						startActivity(intent);
					}
					break;

				case R.drawable.ic_phone:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorChooseScreen",
									"DashboardAdvisorDepartment");
					// The second dialog is opened by the host, since showCallDialog uses the
					// host's activity and sets the host as its target.
					host.showCallDialog();
					break;
				}
				break;
			}
		}
	}

	/**
	 * The department's numbers to call, and its e-mail. A public static class, so that the
	 * fragment manager can create it again when the screen turns.
	 */
	public static class CallDialogFragment extends CallDepartmentDialogFragment {
		@Override
		public void onResume() {
			super.onResume();
			TrackerTask
					.trackScreen("DepartmentAdvisorListScreen");
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
			switch (which) {
			case DialogInterface.BUTTON_NEUTRAL:
				onResult(Activity.RESULT_OK);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				break;

			default:
				// Stays null for an icon with no case below, so nothing starts.
				Intent intent = null;
				ActionListAdapter.Action action = getChoices().get(which);

				DepartmentContactFragment host = (DepartmentContactFragment) getTargetFragment();
				Department department;
				if (host.car != null) {
					department = host.car.getDepartment();
				} else {
					department = host.departmentResource.load();
				}

				switch (action.getIconResourceId()) {
				case R.drawable.ic_help:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorListScreen",
									"DepartmentAdvisorInsurance");
					// ACTION_CALL places the call directly and needs the call-phone permission.
					intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri
							.parse("tel:"
									+ department
											.getInsurancePhoneNumber()));
					break;

				case R.drawable.ic_message:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorListScreen",
									"DepartmentAdvisorMessage");
					// SENDTO with a mailto URI opens a mail app addressed to the department's
					// contact e-mail.
					intent = new Intent(Intent.ACTION_SENDTO,
							Uri.fromParts("mailto", department
									.getContactEmail(), null));
					break;

				case R.drawable.ic_parts:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorListScreen",
									"DepartmentAdvisorParts");
					intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri
							.parse("tel:"
									+ department
											.getPartsPhoneNumber()));
					break;

				case R.drawable.ic_phone:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorListScreen",
									"DepartmentAdvisorCarShowroom");
					intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri
							.parse("tel:"
									+ department
											.getCarShowroomPhoneNumber()));
					break;

				case R.drawable.ic_service:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorListScreen",
									"DepartmentAdvisorService");
					intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri
							.parse("tel:"
									+ department
											.getServiceStationPhoneNumber()));
					break;

				case R.drawable.ic_shop:
					TrackerTask
							.trackClickEvent(
									"DepartmentAdvisorListScreen",
									"DepartmentAdvisorSales");
					intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ department.getSalesPhoneNumber()));
					break;
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
		}
	}
}
