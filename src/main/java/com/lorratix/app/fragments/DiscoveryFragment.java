/*
 * Shows a discovery screen with a clickable image carousel above a paged list of information
 * items, and each entry opens in WebActivity. loadData requests the carousel through the inherited
 * callBack. initSuccessView reads the inherited tData banner result and then loads the first page
 * of the list. Pull-to-refresh reloads both, through getList(true) and getAnalysis. Load-more
 * calls getList(false), which appends to the shared informationList, and that list's size sets the
 * next page number. getSuccessView inflates the layout and caches the views that the other methods
 * use, so it has to run before them.
 */
package com.lorratix.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorratix.app.R;
import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.activity.WebActivity;
import com.lorratix.app.bean.Banner;
import com.lorratix.app.bean.Discovery;
import com.lorratix.app.utils.CommonUtil;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.ImageCycleView;
import com.lorratix.app.views.adapters.DiscoveryListAdapter;
import com.lorratix.baselib.base.BaseThreadFragment;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HasMoreStatus;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.ui.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 发现页面
 */
public class DiscoveryFragment extends BaseThreadFragment<Banner> {

    /**
     * Root of the inflated layout; the banner code looks up the carousel and its shadow inside it.
     */
    private View view;
    /**
     * Current carousel entries, indexed by the position passed to onImageClick; replaced each time
     * banners load.
     */
    private ArrayList<Banner.BannerData.BannerInfo> banners;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout srl_discovery_refresh;
    private RecyclerView list;
    private AppBarLayout apl_discovery_top;
    private TextView tv_discovery_title;
    /**
     * 广告的数据
     */
    private ArrayList<String> bannerImgs;

    /**
     * Rebuilt on every refresh, so load-more callbacks always talk to the adapter bound to the
     * list.
     */
    private DiscoveryListAdapter discoveryListAdapter;
    /**
     * All list items loaded so far. A refresh replaces it and load-more appends to it, and its
     * size picks the next page to request.
     */
    private ArrayList<Discovery.DiscoveryData.DiscoveryInfo> informationList;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLoginStatusFailed() {

    }

    /**
     * Fetches the carousel with the common request parameters; the Banner result goes to the
     * inherited callBack, not to a local handler.
     */
    @Override
    protected void loadData() {
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        getHttpHelper().clazz(Banner.class)
            .url("http://i2.app-host.example/api/bskgk/v2/info/carousel")
            .params(commonParamsMap)
            .callback(callBack)
            .build()
            .execute();
    }

