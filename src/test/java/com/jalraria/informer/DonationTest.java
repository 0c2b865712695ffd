/*
 * Runs MainActivity under Robolectric to check the donation screen: opening and leaving it, its
 * button labels and header by locale and device maker, and paid and unpaid purchases. The store
 * answers by posting to the main looper, so each step idles the looper before anything is checked.
 */
package com.jalraria.informer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amazon.android.InAppStore;
import com.jalraria.informer.donation.DonationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Jobs 6 and 7: the donation screen and donating. */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    /**
     * Captured once when the class loads, so every test that changes the JVM-wide default locale
     * gets it back afterwards.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    private MainActivity start() {
        // setup takes the activity through create, start and resume; the idle then delivers the
        // store's posted answers.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private boolean donationScreenShown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof DonationFragment;
    }

    @Test
    public void donateOpensDonationScreenAndBackReturnsThenLeaves() {
        MainActivity activity = start();
        // The store keeps products in preferences of the context given at connect, so listing must
        // follow start; donation2 stays unlisted.
        InAppStore.listProduct("donation1", "$1.99 donation");
        InAppStore.listProduct("donation3", "$4.99 donation");
        click(R.id.main_donatebutton);

        assertTrue(donationScreenShown());
        assertEquals(View.GONE, activity.findViewById(R.id.main_donatebutton).getVisibility());
        assertEquals(app.getString(R.string.donation_description), text(R.id.donation_header));
        // Listed labels fill the buttons in product order with gaps closed: donation1 goes to
        // button 1 and donation3 to button 2, while button 3 keeps its default dollar label.
        assertEquals("$1.99 donation", text(R.id.donation_button1));
        assertEquals("$4.99 donation", text(R.id.donation_button2));
        assertEquals("$5", text(R.id.donation_button3));

        click(R.id.donations_back_button);
        assertFalse(donationScreenShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_donatebutton).getVisibility());

        click(R.id.main_donatebutton);
        // The first back press only pops the donation screen; the second finishes the activity.
        activity.onBackPressed();
        idle();
        assertFalse(donationScreenShown() || activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void euroLocaleAndAmazonDeviceChangeLabelsAndHeader() {
        Locale.setDefault(Locale.GERMANY);
        // Both changes come before start, and the maker check ignores case; with no products
        // listed, the buttons keep default labels, which are expected in euros here.
        ShadowBuild.setManufacturer("Amazon");
        start();
        click(R.id.main_donatebutton);
        assertEquals(app.getString(R.string.donation_description_amazon), text(R.id.donation_header));
        assertEquals("1 €", text(R.id.donation_button1));
        assertEquals("50 €", text(R.id.donation_button6));
    }

    @Test
    public void localeWithoutCountryKeepsDefaultLabels() {
        // Locale.ENGLISH has no country, so looking up its currency throws; the screen is expected
        // to keep dollar labels rather than fail.
        Locale.setDefault(Locale.ENGLISH);
        start();
        click(R.id.main_donatebutton);
        assertEquals("$1", text(R.id.donation_button1));
    }

    @Test
    public void paidPurchaseThanksAndMakesALastingDonor() {
        start();
        click(R.id.main_donatebutton);
        // The next purchase reads and clears this flag, and it records the product as owned in the
        // store's preferences before it posts the paid answer.
        InAppStore.payNextPurchase();
        click(R.id.donation_button2);

        assertEquals(app.getString(R.string.donation_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.donation_description_donor), text(R.id.donation_header));
        assertTrue(DonationManager.isDonor(app));

        // The store keeps the purchase: a fresh start finds it on resume.
        app.getSharedPreferences("donations", Context.MODE_PRIVATE).edit().clear().commit();
        // The store's own preferences still list the product as owned, and the idle inside start
        // delivers the owned-products answer that sets the flag again.
        start();
        assertTrue(DonationManager.isDonor(app));
    }

    @Test
    public void unpaidPurchaseChangesNothing() {
        start();
        click(R.id.main_donatebutton);
        // Without payNextPurchase the store answers unpaid, and an unpaid answer changes neither
        // the flag nor the screen.
        click(R.id.donation_button1);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.donation_description), text(R.id.donation_header));
        assertFalse(DonationManager.isDonor(app));
    }
}
