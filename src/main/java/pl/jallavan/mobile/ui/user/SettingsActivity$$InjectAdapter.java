package pl.jallavan.mobile.ui.user;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.CarBrandService;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.DepartmentService;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.DepartmentResource;
import pl.jallavan.mobile.ui.DialogFragmentActivity;

/**
 * A binding
 * @see pl.jallavan.mobile.ui.user.SettingsActivity
 * @generated
 */
public final class SettingsActivity$$InjectAdapter extends Binding<SettingsActivity> implements MembersInjector<SettingsActivity>, Provider<SettingsActivity> {
  private Binding<CustomerService> customerService;
  private Binding<CustomerResourceStore> customerResourceStore;
  private Binding<DepartmentService> departmentService;
  private Binding<CarBrandService> carBrandService;
  private Binding<DepartmentResource> departmentResource;
  private Binding<SharedPreferences> sharedPreferences;
  private Binding<LanguagePreferences> languagePreferences;
  private Binding<DialogFragmentActivity> supertype;

  public SettingsActivity$$InjectAdapter() {
    super("pl.jallavan.mobile.ui.user.SettingsActivity", "members/pl.jallavan.mobile.ui.user.SettingsActivity", false, SettingsActivity.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    customerService = (Binding<CustomerService>) linker.requestBinding("pl.jallavan.core.service.CustomerService", SettingsActivity.class, getClass().getClassLoader());
    customerResourceStore = (Binding<CustomerResourceStore>) linker.requestBinding("pl.jallavan.mobile.persistence.CustomerResourceStore", SettingsActivity.class, getClass().getClassLoader());
    departmentService = (Binding<DepartmentService>) linker.requestBinding("pl.jallavan.core.service.DepartmentService", SettingsActivity.class, getClass().getClassLoader());
    carBrandService = (Binding<CarBrandService>) linker.requestBinding("pl.jallavan.core.service.CarBrandService", SettingsActivity.class, getClass().getClassLoader());
    departmentResource = (Binding<DepartmentResource>) linker.requestBinding("pl.jallavan.mobile.persistence.DepartmentResource", SettingsActivity.class, getClass().getClassLoader());
    sharedPreferences = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", SettingsActivity.class, getClass().getClassLoader());
    languagePreferences = (Binding<LanguagePreferences>) linker.requestBinding("pl.jallavan.mobile.ui.user.LanguagePreferences", SettingsActivity.class, getClass().getClassLoader());
    supertype = (Binding<DialogFragmentActivity>) linker.requestBinding("members/pl.jallavan.mobile.ui.DialogFragmentActivity", SettingsActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SettingsActivity get() {
    SettingsActivity result = new SettingsActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(SettingsActivity object) {
    object.customerService = customerService.get();
    object.customerResourceStore = customerResourceStore.get();
    object.departmentService = departmentService.get();
    object.carBrandService = carBrandService.get();
    object.departmentResource = departmentResource.get();
    object.sharedPreferences = sharedPreferences.get();
    object.languagePreferences = languagePreferences.get();
    supertype.injectMembers(object);
  }

}
