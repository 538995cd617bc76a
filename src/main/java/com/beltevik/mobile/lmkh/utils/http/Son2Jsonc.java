/*
 * Turns a reply string into a Son result. It parses the string as a JSON object and takes code and
 * error_msg as the error and the message. It then feeds the object to the supplied JsonData, or
 * keeps the raw JSONObject when none is given. Parse failures are stored as error codes rather
 * than thrown.
 */
package com.beltevik.mobile.lmkh.utils.http;

import android.util.Log;

import com.mdx.mobile.cache.StoreCacheManage;
import com.mdx.mobile.commons.MException;
import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;
import com.mdx.mobile.server.Son;

import org.json.JSONException;
import org.json.JSONObject;

public class Son2Jsonc extends Son {
	private static final long serialVersionUID = 1L;

	public Son2Jsonc(String content,String metod,String buildMd5,JsonData jsonData,int type,int errorType) {
		this.metod = metod;
		mgetmethod = metod;
		this.build = jsonData;
		this.type = type;
		try {
			if(content!=null){
				// strip a surrounding JSON array bracket pair
				if(content.length()>0 && content.substring(0, 1).equals("[")){
					content=content.substring(1, content.length()-1);
				}
			}
			JSONObject object = new JSONObject(content);
			if (object.has("code")) {
				String s = object.getString("code");
				if (s == null) 
					s = "0";
				error = Integer.parseInt(s);
			}
			if (object.has("error_msg")) {
				msg  = object.getString("error_msg");
			}
			if(build == null){
				build = object;
			}else ((JsonData) this.build).build(object);
			// Only successful replies that have a non-empty key are cached, and the unwrapped
			// content is what gets stored.
			if(buildMd5!=null && buildMd5.length()>0 && getError()==0){
				StoreCacheManage.save(buildMd5, content.getBytes());
			}
		}
		catch (JSONException e) {
			Log.e("frame", Log.getStackTraceString(e));
			// 96 marks malformed JSON and 97 any other failure; an MException thrown by build
			// keeps its own code and message.
			error = 96;  
			msg = "JsonError";
		} catch (MException e) {
			Log.e("frame", Log.getStackTraceString(e));
			error = e.getCode();
			msg = e.getMessage();
		} catch (Exception e) {
			Log.e("frame", Log.getStackTraceString(e));
			error = 97;
			msg="error";
			MLog.p(e);
		}
	}

	/**
	 * Builds a result directly from an error code and message, without any parsing.
	 */
	public Son2Jsonc(int error,String msg,String method,JsonData jsondata) {
		this.error = error;
		this.msg = msg;
		this.metod = method;
		this.mgetmethod = method;
		this.build = jsondata;
	}
	
}
