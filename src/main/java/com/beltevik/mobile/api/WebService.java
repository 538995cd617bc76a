/*
 * Calls server methods over SOAP and returns each reply as a JSONObject. By default requestService
 * first sends a validateLogin call with the user's family_no and the device id. When that reply's
 * done flag is false it throws MException with the server's code and msg; only otherwise does it
 * send the requested method. Both calls go through call, which posts to the same android.php
 * endpoint on F.HOST.
 */
package com.beltevik.mobile.api;

import android.content.Context;

import com.mdx.mobile.Frame;
import com.mdx.mobile.commons.MException;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.MyApplication;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

	public JSONObject requestService(String method, LinkedHashMap<String, String> parments) throws Exception {
		return requestService(method, parments, true);
	}

	/**
	 * With isValidate true every request costs two round trips. The check reads
	 * MyApplication.context and the user through F.getUserInfo.
	 */
	public JSONObject requestService(String method, LinkedHashMap<String, String> parments, boolean isValidate) throws Exception {
		String url = "http://" + F.HOST + "/mobile/android.php?act=server";
		if (isValidate) {
			// 先验证登录状态
			Context context = MyApplication.context;
			LinkedHashMap<String, String> v = new LinkedHashMap<String, String>();
			v.put("family_no", F.getUserInfo(context).getFamily_no());
			v.put("isbn", Frame.getDeviceid(context));
			JSONObject r = call("validateLogin", v, url);
			if (!r.getBoolean("done")) {
				throw new MException(r.optInt("code"), r.optString("msg"));
			}
		}
		return call(method, parments, url);
	}

	/**
	 * Parameters become SOAP properties in the map's insertion order, and a null map sends the
	 * method with no properties. The first property of the reply body must be JSON text, or new
	 * JSONObject throws JSONException.
	 */
	private JSONObject call(String method, LinkedHashMap<String, String> parments, String url) throws Exception {
		SoapObject soapobject = new SoapObject(null, method);
		if (parments != null) {
			for (Map.Entry<String, String> parment : parments.entrySet()) {
				soapobject.addProperty(parment.getKey(), parment.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.bodyOut = soapobject;
		new HttpTransportSE(url).call(null, envelope);
		SoapObject result = (SoapObject) envelope.bodyIn;
		return new JSONObject(result.getProperty(0).toString());
	}
}
