/*
 * Shows another user's profile, taking that user's username, uid and image key from the
 * "selectedProfile" preferences, and lets the signed-in user follow them and open their posts.
 * onCreateView binds two layouts: a main layout with the header and a three-column post grid, and
 * a post layout. It then starts asynchronous reads for the profile image in Firebase Storage, the
 * follow entry under follows/<own uid>, and the posts under posts/<uid>, which are sorted and
 * handed to the grid. A grid click arrives in onItemClick, which swaps the main layout for the
 * post layout and loads the post, its author and its likes. The isFollowing, isLiked and
 * likesCount fields are shared between these callbacks and the click listeners that flip them.
 */
package com.quaverex.urbexguidepremium;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.firebase.database.DatabaseReference;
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
 * opens profile of different user and displays base info (username & profileImg),
 * like & follow button & grid layout with saved posts
 */
public class UniversalProfileFragment extends Fragment implements PostGridAdapter.ItemClickListener{

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView. It is used by the
     * grid layout manager, the follow callback and onItemClick.
     */
    Context mContext;

    /**
     * Like state of the post currently open in the post layout. onItemClick resets it, the likes
     * read sets it, and the like button flips it.
     */
    boolean isLiked = false;
    /**
     * Whether the signed-in user follows the displayed user. onCreateView resets it, the follow
     * read can only set it to true, and the follow button toggles it.
     */
    boolean isFollowing;
    /**
     * Starts as the number of likes read for the opened post. Each like click then changes it by
     * one locally, without reading again.
     */
    long likesCount = 0;

    /**
     * The same list object is given to the adapter. The posts callback clears and refills it, then
     * notifies the adapter.
     */
    ArrayList<PostModel> postModels = new ArrayList<>();

    //bottomView: Activity main views
    TextView textViewUsername, textViewTitle, textViewDescription, textViewLikes;
    ImageView imageViewProfile,imageViewPost, imageLike;
    LinearLayout layoutPost, layoutMain;

    //Activity main views
    ImageView btnBack, profileImg;
    TextView usernameTxt;
    Button followBtn;


