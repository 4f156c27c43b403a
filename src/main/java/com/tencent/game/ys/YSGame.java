/*
 * Connects the Cocos2d-x game activity to Android services and to the MSDK login, Midas payment
 * and XG push libraries. Static entry points store request data in shared static fields, then post
 * a message to myHandler, whose handleMessage builds the dialog or payment request on the thread
 * that created the activity. Login data reaches the shared fields from MsdkCallback or from
 * updateAuthData, and each payment entry point refreshes it, then applies setParams, then its own
 * arguments, before posting. Results for login, payment, sharing, location and connectivity go to
 * the game through the NativeManager instance. onCreate must run first, because it sets instance,
 * which many static methods dereference, and it copies bundled audio and share assets into
 * internal storage when they are missing.
 */
package com.tencent.game.ys;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.api.IAPPayOpenServiceCallBack;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.map.TencentMapLBS;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;
import com.tencent.qqgamemi.Cocos2dxGameJoyAssistant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.fmod.FMODAudioDevice;

public class YSGame extends Cocos2dxActivity implements IAPPayGameServiceCallBack, IAPPayOpenServiceCallBack, IAPMidasPayCallBack {
	
	private static final String Game = "demo";
	private static final String LANG = "cpp";
	/**
	 * Set at the very start of onCreate. Static entry points use it for a Context, for system
	 * services and for myHandler, so calling one of them before the activity exists throws a
	 * NullPointerException.
	 */
	public static YSGame instance;
	public static Intent intent;
	/**
	 * Session state shared by the login callbacks, the pay entry points and myHandler. An entry
	 * point writes these fields before it posts its message, and the handler reads them only when
	 * the message runs, so a second entry call made before then replaces the values the first
	 * request will send.
	 */
	private static String openid = "";
	private static String paytoken = "";
	private static String sessionId = "";
	private static String sessionType = "";
	private static String zoneId = "";
	private static String saveValue = "";
	private static String discountUrl = "";
	private static int bIngame = 1;
	private static String pf = "";
	private static String pfKey = "";
	private static String acctType = "";
	/**
	 * Sent as the subscription service name in MSG_MIDAS_MONTH, and replaced by the card code
	 * passed to onMidasGoods or onMidasMonth.
	 */
	private static String cardName = "超值卡";
	/**
	 * Chooses the goods product ID in MSG_MIDAS_GOODS and supplies serviceCode and productId in
	 * MSG_MIDAS_MONTH.
	 */
	private static int nProductId = 0;
	/**
	 * Set by onServerGoods and sent as the goods token URL of the server-goods request.
	 */
	private static String productToken = "";
	private static int resId = 0;
	
	/**
	 * One shared instance through which every result for the game engine is delivered: auth,
	 * payment, share, location, network loss and app version.
	 */
	private static NativeManager Native = new NativeManager();

    public static String S_LOGTAG = "YSGame";

	/**
	 * EPlatform value of the current login. It starts as None and is refreshed from
	 * WGGetLoginRecord by the login helpers; the NeedLogin callbacks log in again with WeChat only
	 * when it equals the Weixin value, and with QQ otherwise.
	 */
	private static int platform = EPlatform.ePlatform_None.val();
	/**
	 * Non-null exactly while the waiting dialog is on screen; the handler checks it so that
	 * repeated shows or hides do nothing.
	 */
	private static ProgressDialog progress = null;

	/**
	 * Non-null only while enableLockScreen(1) holds the wake lock.
	 */
	public static PowerManager.WakeLock wakeLock = null;

	/**
	 * Created on first use by MSG_LBS_GET and shut down in OnLBSNotify after every result.
	 */
	public static TencentMapLBS tencentMapLBS = null;
	/**
	 * Only success == 1 passes the coordinates and place names to the game. The LBS service is
	 * destroyed for any result, so each new fix needs another getLBSInfo call, which starts the
	 * service again on the object kept in tencentMapLBS.
	 */
	public void OnLBSNotify(int success,double fLongitude,double fLatitude,String pszNation,String pszProvince,String pszCity)
	{
        Log.d(S_LOGTAG, "YSGame::OnLBSNotify");
        if(success == 1) {
            Native.onLBSSucess(fLongitude, fLatitude, pszNation, pszProvince, pszCity);
        }
        tencentMapLBS.onDestory();
	}
	
	/* msg */
	protected static final int MSG_MIDAS_PAY = 257;
	/**
	 * Distinct what codes from 257 to 265 for myHandler. Each static entry point sends one of
	 * them, and handleMessage switches on it.
	 */
	protected static final int MSG_WAIT_MSGBOX = 258;
	protected static final int MSG_PROGRESS_SHOW = 259;
	protected static final int MSG_PROGRESS_HIDE = 260;
    protected static final int MSG_LBS_GET = 261;
	protected static final int MSG_MIDAS_MONTH = 262;
	protected static final int MSG_LAUNCHWX_PAY = 263;
	protected static final int MSG_MIDAS_GOODS = 264;
    protected static final int MSG_MIDAS_SERVER_GOODS = 265;

	/**
	 * nShow == 1 posts a show request carrying the text under the key "content"; any other value
	 * posts a hide. Because the work is posted, callers on any thread can change the dialog.
	 */
	public static void ShowWaiting(int nShow,String content) {
		Message m = new Message();
		
		m.what = nShow == 1 ? MSG_PROGRESS_SHOW : MSG_PROGRESS_HIDE;
		
		if( nShow == 1 ) {
			Bundle data = new Bundle();  
			data.putString("content", content);  		
			m.setData(data);
		}
		instance.myHandler.sendMessage(m);
	}
	
	/**
	 * Starting the LBS service is deferred to myHandler's thread; the result arrives later in
	 * OnLBSNotify.
	 */
	public static void getLBSInfo() {
		Log.d(S_LOGTAG, "YSGame::getLBSInfo");
		Message m = new Message();
		m.what = MSG_LBS_GET;
		instance.myHandler.sendMessage(m);
	}
	
	static {
        // Loads the four native libraries once, when the class is initialised and before any
        // activity instance exists, in the order listed.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("tersafe");
		System.loadLibrary("YSGame");
    }
    
