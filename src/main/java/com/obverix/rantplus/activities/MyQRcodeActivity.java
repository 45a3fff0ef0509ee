/*
 * Shows the restaurant's QR business card: its icon, its name, the address passed in the "address"
 * extra, and a QR code encoding Config.RESTAURANT.getOId(). Views are bound in onCreate and filled
 * in onPrepareData, which relies on those bindings.
 */
package com.obverix.rantplus.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.widgets.ADRoundImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.config.Config;

public class MyQRcodeActivity extends BaseActivity {
	
	private ADRoundImageView mImgIcon;
	private TextView mTxtCompanyName;
	private TextView mTxtCompanyAdress;
	private ImageView mImgQRCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("二维码名片");
		
		mImgIcon = (ADRoundImageView) findViewById(R.id.edit_img_profile);
		mTxtCompanyName = (TextView) findViewById(R.id.txt_company_name);
		mTxtCompanyAdress = (TextView) findViewById(R.id.txt_address);
		mImgQRCode = (ImageView) findViewById(R.id.qrcode);
		
		String mAddress = getIntent().getStringExtra("address");
		mTxtCompanyAdress.setText(mAddress);
	}
	
	@Override
	public void onPrepareData() {
		ADImageLoader mADImageLoader = new ADImageLoader(this);
		// Sets the icon both from the returned drawable and from the load callback, falling back
		// to ic_profile_default on null.
		Drawable drawable = mADImageLoader.getImage(new ADImageLoader.ImageLoaderCallBack() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				if (null != imageDrawable) {
					mImgIcon.setImageDrawable(imageDrawable);
				} else {
					mImgIcon.setImageResource(R.drawable.ic_profile_default);
				}
			}
		}, Config.RESTAURANT.getPhotoUrl(), "");
		if (null != drawable) {
			mImgIcon.setImageDrawable(drawable);
		} else {
			mImgIcon.setImageResource(R.drawable.ic_profile_default);
		}
		mTxtCompanyName.setText(Config.RESTAURANT.getCompanyName2CT());
		
		try {
			// A WriterException from encoding is printed, and the QR view is left without an
			// image.
			Bitmap mBitmap = Create2DCode(Config.RESTAURANT.getOId());
			mImgQRCode.setImageBitmap(mBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders the given text as a QR bitmap sized by the myqrcode_img_size dimension. Width and
	 * height are read back from the matrix, and the int array starts at 0, so only set modules are
	 * written as opaque black 0xff000000. Indexing is row-major: a 300x300 matrix needs 90000
	 * ints, and the module at x=2, y=1 lands at 1*300+2 = 302.
	 */
	public Bitmap Create2DCode(String Address) throws WriterException{  
        int with = getADDimen(R.dimen.myqrcode_img_size);  
        int height = getADDimen(R.dimen.myqrcode_img_size);
        MultiFormatWriter writer = new MultiFormatWriter();  
        BitMatrix matrix = writer.encode(Address, BarcodeFormat.QR_CODE,with,height);  
        int width = matrix.getWidth();  
        int heigth = matrix.getHeight();  
        int[] pixels = new int[width *heigth];  
        for (int y = 0; y < heigth; y++) {  
            for (int x = 0; x < width; x++) {  
                if(matrix.get(x, y)){  
                    pixels[y * width + x] = 0xff000000;  
                }  
            }  
        }  
        Bitmap bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_8888);  
        bitmap.setPixels(pixels, 0, width, 0, 0, width, heigth);  
        return bitmap;  
    } 
	
}
