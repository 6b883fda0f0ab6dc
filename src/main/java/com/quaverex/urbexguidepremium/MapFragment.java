/*
 * Shows places on a Google map and keeps a local copy of the place list in step with Firestore.
 * Creating the fragment installs a map. Once the map is ready it restores the last camera position
 * and compares a stored data date with the date in a Firestore document: a later remote date
 * starts a download that rebuilds the local place file, otherwise markers load from the file
 * already on disk. Each marker carries its list index as its snippet, so a tap can find its place,
 * fill the info card and save the place to preferences, and tapping the card opens the detail
 * fragment. The camera position is saved on pause and on card tap, and read back the next time the
 * map starts.
 */
package com.quaverex.urbexguidepremium;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map requested in onCreate reports back to onMapReady, where
 * all map-dependent work begins.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Views of the info card, bound in onCreateView and filled by markerClick; they must be bound
     * before any marker tap arrives.
     */
    TextView titleText, attributeText, accessText;
    CardView cardView;
    /**
     * Null until onMapReady runs; onPause checks it before reading the camera.
     */
    GoogleMap googleMap;
    /**
     * Scratch holder for the latest camera position, overwritten on each save.
     */
    CameraPosition cameraPosition;

    boolean gotPermission = false;
    /**
     * Shared state: checkLocDataVersion creates and shows it, and whichever path finishes loading
     * the markers dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this fragment's name under both keys of the currentFragment preferences, each
        // through its own apply().
        SharedPreferences currentFragment = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        currentFragment.edit().putString("fragmentNameM","MapFragment").apply();
        currentFragment.edit().putString("fragmentName","MapFragment").apply();

        // The map is requested here, before onCreateView; the transaction is committed, and the
        // map itself arrives later through onMapReady.
        onGotPermission();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // The card's visibility is toggled later: map taps hide it and marker taps show it.
        cardView = view.findViewById(R.id.description);

        titleText = view.findViewById(R.id.title);
        accessText = view.findViewById(R.id.access);
        attributeText = view.findViewById(R.id.attribute);


        return view;
    }

    /**
     * Replaces whatever sits in the mapp container of the activity's fragment manager with a fresh
     * SupportMapFragment and asks it for its map. googleMap is cleared first so that onPause skips
     * the camera save until onMapReady supplies the new map.
     */
    private void onGotPermission() {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        SupportMapFragment mapFrag = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.mapp, mapFrag).commit();
        googleMap = null;
        mapFrag.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMaps) {
        googleMap = googleMaps;

        // Reads the position saved by onPause or a card tap; when nothing was saved yet, the
        // defaults give latitude 60, longitude 14 at zoom 1.
        SharedPreferences lastPositionSharedPreferences = getActivity().getSharedPreferences("lastPosition", Context.MODE_PRIVATE);
        double lastLat = lastPositionSharedPreferences.getFloat("lat", 60f);
        double lastLon = lastPositionSharedPreferences.getFloat("lon", 14f);
        float lastZoom = lastPositionSharedPreferences.getFloat("zoom", 1f);

        LatLng startLatLng = new LatLng(lastLat, lastLon);
        // moveCamera jumps without animation, so the map opens directly at the restored spot.
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(startLatLng, lastZoom));

        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Needs a granted location permission; the Maps SDK throws a SecurityException without
        // one.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);

        // A tap on empty map area hides the info card; taps on markers go to the marker listener
        // set in loadMarkers instead.
        googleMap.setOnMapClickListener(latLng -> {
            cardView.setVisibility(View.GONE);

        });

        // Starts the version check only after the map exists, because every result path ends in
        // loadMarkers, which adds markers to googleMap.
        checkLocDataVersion();

        // Saves the camera first so that returning to the map opens at the same spot, then swaps
        // the whole container to the detail fragment; markerClick has already written the chosen
        // place to the selectedLocation preferences.
        cardView.setOnClickListener(v -> {
            cameraPosition = googleMap.getCameraPosition();
            lastPositionSharedPreferences.edit().putFloat("lat", (float) cameraPosition.target.latitude).putFloat("lon", (float) cameraPosition.target.longitude).putFloat("zoom", cameraPosition.zoom).apply();

            UniversalLocationFragment universalLocationFragment = new UniversalLocationFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, universalLocationFragment)
                    .commit();
        });
    }

    /**
     * Decides whether the local place file is current. The stored date, which falls back to a
     * fixed early default when none was ever saved, is compared with the date field of the
     * newestVersion document, and only a strictly later remote date starts a download.
     */
    private void checkLocDataVersion() {
        //progressbar
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.downloading00));
        progressDialog.setCancelable(false);
        progressDialog.show();

        SharedPreferences currentLocationDataVersion = requireActivity().getSharedPreferences("currentLocationDataVersion", Context.MODE_PRIVATE);

        // Both dates use the same dd/MM/yyyy pattern; if the stored and remote strings name the
        // same day, after() is false and the existing file is used.
        Date currentVersion = MainActivity.stringToDate(currentLocationDataVersion.getString("currentVersion", "11/11/2011"), "dd/MM/yyyy");

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docReference = db
                .collection("locationDataVersion")
                .document("newestVersion");

        docReference.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                // getData() returns null when the document does not exist, which leads to the
                // error toast branch below.
                Map<String, Object> map = document.getData();
                if (map != null) {
                    String newestVersionString = (String) map.get("date");
                    Date newestVersion = MainActivity.stringToDate(newestVersionString, "dd/MM/yyyy");
                    // If stringToDate gives null, for example because the field is missing, this
                    // throws a NullPointerException instead of comparing.
                    Objects.requireNonNull(newestVersion);
                    if (newestVersion.after(currentVersion)) {
                        //download new version of locations; the version is stored once they are written
                        downloadPlaces(newestVersionString);
                    } else {
                        loadMarkers();
                        progressDialog.dismiss();
                    }
                } else {
                    // Without the version document the markers still come from whatever the local
                    // file holds, possibly nothing.
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    loadMarkers();
                    progressDialog.dismiss();
                }


            } else {
                // The query itself failed; the local file is used as it stands and the stored
                // version is left unchanged.
                Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
                Log.w("TAG", "Error getting documents.", task.getException());
                loadMarkers();
                progressDialog.dismiss();
            }
        })
                .addOnCanceledListener(() -> {
                    // The cancel and failure listeners repeat the same fallback: show an error,
                    // load the local markers, close the dialog.
                    Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
                    loadMarkers();
                    progressDialog.dismiss();
                })
                .addOnFailureListener(e -> {
                    Toast.makeText(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG).show();
                    loadMarkers();
                    progressDialog.dismiss();
                });
    }

    /**
     * Adds one marker per place read from the local file; a missing or empty file leaves the map
     * without markers but still installs the click listener.
     */
    private void loadMarkers() {
        ArrayList<PlaceModel> places = getAllPlaces();

        for (int i = 0; i < places.size(); i++) {
            // the snippet holds the index into places
            LatLng currentLatLng = new LatLng(places.get(i).getLatitude(), places.get(i).getLongitude());
            // Example: the fourth place gets snippet "3", which markerClick parses back to index 3
            // of the same list.
            MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).snippet(i + "");
            googleMap.addMarker(markerOptions);

        }

        // The listener captures this exact list, so each snippet is a valid index into it; a later
        // call replaces the previous listener with one holding the new list.
        googleMap.setOnMarkerClickListener(marker -> markerClick(places, marker));
    }

    /**
     * Looks up the tapped place by the index in its snippet, writes every field to the
     * selectedLocation preferences and fills the info card.
     */
    private boolean markerClick(ArrayList<PlaceModel> places, Marker marker) {
        Log.d("SAH", "places ");
        String snippetString = marker.getSnippet();
        Objects.requireNonNull(snippetString);
        // parseInt turns the snippet text back into the list index, for example "3" into 3.
        int numMarker = Integer.parseInt(snippetString);

        PlaceModel placeModel = places.get(numMarker);

        String title = placeModel.getTitle();
        String access = placeModel.getAccess();
        String attribute = placeModel.getAttribute();
        // Coordinates become strings because every selectedLocation value is written with
        // putString.
        String latitude = String.valueOf(placeModel.getLatitude());
        String longitude = String.valueOf(placeModel.getLongitude());
        String link = placeModel.getLink();
        String description = placeModel.getDescription();
        String id = placeModel.getId();
        String lastVisit = placeModel.getLastVisit();
        String placeId = placeModel.getPlaceId();

        SharedPreferences sharedPreferencesSelectedLocation = getActivity().getSharedPreferences("selectedLocation", Context.MODE_PRIVATE);
        // startedType "map" is saved with the place fields to record that this selection came from
        // the map.
        sharedPreferencesSelectedLocation.edit().putString("lat", latitude).putString("lon", longitude).putString("attribute", attribute).putString("access", access).putString("title", title).putString("link", link).putString("description", description).putString("id", id).putString("lastVisit", lastVisit).putString("placeId", placeId).putString("startedType", "map").apply();

        LocationAttributes locationAttributes = new LocationAttributes();
        // getResourceString yields a string resource id for the attribute key, which getString
        // turns into the displayed text.
        String attributeName = getResources().getString(locationAttributes.getResourceString(attribute));

        // Each known access key gets its own text; any other value, including an empty string,
        // shows the unknown-access text, while a null access makes the switch throw a
        // NullPointerException.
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
        // The card stays visible until a tap on empty map area hides it again.
        cardView.setVisibility(View.VISIBLE);
        // Returning false lets the map also run its default marker behaviour, which moves the
        // camera to the marker.
        return false;
    }

    // ------------------------ GET DATA------------------------:

    private ArrayList<PlaceModel> getAllPlaces() {
        String id;
        String attribute;
        String access;
        double latitude;
        double longitude;
        String description;
        String title;
        String url;
        String lastVisit;
        String placeId;


        // Reads the local place file and turns each entry into a PlaceModel, returning whatever
        // could be parsed.
        ArrayList<PlaceModel> places = new ArrayList<>();
        try {
            // The file lives under the app's external files directory at
            // UrbexGuide/secret-places.urbex, the same file downloadPlaces writes; its lines are
            // joined with no separator.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath()+"/UrbexGuide/secret-places.urbex")));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            br.close();
            // the file stores the entries without the enclosing braces
            String data = "{" + sb.toString() + "}";
            JSONObject jsObj = new JSONObject(data);
            Iterator<String> keys = jsObj.keys();

            while (keys.hasNext()) {
                String result = keys.next();
                // Each entry is parsed in its own try, so an entry missing a required key is
                // skipped while the others still load.
                try {
                    JSONObject loc = jsObj.getJSONObject(result);

                    // title, latitude, longitude, id, attribute, access, description and link are
                    // required; getString and getDouble throw when one is absent.
                    title = loc.getString("title");

                    latitude = loc.getDouble("latitude");
                    longitude = loc.getDouble("longitude");

                    id = loc.getString("id");

                    attribute = loc.getString("attribute");

                    access = loc.getString("access");

                    description = loc.getString("description");

                    url = loc.getString("link");

                    // lastVisit and placeId are optional and get fixed fallbacks; makeJSONObject
                    // leaves lastVisit out when the download had none, so the fallback applies
                    // then.
                    lastVisit= "21.04.2020";
                    if (loc.has("lastVisit")) {
                        lastVisit = loc.getString("lastVisit");
                    }

                    placeId = "SSSSS";

                    if (loc.has("placeId")) {
                        placeId = loc.getString("placeId");
                    }

                    PlaceModel place = new PlaceModel(id, access, attribute, description, latitude, longitude, url, title, lastVisit, placeId);

                    places.add(place);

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
     * Runs two independent Firestore queries, one for places and one for images; only the places
     * result controls the stored version, the markers and the dialog.
     */
    private void downloadPlaces(String newestVersionString) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("places")
                .get()
                .addOnCompleteListener(task -> {
                    // True only for a successful query; a write error caught by the inner handler
                    // below sets it false, so the new date is saved only when no such error
                    // occurred.
                    boolean written = task.isSuccessful();
                    if (task.isSuccessful()) {
                        // a new version replaces the old file
                        new File(requireActivity().getExternalFilesDir(null), "UrbexGuide/secret-places.urbex").delete();
                        // Each document is appended to the file in turn, so after n documents it
                        // holds n comma-separated "id":{...} pairs.
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Map<String, Object> place = document.getData();
                            String id = (String) place.get("id");
                            String title = (String) place.get("title");
                            String desc = (String) place.get("description");
                            Double lat = (Double) place.get("latitude");
                            Double lon = (Double) place.get("longitude");
                            String access = (String) place.get("access");
                            String attribute = (String) place.get("attribute");
                            String url = (String) place.get("link");
                            String placeId = (String) place.get("placeId");

                            // lastVisit and imageURL stay null when the document lacks them, and
                            // makeJSONObject then leaves them out.
                            String conditionChecked = null;
                            if (place.get("lastVisit") != null) {
                                conditionChecked = (String) place.get("lastVisit");
                            }
                            String imageUrlString = null;
                            if (place.get("imageURL") != null) {
                                imageUrlString = (String) place.get("imageURL");
                            }


                            try {

                                // The bundled asset is read and parsed again for every document;
                                // only its places.abandoned_places object is used, as a holder the
                                // new entry is put into and read back from.
                                BufferedReader br = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("secret-places.json")));

                                StringBuilder sb = new StringBuilder();
                                String line = br.readLine();

                                while (line != null) {
                                    sb.append(line);
                                    line = br.readLine();

                                }
                                br.close();
                                String data = sb.toString();
                                JSONObject jsObj = new JSONObject(data);

                                JSONObject placesObj = jsObj.getJSONObject("places");

                                JSONObject type = null;
                                try {
                                    type = placesObj.getJSONObject("abandoned_places");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // A fresh object per document, because makeJSONObject fills and
                                // returns the very object it is given.
                                JSONObject loc = new JSONObject();


                                if (type != null) {
                                    if (id != null) {
                                        try {
                                            // Putting under the document id replaces any asset
                                            // entry that has the same id.
                                            type.put(id, makeJSONObject(id, title, desc, lat, lon, access, attribute, url, conditionChecked, placeId, imageUrlString, loc));

                                            // Reads the current file so the new pair can be
                                            // appended; on the first document the file was just
                                            // deleted, so oldContent stays empty.
                                            StringBuilder oldContent = new StringBuilder();
                                            try {


                                                File file = new File(requireActivity().getExternalFilesDir(null).getAbsolutePath()+"/UrbexGuide/secret-places.urbex");
                                                if(file.exists()) {
                                                    FileInputStream fIn = new FileInputStream(file);
                                                    InputStreamReader isr = new InputStreamReader(fIn);
                                                    BufferedReader buffreader = new BufferedReader(isr);

                                                    String oldline ;
                                                    while ((oldline = buffreader.readLine()) != null) {
                                                        oldContent.append(oldline);
                                                    }
                                                    buffreader.close();
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                            JSONObject currLoc=null;

                                            try{
                                                currLoc = type.getJSONObject(id);
                                            }
                                            catch(JSONException e){
                                                e.printStackTrace();
                                            }

                                            if(currLoc!=null) {
                                                // Non-empty: rewrites the whole file as the old
                                                // text, a comma, then the new pair. Example: old
                                                // text "a":{...} plus id b gives
                                                // "a":{...},"b":{...}.
                                                if (!oldContent.toString().equals("")) {
                                                    FileOutputStream fileout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath()+"/UrbexGuide/secret-places.urbex");
                                                    OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                                                    outputWriter.write(oldContent + ",\"" + id + "\":" + currLoc);
                                                    outputWriter.close();
                                                } else {
                                                    // Empty: this is the first pair, so the UrbexGuide
                                                    // folder is created when needed and the pair is
                                                    // written with no leading comma, keeping the
                                                    // brace-less format that getAllPlaces wraps. A false
                                                    // result from mkdir is only logged.
                                                    String dir = requireActivity().getExternalFilesDir(null) + File.separator + "UrbexGuide";
                                                    File folder = new File(dir);
                                                    if (folder.mkdir()) {
                                                        Log.d("ii", "File created: " + folder.getName());
                                                    } else {
                                                        Log.d("ii", "File already exists.");
                                                    }

                                                    FileOutputStream fileout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator +"UrbexGuide"+File.separator+ "secret-places.urbex");
                                                    OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                                                    outputWriter.write("\"" + id + "\":" + currLoc);
                                                    outputWriter.close();
                                                }
                                            }


                                        } catch (Exception e) {
                                            // Any failure while building or writing this entry
                                            // marks the download as incomplete, so the version
                                            // date is not saved.
                                            written = false;
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A document without an id throws AssertionError; it is an
                                        // Error, so none of the catch clauses here handle it.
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

                    // Runs once after the loop, whether the query succeeded or not. Markers come
                    // from whatever the file holds at that moment, and this is the only dismiss on
                    // the download path. A failed query or write leaves the old version, so the
                    // next start downloads again.
                    if (written) {
                        requireActivity().getSharedPreferences("currentLocationDataVersion", Context.MODE_PRIVATE).edit().putString("currentVersion", newestVersionString).apply();
                    }
                    loadMarkers();
                    progressDialog.dismiss();
                });


        // Images go to UrbexGuide/images.urbex in the same brace-less pair format, using the
        // asset's places.images object as holder; this query touches neither the dialog, the
        // markers nor the stored version.
        db.collection("images")
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The images file is deleted only after a successful query, so a failed
                        // query leaves the old images in place.
                        new File(requireActivity().getExternalFilesDir(null), "UrbexGuide/images.urbex").delete();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            Map<String, Object> image = document.getData();
                            String id = (String) image.get("id");
                            String url = (String) image.get("url");

                            try {

                                BufferedReader br = new BufferedReader(new InputStreamReader(requireActivity().getAssets().open("secret-places.json")));

                                StringBuilder sb = new StringBuilder();
                                String line = br.readLine();

                                while (line != null) {
                                    sb.append(line);
                                    line = br.readLine();

                                }
                                br.close();
                                String data = sb.toString();
                                JSONObject jsObj = new JSONObject(data);

                                JSONObject placesObj = jsObj.getJSONObject("places");

                                JSONObject type = null;
                                try {
                                    type = placesObj.getJSONObject("images");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                JSONObject loc = new JSONObject();


                                if (type != null) {
                                    // A document without an id throws a NullPointerException here,
                                    // which the catch clauses below do not handle.
                                    Objects.requireNonNull(id);

                                    try {
                                        type.put(id, makeJSONObjectImg(id, url, loc));

                                        // As for places, the first document finds the freshly
                                        // deleted file absent and starts from empty text.
                                        StringBuilder oldContent = new StringBuilder();
                                        try {


                                            File file = new File(requireActivity().getExternalFilesDir(null).getAbsolutePath()+"/UrbexGuide/images.urbex");
                                            if(file.exists()) {
                                                FileInputStream fIn = new FileInputStream(file);
                                                InputStreamReader isr = new InputStreamReader(fIn);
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
                                            // The branches are ordered the other way round from
                                            // the places writer, but the outcome is the same: the
                                            // first pair has no leading comma, and each later one
                                            // is appended after a comma.
                                            if (oldContent.toString().equals("")) {

                                                String dir = requireActivity().getExternalFilesDir(null) + File.separator + "UrbexGuide";
                                                File folder = new File(dir);
                                                if (folder.mkdir()) {
                                                    Log.d("ii", "File created: " + folder.getName());
                                                } else {
                                                    Log.d("ii", "File already exists.");
                                                }
                                                FileOutputStream fileout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator +"UrbexGuide"+File.separator+ "images.urbex");
                                                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                                                outputWriter.write("\"" + id + "\":" + currLoc);
                                                outputWriter.close();

                                            } else {

                                                FileOutputStream fileout = new FileOutputStream(requireActivity().getExternalFilesDir(null).getAbsolutePath()+"/UrbexGuide/images.urbex");
                                                OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
                                                outputWriter.write(oldContent + ",\"" + id + "\":" + currLoc);
                                                outputWriter.close();
                                            }
                                        }


                                    } catch (Exception e) {
                                        // A failed write here is only printed; nothing tracks it,
                                        // and the images file keeps whatever pairs were written
                                        // before.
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
     * Fills obj with one place's fields and returns that same object. With Android's org.json,
     * putting a null value removes the key, so a null field is simply absent; placeId and imageURL
     * are also guarded explicitly. A JSONException stops the filling, and the object is returned
     * with only the keys written so far.
     */
    public JSONObject makeJSONObject(String id, String title, String desc, Double lat, Double lon, String access, String attr, String link, String conditionChecked, String placeId, String imageUrlString, JSONObject obj) {

        //data to add

        try {
            obj.put("access", access);
            obj.put("attribute", attr);
            obj.put("description", desc);
            obj.put("id", id);
            obj.put("latitude", lat);
            obj.put("longitude", lon);
            obj.put("link", link);
            obj.put("title", title);
            // A null lastVisit leaves no key, so getAllPlaces substitutes its fallback when
            // reading the file.
            obj.put("lastVisit", conditionChecked);

            if(placeId!=null){
                obj.put("placeId", placeId);
            }
            if(imageUrlString!=null){
                obj.put("imageURL", imageUrlString);
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Fills obj with the image id and url and returns the same object; a null value leaves its key
     * out.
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


    @Override
    public void onPause(){
        // The map is null before onMapReady, so a pause before the map loads saves nothing and
        // keeps the older position.
        if(googleMap!=null) {
            SharedPreferences lastPositionSharedPreferences = getActivity().getSharedPreferences("lastPosition", Context.MODE_PRIVATE);
            cameraPosition = googleMap.getCameraPosition();
            // SharedPreferences has no double setter, so coordinates are stored as floats with
            // about seven significant digits; onMapReady reads them back under the same keys.
            lastPositionSharedPreferences.edit().putFloat("lat", (float) cameraPosition.target.latitude).putFloat("lon", (float) cameraPosition.target.longitude).putFloat("zoom", cameraPosition.zoom).apply();
        }
        super.onPause();
    }
}
