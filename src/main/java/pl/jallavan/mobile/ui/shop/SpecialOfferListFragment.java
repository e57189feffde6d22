/*
 * Shows a paged list of special offers, either for one department or for all of them, and opens
 * the link of an offer when its row is tapped. The department comes from the saved state first and
 * the fragment arguments second, and it decides which service createPager's iterator calls.
 * PagedItemFragment drives loading through createPager and createAdapter and uses the loading and
 * error message resources. The department is saved again in onSaveInstanceState so that it
 * survives recreation.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

import java.util.List;

import javax.inject.Inject;

import pl.jallavan.core.Department;
import pl.jallavan.core.SpecialOffer;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.service.department.SpecialOfferService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.ResourcePager;
import pl.jallavan.mobile.ui.PagedItemFragment;
import pl.jallavan.mobile.util.Ln;

public class SpecialOfferListFragment extends PagedItemFragment<SpecialOffer> {

    private Department department;

    @Inject protected pl.jallavan.core.service.SpecialOfferService specialOfferService;
    @Inject protected SpecialOfferService specialOfferDepartmentService;

    private final String HTTP_PREFIX = "http://";
    private final String HTTPS_PREFIX = "https://";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The department is looked up only if it is still null, and saved state comes before the
        // arguments.
        if (department == null) {
            if (savedInstanceState != null) {
                department = (Department) savedInstanceState.get("pl.jallavan.polMotAuto.extra.DEPARTMENT");
            }
        }
        if (department == null) {
            // getArguments must not be null here; both ShopPagerAdapter and SpecialOffersActivity
            // create this fragment with an arguments bundle, although the department in it may be
            // null.
            department = (Department) getArguments().getSerializable("pl.jallavan.polMotAuto.extra.DEPARTMENT");
        }
        // Tapping the empty view, for example after a failed or empty load, starts a new load with
        // the progress indicator shown.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWithProgress();
            }
        });
        setEmptyText(R.string.no_special_offers);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (department != null) {
            outState.putSerializable("pl.jallavan.polMotAuto.extra.DEPARTMENT", department);
        }
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        SpecialOffer offer = (SpecialOffer) list.getItemAtPosition(position);
        TrackerTask.trackClickEvent("SpecialOffersScreen", "SpecialOffersListItem");
        if(offer.getOfferUrl() != null) {
            String uriString = offer.getOfferUrl();
            if (!uriString.startsWith(HTTP_PREFIX) && !uriString.startsWith(HTTPS_PREFIX)) {
                uriString = HTTP_PREFIX + uriString;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            // When no installed app handles the VIEW intent, the failure is only logged and the
            // user sees nothing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Ln.e("Not found uri: " + Uri.parse(uriString));
            }
        }
    }

    @Override
    protected SingleTypeAdapter<SpecialOffer> createAdapter(List<SpecialOffer> items) {
        // The adapter takes an array, so the loaded list is copied into one of the same size.
        return new SpecialOfferAdapter(getActivity(), items.toArray(new SpecialOffer[items.size()]));
    }

    @Override
    protected ResourcePager<SpecialOffer> createPager() {
        return new SpecialOfferPager() {

            @Override
            public PageIterator<SpecialOffer> createIterator(int page, int size) {
                // The department is read each time an iterator is created, so a null department
                // pages through all offers and a set one pages through that department's offers
                // only.
                return department == null
                        ? specialOfferService.pageSpecialOffers(page, size) :
                        specialOfferDepartmentService.pageSpecialOffers(department, page, size);
            }
        };
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.loading_special_offers;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        // Every kind of exception maps to the same message.
        return R.string.error_special_offers_load;
    }

}
