package com.elrevia.business.models;

/**
 * Gson model for the reply of a product or gallery like or unlike.
 */
public class AddLikeResponse extends ServerResponse<String>
{
}
