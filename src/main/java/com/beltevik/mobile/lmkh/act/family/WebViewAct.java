/*
 * Displays a web page inside the app with a title, both taken from the launching intent's extras.
 * create must run initView before setData because setData configures and loads the WebView found
 * there. Link clicks and pages opened as new windows are both routed back into the same WebView,
 * and the lifecycle callbacks pause, resume, stop and finally tear it down.
 */
package com.beltevik.mobile.lmkh.act.family;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

/**
 * webview界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WebViewAct extends MActivity {
	private HeadLayout ghw_head;
	private  String title;
	private WebView wv_content;
	private LinearLayout li_content;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_web_view);
		setId("WebViewAct");

		title = getIntent().getExtras().getString("title");
		initView();
		String url = getIntent().getExtras().getString("url");
		setData(url);

	}

	private void initView() {
		ghw_head = (HeadLayout) findViewById(R.id.headLayout);
		wv_content = (WebView) findViewById(R.id.wv_content);
		li_content = (LinearLayout) findViewById(R.id.li_content);
		ghw_head.setTitleText(title);
	}

	public void setData(String url) {
		// File access is off while JavaScript, DOM storage and multiple windows are on;
		// multiple-window support is what makes the WebView call MyWebChromeClient.onCreateWindow.
		wv_content.getSettings().setPluginState(WebSettings.PluginState.ON); // 启用或禁用插件
		wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv_content.getSettings().setAllowFileAccess(false);
		wv_content.getSettings().setAllowFileAccessFromFileURLs(false);
		wv_content.getSettings().setAllowUniversalAccessFromFileURLs(false);
		wv_content.getSettings().setDefaultTextEncodingName("UTF-8");
		wv_content.getSettings().setLoadWithOverviewMode(true);
		wv_content.getSettings().setBlockNetworkImage(false);
		wv_content.getSettings().setBlockNetworkLoads(false);
		wv_content.getSettings().setDomStorageEnabled(true);
		wv_content.getSettings().setSupportMultipleWindows(true);
		wv_content.getSettings().setJavaScriptEnabled(true);
		/** 防止打开页面时直接调用系统浏览器打开 */
		wv_content.setWebViewClient(new HelloWebViewClient());
		/** 设置启用弹出 */
		wv_content.setWebChromeClient(new MyWebChromeClient());
		/** 加载webview的Url */
		wv_content.loadUrl(url);

	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		super.disposeMessage(son);

	}

	@Override
	public void disposeMsg(int msgkey, Object obj) {
		super.disposeMsg(msgkey, obj);
		switch (msgkey) {

		default:
			break;
		}
	}

	private class HelloWebViewClient extends WebViewClient {

		/**
		 * Returning true after loading the URL here keeps navigation in this WebView instead of
		 * handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	//设置启用弹出
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// The new window is a WebView that hands the page it is asked to open to this one.
			WebView window = new WebView(view.getContext());
			window.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView w, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
			// Sending the message hands the helper view back to the WebView that asked for the
			// window; returning true tells it a window was created.
			resultMsg.sendToTarget();
			return true;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		wv_content.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wv_content.onResume();

	}

	//界面重启
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any load still in progress when the screen is no longer visible.
		wv_content.stopLoading();
	}

	//销毁当前界面时调用
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent and its children are cleared before destroy is
		// called on it.
		li_content.removeView(wv_content);
		wv_content.removeAllViews();
		wv_content.destroy();
	}
}
