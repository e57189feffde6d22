/*
 * Binds special offers to list rows, each holding a title and a resizable image. The constructor
 * injects the shared ImageManager and builds an ImageTagFactory that uses a spinner placeholder.
 * update fills each row: it hides the image when an offer has no photo, and otherwise stores an
 * ImageTag on the view and asks the ImageManager loader to fetch it.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import javax.inject.Inject;

import pl.jallavan.core.SpecialOffer;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.widget.ResizableImageView;

public class SpecialOfferAdapter extends SingleTypeAdapter<SpecialOffer> {

    @Inject ImageManager imageManager;

    LayoutInflater inflater;

    ImageTagFactory imageTagFactory;

    public SpecialOfferAdapter(final Context context, final SpecialOffer[] items) {
        super(LayoutInflater.from(context), R.layout.special_offer_item);

        // The application must have injected imageManager here before update runs, because update
        // calls its loader.
        AutoplusApplication.getInstance().inject(this);
        inflater = LayoutInflater.from(context);
        imageTagFactory = ImageTagFactory.newInstance(context, R.drawable.spinner);

        setItems(items);
    }

    @Override
    public long getItemId(int position) {
        // Each offer's int ID becomes a stable row ID by hashing its decimal string: for an ID of
        // 42, "42".hashCode() gives 52*31+50 = 1662.
        final String key = Integer.toString(getItem(position).getId());
        return !TextUtils.isEmpty(key) ? key.hashCode()
                : super.getItemId(position);
    }

    @Override
    protected int[] getChildViewIds() {
        // Index 0 is the title and index 1 is the image; setText(0, …), view(1) and setGone(1, …)
        // in update depend on this order.
        return new int[]{ R.id.tv_title, R.id.iv_image };
    }

    @Override
    protected void update(final int position, final SpecialOffer specialOffer) {
        setText(0, specialOffer.getName());

        ResizableImageView imageView = (ResizableImageView) view(1);
        // An offer with no photo path hides the whole image view, so it takes up no space in the
        // row.
        if (specialOffer.getPhotoPath() == null) {
            setGone(1, true);
        } else {
            // recycled rows may have hidden the image before
            setGone(1, false);
            // When the view already has a tag, a new load is started only if the offer URL is null
            // or differs from the URL in that tag; otherwise the image already set is left in
            // place.
            if(imageView.getTag() != null) {
                String offerUrl = specialOffer.getOfferUrl();
                String oldUrl = ((ImageTag)imageView.getTag()).getUrl();

                if(offerUrl == null || !offerUrl.equals(oldUrl)) {
                    ImageTag newTag = imageTagFactory.build(specialOffer.getPhotoPath(), imageView.getContext());
                    imageView.setTag(newTag);
                    imageManager.getLoader().load(imageView);
                }
            } else {
                ImageTag newTag = imageTagFactory.build(specialOffer.getPhotoPath(), imageView.getContext());
                imageView.setTag(newTag);
                imageManager.getLoader().load(imageView);
            }
        }
    }

}
