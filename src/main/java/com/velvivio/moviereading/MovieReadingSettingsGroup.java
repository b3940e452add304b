/*
 * Hosts the settings screen as the group's child activity and keeps the most recently created
 * group in a static field for lookup from elsewhere.
 */
package com.velvivio.moviereading;

import android.content.Intent;
import android.os.Bundle;

public class MovieReadingSettingsGroup extends MovieReadingActivityGroup {

	private static MovieReadingSettingsGroup instance;
	public static MovieReadingSettingsGroup getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		startChildActivity(MovieReadingSettings.ID, new Intent(this, MovieReadingSettings.class));
	}

}
