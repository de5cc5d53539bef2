/*
 * Connects a Unity game to the native login, billing, push and support SDK and to AdBrix
 * analytics. Unity-facing public methods forward calls to those SDKs, and SDK callbacks return to
 * the game through SendMessageToUnity. onCreate sets release mode, starts analytics and sets the
 * language. Init must report success before Login does anything. A purchase runs Pay, then the
 * Unity side, then Consumable, whose success both notifies Unity and records an AdBrix purchase
 * through PurchaseEvent. Back presses and quit requests both go through the SDK's finish dialog.
 */
package com.game.kjxyss;

import common.params.parser.ParamsException;
import common.params.parser.ParamsParser;
import common.params.parser.Params;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;
import com.dranoto.sdk.App;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.fcm.PangSdkMessagingService;
import com.dranoto.sdk.login.LoginManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity

{
	/**
	 * Set in onCreate to the most recently created activity. Login, payment and finish callbacks
	 * reach Unity and the SDK through this field rather than through the enclosing object.
	 */
	public static MainActivity instance;
	/**
	 * True from the start of Init until an init error clears it, so overlapping or repeated Init
	 * calls return early.
	 */
	public boolean isInited = false;
	/**
	 * Set only by the init onCompleted callback and never reset here. Login does nothing while it
	 * is false.
	 */
	public boolean isInitedSuccess = false;
	/** AdBrix's lifecycle callbacks go on the app, which outlives this activity: once is enough. */
	private static boolean abxCallbacksRegistered = false;
	@Override

    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
		Log.e("my android", "onCreate start");
		// Assigned before any SDK setup, because every later callback dereferences it.
		instance = this;

		// Release mode is set before analytics starts and before SetLanguage uses the SDK instance
		// at the end of onCreate.
		SetRealease();

		//adbrix初始化

		AbxActivityHelper.initializeSdk(App.getInstance(), "YOUR_ADBRIX_APP_KEY", "YOUR_ADBRIX_SECRET_KEY");

		//注册app生命周期回调
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !abxCallbacksRegistered) {
			// Application.registerActivityLifecycleCallbacks exists only from API 14
			// (ICE_CREAM_SANDWICH), hence the version check alongside the once-only flag.
			App.getInstance().registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
			abxCallbacksRegistered = true;
		}

		//adbrix事件上传间隔
		AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.MIN);

		//FCM payload
		PangSdkMessagingService.getExtraPayload(this);
		Log.e("my android", "onCreate end");
		// Every activity creation resets the language to "ko". A later SetLanguage call can change
		// it.
		SetLanguage("ko");

	}



	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
										   final int[] grantResults) {
	}

	// FCM Message.push message callback method.
	@Override
	public void onNewIntent(final Intent intent) {
		Log.e("my android", "onNewIntent start ");
		// Reads the push payload from the newly delivered intent. The payload is only logged: it
		// is not stored, sent to Unity or set as the activity's intent.
		final String payloadString = PangSdkMessagingService.getExtraPayload(intent);
		if (payloadString != null) {

			Log.e("my android", "onNewIntent " +payloadString);
		}
		else{
			Log.e("my android", "onNewIntent null");
		}
		Log.e("my android", "onNewIntent end ");
	}


	public void CheckPermission( String message)
	{


	}

	/**
	 * The event name is "level_" plus the number, so level 12 becomes "level_12". OnLevelUp calls
	 * this after notifying the SDK.
	 */
	public void SetLevelAchievedEvent(int level)
	{
		Log.e("my android", "SetLevelAchievedEvent start level: " + level);
		AdBrixRm.event("level_" + level);
		Log.e("my android", "SetLevelAchievedEvent end level: " + level);
	}


	public void SetRealease()
	{
		Log.e("my android", "SetRealease start");
		PangSdk.setReleaseMode();
		Log.e("my android", "SetRealease end");
	}

	/**
	 * Ties later AdBrix events to this account id. SetLogOutEvent ends that by logging in with an
	 * empty id.
	 */
	public void SetLoginEvent( String accountID)
	{
		Log.e("my android", "SetLoginEvent start userID: " + accountID);
		AdBrixRm.login( accountID);
		Log.e("my android", "SetLoginEvent end userID: " + accountID);

	}

	public void SetCreateCharacterEvent()
	{
		Log.e("my android", "SetCreateCharacterEvent start ");
		//캐릭룰 창조 통계 보고서
		AdBrixRm.GameProperties.CharacterCreated character = new AdBrixRm.GameProperties.CharacterCreated();
		AdBrixRm.Game.characterCreated(character);

		Log.e("my android", "SetCreateCharacterEvent end ");
	}


	public void SetLogOutEvent()
	{
		Log.e("my android", "SetLogOutEvent start");

		// An empty id is how this class clears the analytics user. It runs from the SDK logout
		// callback registered in Init.
		AdBrixRm.login("");

		Log.e("my android", "SetLogOutEvent end");

	}
	//用户注册

	public void SetUserRegisterEvent(String accountID)
	{

		try {
			Log.e("my android", "SetUserRegisterEvent start userID: " + accountID);
			// Sends one sign-up event with channel Google and a single "userid" property. If
			// building the JSON fails, the event is skipped and only the stack trace is printed.
			AdBrixRm.CommonProperties.SignUp userProperties = new AdBrixRm.CommonProperties.SignUp();

			JSONObject prop = new JSONObject();

			prop.put("userid", accountID);

			userProperties.setProperties(prop);
			AdBrixRm.Common.signUp(AdBrixRm.CommonSignUpChannel.Google, userProperties);
			Log.e("my android", "SetUserRegisterEvent end userID: " + accountID);
	    } catch (final JSONException e) {
			e.printStackTrace();
		}

	}

	public void SetLanguage( String languageCode)
	{
		Log.e("my android", "SetLanguage start " +  languageCode);
		// onCreate passes "ko" here. Unity may call it again with another code.
		PangSdk.getInstance().setLanguage(languageCode);
		Log.e("my android", "SetLanguage end " +  languageCode);

	}

	public void PurchaseEvent( String orderID,String productID, int goldNum, int price)
	{

		try {
			Log.e("my android", "PurchaseEvent start orderID: "  + orderID
					+", pruductID: " + productID
					+", goldNum: " + goldNum
					+", price: " + price);

			// Describes the purchase as one product: name "Gold" plus goldNum (500 gives
			// "Gold500"), quantity 1, no discount, KRW, category "ChargeGold". The int price is
			// widened as given.
			AdBrixRm.CommerceProductModel commerceProductModel = new AdBrixRm.CommerceProductModel()
					.setProductID(productID)
					.setProductName("Gold" + goldNum)
					.setPrice(price)
					.setQuantity(1)
					.setDiscount(0.0)										// 할인률
					.setCurrency(AdBrixRm.Currency.KR_KRW)
					.setCategory(new AdBrixRm.CommerceCategoriesModel().setCategory("ChargeGold"));


			ArrayList<AdBrixRm.CommerceProductModel> commerceProductModels = new ArrayList<AdBrixRm.CommerceProductModel>();
			commerceProductModels.add(commerceProductModel);

			// The product list always holds exactly one model. Both numeric arguments are 0, and
			// the payment method is fixed to mobile payment.
			AbxCommon.purchase(orderID, commerceProductModels, 0, 0, AdBrixRm.CommercePaymentMethod.MobilePayment);

			Log.e("my android", "PurchaseEvent end orderID: "  + orderID
					+", pruductID: " + productID
					+", goldNum: " + goldNum
					+", price: " + price);
		} catch (final ParamsException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化盘古登录
	 */
	public void Init()
	{
		// Init runs once at a time. The flag is set before the SDK reports back, and a failed init
		// (onError) clears it, so that a later call tries again.
		if(isInited)
		{
			return;
		}

		// Set before the asynchronous init starts, so a second call made while the SDK is still
		// working returns at the guard.
		isInited = true;
		//初始化
		Log.e("my android", "Init start");
		// totalMemory is in bytes, and dividing by 1024 twice gives megabytes, so 67108864 bytes
		// logs as 64.0.
		Log.e("my android", "Init memory " + (float)(Runtime.getRuntime().totalMemory()*1.0/1024.0/1024.0));
		PangSdk.getInstance().init(this, new PangSdk.PangSdkInitializeListener() {
			@Override
			public void onCompleted() {
				Log.e("my android", "init onCompleted");
				isInitedSuccess = true;
				Log.e("my android", "Init memory onCompleted " + (float)(Runtime.getRuntime().totalMemory()*1.0/1024.0/1024.0));
			}

			@Override
			public void onError(int code, String message) {
				Log.e("my android", "onError: " + code + " message: " + message);
				isInited = false;
			}
		});
		double dtotal = Runtime.getRuntime().totalMemory();
		Log.e("my android", "Init memory1 "+  (float)(1.0f*dtotal / 1024.0f/1024.0f));

		// Registered every time Init gets past the guard, including a retry after an init error.
		// Login errors are only logged, so Unity gets no callback for them.
		LoginManager.getInstance().setLoginStateCallback(new LoginManager.LoginStateCallback() {
			@Override
			public void onError(int code, String message) {
				Log.e("my android", "Login onError var1: " + code + " var2: " + message);
			}

			@Override
			public void onLogin(String userToken) {
				Log.e("my android", "Login userToken: " + userToken);
				// The user token is forwarded unchanged as the LoginCallback parameter.
				instance.SendMessageToUnity("LoginCallback", userToken);

			}

			@Override
			public void onLogout() {
				Log.e("my android", "Login onLogout ");
				instance.SendMessageToUnity("LoginOutCallback", "");
				// Unity is told about the logout before the analytics user is cleared.
				SetLogOutEvent();
			}
		});
		Log.e("my android", "Init end");
	}

	//向Unity发送消息
	public void SendMessageToUnity(String method, String param)
	{
		Log.e("my android", "SendMessageToUnity start " + method);
		// Calls the method with this name on the Unity object "SdkPluginLayer", passing a single
		// string. Callers pass "" when there is no data.
		UnityPlayer.UnitySendMessage("SdkPluginLayer", method, param);
		Log.e("my android", "SendMessageToUnity end ");

	}

	//登录
	public void Login()
	{
		Log.e("my android", "Login start");
		// Login requests made before init completes are dropped, and Unity receives no callback.
		if(!isInitedSuccess)
		{
			Log.e("my android", "Login error no inited");
			return;

		}

		LoginManager.getInstance().login(this, 7);
		Log.e("my android", "Login end");
	}

	//登出
	public void LoginOut()
	{
		Log.e("my android", "LoginOut start");
		LoginManager.getInstance().logout(this);
		Log.e("my android", "LoginOut end");
	}

	/**
	 * Logout and login are issued back to back. The login half still needs isInitedSuccess, so
	 * before init completes ReLogin only logs out.
	 */
	public void ReLogin()
	{
		Log.e("my android", "ReLogin start");
		LoginOut();
		Login();
		Log.e("my android", "ReLogin end");
	}

	/**
	 * Hashes every signing certificate, but only the last hash is returned. It returns null if
	 * there are no signatures or if any step throws, because the catch keeps key unchanged.
	 */
	public String GetKeyHash(Activity activity) {
		String key = null;
		try {
			String packageName = activity.getApplicationContext().getPackageName();

			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_SIGNATURES);
			Log.e("Package Name=", activity.getApplicationContext().getPackageName());

			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// "SHA" gives a 20-byte SHA-1 digest. Base64 DEFAULT turns it into 28 characters plus
				// a trailing newline.
				key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

				Log.e("Key Hash=", key);
			}
		} catch (Exception e) {
			Log.e("my android", "GetKeyHash exception " + e);
		}

		return key;
	}

	///PLAYSTORE
	public void ToShop(String googleSign, String storeId)
	{
		// A store page opens only when the sign matches and storeId is one of the two known ids.
		// Any other combination does nothing. Both branches use an ACTION_VIEW intent, the first
		// with a market: URI and the second with a web link.
		if("PANG_XKFYL".equals(googleSign))
		{

			if("com.pang.hgpok.google".equals(storeId))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("market://details?id=com.pang.hgpok.google"));
				startActivity(intent);
			}
			else if("com.pang.hgpok.onestore".equals(storeId))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("http://onesto.re/0000740777"));
				startActivity(intent);
			}
		}
	}

	public void Pay( String orderInfo)
	{
		Log.e("my android", "Pay start " + orderInfo);
		// orderInfo must parse into params carrying payCbi, serverId and productId. The parsed
		// values pass unchanged to the billing SDK.
		final Params param = ParamsParser.parse(orderInfo);

		String cbi = param.getString("payCbi");
		String serverId = param.getString("serverId");
		String productId = param.getString("productId");

		PurchaseManager.getInstance().purchase(
				this,
				productId,
				cbi,
				serverId,
				new BillingCallback<BillingCallback.PurchaseResult>() {
					@Override
					public void onResult(PurchaseResult data) {
						// On success the SDK's purchase result string goes to Unity as
						// PayCallback. On failure the message is only logged, so the Unity side
						// gets no reply.
						if (data.isSuccess()) {
							Log.e("my android", "Pay isSuccess " + data.getPurchaseResult());
							instance.SendMessageToUnity("PayCallback", data.getPurchaseResult());
						} else {
							Log.e("my android", "Pay onError " + data.getMessage());
						}
					}
				});
		Log.e("my android", "Pay end");
	}
	//소비
	public void Consumable ( String productId , final String purchaseToken, final int goldNum, final int price) {
		Log.e("my android", "Consumable start " + productId + " = " + purchaseToken);
		// Consumes the purchase identified by productId and purchaseToken. goldNum and price are
		// used only by the analytics event that follows a successful consume.
		PurchaseManager.getInstance().consume(
				this,
				productId,
				purchaseToken,
				new BillingCallback<BillingCallback.ConsumeResult>() {
					@Override
					public void onResult(ConsumeResult data) {
						// A failed consume returns before Unity is told or analytics is recorded.
						if (data.isFailed()) {
							Log.e("my android", "Consumable isFailed " +data.getMessage());

							return;
						}

						Log.e("my android", "Consumable isSuccess " + data.getSuccessCount());
						instance.SendMessageToUnity("ConsumableCallBack", purchaseToken);
						// The purchase token is reported as the order id.
						PurchaseEvent(purchaseToken, productId, goldNum, price);

					}
				});
		Log.e("my android", "Consumable end ");
	}

	public void QueryConsumable ()
	{
		Log.e("my android", "QueryConsumable start ");
		// Asks the billing SDK for consumable purchases and forwards its result string to Unity
		// unchanged.
		PurchaseManager.getInstance().queryConsumable(this, new BillingCallback<BillingCallback.QueryResult>() {
			@Override
			public void onResult(QueryResult data) {

				if(data.isSuccess())
				{
					Log.e("my android", "QueryConsumable isSuccess ");
					// A successful query with a null result sends nothing to Unity, just like a
					// failed query.
					if(data.getQueryResult() == null )
					{
						Log.e("my android", "QueryConsumable getQueryResult null ");
						return;
					}

					Log.e("my android", "QueryConsumable getQueryResult " +data.getQueryResult());
					instance.SendMessageToUnity("QueryConsumableCallBack", data.getQueryResult());
				}
				else
				{
					Log.e("my android", "QueryConsumable onError " +data.getMessage());
				}
			}
		});

		Log.e("my android", "QueryConsumable end ");

	}

	//네이버 카페 열기
	public void ShowNaverCafe ()
	{
		Log.e("my android", "ShowNaverCafe start");
		// Opens the SDK's cafe screen over this activity. HideNaverCafe closes it the same way.
		PangSdk.getInstance().showNaverCafe(this);
		Log.e("my android", "ShowNaverCafe end");

	}

	//네이버 카페 닫기
	public void HideNaverCafe()
	{
		Log.e("my android", "HideNaverCafe start");
		PangSdk.getInstance().hideNaverCafe(this);
		Log.e("my android", "HideNaverCafe end");
	}


	//진입채널
	public void OnEnterChannel (String channelInfo)
	{
		Log.e("my android", "OnEnterChannel " +channelInfo );
		// The channel info string is passed to the SDK as is. OnLeaveChannel takes no argument.
		PangSdk.getInstance().enterChannel(channelInfo);

	}

	//채널 퇴장
	public void OnLeaveChannel ()
	{
		Log.e("my android", "OnLeaveChannel ");
		PangSdk.getInstance().leaveChannel();

	}

	//캐릭터 이름 변경
	public void OnChangedCharacterName (String characterInfo, String nameInfo)
	{
		Log.e("my android", "OnChangedCharacterName: " + characterInfo + " characterName: " + nameInfo);
		// Both strings go to the SDK unchanged.
		PangSdk.getInstance().notifyChangedCharacterName(characterInfo, nameInfo);

	}

	public void OnLevelUp (int level)
	{
		Log.e("my android", "OnLevelUp " +level);
		// The level goes first to the SDK and then to AdBrix as a "level_" event.
		PangSdk.getInstance().notifyLevelUp(level);
		SetLevelAchievedEvent(level);
	}

	public void OnAppQuit()
	{
		// Quitting from Unity reuses the back-press path, so it shows the same finish dialog
		// instead of closing directly.
		Log.e("my android", "OnAppQuit start ");
		//关闭游戏
		onBackPressed();
		Log.e("my android", "OnAppQuit end ");

	}

	@Override
	public void onBackPressed() {
		Log.e("my android", "onBackPressed start ");
		// super.onBackPressed is never called, so the system does not finish the activity. Only
		// the dialog's onFinish ends the game, through gameFinish on instance.
		PangSdk.getInstance().showGameFinishDialog(this, new PangSdk.OnGameFinishDialogListener() {
			@Override
			public boolean onFinish() {
				PangSdk.getInstance().gameFinish(instance);
				Log.e("my android", "onBackPressed ");
				return false;
			}
		});

		Log.e("my android", "onBackPressed end ");


	}

	public void ShowUserCenter()
	{
		Log.e("my android", "ShowKeFu start");
		// The log text says ShowKeFu, but the call opens the SDK's customer service center.
		PangSdk.getInstance().showCustomerServiceCenter(this);
		Log.e("my android", "ShowKeFu end");
	}

	//야간푸시

	public void UpdatePushFlags(final boolean isNight )
	{
		Log.e("my android", "UpdatePushFlags start " + isNight);

		// The first flag is always true, and isNight fills the second.
		PangSdk.getInstance().updatePushFlags(true, isNight, new PangSdk.OnUpdatePushFlagListener() {
			@Override
			public void onError(int code, String message) {

				Log.e("my android", "UpdatePushFlags onError code: " + code + " message: " + message);

			}

			@Override
			public void onSuccess() {
				Log.e("my android", "UpdatePushFlags onSuccess night: " + isNight);
				// On success Unity receives "true" or "false" from String.valueOf(isNight). Errors
				// are only logged.
				MainActivity.this.SendMessageToUnity("UpdatePushFlagsCallBack",  String.valueOf(isNight));
			}
		});

		Log.e("my android", "UpdatePushFlags end " + isNight);

	}



}
