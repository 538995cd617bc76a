/*
 * Drives the Me tab's help and membership screens for a freshly registered user under Robolectric,
 * checking which screen each click opens, what it shows and what the server stores afterwards.
 * Tests enter through fromMe, which registers a user, keeps the account number in fno and clicks a
 * row of MyselfAct. Each later screen is built from the intent the previous click started. The two
 * purchase tests share buy, which walks the plan and payment choice up to the confirm click, then
 * check that payment was cancelled and that is_vip stays false on the server.
 */
package com.beltevik.mobile.lmkh.act.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevik.mobile.lmkh.AppTestBase;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.WebViewAct;
import com.beltevik.mobile.lmkh.act.myself.MyselfAct;
import com.unionpay.uppay.PayActivity;

public class HelpVipTest extends AppTestBase {
	/**
	 * Account number returned by register in fromMe; the purchase tests read it afterwards to
	 * query is_vip, so it is null until fromMe has run in that test.
	 */
	String fno;

	/** A new logged-in user's Me tab, with the row clicked and the screen it opens. */
	<T extends Activity> T fromMe(int row, Class<T> c) throws Exception {
		fno = register("老张", newPhone(), "pw123", "女");
		// setup() runs create, start and resume, so the row views exist and are wired before the
		// click.
		MyselfAct m = Robolectric.buildActivity(MyselfAct.class).setup().get();
		m.findViewById(row).performClick();
		// The screen started by the click is returned typed as the requested class, so callers can
		// read its views without casting.
		return next(c);
	}

