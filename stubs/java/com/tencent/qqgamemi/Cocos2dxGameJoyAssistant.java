/* Stand-in for Tencent's game assistant overlay, which can't be had here: a small labelled button
   over the activity's content. */
package com.tencent.qqgamemi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The tag stops showAssistant adding a second button and lets hideAssistant find and remove it.
 */
public class Cocos2dxGameJoyAssistant {
    private static final String TAG = "Cocos2dxGameJoyAssistant";

    public static void showAssistant(Activity activity) {
        if (activity.getWindow().getDecorView().findViewWithTag(TAG) == null) {
            Button button = new Button(activity);
            button.setText("助手");
            button.setTag(TAG);
            activity.addContentView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static void hideAssistant(Activity activity) {
        View button = activity.getWindow().getDecorView().findViewWithTag(TAG);
        if (button != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }
}
