/*
 * Builds and injects DecoderActivity for Dagger. attach resolves the DecodeService binding and the
 * AutoplusActivity members binding. get creates an activity and injects it, and injectMembers sets
 * decodeService before delegating the superclass's fields. attach has to run first, since both
 * binding fields stay null until then.
 */
package pl.jallavan.mobile.ui.car.aztec;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.DecodeService;
import pl.jallavan.mobile.ui.AutoplusActivity;

public final class DecoderActivity$$InjectAdapter extends Binding<DecoderActivity> implements
		MembersInjector<DecoderActivity>, Provider<DecoderActivity> {
	private Binding<DecodeService> decodeService;
	private Binding<AutoplusActivity> supertype;

	public DecoderActivity$$InjectAdapter() {
		super("pl.jallavan.mobile.ui.car.aztec.DecoderActivity",
        "members/pl.jallavan.mobile.ui.car.aztec.DecoderActivity", false, DecoderActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		decodeService = (Binding<DecodeService>) linker.requestBinding("pl.jallavan.core.service.DecodeService",
				DecoderActivity.class, getClass().getClassLoader());
		supertype = (Binding<AutoplusActivity>) linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusActivity",
				DecoderActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public DecoderActivity get() {
		DecoderActivity result = new DecoderActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(DecoderActivity object) {
		object.decodeService = decodeService.get();
		// The superclass members binding fills the fields that AutoplusActivity itself declares.
		supertype.injectMembers(object);
	}

}
