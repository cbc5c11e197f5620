/*
 * Full-screen image browser. It takes the image list and the start index from intent extras, fills
 * a ViewPager with them and keeps a position label in step as the pages change.
 */
package com.example.sglm.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.sglm.R;

import java.util.List;

import org.rallazo.ViewPagerAdapter;
import org.tormerix.GoodsDetails;
import org.selrivo.BaseActivity;

public class GoodsPictureBrowsingActivity extends BaseActivity {

    private List<GoodsDetails.ImageGroup> detailsImgs;
    private ViewPager viewPager;
    private TextView tvPointer;
    /**
     * position is the caller's start index (default 0), and total is set only when the list is
     * non-empty.
     */
    private int position = 0, total;
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_picture_browsing);
        Intent intent = getIntent();
        detailsImgs = (List<GoodsDetails.ImageGroup>) intent.getSerializableExtra("view_page_list");
        position = intent.getIntExtra("view_page_position", 0);
        initView();
    }

    private void initView() {
        tvPointer = (TextView) findViewById(R.id.tv_goods_picture_browsing);//1.图片位置
        viewPager = (ViewPager) findViewById(R.id.vp_goods_picture_browsing);//2.图片ViewPager
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Zero-based page index plus one over the list size, e.g. the second of five
                // images shows 2/5.
                tvPointer.setText(position + 1 + "/" + total);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With a null or empty list no adapter is set and the label is left untouched.
        if (detailsImgs != null && detailsImgs.size() > 0) {
            total = detailsImgs.size();
            adapter = new ViewPagerAdapter(context, detailsImgs, null);
            viewPager.setAdapter(adapter);
            // The pager jumps to the requested image before the label is set, so both show the
            // same index.
            viewPager.setCurrentItem(position);
            tvPointer.setText(position + 1 + "/" + total);
        }
    }
}
