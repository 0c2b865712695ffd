/*
 * Shows the donation screen: six purchase buttons, a back button, and a header whose text depends
 * on donor status and on whether the device is an Amazon device. onCreateView wires the buttons to
 * DonationManager.purchase by index 0 to 5, relabels them for euro locales and registers a manager
 * listener. That listener relabels buttons from loaded product strings and redraws the header
 * after a purchase or a connection change; then onCreateView asks the manager to refresh.
 * Callbacks can arrive after the view or activity is gone, so each checks getView() or
 * getActivity() for null first.
 */
package com.jalraria.informer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalraria.informer.donation.DonationListener;
import com.jalraria.informer.donation.DonationManager;
import com.jalraria.informer.util.DeviceChecker;
import com.jalraria.informer.util.EuroLocale;

public class DonationFragment extends Fragment {
    /**
     * Used for the first header draw from onCreateView; getView() does not yet return the view
     * there, so the inflated view is passed in directly.
     */
    private void applyDonationHeader(View viewInflated) {
        updateDonationHeader(viewInflated);
    }

    private void updateDonationHeader(View viewInflated) {
        TextView donationHeaderView;
        int stringResId;

        // getView() can return null once the view is destroyed, so callbacks may pass null here.
        if (viewInflated == null) {
            return;
        }

        // Four cases; for example a donor on a non-Amazon device gets donation_description_donor.
        // Every branch targets the same donation_header view and only the string differs.
        if (DonationManager.isDonor(getActivity())) {
            // User is a donor already
            if (DeviceChecker.isAmazonDevice(getActivity())) {
                donationHeaderView = viewInflated.findViewById(R.id.donation_header);
                stringResId = R.string.donation_description_donor_amazon;
            } else {
                donationHeaderView = viewInflated.findViewById(R.id.donation_header);
                stringResId = R.string.donation_description_donor;
            }
        } else {
            if (DeviceChecker.isAmazonDevice(getActivity())) {
                donationHeaderView = viewInflated.findViewById(R.id.donation_header);
                stringResId = R.string.donation_description_amazon;
            } else {
                donationHeaderView = viewInflated.findViewById(R.id.donation_header);
                stringResId = R.string.donation_description;
            }
        }

        donationHeaderView.setText(stringResId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts focus on the first donation button so directional key input starts from it.
        view.findViewById(R.id.donation_button1).requestFocus();

        View backButton = view.findViewById(R.id.donations_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click can be delivered after the fragment has detached from its activity.
                if (DonationFragment.this.getActivity() != null) {
                    DonationFragment.this.getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * index is the 0-based button position and goes to DonationManager.purchase unchanged; nothing
     * happens once the fragment is detached.
     */
    protected void onDonationSelected(int index) {
        if (getActivity() == null) {
            return;
        }
        DonationManager.getInstance().purchase(getActivity(), index);
    }

    public void refreshDonations() {
        DonationManager.getInstance().refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewInflated = inflater.inflate(R.layout.fragment_donations, container, false);

        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps each button id to its 0-based position, e.g. donation_button3 gives index
                // 2; clicks from any other view are ignored.
                switch (view.getId()) {
                    case R.id.donation_button1:
                        onDonationSelected(0);
                        break;
                    case R.id.donation_button2:
                        onDonationSelected(1);
                        break;
                    case R.id.donation_button3:
                        onDonationSelected(2);
                        break;
                    case R.id.donation_button4:
                        onDonationSelected(3);
                        break;
                    case R.id.donation_button5:
                        onDonationSelected(4);
                        break;
                    case R.id.donation_button6:
                        onDonationSelected(5);
                        break;
                    default:
                        return;
                }
            }
        };

        // Set the click listener to the defined view
        viewInflated.findViewById(R.id.donation_button1).setOnClickListener(onButtonClick);
        viewInflated.findViewById(R.id.donation_button2).setOnClickListener(onButtonClick);
        viewInflated.findViewById(R.id.donation_button3).setOnClickListener(onButtonClick);
        viewInflated.findViewById(R.id.donation_button4).setOnClickListener(onButtonClick);
        viewInflated.findViewById(R.id.donation_button5).setOnClickListener(onButtonClick);
        viewInflated.findViewById(R.id.donation_button6).setOnClickListener(onButtonClick);

        // Only the labels change and the click indexes stay the same. Any exception while
        // detecting the currency is logged and the default labels are kept.
        try {
            if (EuroLocale.usesEuro()) {
                ((Button) viewInflated.findViewById(R.id.donation_button1)).setText(R.string.donation_button_1_euro);
                ((Button) viewInflated.findViewById(R.id.donation_button2)).setText(R.string.donation_button_2_euro);
                ((Button) viewInflated.findViewById(R.id.donation_button3)).setText(R.string.donation_button_3_euro);
                ((Button) viewInflated.findViewById(R.id.donation_button4)).setText(R.string.donation_button_4_euro);
                ((Button) viewInflated.findViewById(R.id.donation_button5)).setText(R.string.donation_button_5_euro);
                ((Button) viewInflated.findViewById(R.id.donation_button6)).setText(R.string.donation_button_6_euro);
            }
        } catch (Exception e) {
            Log.d("DownloadFragment", "Currency determination error");
            e.printStackTrace();
        }

        // Registered on every onCreateView, so a recreated view installs a fresh listener tied to
        // this fragment.
        DonationManager.getInstance().setListener(new DonationListener() {
            @Override
            public void onProductsLoaded(String[] products) {
                if (products == null || products.length == 0) {
                    Log.d("DonationFragment", "Products empty");
                    return;
                }

                if (DonationFragment.this.getView() != null) {
                    int[] buttonIds = {
                        R.id.donation_button1,
                        R.id.donation_button2,
                        R.id.donation_button3,
                        R.id.donation_button4,
                        R.id.donation_button5,
                        R.id.donation_button6
                    };

                    // Labels up to six buttons in order. For example, four products relabel
                    // buttons 1 to 4 and leave buttons 5 and 6 with their earlier text, while
                    // products beyond the sixth are dropped.
                    for (int index = 0; index < products.length && index < 6; index++) {
                        ((Button) DonationFragment.this.getView().findViewById(buttonIds[index])).setText(products[index]);
                    }
                } else {
                    Log.d("DonationFragment", "View null");
                }
            }

            @Override
            public void onRefreshRequested() {
                // A reload requested by the manager goes back through DonationManager.refresh.
                refreshDonations();
            }

            @Override
            public void onConnectionChanged(boolean connected) {
                // Redraws the header because it depends on the device and donor status; getView() may be
                // null after the view is gone.
                updateDonationHeader(getView());
            }

            @Override
            public void onPurchaseCompleted() {
                // The thanks toast and header redraw are skipped when detached; otherwise the
                // header switches to donor text if isDonor now reports true.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.donation_thanks, Toast.LENGTH_LONG).show();
                    updateDonationHeader(getView());
                }
            }
        });

        applyDonationHeader(viewInflated);
        // Refresh is requested after the listener is set, so products loaded by it are delivered
        // to this fragment's listener.
        refreshDonations();

        return viewInflated;
    }
}
