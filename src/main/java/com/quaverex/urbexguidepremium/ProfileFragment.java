/*
 * Builds the signed-in user's profile screen from three Firebase sources. The Firestore users
 * document gives the name and an image name. Cloud Storage turns that name into a download URL,
 * whose bytes a worker thread decodes and rounds. The Realtime Database children under posts/<uid>
 * fill postModels, the list the grid adapter shares. A grid tap calls onItemClick, which hides the
 * main layout and shows that post in place; the add button starts an image picker whose result
 * arrives in onActivityResult and replaces this fragment with CreatePostFragment.
 */
package com.quaverex.urbexguidepremium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverex.urbexguidepremium.adapter.PostGridAdapter;
import com.quaverex.urbexguidepremium.models.PostModel;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

/**
 * Profile of the signed-in user: name, round avatar and own posts in a grid. A tapped post opens
 * in place; the add button picks an image and opens CreatePostFragment with it.
 */
public class ProfileFragment extends Fragment implements PostGridAdapter.ItemClickListener {

    /**
     * Request code that onActivityResult matches, so results of other requests are ignored.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is ready for
     * the grid layout manager, the preferences and Glide.
     */
    Context mContext;

    /**
     * The same list object is handed to the adapter, so posts appended in onDataChange show up
     * once notifyDataSetChanged runs.
     */
    ArrayList<PostModel> postModels = new ArrayList<>();

    TextView usernameTxt, textViewTitle, textViewDescription;
    ImageView profileImg, imageViewPost, fab;
    LinearLayout layoutMain, layoutPost;

    PostGridAdapter postGridAdapter;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is non-null here because onCreate runs after the fragment is attached;
        // fragmentName then reads "Profile" for as long as this tab is open.
        SharedPreferences currentFragment = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        currentFragment.edit().putString("fragmentName", "Profile").apply();
        // Anything but "createPost", so Back from here no longer reopens the profile.
        currentFragment.edit().putString("fragmentNameP", "Profile").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        usernameTxt = view.findViewById(R.id.username);
        profileImg = view.findViewById(R.id.profile_img);
        fab = view.findViewById(R.id.fab);
        layoutMain = view.findViewById(R.id.layout_main);

        // Views of the single-post panel, which stays hidden until onItemClick fills and shows it.
        layoutPost = view.findViewById(R.id.layout_post);
        imageViewPost = view.findViewById(R.id.post_image);
        textViewTitle = view.findViewById(R.id.post_title_txt);
        textViewDescription = view.findViewById(R.id.post_description_txt);

        recyclerView = view.findViewById(R.id.recycler_view_posts);
        // Three equal columns; for example, seven posts fill two full rows and one cell of a
        // third.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

        postGridAdapter = new PostGridAdapter(postModels, getContext());
        // Taps on grid cells come back to onItemClick of this fragment.
        postGridAdapter.setClickListener(this);
        recyclerView.setAdapter(postGridAdapter);

        fab.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });

        // requireNonNull throws if no user is signed in, so this screen must only be opened after
        // sign-in.
        FirebaseUser user = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser());
        String uid = user.getUid();

        // name and avatar from users/<uid>
        FirebaseFirestore.getInstance().collection("users").document(uid).get().addOnCompleteListener(task -> {
            // On a failed read nothing is filled in, and the name and avatar stay as the layout
            // defines them; on success both fields are cast to String.
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                Map<String, Object> data = document.getData();
                String username = (String) data.get("username");
                String profileimage = (String) data.get("profileimage");
                usernameTxt.setText(username);

                StorageReference storageReference = FirebaseStorage.getInstance().getReference();
                // The stored image name becomes a Storage path; for example, a profileimage of
                // "abc" gives profileimgs/abc.jpg.
                StorageReference profileReference = storageReference.child("profileimgs/" + profileimage + ".jpg");
                profileReference.getDownloadUrl().addOnSuccessListener(uri -> {
                    // network and decoding off the main thread, the view is set on the main looper
                    Thread thread = new Thread(() -> {
                        try {
                            URL url = new URL(uri.toString());
                            Bitmap bmp;
                            try (InputStream in = url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }

                            // If decodeStream returned null, rounding throws; the catch below then
                            // prints the error and the avatar stays unset.
                            Bitmap roundimg = getRoundedShape(bmp);

                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(() -> profileImg.setImageBitmap(roundimg));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    thread.start();
                });
            }
        });

        // own posts, newest first
        FirebaseDatabase database = FirebaseDatabase.getInstance("https://app-default-rtdb.example");
        // A single-value read loads the posts once per onCreateView, with no live updates, so a
        // new post appears only when this view is built again.
        database.getReference("posts").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each child key is the post's upload time; title and description are read as
                // Strings and are null where a child is missing.
                for (DataSnapshot child : snapshot.getChildren()) {
                    postModels.add(new PostModel(child.getKey(),
                            uid,
                            child.child("title").getValue(String.class),
                            child.child("description").getValue(String.class)));
                }
                Collections.sort(postModels, new Comparator<PostModel>() {
                    @Override
                    public int compare(PostModel lhs, PostModel rhs) {
                        // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                        return Long.compare(Long.parseLong(rhs.getUploadTime()), Long.parseLong(lhs.getUploadTime()));
                    }
                });
                // One refresh after the whole batch is added and sorted, rather than one per post.
                postGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a Uri leaves this screen unchanged.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Bundle bundle = new Bundle();
            // The key is "p_bitmap", but the value is the picked Uri; CreatePostFragment must read
            // it back with that same key.
            bundle.putParcelable("p_bitmap", data.getData());
            CreatePostFragment createPostFragment = new CreatePostFragment();
            createPostFragment.setArguments(bundle);
            // replace without addToBackStack, so the fragment manager has no entry that pops back
            // to this profile.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, createPostFragment).commit();
        }
    }

    @Override
    public void onItemClick(View view, PostModel post, Uri uri) {
        // MainActivity's Back closes the post again
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("fragmentNamePost", "PostOpen").apply();
        // The post is shown by swapping the two layouts inside this fragment, so the grid and its
        // scroll position are kept for when the post is closed.
        layoutMain.setVisibility(View.GONE);
        layoutPost.setVisibility(View.VISIBLE);

        textViewTitle.setText(post.getTitle());
        textViewDescription.setText(post.getDescription());

        // Glide ties the load to mContext, shows the replay icon while loading and the error icon
        // if the Uri cannot be loaded.
        Glide.with(mContext)
                .load(uri)
                .error(R.drawable.ic_baseline_error_24)
                .placeholder(R.drawable.ic_baseline_replay_circle_filled_24)
                .into(imageViewPost);
    }

    /**
     * Crops the bitmap to a circle of the shorter side's diameter, centred.
     */
    public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int width = scaleBitmapImage.getWidth();
        int height = scaleBitmapImage.getHeight();
        // The side of the square output is the shorter edge; for example, a 400 by 300 image gives
        // size 300.
        int size = Math.min(width, height);
        Bitmap targetBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // The circle has centre and radius size/2, so it touches all four edges of the square;
        // clipping to it makes the pixels outside the circle stay transparent in the ARGB_8888
        // bitmap.
        path.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CCW);
        canvas.clipPath(path);
        // Negative offsets centre the longer side: for 400 by 300 the image is drawn at (-50, 0),
        // so columns 50 to 349 land inside the square.
        canvas.drawBitmap(scaleBitmapImage, (size - width) / 2f, (size - height) / 2f, null);
        return targetBitmap;
    }
}
