/*
 * Builds and drives the app's left navigation menu as a list fragment. Rows are built from the
 * dealer record and the customer's sign-in state. Each action row carries a RowType ordinal as its
 * id, and a click maps that id back to a constant. Injection in onCreate must come before
 * onActivityCreated, because getItems reads both injected stores. Each click logs an analytics
 * event, then either builds an Intent that is started at the end, opens a dialog, runs account
 * work, or starts an activity for a result.
 */
package pl.jallavan.mobile.ui.menu;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.jallavan.core.Dealer;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.LightAlertDialog;
import pl.jallavan.mobile.ui.car.CarsActivity;
import pl.jallavan.mobile.ui.car.EditCarActivity;
import pl.jallavan.mobile.ui.user.ActionListAdapter;
import pl.jallavan.mobile.ui.user.CallDepartmentDialogFragment;
import pl.jallavan.mobile.ui.user.SettingsActivity;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.SafeAsyncTask;

public class MenuMainLeftFragment extends ListFragment {

    /**
     * Rows store ordinal() as their id and clicks map it back through values(), so the two sides
     * agree only while both use the ordinal, and an id must stay within the constant count.
     */
    public enum RowType{
        ITEM_WEBSITE,
        ITEM_CONTACT_PHONE,
        ITEM_CONTACT_EMAIL,
        ITEM_FACEBOOK,
        ITEM_ABOUT,
        ITEM_DEV_CONTACT,
        ITEM_RATE_APP,
        ITEM_SIGN_IN,
        ITEM_LOGOUT,
        ITEM_CAR_SPECIFICATION,
        ITEM_CARS,
        ITEM_SETTINGS,
    }
	
