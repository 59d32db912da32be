/*
 * Stores and fetches string settings by key in one private preferences file named "data". read
 * returns an empty string for a key never saved, which the activities treat as "use the default".
 */
package xyz.draletec.simpleclock;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStore {

    private Context mContext = null;

    public DataStore(Context context) {
        mContext = context;
    }

    public void save(String key, String value){

        SharedPreferences sharedPreference = mContext.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();

        editor.putString(key,value);
        // commit writes synchronously, so a value saved here is already readable when the next
        // screen calls read.
        editor.commit();

    }

    public String read(String key) {

        SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);

        return sp.getString(key,"");

    }
}
