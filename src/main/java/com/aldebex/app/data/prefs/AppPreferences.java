/*
 * Lazily creates one wrapper that stores the app version code and a permission-shown flag in a
 * private preferences file named "app". The unset defaults are 0 and false. Each setter uses
 * apply(), so it updates the in-memory values at once and writes to disk in the background.
 */
package com.aldebex.app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {
  private static AppPreferences instance;

  public static AppPreferences getInstance(Context context){
    if(instance == null){
      synchronized(AppPreferences.class){
        if(instance == null){
          // Only the first caller's Context is used, and only to open both preference files.
          instance = new AppPreferences(context);
        }
      }
    }
    return instance;
  }

  private final SharedPreferences appPreferences;
  private final SharedPreferences defaultPreferences;

  private AppPreferences(Context context) {
    appPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public int getVersionCode(){
    // Returns 0 until setVersionCode has been called once.
    return appPreferences.getInt("version_code", 0);
  }

  public void setVersionCode(int versionCode){
    appPreferences.edit().putInt("version_code", versionCode).apply();
  }

  public void setPermissionShown(boolean isShown){
    appPreferences.edit().putBoolean("has_shown_permission", isShown).apply();
  }

  public boolean isPermissionShown(){
    return appPreferences.getBoolean("has_shown_permission", false);
  }
}
