// Points the app at the local stand-ins (see StandIns): writes StandIns.settings() into the app's "flavor"
// preferences, where DefaultUrlConfig, SpeechEvaluator, SpeechServiceAsrClient and WechatAsrClient read
// them. Kept apart from StandIns so that StandIns itself needs no Android classes. Stands in for no server.
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class AppSettings {

    private AppSettings() {
    }

    /**
     * DefaultUrlConfig reads "config_url" once, when first used: write before that, or also call
     * UrlConfig.setCurrentUrl(standIns.backend.url()).
     */
    public static void pointApp(Context context, StandIns standIns) {
        SharedPreferences.Editor editor = context.getSharedPreferences("flavor", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : standIns.settings().entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.commit();
    }
}
