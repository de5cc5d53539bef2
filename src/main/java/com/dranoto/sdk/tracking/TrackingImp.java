/*
 * Sends periodic channel heartbeats and delayed level reports on an Android Handler, and pauses
 * heartbeats while the app is in the background. enterChannel registers for lifecycle events and
 * queues message 0, which sends the channel request. A successful response schedules the next
 * message 0, so the heartbeat continues only while responses succeed. levelUp queues message 1,
 * and the handler reports the level only if it is higher than the last one sent. onPause drops the
 * queued heartbeat, and onResume schedules a new one from the last interval.
 */
package com.dranoto.sdk.tracking;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dranoto.sdk.App;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.InTheChannel;
import com.dranoto.sdk.network.vo.LeaveChannel;
import com.dranoto.sdk.network.vo.UserData;
import com.dranoto.sdk.util.LifecycleManager;
import com.dranoto.sdk.util.Logger;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingImp extends TrackingManager.TrackingBase implements LifecycleManager.LifecycleListener {

    /**
     * Created on the first enterChannel and kept afterwards. Later channels only rename the
     * request it already holds.
     */
    private TrackingHandler handler;

    TrackingImp() {

    }

    @Override
    public void onResume() {
        if (handler != null) {
            handler.rescheduleHeartbeat();
        }
    }

    @Override
    public void onPause() {
        if (handler != null) {
            handler.cancelHeartbeat();
        }
    }

    @Override
    void enterChannel(String channelName) {
        LifecycleManager.getInstance(App.getInstance()).addListener(this);
        if (handler == null) {
            handler = new TrackingHandler(channelName);
        } else {
            handler.updateChannel(channelName);
        }
        // Message 0 sends the channel request right away; its response schedules the next
        // heartbeat, which replaces one that an earlier channel left queued.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    void leaveChannel() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        // A later resume schedules no heartbeat until a channel is entered again.
        LifecycleManager.getInstance(App.getInstance()).removeListener(this);
        new LeaveChannel().send(null);
        Logger.info("TrackingImp", "leave channel");
    }

    @Override
    void levelUp(int level) {
        // Level timing depends on the handler's heartbeat interval, and the handler exists only
        // after a channel was entered.
        if (handler == null) {
            Logger.info("TrackingImp", "ignore level up, enterChannel was not called.");
            return;
        }
        handler.scheduleLevelReport(level);
    }

    private static final class TrackingHandler extends Handler {

        private InTheChannel channel;

        private Request.OnRequestListener<InTheChannel> listener;

        private int reportedLevel;

        private int pendingLevel;

        private int randomInterval;

        private int intervalSeconds;

        private UserData userData;

        private long lastScheduleTime;

        private TrackingHandler(String channelName) {
            // Gives a fallback heartbeat of 180 to 419 seconds, fixed for the life of this
            // handler. It is used when the channel result gives an interval of -1.
            randomInterval = new Random().nextInt(240) + 180;

            channel = new InTheChannel(channelName);
            listener = new Request.OnRequestListener<InTheChannel>() {
                @Override
                public void onResponse(InTheChannel channel) {
                    if (channel.isSuccess()) {
                        scheduleHeartbeat(channel.getResult().getInterval());
                    }
                }

                @Override
                public void onError(InTheChannel channel) {}
            };
        }

        private void updateChannel(String channelName) {
            channel.setChannel(channelName);
        }

        /**
         * The interval is in seconds. A positive value such as 60 queues message 0 after 60000 ms,
         * and -1 uses randomInterval. A value of 0 or any other negative value schedules nothing,
         * which ends the heartbeat until enterChannel runs again.
         */
        private void scheduleHeartbeat(int interval) {
            intervalSeconds = interval;
            if (interval > 0) {
                sendMessageDelayed(obtainMessage(0), interval * 1000);
            } else if (intervalSeconds == -1) {
                sendMessageDelayed(obtainMessage(0), randomInterval * 1000);
            }
        }

        private void scheduleLevelReport(int level) {
            pendingLevel = level;
            long delay = 0;
            if (intervalSeconds > 0) {
                // For an interval of 300 s the target delay is 100000 ms. If the previous level
                // schedule was 40000 ms ago, the report posts after 60000 ms; once that gap
                // exceeds the delay, it posts at once. Before any interval is known, the delay is
                // 0.
                delay = intervalSeconds * 1000 / 3;
            } else if (intervalSeconds == -1) {
                delay = randomInterval * 1000 / 3;
            }

            Message msg = obtainMessage(1);
            long now = SystemClock.uptimeMillis();
            long postTime = delay - (now - lastScheduleTime);
            if (postTime < 0) {
                postTime = 0;
            }
            lastScheduleTime = now;
            sendMessageDelayed(msg, postTime);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    channel.send(listener);
                    break;
                }
                case 1: {
                    // Queued level messages share pendingLevel, so the first one to run reports
                    // the latest level and removeMessages drops the rest. A lower or equal level
                    // is skipped. If building the JSON fails, break leaves pendingLevel and any
                    // queued messages in place.
                    if (pendingLevel > reportedLevel) {
                        if (userData == null) {
                            try {
                                JSONObject jobj = new JSONObject();
                                jobj.put("level", pendingLevel);
                                new UserData(jobj.toString()).send(null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        reportedLevel = pendingLevel;
                        pendingLevel = 0;
                    }
                    removeMessages(1);
                    break;
                }
            }
        }

        private void cancelHeartbeat() {
            removeMessages(0);
        }

        private void rescheduleHeartbeat() {
            scheduleHeartbeat(intervalSeconds);
        }

    }

}
