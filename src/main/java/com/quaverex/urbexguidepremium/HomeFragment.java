/*
 * Builds a newest-first feed of posts from followed users. After a one-shot read of follows/<uid>,
 * it starts a separate one-shot read of posts/<followedUid> for each followed user. Each reply
 * appends its posts to the shared postModels list, re-sorts the whole list and refreshes the
 * adapter, so the feed grows as replies arrive in any order. Read errors are ignored, and a user
 * who follows nobody sees an empty list.
 */
package com.quaverex.urbexguidepremium;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverex.urbexguidepremium.adapter.PostListAdapter;
import com.quaverex.urbexguidepremium.models.PostModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

/** Home fragment calls divers users (by follows userIDs) and show their posts sorted by date */
public class HomeFragment extends Fragment {
    RecyclerView recyclerView;
    PostListAdapter postListAdapter;
    /**
     * Owned by the fragment and given to the adapter; the listeners append to it and then notify
     * the adapter.
     */
    ArrayList<PostModel> postModels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences currentFragment = getActivity().getSharedPreferences("currentFragment", Context.MODE_PRIVATE);
        currentFragment.edit().putString("fragmentName", "Home").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = view.findViewById(R.id.recycler_view_posts);
        recyclerView.setAdapter(postListAdapter = new PostListAdapter(postModels, getContext(), getActivity()));

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance("https://app-default-rtdb.example");

        DatabaseReference postRef = database.getReference("posts");
        DatabaseReference followRef = database.getReference("follows");

        // Throws if no user is signed in, since both reads are keyed by the user's uid.
        FirebaseUser currentUser = Objects.requireNonNull(mAuth.getCurrentUser());
        String currentUserStr = currentUser.getUid();

        followRef.child(currentUserStr).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Iterable<DataSnapshot> follows = snapshot.getChildren();
                for (DataSnapshot snap : follows) {
                    // Each child key of follows/<uid> is taken as a followed user's id; the value
                    // stored under it is not read.
                    postRef.child(snap.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            Iterable<DataSnapshot> userPosts = dataSnapshot.getChildren();
                            for (DataSnapshot s : userPosts) {
                                postModels.add(new PostModel(s.getKey(), snap.getKey(), s.child("title").getValue(String.class),
                                        s.child("description").getValue(String.class)));
                            }

                            // Swapping the arguments gives descending order, compared as numbers:
                            // for lhs "99" and rhs "200", Long.compare(200, 99) is 1, so "200"
                            // comes first, where a string comparison would have put "99" first.
                            Collections.sort(postModels, new Comparator<PostModel>() {
                                @Override
                                public int compare(PostModel lhs, PostModel rhs) {
                                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                                    return Long.compare(Long.parseLong(rhs.getUploadTime()), Long.parseLong(lhs.getUploadTime()));
                                }
                            });

                            // Redraws the whole list, since sorting can move any item.
                            postListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return view;
    }
}
