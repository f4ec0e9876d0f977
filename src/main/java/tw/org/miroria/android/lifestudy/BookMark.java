/*
 * Lists the bookmarks for the preferred language. BookMarkAdapter copies every cursor row into
 * parallel lists, so the cursor closes right after construction. A tap sends the row's content id,
 * from getItemId, to Content. A long press shows a menu whose delete action removes that bookmark
 * by the same id, then re-reads the list and installs a new adapter.
 */
package tw.org.miroria.android.lifestudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tw.org.miroria.android.lifestudydrm.R;

public class BookMark extends Activity 
{
	private BookMarkAdapter mAdapter;
	private ListView list ;
	/**
	 * The same preference key and default as the book index, so the bookmark query filters by the
	 * chosen language.
	 */
	private String language;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_mark);
		
		this.setTitle(getString(R.string.bookmark));
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    language = prefs.getString("book_language", "big5");    	
	    
		list = (ListView) findViewById(R.id.list);   
		list.setOnItemClickListener(OI);
		
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cur = db.getBookMark(language);
		mAdapter = new BookMarkAdapter(this, cur);
		// The adapter has already copied every row, so the cursor can close before the list is
		// shown.
		cur.close();
		
		list.setAdapter(mAdapter);
		db.close();

		// Inflates the menu that holds the delete item handled in onContextItemSelected.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo)
			{
				MenuInflater mi = getMenuInflater();  
				mi.inflate(R.menu.book_mark_menu, menu); 	
			}
		});
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{		
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed position becomes the bookmark's content id through the adapter.
		long id = mAdapter.getItemId(info.position);

		
		switch (item.getItemId())
		{
		    case R.id.delete:  
		    	DBAdapter db = new DBAdapter(this);
				db.open();				
				db.delBookMark(id);
				Cursor cur = db.getBookMark(language);
				// A fresh adapter is built from a new query, so the list drops the deleted row.
				mAdapter = new BookMarkAdapter(this, cur);
				cur.close();
				list.setAdapter(mAdapter);     
				mAdapter.notifyDataSetChanged();
				db.close();
				Toast.makeText(getApplicationContext(),getString(R.string.bookmark_has_del),Toast.LENGTH_SHORT).show();
		        
		        break;
		}
		// Every item, handled or not, still goes through the superclass, and its result is
		// returned.
		return super.onContextItemSelected(item);
    }
	
	

	
	private AdapterView.OnItemClickListener OI = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
		{
			Intent intent = new Intent();	
			intent.setClass(BookMark.this, Content.class);	
			Bundle bundle = new Bundle();
			// The id is the value getItemId returned for this row, which is the content id from
			// column 0.
			bundle.putLong("id", id);
			intent.putExtras(bundle);	
			startActivity(intent);				
		}
	};
	
	/**
	 * Holds four lists kept in step by index, one entry per bookmark row, so position i refers to
	 * the same row in each.
	 */
	private class BookMarkAdapter extends BaseAdapter 
    {
		private ArrayList<Long> content_id = new ArrayList<Long>();
		private ArrayList<String> book_name = new ArrayList<String>();
		private ArrayList<String> cs = new ArrayList<String>();
		private ArrayList<String> content = new ArrayList<String>();		
				
		private Cursor mCursor;
	    private LayoutInflater mInflater;

	
	    public BookMarkAdapter(Context ctx, Cursor cursor) 
	    {
	    	mCursor = cursor;
	        mInflater = LayoutInflater.from(ctx);
	        
	        int b_index = mCursor.getColumnIndexOrThrow("name");	        
	        int c_index = mCursor.getColumnIndexOrThrow("chapter"); 
	        int content_index = mCursor.getColumnIndexOrThrow("content");
	        
	        // getCount is read on each pass, and the cursor moves forward once per row from the
	        // first.
	        mCursor.moveToFirst();
	        for(int i=0;i<mCursor.getCount();i++)
	        {
	        	// Column 0 is taken as the content id, and getItemId returns it.
	        	content_id.add(mCursor.getLong(0));
	        	book_name.add(mCursor.getString(b_index));
	        	// The chapter number is wrapped in the Chinese ordinal pattern for display.
	        	cs.add("第" + mCursor.getString(c_index) + "篇");
	        	String temp = mCursor.getString(content_index);
	        	// Texts longer than 70 characters are cut to 70 with "..." added, so 100
	        	// characters become 73.
	        	if (temp.length() > 70)
	        		temp = temp.substring(0,70) +"...";
	        	content.add(temp);
	        	mCursor.moveToNext();
	        }
	     }

	
		    public int getCount() 
		    {
		    	return content_id.size();
		    }
	
		    public Object getItem(int position) 
		    {
		    	return getView(position,null,null);
		    }
	
		    /**
		     * Returns the stored content id, not the position; both the click and delete paths
		     * rely on this.
		     */
		    public long getItemId(int position) 
		    {
		    	return content_id.get(position);
		    }	    
		    
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {
		    		ViewHolder holder;
		    		
				    // When convertView is not null, we can reuse it directly, there is no need
				    // to re-inflate it. We only inflate a new View when the convertView supplied
				    // by ListView is null.
		            if (convertView == null) 
		            {
		                // Only the item1 and item3 views of the shared search_item layout are
		                // filled.
		                convertView = mInflater.inflate(R.layout.search_item, null);
		                
		                // Creates a ViewHolder and stores references to the child views
		                
		                holder = new ViewHolder();
		                holder.textView1 = (TextView) convertView.findViewById(R.id.item1);
		                holder.textView3 = (TextView) convertView.findViewById(R.id.item3);
		                
		                convertView.setTag(holder);
		                
		             }
		             else
		             {
				     	    // Get the ViewHolder back to get fast access to the TextViews.
							holder = (ViewHolder) convertView.getTag();			             
		             }
		             
		             // Fill the list item with the data of the current position
     
		             holder.textView1.setText(this.book_name.get(position)+ "\n" +this.cs.get(position));
		             holder.textView3.setText(this.content.get(position));


		        return convertView;
		    }	    
    }
	
	/**
	 * Caches the two text views of one list row in its tag.
	 */
	public static class ViewHolder 
	{
        public TextView textView1;
        public TextView textView3;
	}	
	
}