    /**
     * Started in onStart and stopped in onStop, so FMOD output runs only while the activity is
     * visible.
     */
    private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();
    /**
     * Connectivity receiver registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

	/**
	 * Replaces an image file in place with a PNG copy. The file is decoded into a Bitmap, the
	 * input is closed, and then the same path is opened for writing. Quality 100 has no effect on
	 * PNG, which is lossless. Any exception is caught and logged by the outer catch, and nothing
	 * is returned to the caller.
	 */
	public static void convertImg(String filename) {		
		try {
			//1、打开图片文件
        	FileInputStream fis = new FileInputStream(filename);
        	//2、解码图片
        	Bitmap bitmap = BitmapFactory.decodeStream(fis);        	
        	fis.close();
        	//3、创建一个空的文件
        	File f = new File(filename);
        	// Returns false when the file already exists, which is the usual case here because it
        	// was just read; FileOutputStream truncates it either way.
        	f.createNewFile();
        	//4、转化成文件流
        	FileOutputStream fOut = null;
        	try {
        		fOut = new FileOutputStream(f);
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	}
	    	//5、文件压缩
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		    //把流中的数据全部刷入到文件中
		    try {
		    	fOut.flush();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		    //关闭流
		    try {
		    	fOut.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public static void onLogout(){
		WGPlatform.WGLogout();
	}
	
	/**
	 * Returns the external storage root when the storage state is MEDIA_MOUNTED, and an empty
	 * string otherwise.
	 */
	public static String getSDPath() {
		String result = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist)
        {                              
            result = Environment.getExternalStorageDirectory().toString();  //获取根目录
        }
		return result;
	}
	
	/**
	 * Returns 1 only when the Wi-Fi network state is CONNECTED; connecting, disconnected and other
	 * states all give 0.
	 */
	public static int isWIFI() {
		ConnectivityManager connectMgr = (ConnectivityManager)instance.getSystemService(CONNECTIVITY_SERVICE); 
      	NetworkInfo.State stat = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (stat == NetworkInfo.State.CONNECTED) {
        	return 1;
        }
          
        return 0;
	}
	
	/* 
     * 处理api回调方法
     */
    public class MsdkCallback implements WGPlatformObserver{

		/**
		 * Observer registered in onCreate. Only the share, login and wakeup callbacks do anything;
		 * the others are empty, and OnCrashExtMessageNotify adds no crash text because it returns
		 * null.
		 */
		@Override
		public void OnFeedbackNotify(int arg0, String arg1) {
			
		}
		
		@Override
		public String OnCrashExtMessageNotify() {
			return null;
		}
		
		@Override
		public void OnAddWXCardNotify(CardRet ret) {
			
		}
		
		@Override
		public void OnRelationNotify(RelationRet arg0) {
			
		}
		
		@Override
		public void OnShareNotify(ShareRet ret) {
			int plat = ret.platform;
			toastCallbackInfo(plat, "分享成功", ret.flag, ret.desc);
			// The flag is passed to the game for every share result, successful or not, so the
			// game decides how to handle it.
			Native.onGameShare(ret.flag);
		}
		
		@Override
		public void OnLoginNotify(LoginRet ret) {

			Logger.d("ysgame login!", "flag"+ret.flag);
			int plat = ret.platform;
			toastCallbackInfo(plat, "login!", ret.flag, ret.desc);
			// Flags 0 and 2005 are both handled as a successful login. The failure flags listed
			// further down cause a logout, and any other flag is ignored.
			switch (ret.flag) {
			case 0:
			case 2005:
				openid = ret.open_id;
				
				String wxAccessToken = "";
				String wxRefreshToken = "";
				
				// Type 2 goes to paytoken, types 1 and 3 to wxAccessToken, and type 5 to
				// wxRefreshToken; if a type appears twice, the later value wins. When a type is
				// absent, the WeChat strings stay empty and paytoken keeps its previous value.
				for (TokenRet tr : ret.token) {
					switch (tr.type) {
					// 支付token
					case 2:
						paytoken = tr.value;
						break;
					case 1:
					case 3:
						wxAccessToken = tr.value;
						break;
					case 5:
						wxRefreshToken = tr.value;
						break;
					default:
						break;
					}
				}
				
				pf = ret.pf;
				pfKey = ret.pf_key;
				
				// 微信登录时用access_token作为支付token
				if(EPlatform.ePlatform_Weixin.val() == ret.platform){
					paytoken = wxAccessToken;
				}
						
				// platform is stored before push registration and the game callback, so that later
				// setParams calls see the platform of this login.
				platform = ret.platform;
				registerPush(openid);
				onLoginSuccess(openid, wxAccessToken, wxRefreshToken, paytoken, pf , ret.platform);
				break;
			// For these failure flags the description is logged and the stored session is cleared
			// by logging out.
			case 1001:
			case 1002:
			case 1004:
			case 1005:
			case 2000:
			case 2001:
			case 2002:
			case 2004:
				Logger.d(ret.desc);
				WGPlatform.WGLogout();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void OnLocationNotify(RelationRet arg0) {
			
		}
		
		@Override
		public void OnLocationGotNotify(LocationRet arg0) {
			
		}
		
		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			// Reads the stored login record and compares it with the account in the wakeup.
			// Nothing happens when the platforms match and the open IDs are equal, the record has
			// none, or either ID is empty. Example: record "A" on QQ and wakeup "B" on QQ gives
			// the mismatch dialog, and so does any change of platform.
			LoginRet lr = new LoginRet();
			WGPlatform.WGGetLoginRecord(lr);
			
			if (   ( lr.open_id == null || lr.open_id.equals(ret.open_id) || ret.open_id.length() == 0 ||lr.open_id.length() == 0 ) 
				&& lr.platform == ret.platform ) {
				return;
			} 
			
			toastCallbackInfo(ret.platform, "帐号不一致", ret.flag, ret.desc);
			// The dialog is posted rather than shown here, so that it is built on myHandler's
			// thread.
			Message m = new Message();
			m.what = MSG_WAIT_MSGBOX;			
			instance.myHandler.sendMessage(m);
			return;
		}
	}
    
    public static int IsInstalled_Android(int plat) {    	
    	// A plat value of 1 checks WeChat and any other value checks QQ; the result is 1 when
    	// installed and 0 when not.
    	boolean bInstall = WGPlatform.WGIsPlatformInstalled( plat == 1 ? EPlatform.ePlatform_Weixin : EPlatform.ePlatform_QQ );
    	if( bInstall ) {
    		Log.d("IsInstalled_Android ", "返回的参数 int=true");
    	} else {
    		Log.d("IsInstalled_Android ", "返回的参数 int=false");
    	}
    	return bInstall ? 1 : 0;
    }
    
    //截屏保存为PNG
    public static void shootScreen(String SavePath) 
    {
    	// Delegates to the Cocos2dx renderer of the activity's GL surface view, which writes the
    	// frame to SavePath.
    	instance.mGLSurfaceView.mCocos2dxRenderer.SavePNG(SavePath);
    } 
    
    public static void onPlatformLogin(int logintype) {
    	// Any recorded session is logged out first, so that the new login for the chosen platform
    	// starts clean. A logintype of 1 selects WeChat and any other value selects QQ.
    	LoginRet ret = new LoginRet();
    	platform = WGPlatform.WGGetLoginRecord( ret );
    	if(ret.platform != EPlatform.ePlatform_None.val())    		
    		WGPlatform.WGLogout();
    	WGPlatform.WGLogin( logintype == 1 ? EPlatform.ePlatform_Weixin : EPlatform.ePlatform_QQ );
    	
    	Log.d("onPlatformLogin ", "传入的参数 int=" + logintype );
    }
    
    public static void updateAuthData(){
    	// Pulls the stored login record instead of waiting for a callback, and acts on its flag.
    	// Flag 2007 asks for a WeChat token refresh. Flags 1006 and 1007 force a new QQ login.
    	// Flag 0 with at least one token updates the shared fields and reports them to the game,
    	// unless a QQ pay token is close to expiry.
    	LoginRet ret = new LoginRet();
    	platform = WGPlatform.WGGetLoginRecord( ret );
    	Log.d("updateAuthData ", "ret.flag =" + ret.flag);
    	
    	if(2007 == ret.flag)	{	
    		WGPlatform.WGRefreshWXToken();	
    	}else{
			// The current session, if any, is logged out before logging in with QQ, whatever
			// platform the record held.
			if( 1006 == ret.flag || 1007 == ret.flag) {
				LoginRet lr = new LoginRet();
				WGPlatform.WGGetLoginRecord(lr);
				if(lr.platform != EPlatform.ePlatform_None.val())
					WGPlatform.WGLogout();
				WGPlatform.WGLogin( EPlatform.ePlatform_QQ);
			}
    	
    		if( ret.flag == 0 ) {
    			int s = ret.token.size();
    			if( s > 0 ) {
    				openid = ret.open_id;
        			pf = ret.pf;
        			String pf_key = ret.pf_key;
        			String wxAccessToken = "";
        			String wxRefreshToken = "";
        			long qqPayTokenExpire = 0;
        			for(TokenRet tr : ret.token)		{
        				switch(tr.type)
        				{
        				case 2:
        					paytoken = tr.value;
        					qqPayTokenExpire = tr.expiration;
        					break;
        				case 1:
        				case 3:
            				wxAccessToken = tr.value;
            				break;
        				case 5:
        					wxRefreshToken = tr.value;
        					break;
        				default:
        					break;
        				}
        			}				
        			// Token expiration is in seconds, so the current time is divided by 1000
        			// before comparing. Example: now 1,000,000 s and expiration 1,003,600 s gives
        			// a difference of 3600, which is below 7200, so a QQ record leaves the shared
        			// fields untouched. A record with no type 2 token keeps an expiration of 0,
        			// gives a negative difference and is skipped the same way. WeChat records
        			// never take this branch.
        			Date dt = new Date();
        			long time = dt.getTime();
        			Log.d("qqPayTokenExpire ", "pay =" + qqPayTokenExpire + " now=" + time/1000);
        			if(qqPayTokenExpire - time/1000 < 60*60*2  && EPlatform.ePlatform_QQ.val() == ret.platform){
        				// QQ支付token两小时内过期，不更新登录信息
        			}
        			else{
        				if(EPlatform.ePlatform_Weixin.val() == ret.platform){
    						paytoken = wxAccessToken;
    					}
        				platform = ret.platform;
        				registerPush(openid);
                		// Called through instance because onLoginSuccess is an instance method and
                		// this method is static.
                		instance.onLoginSuccess(openid, wxAccessToken, wxRefreshToken, paytoken, pf , ret.platform);
    				}		
    			}    		
    		}
    	}
    }    
    
    /**
     * The static platform is refreshed from the record in every case, but the refresh is requested
     * only for a WeChat record.
     */
    public static void refreshWXToken(){
		LoginRet ret = new LoginRet();
		platform = WGPlatform.WGGetLoginRecord( ret );
		
		Log.d("refreshWXToken ", "ret.flag =" + ret.flag);
		if(EPlatform.ePlatform_Weixin.val() == ret.platform) 
			WGPlatform.WGRefreshWXToken();
    }
    
    /**
     * A QQ record is renewed by a full logout followed by a new QQ login; other platforms only get
     * the static platform refreshed.
     */
    public static void refreshQQToken(){
		LoginRet ret = new LoginRet();
		platform = WGPlatform.WGGetLoginRecord( ret );
		Log.d("refreshQQToken ", "ret.flag =" + ret.flag);
		
		if(EPlatform.ePlatform_QQ.val() == ret.platform){
			WGPlatform.WGLogout();
			WGPlatform.WGLogin(EPlatform.ePlatform_QQ);	
		}
    }
    
    public static String getPf(){
    	return WGPlatform.WGGetPf("");
    }
    
    /**
     * A channel string that Integer.parseInt rejects, including null, is logged and gives 0.
     */
    public static int getChannelId(){
    	String sChannel = WGPlatform.WGGetChannelId();
    	Log.d("getChannelId ", "channel =" + sChannel);
    	int nChannel= 0;
        try {
        	nChannel = Integer.parseInt(sChannel);
        } catch (Exception e) {
        	
        	e.printStackTrace();
        }
    	return nChannel;
    }
    
    /**
     * A value of 1 acquires one screen-dim wake lock and does nothing more while one is held; any
     * other value releases the lock and clears the field, so calls can repeat safely in either
     * direction.
     */
    public static void enableLockScreen(int nEnable) {
    	if( nEnable == 1 ) {
    		PowerManager pm = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
    		if(wakeLock == null) {
        		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Ys Tag"); 
    			wakeLock.acquire();
    		}
    	}else{
    		if(wakeLock != null){
    			wakeLock.release();		
    	 	    wakeLock = null;		
    		};
    	}
    }
    
    /**
     * The order matters. updateAuthData refreshes the login fields, setParams fills platform
     * defaults, and then the caller's zone, amount and pf overwrite those defaults before the
     * message is posted. Example: zoneid 3 and amt 60 leave zoneId "3" and saveValue "60".
     */
    public static void onMidasPay(int zoneid, String pfs, int amt){
    	updateAuthData();
    	instance.setParams(platform);
    	Message m = new Message();
    	m.what = MSG_MIDAS_PAY;
    	saveValue = String.valueOf(amt);
    	zoneId = String.valueOf(zoneid );
    	pf = pfs;
    	    	
        instance.myHandler.sendMessage(m);     
    }
    
    /**
     * Same preparation as onMidasPay; the server-issued token is kept for the goods token URL of
     * MSG_MIDAS_SERVER_GOODS.
     */
    public static void onServerGoods(int zoneid, String pfs, String token) {
        updateAuthData();
        instance.setParams(platform);
        Message m = new Message();
        m.what = MSG_MIDAS_SERVER_GOODS;
        zoneId = String.valueOf( zoneid );
        Log.i("","_______________________________________________________");
        Log.i("",zoneId);
        Log.i("","_______________________________________________________");
        pf = pfs;
        productToken = token;
        instance.myHandler.sendMessage(m);
    }    
    
    /**
     * Stores the product number and card code read by MSG_MIDAS_GOODS, after the same refresh and
     * setParams steps as the other pay entry points.
     */
    public static void onMidasGoods(int zoneid, String pfs, String cardcode, int productId){
    	updateAuthData();
    	instance.setParams(platform);
    	Message m = new Message();
    	m.what = MSG_MIDAS_GOODS;
    	zoneId = String.valueOf( zoneid );
    	pf = pfs;
    	nProductId = productId;
    	cardName = cardcode;
    	    	
        instance.myHandler.sendMessage(m);     
    }
    
    /**
     * Stores amount, zone, pf, URL and the in-game flag, then posts MSG_LAUNCHWX_PAY, whose
     * request sends saveValue as the amount.
     */
    public static void onLaunchWXPay(int zoneid, String pfs, String url, int amt, int dwIsInGame) {
    	updateAuthData();
    	instance.setParams(platform);
    	Message m = new Message();
    	m.what = MSG_LAUNCHWX_PAY;
    	saveValue = String.valueOf(amt);
    	zoneId = String.valueOf( zoneid );
    	pf = pfs;
    	discountUrl = url;
    	bIngame = dwIsInGame;
    	    	
        instance.myHandler.sendMessage(m);
    }
    
    /**
     * The user is asked to log in again with WeChat when the current platform is WeChat, and with
     * QQ for any other value, including None.
     */
    @Override
	public void MidasPayNeedLogin() {
		Toast.makeText(this, "登录票据过期，请重新登录", Toast.LENGTH_SHORT).show();
		WGPlatform.WGLogin(platform == EPlatform.ePlatform_Weixin.val() ? EPlatform.ePlatform_Weixin : EPlatform.ePlatform_QQ);
	}

	/**
	 * Success needs both resultCode 0 and payState 0. Cancellation is resultCode 2 or payState 1,
	 * and everything else counts as failure. Example: resultCode 0 with payState 1 is reported as
	 * a cancel, and the game receives resultCode through onPayFailed.
	 */
	@Override
	public void MidasPayCallBack(APMidasResponse payResponseInfo) {
		Log.d("onMidasPay MidasPayCallBack", "com.tencent.midas.api.APMidasResponse*******************************************************");

		Log.d("onMidasPay MidasPayCallBack", "resultCode:" + String.valueOf(payResponseInfo.resultCode));

		Log.d("onMidasPay MidasPayCallBack", "resultMsg:" + payResponseInfo.resultMsg);

		Log.d("onMidasPay MidasPayCallBack", "realSaveNum:" + payResponseInfo.realSaveNum);

		Log.d("onMidasPay MidasPayCallBack", "payChannel:" + payResponseInfo.payChannel);

		Log.d("onMidasPay MidasPayCallBack", "payState:" + payResponseInfo.payState);

		Log.d("onMidasPay MidasPayCallBack", "provideState:" + payResponseInfo.provideState);

		int payChannel = payResponseInfo.payChannel;
		int realSaveNum = payResponseInfo.realSaveNum;
		int provideState = payResponseInfo.provideState;
		int resultCode = payResponseInfo.resultCode;
		int payState = payResponseInfo.payState;

		// 支付成功
		if (resultCode == 0 && payState == 0) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			Native.onPaySuccess(payChannel, realSaveNum, provideState);
		}
		// 支付取消
		else if (resultCode == 2 || payState == 1) {
			Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
			Native.onPayFailed(resultCode);
		}
		// 支付失败
		else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			Native.onPayFailed(resultCode);
		}
		// The waiting dialog is hidden after every outcome, so a progress dialog shown before the
		// payment never stays open.
		ShowWaiting(0,"");
	}
    
    /**
     * Prepares a subscription purchase in the same order as the other pay entry points, then posts
     * MSG_MIDAS_MONTH.
     */
    public static void onMidasMonth(int zoneid, String pfs, String cardcode, int productId){
    	Log.d("onMidasMonth ", "参数 " + pfs + "内容" + productId);
    	updateAuthData();
    	instance.setParams(platform);
    	Message m = new Message();
    	m.what = MSG_MIDAS_MONTH;
    	zoneId = String.valueOf( zoneid );
    	pf = pfs;
    	nProductId = productId;
    	cardName = cardcode;
    	    	
        instance.myHandler.sendMessage(m);
        
    }
    
	public static void onUserFeedBack(String info) {
		// Sends the text with a fixed game title; the boolean result is only logged.
		boolean ret = WGPlatform.WGFeedback("战争总动员(Android)", info);
    	Log.d("onUserFeedBack ", "返回的参数 " + ret + "内容" + info);
	}
    
    public static void SendQQ_ANDROID(int chatScene, String title, String desc, String url, String imgUrl, int imgUrlLen)  {
    	Logger.d("send to qq:"+desc);
    	// The request always uses the session scene.
    	eQQScene scene = eQQScene.QQScene_Session;    	
    	WGPlatform.WGSendToQQ(scene, title, desc, url, imgUrl, imgUrlLen);
    }
    
    public static void SendQQWithPhoto_ANDROID(int chatScene, String imgFilePath)    {
    	// A chatScene of 1 shares to QZone and any other value shares to a chat session.
    	eQQScene scene = chatScene == 1 ? eQQScene.QQScene_QZone : eQQScene.QQScene_Session;
    	WGPlatform.WGSendToQQWithPhoto(scene, imgFilePath);
    }

    public static void SendToWeChat_ANDROID(int chatScene, String title, String desc, String messageext, String messageaction, byte[] thumbBuffer, int bufferlen)    {
    	// Sends title, description and thumbnail with the fixed media tag "MSG_INVITE" and an
    	// empty final argument.
    	WGPlatform.WGSendToWeixin(title, desc, "MSG_INVITE", thumbBuffer , bufferlen,"");
    }
    
    public static void SendToWeChatWithPhoto_ANDROID(int chatScene, String mediaTagName, byte[] imgBuffer, int bufferlen){
    	// A chatScene of 0 posts to a chat session and any other value posts to the timeline.
    	eWechatScene scene = chatScene == 0 ? eWechatScene.WechatScene_Session : eWechatScene.WechatScene_Timeline;    	
    	WGPlatform.WGSendToWeixinWithPhoto(scene, mediaTagName, imgBuffer, bufferlen); 
    }
    
    /**
     * Last step of both login paths: openid is stored and the tokens, pf and platform are handed
     * to the game.
     */
    private void onLoginSuccess(String openId, String wxAccessToken, String wxRefreshToken, String PayToken, String Pf, int platform){
		openid = openId;
		Native.onAuthSucess(openId, wxAccessToken, wxRefreshToken, PayToken, Pf, platform);
		return;
    }
    
    public static void onGameNotify(int id, int time, String info){
    	
    	// 604800 s is 7 × 24 × 3600, one week. Example: 700000 s goes to an XG local notification,
    	// while 3600 s sets an alarm one hour ahead.
    	if (time > 604800) // 超过7天用信鸽本地通知，否则用闹钟
        {
        	Calendar ca = Calendar.getInstance();
        	ca.add(Calendar.SECOND, time);
        	
        	int year = ca.get(Calendar.YEAR);
        	int month = ca.get(Calendar.MONTH);
        	int day = ca.get(Calendar.DAY_OF_MONTH);
        	int minute = ca.get(Calendar.MINUTE);
        	int hour = ca.get(Calendar.HOUR_OF_DAY);
        	int second = ca.get(Calendar.SECOND);

        	// Calendar.MONTH counts from zero, so adding 1 gives 01 to 12. Month and day are
        	// zero-padded into an eight-digit yyyyMMdd string, with hour and minute padded to two
        	// digits each.
        	String sDate = String.format("%d%02d%02d",  year, month+1, day);
        	String sHour = String.format("%02d", hour);
        	String sMin = String.format("%02d", minute);

        	Log.d("XG onGameNotify ", "sDate="+sDate +" sHour=" + sHour+" sMin=" + sMin+ " info="+info);

            XGLocalMessage msg = new XGLocalMessage();
            
            msg.setTitle("战争总动员");
            msg.setContent(info);
            msg.setDate(sDate);
            msg.setHour(sHour);
            msg.setMin(sMin);

            XGPushManager.addLocalNotification(instance, msg);

        } else {
    	
        	// The id serves as both the PendingIntent request code and the alarmid extra. A later
        	// call with the same id replaces the earlier alarm, because the intents match and
        	// FLAG_UPDATE_CURRENT refreshes the extras.
        	Intent intent = new Intent(instance, AlarmReceiver.class);
        	intent.putExtra("info", info);
        	intent.putExtra("alarmid", id);
        	PendingIntent sender = PendingIntent.getBroadcast(instance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        	// Schedule the alarm!
        	AlarmManager am = (AlarmManager)instance.getSystemService(ALARM_SERVICE);
        	// Done in int arithmetic before widening. In this branch time is at most 604800, so
        	// the product is at most 604,800,000 and fits in an int. ELAPSED_REALTIME_WAKEUP
        	// counts from boot and wakes the device.
        	long notifyTime = SystemClock.elapsedRealtime() + time*1000;
        	am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, sender);

        	Log.d("onGameNotify ", "id=" + id + " time="+time+" info="+info+" longtime "+notifyTime);

        }
    	return;
    }
    
    /**
     * Alarm request codes 0 to nCount-1 must cover every id passed to onGameNotify. A notification
     * with the same number is cancelled too. PendingIntent matching ignores extras, so the bare
     * intent matches alarms that were created with info and alarmid.
     */
    public static void ClearNotifications(int nCount) {

    	AlarmManager alarms = (AlarmManager) instance.getSystemService(ALARM_SERVICE);
    	Intent intent = new Intent(instance, AlarmReceiver.class);
    	Logger.d("clear all alarms");

    	for (int i = 0; i < nCount; i++) {
    		// With FLAG_UPDATE_CURRENT, getBroadcast returns a matching PendingIntent and creates
    		// one when none exists; cancelling by an equal PendingIntent removes the scheduled
    		// alarm.
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		if (pendingIntent != null) {
    			alarms.cancel(pendingIntent);
    			
                NotificationManager nManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
    			nManager.cancel(i);    			
    		}
    	}
    	
		// Also cancels a pending kill alarm set by clearGame, which uses the YSGAME_KILL_ID
		// request code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(instance, AlarmReceiver.YSGAME_KILL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if( pendingIntent != null ) {
   			alarms.cancel(pendingIntent);
   			
   			NotificationManager nManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
   			nManager.cancel(AlarmReceiver.YSGAME_KILL_ID);
		}

        // Covers the reminders scheduled through XG in onGameNotify's branch for more than seven
        // days.
        XGPushManager.clearLocalNotifications(instance);
    }
    
    public static String getConfigDataPath() {
    	// getExternalFilesDir returns null when shared storage is unavailable, and callers then
    	// receive null.
    	File f = instance.getExternalFilesDir(null);
    	if (f != null) {
    		return f.getAbsolutePath();
    	} else {
    		return null;
    	}
    }
	
	public static void setAssistant(int nVisable) {
		// A value of 0 hides the assistant and any other value shows it.
		if(nVisable == 0) {
			Cocos2dxGameJoyAssistant.hideAssistant(instance);
		} else {
			Cocos2dxGameJoyAssistant.showAssistant(instance);
		}
	}

	public static void registerPush(final String account) {
		// The push account is the open ID plus "_2"; for example, "abc" registers as "abc_2". The
		// same string and the app versionName are also set as tags. A failure to read the version
		// is only logged.
		String  tempaccount = account + "_2";
		Log.w("TPush", "+++ register push account:" + tempaccount);

	    XGPushManager.registerPush(instance,tempaccount,"d", 0,"", new XGIOperateCallback() {
	    @Override
	      public void onSuccess(Object data, int flag) {
	          Log.w("TPush","+++ register push sucess. token:" + data);
	      }
	      @Override
	      public void onFail(Object data, int errCode, String msg) {
	          Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode
	          		+",msg:"+msg);
	      }
	    });

	    XGPushManager.setTag(instance,tempaccount) ;

	    try {
	    	PackageManager pm = instance.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(instance.getPackageName(), 0);

	        XGPushManager.setTag(instance, pi.versionName);
	        Log.w("TPush", "+++ register push tag with version:" + pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static String getDeviceToken(){
        // Returns and logs the device token that XGPushConfig holds for this context.
        String token = XGPushConfig.getToken(instance);

		Log.w("TPush", "getDeviceToken:" + token);
		return token;
    }

    public static void handleCrash() {
    	// The CrashHandler is initialised and onNativeCreate is called only on weaker devices:
    	// total memory below 512*1024 or free memory below 200*1024, in the units the memInfo
    	// methods return, or an SDK below HONEYCOMB_MR1.
    	long memtotal = CrashHandler.memInfo.getmem_TOTAL();
    	long memunuse = CrashHandler.memInfo.getmem_UNUSED(instance);
    	Log.w("TPush", "Total Memory:" + memtotal+ ", Unused:" + memunuse);

    	if( memtotal < 512*1024 || memunuse < 200*1024 || Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1  )
    	{
    		Native.onNativeCreate();
    		CrashHandler crashHandler = CrashHandler.getInstance();     
    		// 注册crashHandler     
    		crashHandler.init(instance);  
    	}
    }

    public static void removeLogoActivity() {
        Log.d(S_LOGTAG, "YSGame::removeLogoActivity");
        // The splash activity is finished once, and its static reference is cleared so a repeated
        // call does nothing.
        if(SplashActivity.instance != null)
        {
            SplashActivity.instance.finish();
            SplashActivity.instance = null;
        }
    }

    public static void clearGame() {
    	// 3分钟后触发AlarmReceiver的kill闹钟
   		Intent intent = new Intent(instance, AlarmReceiver.class);
   		String info = "kill";
   		intent.putExtra("info", info);
   		intent.putExtra("alarmid", AlarmReceiver.YSGAME_KILL_ID);
   		intent.putExtra("processid", android.os.Process.myPid());

   		PendingIntent sender = PendingIntent.getBroadcast(instance, AlarmReceiver.YSGAME_KILL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

   		// Schedule the alarm!
   		AlarmManager am = (AlarmManager)instance.getSystemService(ALARM_SERVICE);
   		long notifyTime = SystemClock.elapsedRealtime() + 180*1000;
   		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, sender);

   		Log.d("on clear game ", "id=" + android.os.Process.myPid());

    }
    
    // 返回SD卡剩余空间，单位KB
    public long getSDCardMem() {
    	// Result is in KB: available blocks × block size / 1024. Example: 100000 blocks of 4096
    	// bytes gives 409,600,000 / 1024 = 400000 KB. It is 0 when storage is not mounted.
    	long mem = 0;
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		File sdcardDir = Environment.getExternalStorageDirectory();
    		StatFs sf = new StatFs(sdcardDir.getPath());
    		long blockSize = sf.getBlockSize();
    		long blockCount = sf.getBlockCount();
    		long availCount = sf.getAvailableBlocks();
    		Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
    		Log.d("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024 + "KB");
    		mem = availCount * blockSize / 1024;
    	}
    	return mem;
    }
    
    public static int canAutoInstall() {
    	// The threshold 160 * 1024 KB is 163840 KB, or 160 MB. Returns 1 when there is at least
    	// that much free space, and 0 otherwise, including when the card is unmounted.
    	CrashHandler.memInfo.getmem_TOTAL();
    	int i;
    	// SD卡剩余空间不足160MB时不能自动安装
    	if (instance.getSDCardMem() < 160 * 1024) {
    		Log.d("canAutoInstall", "instance.getSDCardMem():" + instance.getSDCardMem());
    		i = 0;
    	} else {
    		Log.d("canAutoInstall", "canAutoInstall OK");
    		i = 1;
    	}
    	return i;
    }
    
    public static void reStartGame() {
    	// Opens the tencentysgame relogin URI and then finishes this activity.
    	instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tencentysgame://relogin_ysgame")));
    	instance.finish();
    }
    
    public static void restartApplication(int milliseconds)
    {
    	Logger.d("restartApplication");
    	
    	  Intent intent = new Intent();
    	  intent.setClassName("com.tencent.game.ys", "com.tencent.game.ys.YSGame");
    	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	  PendingIntent restartIntent = PendingIntent.getActivity(instance.getBaseContext(),
    	      0, intent, 0);
    	  //重启应用，得使用AlarmManager
    	  AlarmManager mgr = (AlarmManager)instance.getSystemService(Context.ALARM_SERVICE);
    	  mgr.set(AlarmManager.RTC, System.currentTimeMillis() + milliseconds, restartIntent);
    }
    
    /**
     * Copies the installed APK to path. Returns 0 when the copy succeeds, and 1 when it fails or
     * throws.
     */
    public static int fetchGamePackage(String path){
    	Logger.d("fetchGamePackage begin", "path = "+path);
    	int bRet = 1;
    	try {
	    	PackageManager pkgMgr = instance.getPackageManager();    		
			String apkpath = pkgMgr.getPackageInfo(instance.getPackageName(), 0).applicationInfo.sourceDir;
			Logger.d("fetchGamePackage", "apkpath = " + apkpath);
			if (copyFile(apkpath, path)) {
				bRet = 0;
			}
			else {
				bRet = 1;
			}
		} catch (Exception e) {
			Logger.e("fetchGamePackage Error!");
		}
    	
	     return bRet;
    }
    
    /**
     * Returns the installed APK's source path, or an empty string if the package lookup throws.
     */
    public static String getApkPath(){
    	String apkpath = "";
    	try {
    		PackageManager pkgMgr = instance.getPackageManager();    		
			apkpath = pkgMgr.getPackageInfo(instance.getPackageName(), 0).applicationInfo.sourceDir;
			Logger.d("getApkPath", "apkpath = " + apkpath);
		} catch (Exception e) {
			Logger.e("getApkPath Error!");
		}    	    
    	
	     return apkpath;
    }
    
    /**
     * Returns true only when the source exists and the whole copy finishes without an exception. A
     * missing source returns false and leaves the destination untouched, while an existing
     * destination is overwritten. Both streams are closed by try-with-resources, and data moves in
     * 1444-byte chunks.
     */
    public static boolean copyFile(String oldPath, String newPath) { 
    	boolean bRet = false;
        try { 
            int bytesum = 0; 
            int byteread = 0; 
            File oldfile = new File(oldPath); 
            if (oldfile.exists()) { //文件存在时 
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件 
                     FileOutputStream fs = new FileOutputStream(newPath)) { 
                    byte[] buffer = new byte[1444]; 
                    while ( (byteread = inStream.read(buffer)) != -1) { 
                        bytesum += byteread; //字节数 文件大小 
                        fs.write(buffer, 0, byteread); 
                    } 
                }
                bRet = true;
            } 
        } catch (Exception e) { 
        	Logger.e("copyFile error");
            e.printStackTrace(); 
          
        } 
        return bRet;
    }
    
    public static void launchInstall(String path)   
	{   
    	Intent intent = new Intent(Intent.ACTION_VIEW);   
	    intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");  
	    instance.startActivity(intent);
	    instance.finish();
	}
    
    /**
     * Created during instance initialisation without a Looper argument, so it runs on the Looper
     * of the thread that constructs the activity. All dialogs and payment launches posted by the
     * static entry points run there.
     */
    Handler myHandler = new Handler() {
		@Override		
		public void handleMessage(Message msg) {
		switch (msg.what) {
			// Game-currency request built from the shared fields, with saveValue sent as an empty
			// string and the yuanbao drawable as resId. The activity is both context and callback.
			case MSG_MIDAS_PAY:
			{
				resId = R.drawable.sample_yuanbao;
				Log.d("onMidasPay onMidasPay","OpenId="+openid+" sessionId="+sessionId+" pf="+pf);
				
				APMidasGameRequest request = new APMidasGameRequest();
				
				request.offerId = "YOUR_MIDAS_OFFER_ID";
				
				request.openId = openid;
				request.openKey = paytoken;
				
				request.sessionId = sessionId;
				request.sessionType = sessionType;
				request.zoneId = zoneId;
				request.pf = pf;
				request.pfKey = pfKey;
				request.acctType = acctType;
				request.resId = resId;
                request.saveValue = "";
				
				Log.d("onMidasPay onMidasGoods",request.toString());
				APMidasPayAPI.launchPay(instance, request, instance);
				}
				break;
			// Same game-currency request as MSG_MIDAS_PAY, except that saveValue carries the
			// amount stored by onLaunchWXPay.
			case MSG_LAUNCHWX_PAY:				
				{
					resId = R.drawable.sample_yuanbao;
					Log.d("onMidasPay onLaunchWXPay ","OpenId="+openid+" sessionId="+sessionId+" pf="+pf);
				
					APMidasGameRequest request = new APMidasGameRequest();
					
					request.offerId = "YOUR_MIDAS_OFFER_ID";
					
					request.openId = openid;
					request.openKey = paytoken;
					
					request.sessionId = sessionId;
					request.sessionType = sessionType;
					request.zoneId = zoneId;
					request.pf = pf;
					request.pfKey = pfKey;
					request.acctType = acctType;
					request.saveValue = saveValue;
					request.resId = resId;
	
					Log.d("onMidasPay onMidasGoods",request.toString());
					APMidasPayAPI.launchPay(instance, request, instance);
				}
				
				break;
                // Goods request with token type 2 and mall type 0. Products 2001 to 2003 map to
                // fixed product ID strings, and any other nProductId leaves the product ID unset.
                // Quantity changes are off.
                case MSG_MIDAS_GOODS:
                {
                    Log.d("onMidasPay onMidasGoods","OpenId="+openid+" sessionId="+sessionId+" pf="+pf);
                    APMidasGoodsRequest request = new APMidasGoodsRequest();

                    request.setOfferId("YOUR_MIDAS_OFFER_ID");
                    request.setOpenId(openid);
                    request.setOpenKey(paytoken);
                    request.setPf(pf);
                    request.setPfKey(pfKey);
                    request.setSessionId(sessionId);
                    request.setSessionType(sessionType);
                    request.setZoneId(zoneId);
                    request.setMallType(0);
                    request.setTokenType(2);
                    switch (nProductId) {
                        case 2001:
                            request.setProdcutId("GD2015020315474602464840");
                            break;
                        case 2002:
                            request.setProdcutId("GD2015020315482802283926");
                            break;
                        case 2003:
                            request.setProdcutId("GD2015020315485602562922");
                            break;
                        default:
                            break;
                    }

                    request.setSaveValue("");
                    request.setGoodsTokenUrl("");
                    // 不允许修改数量
                    request.setIsCanChange(false);
                    request.setResId(0);
                    request.setReserv("");
                    request.extendInfo.unit = "";
                    request.extendInfo.isShowListOtherNum = true;

                    Log.d(null,request.toString());
                    APMidasPayAPI.launchPay(instance, request, instance);
                }
                    break;
                // Server-issued goods: token type 1 and an empty product ID, with productToken
                // sent as the goods token URL.
                case MSG_MIDAS_SERVER_GOODS:
                {
                    Log.d("onMidasPay onMidasGoods","OpenId="+openid+" sessionId="+sessionId+" pf="+pf);
                    APMidasGoodsRequest svrRequest = new APMidasGoodsRequest();

                    svrRequest.setOfferId("YOUR_MIDAS_OFFER_ID");
                    svrRequest.setOpenId(openid);
                    svrRequest.setOpenKey(paytoken);
                    svrRequest.setPf(pf);
                    svrRequest.setPfKey(pfKey);
                    svrRequest.setSessionId(sessionId);
                    svrRequest.setSessionType(sessionType);
                    svrRequest.setZoneId(zoneId);
                    svrRequest.setMallType(0);

                    svrRequest.setTokenType(1);
                    svrRequest.setProdcutId("");
                    svrRequest.setSaveValue("");
                    svrRequest.setGoodsTokenUrl(productToken);
                    // 不允许修改数量
                    svrRequest.setIsCanChange(false);
                    svrRequest.setResId(0);
                    svrRequest.setReserv("");
                    svrRequest.extendInfo.unit = "";
                    svrRequest.extendInfo.isShowListOtherNum = true;

                    Log.d("onMidasPay onMidasGoods",svrRequest.toString());
                    APMidasPayAPI.launchPay(instance, svrRequest, instance);
                }
                    break;
				// Subscription request. For example, nProductId 7 gives serviceCode "7" and
				// productId "7-1001"; the quantity is fixed at "1" and cannot be changed.
				case MSG_MIDAS_MONTH:
				{
					resId = R.drawable.icon_yueka;
					
					Log.d("onMidasPay onMidasMonth","OpenId="+openid+" sessionId="+sessionId+" pf="+pf+" product="+nProductId);

					  APMidasSubscribeRequest request = new APMidasSubscribeRequest();

				        request.offerId = "YOUR_MIDAS_OFFER_ID";
				        request.openId = openid;
				        request.openKey = paytoken;
				        request.sessionId = sessionId;
				        request.sessionType = sessionType;
				        request.zoneId = zoneId;
				        request.pf = pf;
				        request.pfKey = pfKey;
				        request.resId = 0;

				        request.serviceCode = String.valueOf(nProductId);
				        request.serviceName = cardName;
				        request.productId = nProductId + "-1001";
				        request.setSaveValue("1");
				        request.setIsCanChange(false);
				      
				        Log.d("onMidasPay onMidasGoods",request.toString());
						APMidasPayAPI.launchPay(instance, request, instance);
				}
				
				break;
				
			// Account-mismatch dialog posted by OnWakeupNotify; its only button dismisses it.
			case MSG_WAIT_MSGBOX:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("当前登录帐号不一致！");
					builder.setTitle("帐号不同");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				break;
				
			// A dialog is created only when none is showing, so repeated show requests do not
			// stack dialogs.
			case MSG_PROGRESS_SHOW: {
				
				String strContent = msg.getData().getString("content");
				if( progress == null ) {
					progress = new CustomProgressDialog(instance); 
					progress.show();
				} 
				
				break;
			}
			
			// The reference is cleared after dismissing, so the next show request creates a fresh
			// dialog.
			case MSG_PROGRESS_HIDE: {
				
				if( progress != null ) {
					progress.dismiss();
					progress = null;
				}
				
				break;
			}
            
            // The LBS object is created once and kept; each request starts its service again.
            case MSG_LBS_GET: {
                if(YSGame.tencentMapLBS == null) {
                    YSGame.tencentMapLBS = new TencentMapLBS();
                }
                YSGame.tencentMapLBS.startLBSService();

                break;
            }

		   }
			
		   super.handleMessage(msg);
		}
			
		};
	
		/**
		 * FMOD starts after the framework's onStart and stops before the framework's onStop.
		 */
		public void onStart() {
			super.onStart();
			mFMODAudioDevice.start();
		}
		public void onStop() {
			mFMODAudioDevice.stop();
			super.onStop();
		}		
		/**
		 * Passes the pause and resume lifecycle on to MSDK.
		 */
		@Override
		protected void onPause(){
			super.onPause();
			 WGPlatform.onPause();
		}
		@Override
		protected void onResume(){
			super.onResume();
			WGPlatform.onResume();
		}
		
		/**
		 * Unregisters the receiver registered in onCreate, with MSDK torn down after the
		 * framework's onDestroy.
		 */
		@Override
		protected void onDestroy(){
			// 应用退出时执行
			Cocos2dxGameJoyAssistant.hideAssistant(this);
			unregisterReceiver(mReceiver);
			super.onDestroy();
			WGPlatform.onDestory(this);
		}
	 
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate, so that any static helper reached during the framework's
			// setup already sees the instance.
			instance = this;
	        super.onCreate(savedInstanceState);
	        
	        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);                
	        // finish() only requests closing; the rest of onCreate still runs.
	        if(mKeyguardManager.inKeyguardRestrictedInputMode()){
	            // 当前是锁屏状态，直接finish
	        	Log.d("YSGame oncreate ", "当前是锁屏状态");
	        	finish();
	        }
	        
			try {
				PackageManager manager = getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				// Passes the app's versionName and versionCode to the game; a lookup failure is
				// only logged.
				Native.nativeSetApplicationVersion(info.versionName, info.versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
	        baseInfo.qqAppId = "YOUR_QQ_APP_ID";
	        baseInfo.qqAppKey = "YOUR_QQ_APP_KEY";
	        baseInfo.wxAppId = "YOUR_WX_APP_ID";
	        baseInfo.msdkKey = "YOUR_MSDK_KEY";
	        baseInfo.offerId = "YOUR_MIDAS_OFFER_ID";
			// MSDK must be initialised before the observer is set, and the observer before
			// handleCallback, so that a callback carried by the launch intent reaches
			// MsdkCallback.
			WGPlatform.Initialized(this, baseInfo);
			
			// 设置MSDK的回调
	        WGPlatform.WGSetObserver(new MsdkCallback());

	        // 处理启动Intent中的MSDK回调
			WGPlatform.handleCallback(getIntent());
			
			// Midas is initialised against the release environment with logging enabled.
			APMidasPayAPI.init(this);
			APMidasPayAPI.setEnv("release");
			APMidasPayAPI.setLogEnable(true);
			APMidasPayAPI.getMidasCoreVersion(this);
			// Asset and cache preparation runs before handleCrash and push registration.
			CheckFirstRun();
			CheckFModMedia();
			CheckShareImage();
	        handleCrash();

        // start light push service.
			XGPushManager.registerPush(instance, new XGIOperateCallback() {
			@Override
			  public void onSuccess(Object data, int flag) {
				  Log.w("TPush","+++ register push sucess. token:" + data);
			  }
			  @Override
			  public void onFail(Object data, int errCode, String msg) {
				  Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode
						  +",msg:"+msg);
			  }
			});
			
			IntentFilter mIntentFilter = new IntentFilter(  
	    	        ConnectivityManager.CONNECTIVITY_ACTION);  
	      
	    	// When the broadcast flags no connectivity, the game is told the network is lost. A
	    	// reconnect is only logged.
	    	mReceiver = new BroadcastReceiver(){  
		        @Override  
		        public void onReceive(Context context, Intent intent) {  
		            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {  
		                // 网络断开时通知native层
		            	Log.i("Network", "netWork has lost");
		            	Native.onNetworkLost();
		            }   
		            NetworkInfo tmpInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);  
		            Log.i("Network",  tmpInfo.toString() + "{isConnected = " + tmpInfo.isConnected() + "}");
		        }  
	    	}; 
	    	
	    	this.registerReceiver(mReceiver, mIntentFilter);
	    }



