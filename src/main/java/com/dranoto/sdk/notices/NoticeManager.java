package com.dranoto.sdk.notices;

import android.app.Activity;

import com.dranoto.sdk.network.vo.GetGameInformation.Data.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of the game information, which init shows once on the notice screen.
 */
public final class NoticeManager {

    private static final NoticeManager INSTANCE = new NoticeManager();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    private List<Notice> notices = new ArrayList<>();
    private List<Notice> popupNotices = new ArrayList<>();

    private NoticeManager() {
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices == null ? new ArrayList<Notice>() : notices;
    }

    public void setPopupNotices(List<Notice> popupNotices) {
        this.popupNotices = popupNotices == null ? new ArrayList<Notice>() : popupNotices;
    }

    public boolean hasNotices() {
        return !notices.isEmpty() || !popupNotices.isEmpty();
    }

    /**
     * Opens the notice screen, which ends request 3020, when there is a notice to show.
     */
    public boolean show(Activity activity) {
        if (!hasNotices()) {
            return false;
        }
        activity.startActivity(NoticeActivity.createIntent(activity));
        return true;
    }

    /**
     * The popup notices first, then the others.
     */
    List<Notice> getAll() {
        List<Notice> all = new ArrayList<>(popupNotices);
        all.addAll(notices);
        return all;
    }
}
