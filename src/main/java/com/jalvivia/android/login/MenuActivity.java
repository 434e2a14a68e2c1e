/*
 * Shows a menu list built from MenuBean entries through DrawerAdapter, together with an ad image
 * loaded by AdvertisingHelper. Clicks at positions 0 to 3 open GPS status, preferences, the info
 * screen and a privacy page in a browser. Each choice starts its target and finishes this
 * activity. The fifth entry is the footer row and has no click action.
 */
package com.jalvivia.android.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalvivia.dialogs.AdvertisingHelper;
import com.jalvivia.android.EditPreferences;
import com.jalvivia.android.GpsStatusActivity;
import com.jalvivia.android.InfoScreen;
import com.jalvivia.android.R;

import java.util.ArrayList;

public class MenuActivity extends Activity implements OnItemClickListener {

	ListView lvMenu;
	DrawerAdapter adapter;
	ArrayList<MenuBean> listMenu;

	private void prepareMenu() {
		listMenu = new ArrayList<MenuBean>();
		listMenu.add(new MenuBean(R.drawable.ic_gps, getString(R.string.gps)));
		listMenu.add(new MenuBean(R.drawable.ic_settings, getString(R.string.settings)));
		listMenu.add(new MenuBean(R.drawable.ic_trans, getString(R.string.help)));
		listMenu.add(new MenuBean(R.drawable.ic_trans, getString(R.string.privacy)));
		// DrawerAdapter matches this exact title to draw the footer, so the two strings must stay
		// identical.
		listMenu.add(new MenuBean(R.drawable.ic_trans, "tvMenufootertextview"));
		if (adapter == null) {
			adapter = new DrawerAdapter(this, listMenu);
			lvMenu.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		lvMenu = (ListView) findViewById(R.id.lvMenu);
		lvMenu.setOnItemClickListener(this);
		// Must follow the lookup of lvMenu, since prepareMenu attaches the adapter to it.
		prepareMenu();
		ImageView adImageView = (ImageView) findViewById(R.id.adImageView);
		AdvertisingHelper.loadAd(this, adImageView, "large", "Menu");
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the add order in prepareMenu, so reordering that list requires changing
		// these cases; position 4, the footer, matches no case.
		switch (position) {
		case 0:
		{
			Intent intent = new Intent(this,
					GpsStatusActivity.class);
			startActivity(intent);
			// Finishing removes the menu from the back stack, so Back from the target does not
			// return here.
			finish();
			break;
		}
		case 1:
		{
			Intent settings = new Intent(this,
					EditPreferences.class);
			startActivity(settings);
			finish();
			break;
		}
		case 2:
		{
			Intent intent = new Intent(this,
					InfoScreen.class);
			startActivity(intent);
			finish();
			break;
		}
		case 3:
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.golfapp.example/privacy_policy.php"));
			startActivity(intent);
			finish();
			break;
		}
		}
	}
}