		/**
		 * Later MSDK results arrive through new intents, which go to the same observer as the
		 * launch intent.
		 */
		@Override
	    protected void onNewIntent(Intent intent) {
	    	Logger.d("called onNewIntent");
	    	super.onNewIntent(intent);
	    	// MSDK的回调都是通过onNewIntent方法传回的
	    	WGPlatform.handleCallback(intent);
	    }
	     
	    /**
	     * EGL config: RGB 5-6-5, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
	     */
	    public Cocos2dxGLSurfaceView onCreateView() {
	     	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		     	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	     	return glSurfaceView;
	    }
	    
	    private void toastCallbackInfo(int plat, String what, int flag, String desc) {
			
			String platStr = "";
		
			if (plat == EPlatform.ePlatform_QQ.val())
				platStr = "QQ游戏中心";
			else if (plat == EPlatform.ePlatform_Weixin.val())
				platStr = "微信";
			else if (plat == EPlatform.ePlatform_QQHall.val())
				platStr = "游戏大厅";
			String msg = "收到" + platStr + what + "回调 ";
			
			msg += "\nflag :" + flag;
			msg += "\ndesc :" + desc;
		}
		
	    /*
	     * 首次运行或版本变化时清理下载缓存
	     */
		private void CheckFirstRun(){
			// The download cache is cleared when any of three checks fires: the first-run flag, a
			// changed versionCode, or a changed versionName. Each check writes its new value to
			// preferences, so the clearing happens once per change. An exception stops the
			// remaining checks, but any check that already fired still causes clearing.
			boolean bNeedClearCache = false;
			SharedPreferences settings = getSharedPreferences("com.tencent.game.ys", 0);
			int nCodeVersion = 0;
			         try {
				             boolean bFirstRun = settings.getBoolean("firstrun", true);
				             Logger.d("CheckFirstRun","CheckFirstRun firstrun="+ bFirstRun);
				             if (bFirstRun) {
				                 SharedPreferences.Editor editor = settings.edit();
				                 editor.putBoolean("firstrun", false);
				                 editor.commit();			                 
				                 bNeedClearCache = true;
				            }

				 	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
				 	                PackageManager.GET_META_DATA);
				 	        nCodeVersion = pInfo.versionCode;

				             long lastRunVersionCode = settings.getLong("lastRunVersionCode", 0);	             
				             Logger.d("CheckFirstRun","CheckFirstRun lastRunVersionCode="+ lastRunVersionCode);				             
				             if (lastRunVersionCode != pInfo.versionCode) {
				            	 SharedPreferences.Editor editor = settings.edit();
					             editor.putLong("lastRunVersionCode", pInfo.versionCode);
			                     editor.commit();
				            	 bNeedClearCache = true;
				             }
				  
				             String lastRunVersionName = settings.getString("lastRunVersionName", "0");	             
				             Logger.d("CheckFirstRun","CheckFirstRun lastRunVersionName="+ lastRunVersionName +" versionName = " + pInfo.versionName );				             
				             if (!lastRunVersionName.equals(pInfo.versionName)) {
				            	 Logger.d("CheckFirstRun : versionName change");
				            	 SharedPreferences.Editor editor = settings.edit();
				            	 editor.putString("lastRunVersionName", pInfo.versionName);
			                     editor.commit();
				            	 bNeedClearCache = true;
				             }	             
				        } catch(Exception e) {				       
				            e.printStackTrace();
				        }
			
