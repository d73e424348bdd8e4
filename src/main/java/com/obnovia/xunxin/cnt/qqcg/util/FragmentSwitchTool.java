package com.obnovia.xunxin.cnt.qqcg.util;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the fragment in one container when one of a row of tab views is clicked: the i-th
 * clickable view shows the i-th fragment class (with the i-th bundle as its arguments) and marks
 * the i-th selected view as selected.
 */
public class FragmentSwitchTool implements View.OnClickListener {

	private final FragmentManager fragmentManager;
	private final int containerId;
	private View[] clickableViews = new View[0];
	private final List<View> selectedViews = new ArrayList<View>();
	private Class<?>[] fragmentClasses = new Class<?>[0];
	private Bundle[] bundles = new Bundle[0];
	private Fragment[] fragments = new Fragment[0];
	private Fragment current;

	public FragmentSwitchTool(FragmentManager fragmentManager, int containerId) {
		this.fragmentManager = fragmentManager;
		this.containerId = containerId;
	}

	public void setClickableViews(View... views) {
		clickableViews = views;
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	public FragmentSwitchTool addSelectedViews(View view) {
		selectedViews.add(view);
		return this;
	}

	public void setFragments(Class<?>... classes) {
		fragmentClasses = classes;
		fragments = new Fragment[classes.length];
	}

	public void setBundles(Bundle... bundles) {
		this.bundles = bundles;
	}

	@Override
	public void onClick(View v) {
		changeTag(v);
	}

	/** Shows the fragment that belongs to the given clickable view. */
	public void changeTag(View v) {
		int index = -1;
		for (int i = 0; i < clickableViews.length; i++) {
			if (clickableViews[i] == v) {
				index = i;
			}
		}
		if (index < 0 || index >= fragmentClasses.length) {
			return;
		}
		for (int i = 0; i < selectedViews.size(); i++) {
			selectedViews.get(i).setSelected(i == index);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		if (fragments[index] == null) {
			try {
				fragments[index] = (Fragment) fragmentClasses[index].newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (index < bundles.length) {
				fragments[index].setArguments(bundles[index]);
			}
			transaction.add(containerId, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		current = fragments[index];
		transaction.commitAllowingStateLoss();
	}
}
