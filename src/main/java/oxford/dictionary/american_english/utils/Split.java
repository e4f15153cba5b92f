package oxford.dictionary.american_english.utils;

import android.util.Log;

public class Split {

    /**
     * The name is the last path segment up to its last dot, and the extension follows that dot.
     * For example, "audio/us/word.mp3" with noi "us" gives "us_word.mp3".
     */
    public static String GetNameUrlMp3(String mp3,String noi){
        String filename = "";
        Log.d("T1", "PA:"+mp3);
        try {
            String[] slit = mp3.split("\\.");
            String duoi = slit[slit.length-1];
            String[] path_name = mp3.substring(0, mp3.lastIndexOf(".")).split("\\/");
            filename = path_name[path_name.length-1] + "." + duoi;
            filename = noi+"_"+filename;
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("T1", "A:"+filename);
        return filename;
    }
}
