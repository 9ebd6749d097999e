package com.elrevia.business.models;

/**
 * Gson model for the reply of users/uploadImage and gallery/upload.
 */
public class ProfilePictureUpdateResponse extends ServerResponse<ProfilePictureData>
{
}
