/*
 * Shows the More tab's layout. On creation it records "More" as the current tab under fragmentName
 * in the shared currentFragment preferences, the same key the other tabs write.
 */
package com.quaverex.urbexguidepremium;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** The More tab. */
public class MoreFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences currentFragment = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk later, so any later
        // read of fragmentName already sees "More".
        currentFragment.edit().putString("fragmentName", "More").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }
}
