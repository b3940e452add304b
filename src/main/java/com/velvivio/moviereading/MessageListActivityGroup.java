/*
 * Tab content for Messages: an activity group whose first child is MessageListActivity, registered
 * under its ID.
 */
package com.velvivio.moviereading;

import android.content.Intent;
import android.os.Bundle;

public class MessageListActivityGroup extends MovieReadingActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startChildActivity(MessageListActivity.ID, new Intent(this, MessageListActivity.class));
	}

}
