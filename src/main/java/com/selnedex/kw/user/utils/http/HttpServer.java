/*
 * Builds signed JSON requests against the app's base URL and runs them on one request queue per
 * instance. A wait dialog shared by the instance stays up while requests are outstanding.
 * getRequest and postRequest only pick the method and prefix the URL. createRequest may attach the
 * token or open the login screen instead, then adds a timestamp and the caller's parameters and
 * signs them with an MD5 ticket. add shows the dialog if asked, counts the request and queues it
 * with an HttpResponseListener, whose finish event calls onRequestFinish to count down and close
 * the dialog.
 */
package com.selnedex.kw.user.utils.http;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.BuildConfig;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseActivity;
import com.selnedex.kw.user.ui.customWidget.WaitDialogView;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.MD5Utils;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpServer {

    /**
     * Requests queued by add and not yet finished; the wait dialog is dismissed when this drops to
     * zero or below.
     */
    private int mHttpRequestCount = 0;

    /**
     * 请求队列。
     */
    private RequestQueue mRequestQueue = NoHttp.newRequestQueue();

    /**
     * Created on the first loading request and reused by every later one from this instance.
     */
    private Dialog mWaitDialog;

    /**
     * 上下文
     */
    private BaseActivity mActivity;

    //Token
    public static String token;

    public HttpServer(BaseActivity activity){
        this.mActivity = activity;
        // token is static, so constructing any HttpServer overwrites the value shared by all
        // instances with the App's current token.
        this.token = App.getInstance().getToken();
    }

    /**
     * get请求
     */
    public void getRequest(String mainURL,int what, HttpListener<JSONObject> callback,boolean cancel,boolean isloading,ArrayList<String> name,ArrayList<String> value,boolean addToken){
        // mainURL is appended to the base URL unchanged, so it must carry any separator it needs.
        String url = App.getInstance().MAIN_URL+mainURL;//拼接url
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.GET);
        createRequest(request,what,callback,cancel,isloading,name,value,addToken);
    }


    /**
     * post请求
     */
    public void postRequest(String mainURL,int what, HttpListener<JSONObject> callback,boolean cancel,boolean isloading,ArrayList<String> name,ArrayList<String> value,boolean addToken){
        String url = App.getInstance().MAIN_URL+mainURL;
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
        createRequest(request,what,callback,cancel,isloading,name,value,addToken);
    }

    /**
     * name and value are parallel lists. Neither may be null, and value needs at least as many
     * entries as name, since value.get is called for each index of name.
     */
    public void createRequest(Request<JSONObject> request,int what, HttpListener<JSONObject> callback,boolean cancel,boolean isloading,ArrayList<String> name,ArrayList<String> value,boolean addToken){

        //请求头
        if(addToken){

            //检测Token
            if(token == null || token.equals("")){
                // Falls back to the persisted token when the static one is null or empty.
                token = UserInfoUtils.restoreToken();
            }

            // With no token, the request is dropped and login is opened unless the activity lets
            // this what code ignore the not-logged-in case. If it does, the request goes on and
            // the header is added with whatever token holds.
            if((token == null || token.equals("")) && !mActivity.ignoreUserNotLoginError(what)){
                //用户未登录
                Intent intent = new Intent(mActivity,LoginActivity.class);
                mActivity.startActivity(intent);
                return;
            }
            LogUtils.i("TIANYUEHTTP","--------mToken added");
            request.addHeader("authorization",token);
        }

        //msg参数列表
        HashMap<String,String> msg = new HashMap<>();

        // Whole seconds since the epoch; the timestamp is both sent and covered by the signature.
        long timeStamp = System.currentTimeMillis()/1000;
        msg.put("timestamp",""+timeStamp);

        //添加参数
        for(int i = 0; i < name.size(); i++){
            // The parameters go into a map, so a repeated name keeps only its last value, and a
            // name of timestamp replaces the generated one.
            msg.put(name.get(i), value.get(i));
        }

        //将参数排序
        //这里将Map.Entry<String,String>看成一个整体
        List<Map.Entry<String, String>> paramEntries = new ArrayList<Map.Entry<String, String>>(msg.entrySet());

        // Sorting by key gives the signature a fixed order that does not depend on HashMap
        // iteration order.
        Collections.sort(paramEntries, new Comparator<Map.Entry<String, String>>() {
            //升序排序,实现排序功能，返回值为int类型。
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // Plain String comparison, so the order is case-sensitive and every uppercase key
                // sorts before every lowercase one.
                return (o1.getKey()).toString().compareTo(o2.getKey());
            }
        });

        String ticket ="";

        for (int i = 0; i < paramEntries.size(); i++) {
            // Only the values are joined, with no separators. For example, a=1, b=2 and
            // timestamp=t give the ticket 12t.
            ticket +=paramEntries.get(i).getValue();//得到每个key多对用value的值
        }

        // The secret is prefixed to the joined values before hashing; changing that order, adding
        // separators or changing the sort above changes every signature.
        String ticketMd5 = MD5Utils.getMD5_32(Constants.appsecret+ticket);
        if (BuildConfig.DEBUG) {
            Log.i("httpServer","----------ticket="+ticket+"------TicketMd5= " + ticketMd5 + "----------timestamp="+timeStamp);
        }

        for (int i = 0; i < paramEntries.size(); i++) {
            //添加key -value
            request.add(paramEntries.get(i).getKey(),paramEntries.get(i).getValue());
            if (BuildConfig.DEBUG) {
                Log.i("httpServer","----------key= "+paramEntries.get(i).getKey()+" ----------value= "+paramEntries.get(i).getValue() );
            }
        }
        // tickets is added after hashing, so it is not part of its own signature.
        request.add("tickets",ticketMd5);

        //返回数据的处理方式(异步)
        LogUtils.i("TIANYUEHTTP","--------URL="+request.url()+request);
        add(what,request,callback,cancel,isloading);
    }

    /**
     * Generic, so a request of any type can be queued directly. With no activity the dialog is
     * skipped, but the request is still counted and queued.
     */
    public <T> void add(int what, Request<T> request, HttpListener<T> callback,boolean cancel,boolean isloading) {
        if (mActivity != null) {
            if(isloading){
                // setCancelable is applied only when the dialog is created, so the first loading
                // request's cancel flag holds for all later ones. The cancel listener set here is
                // replaced below.
                if(mWaitDialog == null){
                    mWaitDialog = DialogUtils.createWaitDialog(mActivity,false);
                    mWaitDialog.setCancelable(cancel);
                    mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            request.cancel();
                        }
                    });
                }
                final WaitDialogView dialogView = (WaitDialogView) mWaitDialog.findViewById(R.id.WaitViewMain);
                mWaitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogView.stopWait();
                    }
                });
                // Registered again on every loading call, so cancelling the dialog cancels only
                // the most recent loading request and stops the animation.
                mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        request.cancel();
                        dialogView.stopWait();
                    }
                });
                dialogView.startWait();
                mWaitDialog.show();
            }
        }
        // Each queued request is counted here and counted down through
        // HttpResponseListener.onFinish calling onRequestFinish.
        mHttpRequestCount++;
        mRequestQueue.add(what, request, new HttpResponseListener<T>(mActivity, callback,this));
    }

    /**
     * 请求结束时调用，所有请求都结束后关闭等待框
     */
    public void onRequestFinish(int what) {
        mHttpRequestCount--;
        if (mHttpRequestCount <= 0) {
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                // Any exception from dismiss is swallowed, and the count stays as it is.
                try{
                    mWaitDialog.dismiss();
                }catch (Exception e){
                }
            }
        }
    }
}
