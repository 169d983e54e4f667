/*
 * Builds a title bar from the top_bar layout and reads its styled XML attributes once in the
 * constructor. Each value is then passed through the same public setters a caller can use later,
 * so XML and code take one path. Each setter shows or hides one child with VISIBLE or GONE,
 * depending on whether its argument is null or false, and sets or clears that child's click
 * listener at the same time. Clicks go to the single listener in tbListener, which is read at
 * click time, so setTbListener may be called before or after the setters. The right image and the
 * right text both raise onRightBtnClick, and the cancel and done callbacks are never raised here.
 */
package com.obmevia.diary.widget.topbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.diary.R;

/** 顶部标题栏封装控件, 包括左部返回按钮, 中部标题显示文本, 右部按钮/文本 */
public class TopBar extends FrameLayout {

    private RelativeLayout rootRl;
    private FrameLayout retBtn;
    private ImageView shadowBg;
    private FrameLayout colorBg;
    private ImageView leftImg;
    private TextView titleTv;
    private TextView titleCenterTv;
    private ImageView rightImg;
    private TextView rightTv;

    /**
     * Every click listener created below reads this field when it fires; while it is null, clicks
     * do nothing.
     */
    private TopBarListener tbListener;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        // When an attribute is absent, the return button is shown, strings and drawables are null
        // so their views stay hidden, and colours fall back to the topBar and black resources.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        boolean showRet = ta.getBoolean(R.styleable.TopBar_showRet, true);
        boolean showCancel = ta.getBoolean(R.styleable.TopBar_showCancel, false);
        boolean showDone = ta.getBoolean(R.styleable.TopBar_showDone, false);
        String centerTitle = ta.getString(R.styleable.TopBar_centerTitle);
        String leftTitle = ta.getString(R.styleable.TopBar_leftTitle);
        String rightTxt = ta.getString(R.styleable.TopBar_rightTxt);
        Drawable rightIcon = ta.getDrawable(R.styleable.TopBar_rightImg);
        Drawable retIcon = ta.getDrawable(R.styleable.TopBar_retImg);
        Drawable bgShadow = ta.getDrawable(R.styleable.TopBar_bgShadow);
        int bgColor = ta.getColor(R.styleable.TopBar_tbBgColor, getResources().getColor(R.color.topBar));
        int tvColor = ta.getColor(R.styleable.TopBar_tvColor, getResources().getColor(R.color.black));
        // All needed values were already copied into locals, so the TypedArray can be recycled
        // before inflating.
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls below find them.
        inflater.inflate(R.layout.top_bar, this);

        shadowBg = (ImageView) findViewById(R.id.shadow_bg);
        colorBg = (FrameLayout) findViewById(R.id.color_bg);
        rootRl = (RelativeLayout) findViewById(R.id.root_rl);
        retBtn = (FrameLayout) findViewById(R.id.return_btn);
        titleTv = (TextView) findViewById(R.id.title_left);
        titleCenterTv = (TextView) findViewById(R.id.title_center);
        rightTv = (TextView) findViewById(R.id.right_txt);
        rightImg = (ImageView) findViewById(R.id.right_img);
        leftImg = (ImageView) findViewById(R.id.left_img);
        // The layout's own return icon is kept unless retImg is given.
        if (retIcon != null) {
            leftImg.setImageDrawable(retIcon);
        }

