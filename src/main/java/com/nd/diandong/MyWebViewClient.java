package com.nd.diandong;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.diandong.android.LogUtil;
import com.nd.diandong.mainmodule.MainModule;

/**
 * 广告页面的WebViewClient：页面加载完记录展示开始时间，点击链接时保存点击并打开链接
 */
public class MyWebViewClient extends WebViewClient {

	private String tid;

	private int showtype;

	private String resTitle;

	private String resContent;

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public void setResTitle(String resTitle) {
		this.resTitle = resTitle;
	}

	public void setResContent(String resContent) {
		this.resContent = resContent;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (view.getParent() instanceof AdView) {
			((AdView) view.getParent()).setAdtime_in(System.currentTimeMillis());
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.d("MyWebViewClient", "click tid:" + tid + ",title:" + resTitle + ",url:" + url);
		MainModule.getInstance().saveClickOP(tid, showtype);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
		} catch (Exception e) {
			LogUtil.e("MyWebViewClient", "open url Exception:", e);
		}
		return true;
	}
}
