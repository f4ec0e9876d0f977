/*
 * Restores the saved book language and last keywords from the default shared preferences, puts the
 * keywords back in the input box and runs that search at once, while the button reruns it with
 * whatever is typed. Each search opens the database, queries it, lets the adapter copy every row
 * into in-memory lists, then closes the cursor and database and saves the keywords for next time.
 * Tapping a result starts the Content activity with that row's id.
 */
package tw.org.miroria.android.lifestudydrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.BibleDatabase;

import java.util.ArrayList;

public class Search extends Activity {
	/**
	 * Built with the activity as its context; each search opens it and closes it again.
	 */
	BibleDatabase database = new BibleDatabase(this);
	
	ResultAdapter adapter;
	EditText searchInput;
	ListView resultList;
	private String language; 
	String[] columns = new String[] {"book_name", "cs", "content"};
	int[] itemIds = new int[] {R.id.item1, R.id.item2, R.id.item3};
	SharedPreferences prefs;
	
	public static class ViewHolder {
    	public TextView title;
    	public TextView snippet;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to "big5" when no language has been chosen and is handed to the database query
		// to pick which text is searched.
		language = prefs.getString("book_language", "big5");
        String searchData = prefs.getString("SearchData", "");
        searchInput = (EditText) findViewById(R.id.content);
        resultList = (ListView) findViewById(R.id.list);
        resultList.setOnItemClickListener(itemClickListener);
        
        Button search = (Button) findViewById(R.id.btn_search);
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String keywords = searchInput.getText().toString();
            	search(keywords);
            }
        });
        
        searchInput.setText(searchData);
        // An empty saved value makes search() do nothing, so the first launch shows an empty list.
        search(searchData);
    }
    
    /**
     * The id argument is what getItemId returns, the first column of the result row, and Content
     * receives it under the key "id".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView parent, View v, int position, long id) {
    		Intent intent = new Intent();
    		intent.setClass(Search.this, Content.class);
    		Bundle bundle = new Bundle();
    		bundle.putLong("id", id);
    		intent.putExtras(bundle);
    		startActivity(intent);
    		}
	};
    
    private void search(String keywords) {
    	// Null or empty keywords leave the list, the title and the saved keywords unchanged.
    	if(keywords != null && keywords.length() > 0) {
    		database.open();
    		Cursor cursor = database.search(language, keywords);
    		// The adapter constructor copies all rows, which is why the cursor can be closed a few
    		// lines later while the list still shows the results.
    		adapter = new ResultAdapter(this, cursor);
    		resultList.setAdapter(adapter);
    		adapter.notifyDataSetChanged();
    		// The count is read before the cursor is closed; with 12 rows the title ends in "
    		// 共12筆".
    		setTitle(getString(R.string.search) + " 共" + cursor.getCount() + "筆");
    		cursor.close();
    		database.close();
    		// Save search data
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("SearchData", keywords);
     		editor.commit();
    	}
    }
    
    /**
     * Keeps four parallel lists indexed by list position and never reads the cursor after its
     * constructor finishes.
     */
    private class ResultAdapter extends android.widget.BaseAdapter {
    	private LayoutInflater inflater;
    	private Cursor cursor;
    	private ArrayList ids 			= new ArrayList();
    	private ArrayList names 		= new ArrayList();
    	private ArrayList chapters		= new ArrayList();
    	private ArrayList contents		= new ArrayList();
    	
    	public ResultAdapter(Context context, Cursor cursor) {
    		super();
    		this.cursor = cursor;
    		inflater = LayoutInflater.from(context);
    		// Column name of Search result
    		int columnBookName	= this.cursor.getColumnIndexOrThrow("book_name");
    		int columnChapter 	= this.cursor.getColumnIndexOrThrow("chapter");
    		int columnContent	= this.cursor.getColumnIndexOrThrow("content");
    		this.cursor.moveToFirst();
			for (int i=0; i<this.cursor.getCount(); i++) {
				// getLong(0) takes the first column of the query as the row id, unlike the other
				// columns, which are looked up by name.
				ids.add(this.cursor.getLong(0));
				this.names.add(this.cursor.getString(columnBookName));

					// Wraps the chapter value, so chapter 3 is shown as "第3篇".
					this.chapters.add("第" + this.cursor.getString(columnChapter) + "篇");

				String content = this.cursor.getString(columnContent);
				// A 100-character verse keeps its first 70 characters plus "...", giving 73; text
				// of 70 characters or fewer is kept whole.
				if (content.length() > 70) {
					content = content.substring(0, 70) + "...";
				}
				this.contents.add(content);
				this.cursor.moveToNext();
			}
    	}
    	
		public int getCount() {return ids.size();}
		/**
		 * Returns a freshly inflated row view rather than the stored strings.
		 */
		public Object getItem(int position) {return getView(position, null, null);}
		public long getItemId(int position) {return (Long)ids.get(position);}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder; View view;
			// Inflates and tags a new row only when the list offers no recycled view; otherwise it
			// reuses the holder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.search_item, null);
				holder.title = (TextView) view.findViewById(R.id.item1);
				holder.snippet = (TextView) view.findViewById(R.id.item3);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Search result list
			holder.title.setText((String)this.names.get(position) + "\n" + (String)this.chapters.get(position));
			holder.snippet.setText((String)this.contents.get(position));
			return view;
		}
    }
}
