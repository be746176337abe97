/*
 * Shows a ranking dialog for one of three boards, chosen by an index into sTypes. create builds
 * and shows a fullscreen dialog with a spinner, then requestRank gets the ranking JSON on a worker
 * thread, or reuses the static rankinfo cache, and passes it to the UI thread through the
 * GameDelegate. There the entries under that board's keys become RankItem objects, the user's own
 * rank goes into text_myrank, and a MyAdapter draws the rows. cleanRankInfo empties the cache so
 * that the next dialog fetches again.
 */
package com.talmevio.guesssound;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevio.util.GameUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankDialog {

    /**
     * JSON key names for one board: key_currank_score holds the user's own rank, key_scorerank the
     * array of entries, and key_score the value field inside each entry; res_id is the icon drawn
     * beside that value.
     */
    static class Type {
	String title;
	String key_currank_score;
	String key_scorerank;
	String key_score;
	int res_id;

	public Type(String title, String key_currank_score, String key_scorerank,
		String key_score, int res_id) {
	    this.title = title;
	    this.key_currank_score = key_currank_score;
	    this.key_scorerank = key_scorerank;
	    this.key_score = key_score;
	    this.res_id = res_id;
	}
    }

    /**
     * The array position is the type index that callers pass to show, so only 0, 1 and 2 are
     * valid; any other index throws when the title is read.
     */
    private static final Type sTypes[] = new Type[] {
	    new Type("星星排行榜", "currank_score", "scorerank", "score",
		    R.drawable.star),
	    new Type("财富排行榜", "currank_gold", "goldrank", "gold",
		    R.drawable.game_coin),
	    new Type("对战排行榜", "currank_pkscore", "pkscorerank", "pkscore",
		    R.drawable.pk) };

    private View progressBar;
    private ListView listView;
    private TextView text_myrank;

    private AlertDialog rankDialog;
    private Context mContext;
    GameDelegate mGameDelegate;

    /**
     * Stores the context and delegate that requestRank and the adapter use later, then lays out
     * the dialog at a fixed width from the size_400 dimension and full height.
     */
    private AlertDialog create(Context context, final int type,
	    GameDelegate sceneCallback) {
	mContext = context;
	mGameDelegate = sceneCallback;
	View view = LayoutInflater.from(context).inflate(R.layout.rank, null);

	rankDialog = new AlertDialog.Builder(context).create();
	try {
	    // The dialog is shown before its window is set up; the attributes and content view applied
	    // after this replace the default AlertDialog layout. A failure to show is ignored.
	    rankDialog.show();
	} catch (Exception ex) {
	}
	WindowManager.LayoutParams lp = rankDialog.getWindow().getAttributes();
	lp.gravity = Gravity.CENTER;
	lp.width = (int) context.getResources().getDimension(R.dimen.size_400);
	lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	rankDialog.getWindow().setAttributes(lp);
	rankDialog.getWindow().setContentView(view);
	rankDialog.getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	text_myrank = (TextView) view.findViewById(R.id.text_myrank);

	TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
	textTitle.setText(sTypes[type].title);

	progressBar = view.findViewById(R.id.progressBar);
	listView = (ListView) view.findViewById(R.id.rank);
	listView.setCacheColorHint(Color.TRANSPARENT);
	listView.setOnItemClickListener(null);
	listView.setClickable(false);
	// The spinner stays visible until the response arrives on the UI thread.
	progressBar.setVisibility(View.VISIBLE);

	// Runs asynchronously, so the dialog is returned before any rows exist.
	requestRank(type);

	rankDialog.setCancelable(true);
	rankDialog.setCanceledOnTouchOutside(true);

	return rankDialog;
    }

    /**
     * One response carries the keys of all three boards, so a single cached object serves every
     * type and every RankDialog instance.
     */
    static JSONObject rankinfo = null;

    void requestRank(final int type) {
	GameUtils.runOnNewThread(new Runnable() {

	    @Override
	    public void run() {
		// The network call is made only when nothing is cached, and it runs off the UI thread.
		final JSONObject jsonRet = rankinfo == null ? ProtocolManager
			.getInstance().rank() : rankinfo;
		mGameDelegate.runOnUIThread(new Runnable() {

		    @Override
		    public void run() {
			// The spinner is hidden even on failure; a null result leaves the list empty and the
			// cache unset, so the next opening tries again.
			progressBar.setVisibility(View.GONE);
			if (jsonRet == null) {
			    return;
			}
			rankinfo = jsonRet;
			try {
			    ArrayList<RankItem> scoreList = new ArrayList<RankItem>();
			    // optInt gives 0 when the key is missing, which leads to the "no data" text below.
			    int scorerank = jsonRet
				    .optInt(sTypes[type].key_currank_score);

			    JSONArray scoreseq = jsonRet
				    .optJSONArray(sTypes[type].key_scorerank);
			    if (scoreseq != null) {
				try {
				    int len = scoreseq.length();
				    for (int i = 0; i < len; i++) {
					// Missing entry fields fall back to 0 or an empty string; the head value
					// passed to RankItem is always 0.
					JSONObject jsobj = (JSONObject) scoreseq
						.get(i);
					if (jsobj != null) {
					    int userid = jsobj.optInt(
						    "userid", 0);
					    String usernick = jsobj
						    .optString("usernick", "");
					    String usertitle = jsobj
						    .optString("usertitle", "");
					    String userpic = jsobj
						    .optString("userpic", "");
					    String area = jsobj
						    .optString("area", "");
					    int score = jsobj.optInt(
						    sTypes[type].key_score, 0);
					    scoreList.add(new RankItem(
						    userid, 0, usernick,
						    usertitle, area, score));
					}
				    }
				} catch (Exception ex) {
				}
			    }

			    // A rank of 5 shows "我的排名：5"; 0 or less shows the no-data text.
			    String myrank = scorerank < 1 ? "我的排名：暂无数据"
				    : "我的排名：" + scorerank;
			    text_myrank.setText(myrank);

			    listView.setAdapter(new MyAdapter(mContext,
				    scoreList, type));
			} catch (Exception ex) {
			    ex.printStackTrace();
			}
		    }
		});
	    }
	});
    }

    public static void cleanRankInfo() {
	rankinfo = null;
    }

    /**
     * Each call makes a new RankDialog; create has normally shown it already, so show is called
     * again only if that earlier attempt left it hidden.
     */
    public static void show(Context context, final int type,
	    GameDelegate sceneCallback) {
	AlertDialog dlg = new RankDialog()
		.create(context, type, sceneCallback);
	if (!dlg.isShowing()) {
	    dlg.show();
	}
    }

    /**
     * Safe to call repeatedly, because the reference is cleared after the first dismissal.
     */
    public void hide() {
	if (rankDialog != null) {
	    rankDialog.dismiss();
	    rankDialog = null;
	}
    }

    /**
     * Rows are recycled through a ViewHolder kept in each view's tag; row order is the order of
     * the JSON array.
     */
    public class MyAdapter extends BaseAdapter {
	private ArrayList<RankItem> data;
	private LayoutInflater mInflater;
	private Context context;
	private int type;

	public MyAdapter(Context context, ArrayList<RankItem> data, int type) {
	    super();
	    this.context = context;
	    this.data = data;
	    this.type = type;
	    mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
	    return data.size();
	}

	@Override
	public Object getItem(int index) {
	    return data.get(index);
	}

	@Override
	public long getItemId(int index) {
	    return index;
	}

	class ViewHolder {
	    public TextView text_rank;
	    public ImageView image_rank;
	    public ImageView image_head;
	    public TextView text_name;
	    public TextView text_usertitle;
	    public TextView text_star;
	    public TextView text_area;
	    public ImageView image_star;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.rankitem, null);

		Log.v("tag", "positon " + position
			+ " convertView is null, new: " + convertView);

		holder = new ViewHolder();

		holder.text_rank = (TextView) convertView
			.findViewById(R.id.text_rank);
		holder.image_rank = (ImageView) convertView
			.findViewById(R.id.image_rank);
		holder.image_head = (ImageView) convertView
			.findViewById(R.id.image_head);
		holder.text_name = (TextView) convertView
			.findViewById(R.id.text_name);

		holder.text_usertitle = (TextView) convertView
			.findViewById(R.id.text_usertitle);

		holder.text_star = (TextView) convertView
			.findViewById(R.id.text_star);
		holder.image_star = (ImageView) convertView
			.findViewById(R.id.image_star);
		// The board icon and the 0.8 text shrink are applied only when a row is inflated; doing
		// the shrink on recycled rows would make the text smaller each time.
		holder.image_star.setImageResource(sTypes[type].res_id);
		holder.text_area = (TextView) convertView
			.findViewById(R.id.text_area);

		holder.text_star.setTextSize(
			TypedValue.COMPLEX_UNIT_PX, holder.text_star
				.getTextSize() * 0.8f);

		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
		Log.v("tag", "positon " + position + " convertView is not null, "
			+ convertView);
	    }

	    RankItem rankitem = data.get(position);
	    int myuid = DataManager.getInstance().getUserId();

	    // Positions 0 to 2 show medal images; from position 3 on the number position + 1 is shown,
	    // so position 3 reads "4". Both visibilities are set in each branch because a recycled row
	    // may come from the other case.
	    if (position <= 2) {
		holder.text_rank.setVisibility(View.INVISIBLE);
		holder.image_rank.setVisibility(View.VISIBLE);
		if (position == 0) {
		    holder.image_rank.setImageResource(R.drawable.r1);
		} else if (position == 1) {
		    holder.image_rank.setImageResource(R.drawable.r2);
		} else if (position == 2) {
		    holder.image_rank.setImageResource(R.drawable.r3);
		}

	    } else {
		holder.text_rank.setVisibility(View.VISIBLE);
		holder.image_rank.setVisibility(View.INVISIBLE);
		holder.text_rank.setText((position + 1) + "");
	    }
	    holder.text_name.setText(rankitem.name);
	    holder.text_usertitle.setText(rankitem.usertitle);
	    holder.text_star.setText("X" + rankitem.star);
	    holder.text_area.setText(rankitem.area);
	    // The colour is set in both cases because a recycled row may still carry the highlight
	    // meant for the current user.
	    if (myuid == rankitem.uid) {
		holder.text_name.setTextColor(Color.rgb(0, 255, 0));
	    } else {
		holder.text_name.setTextColor(0xffffde00);
	    }

	    return convertView;
	}

    }

    public class RankItem {
	public RankItem(int uid, int head, String name, String usertitle,
		String area, int star) {
	    this.uid = uid;
	    this.head = head;
	    this.name = name;
	    this.usertitle = usertitle;
	    this.area = area;
	    this.star = star;
	}

	public int uid;
	public int head;
	public String name;
	public String usertitle;
	public String area;
	public int star;
    }
}
