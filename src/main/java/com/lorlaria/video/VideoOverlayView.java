/*
 * Builds a full-screen advert overlay in code. A semi-transparent 46 dp bottom bar holds the back
 * button, mute button, countdown, detail hint, title and loading text. A skip label and an ad
 * label sit at the top right, and two logo images are centered. Subclasses drive the overlay
 * through show() and hide(), while the countdown, skip and detail methods change which parts are
 * visible. Loading progress arrives through the static mainHandler, whose messages call the static
 * setProgress to resize the second logo and rewrite the loading text. Several fields and dpToPx
 * are static, so they refer to the most recently built instance.
 */
package com.lorlaria.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 广告覆盖层视图类
 * 定义：封装和管理广告展示和按键显示的视图元素
 */
public abstract class VideoOverlayView extends RelativeLayout {

    /**
     * View ids set on the children, so RelativeLayout rules such as LEFT_OF and RIGHT_OF can place
     * them relative to each other.
     */
    private final int idContainer = 1000;
    private final int idBack = 1001;
    private final int idMute = 1003;
    private final int idTimer = 1004;
    private final int idPoster = 1005;
    private final int idSkip = 1006;
    private final int idDetail = 1007;
    private final int idNotice = 1008;
    private final int idReserved = 1009;
    private final int idLoadText = 1010;
    public RelativeLayout contentLayout;
    protected PlaceholderImage posterView;
    protected RelativeLayout overlay;
    /**
     * Static and overwritten by each constructor; dpToPx reads it, so dpToPx works only after the
     * first instance is built.
     */
    static Context appContext;

    protected MuteButton muteButton;
    private TextView skipText;
    private TextView detailText;

    /**
     * Static, like progressParams, so setProgress can reach it without an instance; it points at
     * the text of the most recently built overlay.
     */
    private static TextView loadingText;
    private ImageView loadingImage;
    private ImageView logoImage;

    protected TextView countdownText;

    private ImageButton backButton;
    private boolean hasClicked = false;
    /**
     * Layout params of logoImage; setProgress changes their height to show progress.
     */
    private static RelativeLayout.LayoutParams progressParams;


    protected boolean visible = true;

