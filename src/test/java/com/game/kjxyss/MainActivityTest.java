/*
 * Exercises the remaining MainActivity calls through what each leaves behind: the text of the
 * latest dialog, the intent the activity started, lines printed for the analytics and cafe
 * libraries, requests the server received, and the notification a push message posts. The local
 * started helper turns take's result into an intent or null, and count tallies a fixed string in
 * the printed output.
 */
package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.fcm.PangSdkMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The calls that Unity makes on MainActivity beside init, login, billing and tracking. */
public class MainActivityTest extends GameTest {

    private Intent started() {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = take();
        return started == null ? null : started.intent;
    }

    private static int count(String text, String part) {
        // The limit of -1 keeps trailing empty parts, so a match at the very end still counts:
        // "a[x]b[x]" split on "[x]" gives a, b and an empty string, three parts, two matches.
        // Quoting stops the brackets being read as a regex class.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void setLanguageLocalizesTheSdksDialogsWhichKeepTheirTextsWhenRecreated() {
        game.SetLanguage("en");
        game.OnAppQuit();
        assertEquals("Do you want to quit the game?", text(dialog(), R.id.message));

        game.SetLanguage("ko");
        game.OnAppQuit();
        Dialog quit = dialog();
        assertEquals("게임을 종료하시겠습니까?", text(quit, R.id.message));
        assertEquals("게임 종료", text(quit, R.id.buttonPositive));

        // Recreate destroys and rebuilds the activity; the dialog shown afterwards is the restored
        // one and still has the Korean texts set before.
        controller.recreate();
        Dialog restored = dialog();
        assertEquals("게임을 종료하시겠습니까?", text(restored, R.id.message));
        assertEquals("게임 종료", text(restored, R.id.buttonPositive));
    }

    @Test
    public void quitAsksAndFinishExitsTheApp() {
        game.onBackPressed();
        dialog().findViewById(R.id.buttonNegative).performClick();
        // The negative button only closes the dialog, and the game goes on.
        assertFalse(game.isFinishing());

        game.OnAppQuit();
        Dialog quit = dialog();
        expectExit(() -> quit.findViewById(R.id.buttonPositive).performClick());
        // The activity is already finishing although the exit call threw, so finish runs before
        // the exit.
        assertTrue(game.isFinishing());
    }

    @Test
    public void updatePushFlagsAnswersOnceTheServerAgrees() throws Exception {
        init();
        game.UpdatePushFlags(false);
        // Each call is awaited before the next, so Unity's answers arrive in call order.
        await(() -> unity("UpdatePushFlagsCallBack").size() == 1);
        game.UpdatePushFlags(true);
        await(() -> unity("UpdatePushFlagsCallBack").size() == 2);
        assertEquals(java.util.List.of("false", "true"), unity("UpdatePushFlagsCallBack"));
        assertFalse(server.received("/push/flag").get(0).getJSONObject("body").getBoolean("push_night"));
        // The first request turned night push off, and the second call turned it back on.
        assertTrue(PangSdk.getInstance().getPushFlagNight());

        PangSdk.getInstance().updatePushFlags(false, true, new PangSdk.OnUpdatePushFlagListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        // The direct call is the third request; its first argument turns day push off, and its
        // listener does nothing.
        await(() -> server.received("/push/flag").size() == 3);
        assertFalse("day push off", server.received("/push/flag").get(2).getJSONObject("body").getBoolean("push"));
    }

    @Test
    public void naverCafeShowsAndHides() throws Exception {
        init();
        int shown = count(printed(), "[Naver cafe] home shown");
        game.ShowNaverCafe();
        assertEquals(shown + 1, count(printed(), "[Naver cafe] home shown"));
        game.HideNaverCafe();
        // Hiding closes the cafe home and then shows and hides its widget, in that order, as the
        // last three printed lines.
        assertTrue(printed().endsWith("[Naver cafe] home closed\n[Naver cafe] widget shown\n[Naver cafe] widget hidden\n"));
    }

    @Test
    public void userCenterAndToShopOpenTheirPages() {
        game.ShowUserCenter();
        // The user center page lies under the server address that the SDK was pointed at.
        assertEquals(System.getProperty("dranoto.server") + "/cs", started().getDataString());

        game.ToShop("PANG_XKFYL", "com.pang.hgpok.google");
        // With the PANG_XKFYL sign, the package's suffix picks the store: .google opens a market
        // link, .onestore a web link.
        assertEquals("market://details?id=com.pang.hgpok.google", started().getDataString());
        game.ToShop("PANG_XKFYL", "com.pang.hgpok.onestore");
        assertEquals("http://onesto.re/0000740777", started().getDataString());
        game.ToShop("another sign", "com.pang.hgpok.google");
        // Any other sign starts nothing.
        assertNull(started());
    }

    @Test
    public void ratingDialogOpensTheStorePage() {
        PangSdk.getInstance().showRatingDialog(game);
        dialog().findViewById(R.id.buttonPositive).performClick();
        Intent store = started();
        assertEquals("market://details?id=com.pang.hgpok.google", store.getDataString());
        // Naming the package restricts the intent to that app.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void keyHashIsTheSigningCertificatesSha1() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(new byte[] {0x30, (byte) 0x82}));
        // GetKeyHash's result ends in a newline that java.util.Base64's encoder does not add, so
        // the expected value gets one.
        assertEquals(expected + "\n", game.GetKeyHash(game));
    }

    @Test
    public void adBrixEventsAreReported() {
        game.SetLoginEvent("account-1");
        game.SetCreateCharacterEvent();
        game.SetUserRegisterEvent("account-1");
        game.SetLevelAchievedEvent(12);
        game.PurchaseEvent("order-1", "gold_300", 300, 3300);
        String printed = printed();
        assertTrue(printed.contains("[AdBrix] login account-1\n"));
        assertTrue(printed.contains("[AdBrix] characterCreated\n"));
        assertTrue(printed.contains("[AdBrix] signUp Google {\"userid\":\"account-1\"}\n"));
        assertTrue(printed.contains("[AdBrix] event level_12\n"));
        // The purchase line shows the item at quantity 1 for 3300 in Korean won, under the
        // category ChargeGold.
        assertTrue(printed.contains("[AdBrix] purchase order-1 [{gold_300 Gold300 1x3300.0 KR_KRW discount=0.0 category=ChargeGold}]"));
    }

    @Test
    public void aPushShowsInTheSdksLanguageAndItsTapHandsThePayloadOn() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Notice");
        data.put("content", "Maintenance today");
        data.put("locale", "{\"ko\":[\"공지\",\"오늘 점검\"],\"en\":[\"Notice\",\"Maintenance today\"]}");
        data.put("extra", "payload-7");
        data.put("sortID", "7");
        // The message's sortID becomes the notification's id, which is why it is looked up as 7.
        Robolectric.setupService(PangSdkMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("공지", shown.extras.getString(Notification.EXTRA_TITLE));
        // Title and text come from the locale map's Korean pair, not from the plain title and
        // content fields.
        assertEquals("오늘 점검", shown.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivering the tap's intent to the running activity hands the extra field on to the
        // game's log.
        controller.newIntent(tap);
        assertTrue(gameLog().contains("onNewIntent payload-7"));
    }
}
