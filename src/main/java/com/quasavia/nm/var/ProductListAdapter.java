/*
 * Binds a list of Product objects to list rows that show name, matnr, price and a thumbnail, and
 * opens ProductActivity for the tapped row. Rows are inflated once and then reused through a
 * ViewHolder kept in the row's tag. Thumbnails go through one ImageLoader at the size given to the
 * constructor, or at the small default. They load only on Wi-Fi, or on mobile data with the IMAGE
 * preference set to ON.
 */
package com.quasavia.nm.var;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasavia.nm.R;
import com.quasavia.nm.db.Product;
import com.quasavia.nm.you.ProductActivity;

import java.util.ArrayList;

public class ProductListAdapter extends ArrayAdapter<Product>{

/**
 * The same list passed to the superclass; getCount, getItem and the click handler read it
 * directly.
 */
private ArrayList<Product> items;
private int listItemResourceId;

String imageSize = Constants.SMALL_IMAGE_SIZE;

public ImageLoader imageLoader; // cache images
/**
 * Holds each row's image link by position; its length is fixed to the list size at construction.
 */
String[] images; // cache links images 

Activity activity = null;

/**
 * Uses the small image size; the second constructor lets callers pick another size.
 */
public ProductListAdapter(Activity a, int textViewResourceId, int listItemResourceId, ArrayList<Product> items) {
	super(a, textViewResourceId, items);
	this.items = items;
	this.listItemResourceId = listItemResourceId;
	this.activity = a;
	this.images = new String[items.size()];
	this.imageLoader = new ImageLoader(a.getApplicationContext());
}


// Force size images
public ProductListAdapter(Activity a, int textViewResourceId, int listItemResourceId, ArrayList<Product> items, String imageSize) {
	super(a, textViewResourceId, items);
	this.items = items;
	this.listItemResourceId = listItemResourceId;
	this.activity = a;
	this.images = new String[items.size()];
	this.imageSize = imageSize;
	this.imageLoader = new ImageLoader(a.getApplicationContext());
}


public int getCount() {
	return items.size();
}

public Product getItem(int position) {
	return items.get(position);
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	View v = convertView;
	ViewHolder viewHolder;

	if (v == null) {

		// A new row is inflated without a parent, and its views are found once and kept in the
		// holder, so reused rows skip findViewById.
		LayoutInflater vi = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(listItemResourceId, null);

		// We store a reference to the objects being modified in a view holder
		// You don't have to use a holder, but it's good practive and makes code cleaner
		viewHolder = new ViewHolder();
		viewHolder.topText = (TextView) v.findViewById(R.id.title);
		viewHolder.bottomText = (TextView) v.findViewById(R.id.matnr);
		viewHolder.priceText = (TextView) v.findViewById(R.id.price);
		viewHolder.image = (ImageView) v.findViewById(R.id.icon);
		v.setTag(viewHolder);

	}else {
		viewHolder = (ViewHolder)v.getTag();
	}

	// A null entry leaves a reused row showing its previous content and click handler.
	final Product p = items.get(position);

	if (p != null) {

	    viewHolder.position = position;

		if (viewHolder.topText != null) {

			viewHolder.topText.setText(p.getName());
		}

		if (viewHolder.bottomText != null) {

			viewHolder.bottomText.setText(p.getMatnr());
		}
		
		if (viewHolder.priceText != null) {
			
			viewHolder.priceText.setText(p.getPrice().replace(".", ",") + " \u20ac");
		}

		// Same image rules as the detail screen: when images are not allowed the drawable is
		// cleared, so a reused row never shows another product's thumbnail.
		if (!p.getImage().equals("")) {

			if(viewHolder.image != null) {

			    boolean downloadImages = false;

			    // Logica gia to an epitrepontai ta images anoikta
			   if (Network.connectionType(activity.getApplicationContext()).toLowerCase().equals("wifi")) {
	               	downloadImages = true;
	            }else if (Network.connectionType(activity.getApplicationContext()).toLowerCase().equals("mobile")
	            		  && SharedPreferencesAttr.readString(activity.getApplicationContext(), "IMAGE", null) != null 
	            		  && SharedPreferencesAttr.readString(activity.getApplicationContext(), "IMAGE", null).equals("ON")){
	               		downloadImages = true;
	                  }else
	            		downloadImages = false;

	            // An epitrepontai tote kalei to loging
			   	if (downloadImages) {
			   		this.images[position] = p.getImage();
			   		this.imageLoader.DisplayImage(this.images[position], viewHolder.image, this.imageSize);
				} else {
					viewHolder.image.setImageDrawable(null);
				}
			}
		} else {
	        viewHolder.image.setImageResource(R.drawable.offline);
		}

		v.setOnCreateContextMenuListener(null);
		// A new listener is set on every bind, so a reused row opens the product at its current
		// position, passing skuid and the product area as NodeID.
		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent in = new Intent(activity.getApplicationContext(), ProductActivity.class);
			    in.putExtra("skuid", items.get(position).getSkuId());
			    in.putExtra("NodeID", items.get(position).getProductArea());
			    activity.startActivity(in);
			    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
	    });
	}
	return v;
}


public class ViewHolder {
	public int position;
    public TextView topText;
    public TextView bottomText;
    public TextView priceText;
    public ImageView image;
    public ProgressBar progressImg;
}

}
