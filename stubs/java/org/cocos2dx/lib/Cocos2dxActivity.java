/* Stand-in for the Cocos2d-x engine's activity (its Java part, which this project doesn't hold):
   it lays out the GL view, hands the layout to the web view handler and shows it. No GL thread runs. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        mGLSurfaceView.mCocos2dxRenderer = new Cocos2dxRenderer();
        layout.addView(mGLSurfaceView);
        Cocos2dxWebViewHandler.init(this, layout);
        setContentView(layout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
