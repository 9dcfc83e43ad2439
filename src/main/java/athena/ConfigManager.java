package athena;

import android.text.TextUtils;

import com.transsion.athena.config.data.model.Constants;
import com.transsion.athena.config.data.model.EventConfig;

/** Where the apps' events go: the upload path under the host given by the system property. */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public EventConfig getConfig(long appId) {
        String host = System.getProperty(Constants.HOST_PROPERTY);
        return new EventConfig(TextUtils.isEmpty(host) ? null : host + Constants.UPLOAD_PATH);
    }
}
