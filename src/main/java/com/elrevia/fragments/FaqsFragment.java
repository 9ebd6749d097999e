/*
 * Shows a static FAQ screen with a back button and title; it fetches nothing, and its layout
 * supplies the content.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.utility.CommonMethods;

public class FaqsFragment extends BaseFragment
{
	public static String TAG = FaqsFragment.class.getSimpleName();

	@Override
	protected void initView()
	{
		try
		{
			mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
			// Registers this button as the shared back target, so both it and the hardware back
			// key pop the back stack.
			setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
			((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.faq_s));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
		}

	}

	public static FaqsFragment newInstance()
	{
		return new FaqsFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The supplied inflater and container are unused; CommonMethods builds the view with
		// mActivity.
		return CommonMethods.createView(mActivity, R.layout.fragment_faqs, null);
	}


	@Override
	public String getFragmentTag()
	{
		return FaqsFragment.class.getSimpleName();
	}


	@Override
	protected void loadData()
	{

	}

}
