/*
 * Builds the app's dialogs. Each method creates a Dialog in the FullScreenDialog style, adds one
 * custom view with WRAP_CONTENT layout params and sets whether it can be cancelled. It then wires
 * that view's buttons to dismiss the dialog by capturing the final Dialog in click listeners. All
 * methods except createWaitDialog show the dialog before returning. Some return the Dialog, so the
 * caller can dismiss it. Others return the content view, so the caller can configure it further;
 * those dialogs close only through the listeners wired here.
 */
package com.selnedex.kw.user.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseActivity;
import com.selnedex.kw.user.ui.customWidget.CommonMessageDialogView;
import com.selnedex.kw.user.ui.customWidget.CommonSelectDialogView;
import com.selnedex.kw.user.ui.customWidget.TicketDetailDialogView;
import com.selnedex.kw.user.ui.customWidget.TicketShakeDialogView;
import com.selnedex.kw.user.ui.customWidget.UpdateDialogView;

public class DialogUtils {

    /**
     * Unlike the other methods, this one neither shows the dialog nor adds any dismiss handling,
     * so the caller must call show() and dismiss() itself. When canCelable is false, the back key
     * cannot close it.
     */
    public static Dialog createWaitDialog(Context context, boolean canCelable){
    	Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        // Inflating with a null parent drops the layout root's own XML layout params, so the
        // WRAP_CONTENT params added on the next lines decide its size.
        ViewGroup dialogContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_wait_container, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogContainer, layoutParams);
        dialog.setCancelable(canCelable);
    	return dialog;
    }

    /**
     * 已获得选中卡券信息弹框
     * @param context 当前activity引用
     * @param canCelable 弹框是否可以取消
     * @param ticketType 卡券类型，取TicketDetailDialogView的COUPON_TYPE_*
     */
    public static Dialog createTicketDetailDialog(final Context context, boolean canCelable,int ticketType, boolean isCollected,
                       String resultStr, String couponId, TicketDetailDialogView.TicketDetailOperateListener listener){
        // Shows the ticket view at once; only the view's close control and, if canCelable is true,
        // the back key dismiss it. The operate listener is passed through to the view untouched.
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final TicketDetailDialogView contentView = new TicketDetailDialogView(context,ticketType,isCollected,resultStr);
        contentView.setCouponId(couponId);
        contentView.setTicketDetailOperateListener(listener);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView,layoutParams);
        dialog.setCancelable(canCelable);
        // The anonymous listener captures the final dialog, which is how a click inside the view
        // can close its own window.
        contentView.setonCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown before returning, so the caller receives a dialog that is already visible.
        dialog.show();
        return dialog;
    }

    /**
     * Same steps as createTicketDetailDialog, except that setNoOtherBtn(true) is called on the
     * view before it is added to the dialog.
     */
    public static Dialog createNoOtherBtnTicketDetailDialog(final Context context, boolean canCelable, int ticketType, boolean isCollected,
                                                    String resultStr, String couponId, TicketDetailDialogView.TicketDetailOperateListener listener){
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final TicketDetailDialogView contentView = new TicketDetailDialogView(context,ticketType,isCollected,resultStr);
        contentView.setCouponId(couponId);
        contentView.setTicketDetailOperateListener(listener);
        contentView.setNoOtherBtn(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(contentView,layoutParams);
        dialog.setCancelable(canCelable);
        contentView.setonCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 摇一摇弹框
     * @param context 当前activity引用
     * @param canCelable 弹框能否取消
     * @param onDismissListener 外部设置dismism监听
     */
    public static TicketShakeDialogView createTicketShakeDialog(Context context, boolean canCelable, final DialogInterface.OnDismissListener onDismissListener){
        // The return value is the shake view, not the Dialog. The caller learns of closing only
        // through onDismissListener.
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final TicketShakeDialogView dialogView = new TicketShakeDialogView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogView, layoutParams);
        dialog.setCancelable(canCelable);
        dialogView.setonCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both the close control and a result from the view dismiss the dialog. With canCelable
        // true, a back-key cancel also dismisses it. Each of these paths ends in the listener set
        // below.
        dialogView.setOnResultListener(new TicketShakeDialogView.OnResultListener() {
            @Override
            public void onResult() {    //摇一摇界面获得卡券后，发生的事情
                dialog.dismiss();
            }
        });
        // Set before show() so that no dismissal can happen without reaching the caller's
        // listener.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return dialogView;
    }

    /**
     * Takes a BaseActivity because the update click registers it with UpdateManager, which then
     * shows later download-failure dialogs over it.
     */
    public static UpdateDialogView createUpdateDialog(final BaseActivity context, final String updateUrl, final int updateMode, final View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final UpdateDialogView dialogView = new UpdateDialogView(context,updateUrl,updateMode);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogView, layoutParams);

        //强制升级不允许取消弹框
        if(updateMode == UpdateDialogView.UPDATE_TYPE_FORCE){
            dialog.setCancelable(false);
        }else {
            dialog.setCancelable(true);
        }

        //取消按钮响应
        dialogView.setonCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //升级按钮响应
        dialogView.setonUpdateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of steps matters. Dismiss first. Then register the activity, which
                // becomes UpdateManager's current activity for error dialogs. Then start the
                // update, which registers the progress receiver and starts the download service.
                // Finally, hand the clicked view to the caller's listener, skipping the call when
                // the listener is null.
                dialog.dismiss();
                //开始下载安装包
                UpdateManager.getInstance().addActivity(context);
                UpdateManager.getInstance().startUpdate(updateUrl);
                if(onClickListener != null){
                    onClickListener.onClick(v);
                }
            }
        });
        dialog.show();
        return dialogView;
    }

    /**
     * Never cancellable: the positive button is the only way this message dialog closes.
     */
    public static CommonMessageDialogView createCommonMessageDialog(final Context context, String errorMessage){
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final CommonMessageDialogView dialogView = new CommonMessageDialogView(context,errorMessage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogView, layoutParams);
        dialog.setCancelable(false);
        dialog.show();
        dialogView.setOnPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialogView;
    }

    /**
     * Same as the one-argument overload, but the click first dismisses the dialog and then calls
     * listener. The listener is invoked without a null check, so it must not be null.
     */
    public static CommonMessageDialogView createCommonMessageDialog(final Context context, String errorMessage,final View.OnClickListener listener){
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final CommonMessageDialogView dialogView = new CommonMessageDialogView(context,errorMessage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogView, layoutParams);
        dialog.setCancelable(false);
        dialog.show();
        dialogView.setOnPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return dialogView;
    }

    /**
     * Sets no button listeners and wires no dismissal. Since the dialog is not cancellable,
     * closing it depends on whatever the caller attaches to the returned view.
     */
    public static CommonSelectDialogView createCommonSelectDialog(Context context, String errorMessage){
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final CommonSelectDialogView dialogView = new CommonSelectDialogView(context,errorMessage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogView,layoutParams);
        dialog.setCancelable(false);
        dialog.show();
        return dialogView;
    }

    /**
     * The caller's listeners go straight to the buttons and neither dismisses anything here. That
     * is why the Dialog itself is returned: the caller can close it from inside those listeners.
     */
    public static Dialog createCommonSelectDialog(Context context, String errorMessage, View.OnClickListener positiveBtnListener,View.OnClickListener negativeBtnListener){
        final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        final CommonSelectDialogView dialogView = new CommonSelectDialogView(context,errorMessage);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogView,layoutParams);
        dialog.setCancelable(false);
        dialogView.setOnPositiveBtnListener(positiveBtnListener);
        dialogView.setOnNegativeBtnListener(negativeBtnListener);
        dialog.show();
        return dialog;
    }

}
