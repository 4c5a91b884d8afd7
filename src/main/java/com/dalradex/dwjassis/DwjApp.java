/*
 * Sets up the app process and serves as its global access point for configuration, storage paths
 * and first-run state. onCreate stores the singleton, starts the ThreadHelper threads, then runs
 * initApp, which does the main initialisation only when the process name equals the package name.
 * In that process it checks first run and version change, sets up preferences, config and
 * AppConstants, and posts createAppDir to the IO thread, which fills the directory path fields
 * later. The getters read those fields, so they return null until the IO task has run, and always
 * in other processes. The storage helpers pick a writable root, using StorageManager volume paths
 * found by reflection.
 */
package com.dalradex.dwjassis;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.wxlib.util.SysUtil;
import com.dalradex.dwjassis.config.AppConstants;
import com.dalradex.dwjassis.manager.ConfigManager;
import com.dalradex.dwjassis.manager.ThreadHelper;
import com.dalradex.dwjassis.utils.DensityUtil;
import com.dalradex.dwjassis.utils.ErrorLogger;
import com.dalradex.dwjassis.utils.LogUtil;
import com.dalradex.dwjassis.utils.DeviceUtil;
import com.dalradex.dwjassis.utils.PrefUtils;
import com.tencent.bugly.Bugly;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DwjApp extends Application {
	private static final String TAG = "DwjApp";
	
	/**
	 * Set in onCreate before any other setup, so getInstance and getAppContext work from code that
	 * initApp starts.
	 */
	private static DwjApp sInstance; // 唯一单例对象
 
	private static final String FIRST_RUN_MARKER = "first_run";

	/**
	 * Filled in initApp for every process and reused by handleNetworkChanged as a prefix in its
	 * log lines.
	 */
	private static String sRuntimeProcessName;
	/**
	 * Stays true in processes other than the main one, because firstRunCheck runs only there.
	 */
	private boolean mIsFirstRun = true;
	private boolean mIsApkUpdated = false;
	private String mLastVersion;

	private ConfigManager mConfigManager;
	/**
	 * Device id cached by getMid on first use.
	 */
	private String mMid;

	private String mSaveDirPath;//保存根目录的路径
    private String mDownloadDirPath;
    private String mImageDirPath;
    private String mUpdateDirPath;
    private String mDataDirPath;
    private String mBmpCacheDirPath;
	private String mDownloadDataDirPath;
	@Override
	public void onCreate() {
		  // Makes StrictMode detect all VM-level violations, such as leaked closeables, and only
		  // log them without crashing.
		  StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		  super.onCreate();
		  sInstance = this; 
		  // Must run before initApp, which posts work onto the IO and network threads that
		  // ThreadHelper provides.
		  ThreadHelper.init();//初始化线程资源
		  initApp();
	}

	@Override
	public void onTerminate() {
		 // Releases the ThreadHelper threads started in onCreate.
		 ThreadHelper.release();
		 super.onTerminate();
	}

	/**
	 *  初始化APP，主进程中才做大部分初始化
	 */
	private void initApp() {
		// 初始化Bugly
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// Process name decides below whether the full setup runs; only the process named after the
		// package gets config and directories.
		sRuntimeProcessName = DeviceUtil.getProcessName();
		if (sRuntimeProcessName.equals(getApplicationInfo().packageName)) {// 判断是否为主进程
			// Needs only getFilesDir, so it can run before PrefUtils and ConfigManager are set up.
			mIsFirstRun = firstRunCheck();// 是不是第一次执行
			// 全局取值管理
			PrefUtils.init(this); // 初始化上下文
			// 全局配置管理类
			mConfigManager = ConfigManager.getInstance();
			// Must finish before apkUpdateCheck and the AppConstants reads below, which all go
			// through ConfigManager.
			mConfigManager.init();
			// Reads the stored version before the next line overwrites it; in the other order the
			// check would always see the current version and return false.
			mIsApkUpdated = apkUpdateCheck();// 与上次运行的版本比较，再记下本次版本
			mConfigManager.setLastRunVersion(DeviceUtil.getAppVersionName());
			ErrorLogger.init();
			// 工作线程
			initTaskOnIoThread();
			initTaskOnNetworkThread(mIsFirstRun, mIsApkUpdated);
			initScreenSize();

			// Caches the pixel size of 20dp and 100dp once, using this context's display density.
			AppConstants.dp20Px = DensityUtil.dpToPx(this, 20.0F);// dp转px
			AppConstants.dp100Px = DensityUtil.dpToPx(this, 100.0F);
			AppConstants.debugMode = ConfigManager.getInstance().getDebugMode();
			AppConstants.releaseFlag1 = ConfigManager.getInstance().getReleaseFlag1();
			AppConstants.releaseFlag2 = ConfigManager.getInstance().getReleaseFlag2();
		}

		// Runs in every process, unlike the block above; YWAPI.init then runs only in the main
		// process and never in the TCMS service process.
		SysUtil.setApplication(this);
        if (!SysUtil.isTCMSServiceProcess(this) && SysUtil.isMainProcess()) {
        	YWAPI.init(this,"YOUR_YWAPI_APP_KEY");
        }
	}

	
	/**
	 * Maps each listened broadcast action to a ConfigManager setter or to a field update; boolean
	 * extras default to false when the sender leaves them out.
	 */
	private void initReciever() {
        BroadcastReceiver reciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "com.juzi.browser.ACTION_NIGHT_MODE_CHANGED")) {
                    // 夜间模式变化广播
                    LogUtil.debug("APP", "ACTION_NIGHT_MODE_CHANGED");
                    boolean isEnable = intent.getBooleanExtra("ENABLE_NIGHT_MODE", false);
                    ConfigManager.getInstance().setNightMode(isEnable);
               } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_SCREEN_LOCKED")) {
                    // 屏幕锁定广播
                    LogUtil.debug("APP", "ACTION_SCREEN_LOCKED");
                    boolean isEnable = intent.getBooleanExtra("ENABLE_SCREEN_LOCK", false);
                    ConfigManager.getInstance().setScreenLock(isEnable);
                } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_FULL_SCREEN_CHANGED")) {
                    // 全屏模式变化广播
                    LogUtil.debug("APP", "ACTION_FULL_SCREEN_CHANGED");
                    boolean isEnable = intent.getBooleanExtra("ENABLE_FULL_SCREEN", false);
                    ConfigManager.getInstance().setFullScreen(isEnable);
                } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_DOWNLOAD_FOLDER_CHANGED")) {
                    // 下载路径修改
                    LogUtil.debug("APP", "ACTION_DOWNLOAD_FOLDER_CHANGED");
                    String tempPath = intent.getStringExtra("key_down_root");
                    // An empty or missing path keeps the current download directory instead of
                    // clearing it.
                    if(!TextUtils.isEmpty(tempPath)){
                        mDownloadDirPath = tempPath;
                    }
                } else if (TextUtils.equals(action, "com.juzi.browser.ACTION_DOWNLOAD_ONLY_WIFI")) {
                    // 仅WIFI下载设置变化
                } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // 网络变化
                    LogUtil.debug("APP", ConnectivityManager.CONNECTIVITY_ACTION);
                    // Tags the network handling with "download" so listeners can tell this
                    // receiver from the one in initCommonReciever.
                    handleNetworkChanged("download");                    
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.juzi.browser.action_clear_downloaded_task");
        // 夜间模式变化
        filter.addAction("com.juzi.browser.ACTION_NIGHT_MODE_CHANGED");
        // 屏幕锁定
        filter.addAction("com.juzi.browser.ACTION_SCREEN_LOCKED");
        // 全屏设置变化
        filter.addAction("com.juzi.browser.ACTION_FULL_SCREEN_CHANGED");
        // 下载路径修改
        filter.addAction("com.juzi.browser.ACTION_DOWNLOAD_FOLDER_CHANGED");
        // 仅WIFI下载设置变化
        filter.addAction("com.juzi.browser.ACTION_DOWNLOAD_ONLY_WIFI");
        // 网络变化
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(reciever, filter);
    }
	
	/**
	 * Listens only for connectivity changes and reports them under the tag "main".
	 */
	private void initCommonReciever() {
	        BroadcastReceiver reciever = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                String action = intent.getAction();
	                if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
	                    // 网络变化
	                    LogUtil.debug("APP", ConnectivityManager.CONNECTIVITY_ACTION);
	                    handleNetworkChanged("main");                    
	                }
	            }
	        };

	        IntentFilter filter = new IntentFilter();
	        // 网络变化
	        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        registerReceiver(reciever, filter);
	    }
	/**
	 * 网络改变处理<br>
	 */
	private void handleNetworkChanged(String processKey) {
     // 网络变化
	      ConnectivityManager connectivityManager = (ConnectivityManager)  getSystemService( Context.CONNECTIVITY_SERVICE  );  
	      // getActiveNetworkInfo returns null when there is no active network, hence the null
	      // check before isAvailable.
	      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
	      if (activeNetInfo != null && activeNetInfo.isAvailable()) {  
	        LogUtil.debug("NetWorkChangedReceiver","当前的网络连接可用"); // 无网络时activeNetInfo为null，必须先判断
	      } else {
	    	  LogUtil.debug("NetWorkChangedReceiver","当前的网络连接不可用"); 
	      }
	      NetworkInfo gprs = connectivityManager.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);//gprs
	      NetworkInfo wifi =connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); //wifi
	      // Sorts the case by which of the mobile and wifi NetworkInfo objects exist; only the
	      // case with both present can send a broadcast.
	      if(gprs == null && wifi == null){
	    	  LogUtil.debug("NetWorkChangedReceiver",sRuntimeProcessName+"gprs && wifi == null");
	      }else{
	    	  //只有wifi类型
	    	  if(gprs == null && wifi != null ){
	    		  if(!wifi.isConnected()){
	    			  LogUtil.debug("NetWorkChangedReceiver__only_wifi",sRuntimeProcessName+"只有wifi类型  "+"网络已断开");
	    		  }else{
	    			  LogUtil.debug("NetWorkChangedReceiver__only_wifi",sRuntimeProcessName+"只有wifi类型   "+"网络已连接");
	    		  }
	    	  }
	    	  //只有gprs类型
	    	  if(wifi == null && gprs != null){
	    		  if(!gprs.isConnected()){
	    			  LogUtil.debug("NetWorkChangedReceiver__only_gprs",sRuntimeProcessName+"只有gprs类型  "+"网络已断开");
	    		  }else{
	    			  LogUtil.debug("NetWorkChangedReceiver__only_gprs",sRuntimeProcessName+"只有gprs类型  "+"网络已连接");
	    		  }
	    	  }
	    	//同时有gprs和wifi
	    	  if(gprs != null && wifi != null ){
		    	   // Broadcasts the disconnect only when both mobile and wifi exist and neither is
		    	   // connected, putting processKey under "key_process" so receivers know which
		    	   // listener sent it.
		    	   if(!gprs.isConnected() && !wifi.isConnected()){
		    		   LogUtil.debug("NetWorkChangedReceiver",sRuntimeProcessName+"wifi和gprs  "+"网络已断开");
		    		   Intent networkIntent = new Intent("com.juzi.browser.network_un_connect");// 内部的广播通知
		    		   networkIntent.putExtra("key_process", processKey);
		    		   sendBroadcast(networkIntent); 
		    	   }else if(gprs.isConnected()){
		    		   LogUtil.debug("NetWorkChangedReceiver",sRuntimeProcessName+"wifi和gprs  "+"gprs网络已连接");
		    	   }else if(wifi.isConnected()){
		    		   LogUtil.debug("NetWorkChangedReceiver",sRuntimeProcessName+"wifi和gprs  "+"wifi网络已连接");
		    	   }
	    	  }
	      }
	}

    public String getMid() {
		// Lazy cache: an empty result from DeviceUtil is not kept, so the next call asks again.
		if (TextUtils.isEmpty(mMid)) {
			mMid = DeviceUtil.getDeviceId(this);
		}
		return mMid;
	}

	private void initScreenSize() {
		// Uses the display metrics at start-up, so the stored width and height follow the
		// orientation at that moment.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppConstants.screenWidth = metrics.widthPixels;
        AppConstants.screenHeight = metrics.heightPixels;
        LogUtil.debug("","AppEnv.SCREEN_WIDTH == " + AppConstants.screenWidth);
	}


	/**
	 * 在io线程初始化判断操作<br>
	 *  创建APP目录<br>
	 *  
	 */
	private void initTaskOnIoThread() {
		ThreadHelper.runOnIoThread(new Runnable() {
			@Override
			public void run() {
				// 创建APP目录
				createAppDir();
			}
		});
	}
	 
	/**     
	 *  初始化完成在网络线程中的一些操作<br>
	 * @param isFirstRun 是否第一次运行
	 * @param isApkUpdate 是否更新了版本
	 *   
	 */
	private void initTaskOnNetworkThread(final boolean isFirstRun, final boolean isApkUpdate) {
		ThreadHelper.runOnNetworkThread(new Runnable() {
			@Override
			public void run() {
				if (isFirstRun) {

				}
				if (isApkUpdate) {

				}
			}
		});
	}

	/**
	 * 创建APP需要的各种目录<br>
	 *   
	 */
	private void createAppDir() {
		/**
		 * mSaveDirPath只是保存的根目录。
		 */
		// 根据优先级获得手机存储或者SDCard存储
		String sdCardStorage = getPhoneStorage();
		// Root is <storage>/DwjAssis; each subdirectory below is built from it and created if
		// missing.
		mSaveDirPath = new StringBuffer().append(sdCardStorage).append(File.separator).append("DwjAssis").toString();
		createDir(mSaveDirPath);
		
		StringBuffer tempSb = new StringBuffer();
		// 判断是否有设置默认的下载路径，有就直接用，没有则使用默认的下载路径
		mDownloadDirPath = PrefUtils.getString("key_down_root", null);
		if (mDownloadDirPath == null){
		    mDownloadDirPath = tempSb.append(mSaveDirPath).append(File.separator).append("DwjAssis_download").append(File.separator).toString();
		}
		LogUtil.debug("mDownloadDirPath", "--mDownloadDirPath---------------->>>>>>"+ mDownloadDirPath);
		createDir(mDownloadDirPath);
		
		mImageDirPath = new StringBuffer().append(mSaveDirPath).append(File.separator).append("DwjAssis_image").append(File.separator).toString();
		createDir(mImageDirPath);
		mUpdateDirPath = new StringBuffer().append(mSaveDirPath).append(File.separator).append("DwjAssis_update").append(File.separator).toString();
		createDir(mUpdateDirPath);
		mDataDirPath = new StringBuffer().append(mSaveDirPath).append(File.separator).append("DwjAssis_config").append(File.separator).toString();
		createDir(mDataDirPath);
		mBmpCacheDirPath = new StringBuffer().append(mSaveDirPath).append(File.separator).append("DwjAssis_cache").append(File.separator).toString();
		createDir(mBmpCacheDirPath);
		
		// Always under the default DwjAssis_download folder, even when the user picked another
		// download root above.
		mDownloadDataDirPath = new StringBuffer().append(mSaveDirPath).append(File.separator)
		.append("DwjAssis_download").append(File.separator).append("data").append(File.separator).toString();
		createDir(mDownloadDataDirPath);
	}
	
	/**
	 * 根据优先级获得手机存储或者SDCard存储
	 * @return 存储路径
	 */
	public String getPhoneStorage(){
		String sdCardStorage = "";
		// Starts from external storage if mounted, otherwise the app's private files directory.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			String savePath = Environment.getExternalStorageDirectory().toString(); 
			sdCardStorage = savePath;
		}else{
			sdCardStorage = getFilesDir().toString();
		}
		// Non-removable external storage is kept as the answer; only with removable storage are
		// the volume paths searched.
		if(!Environment.isExternalStorageRemovable()){
			LogUtil.verbose("Dwj","手机存储 == = "+sdCardStorage);
		}else{
			String[] paths = getStorageDirectorys();//获取手机存储空间路径
			if(paths!=null){
				for (int i = 0; i < paths.length; i++) {
					  boolean isCanDownload = (new File(paths[i])).canWrite();
					  LogUtil.debug("", "paths["+i+"] == "+paths[i]);
					  // Picks the first writable volume that differs from the current choice; e.g.
					  // with a mounted removable card at path A and a writable internal volume at
					  // B, the result is B. If none qualifies the earlier choice stays.
					  if(isCanDownload&& !TextUtils.equals(sdCardStorage, paths[i])){ // 另一个可写的存储
						   sdCardStorage = paths[i];
						   break;
					  }
				}
			}
			LogUtil.verbose("Dwj","手机存储 == = "+sdCardStorage);
		}
		return sdCardStorage;
	}
	
	/**
	 * Returns the mounted removable external storage, or, when external storage is not removable,
	 * the first writable volume that differs from it; null when neither exists.
	 */
	public String getSDCardStorage(){
		String sdCardStorage = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			sdCardStorage = Environment.getExternalStorageDirectory().toString();
		}else{
			// With no mounted storage, sdCardStorage is null, so the search below accepts any
			// writable volume path.
			sdCardStorage = null;
		}
		if(Environment.isExternalStorageRemovable()){
			LogUtil.verbose("Dwj","SDCard存储 == = "+sdCardStorage);
		}else{
			// 外部存储不可移除时，另找一个可写的存储，找不到则为null
			String writablePath = null;
			String[] paths = getStorageDirectorys();
			if(paths!=null){
				for (int i = 0; i < paths.length; i++) {
					  boolean isCanDownload = (new File(paths[i])).canWrite();
					  LogUtil.debug("", "paths["+i+"] == "+paths[i]);
					  if(isCanDownload&& !TextUtils.equals(sdCardStorage, paths[i])){ // SD卡的存储
						   writablePath = paths[i];
						   break;
					  }
				}
			}
			LogUtil.verbose("Dwj","SDCard存储 == = "+writablePath);
			sdCardStorage = writablePath;
		}
		return sdCardStorage;
	}
	
	/**
	 * Unlike createAppDir, ignores any download root saved in preferences.
	 */
	public String getDefaultDownloadFolder(){
		String sdCardStorage = "";
		// Builds <storage>/DwjAssis/DwjAssis_download/, the default that createAppDir uses, and
		// creates it on every call.
		sdCardStorage = new StringBuffer().append(getPhoneStorage()).append(File.separator).append("DwjAssis")
				.append(File.separator).append("DwjAssis_download").append(File.separator).toString();
		createDir(sdCardStorage);
		return sdCardStorage;
	}
	  
	  /* 通过反射调用StorageManager.getVolumePaths()获取所有存储路径 */
     public String[] getStorageDirectorys() {
       // getVolumePaths is looked up by reflection on the StorageManager instance; any failure
       // ends in the catch blocks and returns null, which both callers check for.
       StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
         //得到类对象
         Class<?> volumeList = sm.getClass();
         try {
               Method getVolumePaths = volumeList.getMethod("getVolumePaths");
               String[] paths = (String[]) getVolumePaths.invoke(sm);
           return paths;
      } catch (IllegalAccessException e) {
               e.printStackTrace();
      } catch (IllegalArgumentException e) {
               e.printStackTrace();
      } catch (InvocationTargetException e) {
               e.printStackTrace();
      } catch (NoSuchMethodException e) {
               e.printStackTrace();
      } catch (Exception e) {
               e.printStackTrace();
      }
         return null;
 }

	
	/**
	 * mkdirs also creates missing parent directories; its result is not checked.
	 */
	public void createDir(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

    public static DwjApp getInstance() {
		return sInstance; 
	}
    
    /**
     * Precondition: onCreate must have run, otherwise sInstance is null and this throws
     * NullPointerException.
     */
    public static final Context getAppContext() {
        return sInstance.getApplicationContext();
    }

	/**
	 * Null in processes other than the main one, where initApp skips ConfigManager setup.
	 */
	public ConfigManager getConfig() {
		return mConfigManager;
	}

	public String getDownloadDirPath() {
		return mDownloadDirPath;
	}
   
	public String getImageDirPath() {
		return mImageDirPath;
	}
    
    public String getUpdatePath(){
        return mUpdateDirPath;
    }
    
    public String getDataPath(){
        return mDataDirPath;
    }
    
    public String getBmpCachePath(){
        return mBmpCacheDirPath;
    }
    
    /**
     * 主要测试是否新安装<br>
     * @return 是否第一次执行，即新安装app
     */
	private boolean firstRunCheck() {
        // Marker file in the private files directory: its absence means first run, and creating it
        // makes later launches return false.
        File marker = new File(getFilesDir().toString() + "/" + FIRST_RUN_MARKER);
        boolean isFirstRun = false;
        if (!marker.exists()) {
            isFirstRun = true;
            try {
                // If creation fails, the exception is logged, this launch still counts as the
                // first run, and so will the next.
                marker.createNewFile();
            } catch (IOException e) {
                LogUtil.logException(e);
            }
        } else {
            isFirstRun = false;
        }
        return isFirstRun;
    }
	
	private boolean apkUpdateCheck() {
        mLastVersion = ConfigManager.getInstance().getLastRunVersion();
        String currentVersion = DeviceUtil.getAppVersionName();
        // Any stored version that is not equal, including none stored, counts as an update; e.g.
        // stored "1.0" and current "1.1" give true.
        if (currentVersion.equals(mLastVersion)) {
            return false;
        } 
        return true;
    }
	
	public boolean isFirstRun() {
		return mIsFirstRun;
	}
	
	public boolean isApkUpdate() {
		return mIsApkUpdated;
	}
	
	public String getLastRunVersion() {
		return mLastVersion;
	}

	/**
	 * Only changes the in-memory flag; the marker file is untouched, so the next launch still
	 * reads the real state.
	 */
	public void setFirstRun(boolean isFirstRun) {
		mIsFirstRun = isFirstRun;
	}
	/**
	 * 获取下载数据文件夹
	 */
	public String getDownloadDataDirPath() {
		// Null until createAppDir has run on the IO thread.
		return mDownloadDataDirPath;
	}

 
}
