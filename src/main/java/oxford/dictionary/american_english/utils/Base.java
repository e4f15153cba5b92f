/*
 * Static helpers for recording files and time labels. The three file methods use the external
 * storage root when it exists and the app's private files directory otherwise, create one folder
 * level under it, and build a file path there. getRecordFile(Context) and replaceFileName both use
 * the oxford.record folder and return a map with a "filename" without extension and a "path"
 * ending in .mp3. The two formatters turn a count of seconds or milliseconds into a clock-style
 * string.
 */
package oxford.dictionary.american_english.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class Base {
    /**
     * Uses external storage when its root exists, otherwise the app files directory. Opening the
     * stream creates or empties the file, and it is closed again. mkdir makes one level only, so oxford.dict must already
     * exist or FileNotFoundException is thrown.
     */
    public static String getRecordFile(Context context , String file_name) throws IOException {
        File outputFile = null;
        File dir = Environment.getExternalStorageDirectory();
        if (dir.exists()) {
            dir = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/record");
            if (!dir.exists()){
                dir.mkdir();
            }
            outputFile = new File(Environment.getExternalStorageDirectory() + "/oxford.dict/record/" +file_name);
            // Opening the stream creates the file on disk
            new FileOutputStream(outputFile).close();
        } else {
            dir = new File(context.getFilesDir().getAbsolutePath() + "/oxford.dict/record");
            if (!dir.exists()){
                dir.mkdir();
            }
            outputFile = new File(context.getFilesDir().getAbsolutePath() + "/oxford.dict/record/" +file_name);
            new FileOutputStream(outputFile).close();
        }
       return outputFile.getAbsolutePath();
    }

    /**
     * Only builds a name and a path; unlike the overload that takes a file name, it creates no
     * file. Both map entries share one base name, and only the path gets .mp3.
     */
    public static HashMap<String , String> getRecordFile(Context context){
        HashMap<String , String> hashMap = new HashMap<>();
        File outputFile = null;
        Calendar c = Calendar.getInstance();
        // The time in milliseconds, so each recording gets its own name, e.g. "you_1715000000417".
        long millis = c.getTimeInMillis();
        String filename = "you_"+millis;
        hashMap.put("filename" , filename);
        filename += ".mp3";

        File dir = Environment.getExternalStorageDirectory();

        if (dir.exists()) {
            dir = new File(Environment.getExternalStorageDirectory() + "/oxford.record");
            if (!dir.exists()){
                dir.mkdir();
            }
            outputFile = new File(Environment.getExternalStorageDirectory() + "/oxford.record/"+filename);

        } else {
            dir = new File(context.getFilesDir().getAbsolutePath() + "/oxford.record");
            if (!dir.exists()){
                dir.mkdir();
            }
            outputFile = new File(context.getFilesDir().getAbsolutePath() + "/oxford.record/"+filename);

        }
        hashMap.put("path",outputFile.getPath());
        return hashMap;
    }


    /**
     * Moves an existing file into oxford.record under toName plus the current millisecond within
     * the second (0 to 999). For toName "cat" at 12:00:00.042 the name is "cat_42" and the path
     * ends in cat_42.mp3. The "filename" entry is set before the move and is not changed
     * afterwards.
     */
    public static HashMap<String , String> replaceFileName(Context context,File from,String toName){
        HashMap<String , String> hashMap = new HashMap<>();
        File outputFile = null;
        Calendar c = Calendar.getInstance();
        int millis = c.get(Calendar.MILLISECOND);
        String filename = toName+"_"+millis;
        hashMap.put("filename" , filename);
        filename += ".mp3";

        File dir = Environment.getExternalStorageDirectory();

        if (dir.exists()) {
            dir = new File(Environment.getExternalStorageDirectory() + "/oxford.record");
            if (!dir.exists()){
                dir.mkdir();
            }
            outputFile = new File(Environment.getExternalStorageDirectory() + "/oxford.record/"+filename);
        } else {
            dir = new File(context.getFilesDir().getAbsolutePath() + "/oxford.record");
            if (!dir.exists()){
                dir.mkdir();
            }
            outputFile = new File(context.getFilesDir().getAbsolutePath() + "/oxford.record/"+filename);
        }
        // When the file can't be moved, the map keeps pointing at the file where it is.
        if (!from.renameTo(outputFile)) {
            outputFile = from;
        }
        hashMap.put("path",outputFile.getPath());
        return hashMap;
    }

    /**
     * Formats whole seconds with hours shown only when non-zero and minutes and seconds always as
     * two digits; negative input counts as 0. For 3725: hh=1, mm=2, ss=5, which is odd, so the
     * result is "01 02 05". 64 gives "01:04", 0 gives "00:00", and 100 or more hours print all
     * their digits.
     */
    public static String getStringforTime(int time) {
        if (time < 0)
            time = 0;
        int hh = time / 3600;
        int mm = (time % 3600) / 60;
        int ss = ((time % 3600) % 60);
        // Separator blinks: a space on odd seconds
        String cham = ":";
        if (ss % 2 != 0) cham = " ";
        StringBuffer bufer = new StringBuffer();
        if (hh > 0) {
            bufer.append(hh < 10 ? "0" +hh : hh);
            bufer.append(cham);
        }
        if (mm > 0){
            bufer.append(mm < 10 ? "0" +mm : mm);
            bufer.append(cham);
        } else {
            bufer.append("00");
            bufer.append(cham);
        }
        if (ss > 0){
            bufer.append(ss < 10 ? "0" +ss : ss);
        } else {
            bufer.append("00");
        }
        return bufer.toString();
    }
    /**
     * Takes milliseconds and always gives hh:mm:ss, with hours never wrapped and leftover
     * milliseconds below a second dropped. For 3,725,000 ms: seconds 5, minutes 2, hours 1, so the
     * result is "01:02:05".
     */
    public static String convertSecondsToHMmSs(long milliseconds) {
        long seconds = (milliseconds / 1000) % 60 ;
        long minutes = ((milliseconds / (1000*60)) % 60);
        long hours   = (milliseconds / (1000*60*60));
        StringBuilder b = new StringBuilder();
        b.append(hours == 0 ? "00" : hours < 10 ? String.valueOf("0" + hours) : String.valueOf(hours));
        b.append(":");
        b.append(minutes == 0 ? "00" : minutes < 10 ? String.valueOf("0" + minutes) : String.valueOf(minutes));
        b.append(":");
        b.append(seconds == 0 ? "00" : seconds < 10 ? String.valueOf("0" + seconds) : String.valueOf(seconds));
        return b.toString();
    }

}
