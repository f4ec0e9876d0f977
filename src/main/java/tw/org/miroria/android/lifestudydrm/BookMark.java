/*
 * Lists saved bookmarks for the current "book_language". BookmarkAdapter copies the BibleDatabase
 * cursor into in-memory lists, so the database can be closed right after loading. Tapping a row
 * opens Content with the bookmark's row id. A long press shows a context menu whose delete item
 * removes the bookmark, reloads the list into a fresh adapter and shows a toast. onClickShowMenu
 * lets a view click open the options menu.
 */
package tw.org.miroria.android.lifestudydrm;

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

import common.BibleDatabase;

import java.util.ArrayList;

public class BookMark extends Activity{
	
	private ListView listView;
	private String language;
	private BookmarkAdapter adapter;
	/**
	 * The id given here comes from BookmarkAdapter.getItemId, which is the cursor's first column,
	 * and is passed on as "id".
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View V, int position, long id) {
			Intent intent = new Intent();
			
			//------啟動第二支-------
			 
			// 顯示經文                                                             
			intent.setClass(BookMark.this, Content.class);
			Bundle bundle = new Bundle();
			                                                         
			bundle.putLong("id", id);     
			                                    
			intent.putExtras(bundle);    
	                                       
			 BookMark.this.startActivity(intent); 
			// -------------------  
		}
	};
	
	public void showOptionsMenu(){
		this.openOptionsMenu();
	}
	
	public void onClickShowMenu( View view )
	{
		showOptionsMenu();
	}


	/**
	 * The pressed row's position is mapped through the adapter's id list. super is called for
	 * every item, including delete.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		long id=0;
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		id = adapter.getItemId(adapterMenuInfo.position);

		if (item.getItemId() == R.id.delete) {
			//刪除書籤
			BibleDatabase bibleDb = new BibleDatabase(BookMark.this);
			bibleDb.open();

			bibleDb.deleteBookmark(id);
			Cursor c = bibleDb.getBookmarks(language);
			// A new adapter is built instead of editing the old one, because the adapter reads its
			// rows only once, in its constructor.
			adapter = new BookmarkAdapter(BookMark.this,c);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			c.close();

			bibleDb.close();
			Toast.makeText(getApplicationContext(), getString(R.string.bookmark_has_del),  Toast.LENGTH_SHORT).show();
			
		}
		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_mark);	
		this.setTitle( getString(R.string.bookmark) );

		// 選哪一種譯本 take from the setting
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
		language = pre.getString("book_language", "big5");

		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(itemClickListener);

		BibleDatabase bibleDb = new BibleDatabase(BookMark.this);
		bibleDb.open();
		//顯示書籤清單
		Cursor c = bibleDb.getBookmarks(language);
		adapter = new BookmarkAdapter(BookMark.this,c);
		listView.setAdapter(adapter);
		
		// Closing here works because the adapter constructor has already copied every row.
		c.close();
		bibleDb.close();
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu,View V,ContextMenu.ContextMenuInfo menuInfo){
				MenuInflater inflater =getMenuInflater();
				inflater.inflate(R.menu.book_mark_menu,menu);
			}
		});		


	}
	

	
	/**
	 * Keeps parallel lists indexed by list position: id, name, chapter label and shortened
	 * content.
	 */
	private class BookmarkAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Cursor cursor;
		
		//note: ArrayList沒作限制,但應不可取用過多的記憶體空間
		private ArrayList ids = new ArrayList();
		private ArrayList names= new ArrayList();
		private ArrayList chapters= new ArrayList();
		private ArrayList contents = new ArrayList();
		
		// 利用建構元,取得書籤之內容
		public BookmarkAdapter(Context context,Cursor c) {
			cursor=c;
			inflater = LayoutInflater.from(context);
			
			// getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any of
			// these columns.
			int indexName = cursor.getColumnIndexOrThrow("name");		
			int indexChapter = cursor.getColumnIndexOrThrow("chapter");		
			int indexContent= cursor.getColumnIndexOrThrow("content");
			
			cursor.moveToFirst(); // 從頭開始
			String content;
			// With an empty cursor the count is 0, so the loop never reads a row.
			for (int index =0 ; index < cursor.getCount(); index ++) {
				ids.add(cursor.getLong(0));
				names.add(cursor.getString(indexName));
				// The chapter label is the cursor's chapter value between fixed leading and
				// trailing strings.
				chapters.add("\u7b2c"+ cursor.getString(indexChapter)+"\u7bc7");
				
				content = cursor.getString(indexContent);
				// Content longer than 70 characters keeps its first 70 plus "...". A 100-character
				// entry becomes 73 characters.
				if(content.length()>70)
					content = content.substring(0, 70)+"...";
				contents.add(content)	;
				
				cursor.moveToNext();
			}
			
		}
		
		public int getCount() {
			return ids.size();
		}

		public Object getItem(int position) {
			// Returns a newly inflated row view rather than the bookmark data.
			return getView(position,null,null);
		}

		public long getItemId(int position) {
			// The raw list holds Long values boxed from getLong, so the cast unboxes them.
			return (Long) ids.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v;
			// A recycled row already carries its ViewHolder tag, which avoids repeated
			// findViewById calls.
			if(convertView==null){
				holder=new ViewHolder();
				// Reuses the search_item layout, with item1 as the title and item3 as the detail.
				v = inflater.inflate(R.layout.search_item,null);			
				holder.title=(TextView)v.findViewById(R.id.item1);
				holder.detail=(TextView)v.findViewById(R.id.item3);				
				v.setTag(holder);
				
			}else{
				holder=(ViewHolder)convertView.getTag();
				v=convertView;				
			}
			
			holder.title.setText((String)names.get(position) +"\n"+	(String)chapters.get(position));

			holder.detail.setText((CharSequence) contents.get(position));

			
			return v;
			
		}
	
	}


	
	/**
	 * Caches a row's two TextViews on the view's tag for getView to reuse.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView detail;
	}

	

	
}
