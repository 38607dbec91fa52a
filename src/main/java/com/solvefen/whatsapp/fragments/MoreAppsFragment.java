/*
 * Fills a list page with app entries loaded in the background. loadMoreApps clears the list and
 * starts a MoreAppsLoaderTask, which reads a JSON list through RemoteAppLoader, calls
 * readPlayStoreData on each entry and publishes the entries one at a time into the adapter's
 * backing list. The info text shows loading, count, empty or error messages. An optional listener
 * is told true when a load starts and false when it ends or fails. onCreateView must run before
 * loadMoreApps, since it creates the list, the adapter and the info view.
 */
package com.solvefen.whatsapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvefen.whatsapp.moreapps.BaseCustomLoaderTask;
import com.solvefen.whatsapp.moreapps.MoreAppsAdapter;
import com.solvefen.whatsapp.moreapps.RemoteAppLoader;

import java.util.HashMap;
import java.util.LinkedList;

import k.gcm.lib.model.MoreAppsModel;

import whatsapp.update.actualizar.R;

public class MoreAppsFragment extends ListFragment {

	/**
	 * Backing list shared with the adapter; the task appends to it and loadMoreApps clears it,
	 * both on the UI thread.
	 */
	private LinkedList<MoreAppsModel> data;
	private MoreAppsAdapter adapter;
	/**
	 * Maps row keys to view ids for MoreAppsAdapter.
	 */
	private HashMap<String, Integer> viewIds;
	/**
	 * Non-null while a load runs; either completion listener sets it back to null.
	 */
	private MoreAppsLoaderTask taskMoreAppsLoader;
	private OnLoadingStatusChangedListener onLoadingStatusChangedListener;
	private TextView txtListInfo;

	public interface OnLoadingStatusChangedListener {
		public void onLoadingStatusChanged(boolean status);
	}

	/**
	 * Default constructor
	 */
	public MoreAppsFragment() {
	}

	/* 
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more_apps, container, false);

		// A new list and adapter are built each time the view is created, so rows from an earlier
		// view are dropped.
		data = new LinkedList<MoreAppsModel>();
		viewIds = new HashMap<String, Integer>();
		viewIds.put("key_title", R.id.tvTitle);
		viewIds.put("key_desc", R.id.tvDescription);
		viewIds.put("key_icon", R.id.ivIcon);

		txtListInfo = (TextView) view.findViewById(R.id.txt_list_info);

		initAdapter();

		return view;
	}

	/**
	 * Set the listener to be notified when the app starts and stops loading 
	 * information
	 * 
	 * @param onLoadingStatusChangedListener
	 */
	public void setOnLoadingStatusChangedListener(OnLoadingStatusChangedListener onLoadingStatusChangedListener) {
		this.onLoadingStatusChangedListener = onLoadingStatusChangedListener;
	}

	private void initAdapter() {
		adapter = new MoreAppsAdapter(getActivity(), R.layout.view_more_apps, data, viewIds, R.drawable.ic_launcher);
		adapter.setColorTitle(getResources().getColor(android.R.color.primary_text_dark));
		adapter.setColorDescription(getResources().getColor(android.R.color.secondary_text_dark));
		adapter.setDefaultDrawableRes(R.drawable.ic_launcher);
		setListAdapter(adapter);
	}

	/* 
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a load still running once the fragment is destroyed.
		if (taskMoreAppsLoader != null)
			taskMoreAppsLoader.cancel(true);
	}

	public void loadMoreApps() {
		// Needs the fragment to be attached, because the task gets its context from getActivity().
		// A new load replaces a load still running and the rows already listed.
		if (taskMoreAppsLoader != null)
			taskMoreAppsLoader.cancel(true);
		data.clear();
		adapter.notifyDataSetChanged();
		taskMoreAppsLoader = new MoreAppsLoaderTask(getActivity());
		taskMoreAppsLoader.setShowDialog(false);
		taskMoreAppsLoader.setOnOperationPerformedListener(new BaseCustomLoaderTask.OnOperationPerformedListener<LinkedList<MoreAppsModel>>() {
			@Override
			public void onOperationPerformed(LinkedList<MoreAppsModel> result) {
				// An empty result shows the empty message; otherwise the count is formatted in, so
				// 3 entries give txt_list_results with 3.
				if (result.size() == 0) {
					txtListInfo.setText(R.string.error_list_empty);
				} else {
					txtListInfo.setText(String.format(getString(R.string.txt_list_results), result.size()));
				}
				if (onLoadingStatusChangedListener != null)
					onLoadingStatusChangedListener.onLoadingStatusChanged(false);
				// Cleared so the next loadMoreApps does not cancel a task that has already
				// finished.
				taskMoreAppsLoader = null;
			}
		});
		taskMoreAppsLoader.setOnLoaderErrorListener(new BaseCustomLoaderTask.OnLoaderErrorListener() {
			@Override
			public void onLoaderError(String error) {
				if (onLoadingStatusChangedListener != null)
					onLoadingStatusChangedListener.onLoadingStatusChanged(false);
				taskMoreAppsLoader = null;
				txtListInfo.setText(error);
			}
		});
		taskMoreAppsLoader.execute(new Void[] { null });
	}

	/**
	 * Async task used to load the more apps list
	 */
	private class MoreAppsLoaderTask extends BaseCustomLoaderTask<Void, MoreAppsModel, LinkedList<MoreAppsModel>> {

		public MoreAppsLoaderTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the loading text and listener
			// update before any row arrives.
			txtListInfo.setText(R.string.async_loading_apps);
			if (onLoadingStatusChangedListener != null)
				onLoadingStatusChangedListener.onLoadingStatusChanged(true);
		}

		@Override
		protected LinkedList<MoreAppsModel> doInBackgroundCustom(Void... params) throws Exception {
			RemoteAppLoader ral = RemoteAppLoader.getInstance();
			LinkedList<MoreAppsModel> result = ral.readJsonData();
			for (MoreAppsModel app : result) {
				ral.readPlayStoreData(app);
				// Each entry is published after its readPlayStoreData call, so rows appear one by
				// one; the returned list holds the same entries and is only used for the count.
				publishProgress(app);
			}
			return result;
		}

		/* 
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(MoreAppsModel... values) {
			// Runs on the UI thread, as loadMoreApps does. A cancelled load may still have rows queued.
			if (isCancelled())
				return;
			// Only the first value is added, matching the single value passed to publishProgress.
			data.add(values[0]);
			adapter.notifyDataSetChanged();
		}
	}
}
