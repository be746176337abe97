/*
 * Lists the sounds marked with 1 in DataManager's media map in a fixed-width, full-height dialog
 * and plays the one tapped. create reads that map, looks up each marked sound's info, and builds
 * FavoriteItems sorted by ascending id. It binds them to the ListView through MyAdapter, and the
 * item-click listener uses the same list to find the URL and type passed to
 * GameUtils.showMediaPlay. show makes a new FavoriteDialog on each call. hide dismisses that
 * instance's dialog and clears the field.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevio.util.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class FavoriteDialog {
	private Context mContext;
	static JSONObject rankinfo = null;
	GameDelegate mGameDelegate;
	private AlertDialog favoriteDialog;
	private ListView listView;

	private AlertDialog create(final Context context, GameDelegate sceneCallback) {
		this.mContext = context;
		mGameDelegate = sceneCallback;
		LayoutInflater inflater = LayoutInflater.from(context);   
	    View view = inflater.inflate(R.layout.favorite, null);   
     
	    favoriteDialog = new AlertDialog.Builder(context).create();
        try {
        	// The dialog is shown before its window is sized to size_400 wide and full height and
        	// given the inflated view; an exception from show is ignored.
        	favoriteDialog.show();
        }catch(Exception e){
        	
        }
     WindowManager.LayoutParams params = favoriteDialog.getWindow().getAttributes();
     params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = (int) (context.getResources().getDimension(R.dimen.size_400));
     params.height = WindowManager.LayoutParams.MATCH_PARENT;
     
     favoriteDialog.getWindow().setAttributes(params);
     favoriteDialog.getWindow().setContentView(view);
     favoriteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
             WindowManager.LayoutParams.FLAG_FULLSCREEN);
     
		listView = (ListView) view.findViewById(R.id.favorite);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setClickable(true);
		
		final ArrayList<FavoriteItem> favoriteItems = new ArrayList<FavoriteItem>();
		JSONObject mediaDianboJsonObject = DataManager.getInstance().getMediaDianbo();
		// Keys are sound ids held as strings, and only entries whose value is 1 become items, so a
		// key with value 0 is skipped. A key that is not a number makes Integer.parseInt throw.
		Iterator<?> iter = mediaDianboJsonObject.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			if (mediaDianboJsonObject.optInt(key) == 1) {
				JSONObject info = DataManager.getInstance().getMediaInfoBySoundId(Integer.parseInt(key));
				FavoriteItem item = new FavoriteItem();
				// optInt and optString fill missing fields with -1 for the id and an empty string
				// for the text fields.
				item.id = info.optInt("id", -1);
				item.name = info.optString("name");
				item.url = info.optString("url");
				item.ftype = info.optString("ftype");
				item.ctype = info.optString("ctype");
				favoriteItems.add(item);
			}
		}
		
		// Sorts ascending by id, so ids 7, 3, 12 list as 3, 7, 12. The adapter and the click
		// listener share these sorted positions.
		Collections.sort(favoriteItems, new Comparator<FavoriteItem>() {
			@Override
			public int compare(FavoriteItem lhs, FavoriteItem rhs) {
				return lhs.id > rhs.id ? 1 : (lhs.id < rhs.id ? -1 : 0);
			}
		});

 	    listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Positions outside the list and items whose URL is empty play nothing.
				if (position >= 0 && position < favoriteItems.size()) {
					FavoriteItem item = favoriteItems.get(position);
					if (item != null) {
						if (!TextUtils.isEmpty(item.url)) {
							GameUtils.showMediaPlay(context, item.url, item.ftype);
						}
					}
				}
			}
        	 
         });
		listView.setAdapter(new MyAdapter(mContext, favoriteItems));

		// Pressing back or touching outside closes the list.
		favoriteDialog.setCancelable(true);
		favoriteDialog.setCanceledOnTouchOutside(true);
		return favoriteDialog;
	}
	
	public static void show(final Context context, GameDelegate sceneCallback) {
		AlertDialog dlg = new FavoriteDialog().create(context, sceneCallback);
		// create has already called show, so this call only shows the dialog if that earlier call
		// left it hidden.
		if (!dlg.isShowing()) {
			dlg.show();
		}
	}
	
	class FavoriteItem {
		public int id;
		public String name;
		public String url;
		public String ftype;
		public String ctype;
	}
	
	public void hide() {
		if (favoriteDialog != null) {
			favoriteDialog.dismiss();
			// Clearing the field makes a second hide call do nothing.
			favoriteDialog = null;
		}
	}
	
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private ArrayList<FavoriteItem> data;

		public MyAdapter(Context context, ArrayList<FavoriteItem> data) {
			super();
			this.context = context;
			this.data = data;

			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// 开始时convertView为空
			if (convertView == null) {
				// A row is inflated and its four TextViews are cached in a ViewHolder tag only
				// when no recycled view is passed; recycled rows reuse the holder from their tag.
				convertView = mInflater.inflate(R.layout.favoriteitem,  null);
				Log.v("tag", "positon " + position + " convertView is null, new: " + convertView);
				holder = new ViewHolder();

				holder.text_rank = (TextView) convertView.findViewById(R.id.text_rank);
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
				holder.text_ctype = (TextView) convertView.findViewById(R.id.text_ctype);
				holder.text_ftype = (TextView) convertView.findViewById(R.id.text_ftype);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				Log.v("tag", "positon " + position + " convertView is not null, " + convertView);
			}
			
			final FavoriteItem favoriteItem = data.get(position);
			DataManager.getInstance().getUserId();
			holder.text_rank.setVisibility(View.VISIBLE);
			// Ranks are 1-based, so position 0 shows 1.
			holder.text_rank.setText("" + (position + 1));
			holder.text_name.setText(favoriteItem.name);
			holder.text_ctype.setText(favoriteItem.ctype);
			
			// The check ignores case, so an ftype of MP4 or mp4 is labelled video. Any other
			// value, including the empty string from a missing field, is labelled music.
			if (favoriteItem.ftype.toLowerCase().equals("mp4")) {
				holder.text_ftype.setText("视频");
			} else {
				holder.text_ftype.setText("音乐");
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView text_rank;
			TextView text_name;
			TextView text_ctype;
			TextView text_ftype;
		}

	}
}
