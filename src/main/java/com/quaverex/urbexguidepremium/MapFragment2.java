/*
 * Shows a hybrid Google map of places kept in a local file, fills a card with the tapped place's
 * details, and saves the map position between visits. On creation it pushes every place from the
 * bundled secret-places.json asset to the Firestore "places" collection and checks location
 * permission. Once permission is granted, it attaches a SupportMapFragment whose onMapReady
 * callback runs mapReady and then loadMarkers. loadMarkers compares a stored data-version date
 * with one in Firestore; when the remote date is newer, downloadPlaces rebuilds the local
 * secret-places.urbex and images.urbex files and calls loadMarkers again. Each marker carries its
 * list index in its snippet, so markerClick can find the place and copy it into the
 * selectedLocation preferences.
 */
package com.quaverex.urbexguidepremium;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaverex.urbexguidepremium.models.LocationAttributes;
import com.quaverex.urbexguidepremium.models.PlaceModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onGotPermission can hand the map back
 * through onMapReady.
 */
public class MapFragment2 extends Fragment implements OnMapReadyCallback {


    /**
     * Null until onMapReady assigns it, and set back to null whenever onGotPermission attaches a
     * new map fragment; onPause checks it so that no position is saved before a map exists.
     */
    GoogleMap googleMap;
    int cardHeight;
    /**
     * Holds the last camera read from googleMap; it is written only just before being saved to the
     * lastPosition preferences.
     */
    CameraPosition cameraPosition;
    /**
     * The place card and its three text views are found in onCreateView; markerClick fills and
     * shows the card, and a tap on empty map hides it.
     */
    CardView cardView;
    TextView titleText, accessText, attributeText;


    /**
     * Set only by requestPermissionsIfNecessary, when both location permissions are already
     * granted; onCreate reads it right afterwards to decide whether to attach the map.
     */
    boolean gotPermission;

    /**
     * Scales dp by the display density and truncates the result, so 10 dp at density 2.5 gives 25
     * px and 10.3 dp at density 1.0 gives 10.
     */
    public static int dpToPx(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so every entry of the bundled asset is written again to the
        // Firestore places collection; a missing asset or unreadable JSON is only printed and the
        // fragment carries on.
        try {
            uploadLocationsFromAsset();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Records that the map is the current screen, under fragmentName in the currentFragment
        // preferences.
        SharedPreferences currentFragment = getActivity().getSharedPreferences(
                "currentFragment", Context.MODE_PRIVATE);
        currentFragment.edit().putString("fragmentName", "Map").apply();

        // When a permission is still missing, the request goes out and gotPermission stays false,
        // so the map is not attached in this call.
        requestPermissionsIfNecessary();
        if (gotPermission) {
            onGotPermission();
        }
    }


    /**
     * Puts a new SupportMapFragment into the activity's R.id.map container and asks it for its
     * map; getMapAsync later delivers the map to onMapReady on this fragment.
     */
    private void onGotPermission() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // replace removes whatever fragment R.id.map held, so each call leaves only the newly
        // created map there.
        fm.beginTransaction().replace(R.id.map, mapFragment).commit();
        // Clearing the old reference stops onPause from reading a map that belongs to a replaced
        // fragment until onMapReady supplies the new one.
        googleMap = null;
        mapFragment.getMapAsync(this);
    }

    private void mapReady() {
        // The camera is restored from lastPosition, which onPause and a tap on the card write;
        // with nothing saved, the camera starts at 60, 14 with zoom 1.
        SharedPreferences lastPositionSharedPreferences = getActivity().getSharedPreferences(
                "lastPosition", Context.MODE_PRIVATE);
        double lastLat = lastPositionSharedPreferences.getFloat("lat", 60f);
        double lastLon = lastPositionSharedPreferences.getFloat("lon", 14f);
        float lastZoom = lastPositionSharedPreferences.getFloat("zoom", 1f);

        LatLng startLatLng = new LatLng(lastLat, lastLon);
        // moveCamera jumps without animation, so the saved view appears directly.
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(startLatLng, lastZoom));
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The my-location layer needs a granted location permission; in this fragment the map is
        // attached only after both location permissions were found granted.
        googleMap.setMyLocationEnabled(true);
        // Tilt gestures are off, so the camera stays top-down, while the compass and the
        // my-location button stay on.
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        // A tap on the map outside a marker hides the place card again.
        googleMap.setOnMapClickListener(latLng -> {
            cardView.setVisibility(View.GONE);
        });
        // Markers are loaded after the listeners are set; loadMarkers may also start a download
        // whose result calls loadMarkers again.
        loadMarkers();


