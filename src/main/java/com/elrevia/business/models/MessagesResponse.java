package com.elrevia.business.models;

import java.util.List;

/**
 * Gson model for the support chat messages of this device and user.
 */
public class MessagesResponse extends ServerResponse<List<MessageData>>
{
}
