/*
 * setDatas stores an activity, a picture list and a start index. setShowDown then builds a
 * full-screen dialog in code: a ViewPager over the pictures with an n/total counter at the bottom.
 * Each page is an ImageView loaded through Universal Image Loader; a tap dismisses the dialog and
 * a long press opens setSaveDialog for that page's url. Saving loads the image again as a bitmap,
 * inserts it into the media store and reports the outcome in a toast.
 */
package com.u1city.module.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.u1city.module.model.BaseModel;
import com.u1city.module.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of a set of pictures, opened at the tapped one: swipe between them, tap to
 * close, long-press to save. The save dialog also serves single pictures.
 */
public class MagnifyImageSaveTool {

    private Activity activity;
    /**
     * Never null: setDatas replaces a null list with an empty one, which setShowDown treats as
     * nothing to show.
     */
    private List<BaseModel> pictures = new ArrayList<BaseModel>();
    private int startIndex;

    public void setDatas(Activity activity, List<BaseModel> pictures, int startIndex) {
        this.activity = activity;
        this.pictures = pictures == null ? new ArrayList<BaseModel>() : pictures;
        this.startIndex = startIndex;
    }

    /** Opens the viewer over the screen, starting at the picture of setDatas' index. */
    public void setShowDown(View anchor) {
        // Nothing opens if setDatas was not called first or the list has no pictures.
        if (activity == null || pictures.isEmpty()) {
            return;
        }
        // Declared final so that the page click listeners can close it.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        ViewPager pager = new ViewPager(activity);
        final TextView counter = new TextView(activity);
        counter.setTextColor(Color.WHITE);
        // The bottom padding, in raw pixels, lifts the counter off the screen edge.
        counter.setPadding(0, 0, 0, 40);
        root.addView(pager);
        root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final String url = pictures.get(position).getPicUrl();
                ImageView iv = new ImageView(activity);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // When the image loader has never been initialised, loading is skipped and the
                // page stays blank.
                if (ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().displayImage(url, iv);
                }
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Saves this page's url, captured when the page was built.
                        setSaveDialog(activity, url);
                        return true;
                    }
                });
                // The page view must be added to the container here; destroyItem removes it when
                // the pager drops the page.
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is zero-based and the counter one-based: page 0 of 5 reads 1/5.
                counter.setText((position + 1) + "/" + pictures.size());
            }
        });
        // Clamps the start index into the list: with 5 pictures, 7 becomes 4 and -2 becomes 0.
        int start = Math.max(0, Math.min(startIndex, pictures.size() - 1));
        pager.setCurrentItem(start);
        // A new pager already sits at page 0, so setCurrentItem(0) reports no page change; setting
        // the text directly covers that case.
        counter.setText((start + 1) + "/" + pictures.size());
        dialog.setContentView(root);
        dialog.show();
    }

    /** Asks whether to save the picture at url to the gallery, and saves it. */
    public void setSaveDialog(final Activity activity, final String url) {
        // The first entry saves; the second entry, like dismissing the dialog, does nothing.
        new AlertDialog.Builder(activity).setItems(new String[] {"保存图片", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    save(activity, url);
                }
            }
        }).show();
    }

    private void save(final Activity activity, String url) {
        // Without an initialised loader the bitmap cannot be fetched, so the failure toast shows
        // at once.
        if (!ImageLoader.getInstance().isInited()) {
            ToastUtil.showToast(activity, "保存失败");
            return;
        }
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // insertImage returns the new entry's URI string, or null when the insert fails;
                // the current time makes each title distinct.
                String saved = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                        activity.getContentResolver(), bitmap, "picture_" + System.currentTimeMillis(), null);
                // A null bitmap and a failed insert both end in the failure toast.
                ToastUtil.showToast(activity, saved == null ? "保存失败" : "图片已保存到相册");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtil.showToast(activity, "保存失败");
            }
        });
    }
}
