/*
 * Shows either the user agreement or the privacy policy in a WebView. The int extra keyed by
 * agreement picks which one. showAgreement then sets the title and loads the URL that
 * GlobalOem.oem supplies for that choice.
 */
package com.taldeza.dv.activitys.splash;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;

public class AgreenActivity extends AppCompatActivity {
    /**
     * Intent extra key; callers put AGREEMENT_USER or AGREEMENT_PRIVACY_POLICY under it.
     */
    public final static String agreement = "agreement";
    public final  static int AGREEMENT_PRIVACY_POLICY = 1;
    public final  static int AGREEMENT_USER = 2;
    private int currentAgreement = AGREEMENT_PRIVACY_POLICY;
    private RelativeLayout backLayout;
    private TextView titleContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // With no extra, the privacy policy default from the field initializer is kept.
        currentAgreement = getIntent().getIntExtra(agreement, currentAgreement);
        titleContent = findViewById(R.id.title_content);
        backLayout = findViewById(R.id.backLayout);
        // The back bar only closes this screen, returning to whichever activity started it.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView mWebView = findViewById(R.id.web_view);

        WebSettings settings = mWebView.getSettings();

        //缩放操作
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setSupportZoom(true); //设置可以支持缩放
        // Zoom stays enabled with built-in controls, so long agreement text can be enlarged.
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        showAgreement(mWebView);

    }
    private  void showAgreement(WebView mWebView){
        String url;
        // Only AGREEMENT_USER selects the user agreement; any other value, such as 1 or 0, falls
        // through to the privacy policy.
        if(currentAgreement == AGREEMENT_USER){
            titleContent.setText(R.string.agreementContent1);
            url = GlobalOem.oem.getUserAgreement(this);
        }else{
            titleContent.setText(R.string.agreementContent3);
            url = GlobalOem.oem.getPrivacyPolicy(this);
        }
        mWebView.loadUrl(url);
    }
}
