/*
 * Shows a list of places as cards, each with its title, its straight-line distance from one
 * location given at construction, and, if the settings allow, a picture. Each bind reads the place
 * from the shared list by position. The picture address comes from getImageUrl, which parses a
 * bundled JSON asset on every call and returns the string "error" when no address is found.
 * Tapping a card copies the place's fields into the selectedLocation preferences and swaps the
 * container for a new UniversalLocationFragment. The list is held by reference, not copied, so
 * changes to it need a matching notify call.
 */
package com.quaverex.urbexguidepremium.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverex.urbexguidepremium.R;
import com.quaverex.urbexguidepremium.UniversalLocationFragment;
import com.quaverex.urbexguidepremium.models.PlaceModel;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {
    private final ArrayList<PlaceModel> localPlaces;
    private final Context context;
    /**
     * Origin for every distance shown. It must be non-null, since each bind calls distanceTo on
     * it, and it is never refreshed after construction.
     */
    private final Location currentLocation;
    /**
     * Starts from the constructor argument but is overwritten from settings in every bind, so that
     * argument never decides what is shown.
     */
    private boolean shouldLoadImages;
    private final FragmentActivity fragmentActivity;
    /**
     * Stored as startedType in the selectedLocation preferences on each tap.
     */
    private final String startedFromType;


    /**
     * Only stores references to the caller's list, activity and location; nothing is read or
     * checked here.
     */
    public LocationListAdapter(ArrayList<PlaceModel> placeModels, Location location, Context mContext, FragmentActivity fragmentActivity, boolean loadImages, String startedFrom) {

        localPlaces = placeModels;
        context = mContext;
        currentLocation = location;
        shouldLoadImages = loadImages;
        this.fragmentActivity = fragmentActivity;
        startedFromType = startedFrom;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.location_list_item, viewGroup, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        viewHolder.getTextViewTitle().setText(localPlaces.get(position).getTitle());
        // The listener captures the position from bind time and reads whatever element sits at
        // that index when the card is tapped.
        viewHolder.getLocationLayout().setOnClickListener(v -> {
            SharedPreferences sharedPreferencesSelectedLocation = context.getSharedPreferences("selectedLocation", Context.MODE_PRIVATE);

            // All ten place fields plus startedType are stored as strings, and latitude and
            // longitude pass through String.valueOf, so a reader must parse them back. apply
            // updates the in-memory preferences at once and writes to disk later, so a later read
            // in this process already sees the new values.
            sharedPreferencesSelectedLocation.edit().putString("lat", String.valueOf(localPlaces.get(position).getLatitude())).
                    putString("lon", String.valueOf(localPlaces.get(position).getLongitude())).
                    putString("attribute", localPlaces.get(position).getAttribute()).
                    putString("access", localPlaces.get(position).getAccess()).
                    putString("title", localPlaces.get(position).getTitle()).
                    putString("link", localPlaces.get(position).getLink()).
                    putString("description", localPlaces.get(position).getDescription()).
                    putString("id", localPlaces.get(position).getId()).
                    putString("lastVisit", localPlaces.get(position).getLastVisit()).
                    putString("placeId", localPlaces.get(position).getPlaceId()).
                    putString("startedType", startedFromType).
                    apply();

            UniversalLocationFragment universalLocationFragment = new UniversalLocationFragment();
            // The new fragment replaces whatever is in R.id.container with no arguments and no
            // back stack entry, so the preferences written above are the only data handed over.
            fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, universalLocationFragment).commit();

        });

        // The provider name is only a label; just latitude and longitude are set on it.
        Location destLoc = new Location("destL");
        destLoc.setLatitude(localPlaces.get(position).getLatitude());
        destLoc.setLongitude(localPlaces.get(position).getLongitude());
        DecimalFormat df = new DecimalFormat("###.##");
        // distanceTo gives metres as a float, and dividing by 1000 turns that into kilometres. The
        // pattern keeps at most two decimals, so 12345.6 m becomes 12.3456 and shows as "12.35
        // km".
        viewHolder.getTextViewDistance().setText(df.format(currentLocation.distanceTo(destLoc)/1000) + " km");


        // The setting is reread on every bind and overrides the constructor's loadImages, so a
        // change takes effect on the next bind. When the setting is off, the image view is
        // hidden.
        SharedPreferences sharedPreferencesSettings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        shouldLoadImages = sharedPreferencesSettings.getBoolean("loadImages", false);
        if(shouldLoadImages) {
            // getImageUrl reopens and parses the asset on every call. It is called here and again
            // for the load, so showing one image takes two full parses.
            if(!getImageUrl(position).equals("error")){
                viewHolder.getImageView().setVisibility(View.VISIBLE);

                // The view is made visible first because a recycled row may have been hidden by an
                // earlier bind. Glide shows the placeholder while loading and the error icon if
                // the address cannot be loaded.
                Glide.with(context)
                        .load(getImageUrl(position))
                        .fitCenter()
                        .error(R.drawable.ic_baseline_error_24)
                        .placeholder(R.drawable.ic_baseline_replay_circle_filled_24)
                        .into(viewHolder.getImageView());

            } else {
                viewHolder.getImageView().setVisibility(View.GONE);
            }
        } else {
            viewHolder.getImageView().setVisibility(View.GONE);
        }




    }


    /**
     * Finds the picture address for the place at index i by its id. It first looks up the id as a
     * key in places.images, taking the first entry of that object and its url field. Failing that,
     * it looks in places.abandoned_places and takes a non-empty imageURL. Any other outcome
     * returns "error".
     */
    private String getImageUrl(int i) {
        AssetManager assetManager = context.getAssets();
        String returnString = "error";
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(assetManager.open("secret-places.json")));
            // Lines are joined without separators, which JSON parsing does not need.
            String mLine = reader.readLine();
            StringBuilder builder = new StringBuilder();
            while (mLine != null) {
                builder.append(mLine);
                mLine = reader.readLine();
            }
            reader.close();
            String json = builder.toString();

            JSONObject jsonObject = new JSONObject(json);
            // An unreadable asset, invalid JSON or a missing places object ends in the outer catch
            // and returns "error".
            JSONObject placesJSO = jsonObject.getJSONObject("places");

            try {
                // If places has no images object, the inner catch returns "error" at once.
                // abandoned_places is read only when images exists but lacks this id.
                JSONObject imagesJSO = placesJSO.getJSONObject("images");
                if(imagesJSO.has(localPlaces.get(i).getId())) {
                    Log.d("DDDDDDD", "0000000000");
                    JSONObject currLocImg = imagesJSO.getJSONObject(localPlaces.get(i).getId());
                    // Only the first key in iteration order is used, and any other images for the
                    // place are ignored. An entry that is not an object or has no url leaves the
                    // result as "error".
                    Iterator<String> iter = currLocImg.keys();
                    if (iter.hasNext()) {
                        try {
                            String imageId = iter.next();
                            Log.d("json", imageId);
                            JSONObject imgJson = currLocImg.getJSONObject(imageId);
                            returnString = imgJson.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        returnString = "error";
                    }
                } else {
                    JSONObject abandonedPlaceJSO = placesJSO.getJSONObject("abandoned_places");
                    // Throws, and so returns "error", when the id is missing from abandoned_places
                    // as well.
                    JSONObject imagePlace = abandonedPlaceJSO.getJSONObject(localPlaces.get(i).getId());
                    if(imagePlace.has("imageURL") && !imagePlace.getString("imageURL").equals("")) {
                        returnString = imagePlace.getString("imageURL");
                    } else {
                        returnString = "error";
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }

        } catch (JSONException | IOException jsonException) {
            jsonException.printStackTrace();
        }

        return returnString;
    }



    @Override
    public int getItemCount() {
        return localPlaces.size();
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewTitle;
        private final CardView locationLayout;
        private final TextView textViewDistance;
        private final ImageView imageView;



        /**
         * Finds the four child views once per inflated row, so binds don't search the view tree
         * again.
         */
        public ViewHolder(View view) {
            super(view);

            textViewTitle = view.findViewById(R.id.title_txt);
            locationLayout = view.findViewById(R.id.location_layout);
            textViewDistance = view.findViewById(R.id.distance_txt);
            imageView = view.findViewById(R.id.image);


        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public CardView getLocationLayout() {
            return locationLayout;
        }

        public TextView getTextViewDistance() {
            return textViewDistance;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
