/*
 * Holds the three password strings typed to change a password. Each is written only through its
 * setter, has no getter, and is read by Gson under the snake_case key in its annotation.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the users/resetPassword form fields.
 */
public class ChangeCurrentPasswordInput
{
	@SerializedName("current_password")
	@Expose
	private String currentPassword;
	@SerializedName("new_password")
	@Expose
	private String newPassword;
	/**
	 * Holds the repeat of the new password; nothing here checks that it equals new_password.
	 */
	@SerializedName("new_password_confirmation")
	@Expose
	private String newPasswordConfirmation;

	public void setCurrentPassword(String currentPassword)
	{
		this.currentPassword = currentPassword;
	}

	public void setNewPassword(String newPassword)
	{
		this.newPassword = newPassword;
	}

	public void setNewPasswordConfirmation(String newPasswordConfirmation)
	{
		this.newPasswordConfirmation = newPasswordConfirmation;
	}

}
