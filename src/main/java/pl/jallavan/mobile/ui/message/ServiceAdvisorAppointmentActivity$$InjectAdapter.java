package pl.jallavan.mobile.ui.message;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.MessageService;
import pl.jallavan.mobile.ui.DialogFragmentActivity;

/**
 * A {@link dagger.internal.Binding Binding} implementation which injects the
 * members of ServiceAdvisorAppointmentActivity
 * 
 */
public final class ServiceAdvisorAppointmentActivity$$InjectAdapter extends
		Binding<ServiceAdvisorAppointmentActivity> implements
		MembersInjector<ServiceAdvisorAppointmentActivity>,
		Provider<ServiceAdvisorAppointmentActivity> {
	private Binding<MessageService> messageService;
	private Binding<DialogFragmentActivity> supertype;

	/**
	 * The arguments are the provide key and the members key. false marks the binding as not a
	 * singleton, so each get() builds a new activity.
	 */
	public ServiceAdvisorAppointmentActivity$$InjectAdapter() {
		super(
				"pl.jallavan.mobile.ui.message.ServiceAdvisorAppointmentActivity",
				"members/pl.jallavan.mobile.ui.message.ServiceAdvisorAppointmentActivity",
				false, ServiceAdvisorAppointmentActivity.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// attach() must run before get() or injectMembers(), because both read these bindings.
		messageService = (Binding<MessageService>) linker
				.requestBinding(
						"pl.jallavan.core.service.MessageService",
						ServiceAdvisorAppointmentActivity.class,
						getClass().getClassLoader());
		supertype = (Binding<DialogFragmentActivity>) linker
				.requestBinding(
						"members/pl.jallavan.mobile.ui.DialogFragmentActivity",
						ServiceAdvisorAppointmentActivity.class,
						getClass().getClassLoader(), false, true);
	}

	/**
	 * Returns the fully provisioned instance satisfying the contract for
	 * {@code Provider<ServiceAdvisorAppointmentActivity>}.
	 */
	@Override
	public ServiceAdvisorAppointmentActivity get() {
		ServiceAdvisorAppointmentActivity result = new ServiceAdvisorAppointmentActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance,
	 * satisfying the contract for {@code MembersInjector<ServiceAdvisorAppointmentActivity>}.
	 */
	@Override
	public void injectMembers(
			ServiceAdvisorAppointmentActivity object) {
		object.messageService = messageService.get();
		// Sets this class's own field first, then fills the fields declared in
		// DialogFragmentActivity through the supertype binding.
		supertype.injectMembers(object);
	}

}
