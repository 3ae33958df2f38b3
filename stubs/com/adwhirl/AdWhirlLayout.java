// Stand-in for the AdWhirl ad layout (an ad service, not served here): an empty view that loads
// and shows no ads.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	/**
	 * keyAdWhirl is ignored, while the real layout uses that key to fetch its ad configuration and
	 * start rotating ads.
	 */
	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}
}
