/*
 * Shows one image downloaded from a URL passed in the launching intent, with a progress dialog
 * during the download and a toast if no image comes back. onCreate sends both views' clicks to
 * onClick, starts a LoadImage task when the image URL extra is present, and keeps an optional
 * click-through URL. Tapping the image opens that URL through an ACTION_VIEW intent, and the close
 * button finishes the activity.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class FoodspecialImageActivity extends Activity implements View.OnClickListener {
    ImageView IvFoodofferimageimage;
    ImageButton Btclose;
    String browseurl;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // browseurl is only set when the intent carries an "imageclickurl" extra; without it a
            // tap does nothing.
            case R.id.IvFoodofferimageimage:
                if (browseurl != null) {
                    Intent browserintent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(browseurl));
                    startActivity(browserintent);
                }

                break;

            case R.id.IBFoodofferimageClose:
                finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodspecial_image);


        IvFoodofferimageimage = (ImageView) findViewById(R.id.IvFoodofferimageimage);
        Btclose = (ImageButton) findViewById(R.id.IBFoodofferimageClose);
        Btclose.setOnClickListener(this);
        IvFoodofferimageimage.setOnClickListener(this);

        if (getIntent().getStringExtra("foodspecialimageurl") != null) {
            new LoadImage().execute(getIntent().getStringExtra("foodspecialimageurl"));
        }

        if (getIntent().getStringExtra("imageclickurl") != null) {
            browseurl = getIntent().getStringExtra("imageclickurl");
        }
    }

    /**
     * Runs the download off the UI thread. onPreExecute shows the dialog, doInBackground fetches
     * and decodes, and onPostExecute, back on the UI thread, dismisses the dialog on both paths.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        ProgressDialog pDialog;
        Bitmap bitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FoodspecialImageActivity.this);
            pDialog.setMessage("Loading Image ....");
            pDialog.show();
        }

        protected Bitmap doInBackground(String... args) {
            // Any failure here lands in the catch and leaves bitmap null, whether the host is
            // unreachable or the content is not an InputStream. try-with-resources closes the
            // stream after decoding.
            try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result covers both a failed fetch and data that decodeStream could not parse.
            return bitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                IvFoodofferimageimage.setImageBitmap(bitmap);
                pDialog.dismiss();
            } else {
                pDialog.dismiss();
                Toast.makeText(FoodspecialImageActivity.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
