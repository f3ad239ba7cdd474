/*
 * Paging list that acts as its own scroll listener and keeps a footer row holding tips, the last
 * update time, an arrow and a progress bar. A load starts when scrolling stops with the last row
 * visible, no load is running and currentPage does not exceed totalPage. It then shows the
 * progress bar and calls onRefresh once. The caller must then call onRefreshComplete, which stores
 * the new page numbers, clears the busy flag and restores the arrow.
 */
package com.valvalio.zt4android.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;

/**
 * 上拉加载更多的列表：滑到底部时请求下一页
 */
public class RefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * 加载下一页的监听
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private View footer;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private View arrowImageView;
	private View progressBar;
	/** 下一页页码及总页数 */
	private int currentPage;
	private int totalPage;
	/**
	 * Blocks further onRefresh calls until onRefreshComplete resets it.
	 */
	private boolean refreshing;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = View.inflate(context, R.layout.footer, null);
		tipsTextView = (TextView) footer.findViewById(R.id.footer_tipsTextView);
		lastUpdatedTextView = (TextView) footer
				.findViewById(R.id.footer_lastUpdatedTextView);
		arrowImageView = footer.findViewById(R.id.footer_arrowImageView);
		progressBar = footer.findViewById(R.id.footer_progressBar);
		// Hidden until the first onRefreshComplete, and added so that it cannot be selected or
		// clicked as a list item.
		footer.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 本页加载结束
	 * 
	 * @param currentPage 下一页页码
	 * @param totalPage 总页数
	 */
	public void onRefreshComplete(int currentPage, int totalPage) {
		this.currentPage = currentPage;
		this.totalPage = totalPage;
		refreshing = false;
		footer.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		arrowImageView.setVisibility(View.VISIBLE);
		tipsTextView.setText("上拉加载更多");
		lastUpdatedTextView.setText("最近更新："
				+ new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
	}

	/**
	 * getCount includes the footer, so the position check means the footer row is the last one
	 * visible. Both page fields start at 0, so the page check passes before the first completion.
	 * With totalPage 3, a completion reporting next page 4 stops further loads, while next page 3
	 * still allows one.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在底部且还有页未取时请求下一页
		if (scrollState == SCROLL_STATE_IDLE && refreshListener != null
				&& !refreshing && currentPage <= totalPage
				&& getLastVisiblePosition() == getCount() - 1) {
			refreshing = true;
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.loading_text);
			refreshListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
