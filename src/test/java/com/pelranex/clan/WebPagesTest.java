/*
 * Starts each web screen with url and titleName extras against a StubServer. It checks what
 * Robolectric's WebView shadow records: the last loaded URL, goBack calls, the JavaScript bridge,
 * and the WebViewClient and WebChromeClient the screens install. Native graphics mode lets PNG
 * bytes really encode and decode, which the image viewer test measures by size. Page bodies are
 * fetched separately through Screens.page to find the links and form fields the handlers are fed.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelranex.clan.activity.AdvertDetialActivity;
import com.pelranex.clan.activity.WebViewActivity;
import com.pelranex.clan.activity.WebViewActivity2;
import com.pelranex.clan.activity.ZoonImageActivity;
import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.view.ZoomImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import stubserver.StubServer;

/** Jobs C1–C6: the web page screens, the image viewer and the advert page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity open(Class<? extends Activity> screen, String url, String titleName) {
		// Both extras are always set; the advert test passes null for the title.
		return app.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url)
				.putExtra("titleName", titleName));
	}

	private WebView web(int id) {
		return (WebView) app.current.findViewById(id);
	}

	@Test
	public void webViewLoadsItsPageAndBackWalksTheHistoryBeforeClosing() throws Exception {
		String url = StringConfig.COMMON_INFO_HTML + "?type=1&user_id=1";
		open(WebViewActivity.class, url, "我的家谱");
		assertEquals("我的家谱", ((TextView) app.current.findViewById(R.id.title_name)).getText().toString());
		assertEquals(url, shadowOf(web(R.id.webview)).getLastLoadedUrl());
		assertTrue(Screens.page(url).contains("家谱"));
		// Records the first page as a history entry, so the first back has a page to return to.
		shadowOf(web(R.id.webview)).pushEntryToHistory(url);

		// a link on the page opens inside the screen
		String next = StringConfig.COMMON_INFO_HTML + "?type=2";
		// Returning true with the link loaded in the same view means the screen handles the link
		// itself instead of leaving it to an outside browser.
		assertTrue(shadowOf(web(R.id.webview)).getWebViewClient().shouldOverrideUrlLoading(web(R.id.webview), next));
		assertEquals(next, shadowOf(web(R.id.webview)).getLastLoadedUrl());
		// (Robolectric's WebView keeps no history of its own: record what the engine would)
		shadowOf(web(R.id.webview)).pushEntryToHistory(next);
		((WebViewActivity) app.current).back(null);
		// The first back goes back one page and keeps the screen open; the second closes it.
		assertEquals(1, shadowOf(web(R.id.webview)).getGoBackInvocations());
		assertFalse(app.current.isFinishing());
		((WebViewActivity) app.current).back(null);
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void aSubmittedFormPageClosesWithItsMessage() throws Exception {
		open(WebViewActivity.class, StringConfig.COMMON_INFO_HTML + "?type=sqcwzj&user_id=1", "申请成为专家");
		assertTrue(Screens.page(StringConfig.COMMON_INFO_HTML + "?type=sqcwzj&user_id=1").contains("finish.back()"));
		Object bridge = shadowOf(web(R.id.webview)).getJavascriptInterface("finish");
		Method back = bridge.getClass().getMethod("back");
		// setAccessible lets reflection call back whatever the access of the bridge's class.
		back.setAccessible(true);
		back.invoke(bridge);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void expertsPageOpensTheDialerAndMessagesForItsLinks() throws Exception {
		server.store().addUser("13800000002", "pw", "李四");
		String url = StringConfig.COMMON_INFO_HTML + "?type=2&user_id=1";
		open(WebViewActivity2.class, url, "达人");
		assertEquals("达人", ((TextView) app.current.findViewById(R.id.title)).getText().toString());
		assertEquals(url, shadowOf(web(R.id.web)).getLastLoadedUrl());
		String page = Screens.page(url);
		// Cuts each link from its scheme up to the closing quote of its attribute.
		String tel = page.substring(page.indexOf("tel:"), page.indexOf('"', page.indexOf("tel:")));
		String sms = page.substring(page.indexOf("sms:"), page.indexOf('"', page.indexOf("sms:")));

		shadowOf(web(R.id.web)).getWebViewClient().shouldOverrideUrlLoading(web(R.id.web), tel);
		Intent dial = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());
		shadowOf(web(R.id.web)).getWebViewClient().shouldOverrideUrlLoading(web(R.id.web), sms);
		Intent message = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, message.getAction());
		assertEquals(sms, message.getDataString());

		// a page that asks for the location gets it only when the user allows it
		Boolean[] allowed = new Boolean[1];
		shadowOf(web(R.id.web)).getWebChromeClient().onGeolocationPermissionsShowPrompt(url,
				(origin, allow, retain) -> allowed[0] = allow);
		// The prompt answers nothing until a dialog button is pressed, so allowed stays null; the
		// negative button then answers false.
		assertEquals(null, allowed[0]);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, allowed[0]);

		// the page's photo field opens the chooser; a photo from the album goes back to the page
		assertTrue(page.contains("type=\"file\""));
		Uri[][] picked = new Uri[1][];
		// Returning true means the screen takes the callback; textView2 in the chooser dialog is
		// the album choice, which starts ACTION_PICK.
		assertTrue(shadowOf(web(R.id.web)).getWebChromeClient().onShowFileChooser(web(R.id.web), uris -> picked[0] = uris, null));
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		chooser.findViewById(R.id.textView2).performClick();
		Intent album = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/1");
		// The album result, delivered to the screen, must reach the callback given to
		// onShowFileChooser with the picked URI.
		shadowOf(app.current).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(photo, picked[0][0]);

		app.click(R.id.back);
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void advertPageLoadsItsAddress() {
		String url = StringConfig.COMMON_INFO_HTML + "?type=2";
		open(AdvertDetialActivity.class, url, null);
		assertEquals(url, shadowOf(web(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void imageViewerShowsTheImageAtItsAddress() {
		// A 40x30 PNG saved on the server; the viewer must load it at full size, so the drawable's
		// intrinsic width and height match.
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		String path = server.store().saveUpload("photo.png", png.toByteArray());

		app.start(new Intent(RuntimeEnvironment.getApplication(), ZoonImageActivity.class)
				.putExtra("img_url", Urls.SERVER_HOST + path));
		Drawable shown = ((ZoomImageView) app.current.findViewById(R.id.image_img)).getDrawable();
		assertNotNull(shown);
		assertEquals(40, shown.getIntrinsicWidth());
		assertEquals(30, shown.getIntrinsicHeight());
	}
}
