// Stand-in for the game's ad core (the host that loads the ad plug-ins): the plug-ins' base class.
// It reads one plug-in's settings, by the plug-in's name, from the settings the host gives.
package com.brineria.gameworks_adsdk.gwadsdkcore;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseGameworksAdTemplate {
    private static final Map<String, Map<String, String>> settings = new HashMap<>();

    /** The host gives a plug-in its settings: appid, inst_priority, video_priority, inst_scene, video_scene. */
    public static void setPluginSettings(String pluginName, Map<String, String> values) {
        settings.put(pluginName, values);
    }

    private static String setting(String pluginName, String key) {
        Map<String, String> values = settings.get(pluginName);
        return values == null ? null : values.get(key);
    }

    private static int priority(String pluginName, String key, int defaultValue) {
        String value = setting(pluginName, key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public String getAppid(String pluginName) {
        return setting(pluginName, "appid");
    }

    public int getInstAdPriority(String pluginName, int defaultValue) {
        return priority(pluginName, "inst_priority", defaultValue);
    }

    public int getVideoAdPriority(String pluginName, int defaultValue) {
        return priority(pluginName, "video_priority", defaultValue);
    }

    public String getInstSceneID(String pluginName) {
        return setting(pluginName, "inst_scene");
    }

    public String getVideoSceneID(String pluginName) {
        return setting(pluginName, "video_scene");
    }
}
