/*
 * Builds the app's menu screen: rows for sharing, rating, mailing a suggestion or bug report and
 * syncing, plus a card offering the pro upgrade. Each row either delegates to an AppUtils helper
 * or starts an activity. The pro card depends on BillingManager twice: it is hidden when access is
 * already granted, and a tap opens the purchase screen only while billing is connected, showing a
 * toast otherwise.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.AppUtils;
import app.billing.BillingManager;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.PurchaseActivity;
import com.daldero.closet_outfit.activity.SyncActivity;

public class MenuFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The five LinearLayouts act as tappable rows; the pro offer is a CardView so it can be hidden
     * on its own.
     */
    TextView versionText;
    LinearLayout shareButton, ratingButton, suggestButton, bugButton, syncButton;
    CardView buyProCard;

    public MenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MenuFragment.
     */
    public static MenuFragment newInstance(String param1, String param2) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        versionText = view.findViewById(R.id.tvVersion);
        shareButton = view.findViewById(R.id.btnShare);
        ratingButton = view.findViewById(R.id.btnRating);
        buyProCard = view.findViewById(R.id.btnBuyPro);
        suggestButton = view.findViewById(R.id.btnSuggest);
        bugButton = view.findViewById(R.id.btnBug);
        syncButton = view.findViewById(R.id.btnSync);

        // Localized "version" prefix, a space, then the installed version name.
        versionText.setText(getString(R.string.version) + " " + AppUtils.getAppVersionName(getContext()));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the store listing address built from this app's own package
                // name, so it follows whatever package the build carries; share_message is passed
                // as the second text.
                AppUtils.shareText(getActivity(), "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName(), getString(R.string.share_message));
            }
        });

        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendSuggestionMail(getActivity());
            }
        });

        bugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendBugReportMail(getActivity());
            }
        });

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openMarketPage(getActivity());
            }
        });

        buyProCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connection is checked at tap time, not when the view is built, so a connection
                // made later still lets the purchase screen open.
                if (BillingManager.getInstance().isConnected())
                {
                    Intent i = new Intent(getActivity(), PurchaseActivity.class);
                    startActivity(i);
                }
                else {
                    AppUtils.showToast(getActivity(), getString(R.string.no_available_purchase));
                }
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SyncActivity.class);
                startActivity(i);
            }
        });

        // Evaluated only when the view is created; the card keeps this visibility until the view
        // is inflated again.
        if (BillingManager.getInstance().hasAccess())
            buyProCard.setVisibility(View.GONE);
        else
            buyProCard.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
