/*
 * Shows a feed of posts, each with a picture, a title, a collapsible description, its author's
 * name and avatar, and a like button with a count. Binding sets the text at once and then starts
 * separate reads: the post picture from Firebase Storage and the author's document from Firestore.
 * Once that document arrives, it also reads the post's likes from the Realtime Database and the
 * avatar image. Any answer that arrives after binding is applied only if the row's tag still holds
 * the post it was started for. Tapping the author's name or avatar records the chosen profile in
 * preferences and swaps the container for a UniversalProfileFragment.
 */
package com.quaverex.urbexguidepremium.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverex.urbexguidepremium.ProfileFragment;
import com.quaverex.urbexguidepremium.R;
import com.quaverex.urbexguidepremium.UniversalProfileFragment;
import com.quaverex.urbexguidepremium.models.PostModel;
import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {
    /**
     * Held by reference; binds and click listeners index into it by position.
     */
    private final ArrayList<PostModel> localPosts;
    private final Context context;
    /**
     * Used only to swap the container fragment when a profile is opened.
     */
    private final FragmentActivity fragmentActivity;


    public PostListAdapter(ArrayList<PostModel> postModels, Context mContext, FragmentActivity fragmentActivity) {

        context = mContext;
        this.fragmentActivity = fragmentActivity;
        localPosts = postModels;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.post_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element. A recycled row may be bound to another post
        // before the answers below arrive; each touches the row only while it still shows this post.
        PostModel post = localPosts.get(position);
        // The tag is set before any request starts, so every callback below compares against this
        // exact object.
        viewHolder.itemView.setTag(post);
        viewHolder.getTextViewTitle().setText(localPosts.get(position).getTitle());
        // The description must be non-null for this equals call. An empty one hides the whole
        // toggle row.
        if (localPosts.get(position).getDescription().equals("")) {
            viewHolder.getLinearLayout().setVisibility(View.GONE);
        } else {
            viewHolder.getLinearLayout().setVisibility(View.VISIBLE);
            viewHolder.getTextViewDescription().setText(localPosts.get(position).getDescription());
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        // Only success is handled, so a failed lookup changes nothing in the row.
        StorageReference pathReference = storageRef.child("postimgs/" + localPosts.get(position).getUploadTime() + ".jpg");
        pathReference.getDownloadUrl().addOnSuccessListener(uri -> {
            if (viewHolder.itemView.getTag() != post) {
                return;
            }
            Glide.with(context)
                    .load(uri)
                    .error(R.drawable.ic_baseline_error_24)
                    .placeholder(R.drawable.ic_baseline_replay_circle_filled_24)
                    .into(viewHolder.getImageView());
        });

        // The toggle state is per bind and starts as hidden, as does the row. Each tap flips the
        // label text, the description's visibility and which arrow icon is shown.
        AtomicBoolean isDescriptionShown = new AtomicBoolean(false);
        // These resets undo a description left open by an earlier bind of the same recycled row.
        viewHolder.getTextViewShowHideDescription().setText(context.getResources().getString(R.string.show_description));
        viewHolder.getTextViewDescription().setVisibility(View.GONE);
        viewHolder.getImgHideDescription().setVisibility(View.GONE);
        viewHolder.getImgShowDescription().setVisibility(View.VISIBLE);
        viewHolder.getLinearLayout().setOnClickListener(view -> {
            if (isDescriptionShown.get()) {
                isDescriptionShown.set(false);
                viewHolder.getTextViewShowHideDescription().setText(context.getResources().getString(R.string.show_description));
                viewHolder.getTextViewDescription().setVisibility(View.GONE);
                viewHolder.getImgHideDescription().setVisibility(View.GONE);
                viewHolder.getImgShowDescription().setVisibility(View.VISIBLE);
            } else {
                isDescriptionShown.set(true);
                viewHolder.getTextViewShowHideDescription().setText(context.getResources().getString(R.string.hide_description));
                viewHolder.getTextViewDescription().setVisibility(View.VISIBLE);
                viewHolder.getImgHideDescription().setVisibility(View.VISIBLE);
                viewHolder.getImgShowDescription().setVisibility(View.GONE);
            }
        });

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The author is read from users/<userId>. Everything below, including the name, avatar and
        // like controls, is wired only after this read succeeds. The casts require "username" and
        // "profileimage" to hold strings; an author without a document (e.g. a deleted account)
        // has neither, so no name shows.
        firestore.collection("users").document(localPosts.get(position).getUserId()).get().addOnCompleteListener(task -> {
            // A failed read, or a row already bound to another post, leaves the author and like
            // views untouched by this bind.
            if (task.isSuccessful() && viewHolder.itemView.getTag() == post) {
                DocumentSnapshot document = task.getResult();
                // A missing document gives null data. It is replaced by an empty map so the
                // lookups below return null instead of throwing.
                Map<String, Object> user = document.getData() != null ? document.getData() : new HashMap<>();
                String username = (String) user.get("username");
                String profileImage = (String) user.get("profileimage");
                viewHolder.getTextViewUsername().setText(username);


                // The avatar and the name both get a listener that writes the same three values.
                // username and profileImage come from this read, and uid comes from the post at
                // the position captured at bind.
                viewHolder.getImageViewProfile().setOnClickListener(view -> {
                    SharedPreferences sharedPreferencesStartedFrom = context.getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
                    // Records home as the screen the profile was opened from.
                    sharedPreferencesStartedFrom.edit().putString("startedFragmentUniProf", "home").apply();

                    SharedPreferences sharedPreferencesSelectedProfile = context.getSharedPreferences("selectedProfile", Context.MODE_PRIVATE);
                    sharedPreferencesSelectedProfile.edit().putString("username", username).
                            putString("uid", localPosts.get(position).getUserId()).
                            putString("url", profileImage).
                            apply();
                    UniversalProfileFragment universalProfileFragment = new UniversalProfileFragment();
                    // No back stack entry is added, and the preferences above are the only data
                    // handed to the new fragment.
                    fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, universalProfileFragment).commit();

                });
                // Same effect as tapping the avatar.
                viewHolder.getTextViewUsername().setOnClickListener(view -> {
                    SharedPreferences sharedPreferencesStartedFrom = context.getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
                    sharedPreferencesStartedFrom.edit().putString("startedFragmentUniProf", "home").apply();

                    SharedPreferences sharedPreferencesSelectedProfile = context.getSharedPreferences("selectedProfile", Context.MODE_PRIVATE);
                    sharedPreferencesSelectedProfile.edit().putString("username", username).
                            putString("uid", localPosts.get(position).getUserId()).
                            putString("url", profileImage).
                            apply();
                    UniversalProfileFragment universalProfileFragment = new UniversalProfileFragment();
                    fragmentActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, universalProfileFragment).commit();

                });




                FirebaseAuth mAuth = FirebaseAuth.getInstance();

                // Likes for a post are stored under likes/<uploadTime>. The tap handler below
                // writes one child per user, keyed by uid with the value true.
                DatabaseReference likeRef = FirebaseDatabase.getInstance("https://app-default-rtdb.example").getReference("likes").child(localPosts.get(position).getUploadTime());

                // Requires a signed-in user. With none, requireNonNull throws inside this callback
                // and the like and avatar wiring below never runs.
                String currentUser = Objects.requireNonNull(mAuth.getCurrentUser()).getUid();

                // like state is kept per post, not shared between list items
                AtomicBoolean isLiked = new AtomicBoolean(false);
                // Both stay at not-liked and zero until the read below answers, so a tap before
                // then starts from these values.
                AtomicLong likesCount = new AtomicLong(0);

                // The likes are read once rather than listened to, so likes added elsewhere appear
                // only on the next bind.
                likeRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (viewHolder.itemView.getTag() != post) {
                            return;
                        }
                        // The count is the number of child keys: three users who liked the post
                        // give 3. The heart is then reset to the empty outline so a recycled row
                        // does not keep another post's filled heart.
                        likesCount.set(dataSnapshot.getChildrenCount());
                        viewHolder.getTextViewLikes().setText(likesCount.get() + "");
                        Iterable<DataSnapshot> likers = dataSnapshot.getChildren();
                        isLiked.set(false);
                        viewHolder.getImageLike().setImageResource(R.drawable.ic_baseline_favorite_border_24);
                        // The scan stops at the first key equal to the current uid and fills the
                        // heart.
                        for (DataSnapshot s : likers) {
                            if (Objects.equals(s.getKey(), currentUser)) {
                                viewHolder.getImageLike().setImageResource(R.drawable.ic_baseline_favorite_24);
                                isLiked.set(true);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Log.w("TAG", "Failed to read value.", error.toException());
                    }
                });

                viewHolder.getImageLike().setOnClickListener(view -> {
                    // Each tap flips the local state and the database entry together. The count is
                    // changed by one locally rather than read again, so 3 becomes 4 on a like and
                    // goes back to 3 on the next tap.
                    if (isLiked.get()) {
                        isLiked.set(false);
                        likesCount.decrementAndGet();
                        // Removing the uid's child is what undoes a like. The write is not
                        // awaited, so the icon and count change at once.
                        likeRef.child(currentUser).removeValue();
                        viewHolder.getImageLike().setImageResource(R.drawable.ic_baseline_favorite_border_24);
                    } else {
                        isLiked.set(true);
                        likesCount.incrementAndGet();
                        likeRef.child(currentUser).setValue(true);
                        viewHolder.getImageLike().setImageResource(R.drawable.ic_baseline_favorite_24);
                    }
                    viewHolder.getTextViewLikes().setText(likesCount.get() + "");

                });


                // The avatar is stored at profileimgs/<profileimage>.jpg, using the value read
                // from the user document.
                StorageReference profileReference = storageRef.child("profileimgs/" + profileImage + ".jpg");
                profileReference.getDownloadUrl().addOnSuccessListener(uri -> {
                    // Network access is not allowed on the main thread, so the bitmap is
                    // downloaded and decoded on a new thread. Only the final setImageBitmap is
                    // posted to the main looper.
                    Thread thread = new Thread(() -> {
                        try {
                            URL url = new URL(uri.toString());
                            Bitmap bmp;
                            try (InputStream in = url.openConnection().getInputStream()) {
                                // decodeStream returns null for data it cannot decode. Any
                                // exception from opening, reading or rounding is printed, and the
                                // avatar is left as it was.
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            Bitmap roundImg = ProfileFragment.getRoundedShape(bmp);

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                if (viewHolder.itemView.getTag() == post) {
                                    // Checked again on the main thread, because the row may have
                                    // been bound to another post while the download ran.
                                    viewHolder.getImageViewProfile().setImageBitmap(roundImg);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    thread.start();
                });


            }
        });
    }

    @Override
    public int getItemCount() {
        return localPosts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewTitle;
        private final TextView textViewDescription;
        private final ImageView imageView;
        private final LinearLayout linearLayout;
        private final ImageView imgHideDescription;
        private final ImageView imgShowDescription;
        private final TextView textViewShowHideDescription;
        private final TextView textViewUsername;
        private final ImageView imageViewProfile;
        private final ImageView imageLike;
        private final TextView textViewLikes;


        /**
         * Looks up all eleven child views once per inflated row.
         */
        public ViewHolder(View view) {
            super(view);

            textViewTitle = view.findViewById(R.id.post_title_txt);
            textViewDescription = view.findViewById(R.id.post_description_txt);
            imageView = view.findViewById(R.id.post_image);
            linearLayout = view.findViewById(R.id.ll_show_description);
            imgHideDescription = view.findViewById(R.id.img_hide_description);
            imgShowDescription = view.findViewById(R.id.img_show_description);
            textViewShowHideDescription = view.findViewById(R.id.s_show_description);
            textViewUsername = view.findViewById(R.id.username_txt);
            imageViewProfile = view.findViewById(R.id.image);
            imageLike = view.findViewById(R.id.like_img);
            textViewLikes = view.findViewById(R.id.txt_likes);


        }

        public TextView getTextViewUsername() {
            return textViewUsername;
        }

        public TextView getTextViewLikes() {
            return textViewLikes;
        }

        public ImageView getImageLike() {
            return imageLike;
        }

        public ImageView getImageViewProfile() {
            return imageViewProfile;
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public TextView getTextViewDescription() {
            return textViewDescription;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public LinearLayout getLinearLayout() {
            return linearLayout;
        }

        public ImageView getImgHideDescription() {
            return imgHideDescription;
        }

        public ImageView getImgShowDescription() {
            return imgShowDescription;
        }

        public TextView getTextViewShowHideDescription() {
            return textViewShowHideDescription;
        }
    }
}
