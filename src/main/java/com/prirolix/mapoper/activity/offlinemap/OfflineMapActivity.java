/*
 * Builds a two-page screen around OfflineMapManager. The first page is an expandable list of
 * provinces and their cities, where tapping a city starts its download. The second page lists the
 * cities already downloaded. The activity is the manager's listener, so every download or remove
 * callback refreshes the adapters, and each row is rebuilt from the manager's city objects on
 * redraw. The pager and the two tab labels are kept in step through selectTab, and the manager is
 * destroyed with the activity.
 */
package com.prirolix.mapoper.activity.offlinemap;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.prirolix.mapoper.databinding.OfflineDownloadedListBinding;
import com.prirolix.mapoper.databinding.OfflineMapLayoutBinding;
import com.prirolix.mapoper.databinding.OfflineProvinceListviewBinding;
import com.prirolix.mapoper.databinding.OfflinemapChildBinding;
import com.prirolix.mapoper.databinding.OfflinemapGroupBinding;

import java.util.List;
import java.util.Locale;

/**
 * 高德离线地图：第一页按省份列出城市，点城市下载；第二页为已下载的城市。
 */
public class OfflineMapActivity extends AppCompatActivity implements OfflineMapManager.OfflineMapDownloadListener {
    private OfflineMapLayoutBinding binding;
    /**
     * Created in onCreate with this activity as its listener, and needed by both adapters and by
     * the click handler.
     */
    private OfflineMapManager amapManager;
    /**
     * Read once in onCreate; the province adapter shows this list, while the city objects inside
     * it supply the current progress when rows are redrawn.
     */
    private List<OfflineMapProvince> provinceList;
    private ProvinceAdapter provinceAdapter;
    private DownloadedAdapter downloadedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OfflineMapLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Passing this activity as the listener routes the download callbacks to onDownload,
        // onCheckUpdate and onRemove below.
        amapManager = new OfflineMapManager(this, this);
        provinceList = amapManager.getOfflineMapProvinceList();

        OfflineProvinceListviewBinding provinceBinding = OfflineProvinceListviewBinding.inflate(getLayoutInflater());
        provinceAdapter = new ProvinceAdapter();
        provinceBinding.provinceDownloadList.setAdapter(provinceAdapter);
        provinceBinding.provinceDownloadList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The download is requested by the city's name; returning true marks the click as
                // consumed.
                amapManager.downloadByCityName(provinceAdapter.getChild(groupPosition, childPosition).getCity());
                return true;
            }
        });

        OfflineDownloadedListBinding downloadedBinding = OfflineDownloadedListBinding.inflate(getLayoutInflater());
        downloadedAdapter = new DownloadedAdapter();
        downloadedBinding.downloadedMapList.setAdapter(downloadedAdapter);

        // The two pages are built once and reused, so instantiateItem attaches the same view
        // objects each time.
        final View[] pages = {provinceBinding.getRoot(), downloadedBinding.getRoot()};
        binding.contentViewpage.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page view is also its own key object, so identity is the match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the page view without discarding it; it is attached again when the page
                // returns.
                container.removeView((View) object);
            }
        });
        binding.contentViewpage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab labels in step with swipes as well as with label taps.
                selectTab(position);
            }
        });
        binding.downloadListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.contentViewpage.setCurrentItem(0);
            }
        });
        binding.downloadedListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.contentViewpage.setCurrentItem(1);
            }
        });
        binding.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // No page-change event fires for the first page, so the first tab is marked by hand.
        selectTab(0);
    }

    private void selectTab(int position) {
        binding.downloadListText.setSelected(position == 0);
        binding.downloadedListText.setSelected(position == 1);
    }

    @Override
    public void onDownload(int status, int completeCode, String name) {
        // Both lists are redrawn because progress shows on the province page and finished cities
        // appear on the downloaded page.
        provinceAdapter.notifyDataSetChanged();
        downloadedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        // Only the downloaded list can change when a map is removed.
        downloadedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (amapManager != null) {
            amapManager.destroy();
        }
    }

    /**
     * 城市一行：名称、大小、下载状态
     */
    private View cityView(OfflineMapCity city, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and only inflates a new one otherwise.
        OfflinemapChildBinding child = convertView == null
                ? OfflinemapChildBinding.inflate(getLayoutInflater(), parent, false)
                : OfflinemapChildBinding.bind(convertView);
        child.name.setText(city.getCity());
        // Bytes to megabytes: 52428800 becomes "50.00 M"; Locale.US keeps the decimal point as a
        // dot whatever the device language.
        child.nameSize.setText(String.format(Locale.US, "%.2f M", city.getSize() / 1024f / 1024f));
        child.downloadProgressStatus.setText(city.getState() == OfflineMapStatus.SUCCESS
                ? "100%" : city.getcompleteCode() + "%");
        return child.getRoot();
    }

    private class ProvinceAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return provinceList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return provinceList.get(groupPosition).getCityList().size();
        }

        @Override
        public OfflineMapProvince getGroup(int groupPosition) {
            return provinceList.get(groupPosition);
        }

        @Override
        public OfflineMapCity getChild(int groupPosition, int childPosition) {
            return provinceList.get(groupPosition).getCityList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Not unique across groups, which is allowed because hasStableIds returns false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OfflinemapGroupBinding group = convertView == null
                    ? OfflinemapGroupBinding.inflate(getLayoutInflater(), parent, false)
                    : OfflinemapGroupBinding.bind(convertView);
            group.groupText.setText(getGroup(groupPosition).getProvinceName());
            // The arrow turns by 90 degrees while its province is expanded.
            group.groupImage.setRotation(isExpanded ? 90 : 0);
            return group.getRoot();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return cityView(getChild(groupPosition, childPosition), convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must be true, or the child click listener that starts downloads would not be called.
            return true;
        }
    }

    private class DownloadedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Asks the manager on every call, so the count follows downloads and removals without
            // a separate copy to keep in sync.
            return amapManager.getDownloadOfflineMapCityList().size();
        }

        @Override
        public OfflineMapCity getItem(int position) {
            // Read again from the manager, so positions match the count reported by getCount at
            // the same moment.
            return amapManager.getDownloadOfflineMapCityList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return cityView(getItem(position), convertView, parent);
        }
    }
}
