/*
 * Requests the current carousel image addresses by sending the local carousel version and the OS
 * type through WSClient.getJson.
 */
package com.valvalio.zt4android.webservice;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class BannerWS {


    /**
     * 查询轮播图片地址
     * @param context
     * @param bannerV 本地轮播图版本
     * @param ihandler
     */
    public static RequestHandle bannerUpdate(Context context,String bannerV,
                                                  BaseResponseHandler ihandler) {
        RequestHandle req = null;
        try{
            RequestParams parms = new RequestParams();
            parms.put("userV",bannerV);
            parms.put("osType", "android");
            req = WSClient.getJson(context, "searchPitPath/picUrls", parms,
                    ihandler);

        } catch (Exception e){
            e.printStackTrace();
        }
        return req;
    }
}
