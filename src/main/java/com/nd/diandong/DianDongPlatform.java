/*
 * Manages ads shown inside an activity's window through one shared instance, AD_MANAGER, which the
 * static entry points act on. initAd must run first: it stores the activity, finds the content
 * root, starts MainModule and loads the sizeNo table of "width,height" strings. addAd sizes an
 * AdView from a size constant or from that table, attaches it to the decor view (or to the content
 * root for sizeNo 5 or 6) and asks for content. requestAdvById fills a registered AdView with a
 * WebView that loads a local file, reusing hidden WebViews, and retries every second through
 * handleMessage when no ad comes back. openAdView and closeAdView switch visibility through the
 * id-keyed maps, and destoryAd stops MainModule and drops every stored reference.
 */
package com.nd.diandong;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;

import com.nd.diandong.android.AdvObject;
import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.MainModuleInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * 点动Sdk接口类
 */
public class DianDongPlatform implements Handler.Callback {

    /**
	 * 表示广告充满父容器
	 */
	public static final int AD_FILL_PARENT = 1000;

	
	/**
	 * 广告 240*38
	 */
	public static final int 	AD_SIZE_240_38	= 1101;
	
	/**
	 * 广告 240*320
	 */
	public static final int 	AD_SIZE_240_320	= 1201;
	/**
	 * 广告 320*240
	 */
	public static final int 	AD_SIZE_320_240	= 1202;
	/**
	 * 广告 480*800
	 */
	public static final int 	AD_SIZE_480_800	= 1301;
	/**
	 * 广告 800*480
	 */
	public static final int 	AD_SIZE_800_480	= 1302;
	/**
	 * 广告 768*1024
	 */
	public static final int 	AD_SIZE_768_1024	= 2303;
	/**
	 * 广告 320*50
	 */
	public static final int 	AD_SIZE_320_50	= 2101;
	/**
	 * 广告 320*480
	 */
	public static final int 	AD_SIZE_320_480	= 2103;
	/**
	 * 广告 480*320
	 */
	public static final int 	AD_SIZE_480_320	= 2102;
	
	
	/**
	 * 广告 1024*768
	 */
	public static final int 	AD_SIZE_1024_768	= 2302;
	
	/**
	 * 广告 468*60
	 */
	public static final int 	AD_SIZE_468_60	= 8102;
	
	
	/**
	 * 顶端居中位置
	 */
	public static final int Top_Banner = Gravity.CENTER_HORIZONTAL|Gravity.TOP;

	/**
	 * 中间居中位置
	 */
	public static final int Middle_Banner = Gravity.CENTER;
	
	/**
	 * 底部居中位置
	 */
	public static final int Bottom_Banner = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
	/**
	 * 顶部左对齐位置
	 */
	public static final int Top_Left = Gravity.LEFT|Gravity.TOP;
	/**
	 * 底部左对齐位置
	 */
	public static final int Bottom_Left = Gravity.LEFT|Gravity.BOTTOM;
	/**
	 * 顶部右对齐位置
	 */
	public static final int Top_Right = Gravity.RIGHT|Gravity.TOP;
	/**
	 * 底部右对齐位置
	 */
	public static final int Bottom_Right = Gravity.RIGHT|Gravity.BOTTOM;
	
	/**
	 * Activity passed to the latest initAd; addAd, requestAdvById and the width fallbacks read it,
	 * so it must be non-null between initAd and destoryAd.
	 */
	protected Activity mActivity;

    /**
     * Receives receiveSucceed or receiveFailed from requestAdvById; null means no callbacks are
     * made.
     */
    private AdListener adListener;
        
    /**
     * Maps an Integer sizeNo to a "width,height" string taken from MainModule.getSizeNO(). It is
     * loaded in initAd and fetched again wherever it is found null. Keys are matched with equals
     * against boxed ints, so they must be Integer.
     */
    private static HashMap sdkConfigMap;
    
