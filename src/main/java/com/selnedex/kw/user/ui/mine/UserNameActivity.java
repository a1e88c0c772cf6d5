/*
 * Lets the signed-in user change their nickname. The field is prefilled from the user info held in
 * App, with the cursor at the end and the soft keyboard raised. Tapping save checks the text and
 * posts it with the user id. onResponse then stores the returned user info and token in App, saves
 * the token, and closes the screen. mHandler only runs the delayed keyboard pops, and mHttpServer
 * only sends the save request.
 */
package com.selnedex.kw.user.ui.mine;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameActivity extends BaseCustomToolbarActivity{

    /**
     * Read only when save is tapped, so whatever is in the field at that moment is what gets
     * validated and sent.
     */
    private EditText mNickNameEt;
    private HttpServer mHttpServer;
    private Handler mHandler;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        // The activity is passed as the HttpServer's context. The what value 1 given to
        // postRequest on save is the case that onResponse switches on.
        mHttpServer =new HttpServer(this);
        mNickNameEt =(EditText)findViewById(R.id.NickNameEt);
        mNickNameEt.setText(App.getInstance().getUserInfoEntity().getNickname());
        Editable etext = mNickNameEt.getText();
        // Moves the cursor to the end of the prefilled text. For a nickname "Tom" it lands at
        // index 3, so typing appends.
        Selection.setSelection(etext, etext.length());
        mHandler =new Handler();
        mNickNameEt.requestFocus();
        // Focus is requested at once, but the keyboard is asked for 500 ms later on the main
        // thread through mHandler. Each validation failure below repeats this same pair of steps.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =(InputMethodManager)mNickNameEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mNickNameEt, 0);
            }
        }, 500);
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_user_name;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_user_name;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {

        Button saveBtn=(Button)findViewById(R.id.SaveUserName);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text, then length, then FormatUtils.isNickName. Each
                // failure shows its own toast and refocuses the field, and only input passing all
                // three is sent.
                final String nickName=mNickNameEt.getText().toString();
                if(nickName!=null&&!nickName.equals("")){
                    // Length counts UTF-16 chars: 15 passes and 16 is rejected, before the format
                    // check ever runs.
                    if(nickName.length()>15){
                        ToastUtils.show(UserNameActivity.this, R.string.UserNameTooLong);
                        mNickNameEt.requestFocus();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                InputMethodManager inputManager =(InputMethodManager)mNickNameEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mNickNameEt, 0);
                            }
                        }, 500);
                    }else if(FormatUtils.isNickName(nickName)){
                        // Parallel lists: the name at index i pairs with the value at index i, so
                        // both adds must stay in the same order.
                        ArrayList<String>paramsName=new ArrayList<>();
                        ArrayList<String>paramsValues=new ArrayList<>();
                        paramsName.add(0,"customerId");
                        paramsValues.add(0, App.getInstance().getCurrentUserId());
                        paramsName.add(1,"nickname");
                        paramsValues.add(1, nickName);
                        // The URL is the base constant, then the current user id, then "/edit".
                        // The id is sent both in the path and as customerId.
                        mHttpServer.postRequest(Constants.USER_BASIC_INFO_URL + App.getInstance().getCurrentUserId() + "/edit",
                                1, mOnResponseListener, false, true, paramsName, paramsValues, true);
                    }else{
                        ToastUtils.show(UserNameActivity.this,R.string.WrongNickNameTip);
                        mNickNameEt.requestFocus();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                InputMethodManager inputManager =(InputMethodManager)mNickNameEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mNickNameEt, 0);
                            }
                        }, 500);
                    }
                }else{
                    ToastUtils.show(UserNameActivity.this, R.string.UserNameIsNull);
                    mNickNameEt.requestFocus();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager inputManager =(InputMethodManager)mNickNameEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mNickNameEt, 0);
                        }
                    }, 500);
                }
            }
        });

        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        // Only code 1 is handled, and other codes fall through with no effect.
        switch (what) {
            case 1:
                ToastUtils.show(this,R.string.ModifyNickNameSuccess);
                JSONObject result=response.get();
                // If "data" is missing, getJSONObject throws and the exception leaves this method.
                // The success toast has already shown, but App is not updated and the screen stays
                // open.
                JSONObject datasJson=result.getJSONObject("data");
                UserInfoEntity userInfoEntity= FormatUtils.toUserInfoEntity(datasJson);
                App.getInstance().setUserInfoEntity(userInfoEntity);
                String token=JsonUtils.getString(result,"token");
                // The token is both saved through UserInfoUtils and set on App, so the stored copy
                // and the in-memory copy match.
                UserInfoUtils.saveToken(token);
                App.getInstance().setToken(token);
                // Closes only after the user info and token are updated, so the screen behind
                // reads the new nickname.
                finish();
                break;
        }
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }
}
