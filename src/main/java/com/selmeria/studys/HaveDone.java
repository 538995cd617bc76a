/*
 * Lists finished reminders from user_done, newest first, through a SimpleAdapter over a list of
 * maps. Tapping an entry opens EditTime with its text, its time and click_key "click_havedone". A
 * rightward fling on the layout or the list goes to NoteActivity. onTouch passes the touch events
 * to the GestureDetector, which calls onFling. The back key also goes to NoteActivity. The view
 * with id add acts as an about button that shows a custom long toast.
 */
package com.selmeria.studys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevik.mobile.lmkh.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HaveDone extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private ListView mListview;
	private TextView tvAbout;
	private SimpleAdapter mAdapter;
	private DatabaseHelper dbHelper;
	private ArrayList<HashMap<String, Object>> mListItem = null;
	private GestureDetector mGestureDetector;
	private Toast toastStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		 
		tvAbout = (TextView) findViewById(R.id.add); //about
		tvAbout.setBackgroundResource(R.drawable.selector_about);
		// A single Toast is reused. Each click inflates a fresh layout and sets it as the toast's
		// view before showing it.
		toastStart = new Toast(this);
		tvAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view1 =getLayoutInflater().inflate(R.layout.toast, null);
				toastStart.setGravity(Gravity.BOTTOM, 0, 10);
				toastStart.setDuration(Toast.LENGTH_LONG);
				toastStart.setView(view1);
				toastStart.show();
			}
		});
		
		// The activity itself is the gesture listener, so the detector's callbacks land in the
		// methods below.
		mGestureDetector = new GestureDetector(this);
        LinearLayout mlayout=(LinearLayout)findViewById(R.id.mainlayout);
        mlayout.setOnTouchListener(this);
        // onDown returns false, so onTouch doesn't consume the down event. Being long-clickable
        // lets the view take it instead and keep receiving moves, without which no fling is seen.
        mlayout.setLongClickable(true);
		mListview=(ListView)findViewById(R.id.mlistview);
		mListview.setOnTouchListener(this);
		mListview.setLongClickable(true);
		mListItem=new ArrayList<HashMap<String,Object>>();
		dbHelper=new DatabaseHelper(HaveDone.this,"ideal.sql");	
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=db.query("user_done", null, null, null, null, null, null);
		// list newest entries first
		if(cursor.moveToLast()){
			// The last row is added here because the moveToPrevious loop starts from the row
			// before it. An empty table fails moveToLast and leaves the list empty.
			HashMap<String, Object> map_last=new HashMap<String,Object>();
			map_last.put("mtext", cursor.getString(cursor.getColumnIndex("mtext")));
			map_last.put("mtime", cursor.getString(cursor.getColumnIndex("mtime")));
			mListItem.add(map_last);
			while(cursor.moveToPrevious()){
				String mtext=cursor.getString(cursor.getColumnIndex("mtext"));
				String mtime=cursor.getString(cursor.getColumnIndex("mtime"));
				HashMap<String, Object> map=new HashMap<String,Object>();
				map.put("mtext", mtext);
				map.put("mtime", mtime);
				mListItem.add(map);				
			}
		}
		mAdapter=new SimpleAdapter(getApplicationContext(),mListItem,R.layout.listviewitem_done,new String[]{"mtext","mtime"},new int[]{R.id.ItemText,R.id.ItemTime});
		mListview.setAdapter(mAdapter);
		cursor.close();
		db.close();
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mListItem directly, because the adapter shows the items in that
				// same order.
				String text = mListItem.get(position).get("mtext").toString();
				String time=mListItem.get(position).get("mtime").toString();				
				Intent intent = new Intent(getApplicationContext(),EditTime.class);
				intent.putExtra("click_key", "click_havedone");	
				intent.putExtra("text", text);
				intent.putExtra("time", time);
				HaveDone.this.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// NoteActivity is started before this screen finishes, so back leads there rather than to
		// the screen below.
		Intent intent = new Intent(getApplicationContext(),NoteActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// a swipe to the right returns to the note list
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The end point must be more than 100 px right of the start, and any nonzero horizontal
		// speed passes. For example, a drag from x=50 to x=200 (150 px) navigates.
		if(e2.getX()-e1.getX()>100&&Math.abs(velocityX)>0)
        {
			Intent intent = new Intent(HaveDone.this,NoteActivity.class);
        	HaveDone.this.startActivity(intent);
        	HaveDone.this.finish();
        }
		// This returns false whether or not it navigated.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
