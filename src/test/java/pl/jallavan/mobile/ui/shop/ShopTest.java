/*
 * Robolectric tests of the shop: the listings page that syncs cars into the content provider, the
 * listing preview, and the special-offer lists. Each test runs with the AppRule rule and, after a
 * @Before step, with a client token. openShop reaches the shop the way a user does, through the
 * home screen's first action. page and offers then pick out the fragment under test, and
 * Await.until polls for the asynchronous loads and syncs. storeGoneListing plants row 5999, which
 * a completed fetch is expected to remove, so storedCars reading exactly "6001 6002" shows that a
 * sync ran.
 */
package pl.jallavan.mobile.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pl.jallavan.core.Department;
import pl.jallavan.core.OtomotoCar;
import pl.jallavan.core.SpecialOffer;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.persistence.provider.OtomotoCarContentDescriptor;
import pl.jallavan.mobile.ui.user.HomeActivity;
import pl.jallavan.server.AutoplusServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The rule wraps every test; only the paging test at the end starts a second server of its
     * own.
     */
    @Rule
    public final AppRule server = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private final ContentResolver resolver = app.getContentResolver();

    /** The app's start (the splash screen) leaves a client token. */
    @Before
    public void clientToken() {
        // Every test needs a client token first, as the app holds one after its start; a false
        // return fails the test at once.
        assertTrue(AuthUtils.generateToken(app));
    }

    /** The shop as the home screen's action list opens it, with the preferred department 1. */
    private ShopActivity openShop() throws Exception {
        // commit writes synchronously, so the preferred department is stored before the home
        // screen below is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("department.id", 1).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.llv_actions)).getChildAt(0).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only activities started after this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The extra must carry the department whose id matches the preference written above.
        assertEquals(1, ((Department) intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.DEPARTMENT")).getId());
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    /**
     * The tag has the form FragmentPagerAdapter gives its pages, "android:switcher:<pager
     * id>:<position>". The cast is unchecked, so asking for the wrong fragment type fails with a
     * ClassCastException at the caller's assignment.
     */
    private static <F> F page(ShopActivity shop, int position) {
        return (F) shop.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":" + position);
    }

    /**
     * Returns the stored ids in _id order joined by single spaces; for example, rows 6002 and 6001
     * give "6001 6002", and an empty table gives "".
     */
    private String storedCars() {
        Cursor cursor = resolver.query(OtomotoCarContentDescriptor.OtomotoCar.CONTENT_URI,
                new String[] { "_id" }, null, null, "_id");
        StringBuilder ids = new StringBuilder();
        while (cursor.moveToNext())
            ids.append(cursor.getString(0)).append(' ');
        cursor.close();
        // trim drops the space appended after the last id.
        return ids.toString().trim();
    }

    /**
     * Inserts listing 5999 directly, as if an earlier fetch had stored it; the tests expect a
     * fresh fetch to leave only 6001 and 6002.
     */
    private void storeGoneListing() {
        ContentValues gone = new ContentValues();
        gone.put("_id", "5999");
        gone.put("price", 1.0);
        gone.put("price_currency", "PLN");
        resolver.insert(OtomotoCarContentDescriptor.OtomotoCar.CONTENT_URI, gone);
    }

    /** Opens the preview of the listing in the row: the pull-to-refresh header is row 0. */
    private OtomotoCarPreviewActivity preview(OtomotoCarListFragment cars, int row) throws Exception {
        // The pull-to-refresh widget wraps the real ListView, whose row 0 is the header.
        final ListView list = cars.pullToRefreshListView.getRefreshableView();
        // Clicking before the adapter reports its four rows would miss the listing rows.
        Await.until(() -> list.getCount() == 4);
        // The null view with matching position and id is enough to reach the list's item-click
        // listener.
        list.performItemClick(null, row, row);
        return Robolectric.buildActivity(OtomotoCarPreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Sends one gesture at x 50 with a single timestamp: down at y 10, moves to 40, 50 and 1500,
     * then up at 1500. This drag of 1490 pixels is what the test relies on to start a refresh.
     */
    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 50 },
                { MotionEvent.ACTION_MOVE, 1500 }, { MotionEvent.ACTION_UP, 1500 } })
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
    }

    @Test
    public void theShopFetchesTheListingsRefreshesOnAPullAndOpensAPreview() throws Exception {
        storeGoneListing();
        final OtomotoCarListFragment cars = page(openShop(), 0);
        // Waits for the first fetch to replace 5999 and for syncUtils to go idle, so the pull
        // below starts a new sync rather than joining this one.
        Await.until(() -> storedCars().equals("6001 6002") && !cars.syncUtils.isActive());
        // Re-planting 5999 means only a second fetch can bring the ids back to "6001 6002".
        storeGoneListing();
        pull(cars.pullToRefreshListView);
        Await.until(() -> storedCars().equals("6001 6002"));
        // Row 1 is the first listing under the header, which must carry listing 6001 into the
        // preview.
        OtomotoCarPreviewActivity preview = preview(cars, 1);
        assertEquals("6001", ((OtomotoCar) preview.getIntent().getSerializableExtra("pl.jallavan.polMotAuto.extra.OTOMOTO_CAR")).getOtomotoId());
    }

    @Test
    public void aListingStoredOrRewrittenTellsTheOpenLists() {
        Cursor cursor = resolver.query(OtomotoCarContentDescriptor.OtomotoCar.CONTENT_URI, new String[] { "_id" }, null, null, null);
        // A one-element array lets the anonymous observer count changes into a local variable.
        final int[] changes = { 0 };
        // With a null handler, ContentObserver calls onChange directly rather than posting it, so
        // the count can be checked right after each write.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        storeGoneListing();
        // A single insert must notify the observer once.
        assertEquals(1, changes[0]);
        ContentValues price = new ContentValues();
        price.put("price", 2.0);
        // The update goes through the row's own URI, base URI plus "5999", and must notify a
        // second time.
        resolver.update(Uri.withAppendedPath(OtomotoCarContentDescriptor.OtomotoCar.CONTENT_URI, "5999"), price, null, null);
        assertEquals(2, changes[0]);
        cursor.close();
    }

    @Test
    public void thePreviewShowsTheListingOpensItsLinkAndCallsTheSeller() throws Exception {
        OtomotoCarPreviewActivity preview = preview(this.<OtomotoCarListFragment>page(openShop(), 0), 1);
        assertEquals("Skoda Octavia III", preview.model.getText().toString());
        // String.format uses the default locale, so the expected text follows that locale's
        // decimal separator, e.g. "54900.00 zł" under a US locale.
        assertEquals(String.format("%.2f zł", 54900.0), preview.price.getText().toString());
        assertEquals("48000 km", preview.mileage.getText().toString());
        assertEquals(app.getString(R.string.used), preview.status.getText().toString());
        // moreDetails must open the listing's web address as the next activity.
        preview.moreDetails.performClick();
        assertEquals("http://otomoto.example/6001", shadowOf(app).getNextStartedActivity().getDataString());
        preview.callSeller.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+48 22 100 20 35", call.getDataString());
    }

    @Test
    public void aListingWithoutPhoneOrMileageHidesThem() throws Exception {
        // Row 2 is the second listing, the one the test expects to come without a phone number or
        // mileage.
        OtomotoCarPreviewActivity preview = preview(this.<OtomotoCarListFragment>page(openShop(), 0), 2);
        assertEquals(View.GONE, preview.callSellerParent.getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.rl_mot_to).getVisibility());
        assertEquals(app.getString(R.string.new_car), preview.status.getText().toString());
    }

    @Test
    public void aPreviewStartedWithoutACarShowsTheLayoutWithoutCallOrLink() {
        // Started without an intent extra, the preview has no car, so the call row stays hidden
        // and the link starts nothing.
        OtomotoCarPreviewActivity preview = Robolectric.buildActivity(OtomotoCarPreviewActivity.class).setup().get();
        assertEquals(View.GONE, preview.callSellerParent.getVisibility());
        preview.moreDetails.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static ListView offers(SpecialOffersActivity screen) {
        // SpecialOffersActivity hosts its list fragment in content_frame rather than in a pager.
        return ((SpecialOfferListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
    }

    @Test
    public void theDealersOffersOpenTheirAddressWithASchemeAdded() throws Exception {
        // Without a department extra, this screen is expected to list the stub's two offers.
        final ListView list = offers(Robolectric.buildActivity(SpecialOffersActivity.class).setup().get());
        Await.until(() -> list.getCount() == 2);
        assertEquals("Przeglad za 199 zl", ((SpecialOffer) list.getItemAtPosition(0)).getName());
        list.performItemClick(null, 0, 0);
        // The started view intent must carry a full http address.
        assertEquals("http://dealer.example/przeglad", shadowOf(app).getNextStartedActivity().getDataString());
        list.performItemClick(null, 1, 1);
        // The second offer must start no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theShopOffersTheDepartmentsOwn() throws Exception {
        // Page 1 of the shop pager is the offer list for department 1, which holds one offer.
        final ListView list = this.<SpecialOfferListFragment>page(openShop(), 1).getListView();
        Await.until(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("http://dealer.example/octavia", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDepartmentWithoutOffersShowsTheEmptyText() throws Exception {
        // Department 2 has no offers on the stub server, so only the empty view can appear.
        Department department = new Department();
        department.setId(2);
        SpecialOffersActivity screen = Robolectric.buildActivity(SpecialOffersActivity.class, new Intent(app, SpecialOffersActivity.class)
                .putExtra("pl.jallavan.polMotAuto.extra.DEPARTMENT", department)).setup().get();
        final TextView empty = (TextView) screen.findViewById(android.R.id.empty);
        // Both the visibility and the text are polled, because the load finishes asynchronously.
        Await.until(() -> empty.getVisibility() == View.VISIBLE
                && app.getString(R.string.no_special_offers).equals(empty.getText().toString()));
    }

    @Test
    public void theNextPageOfOffersLoadsAtTheEndOfTheList() throws Exception {
        // Builds a larger catalogue from the stub file, adding ten offers with ids 10 to 19 and a
        // JSON null department_id, so they belong to no department.
        JsonObject catalogue = new JsonParser().parse(new FileReader("stubs/server/catalogue.json")).getAsJsonObject();
        for (int id = 10; id < 20; id++) {
            JsonObject offer = new JsonObject();
            offer.addProperty("id", id);
            offer.add("department_id", JsonNull.INSTANCE);
            offer.addProperty("name", "Offer " + id);
            catalogue.getAsJsonArray("special_offers").add(offer);
        }
        // The modified catalogue is served from a temporary file, which is deleted when the JVM
        // exits.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        // This is a separate server, started with port argument 0 on the new file.
        AutoplusServer twelveOffers = new AutoplusServer(0, file).start();
        // The system property points the client at the new server's URL for this test.
        System.setProperty(AutoplusClient.PROPERTY_URL, twelveOffers.getUrl());
        try {
            final ListView list = offers(Robolectric.buildActivity(SpecialOffersActivity.class).setup().get());
            // Once at least ten rows are shown, selecting row 9 moves to the end of that first
            // load, which must trigger the next page.
            Await.until(() -> list.getCount() >= 10);
            list.setSelection(9);
            // The stub's two offers plus the ten added make twelve rows in all.
            Await.until(() -> list.getCount() == 12);
        } finally {
            // The second server is stopped even when a wait or an assertion fails.
            twelveOffers.stop();
        }
    }
}
