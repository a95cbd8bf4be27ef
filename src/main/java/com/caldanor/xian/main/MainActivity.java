/*
 * Builds each tab's fragment on first use and keeps it in tabs, so a switch hides the other
 * fragments instead of recreating them. A click on a bar entry finds its index in TAB_IDS and
 * calls showTab. showTab adds or shows that fragment, hides the rest and marks the matching bar
 * text as selected, all in one transaction.
 */
package com.caldanor.xian.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.government.fragment.HomeDynamicNewPageFragment;
import com.caldanor.xian.main.hall.fragment.HomePageHallFragment;
import com.caldanor.xian.main.user.fragment.HomePageUserLoginFragment;

/**
 * The launcher: a bottom bar of three tabs, 首页, 办事大厅 and 我的, switched by showing one tab's
 * fragment and hiding the others.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_hall, R.id.tab_me};
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];
	/**
	 * Stays -1 until the first showTab, so the showTab(0) call in onCreate is never skipped.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/** The fragment of a tab; null while the tab has none. */
	private Fragment newTab(int index) {
		switch (index) {
			case 0:
				return new HomeDynamicNewPageFragment();
			case 1:
				return new HomePageHallFragment();
			case 2:
				return new HomePageUserLoginFragment();
			default:
				return null;
		}
	}

	void showTab(int index) {
		if (index == current) {
			return;
		}
		if (tabs[index] == null) {
			tabs[index] = newTab(index);
			// A tab with no fragment leaves both current and the bar's selection unchanged.
			if (tabs[index] == null) {
				return;
			}
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				if (tabs[i].isAdded()) {
					transaction.show(tabs[i]);
				} else {
					transaction.add(R.id.main_content, tabs[i], String.valueOf(i));
				}
			} else if (tabs[i] != null && tabs[i].isAdded()) {
				transaction.hide(tabs[i]);
			}
			((TextView) findViewById(TAB_IDS[i])).setSelected(i == index);
		}
		// Runs at once, so the fragments are in place before showTab returns and current matches
		// what is on screen.
		transaction.commitNow();
		current = index;
	}
}