    PostGridAdapter postGridAdapter;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same name is written under two keys of the "currentFragment" preferences. Each edit
        // calls apply on its own, so both writes happen asynchronously.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("fragmentNameS","UniversalProfile").apply();
        sharedPreferences.edit().putString("fragmentName","UniversalProfile").apply();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_universal_profile, container, false);


        //Activity Main views
        profileImg = view.findViewById(R.id.profile_img);
        usernameTxt = view.findViewById(R.id.username);
        followBtn = view.findViewById(R.id.follow_btn);
        btnBack = view.findViewById(R.id.btn_back);
        layoutMain = view.findViewById(R.id.layout_main);

        //Bottom Views
        layoutPost = view.findViewById(R.id.layout_post);
        textViewUsername = view.findViewById(R.id.username_txt);
        imageViewProfile = view.findViewById(R.id.image);
        imageViewPost = view.findViewById(R.id.post_image);
        textViewTitle = view.findViewById(R.id.post_title_txt);
        textViewDescription = view.findViewById(R.id.post_description_txt);
        imageLike = view.findViewById(R.id.like_img);
        textViewLikes = view.findViewById(R.id.txt_likes);

        recyclerView = view.findViewById(R.id.recycler_view_posts);
        // Lays the posts out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

        // The list is empty until the posts read below returns. Clicks on grid items come back to
        // this fragment through onItemClick.
        postGridAdapter = new PostGridAdapter(postModels, getContext());
        postGridAdapter.setClickListener(this);
        recyclerView.setAdapter(postGridAdapter);


        //get profile info of fragment for initialization
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("selectedProfile", Context.MODE_PRIVATE );
        // A missing key yields the string "error". That value is then used as is in the username
        // text, the database paths and the storage path.
        String username = sharedPreferences.getString("username", "error");
        String uid = sharedPreferences.getString("uid", "error");
        String profileImageUrl = sharedPreferences.getString("url","error");

        //set username in maintextview
        usernameTxt.setText(username);


        //load profileimg
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        // The image key becomes a file name in the profileimgs folder. For example, a key abc
        // gives profileimgs/abc.jpg.
        StorageReference profileReference = storageReference.child("profileimgs/"+profileImageUrl+".jpg");
        // Only success is handled; if the lookup fails, the image view is not touched. The bitmap
        // download runs on a new thread because Android forbids network I/O on the main thread.
        profileReference.getDownloadUrl().addOnSuccessListener(uri -> { //Async Call

            Thread thread = new Thread(() -> {
                try {
                    URL url = new URL(uri.toString());
                    Bitmap bmp;
                    // The try-with-resources block closes the stream once decoding ends.
                    // BitmapFactory returns null if the bytes cannot be decoded.
                    try (InputStream in = url.openConnection().getInputStream()) {
                        bmp = BitmapFactory.decodeStream(in);
                    }

                    Bitmap roundimg = ProfileFragment.getRoundedShape(bmp);

                    // Views may only be changed on the main thread, so the result is posted to a
                    // handler on the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> profileImg.setImageBitmap(roundimg));


                } catch (Exception ex) {
                    // Any failure, such as a bad URL or an I/O error, is printed here, and the
                    // profile image stays as it was.
                    ex.printStackTrace();
                }
            });
            thread.start();
        });

        btnBack.setOnClickListener(v -> {
            //BD returns to Homefragment if the activity was started in Homefragment, otherwise returns to SearchFragment
            SharedPreferences preferences = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
            // When the key is missing, the default "error" is used. So every value other than
            // "home" leads to SearchFragment.
            if(preferences.getString("startedFragmentUniProf", "error").equals("home")){
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
            }else{
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SearchFragment()).commit();
            }
        });

        //make Instances of Firebase classes
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance("https://app-default-rtdb.example");
        DatabaseReference followReference = database.getReference("follows");
        FirebaseUser user = auth.getCurrentUser();
        // Throws NullPointerException when no user is signed in. onCreateView then fails instead
        // of reading paths with a null uid.
        Objects.requireNonNull(user);
        String currentUserUid = user.getUid();
        DatabaseReference postReference = database.getReference("posts");


        //check whether own user follows the other user and activate the follow Button accordingly
        // The fragment is kept and may show another profile now, so no earlier follow state stays.
        isFollowing = false;
        // Reads follows/<own uid> once and scans its child keys for the displayed uid. For
        // example, with children u1 and u7 and uid u7, the button reads unfollow and isFollowing
        // becomes true. If the uid is not found, the button text is left unchanged.
        followReference.child(currentUserUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                //get all follows
                Iterable<DataSnapshot> children = snapshot.getChildren();

                for (DataSnapshot follow: children) {
                    if(Objects.equals(follow.getKey(), uid)){
                        followBtn.setText(mContext.getResources().getString(R.string.unfollow));
                        isFollowing = true;
                        break;
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w("TAG", "Failed to read value.", error.toException());
            }
        });

        //create onClickLIstener to follow/unfollow
        followBtn.setOnClickListener(v -> {//user already follows other user and now is unfollowing him
            // The text and the flag change at once, without waiting for the write to finish.
            // removeValue deletes follows/<own uid>/<uid>, and setValue(true) creates it. A click
            // made before the follow read returns acts as if not following.
            if(isFollowing){
                followBtn.setText(getResources().getString(R.string.follow));
                followReference.child(currentUserUid).child(uid).removeValue();
                isFollowing = false;
            }else{ //user doesn't already follow other user and is now following him
                followBtn.setText(getResources().getString(R.string.unfollow));
                followReference.child(currentUserUid).child(uid).setValue(true);
                isFollowing = true;
            }

        });


        //get all saved posts of user and display them
        postReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Iterable<DataSnapshot> children = snapshot.getChildren();

                // The fragment is kept and shown again by MainActivity, so the earlier list goes.
                postModels.clear();
                for (DataSnapshot child: children) {
                    postModels.add(new PostModel(child.getKey(),
                            uid,
                            child.child("title").getValue(String.class),
                            child.child("description").getValue(String.class)));
                }
                //sort postModel by time (descending)
                Collections.sort(postModels, new Comparator<PostModel>() {
                    @Override
                    public int compare(PostModel lhs, PostModel rhs) {
                        // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                        return Long.compare(Long.parseLong(rhs.getUploadTime()), Long.parseLong(lhs.getUploadTime()) );
                    }
                });
                // Rebinds the whole grid, since the list was cleared and refilled in place.
                postGridAdapter.notifyDataSetChanged();


            }

            // A failed read is ignored, and the grid keeps its current contents.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });


        return view;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        // Keeps the host context for lookups of resources and preferences.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onItemClick(View view, PostModel post, Uri uri) {
        //Hide Main View, show Post Opener View
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        // Records that a post is open, under its own key in the same "currentFragment"
        // preferences.
        sharedPreferences.edit().putString("fragmentNameUniPost","PostOpen").apply();
        layoutMain.setVisibility(View.GONE);
        layoutPost.setVisibility(View.VISIBLE);
        // The like state of a post opened earlier does not carry over; the read below sets it.
        isLiked = false;
        // Shows the empty heart until the likes read finds the user's own like.
        imageLike.setImageResource(R.drawable.ic_baseline_favorite_border_24);


        textViewDescription.setText(post.getDescription());
        textViewTitle.setText(post.getTitle());

        //load postimg
        Glide.with(mContext)
                .load(uri)
                .error(R.drawable.ic_baseline_error_24)
                .placeholder(R.drawable.ic_baseline_replay_circle_filled_24)
                .into(imageViewPost);


        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Reads the author's document in the Firestore users collection. Only a successful result
        // is handled, and the username and profileimage fields are cast to strings.
        firestore.collection("users").document(post.getUserId()).get().addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                //Change Username and load profile Pics
                DocumentSnapshot document = task.getResult();
                Map<String, Object> data = document.getData();
                String username = (String) data.get("username");
                String profileimageUri = (String) data.get("profileimage");

                textViewUsername.setText(username);


                //activate and load Like button
                //make Instances of Firebase classes
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseDatabase database = FirebaseDatabase.getInstance("https://app-default-rtdb.example");
                // Likes live under likes/<post upload time>. Each child key is the uid of a user
                // who liked the post.
                DatabaseReference likeReference = database.getReference("likes").child(post.getUploadTime());
                FirebaseUser user = auth.getCurrentUser();
                Objects.requireNonNull(user);
                String userUID = user.getUid();

                likeReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        //Change like views accordingly
                        likesCount = snapshot.getChildrenCount();
                        textViewLikes.setText(likesCount+"");

                        //get all likes and check if current user liked the post
                        Iterable<DataSnapshot> children = snapshot.getChildren();

                        for (DataSnapshot like: children) {
                            if(Objects.equals(like.getKey(), userUID)){
                                imageLike.setImageResource(R.drawable.ic_baseline_favorite_24);
                                isLiked = true;
                                break;
                            }

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.w("TAG", "Failed to read value.", error.toException());
                    }
                });

                //set OnclickListener to like & unlike
                imageLike.setOnClickListener(v1 -> {//user already liked post and now unlikes it
                    if(isLiked){
                        isLiked = false;
                        likesCount = likesCount - 1;

                        likeReference.child(userUID).removeValue();

                        imageLike.setImageResource(R.drawable.ic_baseline_favorite_border_24);

                    }else{ //user hasn't liked post yet and now likes it
                        isLiked = true;
                        likesCount = likesCount + 1;

                        likeReference.child(userUID).setValue(true);

                        imageLike.setImageResource(R.drawable.ic_baseline_favorite_24);

                    }
                    textViewLikes.setText(likesCount + "");
                });


                //Load profileImg from url File
                StorageReference storageReference = FirebaseStorage.getInstance().getReference();
                StorageReference profileReference = storageReference.child("profileimgs/"+profileimageUri+".jpg");
                profileReference.getDownloadUrl().addOnSuccessListener(profileUri -> { //Async Call

                    Thread thread = new Thread(() -> {
                        try {
                            URL url = new URL(profileUri.toString());
                            Bitmap bmp;
                            try (InputStream in = url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }

                            Bitmap roundimg = ProfileFragment.getRoundedShape(bmp);

                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(() -> imageViewProfile.setImageBitmap(roundimg));


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    thread.start();
                });
            }

        });
    }
}
