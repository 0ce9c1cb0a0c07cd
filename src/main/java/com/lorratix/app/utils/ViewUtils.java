/*
 * Static helpers for setting up common Android views: inflating layouts against the application
 * context, choosing a RecyclerView layout manager from a numeric type, reading screen width,
 * filling the title bar, empty-state and lesson header inside an activity, starting an
 * auto-cycling image banner, and binding a MagicIndicator tab strip to a ViewPager. bannerInit
 * stores its banner list in a static field that one shared click listener reads later, so the most
 * recent bannerInit call decides where every banner tap leads. Views are looked up by fixed
 * resource ids, so each helper needs the caller's layout to contain the matching included layout.
 */
package com.lorratix.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.activity.LessonVideoActivity;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.WebActivity;
import com.lorratix.app.bean.Lesson;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.fragments.AnswerListFragment;
import com.lorratix.app.fragments.CommonLessonListFragment;
import com.lorratix.app.views.BlurTransformation;
import com.lorratix.app.views.FullyLinearLayoutManager;
import com.lorratix.app.views.ImageCycleView;
import com.lorratix.app.views.SpaceItemDecoration;
import com.lorratix.app.views.StartView;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ViewUtils {

    /**
     * Inflates with no parent, so root layout params in the XML have nothing to resolve against.
     */
    public static View inflate(int sourceId) {
        return inflate(sourceId, null);
    }

    /**
     * Inflation uses the application context rather than an activity, and attachToRoot is false,
     * so the parent only supplies layout params and the caller must add the returned view itself.
     */
    public static View inflate(int sourceId, ViewGroup viewGroup) {
        return LayoutInflater.from(MyApplication.getContext()).inflate(sourceId, viewGroup, false);
    }

    /**
     * type selects the layout: 1 a full vertical list with nested scrolling off, 2 a single
     * horizontal row, 3 two horizontal rows, 4 a vertical list that does not scroll by itself, 5 a
     * two-column vertical grid with spacing 32; any other value leaves the RecyclerView unchanged.
     */
    public static void recyclerViewInit(Context context, RecyclerView recyclerView, int type) {
        switch (type) {
            case 1:
                FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(context);
                // The staggered grid constant is used here on a linear manager; it has the same
                // value as the linear VERTICAL orientation.
                linearLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
                linearLayoutManager.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(linearLayoutManager);
                // With nested scrolling off, the list leaves scrolling to an enclosing scroll
                // container.
                recyclerView.setNestedScrollingEnabled(false);
                break;
            case 2:
                // Fixed size tells RecyclerView that adapter content changes do not change its own
                // size, so it skips a full relayout.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.HORIZONTAL));
                break;
            case 3:
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.HORIZONTAL));
                break;
            case 4:
                recyclerView.setHasFixedSize(true);
                // Decorations accumulate, so running case 4 or 5 twice on the same RecyclerView
                // adds a second SpaceItemDecoration.
                recyclerView.addItemDecoration(new SpaceItemDecoration(0));
                recyclerView.setNestedScrollingEnabled(false);
                LinearLayoutManager manager = new LinearLayoutManager(context) {
                    // Returning false turns off the list's own vertical scrolling.
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                manager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                break;
            case 5:
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                        StaggeredGridLayoutManager.VERTICAL));
                recyclerView.addItemDecoration(new SpaceItemDecoration(32));
                break;
        }
    }

    /**
     * Returns 0 for a null context; otherwise the default display's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        if (context == null) {
            return screenWidth;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Reads the width through the activity's own window manager; unlike getScreenWidth it has no
     * null check.
     */
    public static int getWidth(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Expects an included layout with id title containing rl_title_back and tv_title_title;
     * tapping the back area finishes the activity.
     */
    public static void titleInit(final Activity activity, String name) {

        RelativeLayout title_back = (RelativeLayout) activity.findViewById(R.id.title).findViewById(R.id.rl_title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        TextView title_title = (TextView) activity.findViewById(R.id.title).findViewById(R.id.tv_title_title);
        title_title.setText(name);
    }

    /**
     * Below KitKat nothing changes; from KitKat the translucent status flag is cleared, and from
     * Lollipop the window draws its own status bar background in white.
     */
    public static void titleTrans(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.WHITE);
            }
        }
    }


    /**
     * The refresh layout is optional; the nodata view is shown and tv_nodata gets the message
     * whether or not one is passed.
     */
    public static void nodataInit(final Activity activity, String name, SwipeRefreshLayout swipeLayout) {

        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.GONE);
        }
        activity.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        TextView nodata = (TextView) activity.findViewById(R.id.tv_nodata);
        nodata.setText(name);
    }

    /**
     * Looks up a resource of type id by name in this package; getIdentifier returns 0 when no such
     * name exists.
     */
    public static int getResource(Context context, String resourceImageName) {
        int resId = context.getResources().getIdentifier(resourceImageName, "id", context.getPackageName());
        return resId;
    }

    /**
     * Fills the lesson header inside lesson_title from a downloaded lesson record; tapping the
     * info area opens the lesson video through CheckUtils with mode 3.
     */
    public static void initLessonTitle(final Activity activity, final DownloadLessonInfo lessonInfo) {

        RelativeLayout rl_lessonInfo = (RelativeLayout) activity.findViewById(R.id.lesson_title).findViewById(R.id.rl_lessonTitle_lessonInfo);
        rl_lessonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckUtils.toLessonVideoActivity(activity, lessonInfo.getCourseId(),
                        lessonInfo.getLessonName(), 3);
            }
        });
        ImageView iv_lessonImg = (ImageView) activity.findViewById(R.id.lesson_title).findViewById(R.id.iv_lessonTitle_lessonImg);
        Glide.with(activity).load(lessonInfo.getCourseCover()).into(iv_lessonImg);
        TextView tv_lessonName = (TextView) activity.findViewById(R.id.lesson_title).findViewById(R.id.tv_lessonTitle_lessonName);
        tv_lessonName.setText(lessonInfo.getLessonName());
        StartView sv_stars = (StartView) activity.findViewById(R.id.lesson_title).findViewById(R.id.sv_lessonTitle_stars);
        // The average score is halved before conversion, so a score of 8 becomes 4 before
        // CommonUtil.floatToInt sets the star count.
        sv_stars.setStartCount(CommonUtil.floatToInt(lessonInfo.getAverageScore() / 2));
        TextView tv_number = (TextView) activity.findViewById(R.id.lesson_title).findViewById(R.id.tv_lessonTitle_number);
        tv_number.setText(String.valueOf(lessonInfo.getEvaluateNum()));
        TextView tv_teacher = (TextView) activity.findViewById(R.id.lesson_title).findViewById(R.id.tv_lessonTitle_teacher);
        tv_teacher.setText(lessonInfo.getTeacherName());
        ImageView iv_lessonTitleBack = (ImageView) activity.findViewById(R.id.lesson_title).findViewById(R.id.iv_lessonTitle_back);
        // The same cover is loaded twice: sharp in the thumbnail, and blurred through
        // BlurTransformation as the header background.
        Glide.with(activity).load(lessonInfo.getCourseCover()).transform(new BlurTransformation(activity)).into(iv_lessonTitleBack);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        // Tints the blurred background with the transparent_70 colour so the text above stays
        // readable.
        iv_lessonTitleBack.setColorFilter(activity.getResources().getColor(R.color.transparent_70));
    }

    /**
     * Click targets from the latest bannerInit call, read by position in mAdCycleViewListener.
     */
    private static ArrayList<Lesson.LessonData.Banner> imageCycleViewBanners;

    /**
     * banner is handed to the cycle view as its image list, while banners supplies the click
     * target for the same position, so the two lists must line up index for index.
     */
    public static void bannerInit(View view, ArrayList<Lesson.LessonData.Banner> banners, ArrayList<String> banner, SwipeRefreshLayout swipeRefreshLayout) {

        ImageView iv_shadow = (ImageView) view.findViewById(R.id.banner).findViewById(R.id.iv_shadow);
        // bringToFront keeps the shadow image drawn above the cycling banner.
        iv_shadow.bringToFront();
        ImageCycleView icv_banner = (ImageCycleView) view.findViewById(R.id.banner).findViewById(R.id.icv_banner);
        imageCycleViewBanners = banners;
        if (swipeRefreshLayout != null) {
            // The flag the cycle view reports goes straight to setEnabled on the refresh layout,
            // letting the banner switch pull-to-refresh on and off during its own touches.
            icv_banner.setOnViewPagerTouchListener(new ImageCycleView.OnViewPagerTouchListener() {
                @Override
                public void swipeLayoutCant(boolean cant) {
                    swipeRefreshLayout.setEnabled(cant);
                }
            });
        }
        icv_banner.setImageResources(banner, mAdCycleViewListener);
        icv_banner.startImageCycle();
    }


    /**
     * One static listener serves every banner; it reads imageCycleViewBanners at click time rather
     * than keeping its own copy.
     */
    private static ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {

            // Type 1 opens LessonVideoActivity with the content as lessonId and bannerType "1";
            // any other type opens the content as a URL in WebActivity.
            if (imageCycleViewBanners.get(position).type == 1) {

                Intent intent = new Intent(MyApplication.getContext(), LessonVideoActivity.class);
                intent.putExtra("lessonId", imageCycleViewBanners.get(position).content);
                intent.putExtra("bannerType", "1");
                // The activity is started from the application context rather than an activity,
                // which requires FLAG_ACTIVITY_NEW_TASK; EXCLUDE_FROM_RECENTS keeps that task out
                // of the recent apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                MyApplication.getContext().startActivity(intent);
            } else {

                Intent intent = new Intent(MyApplication.getContext(), WebActivity.class);
                intent.putExtra("url", imageCycleViewBanners.get(position).content);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                MyApplication.getContext().startActivity(intent);
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {

            // Glide is given the application context, so these loads are not tied to any
            // activity's lifecycle.
            Glide.with(MyApplication.getContext()).load(imageURL).into(imageView);
        }
    };

    /**
     * With type 1 the tabs share the width evenly and a click refreshes a
     * CommonLessonListFragment; any other type refreshes an AnswerListFragment. fragments must
     * match tabTitles index for index and hold the right class, or the cast on click fails.
     */
    public static void initTabs(final String[] tabTitles, final ViewPager viewPager, final MagicIndicator tabs, final int type, final ArrayList<Fragment> fragments) {

        CommonNavigator navigator = new CommonNavigator(MyApplication.getContext());
        // Pivot 0.65 sets where across the strip the selected tab settles when the navigator
        // scrolls.
        navigator.setScrollPivotX(0.65f);
        if (type == 1) {
            navigator.setAdjustMode(true);
        }

        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null title array yields no tabs.
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setNormalColor(Color.parseColor("#cccccc"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#666666"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click both switches the page and refreshes that tab's fragment; a
                        // swipe only changes the page, because the page listener below just
                        // forwards events to the indicator.
                        viewPager.setCurrentItem(index);
                        if (type == 1) {
                            CommonLessonListFragment commonLessonListFragment = (CommonLessonListFragment) fragments.get(index);
                            commonLessonListFragment.refresh();
                        } else {
                            AnswerListFragment answerListFragment = (AnswerListFragment) fragments.get(index);
                            answerListFragment.refresh();
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // Only one colour is given, so the indicator line keeps that colour on every tab.
                indicator.setColors(Color.parseColor("#ff9e4d"));
                return indicator;
            }
        });

        tabs.setNavigator(navigator);
        // Forwarding each ViewPager callback to the MagicIndicator lets the tab highlight and line
        // follow swipes, which only works once setNavigator has attached the navigator.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                tabs.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tabs.onPageScrollStateChanged(state);
            }
        });
    }
}
