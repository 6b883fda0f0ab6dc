/*
 * Shows posts as a grid of square thumbnails loaded from Firebase Storage, where each post's
 * picture is stored at postimgs/<uploadTime>.jpg. Binding resolves that path to a download URL,
 * remembers the URL by upload time and hands it to Glide. A tap on a thumbnail passes the post and
 * its remembered URL to the single registered ItemClickListener. The listener, the post list and
 * the URL map are static, so all instances share them, and the list set by the most recent
 * constructor is the one every tap reads.
 */
package com.quaverex.urbexguidepremium.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverex.urbexguidepremium.R;
import com.quaverex.urbexguidepremium.models.PostModel;
import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;

public class PostGridAdapter extends RecyclerView.Adapter<PostGridAdapter.ViewHolder> {

    /**
     * Static so the static ViewHolder can reach it; calling setClickListener on any instance
     * replaces it for all of them.
     */
    private static ItemClickListener mClickListener;
    private final Context context;
    private static ArrayList<PostModel> localPosts;
    /**
     * Filled only by successful URL lookups and never cleared. A tap that arrives before a post's
     * lookup returns passes a null Uri, since HashMap.get gives null for a missing key.
     */
    private static final HashMap<String, Uri> imgUris = new HashMap<>();


    public PostGridAdapter(ArrayList<PostModel> postModels, Context mContext) {

        context = mContext;
        localPosts = postModels;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.post_grid_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        ViewGroup.LayoutParams layoutParams = viewHolder.getImageView().getLayoutParams();
        // Each cell is square, a third of the full screen width minus 20 px: a 1080 px wide
        // display gives 360 - 20 = 340 px per side. The width comes from the system display
        // metrics, not from the grid's own width.
        layoutParams.width = Resources.getSystem().getDisplayMetrics().widthPixels / 3 - 20;
        layoutParams.height = Resources.getSystem().getDisplayMetrics().widthPixels / 3 - 20;
        viewHolder.getImageView().setLayoutParams(layoutParams);

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference pathReference = storageRef.child("postimgs/" + localPosts.get(position).getUploadTime() + ".jpg");
        // A recycled cell may be bound to another post before this answer arrives; the image is
        // loaded only into a cell that still shows this post.
        PostModel post = localPosts.get(position);
        viewHolder.itemView.setTag(post);
        pathReference.getDownloadUrl().addOnSuccessListener(uri -> {
            // Stored before the tag check, so the map keeps the URL even when the cell has already
            // moved on to another post.
            imgUris.put(post.getUploadTime(),uri);
            if (viewHolder.itemView.getTag() != post) {
                return;
            }
            Glide.with(context)
                    .load(uri)
                    .error(R.drawable.ic_baseline_error_24)
                    .placeholder(R.drawable.ic_baseline_replay_circle_filled_24)
                    .into(viewHolder.getImageView());

        });

    }

    @Override
    public int getItemCount() {
        return localPosts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;


        public ViewHolder(View view) {
            super(view);
            // Define click listener for the ViewHolder's View


            imageView = view.findViewById(R.id.post_image);
            imageView.setOnClickListener(this);

        }

        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition gives the row's current place in the adapter, so the post
                // looked up is the one shown now rather than the one from bind time.
                mClickListener.onItemClick(view, localPosts.get(getAdapterPosition()), imgUris.get(localPosts.get(getAdapterPosition()).getUploadTime()));

            }
        }
    }

    public PostModel getPost(int id) {
        return localPosts.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, PostModel postModel, Uri imgURI);
    }
}
