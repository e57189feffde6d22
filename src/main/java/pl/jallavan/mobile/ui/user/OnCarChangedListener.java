/*
 * Callback that receives a newly chosen car.
 */
package pl.jallavan.mobile.ui.user;

import pl.jallavan.mobile.core.model.Car;

public interface OnCarChangedListener {

    void onCarChanged(Car car);
}