	/**
	 * Created in onActivityCreated and null until then, which is why onResume checks it before
	 * refilling.
	 */
	protected MenuAdapter adapter;	
	/**
	 * Filled by the injector in onCreate; getItems and the dealer contact click cases call load()
	 * on it.
	 */
	@Inject protected DealerResource dealerResource;
	@Inject protected CustomerResourceStore customerResourceStore;
    /**
     * Only versionName is read, and it is appended to the About dialog title.
     */
    @Inject protected PackageInfo packageInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onActivityCreated, since getItems dereferences dealerResource and
		// customerResourceStore and would fail on null fields.
		AutoplusApplication.getInstance().inject(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; a custom ListFragment layout has to contain a ListView with
		// the android list id for setListAdapter to work.
		return inflater.inflate(R.layout.menu_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is built here rather than in onCreateView because getItems needs the activity's
		// resources and the injected fields.
		adapter = new MenuAdapter(getActivity(), getItems());
		setListAdapter(adapter);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume lets the rows follow changes made elsewhere, such as signing
        // in or out, or returning from settings.
        if(adapter != null) {
            adapter.clear();
            adapter.addAll(getItems());
        }
    }
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Header rows and action rows share one adapter, but only ListItem rows lead to an action;
		// a header click leaves intent null and does nothing.
		MenuItem item = (MenuItem) lv.getAdapter().getItem(position);
		
		Intent intent = null;
		if(item instanceof ListItem){
			int itemId = ((ListItem) item).getId();
			// An id of -1 marks a row with no action.
			if(itemId == -1) return;
			// Any other id outside 0 to 11 would throw here, so ids must come from RowType
			// ordinals.
			RowType value = RowType.values()[itemId];
			switch(value) {
			case ITEM_WEBSITE:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftWebsite");
				// The dealer is reloaded on each click; getItems shows this row only when the
				// website is non-empty, so the parsed URI has a value.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dealerResource.load().getWebsite()));
				break;
			case ITEM_CONTACT_PHONE:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftContactPhone");
				// ACTION_CALL dials at once rather than opening the dialer, which on Android
				// requires the CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + dealerResource.load().getContactPhoneNumber()));
				break;
			case ITEM_CONTACT_EMAIL:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftContactMail");
				intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", dealerResource.load().getContactEmail(), null));
				break;
			case ITEM_FACEBOOK:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftFacebook");
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dealerResource.load().getFacebookUrl()));
                break;
            case ITEM_ABOUT:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftAbout");
                final AlertDialog dialog = LightAlertDialog.create(getActivity());
                // The version name is joined straight onto the title string, with no separator
                // added here.
                dialog.setTitle(getResources().getString(R.string.title_about_app) + packageInfo.versionName);
                dialog.setMessage(getResources().getString(R.string.about_app_message));
                dialog.setCancelable(true);
                dialog.show();
                break;
            case ITEM_DEV_CONTACT:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftContact");
                ArrayList<ActionListAdapter.Action> actions = new ArrayList<ActionListAdapter.Action>();
                actions.add(new ActionListAdapter.Action(R.drawable.ic_problem, getResources().getString(R.string.report_problem)));
                actions.add(new ActionListAdapter.Action(R.drawable.ic_message, getResources().getString(R.string.make_suggestion)));
                // Shown with id 0 and two choices; in onClick, which is a button constant or a
                // position in this list, so 0 is the problem report and 1 is the suggestion.
                CallDepartmentDialogFragment.show(getActivity(), 0, actions, new CallDepartmentDialogFragment() {
                    @Override
                    public void onResume() {
                        super.onResume();
                        TrackerTask.trackScreen("ContactDialogScreen");
                    }

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        super.onClick(dialog, which);
                        switch (which) {
                        // The neutral button is reported to the caller as a positive result; the
                        // negative button does nothing.
                        case DialogInterface.BUTTON_NEUTRAL:
                            onResult(DialogInterface.BUTTON_POSITIVE);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        default:
                            //get action item id from list adapter 
                            ActionListAdapter.Action action = getChoices().get(which);
                            Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example", null));
                            //check type of action
                            switch (action.getIconResourceId()) 
                            {
                            case R.drawable.ic_problem:
                                TrackerTask.trackClickEvent("ContactDialogScreen", "ContactDialogProblem");
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_problem_report));
                                break;
                            case R.drawable.ic_message:
                                TrackerTask.trackClickEvent("ContactDialogScreen", "ContactDialogSuggestion");
                                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_suggestion));
                                break;
                            default:
                                break;
                            }
                            // The body is the mail_message text, a space, the app name, then a
                            // colon.
                            mailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mail_message) + " " + 
                                    getResources().getString(R.string.app_name) + ":");
                            startActivity(mailIntent);
                            break;
                        }
                    }
                });
                break;
            case ITEM_RATE_APP:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftRateApp");
                intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens the store listing for this app's own package name.
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                break;
			case ITEM_SIGN_IN:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftSignIn");
                // getResult blocks until the add-account flow ends, so the app relaunches only
                // after it succeeds; cancel, I/O or authenticator errors are printed and skip the
                // relaunch.
                new SafeAsyncTask<Integer>(){
                    @Override
                    public Integer call() throws Exception {
                        try {
                                AccountManager.get(getActivity()).addAccount("pl.jallavan.polMotAuto", null, null, null, getActivity(), null, null).getResult();
                                Intent i = getActivity().getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }catch (OperationCanceledException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (AuthenticatorException e) {
                                e.printStackTrace();
                            }
                        // The result is 1 whatever the outcome, so it carries no success
                        // information.
                        return 1;
                    }}.execute();
                break;
			case ITEM_CARS:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftCars");
                intent = new Intent(getActivity(), CarsActivity.class);
			    break;
			case ITEM_LOGOUT:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftLogout");
                // The callback acts only when removal reports true; it then clears the stored
                // sign-in flag before relaunching, so the rebuilt menu shows the signed-out rows.
                AuthUtils.logout(getActivity(), new AccountManagerCallback<Boolean>(){
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        try {
                            if(future.getResult()){
                                customerResourceStore.setIsAuthenticated(false, getActivity());
                                Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
                                // CLEAR_TOP on the launch intent removes activities above the
                                // launcher activity if it is already in the task, restarting
                                // navigation from the home screen.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        } catch (OperationCanceledException e) {
                            Ln.d("removeUser - ohh snap");
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            Ln.d("removeUser - ohh wtf?");
                            e.printStackTrace();
                        } catch (IOException e) {
                            Ln.d("removeUser - ohh FTW!");
                            e.printStackTrace();
                        } catch(Exception e){
                            Ln.d("removeUser - BURN !!!!");
                            e.printStackTrace();
                        }
                    }});
                break;
            case ITEM_CAR_SPECIFICATION:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftCarSpecification");

                Uri uri = UserDataContentDescriptor.Car.CONTENT_URI;
                String[] projection = UserDataContentDescriptor.Car.projection;
                // Queries every stored car with no selection or order; populate then reads
                // whichever row comes first.
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                cursor.moveToFirst();
                Car car = UserDataContentDescriptor.Car.populate(cursor);
                // request 2 adds a new car, request 3 updates a stored one
                if (car.getLocalId() == null || car.getLocalId() == 0)
                {
                    startActivityForResult(EditCarActivity.createIntent(car), 2);
                }else
                {
                    startActivityForResult(EditCarActivity.createIntent(car), 3);
                }
                break;
            case ITEM_SETTINGS:
                TrackerTask.trackClickEvent("MenuLeftScreen", "MenuLeftSettings");

                // Started from the activity, not the fragment, so request 11's result goes to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 11);
                break;
			default:
				break;
			}
		}
		// Only the cases that assign intent reach this point with a value; dialog, sign-in,
		// logout, car specification and settings cases leave it null.
		if(intent != null)
			startActivity(intent);
	}

	/**
	 * Rows are added in a fixed order: account header and rows, an optional dealer section, then
	 * the application section. Example: signed out with only a dealer phone gives 9 rows: account
	 * header, sign in, settings, dealer header, call, application header, about, developer
	 * contact, rate app.
	 */
	protected List<MenuItem> getItems(){
		Dealer dealer = dealerResource.load();
		Resources resources = getResources();
		List<MenuItem> items = new ArrayList<MenuItem>();
		items.add(new HeaderItem(R.string.menu_account, resources.getColor(R.color.menu_header_border_account)));
        // Signed-in users get cars, settings and logout; others get sign in and settings, so
        // settings appears in both branches.
        if (customerResourceStore.getIsAuthenticated()) {
            items.add(new ListItem(RowType.ITEM_CARS.ordinal(), R.string.menu_cars));
            items.add(new ListItem(RowType.ITEM_SETTINGS.ordinal(), R.string.menu_settings));
            items.add(new ListItem(RowType.ITEM_LOGOUT.ordinal(), R.string.menu_logout));
        }
        else{
            items.add(new ListItem(RowType.ITEM_SIGN_IN.ordinal(), R.string.menu_sign_in));
            items.add(new ListItem(RowType.ITEM_SETTINGS.ordinal(), R.string.menu_settings));
        }

		// TextUtils.isEmpty treats null and "" alike, so the dealer header appears only when at
		// least one of the four contact fields has text.
		if (!TextUtils.isEmpty(dealer.getContactPhoneNumber()) ||
				!TextUtils.isEmpty(dealer.getContactEmail()) ||
				!TextUtils.isEmpty(dealer.getWebsite()) ||
				!TextUtils.isEmpty(dealer.getFacebookUrl())) {
			items.add(new HeaderItem(R.string.menu_dealer, resources.getColor(R.color.menu_header_border_dealer)));

			// Each dealer row is added only for a non-empty field, which the matching click case
			// relies on when it parses that field.
			if (!TextUtils.isEmpty(dealer.getContactPhoneNumber())) {
				items.add(new ListItem(RowType.ITEM_CONTACT_PHONE.ordinal(), R.string.menu_call));
			}
			if (!TextUtils.isEmpty(dealer.getContactEmail())) {
				items.add(new ListItem(RowType.ITEM_CONTACT_EMAIL.ordinal(), R.string.menu_send_message));
			}
			if (!TextUtils.isEmpty(dealer.getWebsite())) {
				items.add(new ListItem(RowType.ITEM_WEBSITE.ordinal(), R.string.menu_website));
			}
			if (!TextUtils.isEmpty(dealer.getFacebookUrl())) {
				items.add(new ListItem(RowType.ITEM_FACEBOOK.ordinal(), R.string.menu_facebook));
			}
		}
		// The application section is always added, whatever the sign-in state or dealer data.
		items.add(new HeaderItem(R.string.menu_application, resources.getColor(R.color.menu_header_border_application)));
        items.add(new ListItem(RowType.ITEM_ABOUT.ordinal(), R.string.menu_about_application));
		items.add(new ListItem(RowType.ITEM_DEV_CONTACT.ordinal(), R.string.menu_contact_with_developer));
        items.add(new ListItem(RowType.ITEM_RATE_APP.ordinal(), R.string.menu_rate_application));

		return items;
	}

}
