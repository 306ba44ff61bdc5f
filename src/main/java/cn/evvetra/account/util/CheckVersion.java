/*
 * Loads cached version info from Preference when built, uses its checkTime to decide whether
 * another check is due, and asks the server for newer version info. A response with code 0
 * replaces the cached info. Any response that parses to a result object stamps checkTime and saves
 * the info back, so the next shoudCheckVersion waits a full interval.
 */
package cn.evvetra.account.util;

import android.content.Context;

import cn.evvetra.account.R;
import cn.evvetra.account.bean.GsonResultObjectBean;
import cn.evvetra.account.bean.VersionBean;
import cn.evvetra.account.data.Preference;
import cn.evvetra.util.net.NameValuePair;
import cn.evvetra.util.net.SimpleHttpRunnable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CheckVersion {
  @SuppressWarnings("unused")
  private static final String TAG = "CheckVersion";
  private Context context;

  private VersionBean version;

  public CheckVersion(Context context) {
    this.context = context;
    version = Preference.getVersionInfo(this.context);
  }

  public VersionBean getVersion() {
    // Returns null rather than an object without version info.
    return version.hasVersionInfo() ? version : null;
  }
  
  public boolean shoudCheckVersion() {
    return System.currentTimeMillis() - version.checkTime > ConfigData.CHECK_VERSION_INTERVAL_TIME;
  }
  
  public VersionBean checkVersionFromInternet() {
    SimpleHttpRunnable httpRunnable = new SimpleHttpRunnable(ConfigData.URL_CHECK_VERSION);
    httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_VERSION, String.valueOf(version.versionCode)));
    httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_PACKAGE, version.packageName));
    httpRunnable.addGetList(new NameValuePair(ConfigData.URL_PARAM_KEY_LANGUAGE, context.getString(R.string.language)));
    // run() is invoked directly, and isOk and resString are read right after it returns.
    httpRunnable.run();
    if (httpRunnable.isOk()) {
      try {
        Gson gson = new Gson();
        Type resultType = new TypeToken<GsonResultObjectBean<VersionBean>>(){}.getType();
        GsonResultObjectBean<VersionBean> resultBean = gson.fromJson(httpRunnable.resString, resultType);
        if (resultBean.code == 0) {
          version = resultBean.data;
        }
        version.checkTime = System.currentTimeMillis();
        Preference.saveVersionInfo(context, version);
        return version;
      } catch (Exception e) {
      }
    }
    // Reached when the request is not ok or when parsing or saving throws.
    return null;
  }
  
}
