/*
 * Exercises the map, the search tab, the place page and the More tab of MainActivity under
 * Robolectric. Places are seeded as documents in places. locationDataVersion/newestVersion holds
 * the version string that the map compares before downloading the places again. A download lands
 * in UrbexGuide/secret-places.urbex and images.urbex under the external files directory, and the
 * version it came from is kept in the currentLocationDataVersion preferences. The place page reads
 * its place from the selectedLocation preferences, so selectPlace must run before openPlacePage
 * adds the fragment. The files hold object members without outer braces, so stored wraps them
 * before parsing.
 */
package com.quaverex.urbexguidepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.quaverex.urbexguidepremium.models.LocationAttributes;
import com.smarteist.autoimageslider.SliderView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 6 to 10, 14 and Search's Back: the map, search, place page and More tab. */
public class PlacesTest extends AppTestSupport {

    /**
     * Every seeded place gets access allowed and attribute bunker_abandoned, and the card texts
     * asserted on the map depend on these two values. Its description is the title plus " text".
     */
    private static void place(String id, String title, double lat, double lon, String lastVisit, String placeId) {
        Map<String, Object> place = new HashMap<>();
        place.put("id", id);
        place.put("title", title);
        place.put("latitude", lat);
        place.put("longitude", lon);
        place.put("access", "allowed");
        place.put("attribute", "bunker_abandoned");
        place.put("description", title + " text");
        place.put("link", "https://example.com/" + id);
        place.put("lastVisit", lastVisit);
        place.put("placeId", placeId);
        setDocument("places", id, place);
    }

