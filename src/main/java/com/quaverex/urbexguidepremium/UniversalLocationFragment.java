/*
 * Shows the details of one location whose data another screen has stored in the "selectedLocation"
 * shared preferences. It fills text views, builds an image slider from entries in the bundled
 * "secret-places.json" asset, and reads and writes a "report" field on the place's Firestore
 * document. Main, image, description and report panels live in one layout and are switched by
 * visibility. onCreateView binds every view and then calls initializeStuff, which writes into
 * those views. The isOtherPageOpen flag is shared between the panel listeners and onBackPressed,
 * which either restores the main panel or returns to the search or map fragment, depending on
 * startedType.
 */
package com.quaverex.urbexguidepremium;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.quaverex.urbexguidepremium.adapter.SliderAdapter;
import com.quaverex.urbexguidepremium.models.LocationAttributes;
import com.quaverex.urbexguidepremium.models.SliderItem;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses reach this fragment through IOnBackPressed, and onBackPressed reports every press
 * as handled.
 */
public class UniversalLocationFragment extends Fragment implements IOnBackPressed {

    ScrollView mainView;
    LinearLayout imageView;
    LinearLayout descriptionView;
    LinearLayout reportView;
    CardView imageCardView;
    CardView descriptionCardView;
    ImageView btnDesc1;
    ImageView btnDesc2;
    ImageView btnImageBack;
    ImageView btnMainBack;
    ImageView btnReportBack;
    CardView findGoogleCardView;
    CardView findGoogleMapsCardView;
    TextView title;
    TextView attribute;
    TextView description;
    TextView link;
    TextView lastVisit;
    TextView access;
    TextView idText;
    TextView statusTxt;
    RadioGroup radioGroup;
    Button btnSendReport;
    RadioButton radioButton;

    ImageView btnReport;

    /**
     * True while the image or report panel has replaced the main panel, so a back press closes
     * that panel instead of leaving the fragment.
     */
    boolean isOtherPageOpen;

    /**
     * Tracks whether the description is expanded. It does not set isOtherPageOpen, so a back press
     * while only the description is open leaves the fragment.
     */
    boolean isDescOpen = false;
    String currentCategory;
    String currentAttribute;
    String currentAccess;
    String currentDescription;
    String currentTitle;
    String currentLink;
    /**
     * Key used both to look up images in the JSON asset and to name the Firestore document;
     * placeId is only displayed.
     */
    String currentID;
    String currentLatitude;
    String currentLongitude;
    String startedType;
    String placeId;


    boolean isImageLoaded;


    SliderView sliderView;



    public UniversalLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after onCreateView has bound the views, since it sets their text and listeners
     * directly. It also sets currentID, which the Firestore calls in onCreateView rely on.
     */
    private void initializeStuff() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("selectedLocation", Context.MODE_PRIVATE);
        currentCategory = sharedPreferences.getString("category", "error");
        currentAttribute = sharedPreferences.getString("attribute", "error");
        currentAccess = sharedPreferences.getString("access", "error");
        currentDescription = sharedPreferences.getString("description", "error");
        currentTitle = sharedPreferences.getString("title", "error");
        currentLink = sharedPreferences.getString("link", "error");
        currentID = sharedPreferences.getString("id", "error");
        // When no coordinates are stored, these defaults go into the Google URLs unchanged.
        currentLatitude = sharedPreferences.getString("lat", "an+error");
        currentLongitude = sharedPreferences.getString("lon", "occurred");

        placeId = sharedPreferences.getString("placeId", "occurred");

        // A missing value counts as "map", so goBack then returns to MapFragment.
        startedType = sharedPreferences.getString("startedType", "map");
        SharedPreferences currentViewPrefs = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        // The fragment name is recorded under a key for the screen it was opened from, and
        // separately under the general key on the next line.
        if(startedType.equals("search")){
            currentViewPrefs.edit().putString("fragmentNameS", "UniversalLocation").apply();
        }
        else {
            currentViewPrefs.edit().putString("fragmentNameM", "UniversalLocation").apply();
        }
        currentViewPrefs.edit().putString("fragmentName", "UniversalLocation").apply();



        attribute.setText(currentAttribute);
        description.setText(currentDescription);
        title.setText(currentTitle);
        link.setText(currentLink);
        idText.setText("ID: " + placeId);
        // A fixed date is shown when no last visit is stored.
        String lastChecked = sharedPreferences.getString("lastVisit", "20.05.2020");
        lastVisit.setText(getResources().getString(R.string.condition_checked) + ": " + lastChecked);


        // The stored access key picks the label. For example, "entranceFee" shows the entranceFee
        // string, and any other value, including the "error" default, falls to unknownAccess.
        switch (currentAccess) {
            case "allowed":
                access.setText(getResources().getString(R.string.allowedAccess));
                break;
            case "forbidden":
                access.setText(getResources().getString(R.string.forbiddenAccess));
                break;
            case "entranceFee":
                access.setText(getResources().getString(R.string.entranceFee));
                break;
            case "possible":
                access.setText(getResources().getString(R.string.possibleAccess));
                break;

            default:
                access.setText(getResources().getString(R.string.unknownAccess));

        }
        LocationAttributes attributes = new LocationAttributes();

