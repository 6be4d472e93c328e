/*
 * Pages through photos passed in the launching intent as parallel lists of dwarf ids, file paths
 * and dates, opening at currentPos. The pager adapter builds one fragment per index and prefetches
 * the next two paths, and each fragment shows the dwarf's name, the date and the downloaded image.
 * A report button on each page asks for confirmation, then sends a photo report with the gId extra
 * and that page's dwarf id.
 */
package com.synetro.krasnalewewroclawiu.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synetro.krasnalewewroclawiu.Krasnalove;
import com.synetro.krasnalewewroclawiu.POI;
import com.synetro.krasnalewewroclawiu.Photos;
import com.synetro.krasnalewewroclawiu.R;
import com.synetro.krasnalewewroclawiu.communication.PhotoReport;

import java.util.ArrayList;

public class PhotosActivity extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * ids, paths and dates are read at the same index, so they must be the same length; the page
     * count comes from ids.size().
     */
    private ArrayList<Integer> ids;
    private ArrayList<String> paths;
    private ArrayList<String> dates;
    private String gId;
    int eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        Intent intent = getIntent();
        ids = intent.getIntegerArrayListExtra("ids");
        paths = intent.getStringArrayListExtra("filePaths");
        dates = intent.getStringArrayListExtra("dates");
        gId = intent.getStringExtra("gId");
        int currentPos = intent.getIntExtra("currentPos", 0);

        FragmentManager fmanager = getSupportFragmentManager();
        mSectionsPagerAdapter = new SectionsPagerAdapter(fmanager);

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Jumps to the page given by the "currentPos" extra, or the first page when it is absent.
        mViewPager.setCurrentItem(currentPos, true);
    }

    /**
     * One photo page. Its data travels in the arguments bundle, while context is kept only in a
     * field for the report dialog and toast, taken from the host activity when the view is made.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private Context context = null;

        /**
         * The dwarf id, gId, path, date and page number go into the arguments bundle, which the
         * framework keeps when it recreates the fragment; the context field is set directly and is
         * not kept that way.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, int dwarfId, String gId, Context context, String filePath, String date) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.context = context;
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putInt("dwarfId", dwarfId);
            args.putString("gId", gId);
            args.putString("filePath", filePath);
            args.putString("date", date);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int dwarfId = getArguments().getInt("dwarfId");
            String gId = getArguments().getString("gId");
            String filePath = getArguments().getString("filePath");
            String date = getArguments().getString("date");
            // Refreshed from the host here because a fragment recreated by the framework has not
            // passed through newInstance, so the field would otherwise be null.
            context = getActivity();

            View rootView = inflater.inflate(R.layout.fragment_photos, container, false);
            ImageView ImageViewOrg = rootView.findViewById(R.id.photos_picture);
            TextView name = rootView.findViewById(R.id.photos_name);
            TextView dateField = rootView.findViewById(R.id.photos_date);
            ImageView reportBtn = rootView.findViewById(R.id.photos_report);

            reportBtn.setOnClickListener(view ->  {

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                builder.setMessage(R.string.confirm_report).setCancelable(false)
                        .setPositiveButton(R.string.yes, (dialog, id) -> {
                            PhotoReport p = new PhotoReport();
                            // Sends the report for gId and this page's dwarf id; the toast is
                            // shown right after the call, whatever the call does.
                            p.call(0, gId, dwarfId);
                            Toast.makeText(context, R.string.reported, Toast.LENGTH_SHORT).show();
                        })
                        .setNegativeButton(R.string.no, (dialog, id) -> {
                            dialog.cancel();
                        });
                AlertDialog alert = builder.create();
                alert.show();
            });

            POI dwarf = Krasnalove.pois.getDwarf(dwarfId);
            // A dwarf id the store does not know leaves the name field as the layout set it.
            if(dwarf != null) name.setText(dwarf.name);
            dateField.setText(date);
            Photos.download(filePath, ImageViewOrg, getActivity());
            return rootView;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Only the visible page reaches the resumed state; neighbouring pages stay started.
         */
        public SectionsPagerAdapter(FragmentManager fm) { super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT); }

        /**
         * Prefetches the two following paths before building the page. Past the last index the
         * lookups throw and are swallowed, so with 5 photos position 3 leaves nextnext as "" and
         * position 4 leaves both empty.
         */
        @Override public Fragment getItem(int position) {
            String next = "";
            String nextnext = "";
            try {
                next = paths.get(position + 1 );
                nextnext = paths.get(position + 2 );
            } catch(Exception ignored) {}

            int dwarfId = ids.get(position);

            String currentPath = paths.get(position);
            String date = dates.get(position);

            Photos.fetch(next, PhotosActivity.this);
            Photos.fetch(nextnext, PhotosActivity.this);

            // Page numbers are one-based: position 0 becomes section 1.
            return PlaceholderFragment.newInstance(position + 1, dwarfId, gId, PhotosActivity.this, currentPath, date);
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "dwarf id " + ids.get(position);
        }
    }
}
