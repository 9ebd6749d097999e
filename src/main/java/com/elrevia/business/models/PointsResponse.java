package com.elrevia.business.models;

/**
 * Gson model for the reward points of the signed-in user.
 */
public class PointsResponse extends ServerResponse<PointsData>
{
}
