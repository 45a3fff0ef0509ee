/*
 * Shows a restaurant's profile for editing and uploads a new profile picture. The restaurant
 * record and the category list arrive as intent extras in onCreate, and onRefresh copies the
 * record's fields into the text views and loads its photo. Tapping a panel opens an editor screen;
 * the editor hands back an updated record, which replaces mRestaurant and triggers onRefresh
 * again. A new picture goes from capturePicture through onActivityResult and onCaptureCompleted to
 * makeSmallPic, which downsamples it and rotates it using EXIF. updateIcon then posts the picture
 * as base64 JPEG and shows it once the upload succeeds.
 */
package com.obverix.rantplus.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.widgets.ADRoundImageView;
import com.google.gson.JsonObject;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.RestCategory;
import com.obverix.rantplus.models.Restaurant;
import com.obverix.rantplus.utils.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener{
	private View mPanelQrcode;
	private View mPanelAddress;
	private View mPanelCategory;
	private View mPanelSize;
	private View mPanelMainDish;
	private View mPanelEtcDish;
	private View mPanelCode;
	private View mPanelName;
	private View mPanelLegal;
	private View mPanelContact;
	private View mPanelContactTel;
	private TextView mTxtAddress;
	private TextView mTxtCategory;
	private TextView mTxtSize;
	private TextView mTxtMainDish;
	private TextView mTxtEtcDish;
	private TextView mTxtCode;
	private TextView mTxtLegal;
	private TextView mTxtContact;
	private TextView mTxtContactTel;
	
	/**
	 * Replaced in onCreate by the "category" extra and passed unchanged to the dish-category
	 * editor; it is null if the launching intent carried no such extra.
	 */
	private ArrayList<RestCategory> mCategorySource = new ArrayList<>();
	
	private View mIconEditPanel;
	private ADRoundImageView mImgEditIcon;
	private TextView mEditName;
	private Restaurant mRestaurant;
	/**
	 * Result code this screen returns when the security settings screen reports
	 * RESULT_CODE_SECURITY.
	 */
	public static int REQUEST_REGIST = 14;
	/**
	 * Used both as the request code for every editor screen and as the result code those editors
	 * must send back; onActivityResult matches it against resultCode, and at 15 it cannot collide
	 * with RESULT_OK (-1).
	 */
	public static int REQUEST_EDIT_COMPLETED = 15;
	
	/**
	 * Set to the file URI of the last camera target in capturePicture and again in makeSmallPic.
	 */
	public Uri imageUri;

	/**
	 * Kept so onStop can cancel an upload still in flight.
	 */
	private ADBaseActivity.MyAsyncTask updatePicTask;
	private ADBaseActivity.MyAsyncTask updateProfileTask;
	
	/**
	 * Shared between capturePicture, which sets it to the camera's output file, and
	 * onCaptureCompleted, which reads it for the camera case or overwrites it with the gallery
	 * file's path.
	 */
	public String mGoodsImagePath;
    /**
     * Holds the latest downsampled and rotated picture; makeSmallPic writes it and also returns
     * it.
     */
    public Bitmap mGoodsPic=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("信息修改");
		mPanelQrcode = findViewById(R.id.panel_qrcode);
		mPanelQrcode.setOnClickListener(this);
		mIconEditPanel = findViewById(R.id.panel_icon_edit);
		mIconEditPanel.setOnClickListener(this);
		mImgEditIcon = (ADRoundImageView) findViewById(R.id.edit_img_profile);
		mEditName = (TextView) findViewById(R.id.txt_edit_restname);
		mPanelName = findViewById(R.id.panel_name_edit);
		mPanelName.setOnClickListener(this);
		mTxtLegal = (TextView) findViewById(R.id.txt_faren);
		mPanelLegal = findViewById(R.id.panel_faren_edit);
		mPanelLegal.setOnClickListener(this);
		mTxtContact = (TextView) findViewById(R.id.txt_contact);
		mPanelContact = findViewById(R.id.panel_contact_edit);
		mPanelContact.setOnClickListener(this);
		mTxtContactTel = (TextView) findViewById(R.id.txt_tel);
		mPanelContactTel = findViewById(R.id.panel_contacttel_edit);
		mPanelContactTel.setOnClickListener(this);
		mTxtAddress = (TextView) findViewById(R.id.txt_restaurant_area);
		mPanelAddress = findViewById(R.id.panel_address);
		mPanelAddress.setOnClickListener(this);
		mTxtCategory = (TextView) findViewById(R.id.txt_category);
		mPanelCategory = findViewById(R.id.panel_category_edit);
		mPanelCategory.setOnClickListener(this);
		mTxtSize = (TextView) findViewById(R.id.txt_rest_size);
		mPanelSize = findViewById(R.id.panel_size_edit);
		mPanelSize.setOnClickListener(this);
		mTxtCode = (TextView) findViewById(R.id.info_code);
		mPanelCode = findViewById(R.id.panel_code_edit);
		mPanelCode.setOnClickListener(this);
		mTxtMainDish = (TextView) findViewById(R.id.txt_main);
		mPanelMainDish = findViewById(R.id.panel_maindish_edit);
		mPanelMainDish.setOnClickListener(this);
		mTxtEtcDish = (TextView) findViewById(R.id.txt_etc);
		mPanelEtcDish = findViewById(R.id.panel_etcdish_edit);
		mPanelEtcDish.setOnClickListener(this);
		// Every panel reads this record and every editor receives it; onActivityResult replaces it
		// with the edited copy.
		mRestaurant = getIntent().getParcelableExtra("restaurant");
		mCategorySource = getIntent().getParcelableArrayListExtra("category");
	}
	
	@Override
	protected void onPrepareData() {
		// The first fill of the views uses the same path as a refresh after an edit.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		ADImageLoader loader = new ADImageLoader(this);
		// A drawable returned here is shown at once, and the default image is shown otherwise; the
		// callback later sets the loaded drawable, or the default if it gets null.
		Drawable icon = loader.getImage(new ADImageLoader.ImageLoaderCallBack() {
			@Override
			public void imageLoaded(Drawable drawable) {
				if(drawable!=null){
					mImgEditIcon.setImageDrawable(drawable);
				}else{
					mImgEditIcon.setImageResource(R.drawable.ic_profile_default);
				}
			}
		}, mRestaurant.getPhotoUrl(), "");
		if (icon != null)
			mImgEditIcon.setImageDrawable(icon);
		else
			mImgEditIcon.setImageResource(R.drawable.ic_profile_default);

		if (mRestaurant != null) {
			// Each getter that returns null is shown as an empty string.
			mEditName.setText(mRestaurant.getCompanyName()==null?"":mRestaurant.getCompanyName());
			mTxtLegal.setText(mRestaurant.getLegalName()==null?"":mRestaurant.getLegalName());
			mTxtContact.setText(mRestaurant.getContact()==null?"":mRestaurant.getContact());
			mTxtContactTel.setText(mRestaurant.getContactPhone()==null?"":mRestaurant.getContactPhone());
			
			// Null parts are dropped rather than concatenated as "null", and no separators are
			// added: province "P", city null, county "C" and address "12 Road" give "PC12 Road".
			String address = (mRestaurant.getProvince()==null?"":mRestaurant.getProvince()) + 
					(mRestaurant.getCity()==null?"":mRestaurant.getCity()) + 
					(mRestaurant.getCounty()==null?"":mRestaurant.getCounty());
			address += (mRestaurant.getAddress()==null?"":mRestaurant.getAddress());
			mTxtAddress.setText(address);
			
			mTxtSize.setText(mRestaurant.getDailyTraffic()==null?"":mRestaurant.getDailyTraffic());
			String cateString = "";
			// Each name is prefixed by a space, so categories "Rice" and "Noodles" give " Rice
			// Noodles" with a leading space; an empty selection leaves the view blank.
			for(RestCategory cate:mRestaurant.getSelectedDishCategories()){
				cateString += " " + cate.getName();
			}
			mTxtMainDish.setText(cateString);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels any pending picture upload or profile task once the screen stops.
		cancelTask(updateProfileTask);
		cancelTask(updatePicTask);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_icon_edit:
			// List position 0 (album) maps to type 4 and position 1 (camera) to type 1; the same
			// numbers come back as request codes in onActivityResult.
			new AlertDialog.Builder(this)
					.setTitle("请选择图片来源")
					.setItems(new String[] { "从相册中选择图片", "拍照" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										capturePicture(4);
										break;
									case 1:
										capturePicture(1);
										break;
									}
								}
							}).show();
			break;
		case R.id.panel_name_edit:
			{
				// Each text field uses the same DetailEditActivity with a different type and
				// title, and gets the whole record so it can return an updated copy.
				Intent intent = new Intent(this,DetailEditActivity.class);
				intent.putExtra("type", DetailEditActivity.TYPE_NAME);
				intent.putExtra("restaurant", mRestaurant);
				intent.putExtra("title", "餐厅名称");
				startActivityForResult(intent, REQUEST_EDIT_COMPLETED);
			}
			break;
		case R.id.panel_qrcode:
			// The QR code screen is opened without expecting a result.
			startActivity(new Intent(EditInfoActivity.this,MyQRcodeActivity.class));
			break;
		case R.id.panel_faren_edit:
			{
				Intent intent = new Intent(this,DetailEditActivity.class);
				intent.putExtra("type", DetailEditActivity.TYPE_FAREN);
				intent.putExtra("restaurant", mRestaurant);
				intent.putExtra("title", "餐厅法人");
				startActivityForResult(intent, REQUEST_EDIT_COMPLETED);
			}
			break;
		case R.id.panel_contact_edit:
			{
				Intent intent = new Intent(this,DetailEditActivity.class);
				intent.putExtra("type", DetailEditActivity.TYPE_CONTACT);
				intent.putExtra("restaurant", mRestaurant);
				intent.putExtra("title", "联系人");
				startActivityForResult(intent, REQUEST_EDIT_COMPLETED);
			}
			break;
		case R.id.panel_contacttel_edit:
			{
				Intent intent = new Intent(this,DetailEditActivity.class);
				intent.putExtra("type", DetailEditActivity.TYPE_CONTACT_TEL);
				intent.putExtra("restaurant", mRestaurant);
				intent.putExtra("title", "联系人电话");
				startActivityForResult(intent, REQUEST_EDIT_COMPLETED);
			}
			break;
		case R.id.panel_address:
			{
				Intent intent = new Intent(this,RestaurantAddressActivity.class);
				intent.putExtra("restaurant", mRestaurant);
				startActivityForResult(intent, REQUEST_EDIT_COMPLETED);
			}
			break;
		case R.id.panel_maindish_edit:
			{
				// The category editor also needs the full category list to choose from.
				Intent intent = new Intent(this,RestaurantCategoryActivity.class);
				intent.putExtra("category", mCategorySource);
				intent.putExtra("restaurant", mRestaurant);
				startActivityForResult(intent, REQUEST_EDIT_COMPLETED);
			}
			break;
		default:
			break;
		}
	}
	
	// type 1: take a photo with the camera, type 4: pick from the gallery
	private void capturePicture(int type) {
		// The file name comes from the logged-in restaurant's OId, so each camera shot overwrites
		// the last one in the temporary directory. The path is kept in mGoodsImagePath because
		// with EXTRA_OUTPUT set the camera writes to that file, and the returned intent need not
		// carry it.
		if (type == 1) {
			Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(CommonUtil.getTmpDirectoryPath(this),
					Config.RESTAURANT.getOId() + ".jpg");
			mGoodsImagePath = dir.getAbsolutePath();
			iCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));
			imageUri = Uri.fromFile(dir);
			startActivityForResult(iCamera, 1);
		} else if (type == 4) {
			Intent iAlbum = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(iAlbum, 4);
		}
	}
	
	@Override	protected void onActivityResult(final int requestCode, int resultCode,final Intent data) {
		// Only a successful camera or gallery result goes on to decoding; a cancelled pick changes
		// nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				onCaptureCompleted(data, 1);
			} else if (requestCode == 4) {
				onCaptureCompleted(data, 4);
			}
		}else if(resultCode == SecuritySettingActivity.RESULT_CODE_SECURITY){
			// Passes REQUEST_REGIST (14) up to the caller and closes this screen.
			setResult(REQUEST_REGIST);
			finish();
		}else if(resultCode == REQUEST_EDIT_COMPLETED){
			// Expects the editor to send its updated record under "restaurant", so data must not
			// be null with this result code.
			mRestaurant = data.getParcelableExtra("restaurant");
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onCaptureCompleted(Intent intent, int flag) {
		if (flag == 1) {// 来自于照相机
			// The camera case ignores the intent and reads the file that capturePicture chose.
			updateIcon(makeSmallPic(mGoodsImagePath));
		} else if (flag == 4) {// 来自于相册中的图片
			if (intent == null)
				return;
			Uri uri = intent.getData();
			// Pictures from that cloud-backed provider have no local file path, so they are
			// rejected with a message.
			if(uri.toString().contains("com.google.android.apps.photos.content")){
				ADToastS("该图片存放于云端,请使用本地图片!");
			}else{
				// The media row's DATA column holds the file path the decoder needs. An empty or
				// failed query ends with an error toast, and the cursor is closed on both paths.
				Cursor c = this.getContentResolver().query(uri, null, null, null, null);
				if (c == null || !c.moveToFirst()) {
					if (c != null) c.close();
					ADToastS("操作出错");
					return;
				}
				int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				mGoodsImagePath = c.getString(columnIndex);
				c.close();
				try {
					updateIcon(makeSmallPic(mGoodsImagePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Bitmap makeSmallPic(String imagePath){
		try {
			File file = new File(imagePath);
			imageUri = Uri.fromFile(file);
			if (imageUri != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass decodes only the header: it returns null and fills outWidth and
				// outHeight.
				options.inJustDecodeBounds = true;
				mGoodsPic = BitmapFactory.decodeFile(imagePath, options);
				options.inJustDecodeBounds = false;
				// Aims for a height near 160 pixels: a 3264-pixel-tall photo gives 20, which the
				// decoder rounds down to the power of two 16, for a height of 204. Pictures under
				// 160 pixels tall give 0, which is raised to 1 for full size.
				int sampleSize = (int) (options.outHeight / (float) 160);
				if (sampleSize <= 0) {
					sampleSize = 1;
				}
				options.inSampleSize = sampleSize;
				// If the file cannot be decoded this returns null; rotateBitmap passes null
				// through, and updateIcon then shows an error.
				mGoodsPic = BitmapFactory.decodeFile(imagePath, options);
				// Rotation runs after downsampling, so only the small bitmap is transformed.
				int degree = readImageDegree(imagePath);
				if (degree != 0) {
					mGoodsPic = rotateBitmap(mGoodsPic, degree);
				}
				return mGoodsPic;
			}else{
				ADToastS("操作出错");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private void updateIcon(final Bitmap bitmap) {
		// A picture that could not be read is not sent, and the icon stays as it is.
		if (bitmap == null) {
			ADToastS("操作出错");
			return;
		}
		// 转为base64
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// At quality 100 the upload size depends mainly on the downsampling done in makeSmallPic.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] res = baos.toByteArray();
		// Base64.DEFAULT wraps the output with line breaks every 76 characters.
		String jsonPic = new String(Base64.encodeToString(res, Base64.DEFAULT));
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/User/PutPhoto?");
		// The user token travels as a query parameter, while the picture goes in the JSON body
		// under photo64Str.
		url += "UserToken="+Config.USER_TOKEN;
		JsonObject jObj = new JsonObject();
		jObj.addProperty("photo64Str", jsonPic);
		
		updatePicTask = new ADBaseActivity.MyAsyncTask(3, jObj.toString(), 1) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				ADToastS("图片提交成功!");
				// The icon changes only after the server accepts the upload, so a failed upload
				// leaves the old picture.
				mImgEditIcon.setImageBitmap(bitmap);
			}
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(EditInfoActivity.this);
			}
		};
		updatePicTask.execute(url);
	}
	
	public int readImageDegree(String path) {
		// Orientations other than the three pure rotations, including the flipped ones, and files
		// whose EXIF cannot be read, all yield 0, so no rotation is applied.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	public Bitmap rotateBitmap(Bitmap bitmap, int degree){
		if(bitmap != null){
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// Returns a new bitmap whose width and height are swapped for 90 and 270 degrees, with
			// filtering on for smoother edges; a null input is returned as is.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}
}
