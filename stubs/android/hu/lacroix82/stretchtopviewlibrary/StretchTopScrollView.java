// A plain stand-in for the stretch-top scroll view library (hu.lacroix82), which no registry
// serves: a ScrollView inflated from layouts.
package hu.lacroix82.stretchtopviewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class StretchTopScrollView extends ScrollView {
	public StretchTopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
