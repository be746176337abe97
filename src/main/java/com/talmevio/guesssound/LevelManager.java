/*
 * Holds the level configuration and the play order of subjects for the chosen category, as one
 * shared instance. init seeds the GameUtils random generator from the user device code and calls
 * updateConfig, which parses config.json into mLevelConfig and passes its media and pic objects to
 * DataManager. switchTo loads the category's .dat subject file and shuffles subjects within blocks
 * of ten into mLevelObjects. The text, tip, answer and key methods all read the subject at the
 * current play level, so switchTo must have succeeded before they are called. Passed, tipped,
 * unlocked and box state is kept by DataManager, keyed by the current type.
 */
package com.talmevio.guesssound;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talmevio.util.GameUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelManager {
    public static final String ENCODING = "UTF-8";
    private static LevelManager instance = null;

    /**
     * Parsed config.json; replaced by an empty object when parsing fails, so lookups through items
     * then find nothing instead of throwing.
     */
    JSONObject mLevelConfig;
    int mConfigVersion;
    int mDefaultLevelType;

    DataManager mDataManager;
    /**
     * Subjects in play order, indexed by level; each one gets an lv field holding its index in
     * mSubjects, which the key arithmetic below divides with.
     */
    JSONObject mLevelObjects[];
    JSONArray mSubjects;

    /**
     * Stays -1 until a switchTo succeeds.
     */
    int mLevelType = -1;
    int mLevelCount = 0;
    Context mContext;
    /**
     * Encoded current level; written only by setPlayLevelIndex and read only through getPlayLevel.
     */
    int mPlayLevelIndex = 0;

    private LevelManager() {
    }

    /**
     * Creates the instance on the first call and returns that same one on later calls.
     */
    public static LevelManager getInstance() {
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    public interface LevelConfigCallback {

        public void result(int bSuccess);
    }

    /**
     * One entry of the config items array, read with defaults for missing keys: type and depend
     * become -1 and lock becomes 1, which isLocked treats as locked.
     */
    public static class ContentItem {
        public int type;
        public String name;
        public String contentUrl;
        public String coverUrl;
        public int levelCount;
        public int lock;
        public int depend;
        public String localname;

        public ContentItem(JSONObject jo) {
            type = jo.optInt("type", -1);
            name = jo.optString("name", "");
            localname = jo.optString("localname", "");
            contentUrl = jo.optString("content", "");
            coverUrl = jo.optString("cover", "coverUrl");
            levelCount = jo.optInt("level", 0);
            lock = jo.optInt("lock", 1);
            depend = jo.optInt("depend", -1);
        }
    }

    /**
     * Picks a random unselected index in [minLevel, maxLevel] whose entry in diffs equals diff, or
     * is -1, which matches any diff. The pick is marked in selected so it can't be chosen again.
     * Example: range 0..3, diffs {2,-1,5,2}, diff 2, nothing selected gives candidates {0,1,3}.
     * Returns -1 for an empty range or when nothing fits.
     */
    private static int getRndLevel(int minLevel, int maxLevel, int diff, int[] diffs, int[] selected) {
        if (maxLevel < minLevel) {
            return -1;
        }

        // One slot for each index in the range, since the candidate list can never be longer.
        int count = maxLevel - minLevel + 1;
        try {
            int[] candidates = new int[count];
            // count is reused here as the number of candidates filled in.
            count = 0;
            for (int i = minLevel; i <= maxLevel; i++) {
                if (selected[i] != 0) {
                    continue;
                }
                int levelDiff = diffs[i];
                // A diff of -1 marks a subject with no difficulty, so it fits any requested diff.
                if (levelDiff == -1 || levelDiff == diff) {
                    candidates[count++] = i;
                }
            }

            if (count <= 0) {
                // No subject of this diff is left in the block: any subject left there serves.
                for (int i = minLevel; i <= maxLevel; i++) {
                    if (selected[i] == 0) {
                        candidates[count++] = i;
                    }
                }
            }
            if (count <= 0) {
                return -1;
            }
            int level = candidates[GameUtils.getRandInt(0, count - 1)];
            // Marking the pick keeps later calls from the same switchTo loop from reusing this
            // subject.
            selected[level] = 1;
            return level;
        } catch (Exception e) {
            // out-of-range indices mean no level can be picked
        }
        return -1;
    }

    /**
     * Seeds the random generator from the user device code hash, the same seed switchTo uses, then
     * loads the config; returns updateConfig's result.
     */
    public boolean init(Context context) {
        mContext = context;
        mDataManager = DataManager.getInstance();
        GameUtils.srand(context, mDataManager.getUserDeviceCode().hashCode());

        return updateConfig();
    }

    /**
     * Configured level count of a category; 0 when the type is absent or has no level key.
     * isLocked uses it on a dependency.
     */
    private int getLevelCount(int type) {
        JSONObject jo = getLevelItemByType(type);

        return jo != null ? jo.optInt("level", 0) : 0;
    }

    public int getDefaultLevelType() {
        return mDefaultLevelType;
    }

    public int getConfigVersion() {
        return mConfigVersion;
    }

    /**
     * Returns true only when every step succeeds. If the text fails to parse, version and default
     * keep their earlier values; a later failure, such as media not being an object, leaves the
     * new version and default but still empties mLevelConfig.
     */
    public boolean updateConfig() {
        String config = GameUtils.getData(mContext, "config.json");
        Log.e("TAG", "config.json=" + config);
        boolean bReload = false;
        try {
            JSONObject jo = new JSONObject(config);
            int version = jo.optInt("version", 0);
            int type = jo.optInt("default", 0);
            mLevelConfig = jo;
            mConfigVersion = version;
            mDefaultLevelType = type;

            JSONObject media = (JSONObject) jo.opt("media");
            if (media != null) {
                mDataManager.loadMediaInfo(media);
            }
            JSONObject head = (JSONObject) jo.opt("pic");
            if (head != null) {
                mDataManager.loadHeadInfo(head);
            }
            bReload = true;

        } catch (Exception e) {
            mLevelConfig = new JSONObject();
        }

        return bReload;

    }

    /**
     * Returns the first items entry whose type equals the argument, or null when items is absent,
     * nothing matches, or an element is not an object (the cast throws and is logged).
     */
    private JSONObject getLevelItemByType(int type) {
        try {
            JSONArray items = mLevelConfig.optJSONArray("items");
            if (items == null) {
                return null;
            }
            int count = items.length();

            for (int i = 0; i < count; ++i) {
                JSONObject jo = (JSONObject) items.get(i);
                int id = jo.optInt("type", -1);
                if (id == type) {
                    return jo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rejects locked types, types not in the config and entries without localname, then reseeds
     * from the device code before shuffling. mLevelType is set only on success; a subject file
     * that fails to parse returns false and keeps the old type.
     */
    public boolean switchTo(int type) {
        if (isLocked(type)) {
            return false;
        }
        JSONObject jo = getLevelItemByType(type);

        if (jo == null) {
            return false;
        }

        GameUtils.srand(mContext, mDataManager.getUserDeviceCode().hashCode());

        String filename = jo.optString("localname");
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        String subjects = GameUtils.getData(mContext, filename + ".dat");

        try {
            mSubjects = new JSONObject(subjects).getJSONArray("subject");
            mLevelCount = jo.optInt("level", 0);
            // Zero, negative or too-large config counts fall back to the number of subjects; e.g.
            // level 120 with 80 subjects gives 80 levels.
            if (mLevelCount <= 0 || mLevelCount > mSubjects.length()) {
                mLevelCount = mSubjects.length();
            }
            mLevelObjects = new JSONObject[mLevelCount];
            int diffs[] = new int[mLevelCount];
            int selected[] = new int[mLevelCount];
            // mLevelCount never exceeds the subject array length here, so opt finds an element for
            // each i.
            for (int i = 0; i < diffs.length; ++i) {
                JSONObject levelObj = (JSONObject) mSubjects.opt(i);
                diffs[i] = levelObj.optInt("diff", -1);
            }
            // Slot i is filled from its own block of source indices (0-9, 10-19 and so on, with 50
            // onward as one block), asking for a subject with the same diff as subject i.
            // Difficulty by position is thus kept while subjects move within the block; e.g. with
            // 15 levels, slot 12 draws from indices 10..14.
            for (int i = 0; i < diffs.length; ++i) {
                if (i < 10) {
                    int maxlevel = Math.min(9, mLevelCount - 1);
                    int subject = getRndLevel(0, maxlevel, diffs[i], diffs, selected);
                    mLevelObjects[i] = subject < 0 ? null : (JSONObject) mSubjects.opt(subject);
                    // add lv field
                    mLevelObjects[i].put("lv", subject);
                } else if (i < 20) {
                    int maxlevel = Math.min(19, mLevelCount - 1);
                    int subject = getRndLevel(10, maxlevel, diffs[i], diffs, selected);
                    mLevelObjects[i] = subject < 0 ? null : (JSONObject) mSubjects.opt(subject);
                    // add lv field
                    mLevelObjects[i].put("lv", subject);
                } else if (i < 30) {
                    int maxlevel = Math.min(29, mLevelCount - 1);
                    int subject = getRndLevel(20, maxlevel, diffs[i], diffs, selected);
                    mLevelObjects[i] = subject < 0 ? null : (JSONObject) mSubjects.opt(subject);
                    // add lv field
                    mLevelObjects[i].put("lv", subject);
                } else if (i < 40) {
                    int maxlevel = Math.min(39, mLevelCount - 1);
                    int subject = getRndLevel(30, maxlevel, diffs[i], diffs, selected);
                    mLevelObjects[i] = subject < 0 ? null : (JSONObject) mSubjects.opt(subject);
                    // add lv field
                    mLevelObjects[i].put("lv", subject);
                } else if (i < 50) {
                    int maxlevel = Math.min(49, mLevelCount - 1);
                    int subject = getRndLevel(40, maxlevel, diffs[i], diffs, selected);
                    mLevelObjects[i] = subject < 0 ? null : (JSONObject) mSubjects.opt(subject);
                    // add lv field
                    mLevelObjects[i].put("lv", subject);
                } else {
                    // From 50 on the block runs to the last level rather than ten wide.
                    int maxlevel = mLevelCount - 1;
                    int subject = getRndLevel(50, maxlevel, diffs[i], diffs, selected);
                    mLevelObjects[i] = subject < 0 ? null : (JSONObject) mSubjects.opt(subject);
                    // add lv field
                    mLevelObjects[i].put("lv", subject);
                }
            }

            mLevelCount = mLevelObjects.length;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        mLevelType = type;
        return true;
    }


    /**
     * One ContentItem per items entry, in config order; null when items is absent or an entry is
     * not an object.
     */
    public ContentItem[] getContentItems() {
        try {
            JSONArray items = mLevelConfig.optJSONArray("items");
            if (items == null) {
                return null;
            }
            int count = items.length();
            ContentItem[] cis = new ContentItem[count];
            for (int i = 0; i < count; ++i) {
                JSONObject jo = (JSONObject) items.get(i);
                cis[i] = new ContentItem(jo);
            }
            return cis;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No bounds check: level must lie in 0..getLevelCount()-1.
     */
    public JSONObject getLevelSubject(int level) {
        return mLevelObjects[level];
    }

    public int getCurrentSoundId() {
        return mLevelObjects[getPlayLevel()].optInt("id", -1);
    }

    public String getCurrentTypeName() {
        JSONObject jo = getLevelItemByType(mLevelType);
        if (jo == null) {
            return "";
        }

        return jo.optString("name", "");
    }

    /**
     * Reads levelbox as a key of the category's reward object; -1 when the type, its reward object
     * or the key is missing.
     */
    public int getLevelBoxReward(int levelType, String levelbox) {
        JSONObject jo = getLevelItemByType(levelType);
        if (jo == null) {
            return -1;
        }

        jo = (JSONObject) jo.opt("reward");
        if (jo == null) {
            return -1;
        }
        return jo.optInt(levelbox, -1);
    }

    public int getCurrentType() {
        return mLevelType;
    }

    /**
     * Inverse of setPlayLevelIndex: level 5 is stored as 368, and (368 - 33) / 67 gives 5. The
     * initial value 0 gives (0 - 33) / 67 = 0, as integer division truncates toward zero.
     */
    public int getPlayLevel() {
        // the play level is stored as level * 67 + 33
        int level = (mPlayLevelIndex - 33) / 67;
        // This single step brings only a level equal to mLevelCount back into range.
        if (level >= mLevelCount) {
            level--;
        }

        return level;
    }

    void setPlayLevelIndex(int level) {
        mPlayLevelIndex = level * 67 + 33;
    }

    /**
     * Negative levels count as passed, so asking about level - 1 from level 0 yields true.
     */
    public boolean isLevelPassed(int level) {

        if ( level < 0 ) {
            return true;
        }

        return  mDataManager.isLevelPassed(mLevelType, level);
    }

    public void setLevelPassed(int level) {
        mDataManager.setLevelPassed(mLevelType, level);
    }


    public boolean isCurrentLevelTipped() {
        return mDataManager.isLevelTipped(mLevelType, getPlayLevel());
    }

    public void setCurrentLevelTipped() {
        mDataManager.setLevelTipped(mLevelType, getPlayLevel());
    }

    public int getLevelTotalPassed() {
        return mDataManager.getLevelTotalPassed(mLevelType);
    }

    public int getLastLevelPassed() {
        return mDataManager.getLastLevelPassed(mLevelType);
    }

    /**
     * Resumes one past the last passed level, clamped to the last level; -1 (none passed) starts
     * at 0. Example: last 9 with 10 levels gives 10, clamped to 9.
     */
    public void setToLastPlayLevel() {
        int last = getLastLevelPassed();
        int playLevel;
        if ( last < 0 ) {
            playLevel = 0;
        } else {
            playLevel = last + 1;
            if (playLevel >= getLevelCount()) {
                playLevel = getLevelCount() - 1;
            }
        }

        setPlayLevelIndex(playLevel);
    }

    /**
     * Null when the type is absent, its depend is negative, or the depended type is absent.
     */
    public String getDependTypeName(int type) {
        JSONObject jo = getLevelItemByType(type);
        if (jo == null) {
            return null;
        }

        int depend_type = jo.optInt("depend", -1);

        if (depend_type < 0) {
            return null;
        }

        jo = getLevelItemByType(depend_type);

        return jo == null ? null : jo.optString("name", null);
    }

    /**
     * Unlocked when DataManager marks the type unlocked or its config lock is 0. Otherwise it is
     * locked if it has no dependency (an absent type included). Else it stays locked until the
     * dependency's last passed level reaches that dependency's final level; e.g. a dependency of
     * 30 levels needs 29.
     */
    public boolean isLocked(int type) {
        if (mDataManager.isUnlocked(type)) {
            return false;
        }

        JSONObject jo = getLevelItemByType(type);
        if (jo != null) {
            int lock = jo.optInt("lock", 1);
            if ( lock == 0) {
                return false;
            }
        }

        int depend_type = jo == null ? -1 : jo.optInt("depend", -1);

        if (depend_type < 0) {
            return true;
        }

        int last = mDataManager.getLastLevelPassed(depend_type);

        return last < getLevelCount(depend_type) - 1;
    }

    public boolean isBoxOpened(int level) {

        return mDataManager.isBoxOpened(mLevelType, level);
    }

    public void setBoxOpened(int level) {

        mDataManager.setBoxOpened(mLevelType, level);
    }

    /**
     * True on the last level and on any play level past it.
     */
    public boolean isEndLevel() {
        return getPlayLevel() >= getLevelCount() - 1;
    }

    public int getLevelCount() {
        return mLevelCount;
    }

    /**
     * Returns the current subject's text field, or an empty string after logging when the key is
     * missing; the tip, help, show and about getters below work the same way.
     */
    public String getAnswerText() {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        String ret = "";
        try {
            ret = jo.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getTipText() {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        String ret = "";
        try {
            ret = jo.getString("tip");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getHelpText() {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        String ret = "";
        try {
            ret = jo.getString("help");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getShowText() {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        String ret = "";
        try {
            ret = jo.getString("show");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getResultText() {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        String ret = "";
        try {
            ret = jo.getString("about");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * num is stored as a string; when it is missing, parseInt of the empty fallback throws
     * NumberFormatException to the caller.
     */
    public int getAnswerLen() {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        String ret = "";
        try {
            ret = jo.getString("num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Integer.parseInt(ret);
    }

    /**
     * Returns a random slot among 24 that holds no answer character and is not among the first idx
     * entries of list. Example: answLen 4 and idx 2 leave 18 free slots; u in 0..17 picks the u-th
     * free slot scanning upward.
     */
    public int getDeleteIdx(int[] list, int idx) {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        int lv = jo.optInt("lv", -1);
        // An lv of -1 (field missing) gives -1.
        if (lv + 1 <= 0) {
            return -1;
        }
        try {
            String key = jo.getString("key");
            int answLen = getAnswerLen();
            getAnswerText();
            int[] usedIdx = new int[24];
            for (int i = 0; i < answLen; i++) {
                // Character i owns the three-digit group at i*3 in key; dividing it by 10 + (lv +
                // 1 + i) % 5, a divisor from 10 to 14, gives its slot. Example: lv 0, i 0, group
                // 036: divisor 11, slot 3.
                String group = key.substring(i * 3, i * 3 + 3);
                int slot = Integer.parseInt(group);
                slot = slot / (10 + (lv + 1 + i) % 5);
                usedIdx[slot] = 1;
            }
            for (int i = 0; i < idx; i++) {
                usedIdx[list[i]] = 1;
            }
            // Nothing is left to pick when the answer slots and the idx listed slots fill all 24.
            if (24 - answLen - idx <= 0) {
                return -1;
            }
            // Seeded from the clock, so this pick does not follow the device-code seed.
            Random r = new Random(System.currentTimeMillis());
            int u = r.nextInt(24 - answLen - idx);

            int j = 0;
            for (int i = 0; i < 24; i++) {
                if (usedIdx[i] == 1) {
                    continue;
                }
                if (j == u) {
                    return i;
                }
                j = j + 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Slot of answer character idx, by the same key arithmetic as getDeleteIdx; -1 when lv is
     * missing, key is too short, or parsing fails.
     */
    public int getTipIdx(int[] list, int idx) {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        int lv = jo.optInt("lv", -1);
        if (lv + 1 <= 0) {
            return -1;
        }

        try {
            String key = jo.getString("key");
            // Group idx spans characters idx*3 to idx*3+2, so key must hold at least idx*3+3
            // characters; idx 2 needs 9.
            if (idx * 3 + 3 > key.length()) {
                return -1;
            }
            String group = key.substring(idx * 3, idx * 3 + 3);
            int slot = Integer.parseInt(group);
            slot = slot / (10 + (lv + 1 + idx) % 5);
            return slot;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Builds the answer by taking, for each of the num positions, the character of text at the
     * slot worked out from key, then requires an exact, case-sensitive match with input. Example:
     * text ABCD with slots 2 and 0 gives CA.
     */
    public boolean compareAnswer(String input) {
        JSONObject jo = mLevelObjects[getPlayLevel()];
        int lv = jo.optInt("lv", -1);
        if (lv + 1 <= 0) {
            return false;
        }
        try {
            String key = jo.getString("key");
            int answLen = getAnswerLen();
            String answ = getAnswerText();
            String decoded = "";
            for (int i = 0; i < answLen; i++) {
                String group = key.substring(i * 3, i * 3 + 3);
                int slot = Integer.parseInt(group);
                slot = slot / (10 + (lv + 1 + i) % 5);
                decoded += answ.substring(slot, slot + 1);
            }
            if (decoded.compareTo(input) == 0) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

}
