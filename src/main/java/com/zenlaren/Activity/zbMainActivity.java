/*
 * The game's single activity sets up the window, loads the native library and hands device, locale
 * and channel details to zbNativeHelper before any other setup runs. doInit then starts a
 * background upload of a Lua log, builds the pay manager and prepares analytics plus Google and
 * Facebook sign-in. Public methods take plain string arguments and route them to the matching SDK.
 * Sign-in outcomes return through onActivityResult or the Facebook callback and are reported to
 * zbNativeHelper. The static msInstance is set during onCreate and used by getInstance,
 * getPhoneIme and the clipboard code.
 */
package com.zenlaren.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenlaren.util.UploadUtil;
import com.zenlaren.util.zbGetPhoneInfo;
import com.zenlaren.zbGlobalUtil;
import com.zenlaren.zbNativeHelper;
import com.zenlaren.zbPayMgr;
import com.obratec.game.rxsgz.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class zbMainActivity extends Cocos2dxActivity
{
	/**
	 * Set in onCreate right after super.onCreate, so getInstance returns null before that point.
	 */
	public static zbMainActivity msInstance = null;
	private String channel_name = "visitor_android";
	private GoogleSignInClient mGoogleSignInClient;
	private CallbackManager mFbCallbackMgr;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Sent to the native side inside the string built by getPhoneIme.
	 */
	private String pay_channel = "google_play_v4";
	/**
	 * Stays null until doInit runs, and every pay-related method below checks for null and then
	 * does nothing.
	 */
	private zbPayMgr mPayMgr = null;

	public static zbMainActivity getInstance()
	{
		return msInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// layoutInDisplayCutoutMode exists only from API 28, so it is set only under this guard
		// and through the helper class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			DisplayCutoutModeHelper.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			// getAttributes is changed in place and written back, so the new cutout mode takes
			// effect on the window.
			getWindow().setAttributes(lp);
		}

		// Loaded before super.onCreate and before any zbNativeHelper call below.
		loadNativeLib();

		super.onCreate(savedInstanceState);
		msInstance = this;

		// getPhoneIme reads msInstance, so this call must come after the assignment above.
		String initInfo = getPhoneIme();
		// The second argument joins the language code, the full locale and a fixed tag, e.g.
		// "en|en_US|appComment|".
		zbNativeHelper.SetInitPhoneInfo(initInfo, Locale.getDefault().getLanguage()+ "|" +Locale.getDefault().toString()+"|appComment|");
		zbNativeHelper.SetChannelName(channel_name);
		doInit();
	}

	/**
	 * Reads the first DumpUploaderUrl element from the webservices.xml asset, then uploads
	 * files/gamedmp/luaLog.txt on a new thread. If the asset fails to open or parse, the error is
	 * printed and the thread still starts.
	 */
	private void upload()
	{
		String dumpUploadUrl = "";
		AssetManager mgr = getAssets();
		try (InputStream inputStream = mgr.open("webservices.xml"))
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document document = builder.parse(inputStream);
			NodeList childNodes = document.getElementsByTagName("DumpUploaderUrl");
			dumpUploadUrl = childNodes.item(0).getTextContent();
		}
		catch (IOException | ParserConfigurationException | SAXException e)
		{
			e.printStackTrace();
		}

		// A final copy is needed so the anonymous Runnable can capture the URL.
		final String uploadUrl = dumpUploadUrl;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Creates the dump directory if it is missing. The upload happens only when
					// the log file already exists.
					createDir();
					String luaLogPath = getFilesDir().getAbsolutePath() + "/gamedmp/luaLog.txt";
					File luaLogFile = new File(luaLogPath);

					if (luaLogFile.exists())
					{
						UploadUtil.getInstance().upload(uploadUrl, luaLogFile);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * mkdirs also creates any missing parent directories, and its result is not checked.
	 */
	private void createDir()
	{
		File file = new File(getFilesDir().getAbsolutePath() + "/gamedmp");
		if (!file.exists())
		{
			file.mkdirs();
		}
	}

	/**
	 * Runs once from onCreate, and mPayMgr is assigned here before the SDK setup.
	 */
	private void doInit()
	{
		upload();
		hideNagivation();
		mPayMgr = new zbPayMgr(this);
		sdkInit();
	}

	/**
	 * The ID token is requested with the server_client_id string resource so handleSignInResult
	 * can read getIdToken. The callback manager must exist before onActivityResult forwards
	 * non-Google results to it.
	 */
	private void sdkInit()
	{
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(getString(R.string.server_client_id))
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
		mFbCallbackMgr = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mFbCallbackMgr, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				AccessToken at = loginResult.getAccessToken();
				String userId = at.getUserId();
				// Passes the token, user id and the "facebook_android" tag before marking the user
				// as logged in.
				zbNativeHelper.SetLoginUserData(at.getToken(), userId, "facebook_android");
				zbNativeHelper.SetLoginState(true);
			}

			@Override
			public void onCancel()
			{
				zbNativeHelper.SetLoginState(false);
			}

			@Override
			public void onError(FacebookException exception)
			{
				zbNativeHelper.CallJavaBack("LOGIN_ERROR", "FaceBook Error:" + exception.toString());
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				// Logs out only when a current token exists and has not expired. The login state
				// is set to false in every case.
				if (accessToken != null && !accessToken.isExpired()) LoginManager.getInstance().logOut();
				zbNativeHelper.SetLoginState(false);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is applied again each time focus returns, as well as in onResume and
		// doInit.
		if (hasFocus)
		{
			hideNagivation();
		}
	}

	public void hideNagivation()
	{
		// Posted to the UI thread so callers on any thread can use it. Sticky immersive mode hides
		// the navigation bar and lets the layout extend under it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			}
		});
	}

	/**
	 * Engine hook that supplies the surface view the activity renders into.
	 */
	public Cocos2dxGLSurfaceView onCreateGLSurfaceView()
	{
		return new LuaGLSurfaceView(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		hideNagivation();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
		super.onActivityResult(requestCode, resultCode, data);
		// RC_SIGN_IN results go to the Google handler. Every other request code is forwarded to
		// the Facebook callback manager.
		if (requestCode == zbGlobalUtil.RC_SIGN_IN)
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}
		else
		{
			mFbCallbackMgr.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the first down event of a back press is reported, so key repeats and the up event
		// are not sent again. The event still reaches super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			zbNativeHelper.CallJavaBack("click_back", "1");
		}

		return super.dispatchKeyEvent(event);
	}

	public void exitGame()
	{
		System.exit(0);
	}

	/**
	 * For a system version string v, the result is "||v|google_play_v4|".
	 */
	public String getPhoneIme()
	{
		zbGetPhoneInfo.setActivity(msInstance);
		String sysVer = zbGetPhoneInfo.getVersion();
		return "||" + sysVer + "|" + pay_channel + "|";
	}

	/**
	 * A library under files/autopatch/res takes priority when present. Otherwise the packaged
	 * libzenlaren is loaded by name.
	 */
	private void loadNativeLib()
	{
		File libFile = new File(getFilesDir().getAbsolutePath() + "/autopatch/res/libsgcraft.so");
		if (libFile.exists())
		{
			System.load(libFile.getAbsolutePath());
		}
		else
		{
			System.loadLibrary("zenlaren");
		}
	}

	public void login(String pstr)
	{
		loginGame(pstr);
	}

	public void loginGame(String pActionType)
	{
		// "1" starts Google sign-in, and any other value starts Facebook login.
		if (pActionType.equals("1"))
		{
			googleLogin();
		}
		else
		{
			facebookLogin();
		}
	}

	private void googleLogin()
	{
		// The result comes back through onActivityResult with RC_SIGN_IN.
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, zbGlobalUtil.RC_SIGN_IN);
	}

	private void facebookLogin()
	{
		List<String> permissionNeeds = Arrays.asList("public_profile");
		LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
	}

	/**
	 * Codes of 1001 and above log pDataInfo as an analytics event name with no parameters,
	 * skipping empty names. Lower codes split pDataInfo on ';', taking the player id from field 0
	 * and the level from field 2, so at least three fields are needed. For example, "42;name;7"
	 * gives id "42" and level 7.0.
	 */
	public void submmitGameData(String pActionType, String pDataInfo)
	{
		if (Integer.parseInt(pActionType) >= 1001)
		{
			if (!pDataInfo.isEmpty())
			{
				mFirebaseAnalytics.logEvent(pDataInfo, null);
			}
		}
		else
		{
			String[] infos = pDataInfo.split(";");
			String playerId = infos[0];
			float playerLevel = Float.parseFloat(infos[2]);
			// Code "1" records role creation, and code "3" binds the pay manager and analytics
			// user id to the player. Other low codes only parse the data.
			if (pActionType.equals("1"))
			{
				Bundle bundle = new Bundle();
				bundle.putString("roleId", playerId);
				mFirebaseAnalytics.logEvent("zb_createrole", bundle);
			}
			else if (pActionType.equals("3"))
			{
				if (mPayMgr != null)
				{
					mPayMgr.initPayInfoMgr(playerId);
				}
				mFirebaseAnalytics.setUserId(playerId);
			}
		}
	}

	public void startPayGame(String pid, String money)
	{
		if (mPayMgr != null)
		{
			mPayMgr.startPayGame(pid, money);
		}
	}

	/**
	 * getResult throws ApiException when sign-in failed, and the error is then reported with its
	 * status code. On success, the login state is set before the user data, the reverse of the
	 * Facebook order.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
	{
		try
		{
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			String id = account.getId();
			String token = account.getIdToken();
			zbNativeHelper.SetLoginState(true);
			zbNativeHelper.SetLoginUserData(token, id, "google_play");
		}
		catch (ApiException e)
		{
			zbNativeHelper.CallJavaBack("LOGIN_ERROR", "Google Error: " + e.getStatusCode());
		}
	}


	public void openUrl(String pStr)
	{
		Uri uri = Uri.parse(pStr);
		// Opens the URI in whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void appReview()
	{
		ReviewManager manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		// The review flow is launched only when the request task succeeds. A failed request ends
		// with no report.
		request.addOnCompleteListener(task ->
		{
			if (task.isSuccessful())
			{
				ReviewInfo reviewInfo = task.getResult();
				manager.launchReviewFlow(this, reviewInfo);
			}
		});
	}

	/**
	 * pStr selects the action and value is its argument. "clipboard" copies value as plain text on
	 * the UI thread, "queryPurchase" ignores value, "deleteOrder" treats value as an order id, and
	 * unknown keys do nothing.
	 */
	public void gameOption(String pStr, final String value)
	{
		if (pStr.equals("clipboard"))
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ClipboardManager cmb = (ClipboardManager) msInstance.getSystemService(CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("CopyText", value));
				}
			});
		}
		else if (pStr.equals("queryPurchase"))
		{
			if (mPayMgr != null)
			{
				mPayMgr.startQueryPurchase();
			}
		}
		else if (pStr.equals("deleteOrder"))
		{
			if (mPayMgr != null)
			{
				mPayMgr.deleteOrderByOrderId(value);
			}
		}
	}
}
