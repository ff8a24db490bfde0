/*
 * Activity that only sets the hakkinda layout as its content, nothing else.
 */
package com.ralvonor.streaming;

import android.app.Activity;
import android.os.Bundle;

public class hakkinda  extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hakkinda);
				
	}

}
