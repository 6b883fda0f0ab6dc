/*
 * Drives MainActivity through the home feed, the profile pages and the post view under
 * Robolectric. Each test seeds posts, users, follows and likes through the AppTestSupport helpers
 * before starting the activity, then reads the rendered views and the stored data back. Posts live
 * under posts/uid/time, and the time segment also keys their likes and their image file in these
 * tests. The selectedProfile preferences carry the chosen uid from one screen to the next. rebound
 * binds one row twice in quick succession to check that a late answer for the first post never
 * lands in the reused row.
 */
package com.quaverex.urbexguidepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Map;

/** Jobs 5, 11, 12, 13 and the post view's Back: the feed, profiles and posts. */
public class FeedTest extends AppTestSupport {

    /**
     * Stores one post at posts/uid/time whose description is the title plus " text", so post("u1",
     * "3000", "new") stores the description "new text".
     */
    private static void post(String uid, String time, String title) {
        setValue("posts/" + uid + "/" + time, Map.of("title", title, "description", title + " text"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the title shown by the list row at position, reached through the shared item helper.
     */
    private static String titleAt(RecyclerView list, int position) {
        return text(item(list, position), R.id.post_title_txt);
    }

    /** Two posts of uid: 3000, listed first, without an image, and 1000 with an uploaded one. */
    private static void onePictured(String uid) {
        post(uid, "1000", "pictured");
        post(uid, "3000", "bare");
        // The image is stored as 1000.jpg, matching the pictured post's time key, while post 3000
        // gets none; await waits for the upload task, so the file exists before any screen asks
        // for it.
        await(FirebaseStorage.getInstance().getReference().child("postimgs/1000.jpg").putBytes(new byte[8]));
    }

    /** A row bound to one post and then, as a recycled row is, to another before any answer arrives. */
    @SuppressWarnings("unchecked")
    private static View rebound(RecyclerView list, int first, int then) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // createViewHolder with view type 0 builds a new holder outside the list's own recycling,
        // so both binds act on this one row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, first);
        // The second bind comes before idle, so any answer the first bind is waiting for is still
        // pending when the row changes posts; idle then lets both answers run.
        adapter.bindViewHolder(row, then);
        idle();
        return row.itemView;
    }

    private static Object imageOf(View row) {
        // ImageView.getDrawable returns null while no image was ever set on the view, which the
        // image tests assert.
        return ((ImageView) row.findViewById(R.id.post_image)).getDrawable();
    }

    /**
     * Gives u1 a user document and makes me follow u1, then starts MainActivity and returns the
     * front fragment's post list. Callers seed u1's posts first so that the first load already
     * includes them.
     */
    private static RecyclerView feedOfAnn(String me) {
        setDocument("users", "u1", Map.of("username", "ann", "profileimage", "a"));
        setValue("follows/" + me + "/u1", true);
        return front(startMain()).getView().findViewById(R.id.recycler_view_posts);
    }

    /**
     * Adds a user document whose profileimage equals the name, plus one post by that user at the
     * given time.
     */
    private static void author(String uid, String name, String time, String title) {
        setDocument("users", uid, Map.of("username", name, "profileimage", name));
        post(uid, time, title);
    }

    private static void openFirstPost(View profilePage) {
        // The first grid cell opens its post when its image is clicked; idle lets the post view
        // fill before the caller reads it.
        item(profilePage.findViewById(R.id.recycler_view_posts), 0).findViewById(R.id.post_image).performClick();
        idle();
    }

    /** MainActivity's kept profile page showing uid, as the Search tab shows it again. */
    private static View showProfile(MainActivity main, String uid) {
        // apply updates the in-memory preferences at once, so openUniProf reads the new uid right
        // away.
        context().getSharedPreferences("selectedProfile", Context.MODE_PRIVATE).edit().putString("uid", uid).apply();
        main.openUniProf();
        idle();
        return front(main).getView();
    }

    private static CreatePostFragment createPost(MainActivity main, Uri image) {
        CreatePostFragment create = new CreatePostFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        // The picked image travels as the p_bitmap argument, the same key the own-profile test
        // expects after a real pick.
        arguments.putParcelable("p_bitmap", image);
        create.setArguments(arguments);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, create).commit();
        idle();
        return create;
    }

    /**
     * Only posts by followed users are listed. u2's post at 2000 is left out even though its time
     * falls between the other two, and 3000 is listed before 1000. The first row's count starts at
     * 1 from u2's like. One click adds me and writes likes/3000/me, giving 2, and a second click
     * deletes that node and drops the count back to 1.
     */
    @Test
    public void homeShowsFollowedPostsNewestFirstAndLikes() {
        String me = signedInUser("me");
        setDocument("users", "u1", Map.of("username", "ann", "profileimage", "a"));
        setDocument("users", "u2", Map.of("username", "bob", "profileimage", "b"));
        setValue("follows/" + me + "/u1", true);
        post("u1", "1000", "old");
        post("u1", "3000", "new");
        post("u2", "2000", "unfollowed");
        setValue("likes/3000/u2", true);

        MainActivity main = startMain();
        RecyclerView list = front(main).getView().findViewById(R.id.recycler_view_posts);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("new", titleAt(list, 0));
        assertEquals("old", titleAt(list, 1));
        View first = item(list, 0);
        assertEquals("ann", text(first, R.id.username_txt));
        assertEquals("1", text(first, R.id.txt_likes));

        click(first, R.id.like_img);
        assertEquals("2", text(first, R.id.txt_likes));
        assertEquals(Boolean.TRUE, read("likes/3000/" + me).getValue(Boolean.class));
        click(first, R.id.like_img);
        assertEquals("1", text(first, R.id.txt_likes));
        assertNull(read("likes/3000/" + me).getValue(Boolean.class));

        // The description toggle reveals the text, and tapping the author's name opens their
        // profile with u1 stored as the selected uid.
        click(first, R.id.ll_show_description);
        assertEquals(View.VISIBLE, first.findViewById(R.id.post_description_txt).getVisibility());
        click(first, R.id.username_txt);
        assertTrue(front(main) instanceof UniversalProfileFragment);
        assertEquals("u1", context().getSharedPreferences("selectedProfile", Context.MODE_PRIVATE).getString("uid", null));
    }

    /**
     * A followed uid that has no user document still yields a row. Its name field is empty, and
     * with no likes node its count reads 0.
     */
    @Test
    public void homeShowsAPostWhoseAuthorHasNoProfile() {
        String me = signedInUser("me");
        setValue("follows/" + me + "/gone", true);
        post("gone", "1000", "left");
        RecyclerView list = front(startMain()).getView().findViewById(R.id.recycler_view_posts);

        View row = item(list, 0);
        assertEquals("left", text(row, R.id.post_title_txt));
        assertEquals("", text(row, R.id.username_txt));
        assertEquals("0", text(row, R.id.txt_likes));
    }

    /**
     * Post 1000 has an empty description and post 3000 a non-empty one. Listed newest first, the
     * row is bound to 1000 at position 1 and then to 3000 at position 0, so it must end up
     * offering the toggle for the post it holds last.
     */
    @Test
    public void recycledFeedRowOffersTheDescriptionOfItsPost() {
        String me = signedInUser("me");
        setValue("posts/u1/1000", Map.of("title", "bare", "description", ""));
        post("u1", "3000", "told");

        View row = rebound(feedOfAnn(me), 1, 0);

        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_show_description).getVisibility());
    }

    /**
     * Position 1 is the pictured post 1000 and position 0 the bare 3000. After the rebind to 0,
     * the image view must hold no drawable, so an image loaded for 1000 may not be placed into
     * this row.
     */
    @Test
    public void recycledFeedRowGetsNoImageOfItsEarlierPost() {
        String me = signedInUser("me");
        onePictured("u1");

        assertNull(imageOf(rebound(feedOfAnn(me), 1, 0)));
    }

    /**
     * The profile is chosen through selectedProfile before openUniProf. Follow writes
     * follows/me/u1 and relabels the button to unfollow, and a second click removes the node. The
     * grid lists both posts, and its first cell opens post 3000 inside the page's own layout_post
     * with the single like from u9.
     */
    @Test
    public void otherProfileFollowsAndShowsPostsWithLikes() {
        String me = signedInUser("me");
        setDocument("users", "u1", Map.of("username", "ann", "profileimage", "a"));
        post("u1", "1000", "old");
        post("u1", "3000", "new");
        setValue("likes/3000/u9", true);
        context().getSharedPreferences("selectedProfile", Context.MODE_PRIVATE).edit()
                .putString("username", "ann").putString("uid", "u1").putString("url", "a").apply();
        MainActivity main = startMain();

        main.openUniProf();
        idle();
        View page = front(main).getView();
        assertEquals("ann", text(page, R.id.username));
        click(page, R.id.follow_btn);
        assertEquals(Boolean.TRUE, read("follows/" + me + "/u1").getValue(Boolean.class));
        assertEquals(context().getString(R.string.unfollow), text(page, R.id.follow_btn));
        click(page, R.id.follow_btn);
        assertNull(read("follows/" + me + "/u1").getValue(Boolean.class));

        RecyclerView grid = page.findViewById(R.id.recycler_view_posts);
        assertEquals(2, grid.getAdapter().getItemCount());
        item(grid, 0).findViewById(R.id.post_image).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_post).getVisibility());
        assertEquals("new", text(page, R.id.post_title_txt));
        assertEquals("1", text(page, R.id.txt_likes));
    }

    /**
     * Shows u1's profile and opens the post me liked, then leaves via Home and shows u2 on the
     * kept page. Follow must then write u2, the opened first post must be u2's, and one like must
     * give 1. Neither u1's uid nor its liked state may carry over to the second profile.
     */
    @Test
    public void profileShownAgainKeepsNothingOfTheLastOne() {
        String me = signedInUser("me");
        author("u1", "ann", "3000", "liked");
        author("u2", "bob", "1000", "unliked");
        setValue("follows/" + me + "/u1", true);
        setValue("likes/3000/" + me, true);
        MainActivity main = startMain();
        openFirstPost(showProfile(main, "u1"));
        tab(main, R.id.home);

        View page = showProfile(main, "u2");
        click(page, R.id.follow_btn);
        assertEquals(Boolean.TRUE, read("follows/" + me + "/u2").getValue(Boolean.class));
        openFirstPost(page);
        assertEquals("unliked", text(page, R.id.post_title_txt));
        click(page, R.id.like_img);
        assertEquals("1", text(page, R.id.txt_likes));
    }

    /**
     * The same rebind check as for the feed, run on the signed-in user's own profile grid, where
     * position 0 is again the bare post 3000.
     */
    @Test
    public void recycledGridCellGetsNoImageOfItsEarlierPost() {
        String me = signedInUser("me");
        onePictured(me);
        RecyclerView grid = tab(startMain(), R.id.profile).getView().findViewById(R.id.recycler_view_posts);

        assertNull(imageOf(rebound(grid, 1, 0)));
    }

    /**
     * The fab must start an ACTION_GET_CONTENT pick for a result. Answering it with RESULT_OK and
     * a content Uri must bring CreatePostFragment to the front, carrying that Uri as p_bitmap.
     */
    @Test
    public void ownProfileShowsPostsAndPicksAnImageForANewPost() {
        String me = signedInUser("me");
        post(me, "1000", "old");
        post(me, "3000", "new");
        MainActivity main = startMain();

        Fragment profile = tab(main, R.id.profile);
        View page = profile.getView();
        assertEquals("me", text(page, R.id.username));
        RecyclerView grid = page.findViewById(R.id.recycler_view_posts);
        assertEquals(2, grid.getAdapter().getItemCount());

        click(page, R.id.fab);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri image = Uri.parse("content://media/picked/1");
        // receiveResult delivers the answer to the activity for the intent it started, as the
        // system would after a pick.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        Fragment create = front(main);
        assertTrue(create instanceof CreatePostFragment);
        assertEquals(image, create.getArguments().getParcelable("p_bitmap"));
    }

    /**
     * The spaces around the title are trimmed before storing, and exactly one post node is
     * written. The node's key names the uploaded image postimgs/key.jpg, whose download URL must
     * resolve. Afterwards the profile is in front.
     */
    @Test
    public void createPostUploadsImageAndPostThenShowsProfile() {
        String me = signedInUser("me");
        MainActivity main = startMain();
        Uri image = Uri.parse("content://media/picked/2");
        // registerInputStream gives the content resolver 64 bytes to return for the picked Uri, so
        // the upload has data to read.
        shadowOf(main.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[64]));
        View page = createPost(main, image).getView();
        ((EditText) page.findViewById(R.id.et_title)).setText(" Mill ");
        ((EditText) page.findViewById(R.id.et_description)).setText("roof gone");
        click(page, R.id.upload_btn);

        DataSnapshot posts = read("posts/" + me);
        assertEquals(1, posts.getChildrenCount());
        DataSnapshot stored = posts.getChildren().iterator().next();
        assertEquals("Mill", stored.child("title").getValue(String.class));
        assertEquals("roof gone", stored.child("description").getValue(String.class));
        assertNotNull(await(FirebaseStorage.getInstance().getReference().child("postimgs/" + stored.getKey() + ".jpg").getDownloadUrl()));
        assertTrue(front(main) instanceof ProfileFragment);
    }

    /**
     * The upload is clicked and the activity is recreated before idle runs. The work the click
     * started must still store one post even though the fragment that started it has gone.
     */
    @Test
    public void postUploadedWhileTheScreenTurnsIsStored() {
        String me = signedInUser("me");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Uri image = Uri.parse("content://media/picked/3");
        shadowOf(screen.get().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[64]));
        createPost(screen.get(), image).getView().findViewById(R.id.upload_btn).performClick();

        screen.recreate();
        idle();

        assertEquals(1, read("posts/" + me).getChildrenCount());
    }

    /**
     * With a post opened on the own profile, Back must stay on ProfileFragment and return to its
     * main layout with the post layout hidden.
     */
    @Test
    public void backClosesAnOpenedPost() {
        String me = signedInUser("me");
        post(me, "1000", "only");
        MainActivity main = startMain();
        View page = tab(main, R.id.profile).getView();
        RecyclerView grid = page.findViewById(R.id.recycler_view_posts);
        item(grid, 0).findViewById(R.id.post_image).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_post).getVisibility());

        main.onBackPressed();
        idle();
        // The front fragment's view is fetched again because Back may have replaced the view that
        // was read before.
        View reopened = front(main).getView();
        assertTrue(front(main) instanceof ProfileFragment);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.layout_main).getVisibility());
        assertFalse(reopened.findViewById(R.id.layout_post).getVisibility() == View.VISIBLE);
    }
}