        // Replaces the raw attribute text set earlier with a prefix plus the string resource whose
        // id LocationAttributes returns for the stored key.
        attribute.setText(getResources().getString(R.string.attributeOO)  + getResources().getString(attributes.getResourceString(currentAttribute)));

        // Toggles the description section and swaps the two arrow images so that exactly one of
        // them is visible.
        descriptionCardView.setOnClickListener(view -> {
            if (isDescOpen) {
                isDescOpen = false;
                btnDesc1.setVisibility(View.VISIBLE);
                btnDesc2.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            } else {
                isDescOpen = true;
                btnDesc1.setVisibility(View.GONE);
                btnDesc2.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
            }

        });
        findGoogleMapsCardView.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/place/" + currentLatitude + "+" + currentLongitude));
            startActivity(browserIntent);
        });
        findGoogleCardView.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + currentLatitude + "+" + currentLongitude));
            startActivity(browserIntent);
        });
        // The image panel opens only after at least one entry from the "images" block has been
        // added. Otherwise a toast is shown.
        imageCardView.setOnClickListener(view -> {
            if(isImageLoaded) {
                mainView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                isOtherPageOpen = true;

                // The back listener is set again on every open, which replaces the previous one.
                btnImageBack.setOnClickListener(view2 -> {
                    mainView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    isOtherPageOpen = false;
                });
            }
            else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_image_yet), Toast.LENGTH_LONG).show();
            }
        });
        btnMainBack.setOnClickListener(view->{
            goBack();
        });

        // Items are added to this adapter in the two blocks below after it has been attached to
        // the slider, in asset order: the "images" entries first, then the place's own image.
        SliderAdapter sliderAdapter = new SliderAdapter();

        sliderView.setSliderAdapter(sliderAdapter);

        sliderView.setIndicatorAnimation(IndicatorAnimationType.SWAP);
        sliderView.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
        sliderView.setAutoCycleDirection(2);
        sliderView.setIndicatorSelectedColor(Color.LTGRAY);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        // Each slide stays for seven seconds before auto-cycling moves on.
        sliderView.setScrollTimeInSec(7);
        sliderView.startAutoCycle();



        // Load every image listed for this place under "images"
        try{
            // The whole asset is read line by line into one string before parsing. Line breaks are
            // dropped, which JSON parsing does not need.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("secret-places.json")));

            StringBuilder stringBuilder = new StringBuilder();
            String line = reader.readLine();
            while (line != null){
                stringBuilder.append(line);
                line = reader.readLine();
            }
            reader.close();

            String jsonString = stringBuilder.toString();

            JSONObject jObj = new JSONObject(jsonString);



            // This inner catch covers missing "places", "images" or per-ID objects, so a place
            // without images just leaves the slider empty. The outer catch handles read failures
            // and malformed JSON.
            try {
                JSONObject places = jObj.getJSONObject("places");
                JSONObject images = places.getJSONObject("images");
                JSONObject currLocImg = images.getJSONObject(currentID);
                Iterator<String> keys = currLocImg.keys();

                while( keys.hasNext() ) {
                    // Each entry has its own try, so an entry that is not an object or lacks "url"
                    // is skipped while the rest are still added.
                    try{
                        String currImgIndex = keys.next();
                        Log.d("json", currImgIndex);
                        JSONObject currImgJSO = currLocImg.getJSONObject(currImgIndex);
                        String currURL = currImgJSO.getString("url");


                        sliderAdapter.addItem(new SliderItem(currURL));

                        // Only entries from this block set the flag that gates the image panel.
                        isImageLoaded = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // Add the place's own image from "abandoned_places", if it has one
        try{
            // The asset is opened and parsed again here. A failure in the first block does not
            // prevent this one from running.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("secret-places.json")));

            StringBuilder stringBuilder = new StringBuilder();
            String line = reader.readLine();
            while (line != null){
                stringBuilder.append(line);
                line = reader.readLine();
            }
            reader.close();

            String jsonString = stringBuilder.toString();

            JSONObject jObj = new JSONObject(jsonString);



            try {


                Log.d("LLL", jsonString);

                JSONObject places = jObj.getJSONObject("places");
                JSONObject abandonedPlaces = places.getJSONObject("abandoned_places");
                // Throws when the place has no "abandoned_places" entry, and the inner catch then
                // skips adding an image.
                JSONObject currLocImg = abandonedPlaces.getJSONObject(currentID);



                String currURL = currLocImg.getString("imageURL");

                // An empty imageURL adds nothing.
                if(!currURL.equals("")){
                    sliderAdapter.addItem(new SliderItem(currURL));
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (JSONException | IOException e) {
            e.printStackTrace();
        }



    }

    /**
     * View lookups must all finish before initializeStuff is called, because it reads and writes
     * these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_universal_location, container, false);

        title = view.findViewById(R.id.title);
        attribute = view.findViewById(R.id.attribute);
        access = view.findViewById(R.id.access);
        description = view.findViewById(R.id.description);
        link = view.findViewById(R.id.link);
        lastVisit = view.findViewById(R.id.last_visit);
        idText = view.findViewById(R.id.txt_id);
        statusTxt = view.findViewById(R.id.status_tv);


        imageCardView = view.findViewById(R.id.card_image);
        descriptionCardView = view.findViewById(R.id.card_description);
        findGoogleCardView = view.findViewById(R.id.card_find_google);
        findGoogleMapsCardView = view.findViewById(R.id.card_find_google_maps);

        imageView = view.findViewById(R.id.image_view);
        descriptionView = view.findViewById(R.id.description_view);
        mainView = view.findViewById(R.id.main_view);
        reportView = view.findViewById(R.id.report_view);

        btnImageBack = view.findViewById(R.id.btn_image_back);
        btnMainBack = view.findViewById(R.id.main_back);
        btnReportBack = view.findViewById(R.id.btn_report_back);

        btnDesc1 = view.findViewById(R.id.img_desc_1);
        btnDesc2 = view.findViewById(R.id.img_desc_2);

        btnReport = view.findViewById(R.id.btn_report);

        sliderView = view.findViewById(R.id.imageSlider);

        radioGroup = view.findViewById(R.id.radioReportType);
        btnSendReport = view.findViewById(R.id.btn_send_report);


        initializeStuff();

        // The same Firestore instance serves the report write and the status read below.
        FirebaseFirestore db = FirebaseFirestore.getInstance();


        btnReport.setOnClickListener(view1 -> {
            mainView.setVisibility(View.GONE);
            reportView.setVisibility(View.VISIBLE);
            isOtherPageOpen = true;
            // The send and back listeners are set again each time the report panel opens.
            btnSendReport.setOnClickListener(view2 -> {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // The lookup runs on the inflated root. When no radio button is checked, the group
                // returns -1 and the lookup yields null.
                radioButton = view.findViewById(selectedId);
                // Nothing selected yet
                if (radioButton == null) {
                    return;
                }
                // The checked button's hint becomes the stored report value, which the status read
                // below turns into text.
                String reportType = radioButton.getHint().toString();
                DocumentReference docRefC = db.collection("places").document(currentID);
                // The write is not awaited; the report page closes straight away. Merging creates
                // the document when the place has none yet.
                docRefC.set(Collections.singletonMap("report", reportType), SetOptions.merge());
                mainView.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.GONE);
                isOtherPageOpen = false;
            });
            btnReportBack.setOnClickListener(view2 -> {
                mainView.setVisibility(View.VISIBLE);
                reportView.setVisibility(View.GONE);
                isOtherPageOpen = false;
            });

        });

        // getData() is null when no document exists for this ID, so the status text is left
        // unchanged, as it is when the page was left before the read completed.
        DocumentReference docRef = db.collection("places").document(currentID);

        // The read runs asynchronously, so statusTxt may change after the view is already shown.
        docRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful() && isAdded()) {

                DocumentSnapshot document = task.getResult();
                Map<String, Object> dbWrapper = document.getData();
                if(dbWrapper != null) {
                    if(dbWrapper.get("report") != null) {

                        String report = (String) dbWrapper.get("report");
                        // Only the three known report values change the status text. Any other
                        // string leaves it as it was laid out.
                        switch (report) {
                            case "r_reused":
                                statusTxt.setText(getString(R.string.r_reused));
                                break;
                            case "r_blocked":
                                statusTxt.setText(getString(R.string.r_blocked));
                                break;
                            case "r_demolished":
                                statusTxt.setText(getString(R.string.r_demolished));
                                break;
                        }
                    }
                }

            }
        });



        return view;
    }
    /**
     * Replaces the whole container with a new fragment, so the previous search or map state is not
     * restored from this fragment. Calling equals on the literal means a null startedType goes to
     * the map.
     */
    private void goBack(){
        if("search" .equals(startedType)) {
            SearchFragment searchFragment = new SearchFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, searchFragment).commit();
        }
        else {
            MapFragment mapFragment = new MapFragment();
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, mapFragment).commit();
        }
    }
    @Override
    public boolean onBackPressed() {
        // Any open sub-panel is closed, and the description is collapsed with its arrows reset,
        // returning to the plain main panel.
        if(isOtherPageOpen){
            mainView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            reportView.setVisibility(View.GONE);
            isDescOpen = false;
            btnDesc1.setVisibility(View.VISIBLE);
            btnDesc2.setVisibility(View.GONE);

            isOtherPageOpen = false;
        }
        else {

            goBack();

        }
        // Every press is reported as handled, whichever branch ran.
        return true;
    }
}
