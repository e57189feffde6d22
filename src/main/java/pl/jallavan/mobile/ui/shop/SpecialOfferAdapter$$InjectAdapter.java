/*
 * Lets dependency injection fill the fields of a SpecialOfferAdapter that already exists: it sets
 * the ImageManager field and then hands the object to the binding for SingleTypeAdapter's own
 * members.
 */
package pl.jallavan.mobile.ui.shop;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.novoda.imageloader.core.ImageManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

public final class SpecialOfferAdapter$$InjectAdapter extends Binding<SpecialOfferAdapter> implements MembersInjector<SpecialOfferAdapter> {
  private Binding<ImageManager> imageManager;
  private Binding<SingleTypeAdapter> supertype;

  public SpecialOfferAdapter$$InjectAdapter() {
    // There is no provide key and the binding is not a singleton, so this binding only injects
    // members into an adapter built elsewhere and never creates one.
    super(null, "members/pl.jallavan.mobile.ui.shop.SpecialOfferAdapter", false, pl.jallavan.mobile.ui.shop.SpecialOfferAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    imageManager = (Binding<ImageManager>) linker.requestBinding("com.novoda.imageloader.core.ImageManager", pl.jallavan.mobile.ui.shop.SpecialOfferAdapter.class, getClass().getClassLoader());
    // The supertype binding is requested with its members key, so any members that
    // SingleTypeAdapter declares are injected as well.
    supertype = (Binding<SingleTypeAdapter>) linker.requestBinding("members/com.github.kevinsawicki.wishlist.SingleTypeAdapter", pl.jallavan.mobile.ui.shop.SpecialOfferAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void injectMembers(SpecialOfferAdapter object) {
    // attach must run before this method, or both binding fields are still null.
    object.imageManager = imageManager.get();
    supertype.injectMembers(object);
  }
}
