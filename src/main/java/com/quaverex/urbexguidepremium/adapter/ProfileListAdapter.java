/*
 * Binds the search results, one row per ProfileModel, to a RecyclerView. A row tap saves the
 * chosen profile's name, uid and image name into preferences and then swaps the container to a new
 * UniversalProfileFragment. The fragment gets no arguments, so the preferences are its only source
 * for which profile to show.
 */
package com.quaverex.urbexguidepremium.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverex.urbexguidepremium.R;
import com.quaverex.urbexguidepremium.UniversalProfileFragment;
import com.quaverex.urbexguidepremium.models.ProfileModel;

import java.util.ArrayList;

/**
 * The list of found profiles in the search. A tap stores the profile in "selectedProfile" and
 * opens it in UniversalProfileFragment, recording "search" as where it was opened from.
 */
public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ViewHolder> {
    private final ArrayList<ProfileModel> localProfiles;
    private final Context context;
    private final FragmentActivity fragmentActivity;


    /**
     * Keeps the caller's list by reference rather than copying it, so the caller must notify the
     * adapter after changing that list.
     */
    public ProfileListAdapter(ArrayList<ProfileModel> profileModels, Context mContext, FragmentActivity fragmentActivity) {
        context = mContext;
        this.fragmentActivity = fragmentActivity;
        localProfiles = profileModels;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.profile_list_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // position is always an index below getItemCount, so this get stays inside the list.
        ProfileModel profile = localProfiles.get(position);
        viewHolder.getTextViewUsername().setText(profile.getUsername());

        // The listener is set again on every bind, so a recycled row always opens the profile it
        // shows now, not the one it showed before.
        viewHolder.getProfileLayout().setOnClickListener(view -> {
            // "search" makes the Search tab and the profile's back button return to the search.
            SharedPreferences sharedPreferencesStartedFrom = context.getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
            sharedPreferencesStartedFrom.edit().putString("startedFragmentUniProf", "search").apply();

            // The "url" key holds the value of getProfileImage as it is.
            SharedPreferences sharedPreferencesSelectedProfile = context.getSharedPreferences("selectedProfile", Context.MODE_PRIVATE);
            sharedPreferencesSelectedProfile.edit().putString("username", profile.getUsername()).
                    putString("uid", profile.getUserId()).
                    putString("url", profile.getProfileImage()).
                    apply();
            UniversalProfileFragment universalProfileFragment = new UniversalProfileFragment();
            // Both preference edits come before this transaction, and apply updates memory at
            // once, so the new fragment can already read them when it is created.
            fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, universalProfileFragment).commit();
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, so it is correct only once the caller has
        // notified the adapter of changes.
        return localProfiles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout profileLayout;
        private final TextView textViewUsername;


        public ViewHolder(View view) {
            super(view);

            // Views are looked up once per holder and then reused on every bind.
            profileLayout = view.findViewById(R.id.profile_layout);
            textViewUsername = view.findViewById(R.id.username_txt);
        }

        public LinearLayout getProfileLayout() {
            return profileLayout;
        }

        public TextView getTextViewUsername() {
            return textViewUsername;
        }
    }
}
