/*
 * Shows a vehicle's plate above a two-tab pager of camera images and recorded playback files.
 * onCreateView records the container's context in Common. onViewCreated then wires the plate label
 * to the shared vehicle-picker popup, attaches the pager and its tabs, marks "camera" as the
 * current screen in Common and loads the vehicle already held there. When the user picks another
 * vehicle, Common's popup calls LoadParameter back on this fragment with the new id and plate.
 */
package gps.toanthangtracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Camera screen: the chosen vehicle's plate on top, then two tabs, the camera images and the
 * recorded files (playback). The tabs search with the vehicle held in Common.
 */
public class CameraND10 extends Fragment {

    /**
     * Zero means no vehicle chosen; in that case LoadParameter leaves the plate label untouched.
     */
    private int VehID = 0;
    private String Cph = "";

    public CameraND10() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Shared helpers such as the popups and GetUrlDirections read Common.thisContext, so it is
        // set before any of them run for this screen.
        Common.thisContext = container.getContext();
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvCph = (TextView) view.findViewById(R.id.tvcph_camera);
        tvCph.setOnClickListener(Car_click);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager_camera);
        // The child fragment manager makes the tab fragments belong to this fragment, so they go
        // away with it.
        viewPager.setAdapter(new CameraPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs_camera);
        tabLayout.setupWithViewPager(viewPager);

        // These shared fields tell the rest of the app which screen is in front, and any popup
        // left open by the previous screen is closed.
        Common.framelayout_current = "camera";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();

        //Load vehicle default
        LoadParameter(0, "");

        // Set dropdown drawable for pre-Lollipop devices
        Common.setDrawableLeftForPreLollipop(tvCph, R.drawable.dropdown, 60, 60, Common.thisContext, "DRAWABLE_RIGHT");
    }

    private View.OnClickListener Car_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The "camera" tag makes the popup look up the fragment in the fmContent container and
            // call its LoadParameter once a vehicle is picked.
            Common.ShowListVehiclePopup(getActivity(), getView(), getActivity().getSupportFragmentManager(), "camera");
        }
    };

    /**
     * A positive _VehID is used as given; zero or a negative value falls back to Common.VehID and
     * Common.Cph. For example, LoadParameter(0, "") with Common.VehID 12 shows Common's plate, and
     * if the resulting id is still 0 the label keeps its layout text. It calls getView, so it may
     * only run after the view exists.
     */
    public void LoadParameter(int _VehID, String _Cph){
        if(_VehID > 0){
            VehID = _VehID;
            Cph = _Cph;
        }
        else{
            VehID = Common.VehID;
            Cph = Common.Cph;
        }

        if(VehID > 0) {
            TextView tvCph = (TextView) getView().findViewById(R.id.tvcph_camera);
            tvCph.setText(Cph);
        }
    }

    private class CameraPagerAdapter extends FragmentPagerAdapter {

        CameraPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible tab is resumed; the other page stays started but
            // not resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the image tab and any other position is the playback tab; getCount
            // limits positions to 0 and 1.
            if (position == 0) {
                return new CameraND10_Image();
            }
            return new CameraND10_PlayBack();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.camera_tab_image);
            }
            return getString(R.string.camera_tab_playback);
        }
    }
}
