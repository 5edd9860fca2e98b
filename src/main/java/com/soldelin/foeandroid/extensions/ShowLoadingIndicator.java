package com.soldelin.foeandroid.extensions;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ShowLoadingIndicator {

	private static ShowLoadingIndicator m_instance;
	private Activity m_contextAct;
	private ProgressBar m_progress;

	private static final int SPINNER_ELEMENT_EDGE_LENGTH = 100;

	/**
	 * Simple static method to get the instance of this class
	 */
	public static Object getInstance() {
		// This returns null until the constructor has run once, and the last constructed instance
		// wins.
		return m_instance;
	}
	
    /**
     * Constructor which takes the reference to main activity as parameter
     * and also creates a spinner/progress bar
     */
	public ShowLoadingIndicator(Activity context) {
		this.m_contextAct = context;
		m_instance = this;
		
		this.m_progress = new ProgressBar(this.m_contextAct);
		this.m_progress.setLayoutParams(new LinearLayout.LayoutParams(SPINNER_ELEMENT_EDGE_LENGTH, SPINNER_ELEMENT_EDGE_LENGTH));
		
		Display display = this.m_contextAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
    	int width =  size.x;				// gets screen width
    	int height = size.y;				// gets screen height
    	// The spinner is centred by offsetting half its 100 px edge. On a 1080x1920 screen it
    	// lands at x=490, y=910.
    	this.m_progress.setX(width/2 - (SPINNER_ELEMENT_EDGE_LENGTH/2));
    	this.m_progress.setY(height/2 - (SPINNER_ELEMENT_EDGE_LENGTH/2));
    	
    	// The view must be added to the content before it is hidden. It starts as GONE until
    	// showLoadingIndicator is called.
    	this.m_contextAct.addContentView(this.m_progress, new LinearLayout.LayoutParams(SPINNER_ELEMENT_EDGE_LENGTH,SPINNER_ELEMENT_EDGE_LENGTH));
    	this.m_progress.setVisibility(ProgressBar.GONE);
	}
	
	/**
	 * Method to make progress bar visible on UI thread
	 */
	public void showLoadingIndicator(){
		m_contextAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_contextAct.setFinishOnTouchOutside(false);
				// FLAG_NOT_TOUCHABLE stops all touches reaching the window while loading;
				// hideLoadingIndicator must clear it or input stays blocked.
				m_contextAct.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				m_progress.setClickable(false);
				m_progress.setVisibility(ProgressBar.VISIBLE);
			}
		});
	}
	
	/**
	 * Method to make progress bar invisible on UI thread
	 */
	public void hideLoadingIndicator(){
		m_contextAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_contextAct.setFinishOnTouchOutside(true);
				m_contextAct.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				m_progress.setClickable(true);
				m_progress.setVisibility(ProgressBar.GONE);
			}
		});
	}

}
