/*
 * Full-screen view of the image file named by the "path" extra, with pinch zoom through
 * PhotoViewAttacher. The size label comes from a bounds-only decode before the full bitmap is
 * decoded. On OutOfMemoryError it calls System.gc and tries once more; a second failure shows a
 * toast and finishes. Back and double tap both release the bitmap and close the screen.
 */
package com.alnora.gzhgspb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.gzhgspb.happytour.touch.PhotoViewAttacher;
import com.alnora.gzhgspb.happytour.utils.MyImageView;
import com.alnora.gzhgspb.image.ImageDownLoader;

public class ShowDisplay extends BaseActivity{

	MyImageView yuantu;
	String path;
	
	Bitmap bitmap;
	
	TextView picsize;
	   private PhotoViewAttacher mAttacher;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displayimage);
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		path =getIntent().getExtras().getString("path");
		System.out.println("path:"+path);
		ImageDownLoader.getInstance();

		yuantu=(MyImageView)this.findViewById(R.id.yuantu);
		picsize=(TextView)this.findViewById(R.id.picsize);
	       BitmapFactory.Options options = new BitmapFactory.Options();  
	      
	        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the
	        // size label is set even if the full decode later fails.
	        options.inJustDecodeBounds = true;  
	        BitmapFactory.decodeFile(path, options); 
	        
	        picsize.setText(options.outWidth+"X"+options.outHeight);
	        try {

				bitmap =BitmapFactory.decodeFile(path); 

			} catch(OutOfMemoryError localOutOfMemoryError) {
				
				System.gc();
				try {


					bitmap =BitmapFactory.decodeFile(path); 

					
				} catch(OutOfMemoryError localOutOfMemoryError2) {

					Toast.makeText(ShowDisplay.this, R.string.nosupport, Toast.LENGTH_SHORT).show();
					finish();

				}
			}
		
		yuantu.setImageBitmap(bitmap);
		mAttacher = new PhotoViewAttacher(yuantu);
		mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mAttacher.setonDoubleTablis(new doubletap());
	}
	

	/**
	 * Detaches the bitmap from the view before recycling it, and skips a bitmap that is null or
	 * already recycled.
	 */
	private void clearImage() {

		
		yuantu.setImageBitmap(null);
		 if ((bitmap == null) || (bitmap.isRecycled())) {
    			   
		    	} else {
		      		bitmap.recycle();
		      		bitmap = null;
    			   
		    		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			clearImage();
			finish();
			exitActivityAnimation();
		}
		return super.onKeyDown(keyCode, event);
	}


	  private class doubletap implements PhotoViewAttacher.onDoubleTablis {

			@Override
			public void ondouble(boolean b) {
				clearImage();
				finish();
				exitActivityAnimation();
			}
	  }  
}
