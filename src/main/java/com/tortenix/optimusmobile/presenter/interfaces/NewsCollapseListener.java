/*
 * Click handler that collapses one news row. It resets the row's background to white, hides the
 * expanded layout and shows the collapsed one, undoing what NewsExpandListener sets on expand.
 */
package com.tortenix.optimusmobile.presenter.interfaces;

import android.app.Activity;
import android.view.View;

import com.tortenix.optimusmobile.presenter.custom.NewsAdapter;
import com.tortenix.rammp.mrmikes.R;

public class NewsCollapseListener implements android.view.View.OnClickListener {
	Activity activity;
	NewsAdapter.ViewHolder holder;

	public NewsCollapseListener(NewsAdapter.ViewHolder holder,Activity argActivity) {
		this.holder = holder;
		activity = argActivity;
	}

	@Override
	public void onClick(View v) {
		holder.main_layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		holder.expanded_layout.setVisibility(View.GONE);
		holder.collapsed_layout.setVisibility(View.VISIBLE);
	}

}
