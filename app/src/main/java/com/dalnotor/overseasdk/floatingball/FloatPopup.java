/*
 * getInstance builds the popup lazily for the activity Util holds; show adds a 48dp ball to that
 * activity's decor view at the left middle, and release takes it off and clears the shared
 * instance. reCreate only releases, so the next getInstance binds to whatever activity Util holds
 * at that moment. show does nothing while a ball exists, and release may be called twice.
 */
package com.dalnotor.overseasdk.floatingball;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotor.overseasdk.OverseaActivity;
import com.dalnotor.overseasdk.R;
import com.dalnotor.overseasdk.utils.SizeUtils;

/**
 * A small ball on the left edge of the current activity's window; a tap opens the user center.
 */
public class FloatPopup {
    /**
     * Shared across activities; stays bound to its first activity until release clears it.
     */
    private static FloatPopup instance;

    private final Activity activity;
    private ImageView ball;

    private FloatPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * The popup for Util.getContext(), made on first call; null while there is no activity.
     */
    public static FloatPopup getInstance() {
        if (instance == null) {
            Activity activity = Util.getContext();
            if (activity == null) {
                return null;
            }
            instance = new FloatPopup(activity);
        }
        return instance;
    }

    /**
     * Drops the current popup; the next getInstance() builds one on the current Util.getContext().
     */
    public static void reCreate() {
        if (instance != null) {
            instance.release();
        }
    }

    public void show() {
        if (ball != null) {
            return;
        }
        int size = SizeUtils.INSTANCE.dp2px(48f);
        ImageView view = new ImageView(activity);
        view.setId(R.id.com_dalnotor_overseasdk_float_ball);
        view.setImageResource(R.drawable.com_dalnotor_overseasdk_float_ball);
        view.setOnClickListener(v -> OverseaActivity.launchUserCenter(activity));
        // The decor view is cast to FrameLayout, so the ball sits above the content, placed by
        // gravity, outside the content's own layout.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        ball = view;
    }

    public void release() {
        if (ball != null && ball.getParent() instanceof ViewGroup) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
        // Only the current shared popup clears the static; releasing an older one leaves a newer
        // one in place.
        if (instance == this) {
            instance = null;
        }
    }
}
