package com.elrevia.business.models;

/**
 * Gson model for the reply of login, registerUser and users/update: the token and the user.
 * It is also stored as JSON in the preferences under its simple name.
 */
public class SignInResponse extends ServerResponse<SignInData>
{
}
