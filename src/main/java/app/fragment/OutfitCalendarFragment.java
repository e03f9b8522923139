/*
 * Lists the outfits assigned to one calendar day and lets the user add or remove them. The day is
 * identified by dateKey, a ddMMyyyy string that refreshOutfits uses to load the day's ClothesGroup
 * and resolve its ids into Outfit objects. Picking a day in either calendar widget rewrites
 * dateKey and the date label, then refreshes. Adding goes through OutfitSelectionActivity:
 * returned ids are appended to the day's existing group or saved as a new group. Removing edits
 * the group's id list after a confirmation and writes it back. On API 22 and below a
 * CompactCalendarView with month arrows replaces CalendarView.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.closet.adapter.OutfitAdapter;
import app.model.ClothesGroup;
import app.model.Outfit;
import app.ui.dialog.ConfirmDialog;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.OutfitInfoActivity;
import com.daldero.closet_outfit.activity.OutfitSelectionActivity;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OutfitCalendarFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    OutfitAdapter adapter;
    /**
     * Group stored for the current dateKey, or null when that day has none; set by refreshOutfits
     * and used to choose between updating and adding a group.
     */
    ClothesGroup selectedOutfits = null;

    RecyclerView outfitRecycler;
    TextView dateText;
    TextView msgText;
    ImageButton addButton;
    CalendarView calendarView;

    /**
     * Wrapper holding the compact calendar, its arrows and its month label; shown only on older
     * platforms.
     */
    LinearLayout lowCalendarWrap;
    CompactCalendarView compactCalendar;
    ImageButton leftButton;
    ImageButton rightButton;
    TextView calendarText;

    // Key of the selected day, formatted as ddMMyyyy
    String dateKey = "";

    public OutfitCalendarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OutfitCalendarFragment.
     */
    public static OutfitCalendarFragment newInstance(String param1, String param2) {
        OutfitCalendarFragment fragment = new OutfitCalendarFragment();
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

    /**
     * Reloads the group for dateKey and turns its ids into outfits. Ids that no longer resolve are
     * skipped but stay in the stored group, so the message can show even when the group has ids.
     */
    private void refreshOutfits()
    {
        selectedOutfits = ClosetStore.getInstance().getClothesGroup(getContext().getApplicationContext(), dateKey);
        ArrayList<Outfit> outfits = new ArrayList<Outfit>();

        if (selectedOutfits != null && selectedOutfits.getItemIds().size() > 0 )
        {
            for (int outfitId : selectedOutfits.getItemIds()
                    ) {
                Outfit outfit = ClosetStore.getInstance().getOutfit(getContext().getApplicationContext(), outfitId);
                if (outfit != null)
                    outfits.add(outfit);
            }
        }

        if (outfits.size()>0)
            msgText.setVisibility(View.GONE);
        else
            msgText.setVisibility(View.VISIBLE);
        adapter.setOutfits(outfits);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        outfitRecycler = view.findViewById(R.id.recyclerView);
        calendarView = view.findViewById(R.id.calendarView);
        dateText = view.findViewById(R.id.dateTV);
        msgText = view.findViewById(R.id.msgTV);
        addButton = view.findViewById(R.id.addBtn);
        lowCalendarWrap = view.findViewById(R.id.lowCalendarWrapView);
        leftButton = view.findViewById(R.id.leftBtn);
        rightButton = view.findViewById(R.id.rightBtn);
        calendarText = view.findViewById(R.id.calendarTV);
        compactCalendar = view.findViewById(R.id.subCalendarView);

        // Remove buttons only ever belong to outfits built from a non-null group, which is why the
        // confirm handler reads selectedOutfits without a check.
        adapter = new OutfitAdapter(getActivity(), new OutfitAdapter.OutfitClickListener() {
            @Override
            public void onOutfitClicked(Outfit outfit) {
                Intent i = new Intent(getActivity(), OutfitInfoActivity.class);
                i.putExtra("outfit_id", outfit.getId());
                startActivityForResult(i, 3);
            }

            @Override
            public void onOutfitRemoveClicked(final Outfit outfit) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), getString(R.string.remove_outfit_calendar_confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Scans from the end and removes one matching id, so duplicates lose only
                        // their last copy: ids [4, 7, 4] without 4 become [4, 7].
                        List<Integer> outfits = selectedOutfits.getItemIds();
                        for (int i=outfits.size()-1; i>=0; i--)
                        {
                            if (outfits.get(i) == outfit.getId())
                            {
                                outfits.remove(i);
                                break;
                            }
                        }
                        selectedOutfits.setItemIds(outfits);
                        // Writes the edited group back before reloading, so the refresh reads the
                        // saved list.
                        ClosetStore.getInstance().updateClothesGroup(getContext().getApplicationContext(), selectedOutfits);
                        refreshOutfits();
                    }
                });
                confirmDialog.show();
            }
        }, false, true);

        outfitRecycler.setAdapter(adapter);
        outfitRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView months are zero-based, hence the +1; day and month are padded to
                // two digits, the year is not, so day 5 of month index 2 gives "0503" plus the
                // year.
                dateKey = String.format("%02d%02d%d", dayOfMonth, (month + 1), year);
                dateText.setText(String.format("%02d/%02d/%d", dayOfMonth, (month+1), year));

                refreshOutfits();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen ids come back as request code 1 in onActivityResult.
                Intent i = new Intent(getActivity(), OutfitSelectionActivity.class);
                startActivityForResult(i, 1);
            }
        });

        // Starts on today so the first list matches the calendar's initial day.
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH);
        int year = now.get(Calendar.YEAR);

        dateText.setText(String.format("%02d/%02d/%d", day, (month+1), year));
        dateKey = String.format("%02d%02d%d", day, (month+1), year);

        // Older platforms show the compact calendar instead of CalendarView
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            calendarView.setVisibility(View.GONE);
            lowCalendarWrap.setVisibility(View.VISIBLE);
            compactCalendar.setUseThreeLetterAbbreviation(true);

            // formatMonthYear takes epoch seconds as an int, so milliseconds are divided by 1000
            // and narrowed.
            calendarText.setText(AppUtils.formatMonthYear((int) (System.currentTimeMillis() / 1000L)));

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compactCalendar.scrollLeft();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compactCalendar.scrollRight();
                }
            });

            compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
                @Override
                public void onMonthScroll(Date date) {
                    calendarText.setText(AppUtils.formatMonthYear((int) (date.getTime() / 1000L)));
                }

                @Override
                public void onDayClick(Date dateClicked) {
                    // Converts the clicked Date through Calendar in the default time zone to get
                    // the same day/month/year key format as CalendarView.
                    Calendar clickedDay = Calendar.getInstance();
                    clickedDay.setTimeInMillis(dateClicked.getTime());

                    int day = clickedDay.get(Calendar.DAY_OF_MONTH);
                    int month = clickedDay.get(Calendar.MONTH);
                    int year = clickedDay.get(Calendar.YEAR);

                    dateKey = String.format("%02d%02d%d", day, (month + 1), year);
                    dateText.setText(String.format("%02d/%02d/%d", day, (month + 1), year));

                    refreshOutfits();
                }
            });
        }
        else {
            calendarView.setVisibility(View.VISIBLE);
            lowCalendarWrap.setVisibility(View.GONE);
        }

        // Initial load for today's key, after the adapter is attached.
        refreshOutfits();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:

                    // Ids of the outfits picked in the selection screen.
                    ArrayList<Integer> outfits = data.getIntegerArrayListExtra("selected_outfits");

                    // A group already loaded for this day is extended; addAll keeps duplicates, so
                    // an outfit picked again appears twice.
                    if (selectedOutfits != null)
                    {
                        List<Integer> oldOutfits = selectedOutfits.getItemIds();
                        oldOutfits.addAll(outfits);

                        selectedOutfits.setItemIds(oldOutfits);
                        ClosetStore.getInstance().updateClothesGroup(getContext().getApplicationContext(), selectedOutfits);
                    }
                    else {
                        // No group stored for this day yet, so a new one is created holding the
                        // picked ids under the current dateKey.
                        ClosetStore.getInstance().addClothesGroup(getContext().getApplicationContext(), new ClothesGroup(0, outfits, dateKey));
                    }

                    // The refresh reloads the group, so after a first add selectedOutfits becomes
                    // the newly stored group.
                    refreshOutfits();
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
