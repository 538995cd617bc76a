/*
 * Lets the signed-in user edit their nickname, birthday and signature and replace their portrait
 * or banner image, sending each change to the server and saving it locally. On start, the text
 * fields are filled from the stored UserInfo, and the two images are fetched from the server's
 * profile. Tapping an image sets isHead and a crop aspect, then opens PhotoSelectDialog. The
 * cropped result comes back through onActivityResult to getImageToView, which uploads the file.
 * The path the server returns is then sent with updateUserImg. The confirm button validates the
 * fields and sends updateUserInfo. disposeMessage writes successful results into UserInfo and
 * closes the screen.
 */
package com.beltevik.mobile.lmkh.act.myself;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.system.AnsycTaskCommonHashMap;
import com.beltevik.mobile.lmkh.jsonclass.Data_Result;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.service.UserInfo;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;
import com.beltevik.mobile.lmkh.utils.DateValidate;
import com.beltevik.mobile.lmkh.utils.http.Updateone2jsonc;
import com.beltevik.mobile.lmkh.utils.imges.GetPhotoBaseAct;
import com.beltevik.mobile.lmkh.utils.imges.PhotoSelectDialog;
import com.beltevik.mobile.lmkh.widget.HeadLayout;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfConfig extends GetPhotoBaseAct {
	private LinearLayout nickname;
	private LinearLayout birthday;
	private LinearLayout person_sign;
	private LinearLayout bunner;
	private ImageView   mBannerIv;
	private User user;
	HeadLayout headview;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * File to be uploaded next; the upload task reads this field rather than its own argument.
	 */
	public File imageFile_;
	private EditText et_nickname;
	private EditText et_person_sign;
	private EditText et_birthday;
	/**
	 * Server-side path from the last successful upload; sent as "path" in updateUserImg and saved
	 * into UserInfo when that call succeeds.
	 */
	protected String upload_imagePath;
	protected Calendar mCalendar;
	/**
	 * True when the portrait was tapped, false for the banner; set at tap time and read later by
	 * the preview, the request "type" and the local save.
	 */
	private boolean isHead;
	@Override
	protected void create(Bundle savedInstanceState) {
		this.setContentView(R.layout.myselfconfig);
		user = new User(this);
		headview=(HeadLayout)findViewById(R.id.headLayout);
		headview.setRightText(this.getResources().getString(R.string.makesure));
		headview.setRightOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is sent only when every check in validData passes.
				if(validData()){
					dataLoad(new int[]{1});
				}
				
			}
		});
		asyncImageLoader=new AsyncImageLoader(this);
		init();
		// Loads the profile by family number in the background; only the two image URLs are used,
		// since the text fields come from local data in init.
		new AnsycTaskCommonHashMap(new AnsycTaskCommonHashMap.Action() {
			@Override
			public HashMap<String, String> doInBackground() throws Exception {
				// The family number is stored as a string and parsed with Long.valueOf, so a
				// non-numeric value throws inside the background action.
				return user.getUserInfoByFamilyNo(Long.valueOf(F.getUserInfo(MySelfConfig.this).getFamily_no()), "");
			}
			
			@Override
			public void done(HashMap<String, String> r) throws Exception {
				// An empty URL skips the download and leaves the layout's default image.
				if(DateValidate.isNotEmpty(r.get("background_image")))
				asyncImageLoader.downloadImage(r.get("background_image"), new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						mBannerIv.setImageBitmap(bitmap);
					}
				});
				if(DateValidate.isNotEmpty(r.get("portrait")))
				asyncImageLoader.downloadImage(r.get("portrait"), new AsyncImageLoader.ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						((ImageView)bunner.findViewById(R.id.portrait)).setImageBitmap(bitmap);
					}
				});
			}
		}).execute(1);
		
	}
	
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // 8: result of the photo crop
	  if (requestCode == CROP&&data!=null) {
	   // The cropped image lives on external storage, so nothing is uploaded or previewed when it
	   // isn't mounted.
	   if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		   getImageToView(data);
	  }
	  }
	 }
	
	private void init(){
		bunner = (LinearLayout)findViewById(R.id.bunner);
		mBannerIv = (ImageView)findViewById(R.id.bg_gr_banner);
		nickname = (LinearLayout)findViewById(R.id.nickname);
		((TextView)nickname.findViewById(R.id.title)).setText("昵称");
		birthday = (LinearLayout)findViewById(R.id.birthday);
		((TextView)birthday.findViewById(R.id.title)).setText("出生日期");
		person_sign = (LinearLayout)findViewById(R.id.person_sign);
		((TextView)person_sign.findViewById(R.id.title)).setText("个性签名");
		et_nickname = (EditText) nickname.findViewById(R.id.user_info);
		et_birthday = (EditText) birthday.findViewById(R.id.user_info);
		et_person_sign = (EditText) person_sign.findViewById(R.id.user_info);
		// Not focusable, so no keyboard appears; the date can only be set through the picker.
		et_birthday.setFocusable(false);
		et_birthday.setFocusableInTouchMode(false);
		et_birthday.setBackgroundResource(R.drawable.selector_press);
		
		et_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at today's date, not at the birthday already shown.
				mCalendar = Calendar.getInstance();
				new DatePickerDialog(MySelfConfig.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						((TextView)birthday.findViewById(R.id.user_info)).setText(new StringBuilder().append(year).
								append("-").append(monthOfYear+1).append("-").append(dayOfMonth));
						
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		final LinearLayout li_head = (LinearLayout)bunner.findViewById(R.id.li_head);
		li_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHead = true;
				// Square crop for the portrait; the "type" extra tells PhotoSelectDialog which
				// image is being chosen.
				setAsp(1, 1);
				Intent photointent = new Intent(MySelfConfig.this,PhotoSelectDialog.class);
				photointent.putExtra("type", 1);
				startActivityForResult(photointent, REQUEST_CODE);
			}
		});
		
		mBannerIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHead = false;
				// The banner uses a 36:15 crop instead.
				setAsp(36, 15);
				Intent photointent = new Intent(MySelfConfig.this,PhotoSelectDialog.class);
				photointent.putExtra("type", 0);
				startActivityForResult(photointent, REQUEST_CODE);
			}
		});
		
		et_nickname.setText(F.getUserInfo(this).getNickname());
		et_birthday.setText(F.getUserInfo(this).getBirthday());
		et_person_sign.setText(F.getUserInfo(this).getPerson_sign());
	}

	
	/**
	 * Every check runs, so several toasts can appear at once; an empty signature passes, and so
	 * does one of exactly 28 characters.
	 */
	public boolean validData() {
		boolean check = true;
		if (!DateValidate.isNotEmpty(et_nickname.getText().toString())) {
			check = false;
			Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
		}
		if (!DateValidate.isNotEmpty(et_birthday.getText().toString())) {
			check = false;
			Toast.makeText(this, "生日不能为空!", Toast.LENGTH_SHORT).show();
		}
		if(et_person_sign.getText().toString().length()>28){
			check = false;
			Toast.makeText(this, "个性签名不能超过28个字符", Toast.LENGTH_SHORT).show();
		}

		return check;
	}

	/**
	 * Wraps the path in a File, keeps it in imageFile_ for the upload task, and starts the upload;
	 * exceptions are only printed.
	 */
	private void sendFile(String filePath){
		File imageFile = new File(filePath);
		imageFile_ = imageFile;
		LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("app", "android");
		paramsMap.put("act", "uploadImage");
		try {
			sendFile(imageFile_,MySelfConfig.this, paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 @Override
	 public void getImageToView(Intent data) {
	  // Falls back to the shared path in F when the superclass left none.
	  if(sheariamgepath==null||"".equals(sheariamgepath)){
		  sheariamgepath = F.sheariamgepath;
	  }
	 	try {
			sendFile(sheariamgepath.replace("file://", ""));
			
			// The preview is shown at once, before the asynchronous upload and update have
			// succeeded.
			if (isHead) {
        		//修改头像
        		((ImageView)bunner.findViewById(R.id.portrait)).setImageBitmap(decodeUriAsBitmap(Uri.parse(sheariamgepath)));
        		
        	}else{
        		mBannerIv.setImageBitmap(decodeUriAsBitmap(Uri.parse(sheariamgepath)));
        	}
	    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null if the stream can't be opened; BitmapFactory also yields null for data it can't
	 * decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            InputStream in = this.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
	// 0: update portrait or banner image, 1: update user info
	@Override
	public void dataLoad(int[] rId) {
		// The superclass runs first; a null array then does nothing further.
		super.dataLoad(rId);
		if (rId == null) {
			return;
		}
		switch (rId[0]) {
		case 0:
			// Sends the uploaded path; "type" is "0" for the portrait and "1" for the banner,
			// taken from isHead at the time of sending.
			loadData(new Updateone[]{new Updateone2jsonc("updateUserImg",
					new String[][]{
						{"methodId", "updateUserImg"},
						{"family_no", F.getUserInfo(this).getFamily_no()},
						{"password", F.getUserInfo(this).getPassword()},
						{"type", isHead?"0":"1"},
						{"path", upload_imagePath}
					})});
			break;
		case 1:
			// Field texts are read when the request is built, after validData has accepted them.
			loadData(new Updateone[]{new Updateone2jsonc("updateUserInfo",
						new String[][]{
							{"methodId", "updateUserInfo"},
							{"family_no", F.getUserInfo(this).getFamily_no()},
							{"password", F.getUserInfo(this).getPassword()},
							{"nick_name", et_nickname.getText().toString()},
							{"birthday", et_birthday.getText().toString()},
							{"signature", et_person_sign.getText().toString()}
						})});
			break;
		default:
			break;
		}
		
	}
	@Override
	public void disposeMessage(Son son) throws Exception {
		super.disposeMessage(son);
		// Responses are told apart by method name; the server message is always shown, but the
		// local copy is changed and the screen closed only when done is the string "true".
		if(son.metod.equals("updateUserImg")){
			Data_Result sondata = (Data_Result) son.build;
			Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
			if (sondata.done.equals("true")) {
				UserInfo user = F.getUserInfo(this);
				if (isHead) {
					user.setPortrait(upload_imagePath);
				}else{
					user.setBackground_image(upload_imagePath);
				}
				// Saves the modified copy so the new image path persists; on failure the screen
				// stays open for another try.
				new UserInfo(this).storeUser(user);
				finish();
			}
		}
		if(son.metod.equals("updateUserInfo")){
			Data_Result sondata = (Data_Result) son.build;
			Toast.makeText(this, sondata.msg, Toast.LENGTH_SHORT).show();
			if (sondata.done.equals("true")) {
				// The saved values are re-read from the fields, matching what was just sent.
				UserInfo user = F.getUserInfo(this);
				user.setBirthday(et_birthday.getText().toString());
				user.setNickname(et_nickname.getText().toString());
				user.setPerson_sign(et_person_sign.getText().toString());
				new UserInfo(this).storeUser(user);
				finish();
			}
		}
	}
	
	
	/**
	 * Shows a progress dialog and runs uploadFile on imageFile_ off the main thread. On success,
	 * the "retval" of the JSON reply becomes upload_imagePath and dataLoad(0) is sent. A null
	 * reply shows a failure toast, while a JSON error is only printed. The dialog is dismissed in
	 * every case.
	 */
	public void sendFile(final File mfile,final Context context,final LinkedHashMap<String, String> params_)throws Exception{
		final ProgressDialog dlg = new ProgressDialog(this);
		dlg.setMessage("上传中...");
		dlg.show();
		new AsyncTask<Void, String, String>(){
			@Override
			protected String doInBackground(Void... params) {
				return uploadFile(imageFile_);
			}
			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
				try {
					JSONObject jsonData = new JSONObject(result);
					upload_imagePath = jsonData.getString("retval");
					Log.e("ResultPath", upload_imagePath);
					dataLoad(new int[]{0});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				}else{
					Toast.makeText(MySelfConfig.this, "上传失败", Toast.LENGTH_SHORT).show();
				}
				dlg.dismiss();
			}
		}.execute();
	}
	
	/**
	 * Builds a multipart POST by hand: an opening boundary line, a part header for "uploadedfile"
	 * named after the current time in milliseconds plus ".jpg", a blank line, the raw bytes, a
	 * CRLF and the closing boundary. It returns the response body, or null on any exception.
	 */
	private static String uploadFile(File mfile) {
		String end = "\r\n";

		String twoHyphens = "--";

		String boundary =  "*****";

		DataOutputStream ds;

		try

		{

			URL url = new URL("http://" + F.HOST + "//mobile/android.php?app=android&act=uploadImage"); 

			HttpURLConnection con = (HttpURLConnection)
					url.openConnection();

			//allow Inputs & Outputs

			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);

			// Enable POST method

			con.setRequestMethod("POST");

			// The boundary declared here must match the separator lines written into the body
			// below.
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");

			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary="+boundary);

			ds = new DataOutputStream(con.getOutputStream() );

			ds.writeBytes(twoHyphens + boundary + end);

			ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""+ new Date().getTime()+".jpg"+"\"" + end);

			ds.writeBytes(end);  

			//copy source file to output file

			FileInputStream fStream = new FileInputStream(mfile);

			// Copies the file in 8192-byte chunks until read returns -1 at end of file.
			int bufferSize = 8192;

			byte[] buffer = new byte[bufferSize];

			int length ;

			while((length = (fStream.read(buffer)))!=-1)

			{

				ds.write(buffer, 0, length);

			}

			//add new line after data  

			ds.writeBytes(end);

			//add boundary for next data or end of	request

			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			//close streams

			fStream.close();

			// Closing the body before reading the response completes the request.
			ds.close();

			InputStream is = con.getInputStream();

			int ch;

			StringBuffer b =new StringBuffer();

			// Each response byte is appended as one char, so the JSON reply is rebuilt byte for
			// byte.
			while( ( ch = is.read() ) != -1 ){

				b.append( (char)ch );

			}
			is.close();
			con.disconnect();
			
			return b!=null?b.toString():null;

		}catch (Exception e){
			
			return null;

		}

	}
	
	/**
	 * Creates the File from a path in the background, then on the main thread starts the same
	 * upload as sendFile(String).
	 */
	private class GetFileTask extends AsyncTask<String, Void, File>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected File doInBackground(String... params) {
			File imageFile = new File(params[0]);
			return imageFile;
		}
		
		@Override
		protected void onPostExecute(File imageFile) {
			super.onPostExecute(imageFile);
			
			// Stores the file in the field that the upload task reads.
			imageFile_ = imageFile;
			LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
			paramsMap.put("app", "android");
			paramsMap.put("act", "uploadImage");
			try {
				sendFile(imageFile_,MySelfConfig.this, paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
