/*
 * Shows a download QR code for one of two client apps, chosen by the "type" extra. onCreate picks
 * the share address, title, images and texts, and onPrepareData then encodes the address held in
 * url into a QR bitmap. Create2DCode works the same way as the one in MyQRcodeActivity.
 */
package com.obverix.rantplus.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.config.Config;

public class MyShareQRcodeActivity extends BaseActivity {

    private ImageView mImgTitle;
    private ImageView mImgLog;
    private TextView mTxtQRcodeTitle;
    private TextView mTxtQRcodeSummary;
    private TextView mTxtQRcodeDesc;
    private ImageView mImgQRCode;
    public static final String TYPE_RESTAURANT = "rest";
    public static final String TYPE_LOCAL = "local";
    /**
     * Share address chosen in onCreate and encoded later by onPrepareData.
     */
    public String url = "";
    public static final String TYPE_DRIVER = "driver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);

        mImgTitle = (ImageView) findViewById(R.id.edit_img_profile);
        mImgLog = (ImageView) findViewById(R.id.edit_img_profile2);
        mTxtQRcodeTitle = (TextView) findViewById(R.id.txt_title);
        mTxtQRcodeSummary = (TextView) findViewById(R.id.txt_summmary);
        mTxtQRcodeDesc = (TextView) findViewById(R.id.txt_qrcode_desc);
        mImgQRCode = (ImageView) findViewById(R.id.qrcode);

        // The "type" extra must be present, because equals is called on it. Only "rest" selects
        // the restaurant branch; TYPE_LOCAL, TYPE_DRIVER and any other value all take the else
        // branch.
        if (getIntent().getStringExtra("type").equals(TYPE_RESTAURANT)) {
            url = Config.SHARE_REST_ADDRESS;
            mTxtTitleContent.setText("餐厅二维码");
            mImgTitle.setImageResource(R.drawable.ic_restaurant);
            mImgLog.setImageResource(R.drawable.ic_restaurant);

            mTxtQRcodeTitle.setText("示例平台餐厅端");
            mTxtQRcodeSummary.setText("提供一站式餐饮配套服务，你开店，我配送！");
            mTxtQRcodeDesc.setText(getADString(R.string.qrcode_download_restaurant));
        } else {
            url = Config.SHARE_CAR_ADDRESS;
            mTxtTitleContent.setText("司机二维码");
            mImgTitle.setImageResource(R.drawable.ic_application);
            mImgLog.setImageResource(R.drawable.ic_application);
            mTxtQRcodeTitle.setText("示例平台企业端");
            mTxtQRcodeSummary.setText("提供全套餐消企业管理解决方案！");
            mTxtQRcodeDesc.setText(getADString(R.string.qrcode_download_driver));
        }
    }

    @Override
    public void onPrepareData() {
        try {
            Bitmap mBitmap = Create2DCode(url);
            mImgQRCode.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each set module becomes one opaque black pixel 0xff000000, and every other pixel stays 0,
     * which is fully transparent in ARGB_8888. The index is y*width+x, so row 3, column 5 of a
     * 250-wide matrix is 3*250+5 = 755. setPixels uses width as the stride, which keeps rows lined
     * up with that indexing.
     */
    public Bitmap Create2DCode(String Address) throws WriterException {
        int with = getADDimen(R.dimen.myqrcode_img_size);
        int height = getADDimen(R.dimen.myqrcode_img_size);
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(Address, BarcodeFormat.QR_CODE, with, height);
        int width = matrix.getWidth();
        int heigth = matrix.getHeight();
        int[] pixels = new int[width * heigth];
        for (int y = 0; y < heigth; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, heigth);
        return bitmap;
    }

}
