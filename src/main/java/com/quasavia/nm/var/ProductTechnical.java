/*
 * Loads one product's specification text from the product datasource by SKU and shows it as
 * two-column rows in a TableLayout inside the given view. init finds the table and progress bar,
 * reads the spec on the calling thread, then hands it to getView. getView strips the HTML table
 * tags, splits the text into rows and cells, and adds one TableRow per label/value pair. TechTask
 * does the same read on a background thread, renders the result, then hides the progress bar and
 * shows the table.
 */
package com.quasavia.nm.var;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.db.datasource.ProductDatasource;

import java.util.HashMap;
import java.util.Map;

public class ProductTechnical {

	/**
	 * Source of the SKU used to look up the specification.
	 */
	private Product productItem = null;
	TableLayout techLay;
	ProgressBar loadTech;
	View view;
	Context context;
	/**
	 * Replaced by a new instance on each load, whether from init or from TechTask.
	 */
	private ProductDatasource datasource;
	
	public ProductTechnical(View v, Context c, Product product){
		view = v;
		context = c;
		productItem = product;
	}
	
	/**
	 * Gets the layout elements
	 * Gets the product specifications from the database
	 */
	public void init(){		
		techLay = (TableLayout) view.findViewById(R.id.tableTech);
		loadTech = (ProgressBar) view.findViewById(R.id.load_tech);
		Map<String, String> params = new HashMap<String, String>();
		params.put("skuid", productItem.getSkuId());
		
	    // The read runs on the calling thread, and the datasource is closed before any view is
	    // built.
	    datasource = new ProductDatasource(context);
	    datasource.open();
	    String techSpec = datasource.getProdSpec(productItem.getSkuId());
	    datasource.close();
		getView(techSpec);
		
	}
	
	/**
	 * Insert the product specifications into the GUI
	 * 
	 * @param tech The specifications data
	 */
	public void getView(String tech){
		
		// Returns without change if init has not yet found the table, or if the spec is null or
		// empty.
		if(techLay!=null && tech!=null && tech!="" && tech.length()>0){				
				// Example: "<table><tr><td>Weight</td><td>2
				// kg</td></tr><tr><td>Color</td><td>Red</td></tr></table>" splits into
				// "<tr><td>Weight</td><td>2 kg</td>" and "<td>Color</td><td>Red</td></tr>". Each
				// segment then splits into "<td>Weight" and "2 kg</td>", which are trimmed to
				// "Weight" and "2 kg".
				String[] techTable = tech.replaceAll("<table>", "").replaceAll("</table>", "").split("</tr><tr>");
				for(int i=0; i<techTable.length; i++){
					
					String[] techRow = techTable[i].replaceAll("<tr>", "").replaceAll("</tr>", "").split("</td><td>");
					
					// Any row that does not split into exactly two cells is skipped.
					if(techRow.length==2){
						
						String techCellDesc = techRow[0].replaceAll("<td>", "");
						String techCellVal = techRow[1].replaceAll("</td>", "");
						                              
						TableRow tr  = new TableRow(context);
						// Ids follow the segment index: 100+i for the row, 200+i for the label and
						// i for the value.
						tr.setId(100+i);
						tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
						TextView labelTV = new TextView(context);
						labelTV.setId(200+i); 
						labelTV.setText(techCellDesc);
						labelTV.setTextColor(Color.BLACK);
						// A width of 0 with weight 1 on both cells gives each cell half of the
						// row.
						labelTV.setLayoutParams(new TableRow.LayoutParams(0,LayoutParams.WRAP_CONTENT, 1f));
						labelTV.setGravity(Gravity.LEFT);
						tr.addView(labelTV);
					   	TextView valueTV = new TextView(context);
						valueTV.setId(i); 	
						valueTV.setText(techCellVal);
						valueTV.setTextColor(Color.BLACK);
						valueTV.setLayoutParams(new TableRow.LayoutParams(0,LayoutParams.WRAP_CONTENT, 1f));
						valueTV.setGravity(Gravity.LEFT);
						
						tr.addView(valueTV);
					
						techLay.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
			
		}else{
			return;
		}	
	}
	
	  
	  public class TechTask extends AsyncTask<Map<String, String>, Void, String>{
			
			@Override
			protected String doInBackground(Map<String, String>... params) {
				// Reads the "skuid" entry of the first map off the UI thread.
				datasource = new ProductDatasource(context);
			    datasource.open();
			    String techSpec = datasource.getProdSpec(params[0].get("skuid"));
			    datasource.close();
				return techSpec;
			}
			
			@Override
			protected void onPostExecute(String result){
				// Runs on the UI thread and needs init to have run first, so that techLay and
				// loadTech are set.
				getView(result);
				loadTech.setVisibility(View.GONE);
				techLay.setVisibility(View.VISIBLE);
			}	
	  }

}
