/*
 * Stand-in for the SlidingMenu library (not served by any registry): only the members the app
 * calls. The menu lies behind the content; showMenu() slides the content aside, leaving the
 * behind offset of it visible, and a tap on that strip slides it back. There is no drag
 * animation, so the fade degree and the touch mode change nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;

    private View menu;
    private View content;
    private Drawable shadow;
    private int shadowWidth;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        content = view;
        addView(view);
    }

    public void setMenu(View view) {
        menu = view;
        menu.setVisibility(INVISIBLE);
        addView(view, 0);
    }

    public void showMenu() {
        menu.setVisibility(VISIBLE);
        content.setTranslationX(getWidth() - behindOffset);
        invalidate();
    }

    private boolean onContentStrip(MotionEvent event) {
        return menu != null && menu.getVisibility() == VISIBLE
                && event.getX() >= content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return onContentStrip(event);
    }

    /**
     * Touches never open the menu here, and touches off the strip pass through. The library, by
     * contrast, also opens the menu with a swipe from the margin.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!onContentStrip(event)) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            content.setTranslationX(0);
            menu.setVisibility(INVISIBLE);
            invalidate();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) content.getTranslationX();
        if (shadow != null && left > 0) {
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }
}
