/*
 * Previews an image picked elsewhere and publishes it as a post. The image arrives as a content
 * Uri in the arguments and is decoded into a Bitmap for the preview. The upload button compresses
 * it to JPEG and stores it in Firebase Storage; only when that upload succeeds are the title and
 * description written to the Realtime Database. One millisecond timestamp names both the storage
 * file and the database key, which ties the picture to its text, and on success the container
 * switches to ProfileFragment.
 */
package com.quaverex.urbexguidepremium;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

public class CreatePostFragment extends Fragment {
    ImageView imageView;
    Button uploadBtn;
    StorageReference storageRef;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records in shared preferences which screen is showing: fragmentName Profile and
        // fragmentNameP createPost, each through its own asynchronous apply.
        SharedPreferences currentFragment = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        currentFragment.edit().putString("fragmentName", "Profile").apply();
        currentFragment.edit().putString("fragmentNameP", "createPost").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_post, container, false);

        imageView = view.findViewById(R.id.prev_img);
        uploadBtn = view.findViewById(R.id.upload_btn);

        storageRef = FirebaseStorage.getInstance().getReference();

        // The caller must set the arguments; without them this line throws.
        Uri uri = getArguments().getParcelable("p_bitmap");  // image uri passed in the fragment arguments
        Bitmap selectedImageBitmap = null;
        try {
            // A read failure leaves the bitmap null; the preview then shows nothing and
            // uploadImage refuses to upload.
            selectedImageBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageView.setImageBitmap(selectedImageBitmap);

        // Copied into an effectively final local because the click lambda cannot capture the
        // reassigned variable.
        Bitmap finalSelectedImageBitmap = selectedImageBitmap;
        uploadBtn.setOnClickListener(v -> uploadImage(finalSelectedImageBitmap,
                    view.findViewById(R.id.et_title), view.findViewById(R.id.et_description)));

        return view;
    }

    private void uploadImage(Bitmap bitmap, EditText title, EditText description) {
        // The picked image could not be read, so there is nothing to upload.
        if (bitmap == null) {
            Toast.makeText(getContext(), R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
            return;
        }
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.uploading00));
        pd.setCancelable(false);
        pd.show();

        // Read once and used both for the file name postimgs/<millis>.jpg and for the key
        // posts/<uid>/<millis>, so the two always match.
        String currentTime = String.valueOf(System.currentTimeMillis());

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance("https://app-default-rtdb.example");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 85 of 100 trades some detail for a smaller upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        byte[] data = baos.toByteArray();

        StorageReference imgRef = storageRef.child("postimgs/"+currentTime+".jpg");
        UploadTask uploadTask = imgRef.putBytes(data);
        uploadTask
                .addOnSuccessListener(taskSnapshot -> {
                    // Throws if no user is signed in, since the post is filed under the user's
                    // uid.
                    FirebaseUser currentUser = Objects.requireNonNull(mAuth.getCurrentUser());
                    String currentUserStr = currentUser.getUid();
                    DatabaseReference postRef = database.getReference("posts").child(currentUserStr).child(currentTime);
                    // Both field writes are started without waiting on them, so the dialog closes
                    // and the screen changes before they are confirmed.
                    postRef.child("title").setValue(title.getText().toString().trim());
                    postRef.child("description").setValue(description.getText().toString().trim());
                    pd.dismiss();
                    // A screen left meanwhile (e.g. rotated) has no activity to show the profile in;
                    // one sent to the background has saved its state and shows the profile on return.
                    if (isAdded()) {
                        ProfileFragment profileFragment = new ProfileFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, profileFragment).commitAllowingStateLoss();
                    }

                }).addOnCanceledListener(() -> pd.dismiss())
                .addOnFailureListener(e -> {
                    pd.dismiss();
                    // Takes the dialog's context because the fragment may already be detached when
                    // the failure arrives, and then getContext() is null.
                    Toast.makeText(pd.getContext(), R.string.an_error_occurred, Toast.LENGTH_SHORT).show();
                });
    }
}
