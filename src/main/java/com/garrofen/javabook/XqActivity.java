/*
 * Shows one detail entry whose title, subtitle and raw text arrive as the "title", "title_text"
 * and "content" extras. A worker thread escapes angle brackets and turns the text's bracket markup
 * (line breaks, colours, asset images, code blocks) into HTML. It then sends message 0 to the
 * main-thread handler, which loads the page into the WebView. When the page finishes, the client
 * enables JavaScript and injects a script that makes each img call the "imagelistner" bridge,
 * which opens PictureViewActivity with the image's URL. Home returns to MainActivity, and back
 * only finishes.
 */
package com.garrofen.javabook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrofen.javabook.widgets.swipeback.SwipeBackActivity;

/*
* 显示详情
* */
public class XqActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView xxTitleView;
    private LinearLayout backIcon;
    private LinearLayout homeIcon;
    private WebView webView;
    /**
     * Written only by the worker thread, and read by the handler after message 0, which is sent
     * after the last write.
     */
    private String content;
    private String mainTitle;
    private String subtitle;
    /**
     * Created with the no-argument constructor on the main thread, so messages run on the main
     * looper, where the WebView may be touched. Only what == 0 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8",
                        null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(18, 146, 153));
            window.setNavigationBarColor(Color.rgb(18, 146, 153));
        }
        setContentView(R.layout.activity_xx);
        mainTitle = getIntent().getStringExtra("title");
        subtitle = getIntent().getStringExtra("title_text");
        // If the extra is missing, content is null and the worker thread's first replace throws a
        // NullPointerException, so no page is loaded.
        content = getIntent().getStringExtra("content");
        initViews();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        titleView = findViewById(R.id.main_title);
        titleView.setText(mainTitle);
        homeIcon = findViewById(R.id.home_icon);
        homeIcon.setVisibility(View.VISIBLE);
        homeIcon.setOnClickListener(XqActivity.this);
        backIcon = findViewById(R.id.back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(XqActivity.this);
        xxTitleView = findViewById(R.id.xx_title);
        xxTitleView.setText(subtitle);
        webView = findViewById(R.id.xx_web_id);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);

        // A transparent background lets the layout behind show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The name must match window.imagelistner in the script from injectImageClickScript.
        webView.addJavascriptInterface(new ImageJsInterface(this), "imagelistner");
        webView.setWebViewClient(new XqWebViewClient());
        new Thread(new Runnable() {

            @Override
            public void run() {
                // "#" is removed first so that the &#60; and &#62; escapes added below keep their
                // "#". Removing it later would turn "&#60;" into "&60;".
                content = content.replace("#", "");
                content = content.replace("[Tags]", "");
                content = content.replace("[Keywords]", "");
                content = content.replace("[Comments]", "");
                content = content.replace("[Fields]", "");
                // Escaping before any tags are generated keeps the generated HTML intact while a
                // "<" in the text shows literally. For example, "a<b" becomes "a&#60;b".
                content = content.replace("<", "&#60;");
                content = content.replace(">", "&#62;");
                // Only CRLF pairs become <br>. A lone "\n" is left as is and renders as a space.
                if (content.contains("\r\n")) {
                    content = content.replace("\r\n", "<br>");
                }
                // 分割标志
                if (content.contains("--split--")) {
                    content = content.replace("--split--", "");
                }
                // 颜色
                if (content.contains("[color=blue]")) {
                    // Every opening colour tag becomes a font tag and every [/color] closes it.
                    content = content.replace("[color=blue]",
                            "<font color=\"blue\">");
                    content = content.replace("[/color]", "</font>");
                }
                // Both colour branches replace every [/color], so text with only red tags still
                // gets its closing </font>.
                if (content.contains("[color=red]")) {
                    content = content
                            .replace("[color=red]", "<font color=\"red\">");
                    content = content.replace("[/color]", "</font>");
                }
                if (content.contains("[code=img]")) {
                    content = content
                            .replace("[code=img]",
                                    "<img src=\"file:///android_asset/")
                            .replace(".png[/code]", ".png\"/>")
                            .replace(".jpg[/code]", ".jpg\"/>");
                }
                if (content.contains("[code=java]")) {
                    content = content.replace("[code=java]",
                            "<p style=\"background-color: #589632;width: 100%\">");
                }
                if (content.contains("[/code]")) {
                    content = content.replace("[/code]", "</p>");
                }
                content = "<html><body>" + content + "</body></html>";
                // Sent after the final write to content, so the handler sees the finished HTML.
                handler.sendEmptyMessage(0);

            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_icon:
                Intent intent = new Intent(XqActivity.this, MainActivity.class);
                // CLEAR_TOP closes the activities stacked above an existing MainActivity in the
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.back_icon:
                finish();
                break;
            default:
                break;
        }
    }


    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private class ImageJsInterface {

        private Context context;

        public ImageJsInterface(Context context) {
            this.context = context;
        }

        // The annotation is what exposes this method to page scripts on API 17 and later. WebView
        // calls it on its own background thread, not the UI thread.
        @JavascriptInterface
        public void openImage(String imgUrl) {

            Intent intent = new Intent();
            intent.putExtra("imageUrl", imgUrl);
            intent.setClass(context, PictureViewActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 注入js函数监听
     */
    private void injectImageClickScript() {
        // The anonymous function runs once over the img elements present at that moment, passing
        // each image's resolved src to the bridge.
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()");
    }

    private class XqWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on both when the page starts and when it finishes, so the
            // javascript: URL injected next can run.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Injecting after the load means every img of the generated page already exists.
            injectImageClickScript();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
}
