package pl.jallavan.mobile.ui.message;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.MessageService;
import pl.jallavan.mobile.ui.DialogFragmentActivity;

/**
 * A {@link dagger.internal.Binding Binding} implementation which injects the
 * members of ServiceAdvisorMessageActivity
 * 
 */
public final class ServiceAdvisorMessageActivity$$InjectAdapter extends
		Binding<ServiceAdvisorMessageActivity> implements
		MembersInjector<ServiceAdvisorMessageActivity>,
		Provider<ServiceAdvisorMessageActivity> {
	private Binding<MessageService> messageService;
	private Binding<DialogFragmentActivity> supertype;

	/**
	 * Provide key and members key. false means not a singleton, so every get() returns a new
	 * instance.
	 */
	public ServiceAdvisorMessageActivity$$InjectAdapter() {
		super(
				"pl.jallavan.mobile.ui.message.ServiceAdvisorMessageActivity",
				"members/pl.jallavan.mobile.ui.message.ServiceAdvisorMessageActivity",
				false, ServiceAdvisorMessageActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Both bindings are resolved here and must be attached before get() or injectMembers() is
		// called.
		messageService = (Binding<MessageService>) linker
				.requestBinding(
						"pl.jallavan.core.service.MessageService",
						ServiceAdvisorMessageActivity.class,
						getClass().getClassLoader());
		supertype = (Binding<DialogFragmentActivity>) linker
				.requestBinding(
						"members/pl.jallavan.mobile.ui.DialogFragmentActivity",
						ServiceAdvisorMessageActivity.class,
						getClass().getClassLoader(), false, true);
	}

	/**
	 * Returns the fully provisioned instance satisfying the contract for
	 * {@code Provider<ServiceAdvisorMessageActivity>}.
	 */
	@Override
	public ServiceAdvisorMessageActivity get() {
		ServiceAdvisorMessageActivity result = new ServiceAdvisorMessageActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance,
	 * satisfying the contract for {@code MembersInjector<ServiceAdvisorMessageActivity>}.
	 */
	@Override
	public void injectMembers(ServiceAdvisorMessageActivity object) {
		object.messageService = messageService.get();
		// Runs after the own field is set and fills members declared in DialogFragmentActivity.
		supertype.injectMembers(object);
	}

}
