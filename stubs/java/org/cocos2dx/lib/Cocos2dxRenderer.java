/* Stand-in for the Cocos2d-x engine's renderer: no frame is rendered here, so a screenshot is a blank PNG. */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class Cocos2dxRenderer {
    public void SavePNG(String path) {
        Log.d("Cocos2dxRenderer", "SavePNG " + path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
