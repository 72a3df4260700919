// Stand-in for the Google Maps Android SDK (Play services), which cannot run here: the framework
// (android.app) map fragment, which the app only looks up to remove it, so it has no members.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
