/*
 * Lets the user take a new head picture from the gallery or camera, crop it square and return it
 * Base64-encoded to the caller. Each source is started with startActivityForResult, and
 * onActivityResult passes the picked image or captured file to the system crop screen. The crop
 * result becomes the bitmap field shown in the preview. Tapping the header check icon runs
 * uploadImage, which compresses and encodes that bitmap, returns it with result code 3 under key
 * HEADPICTURE and closes; without a cropped bitmap it only shows a toast.
 */
package com.zalrovex.activity.myCenter.myInfo.picture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrovex.R;
import com.zalrovex.activity.MyActivity;
import com.zalrovex.log.MyLog;
import com.zalrovex.utils.DeviceUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.widget.imageView.MyImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 *功能：修改个人头像
 */
public class MemberPictureChangeActivity extends MyActivity{
	//控件
	private ImageView sureView;
	private MyImageView memberImageView;
	private Button picButton;
	private Button comButton;
	/**
	 * Set only from the crop result; uploadImage consumes it and then clears it.
	 */
	private Bitmap bitmap;
	private String pictureUrl;
	/**
	 * Set only on the camera path, to the captured file that is deleted after cropping.
	 */
	private File pictureFile;
	/**
	 * Request codes that onActivityResult branches on, so each must stay distinct.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * The camera output and its later lookup both build this name under external storage, so the
	 * two must match.
	 */
	private static final String PHOTO_FILE_NAME = "head_picture.jpg";
	
	@Override
	protected int getContentView() {
		return R.layout.member_picture_change_activity;
	}
	
	@Override
	protected void receiveData() {
		Bundle b = getIntent().getExtras();
		if(b!=null){
			pictureUrl = b.getString("HEADPICTURE");
			memberImageView.setImageURI(Uri.parse(pictureUrl));
		}
	}

	@Override
	protected void bindWidgetId() {
		sureView = (ImageView) findViewById(R.id.headRightImage);
		memberImageView = (MyImageView) findViewById(R.id.memberImage);
		picButton = (Button) findViewById(R.id.picButton);
		comButton = (Button) findViewById(R.id.camButton);
	}

	@Override
	protected void bindWidgetListener() {
		setHeadTitle("个人头像");
		
		sureView.setVisibility(View.VISIBLE);
		sureView.setImageResource(R.drawable.right_white_icon);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadImage();
			}
		});
		
		picButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPictureFromPhone();
			}
		});
		
		comButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPictureFromCamera();
			}
		});
		
		//获取手机分辨率来设置头像的大小
		ViewGroup.LayoutParams lp=memberImageView.getLayoutParams();
		// Makes the preview as tall as the screen is wide, matching the 1:1 crop.
		lp.height=DeviceUtil.getWidth(this);
		memberImageView.setLayoutParams(lp);
	}
	
	/*压缩头像并进行Base64编码后返回*/
	private void uploadImage(){
		if(bitmap!=null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// First pass is at quality 100; the loop below lowers quality only while the output
			// exceeds 100 KB.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			
			// 判断图片大小，使其小于100K
			int options = 90;
			// With integer KB, length/1024 > 100 means at least 103424 bytes. Quality steps
			// through 90, 80 … 10, so there are at most nine passes, and once options reaches 0
			// the loop stops even if the image is still larger.
			while (baos.toByteArray().length / 1024 > 100 && options > 0) {
				baos.reset(); // 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
				options -= 10;
			}
			
			// The JPEG bytes are already in baos, so the bitmap can be recycled; clearing the
			// field means a later tap finds no image.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
			
			// Base64.DEFAULT wraps its output into lines, so the string carries newline
			// characters.
			byte[] pictureEncode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
			String pictureStr = new String(pictureEncode);
			
			MyLog.show("头像值为：" + pictureStr);
			Bundle b = new Bundle();
			Intent intent=new Intent();
			b.putString("key", "HEADPICTURE");
			b.putString("value", pictureStr);
			intent.putExtras(b);
			// Result code 3 with key HEADPICTURE, unlike the code 1 that the name screens return.
			setResult(3, intent);
			finish();
		}else{
			ToolUtil.ToastMessage("请上传图片后再保存", ToolUtil.WRONG);
		}
	}
	
	/**
	*功能：选择获取照片的方式
	*/
	private void showGetPictureSelect(){
    	new AlertDialog.Builder(this)
    	   	.setItems(new String[]{"拍一张照片","从相册中获取"}, new DialogInterface.OnClickListener() {
	   			@Override
	   			public void onClick(DialogInterface dialog, int which) {
	   				// Item 0 is the camera and item 1 the gallery, in the order of the labels.
	   				if(which == 0)
	   					getPictureFromCamera();
	   				else
	   					getPictureFromPhone();
	   			}
  		}).create().show();
    }
	
	/**
	*功能：从相册中选择获取照片的方式
	*/
	private void getPictureFromPhone(){
    	Intent intent = new Intent(Intent.ACTION_PICK);
    	intent.setType("image/*");
    	startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
    }
    
	/**
	*功能：从相机中获取
	*/
    private void getPictureFromCamera(){
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// The camera writes to the shared file only when external storage is mounted;
			// onActivityResult checks the same condition before reading it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }
 
    /**
	 *功能：剪切图片
	 */
	private void cropPicture(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 ratio with a 250 x 250 output gives a square head picture.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG"); //返回格式
		intent.putExtra("noFaceDetection", true); // no face detection
		// With return-data true, the cropper hands back the bitmap in the data extra that
		// onActivityResult reads under PHOTO_REQUEST_CUT.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	// A cancelled pick or crop hands back no data; a cancelled capture is told by resultCode.
    	if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				cropPicture(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 从相机返回的数据
			if (hasSdcard()) {
				pictureFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				cropPicture(Uri.fromFile(pictureFile));
			} else {
				ToolUtil.ToastMessage("未找到存储卡，无法存储照片", ToolUtil.WRONG);
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回的数据，并删除原始照片
			try {
				// Any exception while reading the cropped bitmap or deleting the capture is
				// printed and the remaining steps are skipped.
				bitmap = data.getParcelableExtra("data");
				memberImageView.setImageBitmap(bitmap);
				// Removes the camera capture once its cropped copy is held in memory.
				boolean b=pictureFile.delete();
				System.out.println("delete = " + b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
         super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	* 检查设备是否存在SDCard的工具方法
	*/
	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts as storage present; every other state returns false.
		if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
				// 有存储的SDCard
		return true;
		} else {
		return false;
		}
	}
}
