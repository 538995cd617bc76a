/*
 * Describes one API request, looked up by id in the framework's InitConfig, and produces its
 * result through getSon. The constructor copies the configured url, cache time and JsonData, and
 * also the configured type unless a nonzero type is passed. It then merges two parameter arrays
 * and computes an MD5 cache key. getSon either reads a cached reply under that key or performs the
 * request with IntenetRead2Jsonc, choosing getH or get by type.
 */
package com.beltevik.mobile.lmkh.utils.http;

import com.mdx.mobile.Frame;
import com.mdx.mobile.InitConfig;
import com.mdx.mobile.cache.StoreCacheManage;
import com.mdx.mobile.commons.MException;
import com.mdx.mobile.commons.verify.Md5;
import com.mdx.mobile.json.JsonData;
import com.mdx.mobile.log.MLog;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;

import java.util.ArrayList;

public class Updateone2jsonc extends Updateone{
	public String userid="";
	public String namespace="";
	public String md5str="";
	public ArrayList<String[]> postdata;
	public String url="";
	public int type=0;
	public String id;
	public JsonData jsonData;
	
	public Updateone2jsonc(String id, String[][] postdata) {
		this(id,postdata,null,0);
	}
	public Updateone2jsonc(String id, String[][] postdata, int type) {
		this(id,postdata,null,type);
	}
	public Updateone2jsonc(String id, String[][] postdata, String[][] postData, int type) {
		this.id = id;
		this.type = type;
		InitConfig.InitUrl initu = Frame.INITCONFIG.getUrl(id);
		// An unknown id fails at once with IllegalStateException.
		if(initu==null)throw new IllegalStateException("api not exits!");
		if(initu.cacheTime>0){
			this.cacheTime = initu.cacheTime;
		}
		if(this.type==0)this.type=initu.type;
		this.url = initu.url;
		jsonData=Frame.INITCONFIG.getJsonRequest(initu);
		initObj(postdata,postData);
		setFileMd5();
	}


	/**
	 * Keeps only rows that have at least a key and a value, first from postdata and then from
	 * postData; shorter rows are dropped without notice.
	 */
	private void initObj(String[][] postdata, String[][] postData) {
		MLog.D(id,url,postdata,Frame.AUTOADDPARMS,postData);
		this.postdata = new ArrayList<String[]>();
		if(postdata!=null){
			for(String[] strs:postdata){
				if(strs.length>1){
					this.postdata.add(strs);
				}
			}
		}
		
		if(postData!=null){
			for(String[] strs:postData){
				if(strs.length<=1){
					continue;
				}
				this.postdata.add(strs);
			}
		}
		
	}
	private void setFileMd5() {
		// cache key is only built for cacheable request types
		if(type>=20){
			StringBuffer strMd5 = new StringBuffer();
			strMd5.append(url+"__");
			for(String[] strs:postdata){
				strMd5.append(strs[0]+"="+strs[1]);
				strMd5.append("&");
			}
			try {
				md5str=Md5.md5(strMd5.toString());
			} catch (Exception e) {
			}
		}
	}

	
	@Override
	public Updateone2jsonc setUserid(String str){
		userid=str;
		return this;
	}
	@Override
	public Updateone2jsonc setNamespace(String str){
		namespace=str;
		return this;
	}
	@Override
	public Updateone2jsonc setId(String str){
		id=str;
		return this;
	}
	
	@Override
	public Updateone2jsonc setPostdata(String[][] str){
		if(str!=null){
			for(String[] strs:str){
				if(strs.length>1){
					this.postdata.add(strs);
				}
			}
		}
		// Recomputes the key because the appended pairs change it.
		setFileMd5();
		return this;
	}
	@Override
	public Updateone2jsonc setType(int type){
		this.type = type;
		return this;
	}
	@Override
	public Son getSon(){
		Son son=null;
		boolean hasnetwork = Frame.checkNetWork(Frame.CONTEXT);
		// The network is used for types below 20, whenever a network is available, or when there
		// is no cache key; the cache is read only for cacheable types while offline.
		if((type<20 || hasnetwork) || md5str==null || md5str.length()<=0){
			IntenetRead2Jsonc ir = new IntenetRead2Jsonc(md5str,type, id,jsonData,errorType);
			try {
				String[][] str = new String[postdata.size()][];
				// A type whose last digit is 1, such as 21, goes through getH; all other types go
				// through get.
				if(type%10==1){
					son = ir.getH(url, postdata.toArray(str));
				}else son = ir.get(url, postdata.toArray(str));
			} catch (MException e) {
				// Request failures become a plain Son carrying the exception's code and message.
				son = new Son(e.getCode(),e.getMessage(),id);
			}
		}else{
			// Offline, readByte gets the current time instead of cacheTime as its limit; if
			// nothing is cached, the request is still attempted below.
			byte[] bo = StoreCacheManage.readByte(md5str,hasnetwork?cacheTime:System.currentTimeMillis());
			if(bo!=null){
				// Cached content is parsed with a null cache key, so it is not saved again.
				son = new Son2Jsonc(new String(bo), id,null,jsonData,0,errorType);
			}else{
				IntenetRead2Jsonc ir = new IntenetRead2Jsonc(md5str,type, id,jsonData,errorType);
				try {
					String[][] str = new String[postdata.size()][];
					if(type%10==1){
						son = ir.getH(url, postdata.toArray(str));
					}else son = ir.get(url, postdata.toArray(str));
				} catch (MException e) {
					son = new Son(e.getCode(),e.getMessage(),id);
				}
			}
		}
		return son;
	}
}
