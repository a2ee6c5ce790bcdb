/*
 * Shows a two-page swipeable image guide for connecting to the device's Wi-Fi, then hands off to
 * device scanning. onCreate binds the views and fills arrayList with two drawable ids in initView,
 * then initGuidePage gives that list to the ConvenientBanner, with LocalImageHolderView rendering
 * each id. The banner's current page drives the single button, where the first page advances and
 * the second opens DeviceScanActivity, and it also drives the indicator and tip texts set in
 * onPageSelected. Pressing back instead flags the handshake thread to exit and returns to
 * DeviceManagerActivity.
 */
package com.taldeza.dv.activitys.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;
import com.taldeza.dv.activitys.base.BaseActivity;
import com.taldeza.dv.activitys.devmanager.DeviceManagerActivity;
import com.taldeza.dv.activitys.devmanager.DeviceScanActivity;
import com.taldeza.dv.manager.autodownloadwifilist.AutoDownloadWifiListManager;
import com.taldeza.dv.manager.handshake.HandShakeManager;
import com.selnelor.cameralib.oem.GlobalOem;
import com.prirolix.base.R;
import com.prirolix.base.utils.Utils;

import java.util.ArrayList;

public class GuideConnectActivity extends BaseActivity {

    ConvenientBanner cbTest;
    Button btnNext;
    ImageView indicator1;
    ImageView indicator2;
    TextView tips1;
    TextView tips2;

    /**
     * Drawable resource ids, one per guide page; the list index equals the banner page index,
     * which the click and page-change handlers both rely on.
     */
    private ArrayList<Integer> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView below, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(GlobalOem.oem.getLayoutId().activity_connect_guide());
        initView();
        initGuidePage();
        // The Wi-Fi list download starts automatically only for three specific app package names;
        // every other build skips it.
        if (GlobalOem.oem.getAppPackageName().equals("com.taldeza.dv.dazlian") || GlobalOem.oem.getAppPackageName().equals("com.xingchepaipai.hicam") || GlobalOem.oem.getAppPackageName().equals("com.changhong.hicam")) {
            AutoDownloadWifiListManager.getInstance().autoDownload(this);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        cbTest = findViewById(R.id.cb_test);
        btnNext = findViewById(R.id.btn_test);
        indicator1 = findViewById(R.id.indicator1);
        indicator2 = findViewById(R.id.indicator2);
        tips1 = findViewById(R.id.tips1);
        tips2 = findViewById(R.id.tips2);

        arrayList = new ArrayList<>();
        // In landscape (Utils.isLand) the pad image is used, otherwise the OEM-supplied drawable.
        arrayList.add(Utils.isLand(this) ? R.drawable.connect_guide_1_pad : GlobalOem.oem.getDrawableId().connect_guide_1());  //添加图片资源

        // Both branches add the same second image, so the list always ends with exactly two
        // entries whatever the language.
        if (Utils.isZh(this)) {
            arrayList.add(Utils.isLand(this) ? R.drawable.connect_guide_2_pad : GlobalOem.oem.getDrawableId().connect_guide_2(this));  //添加图片资源
        } else {
            arrayList.add(Utils.isLand(this) ? R.drawable.connect_guide_2_pad : GlobalOem.oem.getDrawableId().connect_guide_2(this));  //添加图片资源
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 scrolls to page 1 and page 1 leaves for device scanning; no other index
                // exists with two pages, so the default case does nothing.
                switch (cbTest.getCurrentItem()) {
                    case 0:
                        nextPage();
                        break;
                    case 1:
                        onViewClicked();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Looping is off so the guide stops at the last page instead of wrapping to the first, and the
     * banner's own dots are hidden because indicator1 and indicator2 are updated by hand.
     */
    private void initGuidePage() {

        cbTest.setPages(new CBViewHolderCreator() {
            @Override
            public Holder createHolder(View itemView) {
                return new LocalImageHolderView(itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_guide_page;
            }
        }, arrayList)
                .setPointViewVisible(false)
                .setCanLoop(false)
                .setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    }

                    @Override
                    public void onPageSelected(int index) {
                        // Index 1 is the last page: the button and tips switch to the
                        // connect-Wi-Fi texts and the second indicator is highlighted; any other
                        // index restores the first-page state.
                        if (index == 1) {
                            btnNext.setText(R.string.connect_wifi);
                            indicator1.setImageResource(R.drawable.indicator_nor);
                            indicator2.setImageResource(R.drawable.indicator_fo);
                            tips1.setText(R.string.connect_wifi);
                            tips2.setText(R.string.connect_wifi_more);
                        } else {
                            btnNext.setText(R.string.next);
                            indicator1.setImageResource(R.drawable.indicator_fo);
                            indicator2.setImageResource(R.drawable.indicator_nor);
                            tips1.setText(R.string.step_dev);
                            tips2.setText(R.string.step_dev_more);
                        }
                    }
                });
    }

    /**
     * Binds each Integer from arrayList as an image resource into the item_guide_page layout;
     * FIT_XY stretches the image to fill the view.
     */
    public class LocalImageHolderView extends Holder<Integer> {
        private ImageView mImageView;

        public LocalImageHolderView(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            mImageView = (ImageView) itemView.findViewById(R.id.iv_guide_page);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        @Override
        public void updateUI(Integer data) {
            mImageView.setImageResource(data);
        }
    }

    /**
     * finish removes the guide from the back stack, so returning from scanning does not show it
     * again.
     */
    public void onViewClicked() {
        Intent intent = new Intent(this, DeviceScanActivity.class);
        startActivity(intent);
        finish();
    }

    public void nextPage() {
        cbTest.setCurrentItem(1, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the handshake manager's exit flag is set before leaving, and
        // DeviceManagerActivity is opened with the extra "from" set to 4.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HandShakeManager.getInstance(this).setExitThread(true);
            Intent intent = new Intent(this, DeviceManagerActivity.class);
            intent.putExtra("from", 4);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
