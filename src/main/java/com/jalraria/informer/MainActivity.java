/*
 * Hosts the main informer fragment and a donation fragment in one container and switches to the
 * donation screen when the donate button is tapped. Both fragments are created lazily and kept in
 * fields. currentFragment records which one is on top, so onBackPressed can show the donate button
 * again when leaving the donation screen. onCreate calls the Kiwi hook before super, then
 * initializes and binds DonationManager; onResume forwards to it as well.
 */
package com.jalraria.informer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.jalraria.informer.donation.DonationManager;
import com.jalraria.informer.ui.BaseActivity;
import com.amazon.android.Kiwi;

import java.util.HashMap;

public final class MainActivity extends BaseActivity {

    /**
     * Raw map from view id, boxed as Integer, to View; it is created on first use.
     */
    private HashMap viewCache;

    private InformerFragment informerFragment;

    private DonationFragment donationFragment;

    private Fragment currentFragment;

    public static final DonationFragment donationFragmentOf(MainActivity activity) {
        return activity.getDonationFragment();
    }

    private final InformerFragment getInformerFragment() {
        InformerFragment fragment = this.informerFragment;
        if (fragment == null) {
            InformerFragment.InformerFragmentFactory factory = InformerFragment.FACTORY;
            fragment = factory.newInstance();
            this.informerFragment = fragment;
        }

        return fragment;
    }

    private final DonationFragment getDonationFragment() {
        DonationFragment fragment = this.donationFragment;
        if (fragment == null) {
            fragment = new DonationFragment();
            this.donationFragment = fragment;
        }

        return fragment;
    }

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null from findViewById is stored too, but get then returns null, so a missing id is
        // looked up again on every call.
        View cached = (View)this.viewCache.get(id);
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    public final DonationFragment getFragment() {
        return this.donationFragment;
    }

    @Override
    public void onBackPressed() {
        // Reference comparison; the donate button is made visible before the back stack pops, and
        // currentFragment then points back to the main fragment.
        if (this.currentFragment == this.donationFragment) {
            this.findViewCached(R.id.main_donatebutton).setVisibility(View.VISIBLE);
            super.onBackPressed();
            this.currentFragment = this.informerFragment;
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, false);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        ((Button)this.findViewCached(R.id.main_donatebutton)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Added on top of the informer fragment with a back-stack entry, so pressing back
                // removes it again.
                MainActivity.this.getSupportFragmentManager().beginTransaction().add(R.id.container, MainActivity.donationFragmentOf(MainActivity.this)).addToBackStack("donatefragment").commit();
                MainActivity.this.setCurrentFragment(MainActivity.this.getFragment());
                // Hidden while the donation screen is shown.
                MainActivity.this.findViewCached(R.id.main_donatebutton).setVisibility(View.GONE);
            }
        });
        // The main fragment is not added to the back stack, so back from it leaves the activity.
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().add(R.id.container, this.getInformerFragment()).commit();
        }
        this.currentFragment = this.informerFragment;
        // init must run before getInstance() is used, which is why bind comes after it.
        DonationManager.init(this);
        DonationManager.getInstance().bind(this);
    }

    @Override
    protected void onResume() {
        Kiwi.onResume(this);
        super.onResume();
        // Forwards resume to the manager after the Kiwi hook and the framework call.
        DonationManager.getInstance().onResume(this);
    }
}
