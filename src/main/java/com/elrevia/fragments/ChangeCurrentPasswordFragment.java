/*
 * Lets a signed-in user change the password. The three fields are checked locally, then
 * AppHandler.changeCurrentPassword sends them, and on success a non-cancellable dialog forces
 * sign-out. Sign-out clears the in-memory sign-in response and both stored preferences, then shows
 * WelcomeFragment in the main container. Server errors are shown as messages and the user stays on
 * the form, while exceptions in setup, validation and the dialog are logged rather than thrown.
 */
package com.elrevia.fragments;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.ChangeCurrentPasswordInput;
import com.elrevia.business.models.SignInInput;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.business.models.SimpleResponse;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;

public class ChangeCurrentPasswordFragment extends BaseFragment
{

	private EditText etCurrentPassword, etNewPassword, etConfirmPassword;
	public static String TAG = SelectLanguageFragment.class.getSimpleName();

	@Override
	protected void initView()
	{
		try
		{
			mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
			setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
			((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.change_password));

			etCurrentPassword = (EditText) mView.findViewById(R.id.etCurrentPassword);
			etNewPassword = (EditText) mView.findViewById(R.id.etNewPassword);
			etConfirmPassword = (EditText) mView.findViewById(R.id.etConfirmPassword);

			mView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Validation shows its own message on failure, so nothing more happens
						// here when it returns false.
						if (checkFieldsAreFill())
						{
							// Texts are sent exactly as typed, with no trimming.
							ChangeCurrentPasswordInput changeCurrentPasswordInput = new ChangeCurrentPasswordInput();
							changeCurrentPasswordInput.setCurrentPassword(etCurrentPassword.getText().toString());
							changeCurrentPasswordInput.setNewPassword(etNewPassword.getText().toString());
							changeCurrentPasswordInput.setNewPasswordConfirmation(etConfirmPassword.getText().toString());
							AppHandler.changeCurrentPassword(changeCurrentPasswordInput, new AppHandler.SimpleResultListener()
							{
								@Override
								public void onSimpleResult(SimpleResponse response)
								{
									// Any successful response leads to sign-out; the
									// SimpleResponse contents are not examined.
									showUpdateMessage();
								}

								@Override
								public void onError(String error)
								{
									// The error text from AppHandler is shown as is, and the
									// fields keep their contents.
									CommonMethods.showMessage(mActivity, error);
								}
							});
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Log.e(TAG, e.getLocalizedMessage());
					}
				}
			});
			CommonMethods.setupUI(mView, mActivity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
		}


	}

	public static ChangeCurrentPasswordFragment newInstance()
	{
		return new ChangeCurrentPasswordFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return CommonMethods.createView(mActivity, R.layout.fragment_change_current_password, null);
	}

	/**
	 * Runs the checks in order and reports only the first failure. For example, a current password
	 * of "abc" with an empty new password shows only the current-password length message. Length
	 * counts characters without trimming, so six spaces pass. Returns true only when every check
	 * passes.
	 */
	public boolean checkFieldsAreFill()
	{
		try
		{
			String message = "";
			if (etCurrentPassword.getText().toString().equals(""))
			{
				message = getString(R.string.current_password_field_cant_be_empty);
			}
			else if (etCurrentPassword.getText().toString().length() < 6)
			{
				message = getString(R.string.current_password_cant_be_less_then_six_characters);
			}
			else if (etNewPassword.getText().toString().equals(""))
			{
				message = getString(R.string.new_password_field_cant_be_empty);
			}
			else if (etNewPassword.getText().toString().length() < 6)
			{
				message = getString(R.string.new_password_cant_be_less_then_six_characters);
			}
			else if (etConfirmPassword.getText().toString().equals(""))
			{
				message = getString(R.string.confirm_password_field_cant_be_empty);
			}
			else if (etConfirmPassword.getText().toString().length() < 6)
			{
				message = getString(R.string.confirm_password_cant_be_less_then_six_characters);
			}
			else if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString()))
			{
				message = getString(R.string.new_password_and_confirm_password_do_not_match);
			}

			// An empty message means no rule failed.
			if (message.equals(""))
			{
				return true;
			}

			CommonMethods.showMessage(mActivity, message);
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
			// Any exception counts as invalid input, so the request is not sent.
			return false;
		}
	}


	@Override
	public String getFragmentTag()
	{
		return ChangeCurrentPasswordFragment.class.getSimpleName();
	}

	/**
	 * Builds the sign-out dialog. Its only button is OK, and setCancelable(false) stops the back
	 * key or outside taps from dismissing it.
	 */
	private void showUpdateMessage()
	{
		try
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
			alertDialog.setMessage("Password is changed so we need to logout from app, press OK to proceed");
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{
						public
						@TargetApi(Build.VERSION_CODES.M)
						void onClick(DialogInterface dialog, int which)
						{
							try
							{
								// Clears the cached session first, then overwrites both saved
								// preferences with empty strings so neither stored value remains.
								CommonObjects.setSignInResponse(null);
								CommonMethods.setStringPreference(mActivity, getString(R.string.app_name), SignInResponse.class.getSimpleName(), "");
								CommonMethods.setStringPreference(mActivity, getString(R.string.app_name), SignInInput.class.getSimpleName(), "");
								CommonMethods.callFragment(WelcomeFragment.newInstance(), R.id.flFragmentContainer, R.anim.fade_in, R.anim.fade_out, mActivity, false);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								Log.e(TAG, e.getLocalizedMessage());
							}
						}
					});

			AlertDialog ad = alertDialog.create();
			ad.show();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * No remote data is needed before the form is used.
	 */
	@Override
	protected void loadData()
	{

	}

}
