/*
 * Parses a message string into items: '?' separates items, and '&' separates the key=value pairs
 * inside one item, with text, name, category_id and content_id recognised. The static getMessage
 * overloads build one item in the same format and insert values without escaping, so the values
 * must not contain '&' or '?'.
 */
package com.renvimex.walkertouch;

import android.text.TextUtils;

import java.util.ArrayList;

class NotificationData {
	ArrayList<MessageItem> itemList = null;

	public NotificationData(String message)
	{
		String[] sections = message.split("\\?");
		itemList = new ArrayList<NotificationData.MessageItem>();
		for (String section : sections)
		{
			itemList.add( new MessageItem(section) );
		}
	}

	public ArrayList<MessageItem> getMessageItemList() {
		return itemList;
	}
	public MessageItem getMessageItem(int page) {
		// A negative page still passes this check and makes ArrayList.get throw.
		if ( page < itemList.size() )
			return itemList.get(page);
		else
			return null;
	}
	
	class MessageItem
	{
		String text = null;
		String name = null;
		String category_id = null;
		String content_id = null;

		public MessageItem(String message)
		{
			String[] sections = message.split("\\&");
			for (String section : sections )
			{
				// A section without '=' gives indexOf -1, so param becomes the whole section, but
				// no key then matches and the section is ignored.
				String param = section.substring(section.indexOf("=") + 1);
				// The key is matched at the start of the section, followed by '='.
				if ( section.startsWith("text=") ) {
				  text = param;
				}
				else if ( section.startsWith("name=") ) {
				  name = param;
				}
				else if ( section.startsWith("category_id=") ) {
				  category_id = param;
				}
				else if ( section.startsWith("content_id=") ) {
				  content_id = param;
				}
			}
            // Missing text falls back to the name plus a fixed suffix on a new line. If the name
            // is missing too, the concatenation inserts "null", as happens with an empty message,
            // which still gives one item.
            if (TextUtils.isEmpty(text)) {
                text = name + "\nの予定が入っています";
            }
		}
	}

	static String getMessage(String name, String category_id, String content_id) {
		return "name="+name+"&category_id="+category_id+"&content_id="+content_id ;
	}
	static String getMessage(String text, String name, String category_id, String content_id) {
		return "text="+text+"&name="+name+"&category_id="+category_id+"&content_id="+content_id;
	}
}
