/*
 * Feeds a banner carousel from a list of DataBean items, building one full-size ImageView per page
 * and loading an image into it through Glide. Each page shows the item's remote imageUrl when one
 * is given, and otherwise its bundled imageRes drawable. updateData swaps the contents of the list
 * and redraws the banner, and ImageHolder carries each ImageView through the recycler.
 */
package com.taldeza.dv.activitys.devmanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnelor.cameralib.oem.GlobalOem;
import com.selnelor.cameralib.utils.LogHelper;
import com.youth.banner.adapter.BannerAdapter;
import com.prirolix.base.bean.DataBean;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<DataBean, ImageHolder> {

    /**
     * Context passed to every Glide load; the adapter keeps it for its whole lifetime.
     */
    private Context mContext;

    public BannerImageAdapter(List<DataBean> data, Context mContext) {
        super(data);
        this.mContext = mContext;
    }

    /**
     * Clears and refills the inherited list instead of replacing it, so the base adapter keeps the
     * same list object. An empty list leaves no pages, and a null list fails at size().
     */
    public void updateData(List<DataBean> data) {
        LogHelper.d("banner updateData..." + data.size());
        //这里的代码是核心，实现返回数据的更新，必须要调用这个方法清除之前的数据
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    // 创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 缩放方式由OEM配置决定
        imageView.setScaleType(GlobalOem.oem.getBannerScaleType());
        return new ImageHolder(imageView);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an item with imageUrl "" and a set imageRes
     * shows the bundled drawable.
     */
    @Override
    public void onBindView(ImageHolder holder, DataBean data, int position, int size) {
        LogHelper.d("BannerAdapter", "7654123 onBindView() ");
        if (!TextUtils.isEmpty(data.imageUrl)) {
            Glide.with(mContext)
                    .load(data.imageUrl)
                    .into(holder.imageView);
            LogHelper.d("7654123 banner 加载图片..." + data.imageUrl + " data.viewType " + data.viewType);

        } else {
            LogHelper.d("7654123 banner 加载默认图片..." + data.imageRes);
            Glide.with(mContext)
                    .load(data.imageRes)
                    .into(holder.imageView);
        }

    }

}