    /**
     * Sets the remote version that the map compares with the stored currentVersion. Here an
     * unchanged value skips the download and a later one triggers it again.
     */
    private static void newestVersion(String date) {
        setDocument("locationDataVersion", "newestVersion", Map.of("date", date));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The places download inside the app's external files directory; stored reads its sibling
     * files from the same folder.
     */
    private static File placesFile() {
        return new File(context().getExternalFilesDir(null), "UrbexGuide/secret-places.urbex");
    }

    private static JSONObject storedPlaces() throws Exception {
        return stored("secret-places.urbex");
    }

    /** A downloaded file, wrapped in the braces that its readers add. */
    private static JSONObject stored(String name) throws Exception {
        // A file holding "p1":{...} parses as {"p1":{...}}, so getJSONObject("p1") reaches that
        // place. If the file is missing, readAllBytes throws and the test fails.
        return new JSONObject("{" + new String(Files.readAllBytes(new File(placesFile().getParentFile(), name).toPath())) + "}");
    }

    private static void image(String placeId) {
        // The image document is keyed i-placeId, but its id field holds the plain place id, and
        // images.urbex is looked up by that value in these tests.
        setDocument("images", "i-" + placeId, Map.of("id", placeId, "url", "https://example.com/" + placeId + ".jpg"));
    }

    private static String currentVersion() {
        // Returns null while no version has been recorded, which the failed-write test checks
        // after each attempt.
        return context().getSharedPreferences("currentLocationDataVersion", Context.MODE_PRIVATE).getString("currentVersion", null);
    }

    /**
     * Each call starts a new MainActivity and switches to the map tab, so a repeated call reruns
     * the version check against what the earlier one left on disk.
     */
    private static MapFragment openMap() {
        MainActivity main = startMain();
        return (MapFragment) tab(main, R.id.map);
    }

    private static void selectPlace(String access) {
        // Writes the place fields with startedType map, which the place-page test shows sends
        // main_back to MapFragment. Only access varies between the callers.
        context().getSharedPreferences("selectedLocation", Context.MODE_PRIVATE).edit()
                .putString("lat", "51.0123").putString("lon", "14.0456").putString("attribute", "factory_abandoned")
                .putString("access", access).putString("title", "Sample Mill").putString("link", "https://example.com/mill")
                .putString("description", "roof gone").putString("id", "sample-001").putString("lastVisit", "12.03.2021")
                .putString("placeId", "AB1234").putString("startedType", "map").apply();
    }

    private static View openPlacePage(MainActivity main) {
        // A new page instance each time, so its view is filled from whatever selectedLocation
        // holds at that moment.
        UniversalLocationFragment page = new UniversalLocationFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
        idle();
        return page.getView();
    }

    /**
     * Two places and one image document are seeded, and no version has been stored yet. Opening
     * the map therefore downloads both places, writes both files and adds one marker per place.
     * The description card stays hidden until a marker is tapped. Tapping the second marker fills
     * the card with Deep Bunker and the texts for allowed and bunker_abandoned, and clicking the
     * card opens the place page for that place.
     */
    @Test
    public void mapDownloadsNewerPlacesAndShowsThemAsMarkers() throws Exception {
        signedInUser("me");
        grantLocation();
        newestVersion("01/06/2024");
        place("p1", "Old Mill", 51.5, 13.5, "01.02.2023", "AB12");
        place("p2", "Deep Bunker", 52.5, 12.5, "03.04.2023", "CD34");
        image("p2");

        MapFragment map = openMap();
        List<Marker> markers = map.googleMap.getMarkers();

        assertEquals(2, markers.size());
        assertEquals("01.02.2023", storedPlaces().getJSONObject("p1").getString("lastVisit"));
        // images.urbex holds one member, for p2, because only p2 has an image document.
        assertEquals(1, stored("images.urbex").length());
        assertEquals("https://example.com/p2.jpg", stored("images.urbex").getJSONObject("p2").getString("url"));
        assertEquals(View.GONE, map.getView().findViewById(R.id.description).getVisibility());
        map.googleMap.tapMarker(markers.get(1));
        View card = map.getView().findViewById(R.id.description);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Deep Bunker", text(card, R.id.title));
        assertEquals(context().getString(R.string.allowedAccess), text(card, R.id.access));
        assertEquals(context().getString(R.string.bunker_abandoned), text(card, R.id.attribute));

        MainActivity main = (MainActivity) map.getActivity();
        card.performClick();
        idle();
        assertTrue(front(main) instanceof UniversalLocationFragment);
        assertEquals("Deep Bunker", text(front(main).getView(), R.id.title));
    }

    /**
     * The first opening downloads at the seeded version. Changing p1's lastVisit while the version
     * stays the same leaves the file untouched and keeps one marker. A changed version makes the
     * next opening download again and replace the file, so p1 appears once at the start of the
     * file instead of being appended after the old entry.
     */
    @Test
    public void versionCheckDownloadsOnlyANewerDateAndReplacesTheFile() throws Exception {
        signedInUser("me");
        grantLocation();
        newestVersion("01/06/2024");
        place("p1", "Old Mill", 51.5, 13.5, "01.02.2023", "AB12");
        openMap();
        // The file begins with the quoted key and no opening brace, which is why stored wraps it.
        assertTrue(new String(Files.readAllBytes(placesFile().toPath())).startsWith("\"p1\":{"));

        place("p1", "Old Mill", 51.5, 13.5, "09.09.2024", "AB12");
        MapFragment same = openMap();
        assertEquals("01.02.2023", storedPlaces().getJSONObject("p1").getString("lastVisit"));
        assertEquals(1, same.googleMap.getMarkers().size());

        newestVersion("02/06/2024");
        MapFragment newer = openMap();
        String stored = new String(Files.readAllBytes(placesFile().toPath()));
        assertTrue(stored.startsWith("\"p1\":{") && !stored.contains("},\"p1\":{"));
        assertEquals("09.09.2024", storedPlaces().getJSONObject("p1").getString("lastVisit"));
        assertEquals(1, newer.googleMap.getMarkers().size());
        // onPause must save the camera zoom into lastPosition. If nothing were written, the -1
        // default would fail the exact comparison.
        newer.onPause();
        GoogleMap googleMap = newer.googleMap;
        assertEquals((float) googleMap.getCameraPosition().zoom,
                context().getSharedPreferences("lastPosition", Context.MODE_PRIVATE).getFloat("zoom", -1f), 0f);
    }

    /**
     * Writing the places file must fail here, and then neither the map nor the Search places page
     * may record the version. Once the blocker is removed, the next map opening downloads the
     * places, shows the marker and records the version.
     */
    @Test
    public void aFailedWriteLeavesTheVersionToDownloadAgain() {
        signedInUser("me");
        grantLocation();
        newestVersion("01/06/2024");
        place("p1", "Old Mill", 51.5, 13.5, "01.02.2023", "AB12");
        File blocked = new File(placesFile(), "in-the-way");
        // mkdirs creates secret-places.urbex itself as a directory holding a child, so it cannot
        // be written as a file.
        assertTrue(blocked.mkdirs());

        MainActivity main = (MainActivity) openMap().getActivity();
        assertNull(currentVersion());
        click(tab(main, R.id.search).getView(), R.id.search_places);
        assertNull(currentVersion());

        // The child goes first because File.delete fails on a directory that still has contents.
        assertTrue(blocked.delete() && placesFile().delete());
        assertEquals(1, openMap().googleMap.getMarkers().size());
        assertEquals("01/06/2024", currentVersion());
    }

    /**
     * No places are seeded, yet opening MapFragment2 must create the documents sample-001 and
     * sample-002. It must also write both places and sample-001's image into the local files and
     * show two markers.
     */
    @Test
    public void mapVariantUploadsTheBundledPlaces() throws Exception {
        signedInUser("me");
        grantLocation();
        newestVersion("01/06/2024");
        image("sample-001");
        MainActivity main = startMain();

        MapFragment2 map = new MapFragment2();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, map).commit();
        idle();

        Map<String, Object> mill = document("places", "sample-001");
        assertEquals("Sample Mill", mill.get("title"));
        // The latitude must be stored as a number, read back as a Double; a delta of 0 demands the
        // exact value.
        assertEquals(51.0123, (Double) mill.get("latitude"), 0);
        assertEquals("Example Bunker", document("places", "sample-002").get("title"));
        assertEquals("Sample Mill", storedPlaces().getJSONObject("sample-001").getString("title"));
        assertEquals("https://example.com/sample-001.jpg", stored("images.urbex").getJSONObject("sample-001").getString("url"));
        assertEquals(2, map.googleMap.getMarkers().size());
    }

