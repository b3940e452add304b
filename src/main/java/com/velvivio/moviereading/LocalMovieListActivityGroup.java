package com.velvivio.moviereading;

import android.content.Intent;
import android.os.Bundle;

public class LocalMovieListActivityGroup extends MovieReadingActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The My Movies list is started as the group's only child when the group is created.
		startChildActivity(LocalMovieListActivity.ID, new Intent(this, LocalMovieListActivity.class));
	}

}
