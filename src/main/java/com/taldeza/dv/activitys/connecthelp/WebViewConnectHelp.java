/*
 * Shows the connection help page: it sets the title text, makes the back area close the screen,
 * and loads the URL returned by GlobalOem.oem.getConnectHelp into a zoomable WebView.
 */
package com.taldeza.dv.activitys.connecthelp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;

/**
 * WebView连接帮助
 */
public class WebViewConnectHelp extends AppCompatActivity {

    private RelativeLayout backLayout;
    private TextView titleContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        titleContent = findViewById(R.id.title_content);
        titleContent.setText(R.string.connect_help);
        backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//结束当前的activity的生命周期
            }
        });
        WebView webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        //设置支持缩放
        settings.setBuiltInZoomControls(true);
        // The built-in zoom controls take effect only when zoom support is also enabled.
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        String mUrl = GlobalOem.oem.getConnectHelp(this);
        // No WebViewClient is set, so the system decides how links followed from the loaded page
        // are opened.
        webView.loadUrl(mUrl);
    }

}