    /**
     * 点击广告时监听
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            // Only jumpType 1 reacts to a tap, opening the entry's content URL in WebActivity;
            // other values do nothing.
            if (banners.get(position).jumpType == 1) {
                Intent intent = new Intent(MyApplication.getContext(), WebActivity.class);
                intent.putExtra("url", banners.get(position).content);
                intent.putExtra("title", "资讯");
                // NEW_TASK is needed because the activity is started from the application context
                // rather than an Activity; EXCLUDE_FROM_RECENTS keeps it out of the recent-apps
                // list.
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(intent);
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Glide is given the application context, so the load follows the application
            // lifecycle rather than this fragment's.
            Glide.with(MyApplication.getContext())
                .load(imageURL)
                .into(imageView);
        }
    };

    @Override
    public void initSuccessWidget() {

    }

    @Override
    public void initListener() {

        // A pull reloads page 1 of the list and the carousel together; the title tap below reloads
        // only the list.
        srl_discovery_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(true);
                getAnalysis();
            }
        });

        list.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only once scrolling stops, so pull-to-refresh stays off unless item 0 is
                // visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 第一个条目可见时才允许下拉刷新
                    if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        srl_discovery_refresh.setEnabled(true);
                    } else {
                        srl_discovery_refresh.setEnabled(false);
                    }
                }
            }
        });

        tv_discovery_title.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getList(true);
            }
        });
    }

    @Override public void initSuccessView() {
        // A null or empty carousel hides the whole top app bar.
        if(tData.result.infoCarouselList == null || tData.result.infoCarouselList.size() <= 0 ){
            apl_discovery_top.setVisibility(View.GONE);
        }else {
            banners = tData.result.infoCarouselList;
            bannerImgs = new ArrayList<String>();
            for(int i = 0 ; i<banners.size();i++){
                bannerImgs.add(banners.get(i).carouselPic);
            }
            // bringToFront moves the shadow above its siblings in its parent, so it draws over the
            // carousel images.
            ImageView iv_shadow = (ImageView)view.findViewById(R.id.banner).findViewById(R.id.iv_shadow);
            iv_shadow.bringToFront();
            ImageCycleView icv_banners = (ImageCycleView) view.findViewById(R.id.banner).findViewById(R.id.icv_banner);
            // While the user drags the carousel, refresh is turned on only when it reports the
            // scroll edge, so horizontal swipes don't start a refresh.
            if (srl_discovery_refresh != null) {
                icv_banners.setOnViewPagerTouchListener(new ImageCycleView.OnViewPagerTouchListener() {
                    @Override
                    public void swipeLayoutCant(boolean isScrollEdge) {
                        srl_discovery_refresh.setEnabled(isScrollEdge);
                    }
                });
            }
            // Carousel image URLs are passed in the same order as banners, so a click position
            // maps straight back to its entry.
            icv_banners.setImageResources(bannerImgs, mAdCycleViewListener);
            icv_banners.startImageCycle();
        }

        // init SwipeRefreshLayout
        srl_discovery_refresh.setColorSchemeColors(getResources().getColor(R.color.yellow_FFBC42));

        // init list
        linearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(linearLayoutManager);
        // The first page is loaded only after the layout manager is set, and the scroll listener
        // relies on that same manager.
        getList(true);
    }

    @Override
    public View getSuccessView() {
        // Caches every view the listeners and callbacks touch; they would fail if used before this
        // runs.
        view = CommonUtil.inflateView(getActivity(), R.layout.fragment_discovery);
        srl_discovery_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_discovery_refresh);
        apl_discovery_top = (AppBarLayout) view.findViewById(R.id.apl_discovery_top);
        list = (RecyclerView) view.findViewById(R.id.rv_discovery_list);
        tv_discovery_title = (TextView) view.findViewById(R.id.tv_discovery_title);
        return view;
    }

    /**
     * 一次加载20条。加载更多时，如果已有条数是20的倍数，则请求下20条数据；
     * 否则或下一个请求中没有数据时，在列表显示没有更多的状态
     */
    private void getList(boolean refreshState) {
        // 首次加载或者刷新时加载，数据加载中显示refresh
        if (refreshState) {
            // The spinner shows only for first load or refresh; a load-more shows its status in
            // the adapter instead.
            srl_discovery_refresh.setRefreshing(true);
        }
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        // Page size 20 must match the /20 and %20 arithmetic used to work out the next page and
        // whether more may exist.
        commonParamsMap.put("pageSize", "20");
        if (refreshState) {
            commonParamsMap.put("pageNum", "1");
        } else {
            // Next page is size/20+1, e.g. 40 items gives page 3. A list of 20 that gets a full
            // page of 20 asks for page 3 next.
            commonParamsMap.put("pageNum", String.valueOf(informationList.size() / 20 + 1));
        }
        HttpHelper.newTaskBuilder(getContext())
            .url("http://i2.app-host.example/api/bskgk/v2/info")
            .params(commonParamsMap)
            .clazz(Discovery.class)
            .method(HttpMethod.POST)
            .threadType(ThreadType.MAIN_THREAD)
            .dataMode(DataMode.DATA_FROM_NET)
            .callback(new RequestCallBack<Discovery>() {
                @Override
                public void onSuccess(Discovery discovery) {
                    // A refresh drops earlier pages and builds a new adapter in HAS_MORE mode over
                    // the fresh list.
                    if (refreshState) {
                        srl_discovery_refresh.setRefreshing(false);
                        informationList = discovery.result.informationList;
                        discoveryListAdapter = new DiscoveryListAdapter(getActivity(),
                            BaseRecyclerAdapter.MODE.HAS_MORE, new BaseRecyclerAdapter.OnLoadMoreCallBack() {
                            @Override
                            public void onLoadMore() {
                                // 如果已有条数是20的倍数，则再次请求
                                if (informationList.size() % 20 == 0) {
                                    getList(false);
                                } else {
                                    // 否则没有更多了
                                    discoveryListAdapter.refreshLoadMoreStatus(HasMoreStatus.NO_MORE);
                                }
                            }
                        });
                        // 设定数据源
                        discoveryListAdapter.setData(informationList);
                        // 把adapter和rcv建立联系
                        list.setAdapter(discoveryListAdapter);
                        discoveryListAdapter.setOnItemClickLitener(new DiscoveryListAdapter.OnItemClickLitener() {
                            // Reads informationList at tap time, so items appended by load-more
                            // open correctly too.
                            @Override public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("title", "资讯");
                                intent.putExtra("url", informationList.get(position).info_url);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Appends only after a first page has loaded; an empty page marks the list
                        // as finished.
                        if (informationList != null) {
                            if (discovery.result.informationList.size() > 0) {
                                informationList.addAll(discovery.result.informationList);
                                discoveryListAdapter.setData(informationList);
                                discoveryListAdapter.notifyDataSetChanged();
                            } else {
                                discoveryListAdapter.refreshLoadMoreStatus(HasMoreStatus.NO_MORE);
                            }
                        }
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    // Error code 100 is first passed to NetUtils.loginError; the message is
                    // toasted whatever the code.
                    if (errorCode == 100) {
                        NetUtils.loginError(getActivity());
                    }
                    CustomToast.showToast(getContext(), msg);
                    // On failure a refresh just stops its spinner, while a load-more marks the
                    // footer LOAD_FAILED.
                    if (refreshState) {
                        srl_discovery_refresh.setRefreshing(false);
                    } else {
                        discoveryListAdapter.refreshLoadMoreStatus(HasMoreStatus.LOAD_FAILED);
                    }
                }

                @Override
                public void onNetError() {
                    // Same split as onFail but with no toast and no login handling.
                    if (refreshState) {
                        srl_discovery_refresh.setRefreshing(false);
                    } else {
                        discoveryListAdapter.refreshLoadMoreStatus(HasMoreStatus.LOAD_FAILED);
                    }
                }
            }).build().execute();
    }

    /**
     * 获取轮播广告
     */
    private void getAnalysis() {
        Map<String, String> commonParamsMap = NetUtils.getCommonParamsMap();
        HttpHelper.newTaskBuilder(getContext())
            .url("http://i2.app-host.example/api/bskgk/v2/info/carousel")
            .params(commonParamsMap)
            .clazz(Banner.class)
            .method(HttpMethod.POST)
            .threadType(ThreadType.MAIN_THREAD)
            .dataMode(DataMode.DATA_FROM_NET)
            .callback(new RequestCallBack<Banner>() {
                @Override
                public void onSuccess(Banner tData) {
                    // Same banner setup as initSuccessView, and it runs on every pull-to-refresh.
                    if(tData.result.infoCarouselList == null || tData.result.infoCarouselList.size() <= 0 ){
                        apl_discovery_top.setVisibility(View.GONE);
                    }else {
                        // Shows the bar again in case an earlier empty result hid it.
                        apl_discovery_top.setVisibility(View.VISIBLE);
                        banners = tData.result.infoCarouselList;
                        bannerImgs = new ArrayList<String>();
                        for(int i = 0 ; i<banners.size();i++){
                            bannerImgs.add(banners.get(i).carouselPic);
                        }
                        ImageView iv_shadow = (ImageView)view.findViewById(R.id.banner).findViewById(R.id.iv_shadow);
                        iv_shadow.bringToFront();
                        ImageCycleView icv_banners = (ImageCycleView) view.findViewById(R.id.banner).findViewById(R.id.icv_banner);
                        if (srl_discovery_refresh != null) {
                            icv_banners.setOnViewPagerTouchListener(new ImageCycleView.OnViewPagerTouchListener() {
                                @Override
                                public void swipeLayoutCant(boolean isScrollEdge) {
                                    srl_discovery_refresh.setEnabled(isScrollEdge);
                                }
                            });
                        }
                        icv_banners.setImageResources(bannerImgs, mAdCycleViewListener);
                        icv_banners.startImageCycle();
                    }
                }

                // Failed carousel loads are ignored, so the banner keeps whatever it showed
                // before.
                @Override
                public void onFail(int errorCode, String msg) {

                }

                @Override
                public void onNetError() {

                }
            })
            .build()
            .execute();
    }
}
