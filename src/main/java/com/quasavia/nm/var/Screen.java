package com.quasavia.nm.var;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class Screen {

	Context context;
	View view;
	
	public Screen(){
		
	}
	
	public Screen (Context context){
		this.context = context;		
	}
	
	public Screen (View view, Context context){
		this.view = view;
		this.context = context;
	}
	
	/**
	 * Height in pixels from the context's current display metrics. It needs a constructor that
	 * sets a Context.
	 */
	public int getHeight(){

		int height;
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		height = dm.heightPixels;

		return height;
	
	}
	
	public int getWidth(){

		int width;
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;

		return width;
	
	}
	
}
