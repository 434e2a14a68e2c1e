/*
 * A launch screen that shows its layout and logs a Base64 SHA-1 hash of each signing certificate
 * of the app's package. It then starts TabMain and finishes itself, so Back does not return to it.
 */
package com.jalvivia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Activity_Splash extends Activity {

    /**
     * The JCA name "SHA" selects SHA-1. Base64.DEFAULT adds a trailing newline to each hash. A
     * missing package or algorithm is silently ignored.
     */
    public void hashKeys()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.jalvivia.android", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", hash);
                System.out.println("sssssssssssssss"+hash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hashKeys();

        Intent tabIntent = new Intent(Activity_Splash.this, TabMain.class);
        startActivity(tabIntent);
        finish();

    }
}
