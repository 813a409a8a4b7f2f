/*
 * Volley request whose result is always a BaseData. A JSON body is parsed with Gson, while any
 * other non-empty body is treated as audio, written to external storage, and returned as the saved
 * path. One constructor carries form parameters for getParams; the other carries the index that
 * names the file saveSourceToMusicBean writes. Parsing and saving run in parseNetworkResponse on
 * Volley's worker thread, and deliverResponse then hands the result to the listener.
 */
package com.bm.earguardian.utils;

import android.os.Environment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bm.corelibs.http.DateDeserializerUtils;
import com.bm.corelibs.http.DateSerializerUtils;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.MapData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

public class VolleyRequest extends  Request<BaseData>{
	
	    private final Response.Listener<BaseData> mListener;
	    public Gson mGson = new GsonBuilder()
	        		.registerTypeAdapter(Date.class, new DateDeserializerUtils())
					.registerTypeAdapter(Date.class, new DateSerializerUtils())
					.enableComplexMapKeySerialization()
					.setDateFormat(java.text.DateFormat.LONG).create();
	    private Map<String, String> param = null;
	    
	    public VolleyRequest(int method, String url, Map<String, String> params, Response.Listener<BaseData> listener, Response.ErrorListener errorListener) {
	        super(method, url, errorListener);
	        this.param = params;
	        mListener = listener;
	        setTimeOut();
	        
	    }
	    
	    //连接超时
	    private void setTimeOut() {
	    	// Waits 30 s on the first attempt and retries up to 3 times. With a backoff multiplier
	    	// of 1.0 each retry doubles the timeout, giving 30, 60, 120 and 240 s.
	    	this.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
		}
	    
	    
	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
	        // Null for requests built with the index constructor, in which case Volley sends no
	        // form body.
	        return param;
	    }
	    

	    @Override
	    protected Response<BaseData> parseNetworkResponse(NetworkResponse response) {
	        String jsonString;
	        try {
	        	// Uses the charset from the response headers, falling back to the platform default
	        	// if that name is unsupported.
	        	jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
	        } catch (UnsupportedEncodingException e) {
	        	jsonString = new String(response.data);
	        }
	        BaseData itm =new BaseData();
	        // The body counts as JSON only if it contains "success" followed by a colon and
	        // exactly one space. Anything else that is non-empty is saved as audio, and an empty
	        // body yields a blank BaseData.
	        if (jsonString.indexOf("\"success\": ") != -1) {
	        	itm = mGson.fromJson(jsonString, BaseData.class);
	        }else if(response.data.length != 0){
	        	itm = saveSourceToMusicBean(response);
	        }
	        return Response.success(itm, HttpHeaderParser.parseCacheHeaders(response));
	    }
	    
	    /**
	     * Set only by the index constructor, so requests built with params keep 0.
	     */
	    private int index;
	    
	    public VolleyRequest(int method, String url,int index, Response.Listener<BaseData> listener, Response.ErrorListener errorListener) {
	        super(method, url, errorListener);
	        this.index = index;
	        mListener = listener;
	        setTimeOut();
	    }
	    
	    
	    // 将返回的音频数据写入本地文件，并把路径放入结果中
	    private BaseData saveSourceToMusicBean(NetworkResponse response){
     		// On an IOException this object is returned without the data and status assigned
     		// below.
     		BaseData itm =new BaseData();
	    	try {
				OutputStream output = null;
				// Index 4 writes .../Music/test4.wav; deleting and recreating the file replaces
				// any earlier download of that clip.
				String path = Environment.getExternalStorageDirectory().getPath()+"/EarGuardian/Download/Bluemobi/Music/test"+index+".wav";
				File file = new File(path);
				if(file.exists()){
					file.delete();
				}
				file.createNewFile();
				output = new FileOutputStream(file);
				
				output.write(response.data, 0 ,response.data.length);
				output.close();
				
				itm.data = new MapData();
				itm.data.musicPath = path;
				// Set only after the whole body has been written and the stream closed.
				itm.status = 1;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	return itm;
	    }
	    
	    @Override
	    protected void deliverResponse( BaseData response ) {
	        // Volley calls this on the main thread after parseNetworkResponse; the listener is
	        // dereferenced without a null check.
	        this.mListener.onResponse(response);
	    }
	    

	    @Override
		public void deliverError(VolleyError error) {
			// Defers to Volley's default, which passes the error to the error listener given at
			// construction.
			super.deliverError(error);
		}
}
