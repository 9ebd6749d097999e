package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the user's reward points balance.
 */
public class PointsData
{
	@SerializedName("points")
	@Expose
	private int points;

	public int getPoints()
	{
		return points;
	}

}
