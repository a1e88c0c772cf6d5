/*
 * Decides whether a RecyclerView's items are taller in total than the list itself. It measures
 * each child at the screen width with unbounded height and compares the sum with the list's
 * measured height.
 */
package com.selnedex.kw.user.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListUtils {

	/**
	 * 检测列表是否可以向上拉加载更多
	 * @param context 上下文
	 * @param listAdapter 适配器
	 * @param mainListView 显示列表的控件
	 * @return 子项总高度超过列表高度时返回true
	 */
	public static boolean checkCanDragToGetMore(Context context, RecyclerView.Adapter listAdapter, RecyclerView mainListView){
		boolean canGetMore = true;
		int totalItemHeight = 0;
		if (listAdapter == null) {
			canGetMore = false;
		}else{
			try {
				// Loops over the adapter's item count but reads attached children by index, so the
				// adapter and the view must agree on count.
				for (int i = 0; i < listAdapter.getItemCount(); i++) {
					View listItem = mainListView.getChildAt(i);
					//按屏幕宽度测量子项高度
					listItem.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
					totalItemHeight += listItem.getMeasuredHeight();
				}
			} catch (Exception e) {
				 // Any exception while measuring makes the method answer true.
				 return canGetMore;
			}
			int listViewHeight = mainListView.getMeasuredHeight();
			// For example, items of 300 and 400 px give 700: against an 800 px list the result is
			// false, against a 600 px list it is true. A null adapter gives false.
			if (totalItemHeight <= listViewHeight) {
				canGetMore = false;
			}
		}
		return canGetMore;
	}
}
