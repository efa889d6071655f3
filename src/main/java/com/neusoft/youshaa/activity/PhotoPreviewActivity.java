/*
 * Shows the image file whose path arrives in the "picurl" intent extra and offers two buttons:
 * retake starts TakePhotoActivity, confirm starts MainActivity. Both buttons share one click
 * listener, and either choice finishes this screen so it does not stay on the back stack.
 */
package com.neusoft.youshaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.neusoft.youshaa.R;

import java.io.File;

public class PhotoPreviewActivity extends Activity {
	
	private ImageView imageView;
	private Button rephotographBT;
	private Button sureBT;
	private String picurl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);
		picurl = getIntent().getStringExtra("picurl");
		Log.e("cyn", "picurl"+picurl);
		findview();
	}
	
	/**
	 * Must run after setContentView, because it looks up views from the photo_preview layout; it
	 * also relies on onCreate having already read picurl.
	 */
	private void findview(){
		imageView = (ImageView) findViewById(R.id.picture);
		rephotographBT = (Button) findViewById(R.id.rephotograph);
		sureBT = (Button) findViewById(R.id.sure);
		// picurl is treated as a local file path, so the extra must be present: new File(null)
		// throws NullPointerException.
		imageView.setImageURI(Uri.fromFile(new File(picurl)));
		rephotographBT.setOnClickListener(listener);
		sureBT.setOnClickListener(listener);
	}
	
	/**
	 * Branches on the view id, so one listener instance can serve both buttons.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rephotograph:
				Intent intent = new Intent(PhotoPreviewActivity.this,TakePhotoActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.sure:
				Intent it = new Intent(PhotoPreviewActivity.this,MainActivity.class);
				startActivity(it);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
