/*
 * Holds update-server paths and reads this app's version code and name from the package manager.
 * UPDATE_SERVER is built from Constants.SERVER when Config first loads, and CheckUpdate appends
 * UPDATE_VERJSON or an APK name to it.
 */
package lantavia.fame.famecommunity.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvivo.zhihuiyuan.R;

public class Config {
    private static final String TAG = "Config";
    public static final String UPDATE_SERVER = "http://" + Constants.SERVER + "/update_json/zhihuiyuan/";
    public static final String UPDATE_APKNAME = "ZhiHuiYuan.apk";
    public static final String UPDATE_SAVENAME = "ZhiHuiYuan.apk";
    public static final String UPDATE_VERJSON = "update.json";

    public static final String IMAGE = "image.json";

    public static int delete = 1;

    /**
     * Looks up the fixed package name rather than the context's own package. It returns 0 when
     * that package is not found.
     */
    public static int getVerCode(Context context) {
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.syvivo.zhihuiyuan", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }

    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo("com.syvivo.zhihuiyuan", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }

    public static String getAppName(Context context) {
        return context.getResources().getText(R.string.app_name).toString();
    }
}
