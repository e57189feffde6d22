/*
 * Builds and injects the car preview activity. get creates the activity and calls injectMembers,
 * which sets imageManager and then passes the activity to the AutoplusActivity members binding for
 * inherited fields. attach resolves both bindings and must run before either method is used.
 */
package pl.jallavan.mobile.ui.shop;

import com.novoda.imageloader.core.ImageManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.mobile.ui.AutoplusActivity;

public final class OtomotoCarPreviewActivity$$InjectAdapter extends Binding<OtomotoCarPreviewActivity> implements MembersInjector<OtomotoCarPreviewActivity>, Provider<OtomotoCarPreviewActivity> {
  private Binding<ImageManager> imageManager;
  private Binding<AutoplusActivity> supertype;

  public OtomotoCarPreviewActivity$$InjectAdapter() {
    super("pl.jallavan.mobile.ui.shop.OtomotoCarPreviewActivity", "members/pl.jallavan.mobile.ui.shop.OtomotoCarPreviewActivity", false, OtomotoCarPreviewActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // This asks for the same "lru" named ImageManager as the list adapter's binding, so both
    // resolve to that one binding.
    imageManager = (Binding<ImageManager>) linker.requestBinding("@javax.inject.Named(value=lru)/com.novoda.imageloader.core.ImageManager", OtomotoCarPreviewActivity.class, getClass().getClassLoader());
    supertype = (Binding<AutoplusActivity>) linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusActivity", OtomotoCarPreviewActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public OtomotoCarPreviewActivity get() {
    OtomotoCarPreviewActivity result = new OtomotoCarPreviewActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OtomotoCarPreviewActivity object) {
    object.imageManager = imageManager.get();
    // The parent binding fills inherited fields after this class's own imageManager is set.
    supertype.injectMembers(object);
  }
}