    /**
     * 构造方法
     */
    public VideoOverlayView(Context context, boolean showSurface, int mode) {
        super(context);
        appContext = context;
        hasClicked = false;
        // The mode argument is not used. mode is fixed at 2 and is not assigned anywhere else in this
        // class.
        this.mode = 2;
        // Applied to this view at the very end, after all children are added.
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.overlay = new RelativeLayout(appContext);
        int itemId = idContainer;
        this.overlay.setId(itemId);
        // itemId is reused as scratch space for ids, a color and a pixel size in turn.
        itemId = Color.parseColor("#90000000");
        this.overlay.setBackgroundColor(itemId);
        // Bar height, which is also the back button's size.
        itemId = dpToPx(46.0F);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemId);
        // Pins the bar to the bottom of this view.
        barParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Each optional child is built in its own try, so if one fails it is skipped and the rest
        // are still built.
        try {
            Bitmap backBtnBitmap = ResourceLoader.loadBackIcon(appContext);
            backButton = new ImageButton(appContext);
            itemId = idBack;
            backButton.setId(itemId);
            backButton.setImageBitmap(backBtnBitmap);
            backButton.setBackgroundColor(Color.TRANSPARENT);
            backButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = dpToPx(46.0F);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_LEFT);
            params.topMargin = dpToPx(6.0F);
            params.leftMargin = dpToPx(8.0F);
            backButton.setLayoutParams(params);
            overlay.addView(backButton);
        } catch (Exception localException) {
        }
        try {
            muteButton = new MuteButton(appContext);
            itemId = idMute;
            muteButton.setId(itemId);
            muteButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = dpToPx(24.0F);
            // The mute button is 26 by 24 dp, vertically centered at the bar's right edge.
            LayoutParams muteParams = new LayoutParams(dpToPx(26.0F), size);

            muteParams.addRule(CENTER_VERTICAL, TRUE);
            muteParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            muteParams.rightMargin = dpToPx(16.0F);
            muteButton.setLayoutParams(muteParams);
            overlay.addView(muteButton);
            //默认不显示
            muteButton.setVisibility(INVISIBLE);
            // Clicks go to a ControlClickListener that is given this view.
            muteButton.setOnClickListener(new ControlClickListener(this));
        } catch (Exception localException) {
        }
        try {
            countdownText = new TextView(appContext);

            itemId = idTimer;
            countdownText.setId(itemId);
            countdownText.setTextColor(Color.WHITE);
            countdownText.setTextSize(16.0F);

            countdownText.setGravity(Gravity.RIGHT);
            countdownText.setSingleLine();
            // 80dp wide and right-aligned, placed just left of the mute button.
            LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(80.0F), LayoutParams.WRAP_CONTENT);

            params.addRule(CENTER_VERTICAL);
            params.rightMargin = dpToPx(16.0F);
            params.addRule(LEFT_OF, idMute);
            params.topMargin = dpToPx(4.0F);
            this.overlay.addView(this.countdownText, params);
            this.countdownText.setVisibility(INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.skipText = new TextView(appContext);
        this.skipText.setId(idSkip);
        this.skipText.setTextColor(Color.WHITE);
        this.skipText.setTextSize(16.0F);
        // cornerRadii gives each of the four corners a 10 px radius in x and y, and the null inset
        // makes the shape a filled rounded rectangle.
        ShapeDrawable backDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
        backDrawable.getPaint().setColor(Color.parseColor("#D82c2c38"));
        itemId = dpToPx(8.0F);
        // The 8 dp padding on the drawable becomes the text's padding when the drawable is set as
        // the background.
        backDrawable.setPadding(itemId, itemId, itemId, itemId);
        try {
            // setBackground exists from API 16 on; older releases, or a failure, fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                this.skipText.setBackgroundDrawable(backDrawable);
            } else
                this.skipText.setBackground(backDrawable);
        } catch (Exception e) {
            this.skipText.setBackgroundDrawable(backDrawable);
        }
        this.skipText.setGravity(Gravity.RIGHT);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipParams.addRule(ALIGN_PARENT_TOP);
        skipParams.addRule(ALIGN_PARENT_RIGHT);
        skipParams.rightMargin = dpToPx(8.0F);
        skipParams.topMargin = dpToPx(4.0F);
        // Added to this view at the top right corner, not to the bar, and hidden until
        // updateSkipText or updateCountdown shows it.
        addView(skipText, skipParams);
        skipText.setVisibility(INVISIBLE);

        try {
            this.detailText = new TextView(appContext);
            itemId = idDetail;
            detailText.setId(itemId);
            detailText.setText("按确定键查看详情");
            detailText.setTextColor(Color.WHITE);
            detailText.setTextSize(16.0F);
            detailText.setGravity(Gravity.CENTER);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), ResourceLoader.loadOkIcon(appContext));
            int iconSize = dpToPx(24.0F);
            // Compound drawables need bounds; here the icon is 24 dp square and drawn to the right
            // of the text.
            drawable.setBounds(0, 0, iconSize, iconSize);
            detailText.setCompoundDrawablePadding(dpToPx(8.0F));
            detailText.setCompoundDrawables(null, null, drawable, null);
            LayoutParams detailParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            detailParams.addRule(CENTER_VERTICAL, TRUE);
            detailParams.leftMargin = dpToPx(8.0F);
            // Starts GONE and sits right of the back button; showDetailHint reveals it.
            detailParams.addRule(RIGHT_OF, idBack);
            detailText.setLayoutParams(detailParams);
            detailText.setVisibility(GONE);
            overlay.addView(detailText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            titleText = new TextView(appContext);
            titleText.setText(ResourceLoader.cacheDir);
            itemId = idLoadText;
            titleText.setId(itemId);
            titleText.setTextColor(Color.WHITE);
            titleText.setMaxLines(1);
            titleText.setTextSize(16.0F);
            LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(CENTER_VERTICAL, TRUE);
            // Fills the space between the detail hint and the countdown.
            titleParams.addRule(RIGHT_OF, idDetail);
            titleParams.addRule(LEFT_OF, idTimer);
            titleParams.leftMargin = dpToPx(16.0F);
            titleParams.rightMargin = dpToPx(16.0F);
            titleText.setVisibility(GONE);
            this.overlay.addView(this.titleText, titleParams);
        } catch (Exception ex) {
        }
        // This part is not wrapped in a try, so a failure here, or in the logo loading below,
        // aborts the constructor.
        loadingText = new TextView(appContext);
        loadingText.setTextColor(Color.parseColor("#757584"));
        loadingText.setTextSize(16.0F);
        loadingText.setText("正在请求视频···");
        LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RIGHT_OF, idBack);
        loadingParams.addRule(CENTER_VERTICAL);
        loadingParams.leftMargin = dpToPx(8.0F);
        // Shares its place right of the back button with the detail hint, which showDetailHint
        // swaps in.
        this.overlay.addView(loadingText, loadingParams);
        Bitmap logoBitmap = ResourceLoader.loadLogo2Icon(appContext);

        loadingImage = new ImageView(appContext);
        loadingImage.setId(idPoster);
        loadingImage.setImageBitmap(logoBitmap);
        loadingImage.setBackgroundColor(Color.TRANSPARENT);
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // First logo, 200 by 80 dp and centered in this view.
        LayoutParams posterParams = new RelativeLayout.LayoutParams(dpToPx(200.0F), dpToPx(80.0F));
        posterParams.addRule(CENTER_IN_PARENT);
        this.addView(loadingImage, posterParams);

        logoBitmap = ResourceLoader.loadLogo1Icon(appContext);
        logoImage = new ImageView(appContext);
        logoImage.setImageBitmap(logoBitmap);
        logoImage.setBackgroundColor(Color.TRANSPARENT);
        logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int progressWidth = dpToPx(200.0F);
        // The second logo starts 200 dp wide and 0 high, so it stays invisible until setProgress
        // grows it.
        progressParams = new RelativeLayout.LayoutParams(progressWidth, 0);
        progressParams.addRule(CENTER_IN_PARENT);
        this.addView(logoImage, progressParams);
        // Added after the images, so the bottom bar is drawn above them.
        this.addView(overlay, barParams);
        TextView adLabel = new TextView(appContext);
        adLabel.setId(10014);
        adLabel.setTextColor(Color.WHITE);
        adLabel.setTextSize(24.0F);
        adLabel.setGravity(Gravity.TOP | Gravity.RIGHT);
        adLabel.setSingleLine();
        adLabel.setText("广告");
        RelativeLayout.LayoutParams adLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adLabelParams.addRule(ALIGN_PARENT_RIGHT);
        adLabelParams.rightMargin = dpToPx(16.0F);
        adLabelParams.addRule(ALIGN_PARENT_TOP);
        adLabelParams.topMargin = dpToPx(4.0F);
        // Added last, so it is drawn above the skip label that shares the top right corner.
        this.addView(adLabel, adLabelParams);
        setLayoutParams(rootParams);
    }

    private final String maskColor = "#BA000000";
    protected TextView titleText;
    private int mode;
    private static float[] cornerRadii = {10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f};

    /**
     * Uses the display density of the static appContext and truncates to int; at density 2.0, 46
     * dp gives 92 px and 0.8 dp gives 1 px.
     */
    private static int dpToPx(float dp) {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Created on the main looper, so setProgress runs on the UI thread no matter which thread
     * sends the message; send the percentage as what.
     */
    public static Handler mainHandler = new OverlayProgressHandler(Looper.getMainLooper());

    /**
     * Height is progress * 0.8 dp, so 50 gives 40 dp and 100 gives 80 dp, the first logo's height.
     * Negative values leave the height unchanged.
     */
    protected static void setProgress(int progress) {
        if (progressParams != null && progress >= 0) {
            // Only the params object changes; the new height appears on the next layout pass.
            progressParams.height = dpToPx((float) (progress * 0.8));
        }
        if (loadingText != null) {
            // Values from 1 to 99 show the percentage, 0 or 100 and above show the [完成] text, and
            // any negative value shows the failure text.
            if (progress < 100 && progress > 0) {
                loadingText.setText("正在加载视频··· [" + progress + "%]");
            } else if (progress>=0) {
                loadingText.setText("正在加载视频··· [完成]");
            }else{
                loadingText.setText("视频加载失败");
            }
        }
    }


    /**
     * 隐藏所有视图
     */
    public void hide() {
        // Makes this view focusable and requests focus before hiding it; the steps share one try,
        // so a failure stops the rest.
        try {
            overlay.setVisibility(GONE);
            loadingImage.setVisibility(GONE);
            logoImage.setVisibility(GONE);
            this.setFocusable(true);
            this.requestFocus();
            this.setVisibility(GONE);
        } catch (Exception ignore) {
        }
    }

    /**
     * 设置后退键监听接口
     */
    public final void setBackClickListener(View.OnClickListener listener) {
        // Does nothing if the back button failed to build.
        if (backButton != null) backButton.setOnClickListener(listener);
    }

    /**
     * 更新详情提示
     */
    public final void showDetailHint() {
        try {
            // Acts only once the static loading text exists; it then hides the loading text and
            // both logos and reveals the detail hint.
            if (loadingText != null) {
                loadingText.setVisibility(GONE);
                loadingImage.setVisibility(GONE);
                logoImage.setVisibility(GONE);
                if (detailText != null) detailText.setVisibility(VISIBLE);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 资源释放
     */
    public final void release() {
        // All steps share one try, so the first failure, such as a null field, skips every later
        // step.
        try {
            muteButton.recycleIcons();
            loadingImage.getDrawable().setCallback(null);
            loadingImage.setImageBitmap(null);
            loadingImage = null;

            logoImage.getDrawable().setCallback(null);
            logoImage.setImageBitmap(null);
            logoImage = null;

            backButton.getDrawable().setCallback(null);
            backButton.setImageBitmap(null);
            backButton = null;

            posterView.getDrawable().setCallback(null);
            posterView.setImageBitmap(null);
            posterView = null;

            // Empties the content layout, then the bar, then this view itself.
            contentLayout.removeAllViews();
            overlay.removeAllViews();
            removeAllViews();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 显示所有视图
     */
    public void show() {
        try {
            // Makes this view non-focusable and brings it to the front; the logos hidden by hide()
            // stay hidden.
            this.requestLayout();
            overlay.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
            this.setFocusable(false);
            this.bringToFront();
        } catch (Exception ignore) {

        }
    }

    /**
     * 获取详情提示文本
     */
    public final TextView getDetailText() {
        return detailText;
    }

    /**
     * 隐藏后退键
     */
    public final void setBackHidden(boolean hidden) {
        // Only hides the button; passing false does not show it again.
        if (hidden && backButton != null) backButton.setVisibility(GONE);
    }

    /**
     * 获取视图实例
     */
    public final View getView() {
        return this;
    }

    /**
     * 更新跳过提示
     */
    public final void updateSkipText(int time) {
        // Zero or less hides the skip label; a positive time shows it with the seconds left, so 5
        // gives "5 秒后关闭".
        if (time <= 0) {
            try {
                this.skipText.setVisibility(GONE);
            } catch (Exception ignore) {

            }
        } else {
            try {
                if (skipText.getVisibility() != VISIBLE) skipText.setVisibility(VISIBLE);
                if (skipText != null) {
                    this.skipText.setText(time + " 秒后关闭");
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 更新倒计时显示
     */
    public final void updateCountdown(int time) {
        // With mode at 2 the first branch is taken: it shows the countdown label, so 30 gives "剩余
        // 30 秒".
        if (mode == 2 || !ResourceLoader.debugMode) {
            if (countdownText.getVisibility() != VISIBLE)
                countdownText.setVisibility(VISIBLE);
            this.countdownText.setText("剩余 " + time + " 秒");
        } else {
            if (time > 0) {
                if (skipText.getVisibility() != VISIBLE) skipText.setVisibility(VISIBLE);
            } else {
                skipText.setVisibility(GONE);
            }
            String str = "<font color='white'>剩余 </font><font color='#DC193F'>" + time + "</font><font color='white'> 秒</font>";
            skipText.setText(Html.fromHtml(str));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
