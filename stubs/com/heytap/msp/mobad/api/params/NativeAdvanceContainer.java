// Stand-in for the ad network SDK's advance native container (root of the app's ad layout).
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdvanceContainer extends FrameLayout {
    public NativeAdvanceContainer(Context context) { super(context); }

    public NativeAdvanceContainer(Context context, AttributeSet attrs) { super(context, attrs); }
}
