/*
 * Shows the fixed noinfolayout placeholder, with no data or behaviour of its own.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrenia.activity.R;

public class NoInfoFragment extends Fragment{

	/**
	 * Created by the first getInstance call and returned by every later call, so every caller
	 * shares the same fragment.
	 */
	private static NoInfoFragment instance;

	private Activity activity;
	/**
	 * 这个Fragment的单例
	 */
	public static NoInfoFragment getInstance(Context context) {
		if (instance == null) {
			instance = new NoInfoFragment();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent and returned as the fragment's view; nothing in it is bound or
		// changed afterwards.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.noinfolayout, null);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
