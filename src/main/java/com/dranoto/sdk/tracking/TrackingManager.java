/*
 * Entry point for game progress tracking: entering and leaving a channel, level ups and character
 * names. Every public method first logs the call under flag 2 << 19 (1048576) when FlagChecker
 * allows it, then stops unless the session has a user id. Channel and level calls go to the single
 * TrackingImp made in the constructor. Level ups are also sent to Facebook and Firebase analytics,
 * and character names are sent directly as user data.
 */
package com.dranoto.sdk.tracking;

import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.App;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.UserData;
import com.dranoto.sdk.util.FlagChecker;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SessionAccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingManager extends SessionAccess {

    public static TrackingManager getInstance() {
        return Holder.instance;
    }

    /**
     * Fixed at construction; every forwarded call goes to this one TrackingImp.
     */
    private final TrackingBase tracker;

    private TrackingManager() {
        tracker = new TrackingImp();
    }

    public void enterChannel(String channelName) {
        // True means the session has no user id. The debug log still records the call, with
        // userToken false, before the method returns early.
        boolean loginFlag = getSession().getUserId() == null;
        if (FlagChecker.hasFlag(2 << 19)) {
            new SDKLog.Builder(2 << 19, "enterChannel")
                    .put("channel", channelName)
                    .put("userToken", !loginFlag)
                    .build()
                    .send(null);
        }
        if (loginFlag) {
            Logger.info("TrackingManager", "ignore channel tracking. need login");
            return;
        }
        tracker.enterChannel(channelName);
    }

    public void leaveChannel() {
        boolean loginFlag = getSession().getUserId() == null;
        if (FlagChecker.hasFlag(2 << 19)) {
            new SDKLog.Builder(2 << 19, "leaveChannel")
                    .put("userToken", !loginFlag)
                    .build()
                    .send(null);
        }
        if (loginFlag) {
            Logger.info("TrackingManager", "ignore channel tracking. need login");
            return;
        }
        tracker.leaveChannel();
    }

    public void notifyLevelUp(int level) {
        boolean loginFlag = getSession().getUserId() == null;
        if (FlagChecker.hasFlag(2 << 19)) {
            new SDKLog.Builder(2 << 19, "notifyLevelUp")
                    .put("userToken", !loginFlag)
                    .put("level", level)
                    .build()
                    .send(null);
        }
        if (loginFlag) {
            Logger.info("TrackingManager", "ignore level up tracking. need login");
            return;
        }

        // The Facebook event is sent only if that SDK reports it is initialized; otherwise it is
        // skipped.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(App.getInstance());
            Bundle param = new Bundle();
            param.putInt("fb_level", level);
            logger.logEvent("fb_mobile_level_achieved", param);
        }

        // Any Firebase failure is logged as a warning and does not stop the level from reaching
        // the tracker below.
        try {
            Bundle param = new Bundle();
            param.putInt("level", level);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance());
            firebaseAnalytics.logEvent("level_up", param);
        } catch (Exception e) {
            Logger.warn("TrackingManager", "notifyLevelUp: firebase level logEvent fail.");
        }
        tracker.levelUp(level);
    }

    public void notifyCharacterName(String channelName, String characterName) {
        boolean loginFlag = getSession().getUserId() == null;
        if (FlagChecker.hasFlag(2 << 19)) {
            new SDKLog.Builder(2 << 19, "notifyCharacterName")
                    .put("userToken", !loginFlag)
                    .put("channel", channelName)
                    .put("name", characterName)
                    .build()
                    .send(null);
        }
        if (loginFlag) {
            Logger.info("TrackingManager", "ignore character name tracking. need login");
            return;
        }
        try {
            JSONObject jobj = new JSONObject();
            // Produces {"character_added": [channelName, characterName]}, sent as user data
            // without a callback.
            jobj.put("character_added", new JSONArray().put(channelName).put(characterName));
            new UserData(jobj.toString()).send(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op defaults, all three overridden by TrackingImp. The manager calls them only after its
     * login check.
     */
    static class TrackingBase extends Handler {

        void enterChannel(String channelName) {

        }

        void leaveChannel() {

        }

        void levelUp(int level) {

        }

    }

    private static class Holder {

        private static final TrackingManager instance = new TrackingManager();

    }

}
