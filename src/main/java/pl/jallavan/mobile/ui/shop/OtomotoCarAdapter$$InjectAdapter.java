/*
 * Injects the ImageManager bound under the name "lru" into the adapter's imageManager field.
 * attach resolves that binding through the linker, and injectMembers then copies its current value
 * into each adapter it is handed.
 */
package pl.jallavan.mobile.ui.shop;

import com.novoda.imageloader.core.ImageManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

public final class OtomotoCarAdapter$$InjectAdapter extends Binding<OtomotoCarAdapter> implements MembersInjector<OtomotoCarAdapter> {
  private Binding<ImageManager> imageManager;

  public OtomotoCarAdapter$$InjectAdapter() {
    // The null provide key means this binding can only fill fields of an existing adapter and
    // cannot construct one, which matches the lack of a Provider interface.
    super(null, "members/pl.jallavan.mobile.ui.shop.OtomotoCarAdapter", false, OtomotoCarAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key string must match the "lru" named ImageManager in the object graph, and attach has
    // to run before injectMembers can read the binding.
    imageManager = (Binding<ImageManager>) linker.requestBinding("@javax.inject.Named(value=lru)/com.novoda.imageloader.core.ImageManager", OtomotoCarAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(OtomotoCarAdapter object) {
    object.imageManager = imageManager.get();
  }
}