    /**
		 * 添加AdView
		 */
		public static void addAd(int id,int sizeNo,int gravity,int offsetX,int offsetY) {
			// Stays null when no case or table entry supplies a size; the method then returns
			// before attaching anything.
			LayoutParams adLayoutParams = null;
			boolean showBigPic=false;
			// The display width is in pixels. Above 320 the size constants are treated as dp and
			// scaled; otherwise they are used as raw pixels. For example, a 480-pixel display at
			// density 1.5 turns AD_SIZE_320_50 into 480x75.
			if(AD_MANAGER.mActivity.getWindowManager().getDefaultDisplay().getWidth()>320){
				showBigPic=true;
			}
			checkFullScreen(AD_MANAGER.mActivity);
			switch (sizeNo) {
			case AD_SIZE_240_320:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(240), changeDipToPx(320));
				} else {
					adLayoutParams = new LayoutParams(240,320);
				}
				break;
			case AD_SIZE_320_240:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(320), changeDipToPx(240));
				} else {
					adLayoutParams = new LayoutParams(320,240);
				}
				break;
			case AD_SIZE_240_38:
				if (showBigPic) {
					
					adLayoutParams = new LayoutParams(changeDipToPx(240), changeDipToPx(38));
				} else {
					adLayoutParams = new LayoutParams(240,38);
				}
				break;
			case AD_SIZE_480_800:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(480), changeDipToPx(800));
				} else {
					adLayoutParams = new LayoutParams(480,800);
				}
				break;
			case AD_SIZE_800_480:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(800), changeDipToPx(480));
				} else {
					adLayoutParams = new LayoutParams(800,480);
				}
				break;
				
			case AD_SIZE_320_50:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(320), changeDipToPx(50));
				} else {
					adLayoutParams = new LayoutParams(320,50);
				}
				break;
			
				
			case AD_SIZE_480_320:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(480), changeDipToPx(320));
				} else {
					adLayoutParams = new LayoutParams(480,320);
				}
				break;
				
			case AD_SIZE_320_480:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(320), changeDipToPx(480));
				} else {
					adLayoutParams = new LayoutParams(320,480);
				}
				break;
			case AD_SIZE_768_1024:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(768), changeDipToPx(1024));
				} else {
					adLayoutParams = new LayoutParams(768,1024);
				}
				break;	
			case AD_SIZE_1024_768:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(1024), changeDipToPx(768));
				} else {
					adLayoutParams = new LayoutParams(1024,768);
				}
				break;
			case AD_SIZE_468_60:
				if (showBigPic) {
					adLayoutParams = new LayoutParams(changeDipToPx(468), changeDipToPx(60));
				} else {
					adLayoutParams = new LayoutParams(468,60);
				}
				break;	
			// Full-width ad: the display width becomes the view width, and getSizeNo picks the
			// widest table entry that fits, for later requests. Height wraps the content.
			case AD_FILL_PARENT:
				int width = AD_MANAGER.mActivity.getWindowManager().getDefaultDisplay().getWidth();
				sizeNo = getSizeNo(width);
				adLayoutParams = new LayoutParams(width,LayoutParams.WRAP_CONTENT);
				break;
			// Any other sizeNo is looked up directly in the server table. An unknown key leaves
			// adLayoutParams null, so nothing is added.
			default:
				
				//获取服务广告sizeno
				LogUtil.d("DianDongPlatform", "===add ad size(width):"+sizeNo);
				// Loads the table lazily when initAd could not get it yet.
				if (sdkConfigMap == null) {
					sdkConfigMap = MainModule.getInstance().getSizeNO();
				}
				if (sdkConfigMap != null) {
					// Only the entry whose key equals sizeNo is parsed. The value is split on
					// commas into width and height in pixels, without dp scaling.
					if (sdkConfigMap.get(sizeNo) != null) {
						int width1 = 0;
						int height = 0;
						for (Object obj : sdkConfigMap.entrySet()) {
							Map.Entry entry = (Map.Entry) obj;
							if (!entry.getKey().equals(sizeNo)) {
								continue;
							}
							String[] valueStr = ((String) entry.getValue()).split(",");

							width1 = Integer.parseInt(valueStr[0]);
							height = Integer.parseInt(valueStr[1]);
							LogUtil.d("DianDongPlatform", "==get sizeno:width:" + width1 + ",height:" + height);

						}
						adLayoutParams = new LayoutParams(width1, height);
					}
				}else{
					
					// Reached only if the table is still null after the lazy load above, so a
					// second fetch is tried.
					sdkConfigMap = MainModule.getInstance().getSizeNO();
					if (sdkConfigMap == null) {
						LogUtil.d("DianDongPlatform", " get sizeno is null ....233");
					} else {
						int width1 = 0;
						int height = 0;
						// If sizeNo is missing from this table, width and height stay 0, and the
						// view is added with a 0x0 size.
						for (Object obj : sdkConfigMap.entrySet()) {
							Map.Entry entry = (Map.Entry) obj;
							if (!entry.getKey().equals(sizeNo)) {
								continue;
							}
							String[] valueStr = ((String) entry.getValue()).split(",");
							width1 = Integer.parseInt(valueStr[0]);
							height = Integer.parseInt(valueStr[1]);
							LogUtil.d("DianDongPlatform", "==get sizeno:width:" + width1 + ",height:" + height);

						}
						adLayoutParams = new LayoutParams(width1, height);
					}
				}
				
			}
			
			// Built before the null check, so an AdView is created even when the method returns
			// without attaching it.
			final AdView adView = new AdView(AD_MANAGER.mActivity, id);
			
			if(adLayoutParams==null){
				return;
			}
			// sizeNo 为5或6时直接加入内容根视图
			if( sizeNo ==5 || sizeNo == 6){
				if(sizeNo ==5 ){
					AD_MANAGER.advIntoFlag = true;
					AD_MANAGER.mRootView.addView(adView, adLayoutParams);
				}else if(sizeNo == 6){
					AD_MANAGER.advIntoFlag = false;
					AD_MANAGER.mRootView.addView(adView, adLayoutParams);
				}
				
			}else{
				// The sizeNo is stored on the view so requestAdvById skips its own width-based
				// size selection.
				adLayoutParams.gravity = gravity;
				adView.setSizeNo(sizeNo);
				
				// Offsets apply only when gravity exactly equals one of these constants.
				// Top_Banner takes only the vertical offset. Middle_Banner, Bottom_Banner and any
				// other combination get no margins.
				switch(gravity){
				case Top_Left:
					adLayoutParams.leftMargin = offsetX;
					adLayoutParams.topMargin = offsetY;
					break;
				case Bottom_Left:
					adLayoutParams.leftMargin = offsetX;
					adLayoutParams.bottomMargin = offsetY;
					break;
				case Top_Right:
					adLayoutParams.rightMargin = offsetX;
					adLayoutParams.topMargin = offsetY;
					break;
				case Bottom_Right:
					adLayoutParams.rightMargin = offsetX;
					adLayoutParams.bottomMargin = offsetY;
					break;
				case Top_Banner:
					adLayoutParams.topMargin = offsetY;
					break;
				default:break;
				}
				
				
				// Attaching to the decor view keeps the ad above the whole window content. The
				// three maps record the view, its params and its activity so openAdView and
				// closeAdView can find them later.
				final FrameLayout decorView = (FrameLayout) AD_MANAGER.mActivity.getWindow().getDecorView();
				AD_MANAGER.adviewMap.put(id, adView);
				AD_MANAGER.layoutMap.put(id, adLayoutParams);
				AD_MANAGER.activityMap.put(id, AD_MANAGER.mActivity);
				decorView.addView(adView, adLayoutParams);
			}
			// Loads content only if the id is already in mAdViewList. That list is filled by
			// openAdView and by earlier successful requests.
			AD_MANAGER.requestAdvById(id);
		}

		/**
		 * 把dp转px的方法
		 */
		public static int changeDipToPx(float screenWidthDip) {
			// 用应用的Context，销毁后仍在界面上的AdView也能测量
			final float scale = MainModuleInstance.getInstance().getContext().getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel. For example, density 1.5
			// and 38dp give 57.5, which becomes 57 pixels.
			return (int) ((double) scale * screenWidthDip + 0.5);
		}
		
		
		/**
		 * 判断全屏及标题状态
		 * @return 全屏且有标题返回50，全屏或有标题其一返回25，都没有返回0
		 */
		private static int checkFullScreen(Activity activity){
			// The score adds 25 when the window flags equal exactly
			// INSET_DECOR|FULLSCREEN|LAYOUT_IN_SCREEN, so any extra flag fails that test. It adds
			// another 25 when the window title is non-null.
			int flag = 0;
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			if(params.flags == (WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)){
				flag += 25;
			}
			if(params.getTitle()!=null){
				flag += 25;
			}
			return flag;
		}
		/**
		 * 广告权限开启判断
		 */
		private static PermissionJudge permisJudge = new PermissionJudge();
		/**
		 * Called from initAd so the permission switch is evaluated against the newly supplied
		 * activity.
		 */
		private static void checkPermission(){
			permisJudge.setContext(AD_MANAGER.mActivity);
			permisJudge.openSwitchFlag();
		}
	/**
	 * DianDongPlatform
	 */
	static final DianDongPlatform AD_MANAGER = new DianDongPlatform();
	
	/**
	 * 所有初始化(InitAd)后添加的AdView
	 */
	final SparseArray mAdViewList = new SparseArray();
	final SparseArray mTimeList = new SparseArray();
	
	/**
	 * Content root (android.R.id.content) of the activity, found in initAd. It is left unchanged
	 * when that view is not a FrameLayout.
	 */
	private FrameLayout mRootView;
	
	/**
	 * Set true for sizeNo 5 and false for sizeNo 6 when addAd attaches to the content root.
	 */
	private boolean advIntoFlag;

	

	/**
	 * The three maps below are keyed by ad id and filled in addAd. openAdView and closeAdView read
	 * them, and destoryAd clears them.
	 */
	private HashMap layoutMap = new HashMap();
	private HashMap adviewMap = new HashMap();
	private HashMap activityMap = new HashMap();
	/**
	 * Each value is an inner HashMap from an AdvWebView's hashCode to that AdvWebView. It holds
	 * every WebView created for that id.
	 */
	HashMap webViewMap = new HashMap();// 广告位标识,webview总集
	
	
	/**
	 * Uses AD_MANAGER rather than this, so the result always comes from the shared instance's
	 * activity.
	 */
	protected Context getContextFromActivity() {
		return  AD_MANAGER.mActivity.getApplicationContext();
	}

	/**
	 * 关闭AdView
	 * @param id
	 */
	public static void closeAdView(int id){
		
		
		// Looks up the activity recorded by addAd for this id. Ids added under sizeNo 5 or 6, or
		// never added, only produce a log line.
		final Activity activity = (Activity) AD_MANAGER.activityMap.get(id);
		
		if(activity==null){
			LogUtil.d("DianDongPlatform", "closeAdView没有取到当前Activity,id:"+id);
		}else{
			try{
				final FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
				// The AdView is hidden, not removed, so openAdView can show it again with the same
				// layout params.
				if (AD_MANAGER.adviewMap.get(id) != null && decorView != null) {
					((AdView) AD_MANAGER.adviewMap.get(id)).setVisibility(View.INVISIBLE);
				}
			}catch(Exception e){
				LogUtil.e("DianDongPlatform", "closeAdView Exception:", e);
			}
		}
	}
	
	
	/**
	 * 关闭所有AdView
	 */
	public static void closeAllAdView(){
		try{
			// Only ids in mAdViewList are closed. Views that were added but never opened or filled
			// with content keep their visibility.
			for(int i=0;i<AD_MANAGER.mAdViewList.size();i++){
				
				closeAdView(AD_MANAGER.mAdViewList.keyAt(i));
			}
		}catch(Exception e){LogUtil.e("DianDongPlatform", "=error=",e);}
		
	}
	
	
	/**
	 * 初始化SDK
	 */
	public static void initAd(Activity activity, String pid){
		LogUtil.d("DianDongPlatform", " =====come in webViewMap.size:"+AD_MANAGER.webViewMap.size());
		// Starts each init with no cached WebViews, so requestAdvById builds fresh ones.
		AD_MANAGER.webViewMap.clear();
		AD_MANAGER.mActivity = activity;
		checkPermission();
		
		
		// Looks up the content root through the window. The result is kept only when it is a
		// FrameLayout, since addAd adds to it as one.
		View decorView = activity.getWindow().findViewById(android.R.id.content);

		if (decorView != null
				&& decorView instanceof FrameLayout) {
			AD_MANAGER.mRootView = (FrameLayout) decorView;
		} 
		
		
		
		// The application context goes to MainModule so the module never holds the activity
		// itself.
		MainModule.getInstance().initValue(activity.getApplicationContext(), pid);
		MainModule.getInstance().start();
		
		// The size table is read right after start(). If it is not ready yet, later calls fetch it
		// again when they find it null.
		sdkConfigMap = MainModule.getInstance().getSizeNO();
		// Re-requests content for every AdView still registered, for example when initAd is called
		// again with a new activity.
		for (int i = 0; i < AD_MANAGER.mAdViewList.size(); i++) {
			AD_MANAGER.requestAdvById(AD_MANAGER.mAdViewList.keyAt(i));
		}
	}
	
	
	/**
	 * 销毁广告模块
	 */
	public static void destoryAd(){
		// After this, mActivity is null, so initAd must run again before addAd or a request that
		// needs the display width.
		MainModule.getInstance().destory();
		MainModuleInstance.getInstance().setDestoryFlag(true);
		// 释放已销毁的Activity及其AdView、WebView
		AD_MANAGER.mActivity = null;
		AD_MANAGER.mRootView = null;
		AD_MANAGER.mAdViewList.clear();
		AD_MANAGER.adviewMap.clear();
		AD_MANAGER.layoutMap.clear();
		AD_MANAGER.activityMap.clear();
		AD_MANAGER.webViewMap.clear();
		permisJudge.setContext(null);
		LogUtil.d("DianDongPlatform", "==admanager 总算销毁了==");
	}
	
	
	
	public static void openAdView(int id) {
		
		
		
		// Both the activity and the layout params must have been recorded by addAd; otherwise
		// nothing happens apart from a log line.
		final Activity activity = (Activity) AD_MANAGER.activityMap.get(id);
		
		if(activity==null){
			LogUtil.d("DianDongPlatform", "openView没有取到当前Activity,id:"+id);
		}else{
			
			try{
				if(AD_MANAGER.layoutMap.get(id)!=null){
					final FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) AD_MANAGER.layoutMap.get(id);
					
					AdView adView = (AdView) AD_MANAGER.adviewMap.get(id);
					
					if(!AD_MANAGER.adviewMap.containsKey(id)){
						AD_MANAGER.adviewMap.put(id,adView);
					}
					if(!AD_MANAGER.layoutMap.containsKey(id)){
						AD_MANAGER.layoutMap.put(id,adLayoutParams);
					}
					if(!AD_MANAGER.activityMap.containsKey(id)){
						AD_MANAGER.activityMap.put(id,AD_MANAGER.mActivity);
					}
					
					// Stops when addAd never stored a view or params for this id.
					if (adView == null || adLayoutParams == null) {
						return;
					}
					
				
					activity.getWindow().getDecorView();
					
					try {
						
					        // Makes a view visible again after closeAdView hid it.
					        adView.setVisibility(View.VISIBLE);
						
					} catch (IllegalStateException e) {
						LogUtil.e("DianDongPlatform", "==error==",e);
					}
					
					
					// Both branches end with the id mapped to this AdView in mAdViewList. This is
					// the step that registers ids for requestAdvById, openAllAdView,
					// closeAllAdView and initAd.
					if(AD_MANAGER.mAdViewList.get(id)!=null){
						AD_MANAGER.mAdViewList.remove(id);
						AD_MANAGER.mAdViewList.put(id, adView);
						LogUtil.i("DianDongPlatform", "openAdView(int id)==(AD_MANAGER.mAdViewList.get(id)==null not ==============adView.getHeight()" + adView.getHeight());
					}else{
						AD_MANAGER.mAdViewList.put(id, adView);
						LogUtil.i("DianDongPlatform", "openAdView(int id)==(AD_MANAGER.mAdViewList.get(id)==null ============adView.getHeight()" + adView.getHeight());
					}
					
				}
			}catch(Exception e){LogUtil.e("DianDongPlatform", "==error==",e);}
				
		}	
	}
	/**
	 * 启动所有AdView
	 */
	public static void openAllAdView(){
		
		// Reopens only ids already registered in mAdViewList.
		for(int i=0;i<AD_MANAGER.mAdViewList.size();i++){
			
			openAdView(AD_MANAGER.mAdViewList.keyAt(i));
		}
	}

	
	/**
	 * 设置广告监听
	 */
	 public static void setAdListener(AdListener l) {
		 AD_MANAGER.adListener = l;
	 }


	/**
	 * Handles the delayed retries posted by requestAdvById. arg1 == 1 marks a retry, and what
	 * carries the ad id. Returning true marks the message handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.arg1) {
		case 1:
			requestAdvById(msg.what);
			break;
		default:break;
		}

		return true;
	}

	
	protected void requestAdvById(int id) {

		try{
			
			AdView adView = null;
			
			
			if (sdkConfigMap == null) {
				sdkConfigMap = MainModule.getInstance().getSizeNO();
			}
			// Ids missing from mAdViewList give null here, and the method then does nothing.
			adView = (AdView) mAdViewList.get(id);
			
			
			
			int sizeNo = 0;
			
			if (adView != null) {
				// A sizeNo of 0 means none has been chosen yet. The view's declared width is used,
				// falling back to the display width, to pick the best table entry.
				if(adView.getSizeNo() == 0){
					
					int width=adView.getResWidth();
					if(0==width){
						width = AD_MANAGER.mActivity.getWindowManager().getDefaultDisplay().getWidth();
					}
					
					//获取服务广告sizeno
					
					if (sdkConfigMap != null) {
						
						
						LogUtil.d("newZip", "check sdkConfig=====");
						int gapWidth = width;
						for (Object obj : sdkConfigMap.entrySet()) {
							
							Map.Entry entry = (Map.Entry) obj;
							String[] valueStr = ((String) entry.getValue()).split(",");
							
							int widthCg = Integer.parseInt(valueStr[0]);
							int heightCg = Integer.parseInt(valueStr[1]);
							
							// Keeps the entry with the smallest leftover width whose width fits
							// and whose height is at most 200. For example, width 480 with entries
							// 320,50 / 468,60 / 480,800 skips 480,800 for its height, and 468,60
							// (gap 12) beats 320,50 (gap 160). An entry of width 0 is never
							// picked.
							if(width>=widthCg && 200>=heightCg && gapWidth>width-widthCg){
								gapWidth = width-widthCg;
								sizeNo = (Integer) entry.getKey();
							}
						}
					}else{
						// Without a table the sizeNo stays 0 and no request is made. Because 0 is
						// stored, the next call tries the selection again.
						sdkConfigMap = MainModule.getInstance().getSizeNO();
					}
					LogUtil.i("DianDongPlatform", "sizeNo========" + sizeNo);
					
					adView.setSizeNo(sizeNo);
				}else{
					sizeNo = adView.getSizeNo();
				}
				
				if (sizeNo != 0) {

					// Asks MainModule for an ad matching this sizeNo. A null result means none is
					// available yet.
					AdvObject advObject = MainModule.getInstance().requestAd(sizeNo, 8);

					if (advObject != null) {
						AdvWebView adWebView = null;
						if (AD_MANAGER.webViewMap == null) {
							AD_MANAGER.webViewMap = new HashMap();
						}

						LogUtil.d("DianDongPlatform", "====request id:" + id + "AD_MANAGER.webViewMap size:" + AD_MANAGER.webViewMap.size());
						if (AD_MANAGER.webViewMap.get(id) != null) {

							HashMap adWebViewMap = (HashMap) AD_MANAGER.webViewMap.get(id);

							int num = 0;
							// 移除所有隐藏的webview，复用最后一个
							for (Object obj : adWebViewMap.entrySet()) {
								Map.Entry entry = (Map.Entry) obj;
								AdvWebView value = (AdvWebView) entry.getValue();
								if (View.INVISIBLE == value.getVisibility() || View.GONE == value.getVisibility()) {
									LogUtil.i("DianDongPlatform", "==removeView==Id:=" + value.getId());
									adView.removeView(value);
									num = (Integer) entry.getKey();
									adWebView = value;
								}
							}

							if (null == adWebView) {
								adWebView = new AdvWebView(AD_MANAGER.mActivity);
								adWebView.setBackgroundColor(0);
							}

							// num == 0 means nothing was reused, so the new WebView is added to
							// the id's map under its hashCode.
							if (num == 0) {
								adWebViewMap.put(adWebView.hashCode(), adWebView);
								AD_MANAGER.webViewMap.put(id, adWebViewMap);
							} else {
								AD_MANAGER.webViewMap.put(id, adWebViewMap);
							}

						} else {

							HashMap adWebViewMap = new HashMap();
							adWebView = new AdvWebView(AD_MANAGER.mActivity);
							adWebView.setBackgroundColor(0);
							adWebViewMap.put(adWebView.hashCode(), adWebView);
							AD_MANAGER.webViewMap.put(id, adWebViewMap);
						}

						adWebView.setLayoutParams(new LinearLayout.LayoutParams(advObject.getWidth(), advObject.getHeight()));
						// A time of 0 from the ad object is replaced by a default of 15000
						// milliseconds.
						if(advObject.getTime()==0){
							adWebView.setTime(15000L);
						}else{
							adWebView.setTime(advObject.getTime());
						}
						
						adWebView.setTid(advObject.getTid());
						adWebView.setShowType(advObject.getShowtype());
						adWebView.setResWidth(advObject.getWidth());
						adWebView.setResHeight(advObject.getHeight());
						
						adWebView.getSettings().setJavaScriptEnabled(true);
						
						adWebView.setVerticalScrollBarEnabled(false);
						adWebView.setHorizontalScrollBarEnabled(false);
						
						// EsScreen is a single shared instance, so each request overwrites the
						// width and height that every WebView sees through the "es" JavaScript
						// object.
						EsScreen esScreen = EsScreen.getInstance();
						esScreen.setHeight(advObject.getHeight());
						esScreen.setWidth(advObject.getWidth());
						adWebView.addJavascriptInterface(esScreen, "es");
						
						MyWebViewClient webViewClient = new MyWebViewClient();
						webViewClient.setTid(advObject.getTid());
						webViewClient.setResTitle(advObject.getResTitle());
						webViewClient.setResContent(advObject.getResContent());
						webViewClient.setShowtype(advObject.getShowtype());
						adWebView.setWebViewClient(webViewClient);
						// The ad content is a local file whose path comes from the ad object.
						adWebView.loadUrl("file://" + advObject.getUrl());
						
						// Index -1 appends the WebView after the AdView's existing children.
						adView.addView(adWebView, -1, null);

						adWebView.setLast(true);
						
						LogUtil.i("DianDongPlatform", "====adView.getWidth():" + adView.getWidth());
						LogUtil.i("DianDongPlatform", "====adView.getHeight():" + adView.getHeight());
						LogUtil.i("DianDongPlatform", "====adView.getWidth():" + adView.getResWidth());
						LogUtil.i("DianDongPlatform", "====adView.getHeight():" + adView.getResHeight());
						
						// Re-stores the id in mAdViewList so the entry points to this AdView.
						mAdViewList.remove(id);
						mAdViewList.append(id, adView);

						if (AD_MANAGER.adListener != null) {
							// Success is reported only once the AdView holds at least two
							// children, so filling an empty AdView with its first WebView does not
							// call receiveSucceed.
							if (adView.getChildCount() >= 2) {
								AD_MANAGER.adListener.receiveSucceed(adView);
							}
						}

					} else {

						if (AD_MANAGER.adListener != null) {
							AD_MANAGER.adListener.receiveFailed(adView);
						}

						LogUtil.i("DianDongPlatform", "advObject==null");
						LogUtil.i("DianDongPlatform", "return AdWebView is null.try late!===1====" + id);
						// Posts a retry in one second on the main thread. handleMessage calls back
						// into this method, so each failed attempt schedules the next.
						Handler handler = new Handler(Looper.getMainLooper(), this);
						Message msg = Message.obtain(handler, id);
						msg.arg1 = 1;
						handler.sendMessageDelayed(msg, 1000L);

					}

				} else {
					LogUtil.i("DianDongPlatform", "sizeNo==0");
				}
			}
			
		}catch(Exception e){LogUtil.e("DianDongPlatform", "",e);}
	
	}
	
	/**
	 * Uses the same selection rule as requestAdvById: the widest entry no wider than width and at
	 * most 200 tall. It returns 0 when the table cannot be loaded or no entry fits.
	 */
	private static int getSizeNo(int width) {
		int sizeNo = 0;
		int gapWidth = width;
		if (sdkConfigMap == null) {
			LogUtil.d("DianDongPlatform", "===getSizeNo null");
			sdkConfigMap = MainModule.getInstance().getSizeNO();
			if (sdkConfigMap == null) {
				LogUtil.d("DianDongPlatform", "===getSizeNo null agagin");
				return sizeNo;
			}
		}

		for (Object obj : sdkConfigMap.entrySet()) {
			Map.Entry entry = (Map.Entry) obj;
			String[] valueStr = ((String) entry.getValue()).split(",");

			int widthCg = Integer.parseInt(valueStr[0]);
			int heightCg = Integer.parseInt(valueStr[1]);
			if (width >= widthCg && 200 >= heightCg && gapWidth > width - widthCg) {
				gapWidth = width - widthCg;
				sizeNo = (Integer) entry.getKey();
			}
		}
		return sizeNo;
	}

}
