package com.jalvivia.android.app;

import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A FragmentActivity with the list calls of ListActivity, over the layout's @android:id/list,
 * so that a list screen can host support fragments.
 */
public class SupportListActivity extends FragmentActivity {

    public ListView getListView() {
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
