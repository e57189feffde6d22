/*
 * Caches the dealer's profile in SharedPreferences under dealer.* keys. request fetches it from
 * DealerService, store saves it, load rebuilds it from the saved keys, and requestAndStore chains
 * request and store.
 */
package pl.jallavan.mobile.persistence;

import android.content.SharedPreferences;

import java.io.IOException;

import javax.inject.Inject;

import pl.jallavan.core.Dealer;
import pl.jallavan.core.service.DealerService;

public class DealerResource {

	private final DealerService service;
	private final SharedPreferences prefs;
	
	@Inject
	public DealerResource(DealerService service, SharedPreferences prefs) {
		this.service = service;
		this.prefs = prefs;
	}
	
	/**
	 * Missing keys fall back to 0 and empty strings. Calling this before any store therefore
	 * returns a Dealer with id 0 and blank text fields rather than null values.
	 */
	public Dealer load() {
		Dealer dealer = new Dealer();
		dealer.setId(prefs.getInt("dealer.id", 0));
		dealer.setName(prefs.getString("dealer.name", ""));
		dealer.setWebsite(prefs.getString("dealer.website", ""));
		dealer.setFacebookUrl(prefs.getString("dealer.facebook_url", ""));
		dealer.setContactEmail(prefs.getString("dealer.contact_email", ""));
		dealer.setContactPhoneNumber(prefs.getString("dealer.contact_phone_number", ""));
		
		return dealer;
	}
	
	public void store(Dealer dealer) {
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("dealer.id", dealer.getId());
        editor.putString("dealer.name", dealer.getName());
        editor.putString("dealer.website", dealer.getWebsite());
        editor.putString("dealer.facebook_url", dealer.getFacebookUrl());
        editor.putString("dealer.contact_email", dealer.getContactEmail());
        editor.putString("dealer.contact_phone_number", dealer.getContactPhoneNumber());
        
        editor.commit();
	}
	
    public Dealer request() throws IOException {
        return service.getDealer();
    }
    
	public Dealer requestAndStore() throws IOException {
		// An IOException from the request propagates before store runs, leaving the cached dealer
		// unchanged.
		Dealer dealer = request();
		store(dealer);
        return dealer;
	}
}
