package com.elrevia.business.models;

/**
 * Gson model for a reply whose data is a plain text (forgotPassword, users/resetPassword, redeem).
 */
public class SimpleResponse extends ServerResponse<String>
{
}
