/*
 * Search screen with two sub-pages, one for finding other users and one for finding places,
 * reached from a pair of cards and left again with the back key. Profiles are fetched from the
 * Firestore "users" collection on the first tap of the profiles card after each view creation.
 * Each edit of the search field filters them into the list passed to the profile adapter. Tapping
 * the places card reads a saved or device location and checks a remote version document; when that
 * is newer, the "places" and "images" collections are rewritten into local files before the places
 * file is parsed into memory. Typing then filters those places into the list passed to the
 * location adapter, and each filter method calls notifyDataSetChanged on its adapter.
 */
package com.quaverex.urbexguidepremium;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverex.urbexguidepremium.adapter.LocationListAdapter;
import com.quaverex.urbexguidepremium.adapter.ProfileListAdapter;
import com.quaverex.urbexguidepremium.models.PlaceModel;
import com.quaverex.urbexguidepremium.models.ProfileModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both sub-pages live in the same inflated layout and are swapped by visibility, so back
 * navigation is handled here through isOtherPageOpen instead of by the fragment back stack.
 */
public class SearchFragment extends Fragment implements IOnBackPressed {
    /**
     * Non-cancelable dialog shown by checkLocDataVersion; every branch there dismisses it except
     * the download branch, which leaves the dismissal to the places query listener in
     * downloadPlaces.
     */
    ProgressDialog pd;
    /**
     * Every fetched user; loadProfiles appends to it and onCreateView clears it, so it is only
     * refilled after a fresh view's first profiles tap.
     */
    ArrayList<ProfileModel> profileModels = new ArrayList<>();
    /**
     * The list passed to the profile adapter; searchUsers empties and rebuilds it on each text
     * change.
     */
    ArrayList<ProfileModel> filteredProfileModels = new ArrayList<>();
    /**
     * Every place parsed from the local file; loadList clears and refills it.
     */
    ArrayList<PlaceModel> places = new ArrayList<>();
    /**
     * The list passed to the location adapter, holding matches in the same order as places;
     * searchLocations rebuilds it and nothing here reorders it.
     */
    ArrayList<PlaceModel> sortedPlaces = new ArrayList<>();
    ProfileListAdapter profileListAdapter;
    LocationListAdapter locationListAdapter;
    /**
     * Cancelable dialog shown only while the last device location is requested.
     */
    ProgressDialog progressDialog;
    /**
     * True while either sub-page is showing; onBackPressed reads it to decide whether to go back
     * to the card chooser.
     */
    boolean isOtherPageOpen = false;
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Seeded from the saved "location" preferences when the places card is tapped, then replaced
     * by the device position if one is returned.
     */
    Double currentLocLon;
    Double currentLocLat;
    LinearLayout searchProfiles;
    LinearLayout searchPlaces;
    CardView cardViewPlaces;
    CardView cardViewProfiles;
    LinearLayout cardViews;
    EditText editTextProfiles;
    EditText editTextPlaces;
    RecyclerView recyclerViewProfiles;
    RecyclerView recyclerViewPlaces;
    boolean isFirstTimeLoadedPlaces = true;
    /**
     * Reset to true in onCreateView, so each new view fetches profiles at most once, on the first
     * profiles tap.
     */
    boolean isFirstTimeLoadedProfiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are set to "Search" here; the card click listeners later overwrite only
        // fragmentName with "search_sub", so fragmentNameS keeps the top-level name.
        SharedPreferences shar = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        shar.edit().putString("fragmentNameS", "Search").apply();
        shar.edit().putString("fragmentName", "Search").apply();
    }

    /**
     * Replaces places with every entry of the local file. Each key must map
     * to an object with title, latitude, longitude, id, attribute, access, description and link.
     * An entry missing one of these is skipped by the inner catch while the rest still load. A
     * missing file is logged and leaves places empty.
     */
    private void loadList() {
        // Clearing first means a missing or unparsable file leaves an empty list rather than
        // entries from an earlier load.
        places.clear();
        try {
            // Reads the file that downloadPlaces writes, under the app's external files directory.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/secret-places.urbex")));
            StringBuilder sb = new StringBuilder();
            // Lines are joined with no separator; downloadPlaces writes the file as a single line,
            // so nothing is lost in that case.
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            reader.close();
            // the file stores comma-separated entries without the enclosing braces
            String tmp = "{"+sb+"}";
            // For example, file text "a":{...},"b":{...} becomes {"a":{...},"b":{...}}, an object
            // with keys a and b.
            JSONObject jsObj = new JSONObject(tmp);
            Iterator<String> keys = jsObj.keys();
            while (keys.hasNext()) {
                try {
                    // The key only locates the entry; the place id comes from the entry's own "id"
                    // field.
                    String currKey = keys.next();
                    JSONObject locationJSON = jsObj.getJSONObject(currKey);
                    String title = locationJSON.getString("title");
                    // getDouble needs the field present and numeric; makeJSONObject drops a null
                    // latitude or longitude, so such an entry throws here and is skipped.
                    double lat = locationJSON.getDouble("latitude");
                    double lon = locationJSON.getDouble("longitude");
                    String id = locationJSON.getString("id");
                    String attribute = locationJSON.getString("attribute");
                    String access = locationJSON.getString("access");
                    String description = locationJSON.getString("description");
                    String link = locationJSON.getString("link");
                    // Entries without lastVisit get a fixed fallback string instead of failing.
                    String lastVisit = "21.04.2020";
                    if(locationJSON.has("lastVisit")) {
                        lastVisit = locationJSON.getString("lastVisit");
                    }

                    // Entries without placeId get a fixed fallback string, and searchLocations
                    // matches against it, so a query that is a substring of that fallback matches
                    // every such entry.
                    String placeId = "SSSSS";
                    if(locationJSON.has("placeId")) {
                        placeId = locationJSON.getString("placeId");
                    }

                    places.add(new PlaceModel(id, access, attribute, description, lat, lon, link, title, lastVisit, placeId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException | FileNotFoundException e) {
            Log.e("JsonParser ", "Exception", e);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-sensitive substring match on title or placeId. Since every string contains the empty
     * string, a blank query lists every place; for example "Mill" matches "Old Mill" but not "old
     * mill".
     */
    private void searchLocations(String query) {
        sortedPlaces.clear();
        for(PlaceModel p : places) {
            if(p.getTitle().contains(query) || p.getPlaceId().contains(query)) {
                sortedPlaces.add(p);
            }
        }
        // locationListAdapter is assigned at the end of onCreateView, so it exists before any text
        // change can reach this call.
        locationListAdapter.notifyDataSetChanged();
    }
    /**
     * One-shot read of the whole users collection, appended to profileModels. Completion does not
     * refresh the displayed list, so the fetched users appear only when searchUsers next runs
     * after a text change.
     */
    private void loadProfiles() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("users")
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Each document becomes one ProfileModel holding the document id as the
                        // user id.
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Map<String, Object> user = document.getData();
                            String userid = document.getId();
                            // The casts yield null when a field is absent; searchUsers skips users
                            // whose username is null.
                            String username = (String) user.get("username");
                            String profileImage = (String) user.get("profileimage");
                            profileModels.add(new ProfileModel(username, userid, profileImage));
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
                        Log.w("TAG", "Error getting documents.", task.getException());
                    }              }).addOnCanceledListener(() -> {
            Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
        }).addOnFailureListener(e -> {
            Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
        });
    }
    /**
     * Case-sensitive substring match on username that leaves out the signed-in user and users
     * without a username. A blank query lists every other user that has one.
     */
    private void searchUsers(String query) {
        // The list is emptied before filtering, so a query with no matches shows an empty list.
        filteredProfileModels.clear();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Throws NullPointerException when no user is signed in, before any filtering.
        Objects.requireNonNull(currentUser);
        String currentUserStr = currentUser.getUid();
        for(ProfileModel p : profileModels) {
            // The null check comes first so contains is never called on a missing username;
            // excluding the signed-in uid keeps the user out of their own results.
            if(p.getUsername() != null && p.getUsername().contains(query) && !p.getUserId().equals(currentUserStr)) {
                filteredProfileModels.add(p);
            }
        }
        profileListAdapter.notifyDataSetChanged();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds both sub-pages and both adapters. The card click listeners then decide which
        // sub-page shows and start the loading for it.
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        editTextProfiles = view.findViewById(R.id.et_search_profiles);
        editTextPlaces = view.findViewById(R.id.et_search_places);
        recyclerViewPlaces = view.findViewById(R.id.recycler_view_places);
        recyclerViewProfiles = view.findViewById(R.id.recycler_view_profiles);
        cardViewPlaces = view.findViewById(R.id.search_places);
        cardViewProfiles = view.findViewById(R.id.search_profiles);
        cardViews = view.findViewById(R.id.card_views);

        searchPlaces = view.findViewById(R.id.search_places_view);
        searchProfiles = view.findViewById(R.id.search_profiles_view);

        // Together with the clears below, a recreated view starts with no cached users and
        // refetches on its first profiles tap.
        isFirstTimeLoadedProfiles = true;
        profileModels.clear();
        filteredProfileModels.clear();
        // Hides the card chooser, shows the profiles sub-page, records the "search_sub" fragment
        // name and starts the fetch only on the first tap for this view.
        cardViewProfiles.setOnClickListener(profilesClickView -> {
            SharedPreferences shar = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
            shar.edit().putString("fragmentName", "search_sub").apply();
            cardViews.setVisibility(View.GONE);
            searchProfiles.setVisibility(View.VISIBLE);
            isOtherPageOpen = true;

            if(isFirstTimeLoadedProfiles){
                isFirstTimeLoadedProfiles = false;
                loadProfiles();
            }
        });
        // The adapter gets filteredProfileModels, which starts empty, so no profiles show until
        // the field is edited.
        profileListAdapter = new ProfileListAdapter(filteredProfileModels, getContext(), getActivity());
        recyclerViewProfiles.setAdapter(profileListAdapter);

        editTextProfiles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text is used, so "  ann " searches for "ann"; each edit filters the
                // whole profileModels list again.
                searchUsers(editTextProfiles.getText().toString().trim());
            }
        });

        isFirstTimeLoadedPlaces = true;
        // These lists belong to the fragment instance, so they are emptied here so that a
        // recreated view does not show data from the previous one.
        places.clear();
        sortedPlaces.clear();
        profileModels.clear();
        filteredProfileModels.clear();
        isFirstTimeLoadedPlaces = false;
        // Reference point handed to every LocationListAdapter built below. It holds fixed default
        // coordinates until a device location arrives, when the success listener changes this same
        // object in place.
        Location standardLocation = new Location("norm");
        standardLocation.setLatitude(51.000f);
        standardLocation.setLongitude(14.000f);
        // Shows the places sub-page, then runs two independent async steps, the device-location
        // request and the data version check, and builds the adapter at once without waiting for
        // either.
        cardViewPlaces.setOnClickListener(placesClickView -> {
            cardViews.setVisibility(View.GONE);
            searchPlaces.setVisibility(View.VISIBLE);
            isOtherPageOpen = true;
            SharedPreferences shar = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
            shar.edit().putString("fragmentName", "search_sub").apply();
            SharedPreferences locationShar = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
            // The saved values were written with String.valueOf(double), so they parse back
            // exactly; the defaults equal the coordinates given to standardLocation above.
            currentLocLat = Double.valueOf(locationShar.getString("lastLat", "51.0"));
            currentLocLon = Double.valueOf(locationShar.getString("lastLon", "14.0"));
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
            // This dialog is separate from pd, which checkLocDataVersion opens right after, so two
            // dialogs can be on screen together.
            progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();

            // Passing the activity ties the success listener to its lifecycle. A non-null result
            // updates the fields, saves the position with gotLoc set to true, and moves
            // standardLocation in place.
            fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
                // getLastLocation can return null when no position is known; the saved or default
                // coordinates then stay in use.
                if (location != null) {
                    currentLocLat = location.getLatitude();
                    currentLocLon = location.getLongitude();
                    locationShar.edit().putString("lastLat", String.valueOf(location.getLatitude())).putString("lastLon", String.valueOf(location.getLongitude())).putBoolean("gotLoc", true).apply();
                    standardLocation.setLongitude(currentLocLon);
                    standardLocation.setLatitude(currentLocLat);
                }
                progressDialog.dismiss();
            }).addOnCanceledListener(() -> {
                // Cancellation and failure both rebuild the adapter over sortedPlaces with the
                // unchanged standardLocation and close the location dialog.
                locationListAdapter = new LocationListAdapter(sortedPlaces, standardLocation, getContext(), getActivity(), true, "search");
                recyclerViewPlaces.setAdapter(locationListAdapter);
                progressDialog.dismiss();
            }).addOnFailureListener(e -> {
                locationListAdapter = new LocationListAdapter(sortedPlaces, standardLocation, getContext(), getActivity(), true, "search");
                recyclerViewPlaces.setAdapter(locationListAdapter);
                progressDialog.dismiss();
            });

            // Fills places from the local file, after a download when the remote version is newer;
            // sortedPlaces stays as it is until the next text change.
            checkLocDataVersion();

            // Built immediately, so the list can show before the location task finishes, and it is
            // built again if that task is canceled or fails.
            locationListAdapter = new LocationListAdapter(sortedPlaces, standardLocation, getContext(), getActivity(), true, "search");
            recyclerViewPlaces.setAdapter(locationListAdapter);
        });
        editTextPlaces.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming as the profile search; every edit refilters all loaded places.
                searchLocations(editTextPlaces.getText().toString().trim());
            }
        });
        // Assigning an adapter now makes locationListAdapter non-null before any text change on
        // the places field can call searchLocations.
        locationListAdapter = new LocationListAdapter(sortedPlaces, standardLocation, getContext(), getActivity(), true, "search");
        recyclerViewPlaces.setAdapter(locationListAdapter);
        return view;
    }

    /**
     * Compares the locally stored data version with the remote "newestVersion" document and then
     * either downloads fresh places or loads the local file. Every path ends with loadList
     * running, whether the read succeeds, yields no document, is canceled or fails.
     */
    private void checkLocDataVersion() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading...");
        pd.setCancelable(false);
        pd.show();
        SharedPreferences shared = requireActivity().getSharedPreferences("currentLocationDataVersion", Context.MODE_PRIVATE);
        // Dates use the day/month/year pattern; a device with no stored version uses a fixed
        // fallback string, so any later remote date triggers a download.
        Date currentVersion = MainActivity.stringToDate(shared.getString("currentVersion", "11/11/2011"), "dd/MM/yyyy");
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        DocumentReference docRef = db.collection("locationDataVersion").document("newestVersion");
        docRef.get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        Map<String, Object> map = document.getData();
                        // getData returns null when the document does not exist; that case shows
                        // an error and falls back to the local file.
                        if(map != null) {
                            String newestVersionString = (String) map.get("date");
                            Date newestVersion = MainActivity.stringToDate(newestVersionString, "dd/MM/yyyy");
                            // Throws if the remote date string could not be turned into a Date.
                            Objects.requireNonNull(newestVersion);
                            // after is strict, so an equal remote date counts as current and the
                            // local file is used.
                            if(newestVersion.after(currentVersion)) {
                                // downloadPlaces stores the new version string once the places
                                // are written.
                                downloadPlaces(newestVersionString);
                            } else {
                                loadList();
                                pd.dismiss();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                            loadList();
                            pd.dismiss();
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
                        Log.w("TAG", "Error getting documents.", task.getException());
                        loadList();
                        pd.dismiss();
                    }              }).addOnCanceledListener(() -> {
            Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
            loadList();
            pd.dismiss();
        }).addOnFailureListener(e -> {
            Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
            loadList();
            pd.dismiss();
        });
    }

    /**
     * For each place document the bundled asset is re-read, the place is put under
     * places.abandoned_places, and that entry is appended to the local file, which a successful
     * query first clears.
     */
    private void downloadPlaces(String newestVersionString) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("places")
                .get()
                .addOnCompleteListener(task -> {
                    // Starts as the query result and is set to false if any file write below
                    // throws, which keeps the stored version unchanged.
                    boolean written = task.isSuccessful();
                    if (task.isSuccessful()) {
                        // Deleting first means the first document's entry starts a new file and
                        // later ones are appended to it.
                        new File(requireActivity().getExternalFilesDir(null), "UrbexGuide/secret-places.urbex").delete();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Map<String, Object> place = document.getData();
                            String id = (String) place.get("id");
                            String title = (String) place.get("title");
                            String description = (String) place.get("description");
                            Double lon = (Double) place.get("longitude");
                            Double lat = (Double) place.get("latitude");
                            String access = (String) place.get("access");
                            String attribute = (String) place.get("attribute");
                            String link = (String) place.get("link");
                            String placeId = (String) place.get("placeId");
                            String conditionChecked = null;
                            String imageUrlString = null;

                            if(place.get("lastVisit") != null) {
                                conditionChecked = (String) place.get("lastVisit");
                            }
                            if(place.get("imageURL") != null) {
                                imageUrlString = (String) place.get("imageURL");
                            }
                            try {
                                // The bundled asset is parsed again for every document; it must
                                // have a "places" object, and without "abandoned_places" inside it
                                // this document is not written.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("secret-places.json")));
                                StringBuilder sb = new StringBuilder();
                                String line = reader.readLine();
                                while (line != null) {
                                    sb.append(line);
                                    line = reader.readLine();
                                }
                                reader.close();
                                String tmp = sb.toString();
                                JSONObject jsObj = new JSONObject(tmp);
                                JSONObject placesObj = jsObj.getJSONObject("places");
                                JSONObject type = null;
                                try {
                                    type = placesObj.getJSONObject("abandoned_places");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A fresh object per document; makeJSONObject fills it, and
                                // getJSONObject(id) below returns that same object from the asset
                                // copy.
                                JSONObject loc = new JSONObject();
                                if(type != null) {
                                    if(id != null) {
                                        try {
                                            type.put(id, makeJSONObject(id, title, description, lat, lon, access, attribute, link, conditionChecked, placeId, imageUrlString, loc));
                                            StringBuilder oldContent = new StringBuilder();
                                            try {
                                                File file = new File(requireActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/secret-places.urbex");
                                                // The whole file is read back so it can be rewritten
                                                // with the new entry appended; opening a
                                                // FileOutputStream without the append flag truncates
                                                // the file.
                                                if (file.exists()) {
                                                    FileInputStream fIn = new FileInputStream(file);
                                                    InputStreamReader isr = new InputStreamReader(fIn);
                                                    BufferedReader buffreader = new BufferedReader(isr);
                                                    String oldline;
                                                    while ((oldline = buffreader.readLine()) != null) {
                                                        oldContent.append(oldline);
                                                    }
                                                    buffreader.close();
                                                }
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                            JSONObject currLoc = null;
                                            try {
                                                currLoc = type.getJSONObject(id);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if(currLoc != null) {
                                                try
                                                {
                                                    if(!oldContent.toString().equals("")) {
                                                        FileOutputStream fout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/secret-places.urbex");
                                                        Writer output = new OutputStreamWriter(fout);
                                                        // For example, existing text "a":{...} plus document
                                                        // b becomes "a":{...},"b":{...}, the comma-separated
                                                        // form loadList wraps in braces.
                                                        output.write(oldContent + ",\"" + id + "\":" + currLoc);
                                                        output.close();
                                                    } else {
                                                        // First entry of the new file: the folder is created
                                                        // if needed, and mkdir returning false only means it
                                                        // already exists.
                                                        File folder = new File(requireActivity().getExternalFilesDir(null) + File.separator + "UrbexGuide");
                                                        if (folder.mkdir()) {
                                                            Log.d("ii", "File created: " + folder.getName());
                                                        } else {
                                                            Log.d("ii", "File already exists.");
                                                        }

                                                        FileOutputStream fout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "UrbexGuide" + File.separator + "secret-places.urbex");
                                                        Writer output = new OutputStreamWriter(fout);
                                                        output.write("\"" + id + "\":" + currLoc);
                                                        output.close();
                                                    }
                                                }
                                                catch (Exception e) {
                                                    written = false;
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A place document without an id throws out of the
                                        // listener, so the remaining documents are not written and
                                        // the version save and loadList below do not run.
                                        throw new AssertionError();
                                    }
                                }
                            } catch (JSONException | FileNotFoundException e) {
                                Log.e("JsonParser ", "Exception", e);
                            } catch (IOException e) {
                                Log.e("JsonParser ", "Exception", e);
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs once the places task completes, whether it succeeded or not, so the
                    // local file is read after this batch has been appended. The images query
                    // below is not awaited. A failed query or write keeps the old version, so the
                    // next search downloads again.
                    if (written) {
                        requireActivity().getSharedPreferences("currentLocationDataVersion", Context.MODE_PRIVATE).edit().putString("currentVersion", newestVersionString).apply();
                    }
                    loadList();
                    pd.dismiss();
                });
        // Started straight after the places query rather than after its listener, so the two
        // queries run side by side. images.urbex is rebuilt here with the same delete-then-append
        // scheme, taking entries from the asset's "images" object.
        db.collection("images")
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Deleted only on a successful query, so a failed query leaves the
                        // previous images file as it was.
                        new File(requireActivity().getExternalFilesDir(null), "UrbexGuide/images.urbex").delete();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Map<String, Object> image = document.getData();
                            String id = (String) image.get("id");
                            String url = (String) image.get("url");
                            try {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("secret-places.json")));
                                StringBuilder sb = new StringBuilder();
                                String line = reader.readLine();
                                while (line != null) {
                                    sb.append(line);
                                    line = reader.readLine();
                                }
                                reader.close();
                                String tmp = sb.toString();
                                JSONObject jsObj = new JSONObject(tmp);
                                JSONObject placesObj = jsObj.getJSONObject("places");
                                JSONObject type = null;
                                try {
                                    type = placesObj.getJSONObject("images");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSONObject loc = new JSONObject();
                                if(type != null) {
                                    // A document without an id throws NullPointerException here,
                                    // ending this loop.
                                    Objects.requireNonNull(id);
                                    try {
                                        type.put(id, makeJSONObjectImg(id, url, loc));
                                        StringBuilder oldContent = new StringBuilder();
                                        try {
                                            File file = new File(requireActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/images.urbex");
                                            if (file.exists()) {
                                                FileInputStream fIn = new FileInputStream(file);
                                                InputStreamReader isr = new InputStreamReader(fIn);
                                                BufferedReader buffreader = new BufferedReader(isr);
                                                String oldline;
                                                while ((oldline = buffreader.readLine()) != null) {
                                                    oldContent.append(oldline);
                                                }
                                                buffreader.close();
                                            }
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                        JSONObject currLoc = null;
                                        try {
                                            currLoc = type.getJSONObject(id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if(currLoc != null) {
                                            try
                                            {
                                                // A non-empty old file gets a comma and the new
                                                // entry; an empty or missing one gets the entry
                                                // alone after the folder is ensured.
                                                if(!oldContent.toString().equals("")) {
                                                    FileOutputStream fout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/images.urbex");
                                                    Writer output = new OutputStreamWriter(fout);
                                                    output.write(oldContent + ",\"" + id + "\":" + currLoc);
                                                    output.close();
                                                } else {
                                                    File folder = new File(requireActivity().getExternalFilesDir(null) + File.separator + "UrbexGuide");
                                                    if (folder.mkdir()) {
                                                        Log.d("ii", "File created: " + folder.getName());
                                                    } else {
                                                        Log.d("ii", "File already exists.");
                                                    }

                                                    FileOutputStream fout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "UrbexGuide" + File.separator + "images.urbex");
                                                    Writer output = new OutputStreamWriter(fout);
                                                    output.write("\"" + id + "\":" + currLoc);
                                                    output.close();
                                                }
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException | FileNotFoundException e) {
                                Log.e("JsonParser ", "Exception", e);
                            } catch (IOException e) {
                                Log.e("JsonParser ", "Exception", e);
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Writes the place fields into the given object and returns that same object. With org.json,
     * putting a null value removes the key, so a null lastVisit is left out and loadList uses its
     * fallback, and a null coordinate makes loadList skip that entry.
     */
    public JSONObject makeJSONObject(String id, String title, String desc, Double lat, Double lon, String access, String attr, String link, String conditionChecked, String placeId, String imageUrlString, JSONObject obj) {
        try {
            obj.put("access", access);
            obj.put("attribute", attr);
            obj.put("description", desc);
            obj.put("id", id);
            obj.put("latitude", lat);
            obj.put("longitude", lon);
            obj.put("link", link);
            obj.put("title", title);
            obj.put("lastVisit", conditionChecked);
            if(placeId != null) {
                obj.put("placeId", placeId);
            }
            if(imageUrlString != null) {
                obj.put("imageURL", imageUrlString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Writes the id and url into the given object and returns it; as above, a null url leaves that
     * key out.
     */
    public JSONObject makeJSONObjectImg(String id, String url, JSONObject obj) {
        try {
            obj.put("id", id);
            obj.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Closes whichever sub-page is open and shows the card chooser again, clearing
     * isOtherPageOpen; true is returned in both cases.
     */
    @Override
    public boolean onBackPressed() {
        if(isOtherPageOpen) {
            searchProfiles.setVisibility(View.GONE);
            searchPlaces.setVisibility(View.GONE);
            cardViews.setVisibility(View.VISIBLE);
            isOtherPageOpen = false;
        }
        return true;
    }
}
