package pl.jallavan.mobile.util;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

/** A binding from constructor parameters and members to objects to be injected. */
public final class AvatarLoader$$InjectAdapter extends Binding<AvatarLoader> implements Provider<AvatarLoader> {
	private Binding<Context> context;

	public AvatarLoader$$InjectAdapter() {
		// The third argument false marks the binding as not a singleton, so each get() builds a
		// new AvatarLoader with its own memory cache.
		super("pl.jallavan.mobile.util.AvatarLoader", "members/pl.jallavan.mobile.util.AvatarLoader", false, AvatarLoader.class);
	}

	/** Used internally to link bindings/providers together at runtime. */
	@Override
	public void attach(Linker linker) {
		// attach must run before get(), or the context binding is still null.
		context = (Binding<Context>) linker.requestBinding("android.content.Context", AvatarLoader.class, getClass().getClassLoader());
	}

	/** Returns the fully provisioned instance satisfying this binding. */
	@Override
	public AvatarLoader get() {
		AvatarLoader result = new AvatarLoader(context.get());

		return result;
	}

}
