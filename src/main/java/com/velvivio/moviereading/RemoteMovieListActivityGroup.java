/*
 * Tab group for the market screen; on creation it starts the remote movie list as its child
 * activity.
 */
package com.velvivio.moviereading;

import android.content.Intent;
import android.os.Bundle;

public class RemoteMovieListActivityGroup extends MovieReadingActivityGroup {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startChildActivity(RemoteMovieListActivity.ID, new Intent( this, RemoteMovieListActivity.class ) );
	}
	
}
