/*
 * Hosts the app's bottom-navigation shell and decides which fragment fills the container. On
 * launch, signed-out users go to login; signed-in users whose stored activation expiry has passed
 * have the stored code's Firestore document deleted and are sent to activation. Map and search
 * tabs first pass through a location-permission check whose result callback shows the fragment if
 * the grant arrives later. Tab and back handling read string keys from the "currentFragment"
 * preferences file to pick which fragment to restore, and tab handling writes "startedType" into
 * "selectedLocation" before showing map or search content.
 */
package com.quaverex.urbexguidepremium;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.jetbrains.annotations.NotNull;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    FirebaseFirestore db;
    BottomNavigationView bottomNavigationView;
    /**
     * One held instance per screen, reused by the tabs and back handling below, except that the
     * home and profile tabs build a fresh instance on every selection.
     */
    HomeFragment homeFragment = new HomeFragment();
    MapFragment mapFragment = new MapFragment();
    SearchFragment searchFragment = new SearchFragment();
    ProfileFragment profileFragment = new ProfileFragment();
    CreatePostFragment createPostFragment = new CreatePostFragment();
    MoreFragment moreFragment = new MoreFragment();
    UniversalLocationFragment universalLocationFragment = new UniversalLocationFragment();
    UniversalProfileFragment universalProfileFragment = new UniversalProfileFragment();
    /**
     * Becomes true once location permission is known to be granted and is never reset, so later
     * map and search selections skip the request path.
     */
    boolean gotPermission = false;

    /**
     * Parses from position 0 with the given pattern and returns null for null input; when the text
     * does not match, the ParsePosition overload returns null instead of throwing, and any text
     * after the parsed portion is ignored.
     */
    public static Date stringToDate(String aDate, String aFormat) {

        if (aDate == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        db = FirebaseFirestore.getInstance();
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // The listener is registered before the home item is selected below, so that selection
        // runs onNavigationItemSelected and loads HomeFragment into the container.
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        if(currentUser == null){
            Intent intentToLogin = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intentToLogin);
            // Finishing removes this activity, so pressing back on the login screen does not
            // return to the navigation shell.
            finish();
        }
        else {
            bottomNavigationView.setSelectedItemId(R.id.home);
            SharedPreferences sharedPreferences = getSharedPreferences("activationCode", Context.MODE_PRIVATE);
            // Expiry is stored as day/month/year text; a missing key falls back to a date already
            // in the past, so the expiry branch below runs.
            Date expireDate = stringToDate(sharedPreferences.getString("expireDate", "11/11/2011"), "dd/MM/yyyy");
            Date today = new Date();


            if (today.after(expireDate)) {
                // The document ID is the stored code, with a fallback when none is saved; the
                // delete's result is not observed.
                DocumentReference documentReference = db.collection("activeCodes").document(sharedPreferences.getString("code", "111"));
                documentReference.delete();

                Intent intentToActivate = new Intent(MainActivity.this, ActivateActivity.class);
                // Activation opens on top without finishing this activity.
                startActivity(intentToActivate);

            }
        }
    }

    public void openUniLoc(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commit() schedules the replacement asynchronously; nothing is added to the back stack.
        transaction.replace(R.id.container, universalLocationFragment).commit();
    }

    public void openUniProf(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, universalProfileFragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch(item.getItemId()){
            case R.id.home:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
                return true;
            case R.id.map:
                // If permission is missing this only launches the system request and returns,
                // leaving gotPermission false, so nothing is shown here;
                // onRequestPermissionsResult with code 1 shows the map instead.
                requestPermissionsIfNecessary(1);
                if(gotPermission) {
                    String selectedLocation;
                    SharedPreferences sharedPreferences = getSharedPreferences("selectedLocation", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("startedType", "map").apply();
                    SharedPreferences currentFragment = getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
                    // A recorded "UniversalLocation" value reopens that screen instead of the
                    // plain map; a missing key reads as "error" and falls to the map.
                    selectedLocation = currentFragment.getString("fragmentNameM", "error");
                    if (selectedLocation.equals("UniversalLocation")) {
                        openUniLoc();
                    } else {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, mapFragment).commit();
                    }
                }
                return true;
            case R.id.search:

                String isFrom;
                SharedPreferences currentFragment = getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
                // Read before the permission request so it reflects the state at tab selection.
                isFrom = currentFragment.getString("startedFragmentUniProf", "error");
                requestPermissionsIfNecessary(2);
                if(gotPermission) {
                    SharedPreferences sharedPreferences = getSharedPreferences("selectedLocation", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("startedType", "search").apply();
                    // A recorded UniversalProfile is restored only when it was started from
                    // search; otherwise, and for any other recorded value except
                    // UniversalLocation, the search list is shown.
                    if (currentFragment.getString("fragmentNameS", "error").equals("UniversalProfile")) {
                        if (isFrom.equals("search")) {
                            openUniProf();

                        } else {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.container, searchFragment).commit();
                        }
                    } else if (currentFragment.getString("fragmentNameS", "error").equals("UniversalLocation")) {

                        openUniLoc();
                    } else {

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, searchFragment).commit();
                    }
                }
                return true;
            case R.id.profile:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProfileFragment()).commit();
                return true;
            case R.id.more:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, moreFragment).commit();
                return true;
        }
            // Unknown item IDs return false, so the navigation view does not mark the item
            // selected.
            return false;
    }
    @SuppressLint({"NonConstantResourceId", "RtlHardcoded"})
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        String currFragment;
        // "fragmentName" drives the switch below; a missing key reads as "error" and takes the
        // default branch.
        currFragment = sharedPreferences.getString("fragmentName", "error");
        String isFrom;
        isFrom = sharedPreferences.getString("startedFragmentUniProf", "error");
        FragmentTransaction transaction;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment's own hook runs first, and the switch below still runs afterwards whatever
        // the hook did.
        if (fragment instanceof IOnBackPressed) {
            ((IOnBackPressed) fragment).onBackPressed();
        }
        switch (currFragment) {

            case "UniversalProfile": {

                // Opened from home: an open post is marked closed and a fresh profile fragment is
                // built to drop the post view; otherwise back returns to home. Any other origin
                // returns to search.
                if (isFrom.equals("home")){
                    String postTypePosted;
                    postTypePosted = sharedPreferences.getString("fragmentNameUniPost", "error");
                    if (postTypePosted.equals("PostOpen")) {
                        sharedPreferences.edit().putString("fragmentNameUniPost", "PostClosed").apply();
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new UniversalProfileFragment()).commit();
                        break;
                    }
                    else {
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, homeFragment).commit();
                        break;
                    }
                }
                else{
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, searchFragment).commit();
                    break;
                }
            }
            case "Profile": {
                // Leaving the create-post sub-screen rebuilds the profile rather than leaving the
                // activity.
                if (sharedPreferences.getString("fragmentNameP", "error").equals("createPost")) {
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new ProfileFragment()).commit();
                    break;
                } else {
                    String postTypePosted;
                    postTypePosted = sharedPreferences.getString("fragmentNamePost", "error");
                    if (postTypePosted.equals("PostOpen")) {
                        // The post is marked closed before the fresh profile is built, so a second
                        // back press falls through to the system behaviour.
                        sharedPreferences.edit().putString("fragmentNamePost", "PostClosed").apply();
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new ProfileFragment()).commit();
                        break;
                    }
                    else {
                        // Because no transaction here uses the back stack, the default behaviour
                        // finishes the activity.
                        super.onBackPressed();
                        break;
                    }
                }

            }
            case "Settings": {

                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, profileFragment).commit();
                break;

            }
            case "search_sub": {

                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, searchFragment).commit();
                break;

            }
            // Back does nothing beyond the fragment's own hook, so the user stays on this screen.
            case "UniversalLocation": {

                break;
            }
            default: {
                super.onBackPressed();
                break;
            }

        }
    }
    /**
     * Only the first result is checked, which matches the single permission requested per call.
     * Code 1 shows the plain map and any other code the plain search list, without the
     * UniversalLocation or UniversalProfile restoration that tab selection applies.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String @NotNull [] permissions, int @NotNull [] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // You can use the API that requires the permission.
            gotPermission = true;
            if(requestCode == 1) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, mapFragment).commit();
            }
            else{
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, searchFragment).commit();
            }
        } else {
            // Permission denied: restart the activity and notify the user.
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            Toast.makeText(this, getResources().getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
        }
        // Handed on after the fragment swap so the framework's default handling still runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Fine location is checked first and coarse only once fine is granted, so a single call
     * requests at most one permission. When both are granted the flag is set synchronously and the
     * caller proceeds at once; the request code tells the result callback whether map (1) or
     * search (2) triggered it.
     */
    private void requestPermissionsIfNecessary(int REQUEST_PERMISSIONS_REQUEST_CODE) {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_PERMISSIONS_REQUEST_CODE );
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_PERMISSIONS_REQUEST_CODE );
        }else{
            gotPermission = true;
        }
    }
}
