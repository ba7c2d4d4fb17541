/*
 * Fills the screen with one WebView inside a RelativeLayout and loads the page named by the "url"
 * extra.
 */
package jp.co.calrotec.magicalcoin;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

// ShowWebActivity.showWebActivity で起動され、extra "url" のページを表示する
public class WebActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		WebView webView = new WebView(this);
		// With a WebViewClient set, links clicked on the page load in this WebView instead of
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		// closeWebActivity はこのレイアウトを親から外してページを閉じる
		ShowWebActivity._parentLayout = layout;
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
