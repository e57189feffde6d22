/*
 * Shows a screen for a due insurance or MOT reminder: onCreate reads a car and a flag from the
 * starting intent, builds one label from the car's details, and writes the flag's message followed
 * by that label into carTv.
 */
package pl.jallavan.mobile.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.InjectView;

import java.util.ArrayList;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.ui.AutoplusActivity;

/**
 * Notification pop up class
 * 
 * 
 */
public class NotificationPopUp extends AutoplusActivity {

	@InjectView(R.id.tv_car_popup)
	protected TextView carTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_popup);

		Intent returnedIntent = getIntent();

		// car must be non-null here; NotificationReceiver only starts this screen when the TAG_CAR
		// extra is present.
		Car car = (Car) returnedIntent.getSerializableExtra("TAG_CAR");
		int notificationFlag = returnedIntent.getIntExtra("TAG_FLAG",
				0);

		ArrayList<String> carParts = new ArrayList<String>();

		// Null parts are skipped and the rest are joined with spaces: brand A, model B and name C
		// give "A B ( C )", while only model B gives "B".
		if (null != car.getCarBrand() && null != car.getCarBrand().getName())
			carParts.add(car.getCarBrand().getName());
		if (null != car.getModel())
			carParts.add(car.getModel());
		if (null != car.getName())
			carParts.add("( " + car.getName() + " )");

		String carName = TextUtils.join(" ", carParts);

		if (carName.isEmpty()) {
			finish();
		}

		// flag 1 = insurance, flag 2 = MOT
		if (notificationFlag == 1) {
			carTv.setText(getString(R.string.notification_insurance) + carName);
		} else if (notificationFlag == 2) {
			carTv.setText(getString(R.string.notification_mot) + carName);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