			// Deletes the whole files/download/ tree and the cached install APK named after the
			// current versionCode.
			if( bNeedClearCache ) {
				File dir = this.getFilesDir();
				String sFilePath = dir.getAbsolutePath() + "/download/";	
				Log.d("CheckFirstRun", "CheckFirstRun firstrun : clear cache files : " + sFilePath);
				DeleteFolder(sFilePath);
				String cachedInstall = getSDPath()+"/tencent/ys/ys_install_"+nCodeVersion+".apk";
				deleteFile(cachedInstall);
			}
		}
	    
		private void CheckFModMedia(){
			// qmzz.fev is the marker: only when it is absent are all six audio assets copied into
			// files/download/.
			File dir = this.getFilesDir();
			String sFilePath = dir.getAbsolutePath() + "/download/music/";
			Logger.d("CheckFModMedia","fmod:"+sFilePath);    		

			File file = new File(sFilePath+"qmzz.fev");
			if(!file.exists()) {
				// mkdir does not create parents, so download/ is made before download/music/.
				File file1 = new File(dir.getAbsolutePath() + "/download/");
				file1.mkdir();
				File file2 = new File(dir.getAbsolutePath() + "/download/music/");
				file2.mkdir();
				//copy res file
				CopyAssets("music/qmzz.fdp",sFilePath+"qmzz.fdp");
				CopyAssets("music/qmzz.fev",sFilePath+"qmzz.fev");
				CopyAssets("music/qmzz_bank01.fsb",sFilePath+"qmzz_bank01.fsb");
				CopyAssets("music/qmzz_bank03.fsb",sFilePath+"qmzz_bank03.fsb");
				CopyAssets("ZipResource_android/gamecmoic.ogg",dir.getAbsolutePath() + "/download/gamecmoic.ogg");
				CopyAssets("ZipResource_android/logoeffect.ogg",dir.getAbsolutePath() + "/download/logoeffect.ogg");
			}
		}
		
		private void CheckShareImage(){
			// Copies the share icon from assets into files/share/ only when it is not there yet.
			File dir = this.getFilesDir();
			String sFilePath = dir.getAbsolutePath() + "/share/";
			Logger.d("fmod:"+sFilePath);    		

			File file = new File(sFilePath+"share_icon.png");
			if(!file.exists()) {
				File file1 = new File(sFilePath);
				file1.mkdir();
				CopyAssets("share/share_icon.png",sFilePath+"share_icon.png");
			}
		}

		/**
		 * Both streams are closed by try-with-resources. Any failure, such as a missing asset or
		 * an unwritable target, is only logged and the caller continues.
		 */
		private void CopyAssets(String assetsname,String filename) {
			AssetManager assetManager = getAssets();
			Log.d("file copy ", "fmod:"+assetsname);
			File f=new File(filename);
			try (InputStream in = assetManager.open(assetsname);
			     OutputStream out = new FileOutputStream(f)) {
			   copyFile(in,out);
			   out.flush();
			}catch(Exception e){
				 Log.v("CopyAssets:Exception", "CopyAssets: read error!");
			}
			
		}

		/**
		 * Copies until end of stream using a 1 MB buffer; closing the streams is left to the
		 * caller.
		 */
		private void copyFile(InputStream in, OutputStream out) throws IOException {
			byte []buffer = new byte[1048576];
			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
		}
		
		//删除文件夹
		//param folderPath 文件夹完整绝对路径
		 public  boolean DeleteFolder(String sPath) {
		    // Returns false when the path does not exist. Otherwise it removes a single file or a
		    // whole directory tree.
		    boolean flag = false;
		    File file = new File(sPath);
		    // 判断目录或文件是否存在
		    if (!file.exists()) {  // 不存在返回 false
		        return flag;
		    } else {
		        // 判断是否为文件
		        if (file.isFile()) {  // 为文件时调用删除文件方法
		            return deleteFile(sPath);
		        } else {  // 为目录时调用删除目录方法
		            return deleteDirectory(sPath);
		        }
		    }
		}
		
	    /**
	     * Overrides Context.deleteFile but takes a full path. Returns true when the path was an
	     * existing regular file at the time of the check.
	     */
	    @Override
	    public boolean deleteFile(String sPath) {
	        boolean flag = false;
	        File file = new File(sPath);
	        // 路径为文件且存在则进行删除
	        if (file.isFile() && file.exists()) {
	            file.delete();
	            flag = true;
	        }
	        return flag;
	    }
		
	    /**
	     * A trailing separator is added if missing. Returns false when the path is not an existing
	     * directory. Contents are removed depth-first, stopping at the first child that fails, and
	     * the directory itself is removed only after all of them succeed.
	     */
	    public  boolean deleteDirectory(String sPath) {
	        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
			if (!sPath.endsWith(File.separator)) {
	            sPath = sPath + File.separator;
	        }
	        File dirFile = new File(sPath);
	        // 如果dir对应的文件不存在，或者不是一个目录，则退出
	        if (!dirFile.exists() || !dirFile.isDirectory()) {
	            return false;
	        }
	        boolean flag = true;
	        // 删除文件夹下的所有文件(包括子目录)
	        File[] files = dirFile.listFiles();
	        for (int i = 0; i < files.length; i++) {
	            // 删除子文件
	            if (files[i].isFile()) {
	                flag = deleteFile(files[i].getAbsolutePath());
	                if (!flag) break;
	            } // 删除子目录
	            else {
	                flag = deleteDirectory(files[i].getAbsolutePath());
	                if (!flag) break;
	            }
	        }
	        if (!flag) return false;
	        // 删除当前目录
	        if (dirFile.delete()) {
	            return true;
	        } else {
	            return false;
	        }
	    }
		
		/**
		 * WeChat gets one sessionId/sessionType pair and any other platform the QQ pair. zoneId,
		 * pfKey, acctType and saveValue are reset to fixed values, which replaces the pfKey stored
		 * at login. The pay entry points call this first and then overwrite zoneId and saveValue
		 * with their own arguments.
		 */
		private void setParams(int platf){
			if(EPlatform.ePlatform_Weixin.val() == platf){
				sessionId = "hy_gameid";
				sessionType = "wc_actoken";
			}else{
				//若为QQ
				sessionId = "openid";
				sessionType = "kp_actoken";  
			}
	    			
			zoneId = "5";
			pfKey = "pfKey";
			acctType = "common";
			saveValue = "60";
		}
		
		
	   	
	    /**
	     * Same re-login rule as MidasPayNeedLogin: WeChat when the current platform is WeChat, QQ
	     * otherwise.
	     */
	    @Override
		public void PayOpenServiceNeedLogin() {
			Toast.makeText(this, "登录票据过期，请重新登录", Toast.LENGTH_SHORT).show();	
			WGPlatform.WGLogin(platform == EPlatform.ePlatform_Weixin.val() ? EPlatform.ePlatform_Weixin : EPlatform.ePlatform_QQ);		
			
		}
	    
	    /**
	     * Same success, cancel and failure rules as MidasPayCallBack, applied to
	     * APPayResponseInfo, and it also hides the waiting dialog.
	     */
	    @Override
		public void PayOpenServiceCallBack(APPayResponseInfo payResponseInfo) {
	    	 // 支付成功
	    	 if(payResponseInfo.resultCode == 0 && payResponseInfo.payState == 0 ) {
	    		 Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();  
	    		 Native.onPaySuccess(payResponseInfo.payChannel, payResponseInfo.realSaveNum, payResponseInfo.provideState);
	    	 } 
	    	 // 支付取消
	    	 else if(payResponseInfo.resultCode == 2|| payResponseInfo.payState == 1 ) {
	    		 Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();  
	    		 Native.onPayFailed(payResponseInfo.resultCode);
	    	 }
	    	 // 支付失败
	    	 else {
	    		 Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();  
	    		 Native.onPayFailed(payResponseInfo.resultCode);
	    	 }
	    	 ShowWaiting(0,"");
		}
	    
	    /**
	     * Same re-login rule as the other NeedLogin callbacks.
	     */
	    @Override
		public void PayGameNeedLogin() {
			Toast.makeText(this, "登录票据过期，请重新登录", Toast.LENGTH_SHORT).show();	
			WGPlatform.WGLogin(platform == EPlatform.ePlatform_Weixin.val() ? EPlatform.ePlatform_Weixin : EPlatform.ePlatform_QQ);
		}

		/**
		 * Same result rules as PayOpenServiceCallBack.
		 */
		@Override
		public void PayGameServiceCallBack(APPayResponseInfo payResponseInfo) {
	    	 // 支付成功
	    	 if(payResponseInfo.resultCode == 0 && payResponseInfo.payState == 0 ) {
	    		 Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();  
	    		 Native.onPaySuccess(payResponseInfo.payChannel, payResponseInfo.realSaveNum, payResponseInfo.provideState);
	    	 } 
	    	 // 支付取消
	    	 else if(payResponseInfo.resultCode == 2|| payResponseInfo.payState == 1 ) {
	    		 Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();  
	    		 Native.onPayFailed(payResponseInfo.resultCode);
	    	 }
	    	 // 支付失败
	    	 else {
	    		 Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();  
	    		 Native.onPayFailed(payResponseInfo.resultCode);
	    	 }
	    	 ShowWaiting(0,"");
		}
	    
	    /**
	     * Progress dialog whose content is replaced by R.layout.dialog_progress after the base
	     * onCreate runs; it is created by the MSG_PROGRESS_SHOW handler with instance as its
	     * context.
	     */
	    public class CustomProgressDialog extends ProgressDialog { 
            public CustomProgressDialog(Context context) {
                    super(context); 
            } 
            
            public CustomProgressDialog(Context context, int theme) {
                    super(context, theme); 
            } 
              
            @Override 
            protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState); 
                    setContentView(R.layout.dialog_progress); 
            } 
    } 
	
}
