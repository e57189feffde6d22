/*
 * Pages special offers and uses each offer's int ID, boxed, as the identity that ResourcePager
 * keeps for it; subclasses supply createIterator.
 */
package pl.jallavan.mobile.ui.shop;

import pl.jallavan.core.SpecialOffer;
import pl.jallavan.mobile.core.ResourcePager;

public abstract class SpecialOfferPager extends ResourcePager<SpecialOffer> {

    @Override
    protected Object getId(SpecialOffer resource) {
        return resource.getId();
    }

}
