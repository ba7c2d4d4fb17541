package com.amoad.amoadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AMoAdSdkInterstitialActivity extends Activity {
    
    // インテントキー
    public static final String INTENT_FLAME_KEY = "com.amoad.amoadsdk.IntentFlameKey";                         // 縦/横
    /**
     * Every extra named by these keys is read with getStringExtra, so callers must pass strings
     * such as "true" or "5"; an extra of another type reads as null.
     */
    public static final String INTENT_CROSS_DISP_KEY = "com.amoad.amoadsdk.IntentCrossDispKey";                // クロス画面を表示するか否か
    public static final String INTENT_CROSS_LOADING_BAR_KEY = "com.amoad.amoadsdk.IntentCrossLoadingBarKey";  // クロス画面のローディングバー表示可否
    public static final String INTENT_CROSS_NEXT_SECONDS_KEY = "com.amoad.amoadsdk.IntentCrossNextSecondsKey";// クロス画面をn秒後に次に
    public static final String INTENT_PAID_LOADING_BAR_KEY = "com.amoad.amoadsdk.IntentPaidLoadingBarKey";    // プレーン広告のローディングバー表示可否
    public static final String INTENT_PAID_NEXT_SECONDS_KEY = "com.amoad.amoadsdk.IntentPaidNextSecondsKey";  // プレーン広告をｎ秒後に次に
    public static final String INTENT_PAID_CLOSE_BTN_SECONDS_KEY = "com.amoad.amoadsdk.IntentPaidCloseBtnSecondsKey";  // 広告閉じるボタン      
    public static final String INTENT_CROSS_MY_AD_RATE_KEY = "com.amoad.amoadsdk.IntentCrossMyAdRateKey";     // 自社広告の配信確率
    public static final String INTENT_PAID_MY_AD_RATE_KEY = "com.amoad.amoadsdk.IntentPaidMyAdRateKey";       // 自社広告の配信確率
    public static final String INTENT_WALL_BTN_KEY = "com.amoad.amoadsdk.IntentWallBtnKey";                    // ウォールへのボタン表示
    public static final String INTENT_SWIPE_ICON_KEY = "com.amoad.amoadsdk.IntentSwipeIconKey";                // スワイプアイコン表示可否
    public static final String INTENT_LOADING_ENABLED_KEY = "com.amoad.amoadsdk.IntentLoadingEnabledKey";      // ローディング表示可否
    
    /**
     * 表示判定を行わず強制表示するフラグ
     */
    public static final String INTENT_FORCED_KEY = "com.amoad.amoadsdk.IntentForcedKey";
    /**
     * The package and class together name the activity that doCallback starts when the ad is
     * skipped or closed by the page; both must be present.
     */
    public static final String INTENT_CALLBACK_PACKAGE_KEY = "com.amoad.amoadsdk.IntentCallbackPackageKey";
    public static final String INTENT_CALLBACK_CLASS_KEY = "com.amoad.amoadsdk.IntentCallbackClassKey";
    public static final String INTENT_SCREEN_KEY = "com.amoad.amoadsdk.IntentScreenKey";
    /**
     * キャッシュファイル名
     */
    private static final String CACHE_FILE_NAME = "interstitialCache.html";
    /**
     * ダイアログ識別子
     */
    private static final int LOADING_DIALOG_ID = 1;
    /**
     * These ids select the branch in onCreateDialog and are passed to showDialog and
     * dismissDialog.
     */
    private static final int ERROR_DIALOG_ID = 2;
    /**
     * パラメータ
     */
    static UrlParseResult interstitialParam = null;
    /**
     * Time of the last settings load, compared by day in loadParam.
     */
    private static Date lastLoadDate = null;

    /**
     * キー
     */
    private static boolean enabled = false;
    /**
     * Schedule values copied from interstitialParam and read by isSplashAdDisped; an invalid load
     * leaves them at whatever an earlier load set.
     */
    private static int freq = 0;
    private static int maxCount = 0;
    private static int fromHHMM = 0;
    private static int toHHMM = 0;
    private static boolean mondayEnabled;
    private static boolean tuesdayEnabled;
    private static boolean wednesdayEnabled;
    private static boolean thursdayEnabled;
    private static boolean fridayEnabled;
    private static boolean saturdayEnabled;
    private static boolean sundayEnabled;
    private static int minExecCount = 0;
    /**
     * Show count mirrored from Util.getShowCount; afterOnCreate stores it incremented and
     * isSplashAdDisped compares it to maxCount.
     */
    private static int count = 0;
    /**
     * Process-wide flag: setAlived sets it and onDestroy clears it.
     */
    private static boolean _isAlived = false;
    /**
     * レイアウト関係
     */
    final int WC = LayoutParams.WRAP_CONTENT;
    /**
     * FILL_PARENT is the older name for MATCH_PARENT; resizeWall uses it as the body width.
     */
    final int FP = LayoutParams.FILL_PARENT;
    /**
     * Set in afterOnCreate; showWebView checks it for null, while resizeWall dereferences it
     * directly, so it must be called only after the layout exists.
     */
    LinearLayout layoutBody = null;
    /**
     * 進捗の表示
     */
    WebView interstitialWebView = null;
    /**
     * Progress toast shared by onCreateDialog, the toast command, hideLoadingDialog and
     * closeInterstitial; setting it to null marks that no toast is tracked.
     */
    Toast loadingToast = null;
    /**
     * Off-screen WebView that receives every link the interstitial page follows, so navigation
     * never replaces the ad page.
     */
    WebView hiddenWebView = null;
    
    /**
     * True only when the forced extra parses as true; isSplashAdDisped then skips every schedule
     * check.
     */
    boolean forced = false;
    String callbackPackageName = null;
    String callbackClassName = null;
    
    /**
     * WEB用処理
     */
    int loadResourceCount = 0;
    
    /**
     * ローディング表示可否
     */
    private boolean enableLoading;
    
    
    /**
     * Intent extras under short names; Util.getInterstitialURL builds the page URL from this map.
     * It is filled on the background thread before afterOnCreate runs.
     */
    HashMap<String, String> preIntentParam = new HashMap<String, String>();
    
    /**
     * Posts the load on the UI handler after aIntervalMs milliseconds; afterOnCreate passes 0, and
     * the reload command passes its own interval.
     */
    void loadInterstitial(int aIntervalMs){
        handlerInterstitialAccess.postDelayed(new Runnable(){
            public void run() {
                showLoadingDialog();
                loadCacheOrUrl();
            }
        }, aIntervalMs);
    }
    
    /**
     * The toast is cancelled first because a toast is shown by the system and would keep spinning
     * after this activity finishes.
     */
    void closeInterstitial() {
        if (loadingToast != null) {
            loadingToast.cancel();
            loadingToast = null;
        }
        finish();
    }
    
    /***********************************************************************************************
     * ロード完了時にwebViewを表示
     */
    void showWebView(){
        try{
        // Called from onPageFinished, from onReceivedError and from the runnable posted after the
        // fifth resource, so the isShown check turns the later calls into no-ops. The view was
        // already added in afterOnCreate; the scan of touchable views re-adds it only when it is
        // not found there.
        if (interstitialWebView != null && layoutBody != null && !interstitialWebView.isShown()) {
            interstitialWebView.setVisibility(View.VISIBLE);
            boolean hasChild = false;
            for (View i: layoutBody.getTouchables()) {
                if (i.equals(interstitialWebView)) {
                    hasChild = true;
                    break;
                }
            }
            if (!hasChild) {
                layoutBody.addView(interstitialWebView);
            }
        }
        }catch(Throwable t){
            // ignore
        }
    }
    /**
     *  ローディングダイアログ表示
     */
    private void showLoadingDialog(){
      try{
        // The dialog appears only when the launch intent enabled loading; otherwise no loading
        // dialog is shown from this path.
        if(enableLoading){
          showDialog(LOADING_DIALOG_ID);
        }
      }catch(Throwable t){
          // ignore
      }
    }
    /**
     * ローディングダイアログ非表示
     */
    private void hideLoadingDialog(){
      try{
        if (loadingToast != null) {
          loadingToast.cancel();
          loadingToast = null;
        }
        // This uses the same flag as showLoadingDialog. dismissDialog throws for a dialog id never
        // shown through showDialog, and the surrounding catch absorbs that.
        if(enableLoading){
          dismissDialog(LOADING_DIALOG_ID);
        }
      }catch(Throwable t){
          // ignore
      }
    }
    /**
     * エラーダイアログ表示
     */
    private void showErrorDialog(){
      try{
        // On first use this reaches onCreateDialog with ERROR_DIALOG_ID, which leaves through
        // doCallback instead of building a visible dialog.
        showDialog(ERROR_DIALOG_ID);
      }catch(Throwable t){
         // ignore
      }
      
    }
    /**
     * エラーダイアログ非表示
     */
    private void hideErrorDialog(){
      try{
        dismissDialog(ERROR_DIALOG_ID);
       }catch(Throwable t){
         // ignore
       }
    }
    /**
     * 戻るボタン押下時
     */
    @Override
    public void onBackPressed(){
        // Back always leaves the interstitial, even while the page is still loading.
        closeInterstitial();
    }
    
    /***********************************************************************************************
     * Activity Life cycle
     * Activity#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*****************************************************
         * タイトルバーを消す
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The title feature is requested before afterOnCreate calls setContentView, as Android
        // requires. The launch count raised below goes up on every creation, even when the ad is
        // then skipped, and minExecCount is checked against it. Building the layout waits for the
        // background parameter load; afterOnCreate runs from onPostExecute.
        Util.startInitialize(this);
        
        /******************************
         * 実行回数更新
         */
        Util.setExecCount(this, Util.getExecCount(this)+1);

        /******************************
         * 前パラメータロード
         */
        new AsyncTaskProcess().execute(AsyncTaskStatus.LoadParam);
    }
    
    /**
     * Runs on the UI thread once settings and intent extras are loaded. It builds views only when
     * the ad is enabled and passes every display check; otherwise it leaves at once through
     * doCallback.
     */
    private void afterOnCreate(){
        /******************************
         * パラメータチェック
         */
        if (enabled == false || !isSplashAdDisped()) {
          // A skipped ad goes to the callback activity or, without one, finishes this activity
          // through onBackPressed.
          doCallback();
          return;
        }
  
        /******************************
         * レイアウト定義＝＞内容定義＝＞パラメータ定義
         *
         * 基本レイアウト
         * ＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * ＋　＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * ＋　＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * ＋　＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * 　　＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * ＋　＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * ＋　＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * ＋　＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         * ＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋＋
         *
         */
        // 最下位レイアウト
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(0xFF000000); // ブラック
        //Activity表示時の背景色を黒にします。
        LinearLayout  ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        // llParams place the column inside rootLayout; resizeWall later overwrites their width and
        // height.
        LayoutParams llParams = new LayoutParams( WC, FP);
        llParams.gravity = Gravity.CENTER;
        ll.setGravity(Gravity.CENTER);
  
        Log.v("AMoAdSdk","WEB VIEW ACCESS"); 
  
        layoutBody = ll;

        WebView webView = new WebView(this);
        LayoutParams layoutParams = new LayoutParams( 
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        ll.addView(webView, layoutParams);
        // This background is replaced a few lines below by argb(128,0,0,0), which is the colour in
        // effect.
        webView.setBackgroundColor(0x77000000);
        //インタースティシャル画像ロード前を半透明の黒
        rootLayout.addView(ll, llParams);
        setContentView(rootLayout);
        
        interstitialWebView = webView;
        interstitialWebView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        /**
         * JS対応
         */
        interstitialWebView.getSettings().setJavaScriptEnabled(true);
        /**********************************
         * キャッシュ読み込みスクローリングしない
         */
        interstitialWebView.getSettings().setAppCacheEnabled(true);
        // The app cache limit is 1024 * 1024 * 4 = 4,194,304 bytes, kept under the app's cache
        // directory.
        interstitialWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
        interstitialWebView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath() + "/amoad/adChash");
        interstitialWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        interstitialWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Passing true also deletes cached disk files, so each creation starts with an empty
        // WebView cache.
        interstitialWebView.clearCache(true);
        
        /**
         * JSコンソール出力を無視
         */
        interstitialWebView.setWebChromeClient(new WebChromeClient() {
            // An empty body drops page console messages instead of passing them to the default
            // handler.
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // ignore
            }
      
        });
  
        interstitialWebView.setWebViewClient(new InterstitialWebViewClient());
        
        // Never added to the layout; it exists only so HiddenWebViewClient can turn followed links
        // into outside intents.
        hiddenWebView = new WebView(this);
        hiddenWebView.getSettings().setJavaScriptEnabled(true);
        hiddenWebView.setWebViewClient(new HiddenWebViewClient());
        hiddenWebView.setVisibility(View.INVISIBLE);
    
        /**
        * エレメントサイズ調整WALL用
        */
        resizeWall();
  
        /**
         * AMoLoad
         */
        loadInterstitial(0);
      
        /**
         * 表示回数更新
         */
        count = Util.getShowCount(this)+1;
        // The show count rises as soon as loading is scheduled, before the page has loaded or
        // failed, so a failed load still counts toward maxCount.
        Util.setShowCount(this, count);
    }
    
    
    /***********************************************************************************************
     * Activity Life cycle
     * Activity#onStart
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /***********************************************************************************************
     * 起動インテントのパラメータ読み込み
     */
    private void loadPreIntentParam(){
        // Runs on the background thread inside AsyncTaskProcess; the fields it sets are read by
        // afterOnCreate after onPostExecute.
        Intent preIntent = getIntent();
        if (preIntent != null) {
          if(preIntent.hasExtra(INTENT_FORCED_KEY)){
            // parseBoolean gives true only for "true" in any letter case; any other text,
            // including null, gives false.
            forced = Boolean.parseBoolean(preIntent.getStringExtra(INTENT_FORCED_KEY));
          } else{
            forced = false;
          }

          if(preIntent.hasExtra(INTENT_CALLBACK_PACKAGE_KEY)){
            callbackPackageName = preIntent.getStringExtra(INTENT_CALLBACK_PACKAGE_KEY);
          }

          if(preIntent.hasExtra(INTENT_CALLBACK_CLASS_KEY)){
            callbackClassName = preIntent.getStringExtra(INTENT_CALLBACK_CLASS_KEY);
          }
            
            // flame
            if (preIntent.hasExtra(INTENT_FLAME_KEY)) {
                // Each extra is copied only when present, so Util.getInterstitialURL sees no entry
                // for an absent key.
                preIntentParam.put("flame", preIntent.getStringExtra(INTENT_FLAME_KEY));
            }
            
            /*************
             * クロス広告を出すか否か
             */
            if(preIntent.hasExtra(INTENT_CROSS_DISP_KEY)){
               preIntentParam.put("crossDisp", preIntent.getStringExtra(INTENT_CROSS_DISP_KEY));
            }
             
            /*************
             * クロス広告にローディングバーを出すか否か
              */
            if(preIntent.hasExtra(INTENT_CROSS_LOADING_BAR_KEY)){
               preIntentParam.put("crossLoadingBar", preIntent.getStringExtra(INTENT_CROSS_LOADING_BAR_KEY));
            }
            
            /************
             * クロス広告を次広告に変換時間( 秒指定 )
             */
            if(preIntent.hasExtra(INTENT_CROSS_NEXT_SECONDS_KEY)){
               preIntentParam.put("crossNextSeconds", preIntent.getStringExtra(INTENT_CROSS_NEXT_SECONDS_KEY));
            }
            
            /************
             * プレーン広告のローディングバーを表示するか否か
             */
            if(preIntent.hasExtra(INTENT_PAID_LOADING_BAR_KEY)){
               preIntentParam.put("paidLoadingBar",preIntent.getStringExtra(INTENT_PAID_LOADING_BAR_KEY));
            }
           
            /************
             * プレーン広告を次広告に変換時間 ( 秒指定 )
             */
            if(preIntent.hasExtra(INTENT_PAID_NEXT_SECONDS_KEY)){
               preIntentParam.put("paidNextSeconds", preIntent.getStringExtra(INTENT_PAID_NEXT_SECONDS_KEY));
            }
             
            /************
             * プレーン広告の終了ボタン表示時間 ( 秒指定 )
             */
            if(preIntent.hasExtra(INTENT_PAID_CLOSE_BTN_SECONDS_KEY)){
               preIntentParam.put("paidCloseBtnSeconds", preIntent.getStringExtra(INTENT_PAID_CLOSE_BTN_SECONDS_KEY));
            }
             
            /************
             * 自社広告入り「クロス広告」「プレーン広告」の発生確率設定
             */
            if(preIntent.hasExtra(INTENT_CROSS_MY_AD_RATE_KEY)){
               preIntentParam.put("crossMyAdRate", preIntent.getStringExtra(INTENT_CROSS_MY_AD_RATE_KEY));
            }
            if(preIntent.hasExtra(INTENT_PAID_MY_AD_RATE_KEY)){
               preIntentParam.put("paidMyAdRate", preIntent.getStringExtra(INTENT_PAID_MY_AD_RATE_KEY));
            }
            /*************
             * ウォールへ移動するボタンを表示するか否か
             */
            if(preIntent.hasExtra(INTENT_WALL_BTN_KEY)){
                preIntentParam.put("wallBtn",  preIntent.getStringExtra(INTENT_WALL_BTN_KEY));
            }
            
            /**************
             * スワイプアイコンを表示するか否か
             */
            if(preIntent.hasExtra(INTENT_SWIPE_ICON_KEY)){
               preIntentParam.put("swipeIcon", preIntent.getStringExtra(INTENT_SWIPE_ICON_KEY));
            }
         
            // enableLoading keeps its default of false when this extra is absent, so the loading
            // dialog is opt-in.
            if(preIntent.hasExtra(INTENT_LOADING_ENABLED_KEY)){
               preIntentParam.put("loadingEnable", preIntent.getStringExtra(INTENT_LOADING_ENABLED_KEY));
               try{
                 enableLoading = Boolean.parseBoolean(preIntentParam.get("loadingEnable"));   
               }catch(Exception ex){
                 enableLoading = false;
               }
            }
        }
    }
    
    /***********************************************************************************************
     * インタースティシャルのパラメータ読み込み（同日中は再取得しない）
     */
    public void loadParam() {
        // Settings are reloaded when nothing is cached, when the last load was on another day, or
        // when the ad is disabled, so a disabled result is retried on every launch. Example:
        // settings loaded yesterday are fetched again on the first launch today.
        if(interstitialParam == null || lastLoadDate==null || Util.isSameDay(lastLoadDate, new Date())==false || enabled == false){
           lastLoadDate = new Date();
           // count is refreshed from storage only on a reload; otherwise it keeps the value
           // afterOnCreate last stored.
           count = Util.getShowCount(this);
            interstitialParam = Util.loadInterstitialParam(Util.getAppKey());
            // An invalid result only clears enabled; the schedule fields keep earlier values, but
            // afterOnCreate does not consult them while enabled is false.
            if (!interstitialParam.valid) {
                enabled = false;
            } else {
                enabled = interstitialParam.asBoolean(Key.enabled);
                freq = interstitialParam.asInteger(Key.freq);
                maxCount = interstitialParam.asInteger(Key.maxCount);
                fromHHMM = interstitialParam.asInteger(Key.fromHHMM);
                toHHMM = interstitialParam.asInteger(Key.toHHMM);
                mondayEnabled = interstitialParam.asBoolean(Key.mondayEnabled);
                tuesdayEnabled = interstitialParam.asBoolean(Key.tuesdayEnabled);
                wednesdayEnabled = interstitialParam.asBoolean(Key.wednesdayEnabled);
                thursdayEnabled = interstitialParam.asBoolean(Key.thursdayEnabled);
                fridayEnabled = interstitialParam.asBoolean(Key.fridayEnabled);
                saturdayEnabled = interstitialParam.asBoolean(Key.saturdayEnabled);
                sundayEnabled = interstitialParam.asBoolean(Key.sundayEnabled);
                minExecCount = interstitialParam.asInteger(Key.minExecCount);
            }
        }
    }
    /**
     * 内部クラス
     */
    class AsyncTaskProcess extends AsyncTask<AsyncTaskStatus, Integer, AsyncTaskStatus> {
        private final String LOG_TAG_ASYNC = "AsyncTaskProcess";
        
        public AsyncTaskProcess() {
    
        } //end constructor

        @Override
        protected AsyncTaskStatus doInBackground(AsyncTaskStatus... params) {
            AsyncTaskStatus taskStatus = AsyncTaskStatus.UnKnown;

            // Only the first status is used. LoadParam does the blocking work here, SaveCache is
            // returned without any work, and a call with no arguments returns UnKnown.
            if (params != null && params.length > 0) {
                if (params[0].equals(AsyncTaskStatus.LoadParam)) {
                    // Settings load before the intent extras, and both finish before onPostExecute
                    // calls afterOnCreate.
                    loadParam();
                    loadPreIntentParam();
                    taskStatus = params[0];
                } else if (params[0].equals(AsyncTaskStatus.SaveCache)) {
                    taskStatus = params[0];
                } else {
                    taskStatus = AsyncTaskStatus.UnKnown;
                }
            }
            return taskStatus;
        } //end doInBackground

        @Override
        protected void onPreExecute() {
        } //end onPreExecute

        @Override
        protected void onPostExecute(AsyncTaskStatus status) {
            if (status != null) {
                // Only a LoadParam result continues startup; any other status leaves the activity
                // without a content view.
                if (status.equals(AsyncTaskStatus.LoadParam)) {
                    
                    afterOnCreate();
                }
            } //end if
        } //end onPostExecute


    } //end class AsyncTaskProcess
    
    /**
     * enum's async task process.
     */
    enum AsyncTaskStatus {

        /**
         * Each status carries a number and a label, read through getValue and getLabel.
         */
        UnKnown(0, "unKnown"), LoadParam(1, "loadParam"), SaveCache(2, "saveCache");
        int _value;
        String _label;

        AsyncTaskStatus(int value, String label) {
            this._value = value;
            this._label = label;
        } 

        public int getValue() {
            return this._value;
        } 

        public String getLabel() {
            return this._label;
        }
    } //end enum
    
    
    /**
     * Scroll部分の幅を調整します。
     */
    public void resizeWall(){
        DeviceInfo di = new DeviceInfo(this);
        // Both bands are multiplied by 0.0, so header and footer are always 0 and bodyHeight
        // equals di.clientHeight.
        int header = (int) (di.raitoY * 0.0);
        int footer = (int) (di.raitoY * 0.0);
        int bodyHeight = (int) di.clientHeight - header - footer;
        // Edits the layout params already attached to layoutBody in place; they are the llParams
        // given when afterOnCreate added the column.
        ViewGroup.LayoutParams lp = layoutBody.getLayoutParams();
        lp.width = FP;
        lp.height = bodyHeight;
    }
    /**
     * @param id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
      Dialog rtnDialog = null;
      // The error id never builds a dialog: it leaves through doCallback and returns null.
      if (id == ERROR_DIALOG_ID) {
        doCallback();
      } else if (id == LOADING_DIALOG_ID) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        loadingToast = new Toast(this);
        loadingToast.setView(new ProgressBar(this));
        loadingToast.setDuration(Toast.LENGTH_LONG);
        // Offsets scale with text density; at scaledDensity 2.0 the toast sits 4 px from the right
        // edge and 30 px from the bottom.
        loadingToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT,
            (int) (dm.scaledDensity * 2),
            (int) (dm.scaledDensity * 15));
        loadingToast.show();
    
        // An empty dialog whose cancellation, for example by pressing back, closes the
        // interstitial.
        AlertDialog ad = new AlertDialog.Builder(this)
            .setView(null)
            .create();
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            closeInterstitial();
          }
        });
        
        rtnDialog = ad;
      }
      return rtnDialog;
    }
    
    /**
     * APIコマンド処理本体
     * @param command
     * @param param
     */
    public void callAPI(Command command, SyntaxSugar.M<Key, Object> param) {
      switch(command){
      case close:
        doCallback();
        break;
      case dialog: {
        String type = param.asString(Key.type);
        // When both flags are true, show wins because it is tested first; with neither set,
        // nothing happens.
        boolean show = param.asBoolean(Key.show,false);
        boolean hide = param.asBoolean(Key.hide,false);
        
        if( "loading".equals(type) ){
          if(show){
            showLoadingDialog();
          } else if(hide){
            hideLoadingDialog();
          }
        } else if( "error".equals(type) ){
          if(show){
            showErrorDialog();
          } else if(hide){
            hideErrorDialog();
          }
        }
        break;
      }
      case reload: {
        // The interval is in milliseconds and defaults to 0, which posts the reload to run on the
        // next handler turn.
        loadInterstitial(param.asInteger(Key.interval,0));
        break;
      }
      case toast: {
        String type = param.asString(Key.type);
        
        if( "loading".equals(type) ){
          boolean show = param.asBoolean(Key.show,false);
          boolean hide = param.asBoolean(Key.hide,false);
          
          if(show){
            // The earlier toast is cancelled before it is replaced, so only one progress toast is
            // tracked at a time.
            if (loadingToast != null) {
              loadingToast.cancel();
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            loadingToast = new Toast(this);
            loadingToast.setView(new ProgressBar(this, null, android.R.attr.progressBarStyleInverse));
            loadingToast.setDuration(Toast.LENGTH_LONG);
            loadingToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT,
                (int) (dm.scaledDensity * 2),
                (int) (dm.scaledDensity * 15));
            loadingToast.show();
          } else if(hide){
            if (loadingToast != null) {
              loadingToast.cancel();
              loadingToast = null;
            }
          }
        } else {
          // Any type other than "loading" shows the text parameter as a plain long toast.
          Toast.makeText(this, param.asString(Key.text), Toast.LENGTH_LONG).show();
        }
        break;
      }
      case resize:
        resizeWall();
        break;
      case ad:{
        // Reports the click through Util.sendClick with the page-supplied key, name and appendix;
        // the screen does not change here.
        Util.sendClick(param.asString(Key.appKey),
                param.asString(Key.name),
                param.asString(Key.appendix));
       break;
      }
      case wall:{
        // Opens the wall activity on top of this one without finishing the interstitial.
        Intent intent = new Intent(this, AMoAdSdkWallActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.amoadsdk_wall_animation_zoom_in_with_fade_in, R.anim.amoadsdk_wall_animation_open_exit);
        break;
      }
      default:
        break;
      }
    }

    /**
     * コールバックを行う
     */
    private void doCallback() {
      // Both names are required; if either is missing, the activity finishes through onBackPressed
      // and closeInterstitial.
      if(callbackPackageName!=null && callbackClassName!=null){
        Intent in = new Intent(Intent.ACTION_MAIN);

        in.setClassName(callbackPackageName,
                        callbackClassName);
        // The explicit class with ACTION_MAIN starts the named activity in a new task; this
        // activity finishes right after the transition is set.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        overridePendingTransition(R.anim.amoadsdk_wall_animation_zoom_in_with_fade_in,
            R.anim.amoadsdk_wall_animation_open_exit);
        finish();
      } else{
        onBackPressed();
      }
    }
    
    
    /**
     * 表示可否判定
     * @return
     */
    private boolean isSplashAdDisped(){

      boolean disp = true;
      // Forced skips all checks. Otherwise each failing check clears disp, and the checks never
      // stop early, so all of them run every time.
      if (forced) {
        disp = true;
      } else {
        // 回数
        if (maxCount != 0 && count >= maxCount) {
          // Zero means no limit. Example: with maxCount 3 and count 3 the ad is hidden.
          disp &= false;
        }
        // 頻度(freq回に一回程度の表示)
        if (freq != 0 && Util.createRandom(10000) % freq != 0) {
          // Passes only when the draw from Util.createRandom(10000) is a multiple of freq. With
          // freq 4, a draw of 8 passes and 9 fails; freq 0 or 1 never blocks.
          disp &= false;
        }
        // 時間From(0929の様な４桁)
        int nowTime = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date()));

        // nowTime is HHmm as an integer, so 09:15 gives 915. A bound counts only when it is
        // strictly between 0 and 2359; with fromHHMM 930, 915 is too early.
        if (0 < fromHHMM && fromHHMM < 2359 && nowTime < fromHHMM) {
          disp &= false;
        }
        // 時間To(0929の様な４桁)
        if (0 < toHHMM && toHHMM < 2359 && toHHMM < nowTime) {
          // With toHHMM 1800, 18:05 (1805) is too late, while 18:00 itself still passes.
          disp &= false;
        }
        // 曜日
        int wday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Each weekday needs its own flag set true by loadParam; a flag never loaded stays false
        // and hides the ad on that day.
        switch (wday) {
          case Calendar.SUNDAY:
            if (sundayEnabled == false) {
              disp &= false;
            }
            break;
          case Calendar.MONDAY:
            if (mondayEnabled == false) {
              disp &= false;
            }
            break;
          case Calendar.TUESDAY:
            if (tuesdayEnabled == false) {
              disp &= false;
            }
            break;
          case Calendar.WEDNESDAY:
            if (wednesdayEnabled == false) {
              disp &= false;
            }
            break;
          case Calendar.THURSDAY:
            if (thursdayEnabled == false) {
              disp &= false;
            }
            break;
          case Calendar.FRIDAY:
            if (fridayEnabled == false) {
              disp &= false;
            }
            break;
          case Calendar.SATURDAY:
            if (saturdayEnabled == false) {
              disp &= false;
            }
            break;
          default:
            disp &= false;
        }
        // 最低起動回数
        if (minExecCount != 0 
           && (Util.getExecCount(this) < minExecCount)) {
          // minExecCount 0 disables this check; otherwise the stored launch count, already raised
          // in onCreate, must reach it.
          disp &= false;
        }
      }
      
      return disp;
      
    }
    /**
     * Downloads aUrl into a private file while holding the Util.obj lock, so it never overlaps
     * deleteCache or loadCacheOrUrl. Any exception marks an error and removes the cache file. When
     * no connection is made, nothing is written and an earlier file is kept.
     */
    private void saveCache(final String aUrl) {
      // インタースティシャルロード
      // 同期制御実施
      boolean isError = false;
      synchronized (Util.obj) {
        FileOutputStream out = null;
        HttpURLConnection res = null;
        byte[] buf = new byte[1024];
        int len;
        try {
          res = getHttpURLConnection(aUrl);
          // 接続できた場合のみ内部にファイル作成
          if(null != res) {
            // MODE_PRIVATE replaces any earlier file. The body is then copied in 1024-byte chunks
            // until read returns -1.
            out = openFileOutput(CACHE_FILE_NAME, MODE_PRIVATE);
            InputStream in = res.getInputStream();
            while (true) {
              len = in.read(buf, 0, buf.length);
              if(len == -1) {
                break;
              }
              out.write(buf, 0, len);
            }
            res.disconnect();
            out.flush();
            out.close();
          }
        } catch (FileNotFoundException ex) {
          isError = true;
        } catch (Exception e) {
          isError = true;
        } finally {
          // Runs on every path, after the normal close as well, so the stream and the connection
          // are released even when copying fails.
          if (out != null) {
            try {
              out.close();
            } catch (IOException e) {
              isError = true;
            }
          }
          if (res != null) {
            res.disconnect();
          }
        }
      }
      // 失敗時はキャッシュを強制削除
      deleteCache(isError);
    }
    
    /**
     * Returns an opened GET connection, or null on any failure after disconnecting the half-built
     * one. Redirects are followed, and the connect timeout of 300000 ms is five minutes.
     */
    private HttpURLConnection getHttpURLConnection(String aUrl) {
      HttpURLConnection urlconn = null;
      boolean err = false;
      try {
        URL url = new URL(aUrl);
        urlconn = (HttpURLConnection) url.openConnection();
        urlconn.setInstanceFollowRedirects(true);
        // Asks for Japanese with weight 0.7 and English with weight 0.3.
        urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
        urlconn.setConnectTimeout(300000);
        urlconn.setRequestMethod("GET");
        urlconn.connect();
      } catch (MalformedURLException e) {
        err = true;
      } catch (IOException e) {
        err = true;
      } catch (Exception e) {
        err = true;
      } finally{
        if (err) {
          if (urlconn != null) {
            urlconn.disconnect();
            urlconn = null;
          }
        }
      }
      return urlconn;
    }

    /**
     * The file is deleted only when isError is true; false does nothing. It takes the same lock as
     * saveCache, so a download in progress finishes before its file can be removed.
     */
    private void deleteCache(boolean isError) {
      synchronized (Util.obj) {
        if(isError) {
          // ロード失敗時にキャッシュを削除
          if (getFileStreamPath(CACHE_FILE_NAME).exists()) {
            getFileStreamPath(CACHE_FILE_NAME).delete();
          }
        }
      }
    }

    /**
     * Starts loading the page URL that Util.getInterstitialURL builds from preIntentParam, holding
     * the Util.obj lock while the load is started. Exceptions are ignored, so a failure here
     * leaves any loading dialog in place.
     */
    private void loadCacheOrUrl() {
      // インタースティシャルロード
      // 同期制御実施
      synchronized (Util.obj) {
        try {
          Log.d("AMoAdSdk", "Amoad SDK load Cache Url begin.................................!!!!!!!!");
          
          interstitialWebView.loadUrl(Util.getInterstitialURL(preIntentParam));
        } catch (Exception e) {
          // ignore
        }
      }
    }
    
    /**
     * ハンドラ
     */
    Handler handlerInterstitialAccess = new Handler() {
        // Messages are ignored. The handler only runs posted Runnables on the thread that created
        // the activity, which is the UI thread.
        public void handleMessage(Message msg) {
            // 今のところ必要なし
        }
    };
    
    public class HiddenWebViewClient extends WebViewClient {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
          if (url.startsWith("market://details?id=")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } else {
            UrlParseResult marketUrlResult = Util.parseHttpsMarketUrl(url);
            if (marketUrlResult.valid) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrlResult.asString(Key.marketUrl))));
            } else {
              marketUrlResult = Util.parseHttpsPlayUrl(url);
              if(marketUrlResult.valid){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrlResult.asString(Key.marketUrl))));
              } else{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
              }
            }
          }
        } catch (ActivityNotFoundException e) {
          // このリンクを開くアプリがない
        }

        return true;
      }
    }
    
    class InterstitialWebViewClient extends WebViewClient {
        public InterstitialWebViewClient() {
            super();
        }
        
        /* リスナの設定
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          // The counter starts afresh for each page, so the fifth-resource trigger fires once per
          // load.
          loadResourceCount = 0;
        } 
        
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            
            loadResourceCount++;
            
            // 5件目のリソース読込から1秒後に表示
            if(loadResourceCount == 5) {
                // The delayed show lets a slow page appear before onPageFinished; showWebView
                // ignores the later call when the page finishes.
                handlerInterstitialAccess.postDelayed(new Runnable(){
                    public void run() {
                      showWebView();
                      hideLoadingDialog();
                    }
                }, 1000);
            }
        } 

        /**
         * WebViewロード完了イベント
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showWebView();
            hideLoadingDialog();
            // Saves the access date through Util each time a page finishes.
            Util.saveAccessDate(AMoAdSdkInterstitialActivity.this);
        } 

        /**
         * WebView表示エラーイベント
         */
        @Override
        public void onReceivedError(WebView view, final int errorCode,
                final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // On error the cache file is deleted, the view shown and the loading dialog hidden
            // before the error dialog, which hands control to doCallback.
            deleteCache(true);
            showWebView();
            hideLoadingDialog();
            showErrorDialog();
        }
        
        /**
         * xapp:// はAPI呼び出し、それ以外のリンクは非表示WebViewへ渡す
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          if (url.startsWith("xapp://")) {
            UrlParseResult apiResult = Util.parseXAppInterstitialApi(url);
            if (apiResult.valid) {
              callAPI((Command) apiResult.get(Key.command), apiResult);
              return true;
            }
          }
          // javascript: URLs stay in this view; everything else goes to the hidden WebView, so the
          // interstitial page itself never changes.
          if (url.startsWith("javascript:")) {
            return false;
          } else {
            hiddenWebView.loadUrl(url);
            return true;
          }
        }
        
    } // end inner class
    

    @Override
    protected void onDestroy() {
      super.onDestroy();
      _isAlived = false;
    }

    public static boolean isAlived() {
      return _isAlived;
    }

    public static void setAlived() {
      _isAlived = true;
    }
    
} // end class
