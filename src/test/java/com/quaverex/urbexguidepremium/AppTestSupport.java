/*
 * Base class for the Robolectric job tests. Before every test it nulls, by reflection, the static
 * instance fields of the Firebase service classes, so each test gets new service objects from
 * getInstance. Every helper that acts then idles the main looper, so task and listener callbacks
 * have fired before the test reads a result. It also builds ready states, such as an account that
 * is signed in, activated for 30 days and given a users document, and offers steps to start
 * MainActivity, tap tabs, lay out list items and read the next started activity.
 */
package com.quaverex.urbexguidepremium;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** What the job tests share: fresh stand-ins, a signed-in and activated user, and small steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * The same database address ProfileFragment passes to getInstance, so tests read and write the
     * instance the app code uses.
     */
    static final String DATABASE = "https://app-default-rtdb.example";

    @Before
    public void freshServices() throws Exception {
        for (Class<?> service : new Class<?>[] {FirebaseAuth.class, FirebaseFirestore.class, FirebaseStorage.class}) {
            clear(service, "instance");
        }
        // FirebaseDatabase keeps its instances under a field named "instances", not "instance", so
        // it is cleared separately.
        clear(FirebaseDatabase.class, "instances");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the named field is missing, which fails
        // the test setup.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target works only because these fields are static.
        field.set(null, null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where the service callbacks in these
        // tests are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T await(Task<T> task) {
        idle();
        // getResult throws if the task is still running or has failed, so a failing call surfaces
        // as an exception in the test.
        return task.getResult();
    }

    /** Creates an account, which signs it in, and returns its uid. */
    static String signUp(String email, String password) {
        // Returns null if creating the account gave a null result; otherwise the new account is
        // the current user.
        return await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)) != null
                ? FirebaseAuth.getInstance().getCurrentUser().getUid() : null;
    }

    /** The preferences exactly as a successful activation of a 30-day code leaves them. */
    static void activated() {
        context().getSharedPreferences("activationCode", Context.MODE_PRIVATE).edit()
                .putString("code", "granted-code")
                .putInt("periodOfValidity", 30)
                .putString("expireDate", ActivateActivity.getCalculatedDate("dd/MM/yyyy", 30))
                .apply();
    }

    /** A signed-in, activated user with a profile document; returns the uid. */
    static String signedInUser(String username) {
        String uid = signUp(username + "@example.com", "secret1");
        activated();
        // profileimage "profile" points the avatar at profileimgs/profile.jpg.
        setDocument("users", uid, Map.of("username", username, "email", username + "@example.com", "profileimage", "profile"));
        return uid;
    }

    static void setDocument(String collection, String id, Map<String, Object> data) {
        await(FirebaseFirestore.getInstance().collection(collection).document(id).set(data));
    }

    static Map<String, Object> document(String collection, String id) {
        return await(FirebaseFirestore.getInstance().collection(collection).document(id).get()).getData();
    }

    static void setValue(String path, Object value) {
        await(FirebaseDatabase.getInstance(DATABASE).getReference(path).setValue(value));
    }

    static DataSnapshot read(String path) {
        // A one-element array because the anonymous listener can only capture effectively final
        // locals.
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance(DATABASE).getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Stays null if the read was cancelled or had not arrived by the time the looper went
        // idle.
        return result[0];
    }

    static void grantLocation() {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup lets the startup checks, such as sign-in and activation, finish
        // before the test looks at the result.
        idle();
        return activity;
    }

    /** Taps a tab of the bottom navigation, as a user does. */
    static Fragment tab(MainActivity activity, int itemId) {
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        // Clicks the menu item's view, so the navigation listener runs just as it does for a real
        // tap.
        navigation.findViewById(itemId).performClick();
        idle();
        return front(activity);
    }

    static Fragment front(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The item view at a position of a list, laid out as on screen. */
    static View item(RecyclerView list, int position) {
        // RecyclerView creates item views only after measure and layout; the 1080 by 4000 exact
        // size gives room for several rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        idle();
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // this throws for it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started or when the intent has no component, as with an implicit
        // browser intent.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
