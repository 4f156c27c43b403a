/*
 * Launcher activity that shows the logo image as its whole content and at once starts YSGame on
 * top, keeping itself in the static instance so that other code can later finish it.
 */
package com.tencent.game.ys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The launcher: shows the logo and starts the game; YSGame.removeLogoActivity finishes it.
 */
public class SplashActivity extends Activity {
    public static SplashActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        setContentView(logo);
        startActivity(new Intent(this, YSGame.class));
    }
}
