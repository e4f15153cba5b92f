/*
 * Stores the app's small persistent settings and the signed-in user's details in Android
 * SharedPreferences, with one static setter and getter pair per setting. Each call opens a named
 * preferences file in private mode (0) from the given Context. Nothing is cached in memory, so
 * values live on disk and every caller in the app sees the same ones. Setters save with commit(),
 * which writes synchronously on the calling thread and whose result is ignored. Getters supply a
 * fixed default when a key was never written; isLogin is built on getLogin, and getToken parses
 * the string saved by setAccessToken as JSON.
 */
package oxford.dictionary.american_english.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    /**
     * Writes to the "TOKEN" file under "access_token". No getter here reads this file: getToken
     * reads the JSON saved by setAccessToken in "ACCESS_TOKEN" instead.
     */
    public static void setToken(Context context, String access_token){
        SharedPreferences pre=context.getSharedPreferences("TOKEN", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("access_token", access_token);
        edit.commit();
    }

    public static void setDayGo(Context context, String day){
        SharedPreferences pre=context.getSharedPreferences("TAU", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("day", day);
        edit.commit();
    }

    /**
     * Reads from the "TAU" file and returns "" until setDayGo has run.
     */
    public static String getDayGo(Context context){
        SharedPreferences pre=context.getSharedPreferences("TAU", 0);
        String day=pre.getString("day", "");
        return day;
    }

    /**
     * Records a sign-in by writing all seven user fields to the "USER" file in a single commit. A
     * non-empty username is what isLogin treats as signed in. SharedPreferences treats a null
     * value as removing the key, so a null field reads back as "" through getLogin.
     */
    public static void  setLogin(Context context, String username,String email,String phone,String cmnd,String fullname,String mst,String company){
        SharedPreferences pre=context.getSharedPreferences("USER", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("username", username);
        edit.putString("email", email);
        edit.putString("phone", phone);
        edit.putString("cmnd", cmnd);
        edit.putString("fullname", fullname);
        edit.putString("mst", mst);
        edit.putString("company", company);
        edit.commit();
    }

    /**
     * Overwrites every user field except username, so the signed-in state reported by isLogin does
     * not change. The argument order (phone, cmnd, email, ...) differs from setLogin's (username,
     * email, phone, cmnd, ...), so callers must follow this method's order.
     */
    public static void  setUpdateUser(Context context, String phone,String cmnd,String email,String fullname,String mst,String company){
        SharedPreferences pre=context.getSharedPreferences("USER", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("phone", phone);
        edit.putString("cmnd", cmnd);
        edit.putString("email", email);
        edit.putString("fullname", fullname);
        edit.putString("mst", mst);
        edit.putString("company", company);
        edit.commit();
    }

    /**
     * Blanks all seven fields instead of removing them. Afterwards getLogin still returns all
     * seven keys, each mapped to "", and isLogin returns false.
     */
    public static void  setLogout(Context context){
        SharedPreferences pre=context.getSharedPreferences("USER", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("username", "");
        edit.putString("email", "");
        edit.putString("phone", "");
        edit.putString("cmnd", "");
        edit.putString("fullname", "");
        edit.putString("mst", "");
        edit.putString("company", "");
        edit.commit();
    }

    /**
     * Always builds a new map with exactly these seven keys, each holding the stored string or ""
     * when it is missing. Callers can therefore call get on any of these keys without a null
     * check.
     */
    public static HashMap<String, String> getLogin(Context context){
        SharedPreferences pre=context.getSharedPreferences("USER", 0);
        String username=pre.getString("username", "");
        String email=pre.getString("email", "");
        String phone=pre.getString("phone", "");
        String cmnd=pre.getString("cmnd", "");
        String fullname=pre.getString("fullname", "");
        String mst=pre.getString("mst", "");
        String company=pre.getString("company", "");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("username",username);
        hashMap.put("email",email);
        hashMap.put("phone",phone);
        hashMap.put("cmnd",cmnd);
        hashMap.put("fullname",fullname);
        hashMap.put("mst",mst);
        hashMap.put("company",company);
        return hashMap;
    }

    public static boolean isLogin(final Context context){
        // Depends on getLogin never mapping "username" to null. For example, after setLogin with
        // username "abc" this returns true, and after setLogout it returns false.
        if(!getLogin(context).get("username").equals("")){
            return true;
        }
        return false;
    }

    public static void setRedirectLogin(Context context, String activity){
        SharedPreferences pre=context.getSharedPreferences("REDIRECT", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("activity", activity);
        edit.commit();
    }

    /**
     * Returns "" when no redirect target has been saved.
     */
    public static String getRedirectLogin(Context context){
        SharedPreferences pre=context.getSharedPreferences("REDIRECT", 0);
        String activity=pre.getString("activity", "");
        return activity;
    }

    /**
     * Saved under the key "tructuyen" in the "PTTT" file; getPTTT answers false until this has
     * been called with true.
     */
    public static void setPTTT(Context context, boolean pttt){
        SharedPreferences pre=context.getSharedPreferences("PTTT", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putBoolean("tructuyen", pttt);
        edit.commit();
    }

    public static boolean getPTTT(Context context){
        SharedPreferences pre=context.getSharedPreferences("PTTT", 0);
        boolean pttt=pre.getBoolean("tructuyen", false);
        return pttt;
    }

    /**
     * Saves the raw string that getToken later parses, so it is expected to be a JSON object with
     * an "access_token" member.
     */
    public static void setAccessToken(Context context, String token){
        SharedPreferences pre=context.getSharedPreferences("ACCESS_TOKEN", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("data", token);
        edit.commit();
    }
    public static String getAccessToken(Context context){
        SharedPreferences pre=context.getSharedPreferences("ACCESS_TOKEN", 0);
        String token=pre.getString("data", "");
        return token;
    }

    /**
     * Parses the string from getAccessToken and returns its "access_token" member; for example,
     * {"access_token":"x1"} gives "x1". When nothing is stored, the empty default is not valid
     * JSON; a missing member also throws JSONException. Both cases are caught, and "" is returned.
     */
    public static String getToken(Context context){
        String access_token = "";
        try {
            String str=getAccessToken(context);
            JSONObject jsonRootObject = new JSONObject(str);
            access_token = jsonRootObject.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return access_token;
    }

    public static void setLangSwitch(Context context, String lang){
        SharedPreferences pre=context.getSharedPreferences("LANG_SWITCH", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("lang", lang);
        edit.commit();
    }

    public static String getLangSwitch(Context context){
        SharedPreferences pre=context.getSharedPreferences("LANG_SWITCH", 0);
        // Defaults to "american-oxford" when no language has been chosen.
        String lang=pre.getString("lang", "american-oxford");
        return lang;
    }

    public static void setDoneCopyDb(Context context, boolean value){
        SharedPreferences pre=context.getSharedPreferences("DB", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putBoolean("status", value);
        edit.commit();
    }

    /**
     * Reads the "status" flag from the "DB" file; it stays false until setDoneCopyDb(true) is
     * called.
     */
    public static boolean getDoneCopyDb(Context context){
        SharedPreferences pre=context.getSharedPreferences("DB", 0);
        boolean done=pre.getBoolean("status", false);
        return done;
    }

    public static void setTransSwitch(Context context, String source,String translate){
        SharedPreferences pre=context.getSharedPreferences("TRANS_SWITCH", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("source", source);
        edit.putString("translate", translate);
        edit.commit();
    }

    /**
     * Returns a new map with "source" and "translate", which are "en" and "th" until
     * setTransSwitch runs.
     */
    public static HashMap<String, String> getTransSwitch(Context context){
        HashMap<String, String> hashMap = new HashMap<>();
        SharedPreferences pre=context.getSharedPreferences("TRANS_SWITCH", 0);
        String source=pre.getString("source", "en");
        String translate=pre.getString("translate", "th");
        hashMap.put("source",source);
        hashMap.put("translate",translate);
        return hashMap;
    }

    public static void setSearchType(Context context, String type){
        SharedPreferences pre=context.getSharedPreferences("TYPE", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("status", type);
        edit.commit();
    }

    /**
     * Reads the "status" key of the "TYPE" file and defaults to "start".
     */
    public static String getSearchType(Context context){
        SharedPreferences pre=context.getSharedPreferences("TYPE", 0);
        String type=pre.getString("status", "start");
        return type;
    }

    public static void setColorTheme(Context context, String color){
        SharedPreferences pre=context.getSharedPreferences("THEME", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("color", color);
        edit.commit();
    }

    /**
     * The default "#0752b7" and any stored value are passed straight to Color.parseColor by the
     * activities. A stored colour must therefore be a string that method accepts, such as
     * "#RRGGBB".
     */
    public static String getColorTheme(Context context){
        SharedPreferences pre=context.getSharedPreferences("THEME", 0);
        String color=pre.getString("color", "#0752b7");
        return color;
    }

    public static void setScreenHome(Context context, String type){
        SharedPreferences pre=context.getSharedPreferences("HOME", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putString("type", type);
        edit.commit();
    }

    public static String getScreenHome(Context context){
        SharedPreferences pre=context.getSharedPreferences("HOME", 0);
        // Defaults to "topword" when no home screen has been chosen.
        String type=pre.getString("type", "topword");
        return type;
    }

    public static void setSizeContent(Context context, int size){
        SharedPreferences pre=context.getSharedPreferences("CONTENT", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putInt("size", size);
        edit.commit();
    }

    public static int getSizeContent(Context context){
        SharedPreferences pre=context.getSharedPreferences("CONTENT", 0);
        // Defaults to 100 when no size has been saved.
        int size=pre.getInt("size", 100);
        return size;
    }

    public static void setTabConfig(Context context, boolean value){
        SharedPreferences pre=context.getSharedPreferences("TAB", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putBoolean("type", value);
        edit.commit();
    }

    public static boolean getTabConfig(Context context){
        SharedPreferences pre=context.getSharedPreferences("TAB", 0);
        // Defaults to true until setTabConfig stores false.
        boolean value=pre.getBoolean("type", true);
        return value;
    }

    public static void setNotificationsSwitch(Context context, boolean value){
        SharedPreferences pre=context.getSharedPreferences("NOTIFICATIONS_SWITCH", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putBoolean("switch", value);
        edit.commit();
    }

    public static boolean getNotificationsSwitch(Context context){
        SharedPreferences pre=context.getSharedPreferences("NOTIFICATIONS_SWITCH", 0);
        // Notifications count as on (true) until they are switched off.
        boolean value=pre.getBoolean("switch", true);
        return value;
    }

    public static void setLimitCollocations(Context context, int limit){
        SharedPreferences pre=context.getSharedPreferences("LIMIT_COLLOCATIONS", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putInt("limit", limit);
        edit.commit();
    }

    public static int getLimitCollocations(Context context){

        SharedPreferences pre=context.getSharedPreferences("LIMIT_COLLOCATIONS", 0);
        // Defaults to 1 when no limit has been saved.
        int lang=pre.getInt("limit", 1);

        return lang;
    }

    /**
     * Shares the "LIMIT_COLLOCATIONS" file with setLimitCollocations but uses the key "oxford".
     * The two limits are therefore stored independently, and both default to 1.
     */
    public static void setLimitOxford(Context context, int limit){
        SharedPreferences pre=context.getSharedPreferences("LIMIT_COLLOCATIONS", 0);
        SharedPreferences.Editor edit=pre.edit();
        edit.putInt("oxford", limit);
        edit.commit();
    }

    public static int getLimitOxford(Context context){
        SharedPreferences pre=context.getSharedPreferences("LIMIT_COLLOCATIONS", 0);
        int lang=pre.getInt("oxford", 1);
        return lang;
    }
}
