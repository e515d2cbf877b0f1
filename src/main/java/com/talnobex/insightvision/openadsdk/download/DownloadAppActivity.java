/*
 * Shows a dialog that describes an app offered for download and lets the user download, pause,
 * resume, install or open it. handleIntent reads a serializable IDataFilter from the launch
 * extras, looks up its DownloadTask in DownloadManager and registers this activity as a download
 * listener. Callbacks that change the screen post numbered messages to handler, and handleMessage
 * applies them to the button, the progress bar or the activity's lifecycle. currentPage holds the
 * shown page: 0 is the app summary, 1 to 3 are text or web detail pages, and the WebView only
 * exists 300 ms after the views. showPanel animates the dialog's height open, and hidePanel
 * animates it closed, with its listener calling finish.
 */
package com.talnobex.insightvision.openadsdk.download;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;


import cj.ad.ly.R;
import cj.mobile.wm.DownloadManager;

import com.talnobex.insightvision.openadsdk.image.IImageCallBack;
import com.talnobex.insightvision.openadsdk.image.util.ImageConfig;
import com.talnobex.insightvision.openadsdk.proxy.InsightProxy;
import com.talnobex.insightvision.openadsdk.utils.DimenUtil;

import h0.DownloadStateListener;
import h0.ScreenUtils;
import h0.ViewUtils;
import h0.ClickUtils;
import h0.AppUtils;
import h0.DownloadItem;
import h0.DownloadHandler;
import h0.DownloadTask;
import h0.Logger;
import h0.NetworkUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Acts as the click listener for its views, as the download state listener registered with
 * DownloadManager and as the message listener for handler, so all three kinds of events update the
 * same fields.
 */
public class DownloadAppActivity extends Activity implements View.OnClickListener, DownloadStateListener, DownloadHandler.MessageListener {

    /**
     * Set to the application object, not this activity, and used for toasts, screen size lookups,
     * image loading and launching the installed app.
     */
    public Context context;

    /** 一些布局信息 */
    public int screenWidth;
    public int screenHeight;
    /**
     * Target size of the content panel in pixels, recomputed by updateContentSize; dialogHeight is
     * also the start value of the close animation and the end value of the show animation.
     */
    public int dialogWidth = 0;
    public int dialogHeight = 0;

    /** 视图控件 */
    public RelativeLayout rootPanel;
    public RelativeLayout contentPanel;
    public TextView titleView;
    public View closeView;
    public View topSeparatorView;
    public ScrollView scrollContent;
    public View barrierView;

    /** 应用简介控件 */
    public RelativeLayout mainPanel;
    public ImageView logoView;
    public TextView appNameView;
    public TextView appDescView;
    public TextView appDetailView;
    public TextView functionDetailView;
    public TextView permissionDetailView;
    public TextView privacyDetailView;

    /** 详情页控件 */
    public RelativeLayout textDetailPanel;
    public TextView detailDescView;

    /** ProgressBar区域控件 */
    public View bottomSeparatorView;
    public LinearLayout bottomPanel;
    public TextView backLastStepView;
    public TextView normalDownloadButton;
    public ProgressBar progressBar;
    public TextView progressTextView;

    /** 展示详情网页的WebView */
    public WebView webView;
    /**
     * Weak reference whose referent is passed to the WebView constructor in initWebView.
     */
    public WeakReference<DownloadAppActivity> activityRef;

    /** 页面标识 */
    public int currentPage = -1;

    /** 标识 */
    public boolean forceDownload = false;
    /**
     * Taken from the bottomDownloadButton extra; when false the bottom bar is hidden on every page
     * change and no download listener is registered.
     */
    public boolean bottomDownloadEnabled = true;
    public DownloadHandler handler;
    /**
     * Main-looper handler used only for the delayed WebView creation; onDestroy clears its queue.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 动画 */
    public ValueAnimator showAnimator;
    /**
     * Kept in fields so onDestroy can cancel a running animation and drop its listeners.
     */
    public ValueAnimator closeAnimator;
    public ValueAnimator.AnimatorUpdateListener showListener;
    public ValueAnimator.AnimatorUpdateListener closeListener;

