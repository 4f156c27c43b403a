/*
 * Embeds at most one WebView in the game's FrameLayout and drives it by a numeric uid. The static
 * init stores the activity and layout, and it must run before javaAddWebView, which builds the
 * view, places it by margins and loads either a URL or a raw HTML string. Every link the page
 * follows is first offered to Native.fireBrowserEventMessage, and the page is loaded only when
 * that call does not return 1. The remove, move, back, forward, refresh, hide and show methods act
 * only when the uid they get matches the stored mUID. All state is static, so every instance
 * shares the one view.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.game.ys.NativeManager;
import com.tencent.game.ys.YSGame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Cocos2dxWebViewHandler {
    
	/**
	 * Shared by both WebViewClient variants to pass each navigated URL to native code before
	 * anything loads.
	 */
	private static NativeManager Native = new NativeManager();
    public static Cocos2dxActivity mActivity = null;
    public static FrameLayout mLayout = null;
    
    public static WebView mWebView = null;
    
    /**
     * Zero means no view is open; a non-zero value is the uid that later calls must match.
     */
    public static int mUID = 0;
    
    /**
     * Resets the view and uid without removing any existing view from its layout, so a view added
     * earlier stays attached but is no longer tracked.
     */
    public static void init(Cocos2dxActivity activity, final FrameLayout layout) {
        Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::init");
    	mActivity = activity;
    	mLayout = layout;
    	mWebView = null;
    	mUID = 0;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	public void javaAddWebView(final int uid, final int x, final int y, final int width, final int height, final int initialScale, final String url, final boolean isUrl) {	
    	Log.d("Cocos2dxWebViewHandler", 
    			String.format("Cocos2dxWebViewHandler::javaAddWebView : %d, %d, %d, %d -- %s", x, y, width, height, url));

    	// Bails out if either a uid or a view is still recorded, so a second add is ignored until
    	// javaRemoveWebView clears both.
    	if( 0 != mUID || null != mWebView ){
    		//only one web view is supported at a time
        	return;
        }
    	
    	mWebView = new WebView(mActivity);
    	mUID = uid;
    	
    	// The two clients differ only in how a non-intercepted link is loaded: by network URL
    	// here, or as inline HTML in the else branch.
    	if( isUrl ){
	    	mWebView.setWebViewClient(new WebViewClient() {
	    		@Override
	    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	        // Returning true in every case stops the WebView from loading the link on its
	    	        // own, so it loads only through the explicit call in the else branch when
	    	        // native code returns something other than 1.
	    	        if( 1 == Native.fireBrowserEventMessage(1, url))
	    	        {
		    	        Log.d("Cocos2dxWebViewHandler", "fireBrowserEventMessage return 1");
	    	        }
	    	        else 
	    	        {
	    	        	Log.d("Cocos2dxWebViewHandler", "fireBrowserEventMessage return 0");
	    	        	view.loadUrl(url);
	    	        }

	    	        return true;
	    	    }
	    		
	            // The waiting indicator gets 1 when a page starts and 0 when it finishes, so it is
	            // switched off again after each load.
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                
	                //HideWaiting
	                YSGame.ShowWaiting( 0, "" );
	            }

	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);

	                //ShowWaiting
	                YSGame.ShowWaiting( 1, "" );
	            }
	    	});
        }
        else
        {
        	mWebView.setWebViewClient(new WebViewClient() {
	    		@Override
	    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	        if( 1 == Native.fireBrowserEventMessage(1, url))
	    	        {
		    	        Log.d("Cocos2dxWebViewHandler", "fireBrowserEventMessage return 1");
	    	        }
	    	        else 
	    	        {
	    	        	Log.d("Cocos2dxWebViewHandler", "fireBrowserEventMessage return 0");
	    	        	// Here the navigated URL string itself is handed over as the HTML content,
	    	        	// with a null base URL, rather than being fetched.
	    	        	view.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
	    	        }

	    	        return true;
	    	    }
	    		
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                
	                //HideWaiting
	                YSGame.ShowWaiting( 0, "" );
	            }

	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);

	                //ShowWaiting
	                YSGame.ShowWaiting( 1, "" );
	            }
	    	});
        }
        
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setInitialScale(initialScale);
        mWebView.setVisibility(View.VISIBLE);
        
        // The method is looked up by reflection, and its absence or any invocation failure is only
        // printed, so setup always continues.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  { 
            try { 
                // remove the built-in javascript interfaces exposed by older WebViews
                Class wc = mWebView.getClass();
                Method method = wc.getMethod("removeJavascriptInterface", String.class);
                if( method != null ) { 
                    try { 
                	method.invoke(mWebView, "searchBoxJavaBridge_");
                        Log.d("ysgame", "remove webview: searchBoxJavaBridge_");
                	method.invoke(mWebView, "accessibility");
                	Log.d("ysgame", "remove webview: accessibility");
                	method.invoke(mWebView, "accessibilityTraversal");
                	Log.d("ysgame", "remove webview: accessibilityTraversal");
                    }   
                    catch (IllegalArgumentException e) { 
        	        e.printStackTrace();  
                    } catch (IllegalAccessException e) { 
        		e.printStackTrace(); 
        	    } catch (InvocationTargetException e) { 
        		e.printStackTrace();   
        	    } 
                } 
            } catch (SecurityException e) { 
                e.printStackTrace(); 
            } catch (NoSuchMethodException e) { 
                e.printStackTrace(); 
            } 
        }
        
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setAppCacheEnabled(false);
        
        // For example, x=10, y=20, width=300, height=200 places a 300 by 200 box whose top-left
        // corner is 10 pixels from the layout's left edge and 20 pixels from its top.
        FrameLayout.LayoutParams layout_para = new FrameLayout.LayoutParams(width, height);
	    layout_para.leftMargin = x;
	    layout_para.topMargin = y;
        
        mWebView.setLayoutParams(layout_para);
        
        mLayout.addView(mWebView);
        mLayout.requestLayout();


        // The same flag that chose the client decides whether the initial string is a URL or HTML
        // markup.
        if( isUrl ){
        	mWebView.loadUrl(url);
        }
        else
        {
        	mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }
        
	/**
	 * The view is detached from the layout before destroy, and both fields are cleared afterwards
	 * so javaAddWebView accepts a new view.
	 */
	public void javaRemoveWebView(final int uid) {
		Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaRemoveWebView");
		if( null == mWebView ){
			return; 
		}
		
    	if( uid == mUID ){
    		mLayout.removeView( mWebView );
    		mLayout.requestLayout();
    		mWebView.clearCache(true);
    		mWebView.destroy();
    	
    		mWebView = null;
			mUID = 0;
		}
    }
    
	public void javaMoveWebView(final int uid, final int x, final int y, final int width, final int height) {
		Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaMoveWebView");
		if( null == mWebView ){
			return; 
		}
		
    	if( uid == mUID ){
    		// The cast relies on the FrameLayout.LayoutParams set in javaAddWebView, and the
    		// object is edited in place, so requestLayout is what applies the change.
    		FrameLayout.LayoutParams layout_para = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
        	layout_para.width = width;
        	layout_para.height = height;
        	// Right and bottom margins are set to zero, so the position comes only from the left
        	// and top margins, as when the view was added.
        	layout_para.setMargins( x, y, 0, 0 );
        	Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaMoveWebView 111 ");
        	mWebView.requestLayout();
        	Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaMoveWebView 222 ");
    	}
    }	
    
	/**
	 * This and the following navigation methods silently do nothing when the uid does not match.
	 */
	public void javaGoBackWebView(final int uid) {
		Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaGoBackWebView");
		if( null == mWebView ){
			return; 
		}
		
    	if( uid == mUID ){
    		mWebView.goBack();
    	}
	}
	
	public void javaGoFrontWebView(final int uid) {
		Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaGoFrontWebView");
		if( null == mWebView ){
			return; 
		}
		
    	if( uid == mUID ){
    		mWebView.goForward();
    	}
	}
	
	public void javaRefreshWebView(final int uid) {
		Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaRefreshWebView");
		if( null == mWebView ){
			return; 
		}

    	if( uid == mUID ){
    		mWebView.reload();
    	}
	}
	
	public void javaHideWebView(final int uid) {
		Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaHideWebView");
		if( null == mWebView ){
			return; 
		}
		
    	if( uid == mUID ){
    		// INVISIBLE hides the page but keeps its space in the layout, and javaShowWebView
    		// reverses it.
    		mWebView.setVisibility(View.INVISIBLE);
    	}
	}
	
	public void javaShowWebView(final int uid) {
		Log.d("Cocos2dxWebViewHandler", "Cocos2dxWebViewHandler::javaShowWebView");
		if( null == mWebView ){
			return; 
		}
		
    	if( uid == mUID ){
    		mWebView.setVisibility(View.VISIBLE);
    	}
	}
}
