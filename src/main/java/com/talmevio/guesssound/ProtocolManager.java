/*
 * Builds JSON requests for a ranking server, posts them over HTTP, decodes the replies and writes
 * reply fields back into the shared DataManager. Each request method starts with putCommParams,
 * adds user and game fields, wraps the payload with encodeSendData, sends it through httpPost and
 * unpacks the reply with decodeRecvData. The singleton needs init before any request, because init
 * sets the package, version and salt fields that every payload and signature uses. The session id
 * stored by loginRespond is added to later requests.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.talmevio.library.utils.LogHelper;
import com.talmevio.library.utils.NetworkUtils;
import com.talmevio.library.utils.PhoneUtils;
import com.talmevio.library.utils.StringUtils;
import com.talmevio.util.GameUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolManager {
	/**
	 * Base address; each request appends a path under rank/ to it.
	 */
	static final String URL = "http://rank-server.example/";
	private Context mContext;
	/**
	 * Created lazily on the first getInstance call and then shared by every caller.
	 */
	private static ProtocolManager sInstance;
	PhoneUtils mPhoneInfo;
	String mPackageName;
	String mSalt;
	String mVersionCode;
	String mVersionName;
	/**
	 * Session id from the login reply; until loginRespond stores a non-empty value, putCommParams
	 * leaves it out.
	 */
	String mSession;

	/**
	 * The salt joins the channel, the package name and the version code, then a fixed suffix:
	 * channel "c1", package "p" and version 7 give "c1p7" followed by the suffix. If the package
	 * info lookup throws, both version fields become empty strings and mSalt is not set.
	 */
	public void init(Context con) {
		mContext = con;
		mPhoneInfo = PhoneUtils.init(mContext);
		mPackageName = con.getPackageName();
		try {
			PackageInfo packInfo = con.getPackageManager()
					.getPackageInfo(con.getPackageName(), 0);
			mVersionCode = "" + packInfo.versionCode;
			mVersionName = packInfo.versionName;
			// The leading "" makes this string concatenation whatever type the channel value has.
			mSalt = "" + DataManager.getInstance().getUMChannel()
					+ mPackageName + mVersionCode + "SALT_PLACEHOLDER";
		} catch (Exception e) {
			mVersionCode = "";
			mVersionName = "";
			e.printStackTrace();
		}
	}

	public static ProtocolManager getInstance() {
		if (sInstance == null) {
			sInstance = new ProtocolManager();
		}
		return sInstance;
	}

	/**
	 * Sends params as the POST body and returns the reply body with "\n" after each line. Returns
	 * null when the URL is malformed or any I/O step fails. Connecting and reading each time out
	 * after 30 seconds.
	 */
	public String httpPost(String httpUrl, String params) {
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		String result = null;
		try {
			URL url = new URL(httpUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");

			// With empty params no body is written, but the request is still sent as a POST when
			// the input stream is opened.
			if (!StringUtils.isEmpty(params)) {
				OutputStream os = connection.getOutputStream();
				os.write(params.getBytes());
			}

			// Opening the input stream completes the request and gives the response body.
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			result = sb.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Sends identity, config version, full game data with the compressed ext blob, and device info
	 * to the login endpoint. Returns the decoded reply for loginRespond, or null if any step
	 * throws.
	 */
	public JSONObject login() {
		JSONObject respondData = null;
		DataManager dataManager = DataManager.getInstance();
		JSONObject jsData = new JSONObject();
		try {
			putCommParams(jsData);
			jsData.put("userid", dataManager.getUserId());
			jsData.put("usernick", dataManager.getUserNick());
			jsData.put("configversion", LevelManager.getInstance().getConfigVersion());
			JSONObject gameData = getGameData(true);
			if (gameData != null) {
				jsData.put("gamedata", gameData);
			}
			JSONObject deviceInfo = getDeviceInfo();
			if (deviceInfo != null) {
				jsData.put("deviceinfo", deviceInfo);
			}
			String result = httpPost(URL + "rank/login.php", encodeSendData(jsData));
			respondData = decodeRecvData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respondData;
	}

	/**
	 * Stores session, nick, id and title, plus the PK settings when pkdata is present. Rank star,
	 * rank gold and the ext blob are applied only when isSynchronizationData is true. Rank PK
	 * score and VIP end time are always applied and keep their current values when the reply lacks
	 * them. respond must not be null.
	 */
	public void loginRespond(JSONObject respond, boolean isSynchronizationData) {
		DataManager dataManager = DataManager.getInstance();
		mSession = respond.optString("sessionid", "");

		JSONObject pkData = respond.optJSONObject("pkdata");
		JSONObject gameData = respond.optJSONObject("gamedata");
		if (gameData == null) gameData = new JSONObject(); // no game data: what is held stays

		String nickName = respond.optString("usernick", "");
		int userId = respond.optInt("userid", 0);
		String title = respond.optString("usertitle");

		dataManager.setUserNick(nickName);
		dataManager.setUserId(userId);
		dataManager.setUserTitle(title);
		if (pkData != null) {
			dataManager.setEnablePK(pkData.optInt("pkshow", 0) == 1);
			dataManager.setPKMaxTimes(pkData.optInt("pktimes", 0));
			dataManager.setPKGold(pkData.optInt("pkgold", 0));
			dataManager.setPKScore(pkData.optInt("pkscore", 0));
			dataManager.setPKDraw(pkData.optInt("draw", 0));
			dataManager.setPKLose(pkData.optInt("lose", 0));
			dataManager.setPKWin(pkData.optInt("win", 0));	
		}
		if (isSynchronizationData) {
			dataManager.setRankStar(respond.optInt("currank_score", dataManager.getRankStar()));
			dataManager.setRankGold(respond.optInt("currank_gold", dataManager.getRankGold()));
		}
		dataManager.setRankPKScore(respond.optInt("currank_pkscore", dataManager.getRankPKScore()));
		long vipEnd = gameData.optLong("vip", dataManager.getVipEndTime());
		dataManager.setVipEndTime(vipEnd);		
		// ext is base64-decoded and unzipped into JSON, then passed to
		// DataManager.updateDataWithExt; if that JSON fails to parse it is dropped without notice
		// and the fields set above stay.
		String exString = gameData.optString("ext", null);
		if (isSynchronizationData && !TextUtils.isEmpty(exString)) {
			byte[] extBytes = GameUtils.unBase64UnZip(exString);
			if (extBytes != null) {
				try {
					// -1 marks a reply with no gold, so the ext JSON keeps its own gold; any gold
					// of 0 or more replaces it.
					int score = gameData.optInt("gold", -1);
					JSONObject jsData = new JSONObject(new String(extBytes));
					if (score >= 0 ) jsData.put("gold", score);
					dataManager.updateDataWithExt(jsData);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Only successful charges are reported; a failed one returns null without contacting the
	 * server. The charge details travel in a nested "charge" object.
	 */
	public JSONObject reportCharge(boolean isSuccess, String chargeType,
			String chargeID, int price, String goodName, String orderID, String msg) {
		JSONObject result = null;
		if (!isSuccess) {
			return result;
		}
		DataManager dataManager = DataManager.getInstance();
		JSONObject jsData = new JSONObject();
		try {
			putCommParams(jsData);
			jsData.put("userid", dataManager.getUserId());
			jsData.put("usernick", dataManager.getUserNick());
			JSONObject jsCharge = new JSONObject();
			jsCharge.put("chargetype", chargeType);
			jsCharge.put("chargeid", chargeID);
			jsCharge.put("price", price);
			jsCharge.put("goodname", goodName);
			jsCharge.put("orderid", orderID);
			jsCharge.put("msg", msg);
			jsData.put("charge", jsCharge);
			String response = httpPost(URL + "rank/report.php", encodeSendData(jsData));
			result = decodeRecvData(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts gold and star count without the ext blob, to the rank endpoint.
	 */
	public JSONObject rank() {
		DataManager dataManager = DataManager.getInstance();
		JSONObject respondData = null;
		JSONObject jsData = new JSONObject();
		try {
			putCommParams(jsData);
			jsData.put("userid", dataManager.getUserId());
			jsData.put("usernick", dataManager.getUserNick());
			JSONObject gameData = getGameData(false);
			if (gameData != null) {
				jsData.put("gamedata", gameData);
			}
			String result = httpPost(URL + "rank/rank.php", encodeSendData(jsData));
			respondData = decodeRecvData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respondData;
	}

	/**
	 * Only the common fields and the user id are sent; no game data.
	 */
	public JSONObject message() {
		DataManager dataManager = DataManager.getInstance();
		JSONObject respondData = null;
		JSONObject jsData = new JSONObject();
		try {
			putCommParams(jsData);
			jsData.put("userid", dataManager.getUserId());
			String result = httpPost(URL + "rank/message.php", encodeSendData(jsData));
			respondData = decodeRecvData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respondData;
	}

	/**
	 * Every request carries these fields; sessionid is added only after a non-empty session has
	 * been stored.
	 */
	private void putCommParams(JSONObject jsData) throws JSONException {
		DataManager dataManager = DataManager.getInstance();
		jsData.put("packagename", mPackageName);
		jsData.put("versionname", mVersionName);
		jsData.put("versioncode", mVersionCode);
		jsData.put("channelcode", dataManager.getUMChannel());
		if (!TextUtils.isEmpty(mSession)) {
			jsData.put("sessionid", mSession);
		}
	}

	/**
	 * Serializes DataManager's ext JSON, then zips and base64-encodes it; loginRespond reverses
	 * this with unBase64UnZip.
	 */
	public String getGameDataExt() {
		return GameUtils.zipBase64(DataManager.getInstance().getGameDataExt().toString().getBytes());
	}

	/**
	 * "gold" carries DataManager.getScore and "score" carries the total star count. If a put
	 * throws, the partly filled object is still returned, so the callers' null checks never fire
	 * for this method.
	 */
	public JSONObject getGameData(boolean getExt) {
		JSONObject jsGameData = new JSONObject();
		DataManager dataManager = DataManager.getInstance();
		try {
			jsGameData.put("gold", dataManager.getScore());
			jsGameData.put("score", dataManager.getAllStarCount());
			long vipEnd = dataManager.getVipEndTime();
			jsGameData.put("vip", vipEnd);

			if (getExt) {
				jsGameData.put("ext", getGameDataExt());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsGameData;
	}

	/**
	 * Unlike getGameData, any failure here returns null, and login then leaves out deviceinfo.
	 */
	private JSONObject getDeviceInfo() {
		DataManager dataManager = DataManager.getInstance();
		JSONObject baseObject = new JSONObject();
		try {
			PhoneUtils phoneUtils = PhoneUtils.init(mContext);
			baseObject.put("systemVer", phoneUtils.getSystemVer());
			baseObject.put("appstoreVer", phoneUtils.getAppstoreVer());
			baseObject.put("iccID", phoneUtils.getIccid());
			baseObject.put("model", phoneUtils.getPhoneModel());
			baseObject.put("imsi", phoneUtils.getImsi());
			baseObject.put("imei", phoneUtils.getImei());
			baseObject.put("scrw", phoneUtils.getScreenWidth());
			baseObject.put("scrh", phoneUtils.getScreenHeight());
			baseObject.put("scrDensity", phoneUtils.getScreenDensity());
			baseObject.put("scrDensityDpi", phoneUtils.getScreenDensityDpi());
			baseObject.put("mac", phoneUtils.getMacAddress());
			baseObject.put("manufacture", phoneUtils.getManufacturer());
			baseObject.put("netType", NetworkUtils.getNetWorkType(mContext));
			baseObject.put("ip", dataManager.getIpAddress());
			baseObject.put("f_index", dataManager.getUserDeviceCode());
		} catch (Exception e) {
			LogHelper.i("getDeviceInfo error" + e);
			baseObject = null;
		}
		return baseObject;
	}

	/**
	 * Sends the new nick with the current game data; DataManager's stored nick is not changed
	 * here.
	 */
	public JSONObject modifyUserInfo(String userNick) {
		DataManager dataManager = DataManager.getInstance();
		JSONObject respondData = null;
		JSONObject jsData = new JSONObject();
		try {
			putCommParams(jsData);
			jsData.put("userid", dataManager.getUserId());
			jsData.put("usernick", userNick);
			JSONObject gameData = getGameData(false);
			if (gameData != null) {
				jsData.put("gamedata", gameData);
			}
			String result = httpPost(URL + "rank/user.php", encodeSendData(jsData));
			respondData = decodeRecvData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respondData;
	}

	public String getSalt() {
		return mSalt;
	}

	// Payload is zipped and base64-encoded, then signed with MD5 over data plus salt
	private String encodeSendData(JSONObject jsData) throws JSONException {
		// The signature covers the base64 text, not the raw JSON, so the server must hash exactly
		// this string with the same salt.
		String data = jsData.toString();
		data = GameUtils.zipBase64(data.getBytes());
		String md5Sign = GameUtils
				.stringToMD5(data +  mSalt);
		JSONObject postData = new JSONObject();
		postData.put("data", data);
		postData.put("sign", md5Sign);
		return postData.toString();
	}

	/**
	 * Expects a JSON reply whose "data" field holds zipped base64 JSON. A reply without "data"
	 * gives null, and text that is not JSON throws to the caller, whose catch then returns null.
	 */
	private JSONObject decodeRecvData(String respondData) throws JSONException {
		JSONObject result = null;
		JSONObject resultObject = new JSONObject(respondData);
		String data = resultObject.optString("data", null);
		if (data != null) {
			result = new JSONObject(new String(GameUtils.unBase64UnZip(data)));
		}
		return result;
	}
	
	/**
	 * Uploads full game data, ext included, to the score endpoint.
	 */
	public JSONObject gamedata() {
		DataManager dataManager = DataManager.getInstance();
		JSONObject respondData = null;
		JSONObject jsData = new JSONObject();
		try {
			putCommParams(jsData);
			jsData.put("userid", dataManager.getUserId());
			jsData.put("usernick", dataManager.getUserNick());
			JSONObject gameData = getGameData(true);
			if (gameData != null) {
				jsData.put("gamedata", gameData);
			}			

			String result = httpPost(URL + "rank/score.php", encodeSendData(jsData));
			respondData = decodeRecvData(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return respondData;
	}
	
	/**
	 * Same as gamedata() but adds the level type, level id and level max to the game data. These
	 * keys are set only inside the null check on gameData.
	 */
	public JSONObject gamedata(int levelType, int levelID, int levelMax) {
		DataManager dataManager = DataManager.getInstance();
		JSONObject respondData = null;
		JSONObject jsData = new JSONObject();
		try {
			putCommParams(jsData);
			jsData.put("userid", dataManager.getUserId());
			jsData.put("usernick", dataManager.getUserNick());
			JSONObject gameData = getGameData(true);
			if (gameData != null) {
				gameData.put("leveltype", levelType);
				gameData.put("levelid", levelID);
				gameData.put("levelmax", levelMax);
				
				jsData.put("gamedata", gameData);
			}			

			String result = httpPost(URL + "rank/score.php", encodeSendData(jsData));
			respondData = decodeRecvData(result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respondData;
	}
	
	/**
	 * Updates all three rank values from a score reply, keeping the current values for missing
	 * keys, then clears RankDialog's rank info.
	 */
	public void gamedataRespond(JSONObject respond) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.setRankStar(respond.optInt("currank_score", dataManager.getRankStar()));
		dataManager.setRankGold(respond.optInt("currank_gold", dataManager.getRankGold()));
		dataManager.setRankPKScore(respond.optInt("currank_pkscore", dataManager.getRankPKScore()));		
		RankDialog.cleanRankInfo();
	}

	public String getSessionID() {
		return mSession;
	}
}
