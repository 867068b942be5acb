package com.evnelio.homeowner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.R;
import com.squareup.picasso.RequestCreator;

import app.api.ApiServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows a fullscreen photo
 * NOTE: This class can be started with either an imageName and fieldId combination or an image bitmap file,
 * (DO NOTE: that this class expects the image name as returned by the api as a param, not the full url).*/
public class ImagePreviewActivity extends AppCompatActivity {
    /**
     * The name and field-id keys are used for both the intent extras and the saved instance state.
     * The bitmap file is read only from the intent.
     */
    private static final String ARG_IMAGE_NAME = "arg_image_name";
    private static final String ARG_FIELD_ID = "arg_field_id";
    private static final String IMAGE_FILE_BITMAP = "image_bitmap_file";
    private long fieldId;
    private String imageName;
    private Bitmap bitmap;
    private ImageView fullscreenImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        fullscreenImage = (ImageView) findViewById(R.id.image_fullscreen);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.image_preview_progressbar);

        //Restores the instance state and reloads the image.
        if (savedInstanceState != null)
        {
            // Restore value of members from saved state
            if (savedInstanceState.containsKey(ARG_IMAGE_NAME)) {
                imageName = savedInstanceState.getString(ARG_IMAGE_NAME);
            }
            if (savedInstanceState.containsKey(ARG_FIELD_ID)) {
                fieldId = savedInstanceState.getLong(ARG_FIELD_ID);
            }
            // The image name and field id come from the saved state, because onSaveInstanceState
            // saves nothing else; the bitmap file is read again from the intent.
            if (getIntent().hasExtra(IMAGE_FILE_BITMAP)) {
                File imageFile = (File) getIntent().getExtras().get(IMAGE_FILE_BITMAP);
                if (imageFile != null) {
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                }
            }
            loadImage();
        }
        else if (getIntent().getExtras() != null){
            if (getIntent().hasExtra(ARG_IMAGE_NAME)) {
                imageName = getIntent().getStringExtra(ARG_IMAGE_NAME);
            }

            if (getIntent().hasExtra(ARG_FIELD_ID)) {
                fieldId = getIntent().getLongExtra(ARG_FIELD_ID, 0);
            }

            if (getIntent().hasExtra(IMAGE_FILE_BITMAP)) {
                File imageFile = (File) getIntent().getExtras().get(IMAGE_FILE_BITMAP);
                FileInputStream fis = null;

                BitmapFactory.Options bitOp = new BitmapFactory.Options();
                // ARGB_8888 decodes the image at four bytes per pixel.
                bitOp.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    if (imageFile != null) {
                        fis = new FileInputStream(imageFile);
                        bitmap = BitmapFactory.decodeStream(fis, null, bitOp);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A missing file ends onCreate early, leaving the image view empty.
                    return;
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Started by name and field id: the photo is loaded from the server.
            loadImage();
        }
        if (bitmap != null) {
            fullscreenImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Builds the URL from R.string.image_url using the base URL, the field id and the encoded
     * name. The screen size is appended as a query, so a 1080x1920 screen adds
     * "?maxWidth=1080&maxHeight=1920". The query is added after encoding so that "?" and "&" stay
     * literal.
     */
    private void loadImage() {
       String imageUrl = null;

        // Started from a bitmap file only, there is no image name to load
        if (imageName == null) {
            return;
        }

        try {
            imageUrl = String.format(
                    getString(R.string.image_url),
                    ApiServices.getInstance().baseUrl,
                    fieldId,
                    URLEncoder.encode(imageName, "UTF-8") +"?maxWidth="+ AndroidUiUtils.getScreenWidth((Context) this)+"&maxHeight="+AndroidUiUtils.getScreenHeight((Context) this) );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding throws, imageUrl stays null and nothing is requested.
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator requestCreator = ApiServices.getPicasso().load(imageUrl);
            requestCreator.fit();
            requestCreator.centerInside();
            requestCreator.noFade();
            requestCreator.into(fullscreenImage);
        }
    }

    /**
     * The decoded bitmap and its file are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save out member values to the instance state
        savedInstanceState.putString(ARG_IMAGE_NAME, imageName);
        savedInstanceState.putLong(ARG_FIELD_ID, fieldId);
    }

}
