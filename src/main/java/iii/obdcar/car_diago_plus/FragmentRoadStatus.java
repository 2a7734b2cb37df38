/*
 * Hosts two tabs, live road conditions and traffic events/parking, in a FragmentTabHost built in
 * code. The host uses the child fragment manager, so the tab fragments are nested inside this
 * fragment. It also marks position 0 in the activity's top indicator.
 */
package iii.obdcar.car_diago_plus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import iii.obdcar.roadstatus.TMC_Condition;
import iii.obdcar.roadstatus.TMC_TrafficEvent;

public class FragmentRoadStatus extends Fragment {

	public FragmentRoadStatus() { 
	}
	MenuActivity mainActivity;
	FragmentTabHost tabHost;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built again on each onCreateView; every tab uses its title as both tag and label.
		tabHost = new FragmentTabHost(getActivity());
		tabHost.setup(getActivity(), getChildFragmentManager(), R.layout.tmc_activity_tab_main);

		tabHost.addTab(tabHost.newTabSpec("即時路況").setIndicator(getTabIndicator(tabHost.getContext(), "即時路況")), TMC_Condition.class, null);
		tabHost.addTab(tabHost.newTabSpec("交通事件/停車場").setIndicator(getTabIndicator(tabHost.getContext(), "交通事件/停車場")), TMC_TrafficEvent.class, null);
		return tabHost;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity.setTopCircle(0);
	}

	private View getTabIndicator(Context context, String title) {
		// Inflated with no parent, since the tab host attaches the indicator itself.
		View view = LayoutInflater.from(context).inflate(R.layout.tmc_tab_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		tv.setTextColor(Color.WHITE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the host reference once its view is gone.
		tabHost = null;
	}
}
