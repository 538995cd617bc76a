/*
 * Performs the network side of a request and wraps the text reply in a Son2Jsonc, which parses it
 * as JSON. Two read overloads copy the body of an HTTP response or a connection. The third builds
 * a SOAP call: it drops the first parameter pair, signs the remaining values with Secret into an
 * "sn" field and sends them. Before the main call, a validateLogin SOAP request checks the stored
 * family number and device id, and it aborts with an MException when the server answers
 * done=false. The md5, method, JsonData, type and error type given to the constructor are only
 * passed on to every Son2Jsonc it creates.
 */
package com.beltevik.mobile.lmkh.utils.http;

import android.content.Context;

import com.mdx.mobile.Frame;
import com.mdx.mobile.commons.MException;
import com.mdx.mobile.json.JsonData;
import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IntenetRead2Jsonc  extends HttpCRead<Son2Jsonc> {

	/**
	 * Cache key; Son2Jsonc saves the parsed reply under it when the key is non-empty and the error
	 * is 0.
	 */
	private String buildMd5;
	private String metod;
	private JsonData jsonData;
	private int type;
	private int errorType;
	
	public IntenetRead2Jsonc(String md5,int type, String metod, JsonData jsonData,int errortype) {
		super();
		buildMd5 = md5;
		this.metod = metod;
		this.type = type;
		this.jsonData =  jsonData;
		errorType = errortype;
	}
	/**
	 * Fails with code 98 on any status other than 200 or on an I/O error, and with code 97 when
	 * isStop() interrupts the copy.
	 */
	@Override
	public Son2Jsonc read(HttpResponse response, String apiurl,
			String[][] partsdata) throws MException {
		try{
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				throw new MException(98);
			}
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			byte[] bt = new byte[1024];
			InputStream in = response.getEntity().getContent();
			int ind =0;
			// Copies the body in 1024-byte chunks until read returns -1; a stop request breaks out
			// early and leaves ind not equal to -1.
			while ((ind = in.read(bt)) >= 0) {
				if (this.isStop()) break;
				fos.write(bt,0,ind);
			}
			fos.flush();
			fos.close();
			in.close();
			// ind is -1 only when the stream ended normally, so this catches the early break.
			if (ind !=-1 || this.isStop()) 
				throw new MException(97);
			byte[] bytes=fos.toByteArray();
			// Decodes the bytes with the platform default charset.
			return new Son2Jsonc(new String(bytes),metod,buildMd5,jsonData,type,errorType);
		}catch(MException me){
			throw me;
		}catch(Exception e){
			throw new MException(98,e.toString());
		}
	}
	/**
	 * Routes the framework's method-based read to the signed SOAP path.
	 */
	@Override
	public Son2Jsonc read(String method,String url, String[][] parmts)
			throws MException {
		
		return requestService(method, url, parmts);
	}
	
	
	/**
	 * Example: for parmts {{a,1},{b,2},{c,3}}, the map holds b=2 and c=3, and the signed text is
	 * "23".
	 */
	public Son2Jsonc requestService(String method, String url, String[][] parmts) throws MException{
		LinkedHashMap<String, String> parments = new LinkedHashMap<String, String>();
		StringBuffer tempsb = new StringBuffer();
		String jsonstring;

		// the first parameter is skipped; the rest are sent and signed
		for(int i=0; i < parmts.length; i++)
		{
			if(i != 0){
				parments.put(parmts[i][0], parmts[i][1]);
				tempsb.append(parmts[i][1]);
			}
			else{
				continue;
			}
		}
		Secret secret = new Secret();
		try {
			// The signature covers only the values, in insertion order, and not the keys;
			// LinkedHashMap keeps that order and adds sn as the last property.
			String sn = secret.encode("CHANGEME", tempsb.toString().getBytes());
			parments.put("sn", sn);
			jsonstring = requestService(method, url, parments);
		} catch(MException e1){
			throw e1;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure other than an MException becomes code 98 with the exception text.
			throw new MException(98,e.toString());
		}
		return new Son2Jsonc(jsonstring,metod,buildMd5,jsonData,type,errorType);
	}
	/**
	 * Same copy and error codes as the HttpResponse overload, reading from the connection's input
	 * stream.
	 */
	@Override
	public Son2Jsonc read(HttpURLConnection connection, String url,
			String[][] parts) throws MException {
		try{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new MException(98);
			}
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			byte[] bt = new byte[1024];
			InputStream in = connection.getInputStream();
			int ind =0;
			while ((ind = in.read(bt)) >= 0) {
				if (this.isStop()) break;
				fos.write(bt,0,ind);
			}
			fos.flush();
			fos.close();
			in.close();
			if (ind !=-1 || this.isStop()) 
				throw new MException(97);
			byte[] bytes=fos.toByteArray();
			return new Son2Jsonc(new String(bytes),metod,buildMd5,jsonData,type,errorType);
		}catch(MException me){
			throw me;
		}catch(Exception e){
			throw new MException(98,e.toString());
		}
	}
	/**
	 * Defaults to validating the login before the call.
	 */
	public String requestService(String methodname, String url, LinkedHashMap<String, String> parments) throws Exception {
		
		return requestService(methodname, url, parments, true);
	}
	/**
	 * With validation, the call goes to the fixed android.php endpoint built from F.HOST and the
	 * url argument is ignored; without validation, the call goes to url.
	 */
	public String requestService(String methodname, String url, LinkedHashMap<String, String> parments, boolean is_validate) throws Exception{
		SoapObject soapobject;	
		String s = "";
		if(is_validate){
			String serverUrl = "http://" + F.HOST + "/mobile/android.php?act=server"; 
			boolean IsLogin =this.LoginValidate(serverUrl);
			// LoginValidate never returns false; a rejected login comes back as its MException and
			// ends this method.
			if(IsLogin){
				// 调用WebService
				soapobject = new SoapObject(null, methodname);
				if(parments != null)
				{
					for(Map.Entry<String,String> parment: parments.entrySet()){
						soapobject.addProperty(parment.getKey(), parment.getValue());
					}
				}
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = false; // 是否调用的是.Net开发的WebService
				envelope.bodyOut = soapobject;

				HttpTransportSE httptransportse = new HttpTransportSE(serverUrl);
				httptransportse.call(null, envelope);

				SoapObject result = (SoapObject) envelope.bodyIn;
				// The reply text is the first property of the SOAP response body.
				s = result.getProperty(0).toString();
			}
		}else{
			// 调用WebService
			soapobject = new SoapObject(null, methodname);
			if(parments != null)
			{
				for(Map.Entry<String,String> parment: parments.entrySet()){
					soapobject.addProperty(parment.getKey(), parment.getValue());
				}
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false; // 是否调用的是.Net开发的WebService
			envelope.bodyOut = soapobject;

			HttpTransportSE httptransportse = new HttpTransportSE(url);
			httptransportse.call(null, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			s = result.getProperty(0).toString();
		}
		
		return s;
	}
	/**
	 * Sends validateLogin with family_no and isbn (the device id) and expects a JSON string
	 * holding done; on failure its code and msg become the thrown MException.
	 */
	private boolean LoginValidate(String serverUrl) throws Exception{
		SoapObject soapobject;
		String methodname = "validateLogin";
		soapobject = new SoapObject(null, methodname);
		LinkedHashMap<String,String> parments = new LinkedHashMap<String, String>();
		Context context = MyApplication.context;
		parments.put("family_no", F.getUserInfo(context).getFamily_no());
		parments.put("isbn",Frame.getDeviceid(context));
		// 调用WebService
		
		if(parments != null)
		{
			for(Map.Entry<String,String> parment: parments.entrySet()){
				soapobject.addProperty(parment.getKey(), parment.getValue());
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false; // 是否调用的是.Net开发的WebService
		envelope.bodyOut = soapobject;

		HttpTransportSE httptransportse = new HttpTransportSE(serverUrl);
		httptransportse.call(null, envelope);

		SoapObject result = (SoapObject) envelope.bodyIn;
		String s = result.getProperty(0).toString();
		JSONTokener jsontokener = new JSONTokener(s);
		JSONObject jsonOrder = (JSONObject) jsontokener.nextValue();
		if(!jsonOrder.getBoolean("done")){
			throw new MException(jsonOrder.getInt("code"),jsonOrder.getString("msg"));
		}
		return true;
	}
}
