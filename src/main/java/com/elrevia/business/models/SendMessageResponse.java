package com.elrevia.business.models;

/**
 * Gson model for the reply of messages/send: the message as stored.
 */
public class SendMessageResponse extends ServerResponse<MessageData>
{
}
