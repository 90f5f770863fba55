/*
 * Lists the user's media folders, one row per folder with its photo and video counts, and uploads
 * a photo picked on the device as a public photo. The pick starts from the upload button, or on
 * first creation from the startWithUpload argument. The picked Uri is uploaded through the API
 * with this fragment as the listener, and a successful upload reloads the folder list. The refresh
 * spinner stays on from the start of the upload until the reload answers or the upload fails.
 */
package com.soldadex.tyte.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.UploadResponse;
import com.soldadex.tyte.data.api.model.UserMediaResponse;
import com.soldadex.tyte.utils.FileUploadHelper;

/**
 * The user's own media: the folders with their photo and video counts, and the upload of a photo
 * picked on the device into the public folder.
 */
public class ProfileMediaFragment extends ListFragment implements TyteApi.UploadListener {
    static final String START_WITH_UPLOAD = "startWithUpload";
    /**
     * Lets onActivityResult tell this screen's photo pick from other results.
     */
    static final int REQUEST_PICK_PHOTO = 22010;

    ArrayAdapter<String> adapter;

    public ProfileMediaFragment() {
        // Marks the screen as refreshable, so ListFragment shows the host's refresh item for it.
        refreshable = true;
    }

    public static ProfileMediaFragment newInstance(boolean startWithUpload) {
        Bundle args = new Bundle();
        args.putBoolean(START_WITH_UPLOAD, startWithUpload);

        ProfileMediaFragment fragment = new ProfileMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.menu_my_media);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_profile_media;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on first creation, so a recreated screen does not open
        // the picker again.
        if (savedInstanceState == null && getArguments().getBoolean(START_WITH_UPLOAD)) {
            pickPhoto();
        }
    }

    @Override
    protected void initViews(View face) {
        super.initViews(face);
        face.findViewById(R.id.upload).setOnClickListener(v -> pickPhoto());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        onRefreshView(false);
    }

    /**
     * Without the storage permission it is asked for, as the chat does; the button is tapped again
     * after the grant.
     */
    void pickPhoto() {
        Intent i = FileUploadHelper.pickImageIntent();
        // A null intent leads to a permission request and no pick.
        if (i == null) {
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 22002);
            return;
        }
        startActivityForResult(i, REQUEST_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick, or a result without a Uri end here without
        // uploading.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // The spinner stays on through the upload. It is turned off by onUploadFinished on
        // failure, or by the reload on success.
        setRefreshing(true);
        SoldaDex.API().uploadMedia(data.getData(), TyteApi.MediaType.PHOTO, TyteApi.PrivacyMode.Public, false, this);
    }

    @Override
    public void onRefreshView(boolean fromUser) {
        setShowError(false);
        setRefreshing(true);
        SoldaDex.API().getUserMedia(response -> {
            if (getView() == null) return;
            setRefreshing(false);
            adapter.clear();
            // A missing folder list leaves the list empty and shows no error.
            if (response.folders == null) return;
            for (UserMediaResponse.Folder folder : response.folders) {
                // Each row is the usermedia_folder string filled with the folder's name, photo
                // count and video count.
                adapter.add(getString(R.string.usermedia_folder, folder.name, folder.photos, folder.videos));
            }
        }, error -> {
            if (getView() == null) return;
            setRefreshing(false);
            renderConnectionError();
        });
    }

    @Override
    public void onUploadProgressed(@NonNull Uri uri, long numBytesUploaded, long totalNumBytes) {
    }

    @Override
    public void onUploadFinished(@NonNull Uri uri, @Nullable UploadResponse response, @Nullable Error error) {
        // The upload may finish after the view is gone. In that case nothing is shown.
        if (getView() == null) return;
        if (response == null || response.hasError()) {
            setRefreshing(false);
            // A server error shows the server's message. A missing response shows the generic
            // failure text.
            Toast.makeText(getActivity(), response != null ? response.error.message : getString(R.string.usermedia_upload_failed), Toast.LENGTH_LONG).show();
            return;
        }
        // The reload picks up the new photo in the counts and turns the spinner off.
        onRefreshView(false);
    }
}