    /** 数据 */
    public DownloadTask downloadTask;
    /**
     * Download details of the current app, from dataFilter.getDownloadInfo(); non-null once
     * handleIntent has passed its checks, and read by every page.
     */
    public IDownloadInfoFilter appInfo;
    public IDataFilter dataFilter;
    /**
     * Logo snapshot passed to DownloadManager.startDownload; filled by the first successful
     * capture and reused afterwards.
     */
    public Bitmap cachedBitmap;
    /**
     * Cached summary lines from buildAppInfoText; an empty or null value means they are built
     * again on the next request.
     */
    public String cachedAppInfoText = "";
    /**
     * Event parameters, built once from the first non-null dataFilter given to reportEvent and
     * then extended by any extra parameters.
     */
    public HashMap<String, String> reportParams;

    /**
     * Order matters: views must exist before showPanel sizes contentPanel, and handleIntent fills
     * the page after the open animation has started. A failed check in handleIntent finishes the
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fanti_activity_download_app);
        context = InsightProxy.getApplication();
        handler = new DownloadHandler(this);

        // 初始化视图
        initViews();

        // 显示面板
        showPanel();

        // 处理Intent
        handleIntent(getIntent());

        // 窗口设置
        setupWindowFlags();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        // 根布局
        rootPanel = findViewById(R.id.rootPanel);
        contentPanel = findViewById(R.id.contentPanel);
        titleView = findViewById(R.id.title);
        closeView = findViewById(R.id.fanti_ad_close_view);
        topSeparatorView = findViewById(R.id.topSeparator);
        scrollContent = findViewById(R.id.scrollContent);

        // 应用简介主面板
        mainPanel = findViewById(R.id.mainPanel);
        logoView = findViewById(R.id.appLogo);
        appNameView = findViewById(R.id.appName);
        appDescView = findViewById(R.id.appDesc);
        appDetailView = findViewById(R.id.appDetail);
        functionDetailView = findViewById(R.id.functionDetail);
        privacyDetailView = findViewById(R.id.privacyDetail);
        permissionDetailView = findViewById(R.id.permissionDetail);

        // 详情页文本区域
        textDetailPanel = findViewById(R.id.textDetail);
        detailDescView = findViewById(R.id.detailDesc);

        // 下载区域
        bottomSeparatorView = findViewById(R.id.bottomSeparator);
        bottomPanel = findViewById(R.id.bottomPanel);
        backLastStepView = findViewById(R.id.backLastStep);
        normalDownloadButton = findViewById(R.id.normalAppDownload);
        progressBar = findViewById(R.id.downloadProgressBar);
        progressTextView = findViewById(R.id.downloadProgressText);
        barrierView = findViewById(R.id.barrier);

        // 设置点击事件
        ViewUtils.setClickListener(this,
                rootPanel,
                functionDetailView,
                permissionDetailView,
                privacyDetailView,
                normalDownloadButton,
                backLastStepView,
                closeView,
                contentPanel,
                progressTextView
        );

        // 初始化WebView
        mainHandler.postDelayed(() -> initWebView(), 300L);
    }

    /** 配置webView */
    private void initWebView() {
        // This runs 300 ms after initViews, so webView is null until then, and every use of
        // webView checks for null; a detail page shown before then is shown again below.
        activityRef = new WeakReference<>(DownloadAppActivity.this);
        // The WebView gets no parent here; showDetailPage attaches it to contentPanel when a web
        // page is shown.
        webView = new WebView(activityRef.get());
        // Height 0 with BELOW and ABOVE rules makes the WebView fill the space between the two
        // separators once it sits inside contentPanel.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                0
        );
        params.addRule(RelativeLayout.BELOW, R.id.topSeparator);
        params.addRule(RelativeLayout.ABOVE, R.id.bottomSeparator);
        webView.setVisibility(View.GONE);
        webView.setLayoutParams(params);
        initWebSettings();
        // Only pages 1 to 3 are shown again; page 0 never uses the WebView.
        if (currentPage > 0) showDetailPage(currentPage);
    }

    /**
     * 配置WebView设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebSettings() {
        WebSettings settings = webView.getSettings();
        // An exception from any setting is swallowed, so the settings after it are skipped, but
        // the user agent, clients and blank page below still apply.
        try {
            settings.setJavaScriptEnabled(true);
            // 将图片调整到适合webview的大小
            settings.setUseWideViewPort(true);
            // 缩放至屏幕的大小
            settings.setLoadWithOverviewMode(true);
            // 支持缩放
            settings.setSupportZoom(true);
            // 使用内置缩放控件
            settings.setBuiltInZoomControls(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(false);
            settings.setNeedInitialFocus(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } catch (Exception ignored) {
            // WebView设置异常
        }

        // The user agent is replaced only when InsightProxy returns a non-empty string; otherwise
        // the WebView's default stays.
        String userAgent = InsightProxy.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgent);
        }
        // Returning true cancels each navigation the page starts itself, such as a tapped link, so
        // only URLs passed to loadUrl are shown.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;  // 阻止默认行为
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundResource(R.color.fanti_ykn_elevated_primary_background);
        // Starts on a blank page so nothing shows until showDetailPage loads a real URL.
        webView.loadUrl("about:blank");
    }

    /**
     * Back does not finish at once; it runs the close animation, whose listener calls finish.
     */
    @Override
    public void onBackPressed() {
        hidePanel();
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // contentPanel is a registered listener with no branch below, so taps inside the dialog
        // are consumed and do nothing, while taps on rootPanel outside it close the dialog.
        int id = v.getId();

        if (id == R.id.rootPanel || id == R.id.fanti_ad_close_view) {
            // 关闭弹窗
            hidePanel();
            reportEvent("clickCloseDialog", dataFilter, null);
        } else if (id == R.id.functionDetail) {
            // 功能详情
            showPage(1);
        } else if (id == R.id.permissionDetail) {
            // 权限列表
            showPage(2);
        } else if (id == R.id.privacyDetail) {
            // 隐私政策
            showPage(3);
        } else if (id == R.id.normalAppDownload) {
            // 立即下载
            onDownloadButtonClick();
        } else if (id == R.id.backLastStep) {
            // 返回上一页
            showPage(0);
        } else if (id == R.id.downloadProgressText) {
            // 进度条文本
            clickProgressButton();
        }
    }

    /**
     * 处理点击进度条按钮
     */
    private void clickProgressButton() {
        // 检查任务是否存在且不是快速点击
        if (downloadTask == null || ClickUtils.isFastClick()) {
            return;
        }

        // The progress text works as a pause and resume toggle: a running task is stopped, and a
        // task in any other state is started again.
        if (downloadTask.isDownloading()) {
            // 暂停下载
            Logger.debug("DownloadAppActivity", "downloadTask.stop");
            downloadTask.stop();
            reportEvent("clickPauseDownload", dataFilter, null);
        } else {
            // 恢复下载
            Logger.debug("DownloadAppActivity", "downloadTask.resume");
            downloadTask.start();
            reportEvent("clickResumeDownload", dataFilter, null);
        }
    }

    /** 处理下载按钮点击逻辑 */
    public final void onDownloadButtonClick() {
        // Until handleIntent assigns a task, taps on the button do nothing.
        if (downloadTask == null) return;

        // The order is: downloaded and not installed goes to install, then installed goes to open,
        // else download, so the action follows the label of updateDownloadButton.
        if (downloadTask.isDownloaded() && !downloadTask.isInstalled()) {
            // 安装应用
            downloadTask.install();
            reportEvent("clickInstall", dataFilter, null);
        } else if (downloadTask.isInstalled()) {
            // 打开应用
            String packageName = (dataFilter != null && dataFilter.getDownloadInfo() != null) ? dataFilter.getDownloadInfo().getPackageName() : null;

            // The installed app is launched by package name when the download info has one;
            // otherwise a toast only says it is installed.
            if (!TextUtils.isEmpty(packageName)) {
                AppUtils.launchApp(context, packageName);
            } else {
                Toast.makeText(InsightProxy.getApplication(), "已安装该应用", Toast.LENGTH_SHORT).show();
            }
            reportEvent("clickInstalled", dataFilter, null);
        } else {
            // 下载应用
            if (!NetworkUtils.isAvailable()) {
                Toast.makeText(InsightProxy.getApplication(), "当前无网络，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            // Off Wi-Fi, with forceDownload set, or for a paused task, a start or resume event is
            // recorded before doDownload; on Wi-Fi a fresh task starts without one.
            if (!NetworkUtils.isWifi() || forceDownload || downloadTask.isPaused()) {
                // 直接开始或继续下载
                String event = downloadTask.isPaused() ? "clickResumeDownload" : "clickStartDownload";
                reportEvent(event, dataFilter, null);
                doDownload();
            } else {
                if (downloadTask != null) {
                    doDownload();
                }
            }
        }
    }

    /** 更新下载按钮状态 */
    public final void updateDownloadButton() {
        // States are checked from most to least final, so an installed task shows 已安装 even if its
        // file is still marked downloaded.
        if (downloadTask == null) return;

        String buttonText;

        if (downloadTask.isInstalled()) {
            // 已安装
            ViewUtils.setVisible(true, normalDownloadButton);
            ViewUtils.setVisible(false, progressBar, progressTextView);
            buttonText = "已安装";
        } else if (downloadTask.isDownloaded()) {
            // 待安装
            ViewUtils.setVisible(true, normalDownloadButton);
            ViewUtils.setVisible(false, progressBar, progressTextView);
            buttonText = "立即安装";
        } else if (downloadTask.isDownloading()) {
            // 下载中
            updateProgress();
            // While downloading, updateProgress hides this button and shows the progress bar, so
            // the label set here is not visible.
            buttonText = "立即下载";
        } else if (downloadTask.isPaused()) {
            // 暂停
            ViewUtils.setVisible(true, normalDownloadButton);
            ViewUtils.setVisible(false, progressBar, progressTextView);
            buttonText = "继续下载";
        } else {
            // 默认状态
            ViewUtils.setVisible(true, normalDownloadButton);
            ViewUtils.setVisible(false, progressBar, progressTextView);
            buttonText = "立即下载";
        }
        normalDownloadButton.setText(buttonText);
    }

    /**
     * 显示指定页面
     */
    public final void showPage(int pageIndex) {
        // Reselecting the shown page is ignored; currentPage starts at -1 and onNewIntent resets
        // it, so the first call after either always renders.
        if (currentPage == pageIndex) return;

        // The bottom bar's visibility is applied again from bottomDownloadEnabled on each page
        // switch.
        ViewUtils.setVisible(bottomDownloadEnabled, bottomPanel, bottomSeparatorView);
        currentPage = pageIndex;

        if (pageIndex == 0) {
            // 应用简介页
            titleView.setText("应用简介");
            ViewUtils.setVisible(true, mainPanel, scrollContent);
            if (webView != null) {
                ViewUtils.setVisible(false, textDetailPanel, webView, backLastStepView);
            }

            // Needs appInfo and dataFilter to be set, which holds when handleIntent calls this
            // after its null checks.
            loadAppIcon(appInfo.getAppIconUrl());
            appNameView.setText(appInfo.getAppName());

            // An empty title hides the description line instead of leaving a blank row.
            String desc = dataFilter.getTitle();
            appDescView.setText(desc);
            ViewUtils.setVisible(!TextUtils.isEmpty(desc), appDescView);

            // For example, a version and a developer but no update time give two lines, 版本号：… and
            // 开发者：…; with none of the three the view is hidden.
            String appInfo = buildAppInfoText(this.appInfo);
            appDetailView.setText(appInfo);
            ViewUtils.setVisible(!TextUtils.isEmpty(appInfo), appDetailView);

            // Resets the scroll so coming back from a detail page starts at the top.
            scrollContent.scrollTo(0, 0);
            updateDetailVisibility();
        } else {
            // 详情页
            showDetailPage(pageIndex);
        }
    }

    /** 显示详情页面内容 */
    public final void showDetailPage(int pageIndex) {
        // Page 1 always uses the text panel; pages 2 and 3 use the WebView only when their content
        // starts with http, so a plain-text permission list or privacy note shows as text.
        String content = "";
        String title = "";

        // 根据页面索引设置内容
        if (pageIndex == 1) {
            content = appInfo.getAppIntroduction();
            title = "功能介绍";
        } else if (pageIndex == 2) {
            content = appInfo.getAppPermissionInfo();
            title = "权限列表";
        } else if (pageIndex == 3) {
            content = appInfo.getAppPrivacyUrl();
            title = "隐私声明";
        }

        // 检查是否需要加载网页
        if ((pageIndex == 2 || pageIndex == 3) && content != null && content.startsWith("http")) {
            // 加载网页内容
            if (webView != null) {
                // Until the WebView exists only the title and the hidden scroll area change;
                // initWebView repeats this call once the WebView is built.
                webView.clearView();
            }
            if (webView != null) {
                ViewUtils.setVisible(true, backLastStepView, webView);
            }
            ViewUtils.setVisible(false, scrollContent);
            titleView.setText(title);
            if (webView != null && !TextUtils.isEmpty(content)) {
                // A view can have only one parent, so the WebView is detached from any earlier
                // parent before being added to contentPanel again.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                contentPanel.addView(webView);
                webView.loadUrl(content);
            }
        } else {
            // 显示文本内容
            ViewUtils.setVisible(true, textDetailPanel, scrollContent, backLastStepView);
            if (webView != null) {
                ViewUtils.setVisible(false, mainPanel, webView);
            }
            titleView.setText(title);
            // Null content leaves the previous text in detailDescView.
            if (content != null) {
                detailDescView.setText(content);
            }
            scrollContent.scrollTo(0, 0);
        }
    }

    /** 更新应用详情区域可见性 */
    private void updateDetailVisibility() {
        // Each entry is hidden when its content is empty, along with its separator where one
        // exists; permissionDetail has no separator here.
        if (TextUtils.isEmpty(appInfo.getAppIntroduction())) {
            findViewById(R.id.functionDetail_separator).setVisibility(View.GONE);
            functionDetailView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(appInfo.getAppPermissionInfo())) {
            permissionDetailView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(appInfo.getAppPrivacyUrl())) {
            findViewById(R.id.privacyDetail_separator).setVisibility(View.GONE);
            privacyDetailView.setVisibility(View.GONE);
        }
    }

    /** 构建应用信息文本 */
    public final String buildAppInfoText(IDownloadInfoFilter appInfo) {
        // The cached text is returned first, so a summary stays until handleIntent or onNewIntent
        // clears cachedAppInfoText.
        if (!TextUtils.isEmpty(cachedAppInfoText)) return cachedAppInfoText;
        // Null info gives an empty summary, which hides appDetailView.
        if (appInfo == null) return "";

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(this.appInfo.getAppVersion())) {
            builder.append("版本号：").append(this.appInfo.getAppVersion()).append("\n");
        }
        if (!TextUtils.isEmpty(this.appInfo.getAppUpdateTime())) {
            builder.append("更新时间：").append(this.appInfo.getAppUpdateTime()).append("\n");
        }
        if (!TextUtils.isEmpty(this.appInfo.getAppDeveloperName())) {
            builder.append("开发者：").append(this.appInfo.getAppDeveloperName()).append("\n");
        }
        // trim drops the newline after the last line; an empty result is cached as empty and so is
        // built again on the next call.
        cachedAppInfoText = builder.toString().trim();
        return cachedAppInfoText;
    }

    /**
     * 获取指定URL的图像并显示
     */
    private void loadAppIcon(String logoUrl) {
        // The logo stays hidden until the image arrives, so a failed or slow load shows no
        // placeholder.
        logoView.setVisibility(View.GONE);
        ImageConfig config = new ImageConfig.Builder(context).url(logoUrl).build();
        InsightProxy.getInstance().getImageLoader().load(config, new IImageCallBack() {
            // The callback holds the activity weakly and drops results once it is gone or
            // finishing, because the load can complete after the dialog has closed.
            public final WeakReference<DownloadAppActivity> activityRef = new WeakReference<>(DownloadAppActivity.this);

            @Override
            public void onSuccess(Bitmap bitmap) {
                // Check if the activity is still alive
                DownloadAppActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) return;

                logoView.setImageBitmap(bitmap);
                logoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String msg) {
                // Check if the activity is still alive
                DownloadAppActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) return;

                // On failure the image is cleared and the view stays hidden from the start of
                // loadAppIcon.
                logoView.setImageBitmap(null);
            }
        });
    }

    /** 更新内容区域尺寸 */
    private void updateContentSize(boolean isInitial) {
        // System bars are applied again on every call, even when the size check below returns
        // early.
        updateSystemUi();

        int width = ScreenUtils.getWidth(context);
        int height = ScreenUtils.getHeight(context);

        Logger.debug("DownloadAppActivity", "updateContentSize: width = " + width + ", height = " + height);

        // An unchanged screen size skips the layout work; the first call always passes because
        // screenWidth and screenHeight start at 0.
        if (width == screenWidth && height == screenHeight) {
            return;
        }

        screenWidth = width;
        screenHeight = height;

        dialogHeight = (int) (screenHeight * 0.7f);

        // Tablets and landscape phones get a width of at most 375 dp and a height of the smaller
        // of 80% of the screen height and 500 dp; portrait phones use the full width and 55% of
        // the height, so a 1080 by 2400 portrait screen gives 1080 by 1320. barrierView is hidden
        // only for landscape phones.
        if (InsightProxy.isPad()) {
            // 平板设备
            dialogWidth = Math.min(screenWidth, DimenUtil.dp2px(context, 375));
            dialogHeight = Math.min((int) (screenHeight * 0.8f), DimenUtil.dp2px(context, 500));
            ViewUtils.setVisible(true, barrierView);
        } else {
            // 手机设备
            if (screenWidth > screenHeight) {
                // 横屏
                dialogWidth = Math.min(screenWidth, DimenUtil.dp2px(context, 375));
                dialogHeight = Math.min((int) (screenHeight * 0.8f), DimenUtil.dp2px(context, 500));
                ViewUtils.setVisible(false, barrierView);
            } else {
                // 竖屏
                dialogWidth = screenWidth;
                dialogHeight = (int) (screenHeight * 0.55f);
                ViewUtils.setVisible(true, barrierView);
            }
        }

        // 更新内容面板尺寸
        ViewGroup.LayoutParams params = contentPanel.getLayoutParams();
        params.width = dialogWidth;
        // On the first call the height is left alone because showAnimator grows it from 0 to
        // dialogHeight; later calls set it directly.
        if (!isInitial) {
            params.height = dialogHeight;
        }
        contentPanel.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing is deferred by 100 ms through message 106, which handleMessage routes to
        // updateContentSize(false).
        handler.sendEmptyMessageDelayed(106, 100); // UPDATE_CONTENT_SIZE
    }

    /** 更新系统 UI 可见性 */
    public final void updateSystemUi() {
        Resources rs = getResources();
        // Missing resources or configuration count as portrait, which sets only the stable-layout
        // flag; landscape hides the status and navigation bars in sticky immersive mode.
        boolean isPortrait = rs == null || getResources().getConfiguration() == null || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        Window window = getWindow();
        if (window == null) return;

        // 竖屏保持稳定布局，横屏沉浸式全屏并隐藏导航栏
        window.getDecorView().setSystemUiVisibility(isPortrait ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE :
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        );
    }

    /** 设置窗口标志 */
    public final void setupWindowFlags() {
        Window window = getWindow();
        // On Android 9 and later the window may draw into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }

        // 更新系统栏显示
        updateSystemUi();
    }

    /** 解析启动参数 */
    public final void handleIntent(Intent intent) {
        // Each missing piece finishes the activity: no intent, no extras, data that is not an
        // IDataFilter, no download info, or no task in DownloadManager.
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        Serializable data = bundle.getSerializable("data");

        // Any value other than "1" disables the bottom bar; a missing extra counts as "1".
        bottomDownloadEnabled = "1".equals(bundle.getString("bottomDownloadButton", "1"));

        // Page to open first; 0, the summary, when absent.
        int selectPage = bundle.getInt("selectPage", 0);

        if (!(data instanceof IDataFilter)) {
            finish();
            return;
        }
        dataFilter = (IDataFilter) data;
        appInfo = dataFilter.getDownloadInfo();
        if (appInfo == null) {
            finish();
            return;
        }

        // 显示指定页
        showPage(selectPage);

        // 获取下载任务
        downloadTask = DownloadManager.getInstance().getTask(dataFilter);
        // The page is already rendered above, so a missing task finishes the activity after it was
        // shown.
        if (downloadTask == null) {
            finish();
            return;
        }
        // 不显示底部按钮
        if (!bottomDownloadEnabled) return;

        // Reached only with the bottom bar enabled: the task state is refreshed, the button label
        // is set from it, and this activity starts receiving download callbacks.
        downloadTask.refreshState();
        updateDownloadButton();

        // 添加下载状态监听
        DownloadManager.getInstance().addListener(this);

        // Clears the summary that showPage just cached, so the next switch to page 0 builds it
        // again.
        cachedAppInfoText = null;
    }

    /** 执行下载 */
    private void doDownload() {
        // Starts or resumes the task; progress then arrives through the listener callbacks.
        downloadTask.start();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another app's details: its page is shown anew and its intro text built from it.
        currentPage = -1;
        cachedAppInfoText = "";
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in order: stop listening for downloads, detach and destroy the WebView,
        // cancel both animations, then clear both handler queues.
        super.onDestroy();
        // 移除下载状态监听
        DownloadManager.getInstance().removeListener(this);
        contentPanel.removeView(webView);
        if (webView != null) {
            // The page is stopped by script and by stopLoading, paused and emptied before destroy,
            // and the field is set to null so later code sees no WebView.
            webView.evaluateJavascript("window.stop();", null);
            webView.stopLoading();
            webView.onPause();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if (closeAnimator != null) {
            closeAnimator.cancel();
            closeAnimator.removeAllUpdateListeners();
            closeAnimator = null;
        }
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator.removeAllUpdateListeners();
            showAnimator = null;
        }
        // This drops pending 105 and 106 messages, so they cannot finish or resize after destroy,
        // and the WebView's delayed creation.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        mainHandler.removeCallbacksAndMessages(null);
        Logger.debug("LeakCanary", "DownloadAppActivity onDestroy");
    }

    /**
     * 更新进度显示
     */
    @SuppressLint("SetTextI18n")
    private void updateProgress() {
        // Needs a task with task info; otherwise the progress views stay as they are.
        if (downloadTask == null || downloadTask.getTaskInfo() == null) {
            return;
        }

        // Progress is truncated to an int, so 42.9 shows as 正在下载中42%.
        int progress = (int) downloadTask.getTaskInfo().getProgress();
        progressBar.setProgress(progress);
        progressTextView.setText("正在下载中" + progress + "%");

        // 隐藏"立即下载"按钮，显示进度条和文本
        ViewUtils.setVisible(false, normalDownloadButton);
        ViewUtils.setVisible(true, progressBar, progressTextView);
    }

    @Override
    public void onDownloadProgress(DownloadItem downloadItem, long curDownloadSize, long downloadTotalSize) {
        // Callbacks arrive for downloads DownloadManager runs; only those matching appInfo go on.
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        // The sizes are cast to int for the message, but handleMessage ignores them and reads
        // progress from the task.
        sendStateMessage(100, (int) curDownloadSize, (int) downloadTotalSize, null);
    }

    @Override
    public void onDownloadError(DownloadItem downloadItem, int code, String msg) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        // The error code travels in arg1 and the text in obj; the toast shown uses neither.
        sendStateMessage(101, code, 0, msg);
        Logger.debug("DownloadAppActivity", "onDownloadError: " + code + ", error = " + msg);
    }

    @Override
    public void onDownloadPause(DownloadItem downloadItem, boolean manual) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        Logger.debug("DownloadAppActivity", "onDownloadPause: " + manual);
        // The manual flag is only logged; both kinds of pause send message 104.
        sendStateMessage(104, 0, 0, null);
    }

    @Override
    public void onDownloadCancel(DownloadItem downloadItem) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        Logger.debug("DownloadAppActivity", "onDownloadCancel: ");
    }

    @Override
    public void onDownloadStart(DownloadItem downloadItem) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        // Message 102 shows the progress views; then DownloadManager gets the URL, the name and a
        // logo snapshot from captureBitmap.
        sendStateMessage(102, 0, 0, null);
        Logger.debug("DownloadAppActivity", "onDownloadStart: ");

        if (appInfo != null) {
            DownloadManager.getInstance().startDownload(appInfo.getDownloadUrl(), appInfo.getAppName(), captureBitmap());
        }
    }

    /** 发送状态消息到处理器 */
    public final void sendStateMessage(int messageType, int arg1, int arg2, Object obj) {
        // Takes a pooled message from handler and fills both int arguments and the object before
        // queuing it.
        Message message = handler.obtainMessage(messageType);
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadTaskCreate(DownloadItem downloadItem) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        Logger.debug("DownloadAppActivity", "onDownloadTaskCreate: " + downloadItem);
    }

    @Override
    public void onDownloadInstalled(DownloadItem downloadItem) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        Logger.debug("DownloadAppActivity", "onDownloadInstalled: ");
    }

    @Override
    public void onDownloadFinish(DownloadItem downloadItem, boolean success, long elapsed, String filePath) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        sendStateMessage(103, 0, 0, null);
        Logger.debug("DownloadAppActivity", "onDownloadFinish: " + success + ", elapsed = " + elapsed + ", cachePath = " + filePath);
    }

    @Override
    public void onDownloadRemoved(DownloadItem downloadItem) {
        if (!DownloadManager.isSameItem(downloadItem, appInfo)) return;

        // Removal of this app's download finishes the activity 100 ms later through message 105.
        handler.sendEmptyMessageDelayed(105, 100);
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes: 100 progress, 101 error, 102 start, 103 finish, 104 pause, 105 close, 106 resize.
        if (msg == null) return;

        switch (msg.what) {
            case 100:
            case 102:
                // 下载进度更新
                updateProgress();
                break;
            case 101:
                // 下载错误
                Toast.makeText(context, "下载失败，请检查下载地址是否正确!", Toast.LENGTH_SHORT).show();

                // 刷新按钮状态
                updateDownloadButton();
                break;
            case 103:
                // 下载完成
                updateDownloadButton();
                break;
            case 104:
                // 下载暂停
                progressTextView.setText("继续下载");
                break;
            case 105:
                // 结束页面
                finish();
                break;
            case 106:
                // 刷新页面
                updateContentSize(false);
                break;
            default:
                break;
        }
    }

    public Bitmap captureBitmap() {
        // Once captured, the snapshot is reused for later downloads even if the logo changes.
        if (cachedBitmap != null) {
            return cachedBitmap;
        }

        if (logoView != null) {
            // The drawing cache is on only for the capture; its bitmap is copied before the cache
            // is switched off, since switching off can release it.
            logoView.setDrawingCacheEnabled(true);
            // 未布局或隐藏的视图没有绘制缓存
            Bitmap drawingCache = logoView.getDrawingCache();
            // A null cache leaves cachedBitmap null, so the next call tries again.
            cachedBitmap = drawingCache != null ? drawingCache.copy(Bitmap.Config.ARGB_8888, false) : null;
            logoView.setDrawingCacheEnabled(false);
            return cachedBitmap;
        }
        return null;
    }

    /**
     * Called on each animation frame by SizeAnimatorListener.
     */
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams params = contentPanel.getLayoutParams();
        params.height = height;
        contentPanel.setLayoutParams(params);
    }

    /** 显示弹窗 */
    public final void showPanel() {
        updateContentSize(true);
        // Grows contentPanel from 0 to dialogHeight over 300 ms; updateContentSize(true) has just
        // set the width and computed that height.
        showAnimator = ValueAnimator.ofInt(0, dialogHeight);
        showAnimator.setDuration(300);
        // Each listener is created once and reused by later animations of the same kind.
        if (showListener == null) showListener = new SizeAnimatorListener(this, "show");
        showAnimator.addUpdateListener(showListener);
        showAnimator.start();
    }

    /** 隐藏弹窗 */
    public final void hidePanel() {
        // Shrinks from the current dialogHeight to 0; the listener finishes the activity once the
        // height drops below 10 px, before the animation ends.
        closeAnimator = ValueAnimator.ofInt(dialogHeight, 0);
        closeAnimator.setDuration(300);
        if (closeListener == null) closeListener = new SizeAnimatorListener(this, "close");
        closeAnimator.addUpdateListener(closeListener);
        closeAnimator.start();
    }

    /** 收集埋点参数 */
    public final void reportEvent(String eventName, IDataFilter dataFilter, HashMap<String, String> extraParams) {
        // Without a dataFilter nothing is gathered.
        if (dataFilter == null) return;

        // Base parameters are collected on the first call only; later calls reuse them.
        if (reportParams == null) {
            reportParams = new HashMap<>();
            IDownloadInfoFilter downloadInfo = dataFilter.getDownloadInfo();
            if (downloadInfo != null) {
                reportParams.put("downloadUrl", downloadInfo.getDownloadUrl());
                reportParams.put("downloadPackageName", downloadInfo.getPackageName());
                // Values from getReportParamsMap can replace the download URL and package name,
                // but downloadType is written after them and so keeps the download info's value.
                HashMap<String, String> dataParams = dataFilter.getReportParamsMap();
                if (dataParams != null) {
                    reportParams.putAll(dataParams);
                }
                reportParams.put("downloadType", downloadInfo.getDownloadType());
            }
        }
        // Extra parameters go into the shared map and stay there for later events.
        if (extraParams != null) {
            reportParams.putAll(extraParams);
        }
    }

    // -------------------------------------静态内部类-------------------------------------

    /** 尺寸动画监听器 - 使用弱引用避免内存泄漏 */
    public static class SizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Holds the activity weakly, so a running animation does not keep a destroyed activity in
         * memory.
         */
        public final WeakReference<DownloadAppActivity> activityRef;
        public String animationType;

        public SizeAnimatorListener(DownloadAppActivity activity, String type) {
            this.activityRef = new WeakReference<>(activity);
            this.animationType = type;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            DownloadAppActivity activity = activityRef.get();
            // Frames after the activity starts finishing are ignored, which also stops the close
            // branch from calling finish more than once.
            if (activity == null || activity.isFinishing()) return;

            // Animations tagged other than "close" only resize the panel.
            int height = (Integer) animation.getAnimatedValue();
            activity.setContentHeight(height);

            // 关闭动画接近结束时关闭页面
            if ("close".equals(animationType) && height < 10) {
                activity.finish();
            }
        }
    }
}
