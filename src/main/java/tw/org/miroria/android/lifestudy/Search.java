package tw.org.miroria.android.lifestudy;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.miroria.android.lifestudydrm.R;

public class Search extends Activity {
	EditText contentEt;
	DBAdapter db = new DBAdapter(this);
	ListView list;
	SearchAdapter mAdapter;
	String[] from = new String[] { "book_name", "cs", "content" };
	int[] to = new int[] { R.id.item1, R.id.item2, R.id.item3 };
	private String language;
	SharedPreferences prefs;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		language = prefs.getString("book_language", "big5");
		String SearchData = prefs.getString("SearchData", "");
		contentEt = (EditText) this.findViewById(R.id.content);
		list = (ListView)findViewById(R.id.list);
		list.setOnItemClickListener(OI);
		Button btn_search = (Button) this.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString(); //取得輸入字串
				SearchContent(content);  
			}
		});
		contentEt.setText(SearchData); //設定搜尋內容最後一次的資料
		SearchContent(SearchData); //進行初次搜尋
	}
	
	
	/** 進行搜尋作業 */
	private void SearchContent(String content) {
		// Empty or null input does nothing, so opening with no saved query leaves the list empty
		// and the title unchanged.
		if ((content != null) && (content.length() > 0)) {
			db.open(); //開啟資料庫
			Cursor cur = db.getSearch(language, content); //從資料庫取得搜尋資料
			mAdapter = new SearchAdapter(this, cur); //利用自定SearchAdapter將資料丟到listView
			list.setAdapter(mAdapter); //將mAdapter指定給list
			mAdapter.notifyDataSetChanged(); //更新資料
			// The count is read before the cursor is closed below.
			setTitle(getString(R.string.search) + " 共" + cur.getCount() +"筆"); //設定搜尋筆數
			// Closing is safe only because SearchAdapter has already copied every row; a later
			// read through mCursor would fail.
			cur.close(); //關閉Cursor
			db.close(); //關閉db
			// The query is saved only when it is non-empty, and onCreate reloads and reruns it the
			// next time the screen opens.
			SharedPreferences.Editor PE = prefs.edit(); //把搜尋字串存入偏好設定(記錄)
			PE.putString("SearchData", content); //記錄最後一次的搜尋字串
			PE.commit();
		}
	}
	
	//假如按下了搜尋裡面的資料會做以下的動作
	private AdapterView.OnItemClickListener  OI =new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(Search.this, Content.class);
			//传送参数
			Bundle bundle = new Bundle();
			// The id reaching this listener is what getItemId returned, the value from column 0,
			// not the list position.
			bundle.putLong("id", id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	/** SearchAdapter Search List Class */
	private class SearchAdapter extends BaseAdapter {
		private ArrayList<Long> content_id = new ArrayList<Long>();
		private ArrayList<String> book_name = new ArrayList<String>();
		private ArrayList<String> cs = new ArrayList<String>();
		private ArrayList<String> content = new ArrayList<String>();
		private LayoutInflater mInflater;
		private Cursor mCursor;
		
		/** 自Cursor 取得資料*/
		public SearchAdapter(Context ctx, Cursor cursor) {
			mCursor = cursor;
			mInflater = LayoutInflater.from(ctx); //取得LayoutInflater
			
			// getColumnIndexOrThrow makes a query missing any of these columns fail here rather
			// than showing blank rows.
			int colBookName = mCursor.getColumnIndexOrThrow("book_name");
			int colChapter = mCursor.getColumnIndexOrThrow("chapter");
			int colContent = mCursor.getColumnIndexOrThrow("content");
			String temp;
			
			// All rows are copied into the lists here, so the cursor can be closed right after the
			// adapter is built.
			mCursor.moveToFirst(); //移動到第一筆資料
			for (int i = 0; i < mCursor.getCount(); i++) {
				// Column 0 is read as the row id; getItemId returns it, and the click listener
				// passes it to Content as "id".
				content_id.add(mCursor.getLong(0));	// id
				book_name.add(mCursor.getString(colBookName));	// title
				// The chapter value is wrapped as "第…篇" and shown on a second line under the book
				// name.
				cs.add("第" + mCursor.getString(colChapter) + "篇");
				temp = mCursor.getString(colContent);
				// Snippets longer than 70 characters are cut to 70 and get "...", so a
				// 100-character row shows 73 characters.
				if (temp.length() > 70) {
					temp = temp.substring(0, 70);
					temp += "...";
				}
				content.add(temp);
				
				mCursor.moveToNext(); //移動到下一筆
			}//end for
		}
		
		/** 取得陣列大小 */
		public int getCount() {
			return content_id.size();
		}
		
		/** 自getView 取得SearchAdapter item*/
		public Object getItem(int position) {
			// This builds a new row view with no parent instead of returning the stored data.
			return getView(position, null, null);
		}
		
		/** 取得item ID */
		public long getItemId(int position) {
			return content_id.get(position);
		}
		
		/** 顯示搜尋結果的項目 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.  ViewHolder指标保持对子视图的引用，以避免在每个附加的调用findViewById()查询  ViewHolder
			ViewHolder holder;
			
			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				
				// Creates a ViewHolder and store references to the two children views  创建一个ViewHolder并存储对其中的两个子视图
				// we want to bind data to.
				convertView = mInflater.inflate(R.layout.search_item, null);
				// Only item1 and item3 are bound; the cs text is merged into item1, so item2 is
				// never filled.
				holder.textView1 = (TextView) convertView.findViewById(R.id.item1);
				holder.textView3 = (TextView) convertView.findViewById(R.id.item3);
				
				convertView.setTag(holder); //存放ViewHolder
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.  
				// 把ViewHolder返回取得快速访问文本视图
			    holder = (ViewHolder) convertView.getTag();
			}
			
			// Bind the data efficiently with the holder. 使数据有效地与holder绑定在一起。
			holder.textView1.setText(book_name.get(position) + "\n" + cs.get(position));
			holder.textView3.setText(content.get(position));
			return convertView;
		}
	}

	public static class ViewHolder {
	    public TextView textView1;
	    public TextView textView3;
	}
}