        // Tapping the card saves the current camera, so that coming back to the map starts at the
        // same spot, and then replaces R.id.container with UniversalLocationFragment.
        cardView.setOnClickListener(v -> {
            cameraPosition = googleMap.getCameraPosition();
            lastPositionSharedPreferences.edit().putFloat("lat", (float) cameraPosition.target.latitude).
                    putFloat("lon", (float) cameraPosition.target.longitude).
                    putFloat("zoom", cameraPosition.zoom).apply();
            Fragment universalLocationFragment = new UniversalLocationFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, universalLocationFragment)
                    .commit();

        });

    }

    /**
     * Builds the markers from the local file as it is now, while the version check runs in the
     * background and may redraw them later through downloadPlaces.
     */
    private void loadMarkers() {
        // The check returns at once and its Firestore answer arrives later, so the places read
        // next are the ones already on disk.
        checkIfDownloadNeeded();
        ArrayList<PlaceModel> places;
        places = getAllPlaces();
        // the markers of an earlier call point into an older list
        googleMap.clear();

        for (int i = 0; i < places.size(); i++) {


            LatLng currentLatLng = new LatLng(places.get(i).getLatitude(), places.get(i).getLongitude());
            // the snippet holds the index of the place in the list
            MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).snippet(i + "");
            googleMap.addMarker(markerOptions);
            Log.d("SLKHGFDA", "count: " + i);

        }
        // The listener closes over this call's list, so the indices stored in the snippets match
        // the list that markerClick receives.
        googleMap.setOnMarkerClickListener(marker -> {
            return markerClick(places, marker);
        });
    }

    /**
     * Turns the marker's snippet back into an index (snippet "3" selects places.get(3)), copies
     * that place into selectedLocation and shows its title, access and attribute on the card.
     */
    private boolean markerClick(ArrayList<PlaceModel> places, Marker marker) {
        Log.d("SAH", "places ");
        // The snippet is the decimal index that loadMarkers wrote when it added the marker.
        int numMarker = Integer.parseInt(marker.getSnippet());
        PlaceModel placeModel = places.get(numMarker);

        String title = placeModel.getTitle();
        String access = placeModel.getAccess();
        String attribute = placeModel.getAttribute();
        String latitude = String.valueOf(placeModel.getLatitude());
        String longitude = String.valueOf(placeModel.getLongitude());
        String link = placeModel.getLink();
        String description = placeModel.getDescription();
        String id = placeModel.getId();
        String lastVisit = placeModel.getLastVisit();
        String placeId = placeModel.getPlaceId();

        // Every field of the selected place is stored as a string, latitude and longitude through
        // String.valueOf; startedType "map" records that the selection came from this screen.
        SharedPreferences sharedPreferencesSelectedLocation = getActivity().getSharedPreferences(
                "selectedLocation", Context.MODE_PRIVATE);
        sharedPreferencesSelectedLocation.edit().
                putString("lat", latitude).
                putString("lon", longitude).
                putString("attribute", attribute).
                putString("access", access).
                putString("title", title).
                putString("link", link).
                putString("description", description).
                putString("id", id).
                putString("lastVisit", lastVisit).
                putString("placeId", placeId).
                putString("startedType", "map").
                apply();

        LocationAttributes locationAttributes = new LocationAttributes();
        // LocationAttributes turns the attribute key into a string resource id, which is then
        // resolved into the text shown.
        String attributeName = getResources().getString(locationAttributes.getResourceString(attribute));
        // Each of the four known access values has its own text; any other value falls to
        // unknownAccess.
        switch (access) {
            case "allowed":
                accessText.setText(getResources().getString(R.string.allowedAccess));
                break;
            case "entranceFee":
                accessText.setText(getResources().getString(R.string.entranceFee));
                break;
            case "possible":
                accessText.setText(getResources().getString(R.string.possibleAccess));
                break;
            case "forbidden":
                accessText.setText(getResources().getString(R.string.forbiddenAccess));
                break;
            default:
                accessText.setText(getResources().getString(R.string.unknownAccess));
                break;
        }

        titleText.setText(title);
        attributeText.setText(attributeName);
        cardView.setVisibility(View.VISIBLE);
        // Returning false lets the map's default marker handling run as well as this method.
        return false;
    }

    /**
     * Reads UrbexGuide/secret-places.urbex from the app's external files directory and returns one
     * PlaceModel per entry that has all required fields; a missing file or content that is not
     * valid JSON is logged and gives an empty list.
     */
    private ArrayList<PlaceModel> getAllPlaces() {
        ArrayList<PlaceModel> places = new ArrayList<>();
        try {

            StringBuilder sb = new StringBuilder();

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream
                            (getActivity().getExternalFilesDir(null).getAbsolutePath()+
                                    "/UrbexGuide/secret-places.urbex")));


                String line = bufferedReader.readLine();
                Log.d("SSS", bufferedReader.toString());
                // Lines are joined without line breaks; JSON needs none between its tokens.
                while (line != null) {
                    sb.append(line);
                    line = bufferedReader.readLine();
                    Log.d("TTTTTTTTTT", line+" ");
                }

                bufferedReader.close();

                // the file holds comma-separated "id":{...} entries without the enclosing braces
                String data = sb.toString();
                data = "{"+data+"}";

                Log.d("DDD", sb.toString());

                // For file content "a":{...},"b":{...}, the wrapped text is {"a":{...},"b":{...}},
                // an object with the keys a and b.
                JSONObject jsObj = new JSONObject(data);

                Log.d("DDD", jsObj.toString());

                Iterator<String> iterator = jsObj.keys();
                // Each key is parsed in its own try block, so one bad entry does not stop the
                // rest.
                while (iterator.hasNext()) {
                    try {
                        String result = iterator.next();
                        JSONObject loc = jsObj.getJSONObject(result);
                        // An entry without a title makes getString("title") below throw, and the
                        // inner catch skips only that entry while the loop goes on to the next key.
                        if (!loc.has("title")){
                            Log.d("SLsd", loc.toString());
                        }

                    // The other seven fields read here are required in the same way; a missing
                    // one, or a latitude or longitude that is not a number, drops only this entry.
                    String title = loc.getString("title");
                    double latitude = loc.getDouble("latitude");
                    double longitude = loc.getDouble("longitude");
                    String id = loc.getString("id");
                    String attribute = loc.getString("attribute");
                    String access = loc.getString("access");
                    String description = loc.getString("description");
                    String link = loc.getString("link");

                    // An entry without lastVisit gets this fixed text instead.
                    String lastVisit = "21.04.2020";
                    if (loc.has("lastVisit")) {
                        lastVisit = loc.getString("lastVisit");
                    }


                    // An entry without placeId gets this fixed value instead.
                    String placeId = "SSSSS";
                        if (loc.has("placeId")) {
                            placeId = loc.getString("placeId");
                        }

                    // The constructor takes id, access, attribute, description, latitude,
                    // longitude, link, title, lastVisit, placeId in that order, which differs from
                    // the order the fields are read above.
                    places.add(new PlaceModel(id, access,attribute, description, latitude, longitude, link, title, lastVisit, placeId));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (JSONException | FileNotFoundException e) {
            Log.e("JsonParser ", "Exception", e);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return places;
    }

    /**
     * Compares the locally stored data-version date with the date field of
     * locationDataVersion/newestVersion in Firestore, and starts downloadPlaces only when the
     * remote date is strictly later.
     */
    private void checkIfDownloadNeeded() {
        SharedPreferences currentLocationDataVersion = getActivity().getSharedPreferences(
                "currentLocationDataVersion", Context.MODE_PRIVATE);

        // With no stored version, a fixed default is parsed instead, so any remote date later than
        // that default triggers the first download.
        Date currentVersion = MainActivity.stringToDate(
                currentLocationDataVersion.getString("currentVersion", "11/11/2011"), "dd/MM/yyyy");

        // The query is asynchronous; its listener runs on completion, after loadMarkers has
        // already drawn the current markers.
        DocumentReference documentReference = FirebaseFirestore.getInstance().collection("locationDataVersion").document("newestVersion");
        documentReference.get().addOnCompleteListener(task -> {
            // The user may have left the map before the answer came.
            if (getActivity() == null) {
                return;
            }
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                Map<String, Object> map = document.getData();

                if (map != null) {
                    // The date field is cast to String and parsed with the same dd/MM/yyyy pattern
                    // as the stored version.
                    String newestVersionString = (String) map.get("date");
                    Date newestVersion = MainActivity.stringToDate(newestVersionString, "dd/MM/yyyy");

                    // Equal dates do not count as newer, so after one update the stored string
                    // matches and later calls stop here; this ends the cycle of downloadPlaces
                    // calling loadMarkers, which calls this method again.
                    if (newestVersion.after(currentVersion)) {
                        downloadPlaces();
                        Toast.makeText(getActivity(), "Outdated", Toast.LENGTH_LONG).show();

                        // The new version is stored as soon as the download has started, not when
                        // its listeners finish.
                        currentLocationDataVersion.edit()
                                .putString("currentVersion", newestVersionString)
                                .apply();
                    }
                }

                else {
                    // A missing version document gives a null map and shows invalid_code.
                    Toast.makeText(getActivity(), R.string.invalid_code, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
                Log.w("TAG", "Error getting documents.", task.getException());
            }
        });





    }

    /**
     * Fetches the whole places and images collections, rebuilds secret-places.urbex and
     * images.urbex with one entry per document, and redraws the markers after each file is done.
     */
    private void downloadPlaces() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("places")
                .get()
                .addOnCompleteListener(task -> {
                    if (getActivity() == null) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        // a new version replaces the old file
                        new File(getActivity().getExternalFilesDir(null), "UrbexGuide/secret-places.urbex").delete();
                        int count = 0;
                        // Documents are handled one at a time, and each write rereads the file
                        // left by the previous one, so the order of the query result becomes the
                        // order of entries in the file.
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            count++;
                            Log.d("countt", "num: "+count);
                            Map<String, Object> place = document.getData();
                            // Fields are read by cast, and a field missing from the document gives
                            // null.
                            String id = (String) place.get("id");
                            String title = (String) place.get("title");
                            String description = (String) place.get("description");
                            Double lat = (Double) place.get("latitude");
                            Double lon = (Double) place.get("longitude");
                            String access = (String) place.get("access");
                            String attribute = (String) place.get("attribute");
                            String link = (String) place.get("link");
                            String placeId = (String) place.get("placeId");
                            String imageUrl = null;
                            String lastVisit = null;
                            if (place.get("lastVisit") != null) {
                                lastVisit = (String) place.get("lastVisit");
                            }

                            try {
                                if (place.get("imageURL") != null) {
                                    imageUrl = (String) place.get("imageURL");
                                }


                                // The bundled asset is parsed again for every document, only to
                                // get its abandoned_places object as a container for the new
                                // entry.
                                BufferedReader bufferedReader = new BufferedReader(
                                        new InputStreamReader
                                                (getActivity().getAssets().open("secret-places.json")));

                                StringBuilder sb = new StringBuilder();
                                String line = bufferedReader.readLine();
                                while (line != null) {
                                    sb.append(line);
                                    line = bufferedReader.readLine();
                                }
                                bufferedReader.close();
                                String data = sb.toString();
                                JSONObject jsObj = new JSONObject(data);
                                JSONObject placesObj = jsObj.getJSONObject("places");

                                JSONObject type = null;
                                try {
                                    // A missing abandoned_places object leaves type null, and the
                                    // document is skipped without a write.
                                    type = placesObj.getJSONObject("abandoned_places");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // loc is a fresh object filled by makeJSONObject, which leaves
                                // null fields out; a document without link therefore gives an
                                // entry without link, which getAllPlaces later skips because
                                // getString("link") throws.
                                JSONObject loc = new JSONObject();

                                if (type != null) {
                                    // type is the asset's abandoned_places object. The downloaded
                                    // place is put into it under its id, replacing any asset entry
                                    // with that id, and is read back as currLoc below. The asset
                                    // is re-read for every document, so no earlier document is
                                    // carried over into type.
                                    type.put(id, makeJSONObject(id, title, description, lat, lon, access, attribute, link, lastVisit, placeId, imageUrl, loc));

                                    try {
                                        StringBuilder oldContent = new StringBuilder();
                                        try {
                                            // Whatever is already in the file is read into
                                            // oldContent with line breaks dropped; an exception
                                            // here is printed, and the write below goes on with
                                            // what was read.
                                            File file = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/secret-places.urbex");

                                            if (file.exists()) {
                                                FileInputStream fis = new FileInputStream(file);
                                                InputStreamReader isr = new InputStreamReader(fis);
                                                BufferedReader buffreader = new BufferedReader(isr);
                                                String oldline;
                                                while ((oldline = buffreader.readLine()) != null) {
                                                    oldContent.append(oldline);

                                                }
                                                buffreader.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The entry just put into type is read back; it is the
                                        // same object that makeJSONObject filled.
                                        JSONObject currLoc = null;
                                        try {
                                            currLoc = type.getJSONObject(id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (currLoc != null) {


                                            // Empty old content marks the first entry: the
                                            // UrbexGuide folder is created if needed and the entry
                                            // is written with no leading comma, as "p1":{...}; the
                                            // next document then makes the file
                                            // "p1":{...},"p2":{...}.
                                            if (oldContent.toString().equals("")) {
                                                String dir = getActivity().getExternalFilesDir(null) + File.separator + "UrbexGuide";
                                                File folder = new File(dir);
                                                // mkdir returns false both when the folder already
                                                // exists and when creating it fails; both cases only
                                                // log.
                                                if (folder.mkdir()) {
                                                    Log.d("ii", "File created: " + folder.getName());
                                                } else {
                                                    Log.d("ii", "File already exists.");
                                                }

                                                FileOutputStream fileout = new FileOutputStream(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "UrbexGuide" + File.separator + "secret-places.urbex");

                                                OutputStreamWriter output = new OutputStreamWriter(fileout);
                                                // The entry is written as "id":{...}, the form
                                                // getAllPlaces expects between the braces it adds.
                                                output.write("\"" + id + "\":" + currLoc);
                                                output.close();


                                            } else {
                                                // FileOutputStream without the append flag truncates
                                                // the file. The whole previous content read into oldContent
                                                // is therefore written back, followed by the new
                                                // entry. With three downloaded places the file is
                                                // rewritten three times and grows by one entry each
                                                // time.
                                                FileOutputStream fileout = new FileOutputStream(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/secret-places.urbex");
                                                OutputStreamWriter output = new OutputStreamWriter(fileout);
                                                output.write(oldContent + ",\"" + id + "\":" + currLoc);
                                                output.close();
                                            }

                                        }


                                    } catch (Exception e) {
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
                        // Once every document has been written, the markers are rebuilt from the
                        // new file; loadMarkers also repeats the version check, which stops unless
                        // the remote date has moved again.
                        loadMarkers();
                    }
                });

        // Image records go to their own images.urbex file, keyed by the place id. This query runs
        // independently of the places query, so the two listeners may finish in either order.
        db.collection("images")
                .get()
                .addOnCompleteListener(task -> {
                    if (getActivity() == null) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        // As for places, the old images file is removed and rebuilt entry by
                        // entry.
                        new File(getActivity().getExternalFilesDir(null), "UrbexGuide/images.urbex").delete();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Map<String, Object> image = document.getData();
                            String id = (String) image.get("id");
                            String url = (String) image.get("url");

                            try {
                                BufferedReader bufferedReader = new BufferedReader(
                                        new InputStreamReader
                                                (getActivity().getAssets().open("secret-places.json")));

                                StringBuilder sb = new StringBuilder();
                                String line = bufferedReader.readLine();
                                while (line != null) {
                                    sb.append(line);
                                    line = bufferedReader.readLine();
                                }
                                bufferedReader.close();
                                String data = sb.toString();
                                JSONObject jsObj = new JSONObject(data);
                                JSONObject placesObj = jsObj.getJSONObject("places");

                                JSONObject type = null;
                                try {
                                    // The asset's images object serves only as a container; an
                                    // entry already there under the same id is replaced before
                                    // being read back.
                                    type = placesObj.getJSONObject("images");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                JSONObject loc = new JSONObject();

                                if (type != null) {
                                    // Each record is keyed by the id field of the image document
                                    // and holds that id and the url.
                                    type.put(id, makeJSONObjectImg(id, url, loc));

                                    try {
                                        StringBuilder oldContent = new StringBuilder();
                                        try {
                                            File file = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/images.urbex");

                                            if (file.exists()) {
                                                FileInputStream fis = new FileInputStream(file);
                                                InputStreamReader isr = new InputStreamReader(fis);
                                                BufferedReader buffreader = new BufferedReader(isr);
                                                String oldline;
                                                while ((oldline = buffreader.readLine()) != null) {
                                                    oldContent.append(oldline);

                                                }
                                                buffreader.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        JSONObject currLoc = null;
                                        try {
                                            currLoc = type.getJSONObject(id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (currLoc != null) {


                                            if (oldContent.toString().equals("")) {
                                                String dir = getActivity().getExternalFilesDir(null) + File.separator + "UrbexGuide";
                                                File folder = new File(dir);
                                                if (folder.mkdir()) {
                                                    Log.d("ii", "File created: " + folder.getName());
                                                } else {
                                                    Log.d("ii", "File already exists.");
                                                }

                                                // The first image entry creates the file without a
                                                // leading comma, and later ones are appended after a
                                                // comma, as in the places file.
                                                FileOutputStream fileout = new FileOutputStream(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "UrbexGuide" + File.separator + "images.urbex");

                                                OutputStreamWriter output = new OutputStreamWriter(fileout);
                                                output.write("\"" + id + "\":" + currLoc);
                                                output.close();


                                            } else {
                                                FileOutputStream fileout = new FileOutputStream(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/UrbexGuide/images.urbex");
                                                OutputStreamWriter output = new OutputStreamWriter(fileout);
                                                output.write(oldContent + ",\"" + id + "\":" + currLoc);
                                                output.close();
                                            }

                                        }


                                    } catch (Exception e) {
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
                        // This listener redraws the markers once its own file is written, whatever
                        // the state of the places listener.
                        loadMarkers();
                    }
                });

    }

    /**
     * Fills the given object with a place's fields under the keys getAllPlaces reads, and returns
     * that same object; conditionChecked is stored as lastVisit. placeId and imageUrl are added
     * only when not null, and for the other fields Android's JSONObject.put with a null value
     * removes the key. A failing put, such as one with a NaN coordinate, is printed, and the
     * object is returned with the fields set so far.
     */
    public JSONObject makeJSONObject(String id, String title, String desc, Double lat, Double lon, String access, String attr, String link, String conditionChecked, String placeId, String imageUrl, JSONObject obj) {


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
            if (placeId != null) {
                obj.put("placeId", placeId);
            }

            if (imageUrl != null) {
                obj.put("imageURL", imageUrl);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Puts the image's id and url into the given object and returns that same object; a null url
     * leaves the key out.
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

    private void uploadImagesFromAsset() throws IOException, JSONException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("secret-places.json")));
        StringBuilder stringBuilder = new StringBuilder();

        String line = bufferedReader.readLine();
        while (line != null) {
            stringBuilder.append(line);
            line = bufferedReader.readLine();
        }
        bufferedReader.close();
        String data = stringBuilder.toString();
        JSONObject jsObj = new JSONObject(data);
        JSONObject placesObj = jsObj.getJSONObject("places");
        JSONObject type = null;
        try {
            type = placesObj.getJSONObject("abandoned_places");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        assert type != null;
        Iterator<String> iterator = type.keys();
        while (iterator.hasNext()) {
            try {
                String result = iterator.next();
                JSONObject loc = type.getJSONObject(result);
                String id = loc.getString("id");

                JSONObject places = jsObj.getJSONObject("places");

                try {
                    JSONObject imagesJSO = places.getJSONObject("images");
                    if (!imagesJSO.has(id)) {
                        JSONObject abandonedPlaces = places.getJSONObject("abandoned_places");
                        JSONObject imagePlace = abandonedPlaces.getJSONObject(id);
                        if (imagePlace.has("imageURL") && !imagePlace.getString("imageURL").equals("")) {

                            uploadImage(String.valueOf(System.currentTimeMillis()),
                                id,
                                "YOUR_PUBLISHER_UID",
                                imagePlace.getString("imageURL"));

                        }
                    }

                    else {

                        try {
                            JSONObject currLocImg = imagesJSO.getJSONObject(id);

                            Iterator<String> imageIterator = currLocImg.keys();

                            // only the first image of a place is uploaded
                            if (imageIterator.hasNext()) {
                                try {
                                    String imageId = imageIterator.next();
                                    Log.d("json", imageId);
                                    JSONObject imageObject = currLocImg.getJSONObject(imageId);
                                    uploadImage(String.valueOf(System.currentTimeMillis()),
                                            id,
                                            "YOUR_PUBLISHER_UID",
                                            imageObject.getString("url"));


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadImage(String imageId, String placeId, String publisher, String url) {
        Map<String, Object> image = new HashMap<>();

        image.put("id", placeId);
        image.put("publisher", publisher);
        image.put("url", url);


        FirebaseFirestore.getInstance().
                collection("images").
                document(imageId).
                set(image);
    }

    /**
     * Pushes each entry of the asset's places.abandoned_places object to Firestore as places/{id},
     * replacing any document with that id; entries missing a required field are printed and
     * skipped.
     */
    private void uploadLocationsFromAsset() throws IOException, JSONException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("secret-places.json")));
        StringBuilder stringBuilder = new StringBuilder();

        String line = bufferedReader.readLine();
        while (line != null) {
            stringBuilder.append(line);
            line = bufferedReader.readLine();
        }
        bufferedReader.close();
        String data = stringBuilder.toString();
        JSONObject jsObj = new JSONObject(data);
        JSONObject placesObj = jsObj.getJSONObject("places");
        JSONObject type = null;
        try {
            type = placesObj.getJSONObject("abandoned_places");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        assert type != null;
        Iterator<String> iterator = type.keys();
        while (iterator.hasNext()) {
            try {
                String result = iterator.next();
                JSONObject loc = type.getJSONObject(result);
                String title = loc.getString("title");
                double latitude = loc.getDouble("latitude");
                double longitude = loc.getDouble("longitude");
                String id = loc.getString("id");
                String attribute = loc.getString("attribute");
                String access = loc.getString("access");
                String description = loc.getString("description");
                String link = loc.getString("link");
                Map<String, Object> place = new HashMap<>();
                // lastVisit and placeId are copied only when the asset entry has them, so
                // documents without them lack those fields.
                if (loc.has("lastVisit")) {
                    String lastVisit = loc.getString("lastVisit");
                    place.put("lastVisit", lastVisit);
                }
                if (loc.has("placeId")) {
                    String placeId = loc.getString("placeId");
                    place.put("placeId", placeId);
                }

                place.put("access", access);
                place.put("attribute", attribute);
                place.put("description", description);
                place.put("id", id);
                place.put("latitude", latitude);
                place.put("link", link);
                place.put("longitude", longitude);
                place.put("title", title);


                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // set is not awaited: the writes complete in the background, and a failure is not
                // reported here.
                db.collection("places").
                    document(id).
                    set(place);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up here and used later by mapReady and markerClick.
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        cardView = view.findViewById(R.id.description);
        titleText = view.findViewById(R.id.title);
        accessText = view.findViewById(R.id.access);
        attributeText = view.findViewById(R.id.attribute);
        return view;
    }

    @Override
    public void onPause() {
        // Saves the camera so that mapReady can restore it; coordinates are narrowed to float,
        // which keeps a latitude near 60 to about 0.000004 degrees.
        if (googleMap != null) {
            SharedPreferences lastPositionSharedPreferences = getActivity().getSharedPreferences("lastPosition", Context.MODE_PRIVATE);
            cameraPosition = googleMap.getCameraPosition();
            lastPositionSharedPreferences.edit().putFloat("lat", (float) cameraPosition.target.latitude).putFloat("lon", (float) cameraPosition.target.longitude).putFloat("zoom", cameraPosition.zoom).apply();
        }
        super.onPause();
    }


    @Override
    public void onMapReady(GoogleMap map) {

        // The map arrives here from getMapAsync and is stored before mapReady, which uses the
        // field throughout.
        googleMap = map;
        mapReady();
    }

    /**
     * Either outcome starts MainActivity again, and only a denial adds the need_permission toast;
     * only index 0 is checked, and an empty result array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length>0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));
            Toast.makeText(getActivity(), getResources().getString(R.string.need_permission), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Asks for fine location first; coarse location is requested only when fine is already granted
     * but coarse is not, and gotPermission is set only when both are granted. Each call sends at
     * most one request, with request code 1.
     */
    private void requestPermissionsIfNecessary() {

        int REQUEST_PERMISSIONS_REQUEST_CODE = 1;

        if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            gotPermission = true;
        }
    }
}