        // These calls must come after the lookups above, because each setter uses one of those
        // fields.
        setBgColor(bgColor);
        setTitleTvColor(tvColor);
        showShadowBg(bgShadow);
        showRetBtn(showRet);
        showRightBtn(rightIcon);
        setTitleCenter(centerTitle);
        setTitle(leftTitle);
        setRightTxt(rightTxt);
    }

    private void showShadowBg(Drawable bgShadow) {
        // A null drawable removes the shadow view with GONE instead of leaving an empty image in
        // place.
        boolean with = bgShadow != null;
        if (with) {
            shadowBg.setVisibility(VISIBLE);
            shadowBg.setBackgroundDrawable(bgShadow);
        } else {
            shadowBg.setVisibility(GONE);
        }
    }

    public void setTbListener(TopBarListener tbListener) {
        this.tbListener = tbListener;
    }

    /** 显示/隐藏返回按钮 */
    public void showRetBtn(boolean showRet) {
        enableView(retBtn, showRet);
        // Each show installs a new listener, and hiding clears it, so calling showRetBtn(true)
        // again restores clicks.
        if (showRet) {
            retBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tbListener != null) {
                        tbListener.onRetBtnClick();
                    }
                }
            });
        } else {
            retBtn.setOnClickListener(null);
        }
    }

    /** 设置左侧标题文本, 为null不显示 */
    public void setTitle(String title) {
        // Only null hides the view, so setTitle("") keeps the left title visible with no text.
        boolean show = title != null;
        enableView(titleTv, show);
        if (show) {
            titleTv.setText(title);
        } else {
            titleTv.setText("");
        }
    }

    /** 设置右侧文本, 为null不显示文本 */
    public void setRightTxt(String rightTxt) {
        // Both this text and the right image report onRightBtnClick, so a listener cannot tell
        // which one was tapped.
        boolean with = rightTxt != null;
        enableView(rightTv, with);
        if (with) {
            rightTv.setText(rightTxt);
            rightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tbListener != null) {
                        tbListener.onRightBtnClick();
                    }
                }
            });
        } else {
            rightTv.setText("");
            rightTv.setOnClickListener(null);
        }
    }

    /** 设置中间文本, 为null不显示文本 */
    public void setTitleCenter(String tbCenterText) {
        boolean showTitle = tbCenterText != null;
        enableView(titleCenterTv, showTitle);
        if (showTitle) {
            titleCenterTv.setText(tbCenterText);
        } else {
            titleCenterTv.setText("");
        }
    }

    /** 右侧显示按钮, 为null不显示 */
    public void showRightBtn(Drawable rightDb) {
        boolean showBtn = rightDb != null;
        enableView(rightImg, showBtn);
        if (showBtn) {
            rightImg.setImageDrawable(rightDb);
            rightImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tbListener != null) {
                        tbListener.onRightBtnClick();
                    }
                }
            });
        } else {
            // On hide, the old drawable is dropped as well as the view being removed from the
            // layout.
            rightImg.setImageDrawable(null);
            rightImg.setOnClickListener(null);
        }
    }

    /**
     * GONE is used rather than INVISIBLE, so hidden children take no space and the rest of the
     * layout may shift. This method is public, so callers can also toggle views returned by the
     * getters below.
     */
    public void enableView(View view, boolean show) {
        if (show) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    public void setBgColor(int bgColor) {
        // Only the colorBg layer is coloured, which is why setBgAlpha can fade it without touching
        // the titles.
        colorBg.setBackgroundColor(bgColor);
    }

    public void setTitleTvColor(int textColor) {
        // Only the centre title gets this colour; the left title and right text keep the layout's
        // colours.
        titleCenterTv.setTextColor(textColor);
    }

    /**
     * For example, 0.5f makes the colour layer half transparent while the texts and icons stay
     * fully opaque.
     */
    public void setBgAlpha(float alpha) {
        colorBg.setAlpha(alpha);
    }

    /**
     * 设置返回按钮的资源id
     */
    public void setLeftImg(int resId) {
        // Replaces the icon regardless of the retImg attribute, and leaves the return button's
        // visibility and listener unchanged.
        leftImg.setImageResource(resId);
    }

    /**
     * The getters return the live child views, so changing them directly bypasses the null rules
     * of the setters.
     */
    public TextView getTitleCenterTv() {
        return titleCenterTv;
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public TextView getRightTv() {
        return rightTv;
    }

}
