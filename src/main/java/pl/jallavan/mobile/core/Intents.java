/*
 * Builds Android intents fluently: the constructor fixes the action from a prefixed suffix, and
 * each setter stores a serializable model object under a fixed extra key. Every setter returns the
 * same builder so calls chain before toIntent hands back the intent.
 */
package pl.jallavan.mobile.core;

import android.content.Intent;

import java.io.Serializable;

import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.core.model.ServiceRecord;

public class Intents {
	
	public static class Builder {
		
		private final Intent intent;

		/**
		 * Creates an intent whose action is the application prefix followed by the given suffix.
		 */
		public Builder(String actionSuffix) {
			intent = new Intent("pl.jallavan.polMotAuto." + actionSuffix);
		}
		
		public Intent toIntent() {
			// Returns the builder's own intent rather than a copy, so later builder calls still
			// change it.
			return intent;
		}

		public Builder car(Car car) {
			return add("pl.jallavan.polMotAuto.extra.CAR", car);
		}
		
		/**
		 * The typed setters go through here; putting a second value under the same key replaces
		 * the first.
		 */
		public Builder add(String key, Serializable value) {
			intent.putExtra(key,  value);
			return this;
		}
		
		public Builder reminder(Reminder reminder) {
			return add("pl.jallavan.polMotAuto.extra.REMINDER", reminder);
		}

		public Builder serviceRecord(ServiceRecord record) {
			return add("pl.jallavan.polMotAuto.extra.SERVICE_RECORD", record);
		}
		
	}

}