    /**
     * commitNow shows the map variant, and its description card is clicked before idle lets any
     * pending answer run. The answer then arrives when the map is no longer in front, and the
     * place page must stay in front with nothing thrown.
     */
    @Test
    public void leavingTheMapVariantBeforeTheVersionAnswerCrashesNothing() {
        signedInUser("me");
        grantLocation();
        newestVersion("01/06/2024");
        MainActivity main = startMain();
        MapFragment2 map = new MapFragment2();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, map).commitNow();
        main.getSupportFragmentManager().executePendingTransactions();

        map.getView().findViewById(R.id.description).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        idle();

        assertTrue(front(main) instanceof UniversalLocationFragment);
    }

    /**
     * Without grantLocation, a denied result for request code 1 must show the need_permission
     * toast.
     */
    @Test
    public void deniedLocationPermissionIsExplained() {
        signedInUser("me");
        MainActivity main = startMain();
        tab(main, R.id.map);

        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals(context().getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The search matches the typed text against titles and against placeId, so "Mill" finds Old
     * Mill and "CD3" finds Deep Bunker. Back closes the places page, which can then be opened and
     * filtered again. Tapping a row opens the place page with startedType search and shows that
     * place's last visit.
     */
    @Test
    public void searchPlacesFiltersByTitleOrPlaceIdAndOpensThePlace() throws Exception {
        signedInUser("me");
        grantLocation();
        newestVersion("01/06/2024");
        place("p1", "Old Mill", 48.0, 11.0, "01.02.2023", "AB12");
        place("p2", "Deep Bunker", 52.5, 12.5, "03.04.2023", "CD34");
        image("p1");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.0);
        here.setLongitude(11.0);
        // The simulated position equals p1's coordinates exactly, so the row for "Old" reports a
        // distance of 0 km.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity main = startMain();
        View page = tab(main, R.id.search).getView();

        click(page, R.id.search_places);
        EditText search = page.findViewById(R.id.et_search_places);
        RecyclerView list = page.findViewById(R.id.recycler_view_places);
        search.setText("Mill");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("CD3");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Deep Bunker", text(item(list, 0), R.id.title_txt));
        search.setText("Old");
        assertEquals("0 km", text(item(list, 0), R.id.distance_txt));
        // Only p1 has an image document, so images.urbex holds that single member.
        assertEquals(1, stored("images.urbex").length());
        assertEquals("https://example.com/p1.jpg", stored("images.urbex").getJSONObject("p1").getString("url"));
        main.onBackPressed();
        click(page, R.id.search_places);
        search.setText("Mill");
        assertEquals(1, list.getAdapter().getItemCount());

        item(list, 0).findViewById(R.id.location_layout).performClick();
        idle();
        assertTrue(front(main) instanceof UniversalLocationFragment);
        assertEquals("search", context().getSharedPreferences("selectedLocation", Context.MODE_PRIVATE).getString("startedType", null));
        assertEquals("Old Mill", text(front(main).getView(), R.id.title));
        assertTrue(text(front(main).getView(), R.id.last_visit).endsWith("01.02.2023"));
    }

    /**
     * Typing "an" must list two rows with anna first. The signed-in user, whose own name also
     * contains "an", and u4, which has no username, are both left out. Opening the first row
     * stores u1 as the selected uid and records search as where the profile was opened from.
     */
    @Test
    public void searchProfilesFiltersByUsernameWithoutMe() {
        signedInUser("annie");
        setDocument("users", "u1", Map.of("username", "anna", "profileimage", "a"));
        setDocument("users", "u2", Map.of("username", "bob", "profileimage", "b"));
        setDocument("users", "u3", Map.of("username", "dan", "profileimage", "d"));
        setDocument("users", "u4", Map.of("profileimage", "n"));
        grantLocation();
        MainActivity main = startMain();
        View page = tab(main, R.id.search).getView();

        click(page, R.id.search_profiles);
        ((EditText) page.findViewById(R.id.et_search_profiles)).setText("an");
        RecyclerView list = page.findViewById(R.id.recycler_view_profiles);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("anna", text(item(list, 0), R.id.username_txt));

        click(item(list, 0), R.id.profile_layout);
        assertTrue(front(main) instanceof UniversalProfileFragment);
        assertEquals("u1", context().getSharedPreferences("selectedProfile", Context.MODE_PRIVATE).getString("uid", null));
        assertEquals("search", context().getSharedPreferences("currentFragment", Context.MODE_PRIVATE).getString("startedFragmentUniProf", null));
    }

    /**
     * Back while the profiles sub page is shown must stay on SearchFragment, showing the cards
     * again and hiding the profiles view.
     */
    @Test
    public void backFromASearchSubPageShowsTheCards() {
        signedInUser("me");
        grantLocation();
        MainActivity main = startMain();
        click(tab(main, R.id.search).getView(), R.id.search_profiles);

        main.onBackPressed();
        idle();

        View page = front(main).getView();
        assertTrue(front(main) instanceof SearchFragment);
        assertEquals(View.VISIBLE, page.findViewById(R.id.card_views).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.search_profiles_view).getVisibility());
    }

    /**
     * The page shows the fields written by selectPlace with access possible. The attribute reads
     * as a prefix string followed by the kind's string, and the place id gets an "ID: " prefix.
     * The Google Maps card starts an ACTION_VIEW whose data joins lat and lon with a plus. A
     * blocked report is written to the place's document, and main_back returns to the map because
     * startedType is map.
     */
    @Test
    public void placePageShowsThePlaceAndStoresAReport() {
        signedInUser("me");
        setDocument("places", "sample-001", Map.of("id", "sample-001", "title", "Sample Mill"));
        selectPlace("possible");
        MainActivity main = startMain();
        View page = openPlacePage(main);

        assertEquals("Sample Mill", text(page, R.id.title));
        assertEquals(context().getString(R.string.possibleAccess), text(page, R.id.access));
        assertEquals(context().getString(R.string.attributeOO) + context().getString(R.string.factory_abandoned), text(page, R.id.attribute));
        assertEquals("ID: AB1234", text(page, R.id.txt_id));
        assertTrue(text(page, R.id.last_visit).endsWith("12.03.2021"));
        assertEquals(1, ((SliderView) page.findViewById(R.id.imageSlider)).getChildCount());

        click(page, R.id.card_find_google_maps);
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString().contains("51.0123+14.0456"));

        click(page, R.id.btn_report);
        ((RadioGroup) page.findViewById(R.id.radioReportType)).check(R.id.r_blocked);
        click(page, R.id.btn_send_report);
        assertEquals("r_blocked", document("places", "sample-001").get("report"));
        // A freshly opened page shows the stored report as its status, so the status text comes
        // from the document read back rather than from the click.
        assertEquals(context().getString(R.string.r_blocked), text(openPlacePage(main), R.id.status_tv));

        click(front(main).getView(), R.id.main_back);
        assertTrue(front(main) instanceof MapFragment);
    }

    /**
     * No places document exists for sample-001, yet sending a reused report must still store it
     * there.
     */
    @Test
    public void reportOnAPlaceWithoutDocumentIsStored() {
        signedInUser("me");
        selectPlace("possible");
        View page = openPlacePage(startMain());

        click(page, R.id.btn_report);
        ((RadioGroup) page.findViewById(R.id.radioReportType)).check(R.id.r_reused);
        click(page, R.id.btn_send_report);

        assertEquals("r_reused", document("places", "sample-001").get("report"));
    }

    /**
     * The page is replaced by MoreFragment through commitNow before idle delivers its stored
     * report. The answer then reaches a page that has gone, and More must stay in front.
     */
    @Test
    public void placePageLeftBeforeItsReportArrives() {
        signedInUser("me");
        setDocument("places", "sample-001", Map.of("report", "r_blocked"));
        selectPlace("possible");
        MainActivity main = startMain();

        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new UniversalLocationFragment()).commitNow();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new MoreFragment()).commitNow();
        idle();

        assertTrue(front(main) instanceof MoreFragment);
    }

    /**
     * Each known access value maps to its own string, and an unlisted value such as closed falls
     * back to unknownAccess. One activity serves every round, and each selectPlace runs before a
     * new page is opened, so that page reads the new access.
     */
    @Test
    public void accessTextsAndTheirUnknownDefault() {
        signedInUser("me");
        MainActivity main = startMain();
        Map<String, Integer> texts = Map.of("allowed", R.string.allowedAccess, "entranceFee", R.string.entranceFee,
                "possible", R.string.possibleAccess, "forbidden", R.string.forbiddenAccess, "closed", R.string.unknownAccess);
        for (Map.Entry<String, Integer> access : texts.entrySet()) {
            selectPlace(access.getKey());
            assertEquals(context().getString(access.getValue()), text(openPlacePage(main), R.id.access));
        }
    }

    /**
     * Known kinds map to their string resources, and an unknown key such as spaceport gives other;
     * no activity is involved.
     */
    @Test
    public void locationAttributesNameTheKindOrFallBackToOther() {
        LocationAttributes attributes = new LocationAttributes();
        assertEquals(R.string.factory_abandoned, attributes.getResourceString("factory_abandoned"));
        assertEquals(R.string.beach, attributes.getResourceString("beach"));
        assertEquals(R.string.other, attributes.getResourceString("spaceport"));
    }

    @Test
    public void moreTabOpensItsScreen() {
        signedInUser("me");
        MainActivity main = startMain();

        Fragment more = tab(main, R.id.more);

        assertTrue(more instanceof MoreFragment);
        // The More screen's root is taken as a ViewGroup whose first child must show the more
        // string.
        assertEquals(context().getString(R.string.more), ((TextView) ((android.view.ViewGroup) more.getView()).getChildAt(0)).getText().toString());
    }
}
