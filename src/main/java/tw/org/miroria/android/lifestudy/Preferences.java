package tw.org.miroria.android.lifestudy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import tw.org.miroria.android.lifestudydrm.R;

/**
 * The readers' settings: book_language (big5 or gb), theme (1 to 5) and book_fontsize, each
 * stored as a string in the default preferences that the screens read and listen to.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
