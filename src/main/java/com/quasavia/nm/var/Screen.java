/*
 * Reports the display height and width in pixels from the resources of the Context given at
 * construction, so only the Context-taking constructors make them usable.
 */
package com.quasavia.nm.var;

import android.content.Context;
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
	
	public int getHeight(){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public int getWidth(){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
}
