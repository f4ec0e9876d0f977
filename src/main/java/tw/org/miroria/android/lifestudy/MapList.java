/*
 * Shows the names in the maplist string array as a plain list and opens MapView for the row that
 * is tapped.
 */
package tw.org.miroria.android.lifestudy;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import tw.org.miroria.android.lifestudydrm.R;

/**
 * Lists the maps of R.array.maplist; a tap opens MapView with the map's 1-based "id".
 */
public class MapList extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.maplist)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, MapView.class);
		Bundle bundle = new Bundle();
		// List positions start at 0 but MapView receives a 1-based id, so the first row sends id
		// 1.
		bundle.putInt("id", position + 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