	/** Clicks the button, or the row holding the text, as the layout wires it (android:onClick). */
	static boolean click(View v, String text) {
		// A TextView matches only when its whole text equals text; a label that is not clickable
		// passes the click to its parent, e.g. a row whose container carries the onClick.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (v.isClickable() ? v : (View) v.getParent()).performClick();
		}
		// Depth-first search: the loop condition also ends the walk at views that are not groups,
		// which then return false, so the first match in layout order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static boolean click(Activity a, String text) {
		return click(a.getWindow().getDecorView(), text);
	}

	/**
	 * The list loads asynchronously, so this polls until an adapter is set and holds exactly n
	 * items; a different final count keeps the condition false.
	 */
	static ListView filled(Activity a, int id, final int n) throws Exception {
		final ListView l = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null && l.getAdapter().getCount() == n;
			}
		});
		return l;
	}

	static void clickItem(ListView l, int i) {
		// getView builds a fresh row with no recycled view, and the position doubles as the row
		// id, as item listeners would receive it.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	/** Asserts the WebView was given the stand-in's article page and that page shows the title. */
	static void article(WebViewAct w, String id, String title) throws Exception {
		// The shadow records the last URL the WebView was asked to load, so this checks the
		// request without rendering anything.
		String url = shadowOf((WebView) w.findViewById(R.id.wv_content)).getLastLoadedUrl();
		assertEquals("http://" + F.HOST + "/index.php?app=article&act=view&article_id=" + id, url);
		// The page is fetched directly from F.HOST, so that server must be reachable; the \A
		// delimiter makes Scanner return the whole stream as one token.
		InputStream in = new URL(url).openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>" + title + "</h2>"));
		in.close();
	}

	@Test
	public void helpListOpensArticlePage() throws Exception {
		HelpAct h = fromMe(R.id.user_help, HelpAct.class);
		assertTrue(click(h, "使用帮助"));
		HelpListAct l = next(HelpListAct.class);
		clickItem(filled(l, R.id.HelpListView, 4), 2);
		// The item click only records an intent; building WebViewAct from it passes the extras
		// that select the article.
		ActivityController<WebViewAct> w = Robolectric.buildActivity(WebViewAct.class, started(WebViewAct.class)).setup();
		article(w.get(), "4", "什么是电子围栏");
		WebView v = (WebView) w.get().findViewById(R.id.wv_content);
		// Driving the controller through pause, stop and destroy checks that the activity destroys
		// its WebView on the way out.
		w.pause().stop().destroy();
		assertTrue(shadowOf(v).wasDestroyCalled());
	}

	@Test
	public void helpContentShowsArticleText() throws Exception {
		Intent i = new Intent(app, HelpContentAct.class)
				.putStringArrayListExtra("articleIds", new ArrayList<String>(Arrays.asList("3")));
		HelpContentAct c = Robolectric.buildActivity(HelpContentAct.class, i).setup().get();
		waitFor(shows(c, R.id.helpContent, "在“看护”页点击“添加”，选择“添加我的看护”或“添加看护我的”，勾选家人后提交。对方接受后即可在地图上查看位置与足迹。"));
	}

	@Test
	public void newerVersionOffersDownload() throws Exception {
		HelpAct h = fromMe(R.id.user_help, HelpAct.class);
		// shows returns a Callable; calling it once checks the text immediately instead of
		// waiting.
		assertTrue(shows(h, R.id.versionText, "当前版本：1.0").call());
		assertTrue(click(h, "检查更新"));
		confirm("发现新版本，是否下载？");
		// Accepting the dialog starts an ACTION_VIEW intent pointing at the download page.
		Intent view = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://" + F.HOST + "/index.php?app=download", view.getDataString());
	}

	@Test
	public void newestVersionSaysSo() throws Exception {
		// The installed versionName is raised to 2.0.0 before HelpAct is created, so the update
		// check finds nothing newer and the toast repeats that version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
		assertTrue(click(fromMe(R.id.user_help, HelpAct.class), "检查更新"));
		toast("该版本已经是最新版2.0.0");
	}

	@Test
	public void vipPlansAndArticles() throws Exception {
		PurchaseVip v = fromMe(R.id.user_buy, PurchaseVip.class);
		// Row 1 is the second of the three plans; the same row is the one buy selects.
		View row = filled(v, R.id.vipLevelList, 3).getAdapter().getView(1, null, null);
		assertEquals("季度会员", text(row, R.id.itemTitle));
		assertEquals("27.00", text(row, R.id.itemMoney));
		assertEquals("9折", text(row, R.id.itemDiscount));
		// Each triple is the link label, the expected article id and the heading that page must
		// contain.
		String[][] links = { { "会员介绍", "9", "会员特权" }, { "支付帮助", "10", "支付帮助" }, { "会员协议", "11", "家庭许可协议" } };
		for (String[] l : links) {
			assertTrue(click(v, l[0]));
			article(next(WebViewAct.class), l[1], l[2]);
		}
	}

	/** Plan 2, then the payment row, then "确认购买": charge creates the order and the billing stand-in is reached. */
	PurchaseVipConfirm buy(int payRow) throws Exception {
		PurchaseVip v = fromMe(R.id.user_buy, PurchaseVip.class);
		clickItem(filled(v, R.id.vipLevelList, 3), 1);
		PurchaseVipConfirm c = next(PurchaseVipConfirm.class);
		assertTrue(shows(c, R.id.currentSelect, "季度会员").call());
		assertTrue(shows(c, R.id.currentSelectMoney, "27.00").call());
		// Payment row 0 ends in the cancelled toast; row 1 leads on to PayActivity.
		clickItem(filled(c, R.id.paymentListView, 2), payRow);
		assertTrue(click(c, "确认购买"));
		return c;
	}

	@Test
	public void alipayPurchaseStaysUnpaid() throws Exception {
		buy(0);
		toast("支付已取消");
		// The cancelled payment must leave the server's is_vip flag false for the new user.
		assertEquals("false", remote(fno, "is_vip"));
	}

	@Test
	public void unionPayPurchaseStaysUnpaid() throws Exception {
		buy(1);
		PayActivity p = next(PayActivity.class);
		// A non-empty tn extra shows an order number came back before the payment screen opened.
		assertTrue(p.getIntent().getStringExtra("tn").length() > 0);
		// The result set on PayActivity reports cancel, and the membership flag stays false.
		assertEquals("cancel", shadowOf(p).getResultIntent().getStringExtra("pay_result"));
		assertEquals("false", remote(fno, "is_vip"));
	}
}
