package com.jalvivia.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivia.android.common.SkyDroidWebViewClient;

/**
 * A simple fragment subclass that shows a course's tee time page.
 * Activities that contain this fragment must implement the
 * {@link TeeTimeWebView.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TeeTimeWebView#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TeeTimeWebView extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_COURSE_NAME = "courseName";
    private static final String ARG_TEE_TIME_URL = "teeTimeUrl";
	private static final String ARG_PHONE_NUMBER = "phoneNumber";

    private String courseName;
    private String teeTimeUrl;
	private String phoneNumber;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param courseName name shown in the header.
     * @param teeTimeUrl page loaded in the web view.
     * @param phoneNumber number dialed by the phone button.
     * @return A new instance of fragment TeeTimeWebView.
     */
    public static TeeTimeWebView newInstance(String courseName, String teeTimeUrl, String phoneNumber) {
        // Values travel through the arguments bundle, which onCreate reads back, rather than
        // through fields set here.
        TeeTimeWebView fragment = new TeeTimeWebView();
        Bundle args = new Bundle();
        args.putString(ARG_COURSE_NAME, courseName);
        args.putString(ARG_TEE_TIME_URL, teeTimeUrl);
	    args.putString(ARG_PHONE_NUMBER, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public TeeTimeWebView() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement the listener. Any other host fails here at attach time instead
        // of later on the back button.
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay null.
        if (getArguments() != null) {
            courseName = getArguments().getString(ARG_COURSE_NAME);
            teeTimeUrl = getArguments().getString(ARG_TEE_TIME_URL);
	        phoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
        }
    }

    /**
     * Passing false for attachToRoot leaves adding the view to the container, so it is not
     * attached twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tee_time_web_view, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onTeeTimeWebViewBackButtonPressed(Fragment fragment);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment holds no reference to a detached host.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the page is reloaded from teeTimeUrl each time the fragment
        // is started again.
        WebView webView = (WebView) getView().findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new SkyDroidWebViewClient(getActivity()));

        webView.setWebChromeClient(new WebChromeClient() {
            // Passing false for retain means the grant is not remembered, so every later request
            // from the page comes back here.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grant geolocation to the page without prompting
                callback.invoke(origin, true, false);
            }
        });

        webView.loadUrl(teeTimeUrl);
        webView.requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView headerView = (TextView) view.findViewById(R.id.tvCourse);
        TextView backButton = (TextView) view.findViewById(R.id.tvBack);

        headerView.setText(courseName);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTeeTimeWebViewBackButtonPressed(TeeTimeWebView.this);
            }
        });

	    LinearLayout phoneButton = (LinearLayout) view.findViewById(R.id.phoneButton);
	    phoneButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed. An empty or null number just logs.
				if(!TextUtils.isEmpty(phoneNumber)) {
					// Perform action on click
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
							"tel", phoneNumber, null));
					startActivity(callIntent);
				}
				else {
					//If button press and number was not found.
					Log.e("No Number","No Number Found");
				}
		    }
	    });
    }
}
